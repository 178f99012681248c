/*
 * Wraps a single cash amount on top of GenericModel so it can be sent between Android components
 * as a Parcelable.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class EfectivoModel extends GenericModel implements Parcelable {



    public EfectivoModel(){

    }
    /**
     * A primitive double, so it starts at 0.0 and cannot be null when written.
     */
    double importe;

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    protected EfectivoModel(Parcel in) {
        // GenericModel's fields come first, then this amount, the same order writeToParcel uses.
        super(in);
        importe = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(importe);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EfectivoModel> CREATOR = new Creator<EfectivoModel>() {
        @Override
        public EfectivoModel createFromParcel(Parcel in) {
            return new EfectivoModel(in);
        }

        @Override
        public EfectivoModel[] newArray(int size) {
            return new EfectivoModel[size];
        }
    };


}

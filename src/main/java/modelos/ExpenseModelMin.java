/*
 * Lighter expense record holding only date, comment, cost centre, amount and the vendor user,
 * passed between Android components as a Parcelable. Its Parcel constructor reads comment, cost
 * centre, amount, date and then the vendor, in the same order writeToParcel writes them, all after
 * GenericModel's fields.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpenseModelMin extends GenericModel implements Parcelable {

    public String date;
    /**
     * The user is stored here as vendor; the fuller expense class names the same type usuario.
     */
    public UsuarioModel vendor;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * All fields start null here, unlike the fuller expense class, which sets some defaults.
     */
    public ExpenseModelMin(){

    }

    public String comment;
    public String centroGastos;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCentroGastos() {
        return centroGastos;
    }

    public void setCentroGastos(String centroGastos) {
        this.centroGastos = centroGastos;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String monto;

    protected ExpenseModelMin(Parcel in) {
        super(in);
        comment = in.readString();
        centroGastos = in.readString();
        monto = in.readString();
        date = in.readString();
        // Uses UsuarioModel's class loader so the nested Parcelable can be rebuilt; it is read
        // last because it is written last.
        vendor = in.readParcelable(UsuarioModel.class.getClassLoader());
    }

    public UsuarioModel getVendor() {
        return vendor;
    }

    public void setVendor(UsuarioModel vendor) {
        this.vendor = vendor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(comment);
        dest.writeString(centroGastos);
        dest.writeString(monto);
        dest.writeString(date);
        // The vendor goes last with the caller's flags; a null vendor is written as null and read
        // back as null.
        dest.writeParcelable(vendor, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpenseModelMin> CREATOR = new Creator<ExpenseModelMin>() {
        @Override
        public ExpenseModelMin createFromParcel(Parcel in) {
            return new ExpenseModelMin(in);
        }

        @Override
        public ExpenseModelMin[] newArray(int size) {
            return new ExpenseModelMin[size];
        }
    };

}

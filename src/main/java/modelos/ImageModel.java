package modelos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image kept in a pending "IMAGEN" row, read back with Gson, so the field names are the JSON
 * keys. The file name built from it is idTipo + "_" + date (without separators) + ".jpeg".
 */
public class ImageModel implements Parcelable {

    public String name;
    public String date;
    public String idTipo;
    public byte[] imagen;

    public ImageModel() {
        this.name = "";
        this.date = "";
        this.idTipo = "";
        // Defaults to an empty array rather than null.
        this.imagen = new byte[0];
    }

    protected ImageModel(Parcel in) {
        this.name = in.readString();
        this.date = in.readString();
        this.idTipo = in.readString();
        this.imagen = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.date);
        dest.writeString(this.idTipo);
        dest.writeByteArray(this.imagen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getIdTipo() {
        return idTipo;
    }

    public byte[] getImagen() {
        return imagen;
    }
}

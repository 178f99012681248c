/*
 * Location record built on GenericModel that adds raw image bytes, latitude, longitude and date as
 * strings, and the client the location belongs to. It travels between Android components as a
 * Parcel, with its own fields placed after the base fields.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalizationModel extends GenericModel implements Parcelable {

    public byte[] imageLoc;
    public String lat;
    public String lng;
    public String date;
    public ClienteModel client;

    /**
     * Starts with empty strings, an empty byte array and a fresh ClienteModel, so none of the
     * added fields is null.
     */
    public LocalizationModel() {
        super();
        this.lat = "";
        this.lng = "";
        this.date = "";
        this.client = new ClienteModel();
        this.imageLoc = new byte[0];
    }

    /**
     * Must read in the order writeToParcel writes: base fields first, then the bytes, lat, lng,
     * date and client.
     */
    protected LocalizationModel(Parcel in) {
        super(in);
        this.imageLoc = in.createByteArray();
        this.lat = in.readString();
        this.lng = in.readString();
        this.date = in.readString();
        this.client = in.readParcelable(ClienteModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(this.imageLoc);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.date);
        dest.writeParcelable(this.client, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so that unparceling as LocalizationModel runs the constructor above and
     * restores the added fields.
     */
    public static final Creator<LocalizationModel> CREATOR = new Creator<LocalizationModel>() {
        @Override
        public LocalizationModel createFromParcel(Parcel in) {
            return new LocalizationModel(in);
        }

        @Override
        public LocalizationModel[] newArray(int size) {
            return new LocalizationModel[size];
        }
    };

    public byte[] getImageLoc() {
        return imageLoc;
    }

    public void setImageLoc(byte[] imageLoc) {
        this.imageLoc = imageLoc;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public ClienteModel getClient() {
        return client;
    }

    public void setClient(ClienteModel client) {
        this.client = client;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

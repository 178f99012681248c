/*
 * Holds three strings that start empty, copies them to and from a Parcel, and exposes plain
 * getters and setters.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Last GPS fix of the logged-in user: coordinates kept as strings and the date of the fix. It
 * travels inside UsuarioModel, in its parcel and in its JSON.
 */
public class LocalizacionModel implements Parcelable {

    public String lat;
    public String lng;
    public String date;

    /**
     * Fields start as empty strings rather than null, so an instance from this constructor has no
     * null fields before any setter runs.
     */
    public LocalizacionModel() {
        this.lat = "";
        this.lng = "";
        this.date = "";
    }

    /**
     * Reads lat, lng and date in the same order writeToParcel writes them; reordering either side
     * swaps the values.
     */
    protected LocalizacionModel(Parcel in) {
        this.lat = in.readString();
        this.lng = in.readString();
        this.date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, so it must stay public static and
     * be named exactly CREATOR.
     */
    public static final Creator<LocalizacionModel> CREATOR = new Creator<LocalizacionModel>() {
        @Override
        public LocalizacionModel createFromParcel(Parcel in) {
            return new LocalizacionModel(in);
        }

        @Override
        public LocalizacionModel[] newArray(int size) {
            return new LocalizacionModel[size];
        }
    };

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

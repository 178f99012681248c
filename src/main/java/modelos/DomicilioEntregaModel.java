/*
 * Models one delivery address (street, locality, province, country, and a cc field) that can be
 * passed between Android components as a Parcelable and ordered by street text. The Parcel
 * constructor reads the five strings in the same order writeToParcel writes them, after
 * GenericModel's own fields.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class DomicilioEntregaModel extends GenericModel implements Parcelable, Comparable {
    private String domicilio;
    private String localiadad;
    private String provincia;
    private String pais;
    private String cc;

    public DomicilioEntregaModel() {
        // Fills GenericModel with a zero and six empty strings, and every local field starts as
        // "", so compareTo and parceling see non-null values by default.
        super(0, "", "", "", "", "", "");
        domicilio = "";
        localiadad = "";
        provincia = "";
        pais = "";
        cc = "";
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getLocaliadad() {
        return localiadad;
    }

    public void setLocaliadad(String localiadad) {
        this.localiadad = localiadad;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    protected DomicilioEntregaModel(Parcel in) {
        // The superclass reads first, matching super.writeToParcel being written first.
        super(in);
        domicilio = in.readString();
        localiadad = in.readString();
        provincia = in.readString();
        pais = in.readString();
        cc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(domicilio);
        dest.writeString(localiadad);
        dest.writeString(provincia);
        dest.writeString(pais);
        dest.writeString(cc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DomicilioEntregaModel> CREATOR = new Creator<DomicilioEntregaModel>() {
        @Override
        public DomicilioEntregaModel createFromParcel(Parcel in) {
            return new DomicilioEntregaModel(in);
        }

        @Override
        public DomicilioEntregaModel[] newArray(int size) {
            return new DomicilioEntregaModel[size];
        }
    };

    @Override
    public int compareTo(Object compare) {
        String comp1 = this.getDomicilio();
        String comp2 = ((DomicilioEntregaModel) compare).getDomicilio();
        // Plain String ordering, case-sensitive by UTF-16 code: "Zapiola" sorts before "alvear". A
        // null domicilio set through the setter throws NullPointerException here.
        return comp1.compareTo(comp2);
    }
}

/*
 * Describes one withholding entry with a certificate number, date, type, province, amount,
 * selection flag and image. It also carries static tables that pair display labels with string
 * keys. Instances are Parcelable and write their own fields after the GenericModel part in a fixed
 * order.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class RetencionModel extends  GenericModel implements Parcelable {

    /**
     * Keys that also appear in RETENCION_KEY. getGanancia, getIIBB, getIVA and getSUSS return the
     * same literals.
     */
    public static final String Ganancia = "3";
    public static final String IIBB = "1";
    public static final String IVA = "2";
    public static final String SUSS = "4";

    String nroCertificado;
    String fechaCertificado;
    String tipoRetencion;
    String provincia;
    double importeRetencion;
    boolean seleccionado;
    public byte[] imagenRetencion;

    /**
     * RETENCION and RETENCION_KEY are index-aligned: index 0 pairs Ret. Ganancias with 3, which
     * matches Ganancia, and index 1 pairs Ret. Ingresos brutos with 1. Keys 5 and 6 have no named
     * constant. Any new label needs its key at the same index.
     */
    public static final String[] RETENCION = {"Ret. Ganancias", "Ret. Ingresos brutos", "Ret. I.V.A", "Ret. SUSS", "Otras","Ret. DREI"};
    public static final String[] RETENCION_KEY = {"3","1","2","4","5","6"};
    /**
     * PROVINCIA and PROVINCIA_KEY are index-aligned with 26 entries each. Index 0, No Aplica, maps
     * to -1, and each index i from 1 to 25 maps to key i, so Extranjero at index 25 maps to 25.
     */
    public static final String[] PROVINCIA = {"No Aplica","Buenos Aires","Capital Federal","Catamarca","Chaco","Chubut","Córdoba","Corrientes","Entre Ríos","Formosa","Jujuy","La Pampa","La Rioja","Mendoza","Misiones","Neuquén","Río Negro","Salta","San Juan","San Luis","Santa Cruz","Santa Fe","Santiago del Estero","Tierra del Fuego","Tucumán","Extranjero"};
    public static final String[] PROVINCIA_KEY = {"-1","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25"};


    /**
     * Reads in the same order writeToParcel writes. seleccionado travels as a byte, and any
     * non-zero value reads back as true.
     */
    protected RetencionModel(Parcel in) {
        super(in);
        nroCertificado = in.readString();
        fechaCertificado = in.readString();
        tipoRetencion = in.readString();
        provincia = in.readString();
        importeRetencion = in.readDouble();
        seleccionado = in.readByte() != 0;
        imagenRetencion = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(nroCertificado);
        dest.writeString(fechaCertificado);
        dest.writeString(tipoRetencion);
        dest.writeString(provincia);
        dest.writeDouble(importeRetencion);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        dest.writeByteArray(imagenRetencion);
    }

    public static final Creator<RetencionModel> CREATOR = new Creator<RetencionModel>() {
        @Override
        public RetencionModel createFromParcel(Parcel in) {
            return new RetencionModel(in);
        }

        @Override
        public RetencionModel[] newArray(int size) {
            return new RetencionModel[size];
        }
    };

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public static String getIIBB(){
        return "1";
    }
    public static String getIVA(){
        return "2";
    }
    public static String getSUSS(){
        return "4";
    }
    public static String getGanancia(){
        return "3";
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    /**
     * Leaves every field at its Java default: the strings and the image are null, the amount is
     * 0.0 and seleccionado is false.
     */
    public RetencionModel() {
    }



    public String getNroCertificado() {
        return nroCertificado;
    }

    public void setNroCertificado(String nroCertificado) {
        this.nroCertificado = nroCertificado;
    }

    public String getFechaCertificado() {
        return fechaCertificado;
    }

    public void setFechaCertificado(String fechaCertificado) {
        this.fechaCertificado = fechaCertificado;
    }

    public String getTipoRetencion() {
        return tipoRetencion;
    }

    public void setTipoRetencion(String tipoRetencion) {
        this.tipoRetencion = tipoRetencion;
    }

    public double getImporteRetencion() {
        return importeRetencion;
    }

    public void setImporteRetencion(double importeRetencion) {
        this.importeRetencion = importeRetencion;
    }

    public byte[] getImagenRetencion() {
        return imagenRetencion;
    }

    public void setImagenRetencion(byte[] imagenRetencion) {
        this.imagenRetencion = imagenRetencion;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

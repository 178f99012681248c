/*
 * Holds one transfer entry with importe, cuentasc, referencia, concepto, fecha, nrocontrol, an
 * image string and a selection flag. It is passed through Parcels after its GenericModel part.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferenciasModel extends  GenericModel implements Parcelable {

    /**
     * importe is boxed and must stay non-null for writeToParcel, which unboxes it through
     * writeDouble. The no-arg constructor sets it to 0.0.
     */
    private Double importe;
    private String cuentasc, referencia, concepto, fecha, nrocontrol;
    private boolean seleccionado;
    private String imagenTransferencia;

    public String getImagenTransferencia() {
        return imagenTransferencia;
    }

    public void setImagenTransferencia(String imagenTransferencia) {
        this.imagenTransferencia = imagenTransferencia;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCuentasc() {
        return cuentasc;
    }

    public void setCuentasc(String cuentasc) {
        this.cuentasc = cuentasc;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public String getNrocontrol() {
        return nrocontrol;
    }

    public void setNrocontrol(String nrocontrol) {
        this.nrocontrol = nrocontrol;
    }

    /**
     * Reads fields in writeToParcel's order, which is not the declaration order: fecha and
     * seleccionado come first, and importe sits after the image string. Any change must be made on
     * both sides, or later values land in the wrong fields.
     */
    protected TransferenciasModel(Parcel in) {
        super(in);
        fecha = in.readString();
        seleccionado = in.readByte() != 0;
        imagenTransferencia = in.readString();
        importe = in.readDouble();
        cuentasc = in.readString();
        referencia = in.readString();
        concepto = in.readString();
        nrocontrol = in.readString();
    }

    public static final Creator<TransferenciasModel> CREATOR = new Creator<TransferenciasModel>() {
        @Override
        public TransferenciasModel createFromParcel(Parcel in) {
            return new TransferenciasModel(in);
        }

        @Override
        public TransferenciasModel[] newArray(int size) {
            return new TransferenciasModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fecha);
        // seleccionado is written as 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        dest.writeString(imagenTransferencia);
        dest.writeDouble(importe);
        dest.writeString(cuentasc);
        dest.writeString(referencia);
        dest.writeString(concepto);
        dest.writeString(nrocontrol);
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public Double getImporte() {
        return importe;
    }

    public void setImporte(Double importe) {
        this.importe = importe;
    }

    /**
     * Starts with importe at 0.0 and every string empty, so getters return no nulls until a setter
     * stores one. seleccionado starts false.
     */
    public TransferenciasModel() {
        this.importe = 0.0;
        this.cuentasc = "";
        this.fecha = "";
        this.imagenTransferencia = "";
        this.referencia = "";
        this.concepto = "";
        this.nrocontrol = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

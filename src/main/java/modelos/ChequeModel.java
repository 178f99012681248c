/*
 * Describes a cheque on top of GenericModel and moves it across Android components as a Parcel. It
 * holds the bank entity and branch codes, number, due date, two flags, postal code, amount,
 * selection flag and an image byte array. The parcel constructor and writeToParcel must read and
 * write these fields in the same order, after the superclass part. The no-arg constructor seeds
 * the amount so that a fresh instance can be parcelled.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class ChequeModel extends GenericModel implements Parcelable{
    String CodigoEntidadBanco;
    String sucursalEntidadBanco;
    String fechaVencimiento;
    String numeroCheque;
    boolean chequePropio;
    boolean endosable;
    String codigoPostal;
    Double importe;
    public byte[] imagenCheque;

    protected ChequeModel(Parcel in) {
        // Superclass state comes first so that the stream position matches what GenericModel's
        // writeToParcel put there.
        super(in);
        CodigoEntidadBanco = in.readString();
        sucursalEntidadBanco = in.readString();
        numeroCheque = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        chequePropio = in.readByte() != 0;
        endosable = in.readByte() != 0;
        codigoPostal = in.readString();
        fechaVencimiento = in.readString();
        // seleccionado is declared further down but sits here in the stream, between
        // fechaVencimiento and the image, so both methods must keep this slot in step.
        seleccionado = in.readByte() != 0;
        // createByteArray pairs with writeByteArray and returns null when a null array was
        // written.
        imagenCheque = in.createByteArray();
        importe = in.readDouble();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(CodigoEntidadBanco);
        dest.writeString(sucursalEntidadBanco);
        dest.writeString(numeroCheque);
        dest.writeByte((byte) (chequePropio ? 1 : 0));
        dest.writeByte((byte) (endosable ? 1 : 0));
        dest.writeString(codigoPostal);
        dest.writeString(fechaVencimiento);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        dest.writeByteArray(imagenCheque);
        // importe is unboxed here, so it must not be null when the object is parcelled; the no-arg
        // constructor sets it to 0.00 for that reason.
        dest.writeDouble(importe);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChequeModel> CREATOR = new Creator<ChequeModel>() {
        @Override
        public ChequeModel createFromParcel(Parcel in) {
            return new ChequeModel(in);
        }

        @Override
        public ChequeModel[] newArray(int size) {
            return new ChequeModel[size];
        }
    };

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    /**
     * It is parcelled together with the other fields, so a cheque's selected state is kept when
     * the object is passed between components.
     */
    boolean seleccionado;

    public String getCodigoEntidadBanco() {
        return CodigoEntidadBanco;
    }

    public void setCodigoEntidadBanco(String codigoEntidadBanco) {
        CodigoEntidadBanco = codigoEntidadBanco;
    }

    public String getSucursalEntidadBanco() {
        return sucursalEntidadBanco;
    }

    public void setSucursalEntidadBanco(String sucursalEntidadBanco) {
        this.sucursalEntidadBanco = sucursalEntidadBanco;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getNumeroCheque() {
        return numeroCheque;
    }

    public void setNumeroCheque(String numeroCheque) {
        this.numeroCheque = numeroCheque;
    }

    public boolean getChequePropio() {
        return chequePropio;
    }

    public void setChequePropio(boolean chequePropio) {
        this.chequePropio = chequePropio;
    }

    public boolean getEndosable() {
        return endosable;
    }

    public void setEndosable(boolean endosable) {
        this.endosable = endosable;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public Double getImporte() {
        return importe;
    }

    public void setImporte(Double importe) {
        this.importe = importe;
    }

    public byte[] getImagenCheque() {
        return imagenCheque;
    }

    public void setImagenCheque(byte[] imagenCheque) {
        this.imagenCheque = imagenCheque;
    }

    public ChequeModel() {
        super();
        this.importe = 0.00;
    }
}

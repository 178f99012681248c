/*
 * Carries one expense entry: receipt type and number, net, tax and untaxed amounts as text, dates,
 * user, provider, cost centre, payment method, state, comment and an optional image as bytes. It
 * exists to be passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must list the fields in the same order; state is declared lower in the class but
 * is the last value on both sides.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpenseModel extends GenericModel implements Parcelable {

    public String tipoComprobante;

    public String nroComprobante;

    /**
     * Amounts are kept as strings, not numbers, and are parceled as strings.
     */
    public String importeNetoSinIva;

    public String alicuotaDelIva;

    public String importeDelIva;

    public String importeNoGravado;

    public String fechaGasto;

    public String date;

    public String id;
    public UsuarioModel usuario;
    public String nroGasto;
    public String proveedor;
    public String monto;
    public String centroGastos;
    /**
     * Raw image bytes, possibly null; Parcel writes a null array as a -1 length and
     * createByteArray returns null for it.
     */
    public byte[] imageGasto;
    public String comment;
    public String formaPago;

    protected ExpenseModel(Parcel in) {
        super(in);
        // The first value after GenericModel's fields is the image array, matching writeByteArray
        // coming first in writeToParcel.
        imageGasto = in.createByteArray();
        comment = in.readString();
        centroGastos = in.readString();
        monto = in.readString();
        date = in.readString();
        tipoComprobante = in.readString();
        nroComprobante = in.readString();
        importeNetoSinIva = in.readString();
        alicuotaDelIva = in.readString();
        importeDelIva = in.readString();
        importeNoGravado = in.readString();
        fechaGasto = in.readString();
        // The class loader of UsuarioModel is needed to rebuild the nested Parcelable; a null
        // usuario written by writeParcelable comes back as null.
        usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        formaPago = in.readString();
        id = in.readString();
        nroGasto = in.readString();
        proveedor = in.readString();
        // Last field read; it has to stay last here and in writeToParcel, or every later value
        // would shift.
        state = in.readString();
    }


    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    /**
     * getFormapago and setFormapago work on the formaPago field despite the different
     * capitalisation.
     */
    public String getFormapago() {
        return formaPago;
    }

    public void setFormapago(String formapago) {
        this.formaPago = formapago;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNroGasto() {
        return nroGasto;
    }

    public void setNroGasto(String nrogasto) {
        this.nroGasto = nrogasto;
    }

    public static final Creator<ExpenseModel> CREATOR = new Creator<ExpenseModel>() {
        @Override
        public ExpenseModel createFromParcel(Parcel in) {
            return new ExpenseModel(in);
        }

        @Override
        public ExpenseModel[] newArray(int size) {
            return new ExpenseModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(imageGasto);
        dest.writeString(comment);
        dest.writeString(centroGastos);
        dest.writeString(monto);
        dest.writeString(date);
        dest.writeString(tipoComprobante);
        dest.writeString(nroComprobante);
        dest.writeString(importeNetoSinIva);
        dest.writeString(alicuotaDelIva);
        dest.writeString(importeDelIva);
        dest.writeString(importeNoGravado);
        dest.writeString(fechaGasto);
        // The nested user is written with the same flags passed to this method.
        dest.writeParcelable(usuario,flags);
        dest.writeString(formaPago);
        dest.writeString(id);
        dest.writeString(nroGasto);
        dest.writeString(proveedor);
        dest.writeString(state);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Declared among the getters, yet part of the parcel stream as its final string.
     */
    public String state;

    public String getFechaGasto() {
        return fechaGasto;
    }

    public void setFechaGasto(String fechaGasto) {
        this.fechaGasto = fechaGasto;
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }

    public void setTipoComprobante(String tipoComprobante) {
        this.tipoComprobante = tipoComprobante;
    }

    public String getNroComprobante() {
        return nroComprobante;
    }

    public void setNroComprobante(String nroComprobante) {
        this.nroComprobante = nroComprobante;
    }

    public String getImporteNetoSinIva() {
        return importeNetoSinIva;
    }

    public void setImporteNetoSinIva(String importeNetoSinIva) {
        this.importeNetoSinIva = importeNetoSinIva;
    }

    public String getAlicuotaDelIva() {
        return alicuotaDelIva;
    }

    public void setAlicuotaDelIva(String alicuotaDelIva) {
        this.alicuotaDelIva = alicuotaDelIva;
    }

    public String getImporteDelIva() {
        return importeDelIva;
    }

    public void setImporteDelIva(String importeDelIva) {
        this.importeDelIva = importeDelIva;
    }

    public String getImporteNoGravado() {
        return importeNoGravado;
    }

    public void setImporteNoGravado(String importeNoGravado) {
        this.importeNoGravado = importeNoGravado;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Only id, nroGasto and proveedor get defaults, proveedor starting as the text "0"; the other
     * strings and the image stay null until set.
     */
    public ExpenseModel(){
        this.id = "";
        this.nroGasto = "";
        this.proveedor = "0";
    }

    public byte[] getImageGasto() {
        return imageGasto;
    }

    /**
     * The setter is named setImage while the getter is getImageGasto; both use the imageGasto
     * field.
     */
    public void setImage(byte[] b) {
        this.imageGasto = b;
    }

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

    public UsuarioModel getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioModel usuario) {
        this.usuario = usuario;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

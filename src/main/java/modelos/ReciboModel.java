/*
 * Groups a receipt's arrays of ComprobanteModel, ChequeModel, TransferenciasModel and
 * RetencionModel with single EfectivoModel, UsuarioModel and ClienteModel objects. It also holds
 * scalar fields for number, total, notes, date, a preview image and two company strings. The whole
 * object graph is passed through Parcels: nested arrays use each element type's CREATOR and single
 * objects use their class loader. The Parcel constructor and writeToParcel must keep the same
 * field order after the GenericModel part.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReciboModel extends GenericModel implements Parcelable {
    /**
     * Public fields that are also reachable through getters and setters. The no-arg constructor
     * leaves every one of them null except empresainterna, which starts as an empty string.
     */
    public String id;
    public ComprobanteModel [] comprobantes;
    public ChequeModel [] cheques;
    public TransferenciasModel[] transferencias;
    public EfectivoModel efectivo;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    public RetencionModel []  retenciones;
    public String nroRecibo;
    public Double imorteTotal;
    public String observaciones;
    public String fechaRecibo;
    public byte[] imagenPreview;
    public String empresa;
    public String empresainterna = "";

    public ReciboModel() {
    }


    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from the
     * declaration order: id comes after the total. Arrays or a byte array written as null come
     * back as null, and so does a null parcelable.
     */
    protected ReciboModel(Parcel in) {
        super(in);
        comprobantes = in.createTypedArray(ComprobanteModel.CREATOR);
        cheques = in.createTypedArray(ChequeModel.CREATOR);
        transferencias = in.createTypedArray(TransferenciasModel.CREATOR);
        efectivo = in.readParcelable(EfectivoModel.class.getClassLoader());
        usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        cliente = in.readParcelable(ClienteModel.class.getClassLoader());
        retenciones = in.createTypedArray(RetencionModel.CREATOR);
        nroRecibo = in.readString();
        observaciones = in.readString();
        fechaRecibo = in.readString();
        imorteTotal = in.readDouble();
        id = in.readString();
        imagenPreview = in.createByteArray();
        // enable is inherited from GenericModel yet is read and written here. Its slot between
        // imagenPreview and empresa must match on both sides.
        enable = in.readString();
        empresa = in.readString();
        empresainterna = in.readString();


    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(comprobantes, flags);
        dest.writeTypedArray(cheques, flags);
        dest.writeTypedArray(transferencias, flags);
        dest.writeParcelable(efectivo, flags);
        dest.writeParcelable(usuario, flags);
        dest.writeParcelable(cliente, flags);
        dest.writeTypedArray(retenciones, flags);
        dest.writeString(nroRecibo);
        dest.writeString(observaciones);
        dest.writeString(fechaRecibo);
        // writeDouble unboxes imorteTotal, so it must hold a non-null value before the receipt is
        // parceled.
        dest.writeDouble(imorteTotal);
        dest.writeString(id);
        dest.writeByteArray(imagenPreview);
        dest.writeString(enable);
        dest.writeString(empresa);
        dest.writeString(empresainterna);
    }

    /**
     * Lets Parcel recreate ReciboModel objects and arrays, as Parcelable requires.
     */
    public static final Creator<ReciboModel> CREATOR = new Creator<ReciboModel>() {
        @Override
        public ReciboModel createFromParcel(Parcel in) {
            return new ReciboModel(in);
        }

        @Override
        public ReciboModel[] newArray(int size) {
            return new ReciboModel[size];
        }
    };

    public byte[] getImagenPreview() {
        return imagenPreview;
    }

    public void setImagenPreview(byte[] imagenPreview) {
        this.imagenPreview = imagenPreview;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ComprobanteModel[] getComprobantes() {
        return comprobantes;
    }

    public void setComprobantes(ComprobanteModel[] comprobantes) {
        this.comprobantes = comprobantes;
    }

    public ChequeModel[] getCheques() {
        return cheques;
    }

    public void setCheques(ChequeModel[] cheques) {
        this.cheques = cheques;
    }

    public TransferenciasModel[] getTransferencias() {
        return transferencias;
    }

    public void setTransferencias(TransferenciasModel[] transferencias) {
        this.transferencias = transferencias;
    }

    public EfectivoModel getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(EfectivoModel efectivo) {
        this.efectivo = efectivo;
    }

    public UsuarioModel getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioModel usuario) {
        this.usuario = usuario;
    }

    public ClienteModel getCliente() {
        return cliente;
    }

    public void setCliente(ClienteModel cliente) {
        this.cliente = cliente;
    }

    public RetencionModel[] getRetenciones() {
        return retenciones;
    }

    public void setRetenciones(RetencionModel[] retenciones) {
        this.retenciones = retenciones;
    }

    public String getNroRecibo() {
        return nroRecibo;
    }

    public void setNroRecibo(String nroRecibo) {
        this.nroRecibo = nroRecibo;
    }

    public Double getImorteTotal() {
        return imorteTotal;
    }

    public void setImorteTotal(Double imorteTotal) {
        this.imorteTotal = imorteTotal;
    }


    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getFechaRecibo() {
        return fechaRecibo;
    }

    public void setFechaRecibo(String fechaRecibo) {
        this.fechaRecibo = fechaRecibo;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getEmpresainterna() {
        return empresainterna;
    }

    public void setEmpresainterna(String empresainterna) {
        this.empresainterna = empresainterna;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static ArrayList<ReciboModel> mapper(Cursor cursor){
        ArrayList<ReciboModel> data = new ArrayList<>();

        // The list is seeded with one blank receipt before the cursor is checked, so even a null
        // or empty cursor gives a one-element list. The cursor rows themselves are not read into
        // it.
        ReciboModel rm = new ReciboModel();

        data.add(rm);


        if (cursor!=null) {
            if (cursor.moveToFirst()) {
                while (cursor.moveToNext()) {

                }
            }
        }

        return data;
    }
}

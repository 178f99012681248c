/*
 * Holds one document record (type, number, dates, amounts, condition, customer, company) and
 * builds lists of them from database rows whose second column holds JSON. mapper walks the cursor,
 * reads each JSON field, swaps the condition code for the name found in the condition table, drops
 * rows whose partial amount equals the total, and returns the list ordered by due date through
 * ComprobanteModelComparator. The object also travels between Android components as a Parcelable.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, after
 * the fields GenericModel handles.
 */
package modelos;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * Natural ordering (compareTo) uses fecha, while the list from mapper is sorted by fechaVencimieto
 * through the nested comparator, so the two orders can differ.
 */
public class ComprobanteModel extends GenericModel implements Parcelable, Comparable {

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String empresa;

    public String getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(String prioridad) {
        this.prioridad = prioridad;
    }

    public String prioridad;

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String cliente;

    public String getLetra() {
        return letra;
    }

    public void setLetra(String letra) {
        this.letra = letra;
    }

    public String letra;

    public Double getBonificacion() {
        return bonificacion;
    }

    public void setBonificacion(Double bonificacion) {
        this.bonificacion = bonificacion;
    }

    public Double bonificacion;

    public Double getIva() {
        return iva;
    }

    public void setIva(Double iva) {
        this.iva = iva;
    }

    public Double iva;

    public String getFormulario() {
        return formulario;
    }

    public void setFormulario(String formulario) {
        this.formulario = formulario;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Double getImporte() {
        return importe;
    }

    public void setImporte(Double importe) {
        this.importe = importe;
    }

    public Double getImporteParcial() {
        return importeParcial;
    }

    public void setImporteParcial(Double importeParcial) {
        this.importeParcial = importeParcial;
    }

    public String getNro() {
        return nro;
    }

    public void setNro(String nro) {
        this.nro = nro;
    }
    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaVencimieto() {
        return fechaVencimieto;
    }

    public void setFechaVencimieto(String fechaVencimieto) {
        this.fechaVencimieto = fechaVencimieto;
    }

    public String getCondicion() {
        return condicion;
    }

    public void setCondicion(String condicion) {
        this.condicion = condicion;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public Double importe;
    public String tipo;
    public String nro;
    public String fecha;
    public String fechaVencimieto;
    public String condicion;
    public String formulario;

    /**
     * Compared against importe in mapper: a row is kept only while this differs from the total.
     */
    public Double importeParcial;

    /**
     * Not read from JSON by mapper; it starts false and is carried through the Parcel as one byte.
     */
    public boolean seleccionado;

    /**
     * Every field gets a non-null default so that writeToParcel's writeDouble calls, which unbox
     * the Double fields, and later isEmpty or equals checks have a value to work on.
     */
    public ComprobanteModel() {
        importe = 0.0;
        tipo = "";
        nro = "";
        fecha = "";
        fechaVencimieto = "";
        condicion = "";
        seleccionado = false;
        formulario = "";
        importeParcial = 0.0;
        iva = 0.0;
        bonificacion = 0.0;
        letra = "";
        cliente = "";
        prioridad = "";
        this.empresa = "";
    }

    /**
     * Reads in the same order writeToParcel writes; adding a field means inserting it at the same
     * position in both methods, or every later field is read shifted.
     */
    protected ComprobanteModel(Parcel in) {
        super(in);
        tipo = in.readString();
        nro = in.readString();
        fecha = in.readString();
        fechaVencimieto = in.readString();
        condicion = in.readString();
        // Any non-zero byte becomes true, matching the 1/0 written for the flag.
        seleccionado = in.readByte() != 0;
        importe = in.readDouble();
        formulario = in.readString();
        importeParcial = in.readDouble();
        iva = in.readDouble();
        bonificacion = in.readDouble();
        letra = in.readString();
        cliente = in.readString();
        prioridad = in.readString();
        this.empresa = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first so that GenericModel's Parcel constructor, called first
        // on the read side, finds them at the start.
        super.writeToParcel(dest, flags);
        dest.writeString(tipo);
        dest.writeString(nro);
        dest.writeString(fecha);
        dest.writeString(fechaVencimieto);
        dest.writeString(condicion);
        dest.writeByte((byte) (seleccionado ? 1 : 0));
        // Unboxes importe; the Double fields must be non-null at this point, since a null passed
        // through a setter would throw NullPointerException here.
        dest.writeDouble(importe);
        dest.writeString(formulario);
        dest.writeDouble(importeParcial);
        dest.writeDouble(iva);
        dest.writeDouble(bonificacion);
        dest.writeString(letra);
        dest.writeString(cliente);
        dest.writeString(prioridad);
        dest.writeString(this.empresa);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this static field to rebuild instances and arrays when unparceling.
     */
    public static final Creator<ComprobanteModel> CREATOR = new Creator<ComprobanteModel>() {
        @Override
        public ComprobanteModel createFromParcel(Parcel in) {
            return new ComprobanteModel(in);
        }

        @Override
        public ComprobanteModel[] newArray(int size) {
            return new ComprobanteModel[size];
        }
    };

    /**
     * Returns an empty list when the cursor is null or has no rows; the cursor is not closed here,
     * so the caller keeps ownership of it.
     */
    public static ArrayList<ComprobanteModel> mapper(Cursor cursor, Context context) {
        ArrayList<ComprobanteModel> data = new ArrayList<>();

        // Used once per row to look up the condition name, so each row costs one extra query.
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A failure in one row, such as invalid JSON, is logged and that row alone is
                // skipped; the loop goes on with the next row.
                try {
                    String fecha = "";
                    String cliente = "";
                    String condicion = "";
                    String formulario = "";
                    String numero = "";
                    Double importe =0.0;
                    String tipo= "";
                    String vto = "";
                    String id_rws = "";
                    Double iva = 0.0;
                    Double bonifica = 0.0;
                    String letra = "";
                    String empresa="";
                    String prioridad = "";

                    Double importe_parcial = 0.0;
                    // Column 1 of each row must hold a JSON object string; a non-object value
                    // throws and skips the row.
                    JSONObject yourValue = new JSONObject(cursor.getString(1));
                        id_rws = HelperApp.GetValueFromJson(yourValue,"id_rws");
                    // When the id_rws lookup yields an empty string, the identifier falls back to
                    // the identificador key.
                    if(id_rws.isEmpty()){
                        id_rws = HelperApp.GetValueFromJson(yourValue,"identificador");
                    }
                    fecha = HelperApp.GetValueFromJson(yourValue,"fecha");
                    cliente = HelperApp.GetValueFromJson(yourValue,"cliente");
                    condicion = HelperApp.GetValueFromJson(yourValue,"condicion");
                        // The raw condition code from the JSON is looked up in the condition
                        // table; the same variable is then overwritten with a display name.
                        Cursor cur = databaseHelper.Get(condicion,"condition");
                        try {
                        if(cur!=null && cur.moveToFirst()){
                            // Column 1 of the condition row holds that condition's JSON, parsed
                            // into name and code.
                            ConditionModel cm = ConditionModel.GetFromJson(cur.getString(1));
                            condicion = cm.getName();
                        }else{
                            // No match means the stored condition becomes this fixed text, so a
                            // raw code never reaches the model.
                            condicion = "No informado";
                        }
                        } finally {
                            // Closing in finally releases the lookup cursor even when parsing the
                            // condition JSON throws.
                            if(cur!=null) cur.close();
                        }

                    formulario = HelperApp.GetValueFromJson(yourValue,"formulario");

                    numero = HelperApp.GetValueFromJson(yourValue,"numero");
                    // Same fallback pattern as the identifier: numero first, then nro.
                    if(numero.isEmpty()){
                        numero = HelperApp.GetValueFromJson(yourValue,"nro");
                    }

                    importe =  HelperApp.GetValueFromJsonAsDouble(yourValue,"importe");
                    tipo =  HelperApp.GetValueFromJson(yourValue,"tipo");;
                    vto =  HelperApp.GetValueFromJson(yourValue,"vto");

                    iva = HelperApp.GetValueFromJsonAsDouble(yourValue,"iva");
                    bonifica = HelperApp.GetValueFromJsonAsDouble(yourValue,"bonifica");
                    letra = HelperApp.GetValueFromJson(yourValue,"letra");
                    prioridad = HelperApp.GetValueFromJson(yourValue,"prioridad");
                    importe_parcial = HelperApp.GetValueFromJsonAsDouble(yourValue,"importeParcial");
                    // The company is read from the plural key empresas.
                    empresa = HelperApp.GetValueFromJson(yourValue,"empresas");

                    ComprobanteModel comprobanteModel = new ComprobanteModel();
                    comprobanteModel.setIdentificador(id_rws);
                    comprobanteModel.setFecha(fecha);
                    comprobanteModel.setCondicion(condicion);
                    comprobanteModel.setFormulario(formulario);
                    comprobanteModel.setNro(numero);
                    comprobanteModel.setImporte(importe);
                    comprobanteModel.setTipo(tipo);
                    comprobanteModel.setFechaVencimieto(vto);
                    comprobanteModel.setIva(iva);
                    comprobanteModel.setBonificacion(bonifica);
                    comprobanteModel.setLetra(letra);
                    comprobanteModel.setCliente(cliente);
                    comprobanteModel.setPrioridad(prioridad);
                    comprobanteModel.setImporteParcial(importe_parcial);
                    comprobanteModel.setEmpresa(empresa);

                    // Double.equals compares exact values. Example: importe 100.0 with
                    // importeParcial 100.0 drops the row, while importeParcial 40.0 or 0.0 keeps
                    // it.
                    if(!importe_parcial.equals(importe))
                        data.add(comprobanteModel);
                }catch (Exception ex){
                    Log.e("Comprobante Error",ex.getMessage());
                }

            } while (cursor.moveToNext());
        }
        // Sorting happens after every row is processed, so rows come back by due date, with
        // unparseable due dates last, not in cursor order.
        Collections.sort(data, new ComprobanteModelComparator());

        return data;
    }

    /**
     * Orders by fechaVencimieto parsed as dd-MM-yyyy. A value that fails to parse sorts after
     * every parseable one, and two unparseable values count as equal (0).
     */
    public static class ComprobanteModelComparator implements Comparator<ComprobanteModel>{
        public int compare(ComprobanteModel left, ComprobanteModel right) {

            // A new formatter per call, since SimpleDateFormat keeps mutable state. By default it
            // is lenient, so an out-of-range day rolls into the next month instead of failing.
            SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy");
            int c = 0;
            Date l = null;
            Date r = null;
            try {
                l = dateFormat.parse(left.fechaVencimieto);
            } catch (ParseException e) {

            }
            try {
                r = dateFormat.parse(right.fechaVencimieto);
            } catch (ParseException e) {

            }
            if (l == null || r == null) {
                c = l == null ? (r == null ? 0 : 1) : -1;
            } else {
                // With both dates parsed the order is chronological: the earlier due date sorts
                // first.
                c = l.compareTo(r);
            }
            return c;

        }
    }

    /**
     * Comparing with a non-ComprobanteModel throws ClassCastException from the cast.
     */
    @Override
    public int compareTo(Object compare) {
        String comp1 = this.getFecha();
        String comp2 = ((ComprobanteModel)compare).getFecha();

        SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy");
        int c = 0;
        try {
            // If either fecha fails to parse, the stack trace is printed and 0 is returned, so
            // that pair counts as equal.
            c = dateFormat.parse(comp1).compareTo(dateFormat.parse(comp2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;

    }
}

/*
 * Holds a set of permission flags and settings as public fields, each with a default, and lets
 * them travel between Android components through the Parcelable mechanism. Thirty fields are
 * booleans and ten are strings, and callers may use them directly or through the matching
 * accessors, which touch the same fields with no checks or side effects. writeToParcel flattens
 * every field into a Parcel in one fixed sequence, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence. That shared sequence, not the order of the field
 * declarations, is the wire format, so the write list and the read list must change together.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances are plain mutable holders that validate nothing on set; createFromParcel always builds
 * a new object, so changes made to the source after writeToParcel do not reach the rebuilt copy.
 */
public class PermisoModel implements Parcelable {

    //main - recibos
    public boolean p_main_recibos = true;
    public boolean p_main_pendientes = true;
    public boolean p_main_gastos = true;
    public  boolean p_main_clientes_fotos = true;
    public boolean p_main_pedidos = true;
    public boolean p_main_presupuestos = true;
    /**
     * Declared seventh here but written and read fifth in the Parcel, right after p_main_pedidos;
     * only the parcel order matters when fields are added or moved.
     */
    public boolean p_main_pedidos_acopio = false;

    public boolean p_main_clientes_e_pedidos = true;
    public boolean p_main_clientes_c_pedidos = true;
    public boolean p_main_clientes_e_pedidos_acopio = false;
    public boolean p_main_clientes_c_pedidos_acopio = false;

    public boolean p_main_clientes_localizacion = true;
    public boolean p_main_recibos_emitir = true;
    public boolean p_main_recibos_consultar = true;
    public boolean p_main_clientes_metricas = true;

    /**
     * These two values are kept as text with a default of "0"; nothing in this class parses or
     * range-checks them, so any string, including null, is stored and parceled exactly as given.
     */
    public String p_pedidos_descuento = "0";
    public String p_pedidos_bonificacion = "0";


    public boolean p_main_clientes_e_presupuesto = true;
    public boolean p_main_clientes_c_presupuesto = true;

    public String p_presupuesto_descuento = "0";
    public String p_presupuesto_bonificacion = "0";


    // Main / clientes - clientes_administracion
    public boolean p_main_eclientes = true;
    public boolean p_main_eclientes_altacliente = false;
    public boolean p_main_eclientes_modificacioncliente = false;
    public boolean p_main_eclientes_cuentacorriente = true;
    public boolean p_main_c_productos = false;
    public boolean p_main_c_productos_stock = false;
    public boolean p_main_c_productos_listaprecios = false;
    public boolean p_main_modifprecio = false;
    public boolean p_main_clienteeventual= false;
    public boolean p_main_business= false;
    public boolean p_eclientes_consultarcliente = false;
    /**
     * These two strings default to "00" and are returned together, in this order, by
     * getMedioCobroE; no code here checks their length or content.
     */
    public String p_main_mercadopago ="00";
    public String p_main_todopago ="00";

    //permisos de pedidos/presupuestos en la app(pedidossolicitar)
    public String p_pedidos_pedidossolicitar = "0000";
    public String p_presupuesto_presupsolicitar = "0000";

    //Permisos del cliente en la app(visualizacion de pedidos)
    public String p_pedidos_visualizacion = "1111";
    public String p_presupuesto_visualizacion = "1111";


    /**
     * Declared last and also parceled last, so a new field appended after these in both
     * writeToParcel and the Parcel constructor leaves every earlier position unchanged.
     */
    public boolean p_main_c_estrella = false;
    public boolean p_main_c_masped = false;

    /**
     * Leaves every field at its declared initializer, so a fresh instance starts with the defaults
     * above, for example p_main_recibos true and p_main_c_productos false.
     */
    public PermisoModel() {
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel, overwriting all forty
     * initializer defaults; it consumes one value per field in exactly the write order, so any
     * mismatch shifts every later read onto the wrong field.
     */
    protected PermisoModel(Parcel in) {
        // Booleans arrive as single bytes; comparing with 0 turns the 1 written by writeToParcel
        // into true and 0 into false, and would also treat any other non-zero byte as true.
        p_main_recibos = in.readByte() != 0;
        p_main_pendientes = in.readByte() != 0;
        p_main_gastos = in.readByte() != 0;
        p_main_pedidos = in.readByte() != 0;
        p_main_pedidos_acopio = in.readByte() != 0;
        p_main_presupuestos = in.readByte() != 0;
        p_main_clientes_fotos = in.readByte() != 0;
        p_main_clientes_e_pedidos = in.readByte() != 0;
        p_main_clientes_c_pedidos = in.readByte() != 0;
        p_main_clientes_e_pedidos_acopio = in.readByte() != 0;
        p_main_clientes_c_pedidos_acopio = in.readByte() != 0;
        p_main_clientes_localizacion = in.readByte() != 0;
        p_main_recibos_emitir = in.readByte() != 0;
        p_main_recibos_consultar = in.readByte() != 0;
        p_main_clientes_metricas = in.readByte() != 0;
        // readString returns null when null was written, so a null string set before parceling
        // survives the round trip instead of reverting to the "0" default.
        p_pedidos_descuento = in.readString();
        p_pedidos_bonificacion = in.readString();
        p_main_clientes_e_presupuesto = in.readByte() != 0;
        p_main_clientes_c_presupuesto = in.readByte() != 0;
        p_presupuesto_descuento = in.readString();
        p_presupuesto_bonificacion = in.readString();
        p_main_eclientes = in.readByte() != 0;
        p_main_eclientes_altacliente = in.readByte() != 0;
        p_main_eclientes_modificacioncliente = in.readByte() != 0;
        p_main_eclientes_cuentacorriente = in.readByte() != 0;
        p_main_c_productos = in.readByte() != 0;
        p_main_c_productos_stock = in.readByte() != 0;
        p_main_c_productos_listaprecios = in.readByte() != 0;
        p_main_modifprecio = in.readByte() != 0;
        p_main_clienteeventual = in.readByte() != 0;
        p_main_business = in.readByte() != 0;
        p_eclientes_consultarcliente = in.readByte() != 0;
        p_main_mercadopago = in.readString();
        p_main_todopago = in.readString();
        p_pedidos_pedidossolicitar = in.readString();
        p_presupuesto_presupsolicitar = in.readString();
        p_pedidos_visualizacion = in.readString();
        p_presupuesto_visualizacion = in.readString();
        p_main_c_estrella = in.readByte() != 0;
        p_main_c_masped = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract: Android looks up this static field to recreate objects,
     * and createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<PermisoModel> CREATOR = new Creator<PermisoModel>() {
        @Override
        public PermisoModel createFromParcel(Parcel in) {
            return new PermisoModel(in);
        }

        @Override
        public PermisoModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null; filling it is left to
            // the caller.
            return new PermisoModel[size];
        }
    };

    /**
     * Each get or set that follows reads or replaces one public field directly, with no
     * validation, so using the field or the method has the same effect.
     */
    public boolean isP_main_recibos() {
        return p_main_recibos;
    }

    public void setP_main_recibos(boolean p_main_recibos) {
        this.p_main_recibos = p_main_recibos;
    }

    public boolean isP_main_pendientes() {
        return p_main_pendientes;
    }

    public void setP_main_pendientes(boolean p_main_pendientes) {
        this.p_main_pendientes = p_main_pendientes;
    }

    public boolean isP_main_gastos() {
        return p_main_gastos;
    }

    public void setP_main_gastos(boolean p_main_gastos) {
        this.p_main_gastos = p_main_gastos;
    }

    public boolean isP_main_clientes_fotos() {
        return p_main_clientes_fotos;
    }

    public void setP_main_clientes_fotos(boolean p_main_clientes_fotos) {
        this.p_main_clientes_fotos = p_main_clientes_fotos;
    }

    public boolean isP_main_clientes_e_pedidos() {
        return p_main_clientes_e_pedidos;
    }

    public void setP_main_clientes_e_pedidos(boolean p_main_clientes_e_pedidos) {
        this.p_main_clientes_e_pedidos = p_main_clientes_e_pedidos;
    }

    public boolean isP_main_clientes_e_presupuesto() {
        return p_main_clientes_e_presupuesto;
    }

    public void setP_main_clientes_e_presupuesto(boolean p_main_clientes_e_presupuesto) {
        this.p_main_clientes_e_presupuesto = p_main_clientes_e_presupuesto;
    }

    public boolean isP_main_clientes_c_pedidos() {
        return p_main_clientes_c_pedidos;
    }

    public void setP_main_clientes_c_pedidos(boolean p_main_clientes_c_pedidos) {
        this.p_main_clientes_c_pedidos = p_main_clientes_c_pedidos;
    }

    public boolean isP_main_clientes_c_presupuesto() {
        return p_main_clientes_c_presupuesto;
    }

    public void setP_main_clientes_c_presupuesto(boolean p_main_clientes_c_presupuesto) {
        this.p_main_clientes_c_presupuesto = p_main_clientes_c_presupuesto;
    }

    public boolean isP_main_clientes_localizacion() {
        return p_main_clientes_localizacion;
    }

    public void setP_main_clientes_localizacion(boolean p_main_clientes_localizacion) {
        this.p_main_clientes_localizacion = p_main_clientes_localizacion;
    }

    public boolean isP_main_recibos_emitir() {
        return p_main_recibos_emitir;
    }

    public void setP_main_recibos_emitir(boolean p_main_recibos_emitir) {
        this.p_main_recibos_emitir = p_main_recibos_emitir;
    }

    public boolean isP_main_recibos_consultar() {
        return p_main_recibos_consultar;
    }

    public void setP_main_recibos_consultar(boolean p_main_recibos_consultar) {
        this.p_main_recibos_consultar = p_main_recibos_consultar;
    }

    public boolean isP_main_clientes_metricas() {
        return p_main_clientes_metricas;
    }

    public void setP_main_clientes_metricas(boolean p_main_clientes_metricas) {
        this.p_main_clientes_metricas = p_main_clientes_metricas;
    }

    /**
     * Although prefixed with is, this accessor returns the String field, not a boolean; callers
     * get the raw text, such as the "0" default.
     */
    public String isP_pedidos_descuento() {
        return p_pedidos_descuento;
    }

    public void setP_pedidos_descuento(String p_pedidos_descuento) {
        this.p_pedidos_descuento = p_pedidos_descuento;
    }

    public String isP_pedidos_bonificacion() {
        return p_pedidos_bonificacion;
    }

    public void setP_pedidos_bonificacion(String p_pedidos_bonificacion) {
        this.p_pedidos_bonificacion = p_pedidos_bonificacion;
    }

    public String isP_presupuesto_descuento() {
        return p_presupuesto_descuento;
    }

    public void setP_presupuesto_descuento(String p_presupuesto_descuento) {
        this.p_presupuesto_descuento = p_presupuesto_descuento;
    }

    public String isP_presupuesto_bonificacion() {
        return p_presupuesto_bonificacion;
    }

    public void setP_presupuesto_bonificacion(String p_presupuesto_bonificacion) {
        this.p_presupuesto_bonificacion = p_presupuesto_bonificacion;
    }

    public boolean isP_main_eclientes() {
        return p_main_eclientes;
    }

    public void setP_main_eclientes(boolean p_main_eclientes) {
        this.p_main_eclientes = p_main_eclientes;
    }

    /**
     * This pair and the two after it leave main out of their names but read and write the
     * p_main_eclientes_ fields.
     */
    public boolean isP_eclientes_altacliente() {
        return p_main_eclientes_altacliente;
    }

    public void setP_eclientes_altacliente(boolean p_main_eclientes_altacliente) {
        this.p_main_eclientes_altacliente = p_main_eclientes_altacliente;
    }

    public boolean isP_eclientes_modificacioncliente() {
        return p_main_eclientes_modificacioncliente;
    }

    public void setP_eclientes_modificacioncliente(boolean p_main_eclientes_modificacioncliente) {
        this.p_main_eclientes_modificacioncliente = p_main_eclientes_modificacioncliente;
    }

    public boolean isP_eclientes_cuentacorriente() {
        return p_main_eclientes_cuentacorriente;
    }

    public void setP_eclientes_cuentacorriente(boolean p_main_eclientes_cuentacorriente) {
        this.p_main_eclientes_cuentacorriente = p_main_eclientes_cuentacorriente;
    }


    @Override
    public int describeContents() {
        // Returns 0 because every field is a boolean or a string, so no file descriptors are
        // carried in the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte, 1 for true and 0 for false; with the defaults, the first
        // five writes produce 1, 1, 1, 1, 0.
        dest.writeByte((byte) (p_main_recibos ? 1 : 0));
        dest.writeByte((byte) (p_main_pendientes ? 1 : 0));
        dest.writeByte((byte) (p_main_gastos ? 1 : 0));
        dest.writeByte((byte) (p_main_pedidos ? 1 : 0));
        dest.writeByte((byte) (p_main_pedidos_acopio ? 1 : 0));
        dest.writeByte((byte) (p_main_presupuestos ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_fotos ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_e_pedidos ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_c_pedidos ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_e_pedidos_acopio ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_c_pedidos_acopio ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_localizacion ? 1 : 0));
        dest.writeByte((byte) (p_main_recibos_emitir ? 1 : 0));
        dest.writeByte((byte) (p_main_recibos_consultar ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_metricas ? 1 : 0));
        // The first strings sit in the middle of the byte sequence, so the Parcel constructor must
        // switch from readByte to readString at exactly this position.
        dest.writeString(p_pedidos_descuento);
        dest.writeString(p_pedidos_bonificacion);
        dest.writeByte((byte) (p_main_clientes_e_presupuesto ? 1 : 0));
        dest.writeByte((byte) (p_main_clientes_c_presupuesto ? 1 : 0));
        dest.writeString(p_presupuesto_descuento);
        dest.writeString(p_presupuesto_bonificacion);
        dest.writeByte((byte) (p_main_eclientes ? 1 : 0));
        dest.writeByte((byte) (p_main_eclientes_altacliente ? 1 : 0));
        dest.writeByte((byte) (p_main_eclientes_modificacioncliente ? 1 : 0));
        dest.writeByte((byte) (p_main_eclientes_cuentacorriente ? 1 : 0));
        dest.writeByte((byte) (p_main_c_productos ? 1 : 0));
        dest.writeByte((byte) (p_main_c_productos_stock ? 1 : 0));
        dest.writeByte((byte) (p_main_c_productos_listaprecios ? 1 : 0));
        dest.writeByte((byte) (p_main_modifprecio ? 1 : 0));
        dest.writeByte((byte) (p_main_clienteeventual ? 1 : 0));
        dest.writeByte((byte) (p_main_business ? 1 : 0));
        dest.writeByte((byte) (p_eclientes_consultarcliente ? 1 : 0));
        // Written as strings after p_eclientes_consultarcliente; a null value goes out as null and
        // comes back as null.
        dest.writeString(p_main_mercadopago);
        dest.writeString(p_main_todopago);
        dest.writeString(p_pedidos_pedidossolicitar);
        dest.writeString(p_presupuesto_presupsolicitar);
        dest.writeString(p_pedidos_visualizacion);
        dest.writeString(p_presupuesto_visualizacion);
        // These two bytes end the sequence and match the last two reads in the Parcel constructor.
        dest.writeByte((byte) (p_main_c_estrella ? 1 : 0));
        dest.writeByte((byte) (p_main_c_masped ? 1 : 0));
    }

    public boolean isP_main_c_productos() {
        return p_main_c_productos;
    }

    public void setP_main_c_productos(boolean p_main_c_productos) {
        this.p_main_c_productos = p_main_c_productos;
    }

    public boolean isP_main_c_productos_stock() {
        return p_main_c_productos_stock;
    }

    public void setP_main_c_productos_stock(boolean p_main_c_productos_stock) {
        this.p_main_c_productos_stock = p_main_c_productos_stock;
    }

    public boolean isP_main_c_productos_listaprecios() {
        return p_main_c_productos_listaprecios;
    }

    public void setP_main_c_productos_listaprecios(boolean p_main_c_productos_listaprecios) {
        this.p_main_c_productos_listaprecios = p_main_c_productos_listaprecios;
    }

    public boolean isP_main_modifprecio() {
        return p_main_modifprecio;
    }

    public void setP_main_modifprecio(boolean p_main_modifprecio) {
        this.p_main_modifprecio = p_main_modifprecio;
    }

    public boolean isP_main_clienteeventual() {
        return p_main_clienteeventual;
    }

    public void setP_main_clienteeventual(boolean p_main_clienteeventual) {
        this.p_main_clienteeventual = p_main_clienteeventual;
    }

    public boolean isP_main_business() {
        return p_main_business;
    }

    public void setP_main_business(boolean p_main_business) {
        this.p_main_business = p_main_business;
    }

    public boolean isP_eclientes_consultarcliente() {
        return p_eclientes_consultarcliente;
    }

    public void setP_eclientes_consultarcliente(boolean p_eclientes_consultarcliente) {
        this.p_eclientes_consultarcliente = p_eclientes_consultarcliente;
    }

    /**
     * Returns the String field despite the is prefix, as does the getter for p_main_todopago
     * below.
     */
    public String isP_main_mercadopago() {
        return p_main_mercadopago;
    }

    public void setP_main_mercadopago(String p_main_mercadopago) {
        this.p_main_mercadopago = p_main_mercadopago;
    }

    public String isP_main_todopago() {
        return p_main_todopago;
    }

    public void setP_main_todopago(String p_main_todopago) {
        this.p_main_todopago = p_main_todopago;
    }

    /**
     * From here on, the String getters use the get prefix.
     */
    public String getP_pedidos_pedidossolicitar() {
        return p_pedidos_pedidossolicitar;
    }

    public void setP_pedidos_pedidossolicitar(String p_pedidos_pedidossolicitar) {
        this.p_pedidos_pedidossolicitar = p_pedidos_pedidossolicitar;
    }

    public String getP_presupuesto_presupsolicitar() {
        return p_presupuesto_presupsolicitar;
    }

    public void setP_presupuesto_presupsolicitar(String p_presupuesto_presupsolicitar) {
        this.p_presupuesto_presupsolicitar = p_presupuesto_presupsolicitar;
    }

    public String getP_pedidos_visualizacion() {
        return p_pedidos_visualizacion;
    }

    public void setP_pedidos_visualizacion(String p_pedidos_visualizacion) {
        this.p_pedidos_visualizacion = p_pedidos_visualizacion;
    }

    public String getP_presupuesto_visualizacion() {
        return p_presupuesto_visualizacion;
    }

    public void setP_presupuesto_visualizacion(String p_presupuesto_visualizacion) {
        this.p_presupuesto_visualizacion = p_presupuesto_visualizacion;
    }

    /**
     * Builds a new two-element array on each call, with p_main_mercadopago at index 0 and
     * p_main_todopago at index 1, both "00" by default; replacing a slot in the returned array
     * does not change either field.
     */
    public String[] getMedioCobroE(){
            return new String[]{p_main_mercadopago, p_main_todopago};
    }

    /**
     * These acopio fields default to false, while their counterparts without acopio default to
     * true.
     */
    public boolean isP_main_clientes_e_pedidos_acopio() {
        return p_main_clientes_e_pedidos_acopio;
    }

    public void setP_main_clientes_e_pedidos_acopio(boolean p_main_clientes_e_pedidos_acopio) {
        this.p_main_clientes_e_pedidos_acopio = p_main_clientes_e_pedidos_acopio;
    }

    public boolean isP_main_clientes_c_pedidos_acopio() {
        return p_main_clientes_c_pedidos_acopio;
    }

    public void setP_main_clientes_c_pedidos_acopio(boolean p_main_clientes_c_pedidos_acopio) {
        this.p_main_clientes_c_pedidos_acopio = p_main_clientes_c_pedidos_acopio;
    }

    public boolean isP_main_pedidos() {
        return p_main_pedidos;
    }

    public void setP_main_pedidos(boolean p_main_pedidos) {
        this.p_main_pedidos = p_main_pedidos;
    }

    public boolean isP_main_presupuestos() {
        return p_main_presupuestos;
    }

    public void setP_main_presupuestos(boolean p_main_presupuestos) {
        this.p_main_presupuestos = p_main_presupuestos;
    }

    /**
     * p_main_pedidos_acopio also defaults to false, while p_main_pedidos and p_main_presupuestos
     * default to true.
     */
    public boolean isP_main_pedidos_acopio() {
        return p_main_pedidos_acopio;
    }

    public void setP_main_pedidos_acopio(boolean p_main_pedidos_acopio) {
        this.p_main_pedidos_acopio = p_main_pedidos_acopio;
    }

    public boolean isP_main_c_estrella() {
        return p_main_c_estrella;
    }

    public void setP_main_c_estrella(boolean p_main_c_estrella) {
        this.p_main_c_estrella = p_main_c_estrella;
    }

    /**
     * Last accessor pair; p_main_c_estrella and p_main_c_masped both default to false and are the
     * final two values in the Parcel.
     */
    public boolean isP_main_c_masped() {
        return p_main_c_masped;
    }

    public void setP_main_c_masped(boolean p_main_c_masped) {
        this.p_main_c_masped = p_main_c_masped;
    }
}

/*
 * Represents a customer built on GenericModel: contact and address data, coordinates, tax and
 * pricing fields, seller, delivery addresses and more, almost all kept as strings. Rows come from
 * a cursor whose second column holds a JSON object. mapper turns every row into a filtered list,
 * while GetCliente reads only the first row, and both copy the same JSON keys through the setters.
 * Instances move between components via Parcel, where the parcel constructor and writeToParcel
 * must keep one field order. compareTo and toString both rely on the inherited name.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClienteModel extends GenericModel implements Parcelable, Comparable {
    private String mail ;
    private String address ;
    private String location ;
    private String province ;
    private String country ;
    private String telephone ;
    /**
     * The coordinates are kept as text and exposed through getLat/getLng and setLat/setLng under
     * shorter names.
     */
    private String rws_lat;
    private String rws_lng;
    private String cuit;
    private String codigoPostal;
    private String tipoResponsable;
    private String listapre;
    private String vendedor;
    private String zona ;
    private String version ;
    private String categoria ;
    private String bonifica;
    private String nombrefantasia ;
    private String ingresos ;
    private String rubro ;
    private String idweb ;
    private String fechagestion ;
    private String imagecliente;
    private String idusuario;
    private String credito;
    /**
     * Delivery addresses, parcelled as a typed array. The no-arg constructor starts this as an
     * empty array, and both mappers replace it with whatever Gson parses.
     */
    private DomicilioEntregaModel[] domicilioEntregaModel;

    public String getImagecliente() {
        return imagecliente;
    }

    public void setImagecliente(String imagecliente) {
        this.imagecliente = imagecliente;
    }



    /**
     * Passes all seven values straight to the GenericModel constructor. The fields declared in
     * this class stay null, unlike with the no-arg constructor.
     */
    public ClienteModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
    }

    /**
     * The field order must match writeToParcel exactly, after the superclass part. For instance,
     * vendedor sits between rws_lng and cuit rather than where it is declared.
     */
    protected ClienteModel(Parcel in) {
        super(in);
        mail = in.readString();
        address = in.readString();
        location = in.readString();
        province = in.readString();
        country = in.readString();
        telephone = in.readString();
        rws_lat = in.readString();
        rws_lng = in.readString();
        vendedor = in.readString();
        cuit = in.readString();
        codigoPostal = in.readString();
        tipoResponsable = in.readString();
        listapre = in.readString();
        zona = in.readString();
        version = in.readString();
        categoria = in.readString();
        bonifica = in.readString();
        nombrefantasia = in.readString();
        ingresos = in.readString();
        rubro = in.readString();
        idweb = in.readString();
        fechagestion = in.readString();
        // The array needs DomicilioEntregaModel.CREATOR to rebuild each element, and it is read in
        // the middle of the strings, just before imagecliente.
        domicilioEntregaModel = in.createTypedArray(DomicilioEntregaModel.CREATOR);
        imagecliente = in.readString();
        // enable is not declared in this class; it is inherited state, yet its value travels in
        // this class's part of the parcel, right after imagecliente.
        enable = in.readString();
        idusuario = in.readString();
        credito = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written first, which matches the parcel constructor calling
        // super(in) before reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeString(mail);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(telephone);
        dest.writeString(rws_lat);
        dest.writeString(rws_lng);
        dest.writeString(vendedor);
        dest.writeString(cuit);
        dest.writeString(codigoPostal);
        dest.writeString(tipoResponsable);
        dest.writeString(listapre);
        dest.writeString(zona);
        dest.writeString(version);
        dest.writeString(categoria);
        dest.writeString(bonifica);
        dest.writeString(nombrefantasia);
        dest.writeString(ingresos);
        dest.writeString(rubro);
        dest.writeString(idweb);
        dest.writeString(fechagestion);
        dest.writeTypedArray(domicilioEntregaModel, flags);
        dest.writeString(imagecliente);
        dest.writeString(enable);
        dest.writeString(idusuario);
        dest.writeString(credito);

    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getTipoResponsable() {
        return tipoResponsable;
    }

    public void setTipoResponsable(String tipoResponsable) {
        this.tipoResponsable = tipoResponsable;
    }

    public void setCategoria(String categoria){
        this.categoria = categoria;
    }

    public String getCategoria(){
        return this.categoria;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClienteModel> CREATOR = new Creator<ClienteModel>() {
        @Override
        public ClienteModel createFromParcel(Parcel in) {
            return new ClienteModel(in);
        }

        @Override
        public ClienteModel[] newArray(int size) {
            return new ClienteModel[size];
        }
    };

    public ClienteModel() {
        // The superclass receives image 0 and six empty strings.
        super(0,"", "", "", "", "", "");
        this.mail = "";
        this.address = "";
        this.location = "";
        this.province = "";
        this.country = "";
        this.telephone = "";
        this.rws_lat = "";
        this.rws_lng = "";
        this.cuit = "";
        this.codigoPostal = "";
        this.tipoResponsable = "";
        this.listapre = "";
        this.vendedor = "";
        this.zona = "";
        this.version = "";
        this.categoria = "";
        // Every string here starts non-null, so callers and writeToParcel see "" rather than null.
        // bonifica, nombrefantasia, ingresos and rubro start at "0" instead of "".
        this.bonifica = "0";
        this.nombrefantasia ="0";
        this.ingresos ="0";
        this.rubro ="0";
        this.idweb ="";
        this.fechagestion ="";
        this.imagecliente = "";
        this.idusuario = "";
        this.credito = "";
        // An empty array rather than null, so code can loop over getDomicilioEntrega on a new
        // instance without a null check.
        this.domicilioEntregaModel = new DomicilioEntregaModel[0];
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLat() {
        return rws_lat;
    }

    public void setLat(String rws_lat) {
        this.rws_lat = rws_lat;
    }

    public String getLng() {
        return rws_lng;
    }

    public void setLng(String rws_lng) {
        this.rws_lng = rws_lng;
    }

    public String getMail() {
        return mail;
    }

    public void setListaPre(String listapre) { this.listapre = listapre; }

    public String getListaPre() { return listapre; }

    public void setZona( String zona ) {this.zona = zona; }

    public String getZona() { return zona; }

    public void setVersion( String version ) {this.version = version; }

    public String getVersion() { return version; }

    public void setBonifica(String bonifica){this.bonifica = bonifica; }

    public String getBonifica(){ return bonifica; }

    /**
     * Builds one string from seven values joined with "|", in this order: name, location, address,
     * identificador, description, country, number. Example: name "A", location "B", address "C"
     * and the other four empty give "A|B|C||||".
     */
    public String getKeyToFilter(){
        ArrayList<String> filters = new ArrayList<>();
        filters.add(this.getName());
        filters.add(this.getLocation());
        filters.add(this.getAddress());
        filters.add(this.getIdentificador());
        filters.add(this.getDescription());
        filters.add(this.getCountry());
        filters.add(this.getNumber());
        return TextUtils.join( "|",filters);
    }

    /**
     * Reads every cursor row, parses column 1 as JSON and copies the listed keys into a new
     * ClienteModel for each row that passes the seller filter. A null or empty cursor returns an
     * empty list.
     */
    public static ArrayList<ClienteModel> mapper(Cursor cursor, String vendedorFiltro, boolean soloConComprbantes) {
        ArrayList<ClienteModel> data = new ArrayList<>();

        if(cursor != null) {
            try {
                if(cursor.moveToFirst()){
                    do {
                        // A row whose text is not valid JSON throws here. The catch sits outside
                        // the loop, so parsing stops at that row and the list holds only the
                        // customers added before it.
                        JSONObject yourValue = new JSONObject(cursor.getString(1));
                        String code = HelperApp.GetValueFromJson(yourValue, "codigo");
                        String name = HelperApp.GetValueFromJson(yourValue, "nombre");
                        String mail = HelperApp.GetValueFromJson(yourValue, "e_mail");
                        String address = HelperApp.GetValueFromJson(yourValue, "domicilio");
                        String location = HelperApp.GetValueFromJson(yourValue, "localidad");
                        String province = HelperApp.GetValueFromJson(yourValue, "provincia") ;
                        String country = HelperApp.GetValueFromJson(yourValue, "pais");
                        String telephone = HelperApp.GetValueFromJson(yourValue, "telefono") ;
                        String zona = HelperApp.GetValueFromJson(yourValue, "zona") ;
                        String lat = HelperApp.GetValueFromJson(yourValue, "rws_lat");
                        String lng = HelperApp.GetValueFromJson(yourValue, "rws_lng");
                        String vendedor = HelperApp.GetValueFromJson(yourValue, "vendedor");
                        String tipo_resp = HelperApp.GetValueFromJson(yourValue, "tipo_resp");
                        String cuit = HelperApp.GetValueFromJson(yourValue, "cuit");
                        String c_postal = HelperApp.GetValueFromJson(yourValue, "c_postal");
                        String listapre = HelperApp.GetValueFromJson(yourValue, "listapre") ;
                        String version = HelperApp.GetValueFromJson(yourValue, "version") ;
                        String categoria = HelperApp.GetValueFromJson(yourValue, "categoria") ;
                        String bonifica = HelperApp.GetValueFromJson(yourValue, "bonifica") ;
                        String str_nombrefantasia = HelperApp.GetValueFromJson(yourValue, "nombrefantasia") ;
                        String str_ingresos = HelperApp.GetValueFromJson(yourValue, "ingresos") ;
                        String str_rubro = HelperApp.GetValueFromJson(yourValue, "rubro") ;
                        String idweb = HelperApp.GetValueFromJson(yourValue, "idweb") ;
                        String fechagestion = HelperApp.GetValueFromJson(yourValue, "fechagestion") ;
                        String imagecliente = HelperApp.GetValueFromJson(yourValue, "imagecliente") ;
                        String enabled = HelperApp.GetValueFromJson(yourValue, "enable") ;
                        String idusuario = HelperApp.GetValueFromJson(yourValue, "idusuario") ;
                        String credito = HelperApp.GetValueFromJson(yourValue, "credito") ;
                        String doms_ent = HelperApp.GetValueFromJson(yourValue, "domicilioEntregaModel") ;
                        // Delivery addresses are stored as a nested JSON string and parsed with
                        // Gson. Malformed text raises Gson's JsonSyntaxException, a runtime
                        // exception that the JSONException handler below does not catch.
                        DomicilioEntregaModel[] domiciliosentrega  = new Gson().fromJson(doms_ent, DomicilioEntregaModel[].class) ;

                        // && binds tighter than ||, so a row is kept when the filter is empty, or
                        // when code and name are both non-empty and vendedor equals the filter.
                        // Example: with filter "" every row is kept, even one with an empty code;
                        // with filter "5", only rows whose vendedor is "5" and that have a code
                        // and a name are kept.
                        if (!code.isEmpty() && !name.isEmpty() && vendedor.equals(vendedorFiltro) || vendedorFiltro.isEmpty()) {
                            ClienteModel clienteModel = new ClienteModel();
                            clienteModel.setIdentificador(code);
                            clienteModel.setName(name);
                            // Several JSON keys differ from the property names: "e_mail" goes to
                            // mail, "c_postal" to codigoPostal, "tipo_resp" to tipoResponsable,
                            // "codigo" to identificador and "enable" to the inherited enable.
                            clienteModel.setMail(mail);
                            clienteModel.setAddress(address);
                            clienteModel.setProvince(province);
                            clienteModel.setLocation(location);
                            clienteModel.setCountry(country);
                            clienteModel.setTelephone(telephone);
                            clienteModel.setZona(zona);
                            clienteModel.setLat(lat);
                            clienteModel.setLng(lng);
                            clienteModel.setVendedor(vendedor);
                            clienteModel.setTipoResponsable(tipo_resp);
                            clienteModel.setCuit(cuit);
                            clienteModel.setCodigoPostal(c_postal);
                            clienteModel.setListaPre(listapre);
                            clienteModel.setVersion(version);
                            clienteModel.setCategoria(categoria);
                            clienteModel.setBonifica(bonifica);
                            // List entries get the personann image, while GetCliente assigns
                            // icono_cliente to the single customer it builds.
                            clienteModel.setImage(R.mipmap.personann);
                            clienteModel.setNombrefantasia(str_nombrefantasia);
                            clienteModel.setIngresos(str_ingresos);
                            clienteModel.setRubro(str_rubro);
                            clienteModel.setIdweb(idweb);
                            clienteModel.setFechagestion(fechagestion);
                            clienteModel.setImagecliente(imagecliente);
                            clienteModel.setDomicilioEntrega(domiciliosentrega);
                            clienteModel.setEnable(enabled);
                            clienteModel.setIdusuario(idusuario);
                            clienteModel.setCredito(credito);
                            data.add(clienteModel);
                        }
                    } while (cursor.moveToNext());
                }

            } catch (JSONException e) {
                // The failure is only logged. The caller still gets the list built so far, with
                // nothing to show that rows were skipped.
                Log.e("Clientes Error","Error en parseo");
            }
        }
        return data;
    }

    public String getNombrefantasia() {
        return nombrefantasia;
    }

    public void setNombrefantasia(String nombrefantasia) {
        this.nombrefantasia = nombrefantasia;
    }

    public String getIngresos() {
        return ingresos;
    }

    public void setIngresos(String ingresos) {
        this.ingresos = ingresos;
    }

    public String getRubro() {
        return rubro;
    }

    public void setRubro(String rubro) {
        this.rubro = rubro;
    }

    public String getIdweb() {
        return idweb;
    }

    public void setIdweb(String idweb) {
        this.idweb = idweb;
    }

    public String getFechagestion() {
        return fechagestion;
    }

    public void setFechagestion(String fechagestion) {
        this.fechagestion = fechagestion;
    }

    public DomicilioEntregaModel[] getDomicilioEntrega() {
        return this.domicilioEntregaModel;
    }

    public void setDomicilioEntrega(DomicilioEntregaModel[] domicilioEntregaModel) {
        this.domicilioEntregaModel = domicilioEntregaModel;
    }

    public String getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(String idusuario) {
        this.idusuario = idusuario;
    }

    public String getCredito() {
        return credito;
    }

    public void setCredito(String credito) {
        this.credito = credito;
    }

    /**
     * Builds one customer from the first cursor row only, and later rows are ignored. With a null
     * cursor or no rows it returns a fresh default instance rather than null: empty strings, "0"
     * for the four fields seeded that way, and no delivery addresses.
     */
    public static ClienteModel GetCliente(Cursor cursor) {
        ClienteModel clienteModel = new ClienteModel();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The JSONObject constructor throws before any setter runs, so invalid JSON
                    // also yields the default instance.
                    JSONObject yourValue = new JSONObject(cursor.getString(1));
                    String lng = HelperApp.GetValueFromJson(yourValue, "rws_lng");
                    String lat = HelperApp.GetValueFromJson(yourValue, "rws_lat");
                    String telephone = HelperApp.GetValueFromJson(yourValue, "telefono");
                    String country = HelperApp.GetValueFromJson(yourValue, "pais");
                    String address = HelperApp.GetValueFromJson(yourValue, "domicilio");
                    String location = HelperApp.GetValueFromJson(yourValue, "localidad");
                    String name = HelperApp.GetValueFromJson(yourValue, "nombre");
                    String code = HelperApp.GetValueFromJson(yourValue, "codigo");
                    String mail = HelperApp.GetValueFromJson(yourValue, "e_mail");
                    String province = HelperApp.GetValueFromJson(yourValue, "provincia");
                    String listapre = HelperApp.GetValueFromJson(yourValue, "listapre");
                    String zona = HelperApp.GetValueFromJson(yourValue, "zona");
                    String version = HelperApp.GetValueFromJson(yourValue, "version");
                    String categoria = HelperApp.GetValueFromJson(yourValue, "categoria");
                    String bonifica = HelperApp.GetValueFromJson(yourValue, "bonifica");
                    String str_nombrefantasia = HelperApp.GetValueFromJson(yourValue, "nombrefantasia");
                    String str_ingresos = HelperApp.GetValueFromJson(yourValue, "ingresos");
                    String str_rubro = HelperApp.GetValueFromJson(yourValue, "rubro");
                    String idweb = HelperApp.GetValueFromJson(yourValue, "idweb");
                    String fechagestion = HelperApp.GetValueFromJson(yourValue, "fechagestion");
                    String doms_ent = HelperApp.GetValueFromJson(yourValue, "domicilioEntregaModel") ;
                    String imagecliente = HelperApp.GetValueFromJson(yourValue, "imagecliente") ;
                    String enabled = HelperApp.GetValueFromJson(yourValue, "enable") ;
                    String idusuario = HelperApp.GetValueFromJson(yourValue, "idusuario") ;
                    String credito = HelperApp.GetValueFromJson(yourValue, "credito") ;
                    // Unlike mapper, no seller filter or empty-code check is applied here;
                    // whatever values come back are copied as they are.
                    DomicilioEntregaModel[] domiciliosentrega  = new Gson().fromJson(doms_ent, DomicilioEntregaModel[].class) ;

                    String vendedor = HelperApp.GetValueFromJson(yourValue, "vendedor");
                    String tipo_resp = HelperApp.GetValueFromJson(yourValue, "tipo_resp");
                    String cuit = HelperApp.GetValueFromJson(yourValue, "cuit");
                    String c_postal = HelperApp.GetValueFromJson(yourValue, "c_postal");

                    clienteModel.setIdentificador(code);
                    clienteModel.setLng(lng);
                    clienteModel.setVendedor(vendedor);
                    clienteModel.setTipoResponsable(tipo_resp);
                    clienteModel.setCuit(cuit);
                    clienteModel.setCodigoPostal(c_postal);
                    clienteModel.setLat(lat);
                    clienteModel.setTelephone(telephone);
                    clienteModel.setCountry(country);
                    clienteModel.setAddress(address);
                    clienteModel.setLocation(location);
                    clienteModel.setName(name);
                    clienteModel.setMail(mail);
                    clienteModel.setProvince(province);
                    clienteModel.setImage(R.mipmap.icono_cliente);
                    clienteModel.setListaPre(listapre);
                    clienteModel.setZona(zona);
                    clienteModel.setVersion(version);
                    clienteModel.setCategoria(categoria);
                    clienteModel.setBonifica(bonifica);
                    clienteModel.setNombrefantasia(str_nombrefantasia);
                    clienteModel.setIngresos(str_ingresos);
                    clienteModel.setRubro(str_rubro);
                    clienteModel.setIdweb(idweb);
                    clienteModel.setFechagestion(fechagestion);
                    clienteModel.setImagecliente(imagecliente);
                    clienteModel.setDomicilioEntrega(domiciliosentrega);
                    clienteModel.setEnable(enabled);
                    clienteModel.setIdusuario(idusuario);
                    clienteModel.setCredito(credito);
                }
            } catch (JSONException e) {
                // Callers can't tell a parse failure from an empty cursor, since both return the
                // default model.
                Log.e("Clientes Error", "Error en parseo");
            }
        }
        return clienteModel;
    }

    /**
     * Returns only the inherited name, so printing or concatenating the object shows just that
     * name, or null if the name was never set.
     */
    public String toString() {

        return this.name ;

    }

    /**
     * Orders customers by name with String.compareTo, which is case-sensitive and compares UTF-16
     * code units: "Zeta" sorts before "ana" because 'Z' (90) is below 'a' (97). Passing anything
     * other than a ClienteModel throws ClassCastException, and a null name on either side throws
     * NullPointerException.
     */
    public int compareTo(Object compare) {

        String comp1 = getName();
        String comp2 = ((ClienteModel) compare).getName();
        return comp1.compareTo(comp2);
    }
}

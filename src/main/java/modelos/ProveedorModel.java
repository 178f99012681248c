/*
 * Represents a supplier record on top of GenericModel, adding contact, address and tax fields, and
 * builds instances from database cursors whose column index 1 holds a JSON object. mapper turns
 * every row into a model and keeps only rows that have both a code and a name, while GetProveedor
 * reads just the first row into one model. Instances move between Android components as
 * Parcelables, with writeToParcel and the Parcel constructor sharing one fixed field order after
 * the GenericModel part. Lists of them sort by name through compareTo.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProveedorModel extends GenericModel implements Parcelable, Comparable{

    /**
     * Fields added to GenericModel. The no-arg constructor sets all of them except vendedor to
     * empty strings, and the seven-argument constructor leaves them all null.
     */
    private String mail, address, location, province, country, telephone, vendedor, cuit, codigoPostal;

    /**
     * Fills only the GenericModel fields. The supplier fields added here stay null until their
     * setters run.
     */
    public ProveedorModel(int inputImage, String inputSourceImage, String inputCode,
                          String inputName, String InputDescription, String inputNumber,
                          String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
    }

    /**
     * Gives an empty supplier whose text fields are empty strings, so mapper and GetProveedor only
     * have to fill what the JSON provides. vendedor is not set here and stays null.
     */
    public ProveedorModel() {
        super(0, "", "", "", "", "", "");
        this.mail = "";
        this.address = "";
        this.location = "";
        this.province = "";
        this.country = "";
        this.telephone = "";
        this.cuit = "";
        this.codigoPostal  = "";
    }

    /**
     * Rebuilds an instance from a Parcel: first GenericModel's part, then the nine strings in
     * exactly the order writeToParcel writes them. Reordering either side shifts every later
     * field.
     */
    protected ProveedorModel(Parcel in) {
        super(in);
        mail = in.readString();
        address = in.readString();
        location = in.readString();
        province = in.readString();
        country = in.readString();
        telephone = in.readString();
        vendedor = in.readString();
        cuit = in.readString();
        codigoPostal = in.readString();
    }

    /**
     * Lets Parcel recreate ProveedorModel objects and arrays, as Parcelable requires.
     */
    public static final Creator<ProveedorModel> CREATOR = new Creator<ProveedorModel>() {
        @Override
        public ProveedorModel createFromParcel(Parcel in) {
            return new ProveedorModel(in);
        }

        @Override
        public ProveedorModel[] newArray(int size) {
            return new ProveedorModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must come first, because the Parcel constructor calls super(in)
        // before it reads these strings.
        super.writeToParcel(dest, flags);
        dest.writeString(mail);
        dest.writeString(address);
        dest.writeString(location);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(telephone);
        dest.writeString(vendedor);
        dest.writeString(cuit);
        dest.writeString(codigoPostal);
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

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public void setMail(String mail){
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

    public String getMail(){
        return mail;
    }

    /**
     * Builds one searchable string by joining name, location, address, identifier, description,
     * country and number with a pipe. For example, Norte, Rosario, Calle 1, P01, an empty
     * description, AR and an empty number give Norte|Rosario|Calle 1|P01||AR|.
     */
    @Override
    public String getKeyToFilter(){
        ArrayList<String> filters = new ArrayList<>();
        filters.add(this.getName());
        filters.add(this.getLocation());
        filters.add(this.getAddress());
        filters.add(this.getIdentificador());
        filters.add(this.getDescription());
        filters.add(this.getCountry());
        filters.add(this.getNumber());

        return TextUtils.join("|", filters);
    }


    /**
     * Returns only the name, so printing the object shows the supplier name.
     */
    @Override
    public String toString(){
        return this.name;
    }

    /**
     * Reads every cursor row, parses the JSON in column index 1 and copies its keys into a new
     * model that gets a fixed supplier image. Rows whose codigo or nombre come back empty are
     * skipped. A malformed JSON row ends the loop: the exception is logged and the rows parsed so
     * far are returned. A null or empty cursor yields an empty list.
     */
    public static ArrayList<ProveedorModel> mapper(Cursor cursor){
        ArrayList<ProveedorModel> data = new ArrayList<>();

        if (cursor!=null) {
            try{
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject yourValue = new JSONObject(cursor.getString(1));

                        String code = HelperApp.GetValueFromJson(yourValue, "codigo");
                        String name = HelperApp.GetValueFromJson(yourValue, "nombre");
                        String mail = HelperApp.GetValueFromJson(yourValue, "e_mail");
                        String address = HelperApp.GetValueFromJson(yourValue, "domicilio");
                        String location = HelperApp.GetValueFromJson(yourValue, "localidad");
                        String province = HelperApp.GetValueFromJson(yourValue, "provincia");
                        String country = HelperApp.GetValueFromJson(yourValue, "pais");
                        String telephone = HelperApp.GetValueFromJson(yourValue, "telefono");
                        String vendedor = HelperApp.GetValueFromJson(yourValue, "vendedor");
                        String cuit = HelperApp.GetValueFromJson(yourValue, "cuit");
                        String c_postal = HelperApp.GetValueFromJson(yourValue, "c_postal");

                        ProveedorModel clienteModel = new ProveedorModel();
                        // The JSON codigo goes into the identifier, not into the GenericModel code
                        // field.
                        clienteModel.setIdentificador(code);
                        clienteModel.setName(name);
                        clienteModel.setMail(mail);
                        clienteModel.setAddress(address);
                        clienteModel.setProvince(province);
                        clienteModel.setLocation(location);
                        clienteModel.setCountry(country);
                        clienteModel.setTelephone(telephone);
                        clienteModel.setVendedor(vendedor);
                        clienteModel.setCuit(cuit);
                        clienteModel.setCodigoPostal(c_postal);
                        clienteModel.setImage(R.mipmap.personann);

                        // Example: a row with codigo P01 and an empty nombre is dropped. Its model
                        // was built but is never added to the list.
                        if (!code.isEmpty() && !name.isEmpty())
                            data.add(clienteModel);

                    } while (cursor.moveToNext());
                }
            } catch (JSONException e){
                Log.e("Clientes Error", "Error en parseo");
            }
        }

        return data;
    }

    /**
     * Reads only the first cursor row into one model and copies eight of the JSON keys. vendedor,
     * cuit and c_postal are not read, so cuit and codigoPostal stay empty strings and vendedor
     * stays null. It sets a different image from the one mapper uses. On a null or empty cursor,
     * or on a logged JSON error, it returns the blank model rather than null.
     */
    public static ProveedorModel GetProveedor(Cursor cursor){

        ProveedorModel clienteModel = new ProveedorModel();

        if (cursor!=null) {
            try{
                if (cursor.moveToFirst()) {
                    JSONObject yourValue = new JSONObject(cursor.getString(1));

                    String telephone = HelperApp.GetValueFromJson(yourValue, "telefono");
                    String country = HelperApp.GetValueFromJson(yourValue, "pais");
                    String address = HelperApp.GetValueFromJson(yourValue, "domicilio");
                    String location = HelperApp.GetValueFromJson(yourValue, "localidad");
                    String name = HelperApp.GetValueFromJson(yourValue, "nombre");
                    String code = HelperApp.GetValueFromJson(yourValue, "codigo");
                    String mail = HelperApp.GetValueFromJson(yourValue, "e_mail");
                    String province = HelperApp.GetValueFromJson(yourValue, "provincia");

                    clienteModel.setIdentificador(code);
                    clienteModel.setTelephone(telephone);
                    clienteModel.setCountry(country);
                    clienteModel.setAddress(address);
                    clienteModel.setLocation(location);
                    clienteModel.setName(name);
                    clienteModel.setMail(mail);
                    clienteModel.setProvince(province);
                    clienteModel.setImage(R.mipmap.icono_cliente);

                }

            } catch (JSONException e){
                Log.e("Clientes Error", "Error en parseo");
            }
        }

        return clienteModel;
    }

    /**
     * Orders suppliers by name with String's case-sensitive comparison, so Zeta sorts before alfa.
     * The argument must be a ProveedorModel or the cast throws ClassCastException, and this
     * model's name must be non-null.
     */
    @Override
    public int compareTo(Object compare) {
        String comp1 = this.getName();
        String comp2 = ((ProveedorModel) compare).getName();

        return comp1.compareTo(comp2);
    }
}

/*
 * Base list-item model that the location, order and order-detail models extend. It holds display
 * fields: an image resource id, plus name, description, number, identifier and a few other values
 * as strings. It copies those fields into an Android Parcel in a fixed order, and subclasses
 * extend that layout by calling the base writer and reader first. genericMapper builds items from
 * cursor rows according to the table name it is given. It keeps only rows that yield both a code
 * and a name, storing the code in identificador.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericModel implements Parcelable {

    /**
     * Resource id of the item's picture; it is not written to the parcel, so an instance rebuilt
     * from a parcel has 0 here.
     */
    protected int image;
    protected String sourceImage;
    protected String enable;
    protected String name;
    protected String description;
    protected String number;
    protected String keyToFilter;
    protected String identificador;

    public GenericModel() {
        this.image = 0;
        this.sourceImage = "";
        this.enable = "";
        this.name = "";
        this.description = "";
        this.number = "";
        this.keyToFilter="";
        this.identificador="";
    }

    /**
     * keyToFilter is seeded from the name, inputCode is stored in enable, and identificador comes
     * from inputIdentifier.
     */
    public GenericModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        this.image = inputImage;
        this.name = inputName;
        this.description = InputDescription;
        this.number = inputNumber;
        this.keyToFilter = inputName;
        this.sourceImage = inputSourceImage;
        this.enable = inputCode;
        this.identificador=inputIdentifier;
    }


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public String getSourceImage() {
        return sourceImage;
    }

    public String getEnable() {
        return enable;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns the current name rather than the keyToFilter field, so a later setName changes the
     * filter key as well.
     */
    public String getKeyToFilter() {
        return this.getName();
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }


    public static final Creator<GenericModel> CREATOR = new Creator<GenericModel>() {
        @Override
        public GenericModel createFromParcel(Parcel in) {
            return new GenericModel(in);
        }

        @Override
        public GenericModel[] newArray(int size) {
            return new GenericModel[size];
        }
    };

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them; subclasses call this
     * first and then read their own fields, so reordering here shifts every field after it.
     */
    protected GenericModel(Parcel in) {
        this.sourceImage = in.readString();
        this.enable = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.number = in.readString();
        this.identificador = in.readString();
        this.keyToFilter=in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.sourceImage);
        parcel.writeString(this.enable);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.number);
        parcel.writeString(this.identificador);
        parcel.writeString(this.keyToFilter);
    }

    /**
     * Builds one GenericModel per usable row, with identificador holding the code, name the
     * display text and number the address client. table is matched case-sensitively and must not
     * be null, since equals is called on it. A cursor with no rows gives an empty list.
     */
    public static ArrayList<GenericModel> genericMapper(Cursor cursor, String table){

        ArrayList<GenericModel> data = new ArrayList<GenericModel>();
        if(cursor.getCount()> 0) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject yourValue=null;
                        // "empresasinternas" rows keep plain columns instead of JSON
                        if (!table.equals("empresasinternas")){
                            // Column 1 is parsed for every other table, empresas included; text
                            // that is not a JSON object throws JSONException, which drops only
                            // this row.
                            yourValue = new JSONObject(cursor.getString(1));
                        }

                        String code = "";
                        String name = "";
                        String condition="";
                        switch (table){
                            case "CentroCosto":
                                code = HelperApp.GetValueFromJson(yourValue, "codigo");
                                name = HelperApp.GetValueFromJson(yourValue, "detalle");
                                break;
                            // An address row gets a name only when column 0 equals its JSON
                            // codigo, forming domicilio, " - ", localidad; otherwise the name
                            // stays empty and the check below drops the row.
                            case "address":
                                condition = HelperApp.GetValueFromJson(yourValue, "cliente");
                                code = HelperApp.GetValueFromJson(yourValue, "codigo");
                                if (cursor.getString(0).equals(code)) {
                                    name = HelperApp.GetValueFromJson(yourValue, "domicilio") + " - " + HelperApp.GetValueFromJson(yourValue, "localidad");
                                }
                                break;
                            case "condition":
                                code = HelperApp.GetValueFromJson(yourValue, "id_rws");
                                name = HelperApp.GetValueFromJson(yourValue, "nombre");
                                break;
                            case "empresas":
                                code = cursor.getString(0);
                                name = HelperApp.getFieldJson("nombre",cursor.getString(1));
                                break;
                            case "empresasinternas":
                                code = cursor.getString(0);
                                name = cursor.getString(2);
                                break;
                            default:
                                code = HelperApp.GetValueFromJson(yourValue, "codigo");
                                name = HelperApp.GetValueFromJson(yourValue, "nombre");
                                break;
                        }
                        GenericModel genericModel = new GenericModel();
                        genericModel.setIdentificador(code);
                        genericModel.setName(name);
                        genericModel.setNumber(condition);

                        // Rows lacking a code or a name are left out, so the list can be shorter
                        // than the cursor.
                        if(!code.isEmpty() && !name.isEmpty()){
                            data.add(genericModel);
                        }
                    } catch (JSONException e) {
                        // A parse failure is printed and the loop goes on to the next row instead
                        // of stopping.
                        e.printStackTrace();
                    }
                } while ((cursor.moveToNext()));
            }
        }
        return data;
    }
}

/*
 * Wraps a locally stored pending record as one row of a list the user can filter, and parcels it
 * so it can travel between Android components. The static mapper reads a Cursor whose column 1
 * holds a JSON payload, column 2 a record type code and column 3 a mode, and deserializes the JSON
 * with Gson into the record class matching that code. It then copies a name, date, identifier and
 * sometimes an amount into the inherited fields. getKeyToFilter later joins those inherited fields
 * into one searchable string.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PendingModel extends GenericModel implements Parcelable{

    /**
     * Type code read from cursor column 2; every recognized case stores the same code it matched
     * on.
     */
    public String type;
    public String date;
    public String mode;
    /**
     * Raw JSON payload from cursor column 1, kept so the full record can be parsed again later.
     */
    public String data;

    public String getData() {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public PendingModel() {
        super();
    }

    /**
     * Reads the superclass state first, then type, date, mode and data in exactly the order
     * writeToParcel writes them; changing one order means changing the other.
     */
    protected PendingModel(Parcel in) {
        super(in);
        type = in.readString();
        date = in.readString();
        mode = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, date, mode and data after the superclass state.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(mode);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static field to rebuild instances; createFromParcel delegates
     * to the protected Parcel constructor, so field order stays in one place.
     */
    public static final Creator<PendingModel> CREATOR = new Creator<PendingModel>() {
        @Override
        public PendingModel createFromParcel(Parcel in) {
            return new PendingModel(in);
        }

        @Override
        public PendingModel[] newArray(int size) {
            return new PendingModel[size];
        }
    };


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /***
     * Funcion de mapper
     * @param c Cursor con los datos de los pendientes
     * @return data List los pendientes mapeados por tipo
     **/
    public static ArrayList<PendingModel> mapper(Cursor c) {
        // Starts empty, so a null or empty cursor returns an empty list rather than null.
        ArrayList<PendingModel> data = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                // The try sits inside the do-while, so a row whose parse fails is only logged and
                // the loop goes on to the next row.
                try {
                    PendingModel pendingModels = new PendingModel();
                    // Rows without a JSON payload are skipped
                    if (c.getString(1) != null && !c.getString(1).isEmpty()) {

                    // A null type code makes the String switch throw a NullPointerException, which
                    // the catch below logs, and that row is not added.
                    String tyoe = c.getString(2);
                    pendingModels.setMode(c.getString(3));
                    // No default case: a non-empty payload with an unrecognized code is still
                    // added, with only mode set and type, data and the inherited fields left
                    // unset.
                    switch (tyoe)
                    {
                        case "PED":
                        case "PED_SERVER":
                        case "PED_ENV":
                        case "isacopio":
                        case "isacopio enviado":
                             // A malformed payload makes Gson throw here, before data.add runs, so
                             // the row is dropped.
                             PedidoModel pedidoModel = new Gson().fromJson(c.getString(1),PedidoModel.class);
                             pendingModels.setName(pedidoModel.getNroPedido());
                             pendingModels.setDate(pedidoModel.getDate());
                             pendingModels.setIdentificador(pedidoModel.getIdentificador());
                             pendingModels.setNumber(pedidoModel.getTotalCost());
                             pendingModels.setData(c.getString(1));
                             pendingModels.setType(tyoe);
                            break;
                        // For receipts the receipt number serves as both name and identifier, and
                        // the total is turned into text with String.valueOf because the number
                        // field holds a String.
                        case "REC":
                        case "REC_ENV":
                            ReciboModel reciboModel = new Gson().fromJson(c.getString(1),ReciboModel.class);
                            pendingModels.setName(reciboModel.getNroRecibo());
                            pendingModels.setDate(reciboModel.getFechaRecibo());
                            pendingModels.setIdentificador(reciboModel.getNroRecibo());
                            pendingModels.setNumber(String.valueOf(reciboModel.getImorteTotal()));
                            pendingModels.setData(c.getString(1));
                            pendingModels.setType(tyoe);
                            break;
                        // Client, image and geolocation records set no number, so it stays at
                        // whatever the superclass left it.
                        case "CLI":
                            ClienteModel clienteModel = new Gson().fromJson(c.getString(1),ClienteModel.class);
                            pendingModels.setName(clienteModel.getName());
                            pendingModels.setDate(clienteModel.getFechagestion());
                            pendingModels.setIdentificador(clienteModel.getIdentificador());
                            pendingModels.setData(c.getString(1));
                            pendingModels.setType("CLI");
                            break;
                        // Image records use the image name as the identifier.
                        case "IMAGEN":
                            ImageModel imageModel= new Gson().fromJson(c.getString(1),ImageModel.class);
                            pendingModels.setName(imageModel.getName());
                            pendingModels.setDate(imageModel.getDate());
                            pendingModels.setIdentificador(imageModel.getName());
                            pendingModels.setData(c.getString(1));
                            pendingModels.setType("IMAGEN");
                            break;
                        case "PRE":
                        case "PRE_ENV":
                            PresupuestoModel presupuetoModel  = new Gson().fromJson(c.getString(1),PresupuestoModel.class);
                            pendingModels.setName(presupuetoModel.getNroPresupuesto());
                            pendingModels.setDate(presupuetoModel.getDate());
                            pendingModels.setIdentificador(presupuetoModel.getIdentificador());
                            pendingModels.setNumber(presupuetoModel.getTotalCost());
                            pendingModels.setData(c.getString(1));
                            pendingModels.setType(tyoe);
                            break;
                        case "EXP":
                        case "EXP_ENV":
                            ExpenseModelMin expenseModel= new Gson().fromJson(c.getString(1),ExpenseModelMin.class);
                            pendingModels.setName(expenseModel.getName());
                            pendingModels.setDate(expenseModel.getDate());
                            pendingModels.setIdentificador(expenseModel.getIdentificador());
                            pendingModels.setType(tyoe);
                            pendingModels.setNumber(expenseModel.getMonto());
                            pendingModels.setData(c.getString(1));
                            break;
                        case "GEO":
                            LocalizationModel localizationModel= new Gson().fromJson(c.getString(1),LocalizationModel.class);
                            pendingModels.setName(localizationModel.getName());
                            pendingModels.setDate(localizationModel.getDate());
                            pendingModels.setIdentificador(localizationModel.getIdentificador());
                            pendingModels.setType("GEO");
                            pendingModels.setData(c.getString(1));
                            break;
                    }
                    // Only reached when the switch completes without throwing, so each added model
                    // matches exactly one cursor row.
                    data.add(pendingModels);
                    }

                } catch (Exception e) {
                    Log.e("Product Error", e.getMessage());
                }
            } while (c.moveToNext());
        }
        return data;
    }

    @Override
    public String getKeyToFilter() {
        ArrayList<String> filters = new ArrayList<>();
        filters.add(getName());
        filters.add(getIdentificador());
        filters.add(getDescription());
        filters.add(getNumber());
        return TextUtils.join("|",filters);
    }
}

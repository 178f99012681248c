/*
 * Holds a bank's number and name, passes them between Android components through Parcel, and turns
 * a query cursor into string lists. Both cursor helpers walk every row from the first. Column 0 is
 * taken as the number and column 1 as the name, so any query that feeds them must return its
 * columns in that order.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BancoModel  implements Parcelable {
    public String nroBanco;
    public String nombre;

    public String getNroBanco() {
        return nroBanco;
    }

    public void setNroBanco(String nroBanco) {
        this.nroBanco = nroBanco;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side without the
     * other would shift every value.
     */
    protected BancoModel(Parcel in) {
        nroBanco = in.readString();
        nombre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nroBanco);
        dest.writeString(nombre);
    }

    public BancoModel() {
    }

    public static final Parcelable.Creator<BancoModel> CREATOR = new Parcelable.Creator<BancoModel>() {
        @Override
        public BancoModel createFromParcel(Parcel in) {
            return new BancoModel(in);
        }

        @Override
        public BancoModel[] newArray(int size) {
            return new BancoModel[size];
        }
    };

    public static ArrayList<String> GetBancosNombres(Cursor cursor){
        ArrayList<String> bancosNombres = new ArrayList<String>(){};

        // A null cursor or one with no rows gives an empty list. The cursor is left open after the
        // last row, and closing it is the caller's job.
        if( cursor != null && cursor.moveToFirst() ){
            do {
                // Example: a row with columns "7" and "Norte" becomes "7 - Norte".
                bancosNombres.add(cursor.getString(0) + " - " + cursor.getString(1));
            }while (cursor.moveToNext());
        }
        return bancosNombres;
    }

    public static ArrayList<String> GetBancosNro(Cursor cursor){
        ArrayList<String> bancosNros = new ArrayList<String>(){};

        if( cursor != null && cursor.moveToFirst() ){
            do {
                // Given the same rows, entry i here is the number prefix of entry i from
                // GetBancosNombres.
                bancosNros.add(cursor.getString(0));
            }while (cursor.moveToNext());
        }
        return bancosNros;
    }
}

/*
 * Plain fields travel two ways: between Android components through Parcel, and to and from stored
 * rows through Gson. The Parcel constructor and writeToParcel must list the fields in the same
 * order. mapper is the one place that reads the rows back, and it filters them by the caller's
 * permission strings. The getters and setters only read and write fields and do no checks.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * One electronic payment account. identificador 0 is Mercado Pago and 1 is Todo Pago; tipo 0 is
 * Empresarial and 1 is Personal. Gson writes it to the server and reads the stored rows, so the
 * field names are the JSON keys. Not a GenericModel: the identifier here is an int.
 */
public class MedioCobroEModel implements Parcelable {

    /**
     * Used by mapper as an index into the permission array, so only values from 0 up to its length
     * minus one can survive mapping.
     */
    private int identificador;
    private int tipo;
    private boolean activo;
    private String nombreempresa;
    private String razon;
    private String cuit;
    private String nombre;
    private String apellido;
    private String dni;
    private String telefono;
    private String mail;
    private String clave;

    /**
     * Gson uses this no-argument constructor, so any key missing from the JSON keeps these
     * defaults instead of becoming null.
     */
    public MedioCobroEModel() {
        this.identificador = 0;
        this.tipo = 0;
        this.activo = false;
        this.nombreempresa = "";
        this.razon = "";
        this.cuit = "";
        this.nombre = "";
        this.apellido = "";
        this.dni = "";
        this.telefono = "";
        this.mail = "";
        this.clave = "";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go in the
     * same place in both, or every later field is read from the wrong slot.
     */
    protected MedioCobroEModel(Parcel in) {
        identificador = in.readInt();
        tipo = in.readInt();
        activo = in.readByte() != 0;
        nombreempresa = in.readString();
        razon = in.readString();
        cuit = in.readString();
        nombre = in.readString();
        apellido = in.readString();
        dni = in.readString();
        telefono = in.readString();
        mail = in.readString();
        clave = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(identificador);
        dest.writeInt(tipo);
        // Parcel has no boolean writer here, so the flag is stored as one byte, 1 or 0, and read
        // back as true for any non-zero byte.
        dest.writeByte((byte) (activo ? 1 : 0));
        dest.writeString(nombreempresa);
        dest.writeString(razon);
        dest.writeString(cuit);
        dest.writeString(nombre);
        dest.writeString(apellido);
        dest.writeString(dni);
        dest.writeString(telefono);
        dest.writeString(mail);
        dest.writeString(clave);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel and to make typed
     * arrays.
     */
    public static final Creator<MedioCobroEModel> CREATOR = new Creator<MedioCobroEModel>() {
        @Override
        public MedioCobroEModel createFromParcel(Parcel in) {
            return new MedioCobroEModel(in);
        }

        @Override
        public MedioCobroEModel[] newArray(int size) {
            return new MedioCobroEModel[size];
        }
    };

    /**
     * Maps the "mpelectronico" rows (JSON in column 1). permisos holds one string per provider,
     * indexed by identificador; a provider whose string starts with "0" is left out, like a row
     * whose identificador has no permission string. A row that is not valid JSON is logged and
     * skipped. A null or empty cursor gives an empty list.
     */
    public static ArrayList<MedioCobroEModel> mapper(Cursor cursor, String[] permisos) {
        // A fresh list on every call, so callers may change it freely.
        ArrayList<MedioCobroEModel> data = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Gson returns null for a null or empty column, which the next line turns into
                    // a rejected id.
                    MedioCobroEModel medio = new Gson().fromJson(cursor.getString(1), MedioCobroEModel.class);
                    int id = medio == null ? -1 : medio.getIdentificador();
                    // Example with permisos {"1", "0"}: id 0 is kept, id 1 is dropped because its
                    // string starts with '0', and id 2 is dropped as out of range. The isEmpty
                    // test runs first so that charAt is never called on "".
                    if (id >= 0 && id < permisos.length && !permisos[id].isEmpty() && permisos[id].charAt(0) != '0') {
                        data.add(medio);
                    }
                } catch (JsonParseException e) {
                    // Only a parse failure is caught; that row is skipped and the loop goes on
                    // with the next one.
                    Log.e("MedioCobroE Error", "Error en parseo");
                }
            } while (cursor.moveToNext());
        }

        return data;
    }

    public int getIdentificador() {
        return identificador;
    }

    /**
     * Changing this also changes which permission string mapper checks when the stored row is read
     * back.
     */
    public void setIdentificador(int identificador) {
        this.identificador = identificador;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public String getNombreempresa() {
        return nombreempresa;
    }

    public void setNombreempresa(String nombreempresa) {
        this.nombreempresa = nombreempresa;
    }

    public String getRazon() {
        return razon;
    }

    public void setRazon(String razon) {
        this.razon = razon;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getClave() {
        return clave;
    }

    /**
     * Stored as given with no check; null is allowed and survives both Parcel and Gson.
     */
    public void setClave(String clave) {
        this.clave = clave;
    }
}

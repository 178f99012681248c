package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * The logged-in user (or a seller). The "usuarios" rows hold it as Gson JSON, which findUser reads
 * by the keys "mail" and "password", so the field names are the JSON keys. The same JSON goes to
 * the server inside orders, quotes, receipts and clients. Parcelled after the GenericModel fields;
 * getName and getIdentificador (the seller code) come from GenericModel.
 */
public class UsuarioModel extends GenericModel implements Parcelable {

    private String mail;
    private String password;
    private String rol;
    private String idUsuario;
    private String mac;
    private String localidad;
    private String pattern;
    private boolean superUser;
    private PermisoModel permisos;
    private LocalizacionModel ubicacion;

    /**
     * Gson uses this no-arg constructor, so fields missing from the JSON keep these defaults.
     */
    public UsuarioModel() {
        super();
        this.mail = "";
        this.password = "";
        this.rol = "";
        this.idUsuario = "";
        this.mac = "";
        this.localidad = "";
        this.pattern = "";
        this.superUser = false;
        this.permisos = new PermisoModel();
        this.ubicacion = new LocalizacionModel();
    }

    /**
     * The parent's fields come first, then these in writeToParcel's order.
     */
    protected UsuarioModel(Parcel in) {
        super(in);
        this.mail = in.readString();
        this.password = in.readString();
        this.rol = in.readString();
        this.idUsuario = in.readString();
        this.mac = in.readString();
        this.localidad = in.readString();
        this.pattern = in.readString();
        this.superUser = in.readByte() != 0;
        this.permisos = in.readParcelable(PermisoModel.class.getClassLoader());
        this.ubicacion = in.readParcelable(LocalizacionModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mail);
        dest.writeString(this.password);
        dest.writeString(this.rol);
        dest.writeString(this.idUsuario);
        dest.writeString(this.mac);
        dest.writeString(this.localidad);
        dest.writeString(this.pattern);
        dest.writeByte((byte) (this.superUser ? 1 : 0));
        dest.writeParcelable(this.permisos, flags);
        dest.writeParcelable(this.ubicacion, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UsuarioModel> CREATOR = new Creator<UsuarioModel>() {
        @Override
        public UsuarioModel createFromParcel(Parcel in) {
            return new UsuarioModel(in);
        }

        @Override
        public UsuarioModel[] newArray(int size) {
            return new UsuarioModel[size];
        }
    };

    /**
     * One user per cursor row, read from the JSON in column columna (1 for GetAll, 0 for GetLast).
     * Rows that are not valid JSON are skipped. A null or empty cursor gives an empty list.
     */
    public static ArrayList<UsuarioModel> mapper(Cursor cursor, int columna) {
        ArrayList<UsuarioModel> data = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                UsuarioModel usuario = mapper2(cursor.getString(columna));
                if (usuario != null) {
                    data.add(usuario);
                }
            } while (cursor.moveToNext());
        }

        return data;
    }

    /**
     * Builds one user from its Gson JSON. Null when the text is null, empty or not valid JSON.
     */
    public static UsuarioModel mapper2(String json) {
        try {
            return new Gson().fromJson(json, UsuarioModel.class);
        } catch (JsonParseException e) {
            Log.e("Usuario Error", "Error en parseo");
            return null;
        }
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }

    public String getidUsuario() {
        return idUsuario;
    }

    public void setidUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public void setSuperUser(boolean superUser) {
        this.superUser = superUser;
    }

    public PermisoModel getPermisos() {
        return permisos;
    }

    public void setPermisos(PermisoModel permisos) {
        this.permisos = permisos;
    }

    public void setUbicacion(LocalizacionModel ubicacion) {
        this.ubicacion = ubicacion;
    }
}

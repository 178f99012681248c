/*
 * A single SQLiteOpenHelper creates every table listed in TABLAS and maps server table names to
 * local ones. It provides generic reads, deletes, inserts and updates keyed by each table's first
 * column, plus purpose-built queries for products, prices, discount scales, AppMaster settings and
 * pending documents stored as Gson JSON. Column names are read from the database once per table
 * and cached, and insert and update values are built by matching those names to JSON fields.
 * Failed queries are logged and replaced by an empty one-column cursor, so callers see no rows
 * instead of an exception.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import modelos.ClienteModel;
import modelos.ExpenseModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

/**
 * Base local (SQLite). Las tablas sincronizadas guardan el texto recibido en la columna "json" y la
 * fecha de carga en "fecha" (la lee GetLast); las columnas extra se llenan con los campos del JSON
 * del mismo nombre. Los cursores devueltos quedan abiertos: los cierra quien los usa.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "datos.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every field is zero-padded from year down to seconds, so two strings in this format sort as
     * text in time order; GetLast's ORDER BY fecha and DiasSinConexion depend on it.
     */
    private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";

    // Columnas de categoría del producto: 0 rubro, 1 subrubro, 2 especie, 3 subespecie
    private static final String[] CATEGORIAS = {"rubro", "subrubro", "filtroa", "filtrob"};

    // La cantidad de columnas de las tablas sincronizadas la fijan los INSERT sin lista de columnas
    // de ServiceSyncData, ServiceSyncEst, EclientesCuentaCorriente y Login.
    private static final String[] TABLAS = {
            "client (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "vendor (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "transpor (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "address (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "proveedores (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "empresas (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "CentroCosto (id_rws TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "comprobantes (id_rws TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "condition (id_rws TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "appconfig (id TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "appusers (id TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "mpelectronico (id TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "rubros (rubro TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "subrubros (subrubro TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "filtroa (filtroa TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "filtrob (filtrob TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "bancos (n_bco TEXT PRIMARY KEY, nombre TEXT, fecha TEXT)",
            "importeacopio (codigo TEXT PRIMARY KEY, importeacopio TEXT, fecha TEXT)",
            "tiposres (codigo TEXT PRIMARY KEY, nombre TEXT, fecha TEXT)",
            "cuentasc (codigo TEXT PRIMARY KEY, nombre TEXT, numero TEXT, titular TEXT, fecha TEXT)",
            "empresasinternas (codigo TEXT PRIMARY KEY, json TEXT, nombre TEXT, cuit TEXT, fecha TEXT)",
            "stock (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT, stock TEXT)",
            "dlistapr (codigo TEXT, json TEXT, fecha TEXT, listapre TEXT, version TEXT, PRIMARY KEY (codigo, listapre, version))",
            "product (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT, detalle TEXT, rubro TEXT, subrubro TEXT, filtroa TEXT, filtrob TEXT, estrella TEXT, grupo_dto TEXT, cod_alfa TEXT, unidades TEXT)",
            "dtoauto (id_rws TEXT PRIMARY KEY, json TEXT, fecha TEXT, cliente TEXT, grupo_dto TEXT, cantidad TEXT, dto1 TEXT, dto2 TEXT, dto3 TEXT, categoria TEXT, listapre TEXT)",
            "codbarra (codbarra TEXT PRIMARY KEY, codigo TEXT, unidades TEXT, fecha TEXT)",
            "giras (id TEXT PRIMARY KEY, json TEXT, fecha TEXT, idusuario TEXT)",
            "girasclientes (id TEXT PRIMARY KEY, json TEXT, fecha TEXT, gira TEXT, cliente TEXT)",
            "adicproduc (campo TEXT PRIMARY KEY, etiqueta TEXT, condicion TEXT, posicion TEXT, valor TEXT, obligatorio TEXT, tipo TEXT, fecha TEXT)",
            "estprodped (id INTEGER PRIMARY KEY AUTOINCREMENT, cliente TEXT, codigo TEXT, cantidad TEXT, vendedor TEXT, json TEXT, fecha TEXT)",
            "permisos (mail TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "usuarios (mail TEXT PRIMARY KEY, json TEXT, fecha TEXT)",
            "pending (id TEXT, data TEXT, tipo TEXT, modo TEXT, fecha TEXT)",
            "AppMaster (nombre TEXT PRIMARY KEY, fecha TEXT, ultimo TEXT, valor TEXT)",
            "reporte (id TEXT PRIMARY KEY, data TEXT, tabla TEXT, pantalla TEXT, idcliente TEXT, idusuario TEXT, fecha TEXT)",
            "dataqr (url TEXT PRIMARY KEY, cuit TEXT, nombre TEXT, domicilio TEXT, cp TEXT, provincia TEXT, obs TEXT)",
            "image (cliente TEXT, path TEXT, fecha TEXT)",
            "provincias (id INTEGER PRIMARY KEY, codigo TEXT, nombre TEXT)"
    };

    // Tablas con datos del dispositivo y no del servidor: DeleteAllTAbles(false) no las borra
    private static final List<String> LOCALES = Arrays.asList("usuarios", "permisos", "pending", "AppMaster", "reporte", "dataqr", "image", "provincias");

    /**
     * Each entry holds a province code letter and a name. onCreate inserts them in this order with
     * ids 1 to 24.
     */
    private static final String[][] PROVINCIAS = {
            {"B", "Buenos Aires"}, {"K", "Catamarca"}, {"H", "Chaco"}, {"U", "Chubut"},
            {"C", "Ciudad Autónoma de Buenos Aires"}, {"X", "Córdoba"}, {"W", "Corrientes"},
            {"E", "Entre Ríos"}, {"P", "Formosa"}, {"Y", "Jujuy"}, {"L", "La Pampa"},
            {"F", "La Rioja"}, {"M", "Mendoza"}, {"N", "Misiones"}, {"Q", "Neuquén"},
            {"R", "Río Negro"}, {"A", "Salta"}, {"J", "San Juan"}, {"D", "San Luis"},
            {"Z", "Santa Cruz"}, {"S", "Santa Fe"}, {"G", "Santiago del Estero"},
            {"V", "Tierra del Fuego"}, {"T", "Tucumán"}
    };

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static DatabaseHelper instance;
    /**
     * Table names are the text before the first space of each TABLAS entry. getTabla returns only
     * names in this set, so the generic methods concatenate only these names into SQL.
     */
    private final Set<String> nombres = new HashSet<>();
    /**
     * Holds the column names of each table, filled on first use by getColumnas and read under its
     * lock.
     */
    private final HashMap<String, String[]> columnas = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls create only one helper. The application context
     * is kept so that no activity is held by the singleton.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        for (String tabla : TABLAS) {
            // Takes the table name from the entry, e.g. "client (codigo TEXT ...)" gives "client".
            nombres.add(tabla.substring(0, tabla.indexOf(' ')));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String tabla : TABLAS) {
            // Each entry is a full column definition, so this runs for example "CREATE TABLE
            // client (codigo TEXT PRIMARY KEY, json TEXT, fecha TEXT)".
            db.execSQL("CREATE TABLE " + tabla);
        }
        for (int i = 0; i < PROVINCIAS.length; i++) {
            // Ids are index + 1, so "B" gets 1 and "T" gets 24.
            db.execSQL("INSERT INTO provincias VALUES (?,?,?)", new Object[]{i + 1, PROVINCIAS[i][0], PROVINCIAS[i][1]});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every known table and recreates them, so a version change loses all local rows,
        // the LOCALES tables included; only the provinces are seeded again.
        for (String tabla : nombres) {
            db.execSQL("DROP TABLE IF EXISTS " + tabla);
        }
        onCreate(db);
    }

    public String getCurrentDate() {
        // Local time in FORMATO_FECHA; a new formatter is built on each call instead of sharing
        // one instance.
        return new SimpleDateFormat(FORMATO_FECHA, Locale.getDefault()).format(new Date());
    }

    /**
     * Nombre de la tabla local para un nombre del servidor (o local), null si no existe.
     */
    private String getTabla(String tabla) {
        if (tabla == null) return null;
        // Server names are translated to local ones, e.g. "productos" gives "product". Names not
        // in the switch pass through unchanged, so "stock" stays "stock" and an unknown name ends
        // up null.
        switch (tabla) {
            case "clientes": tabla = "client"; break;
            case "vendedores": tabla = "vendor"; break;
            case "domicili": tabla = "address"; break;
            case "productos": tabla = "product"; break;
            case "cencos": tabla = "CentroCosto"; break;
            case "condicio": tabla = "condition"; break;
        }
        return nombres.contains(tabla) ? tabla : null;
    }

    private synchronized String[] getColumnas(String tabla) {
        String[] cols = columnas.get(tabla);
        if (cols == null) {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, in TABLAS
            // order. Index 0 is the key column that Get, DeleteData and UpdateData use.
            Cursor c = getWritableDatabase().rawQuery("SELECT * FROM " + tabla + " LIMIT 0", null);
            cols = c.getColumnNames();
            c.close();
            columnas.put(tabla, cols);
        }
        return cols;
    }

    private static String[] parametros(String... valores) {
        String[] args = new String[valores.length];
        for (int i = 0; i < valores.length; i++) {
            // Null arguments become "" because SQLite binding rejects a null string argument. A
            // null key therefore matches rows whose column is '' and never rows where it is NULL.
            args[i] = valores[i] == null ? "" : valores[i];
        }
        return args;
    }

    private Cursor consulta(String sql, String... args) {
        try {
            // Any SQL error is logged and yields an empty cursor, so a failure looks the same as
            // no rows.
            return getWritableDatabase().rawQuery(sql, parametros(args));
        } catch (Exception e) {
            Log.e(TAG, "consulta " + e.toString());
            return vacio();
        }
    }

    private static Cursor vacio() {
        // The empty cursor has a single "id" column, so moveToFirst returns false and
        // getColumnIndex of any other name returns -1.
        return new MatrixCursor(new String[]{"id"});
    }

    private static String getCampo(JSONObject json, String campo) {
        // A missing field and a JSON null both give "". Other values are turned into text by
        // optString, so the number 12 becomes "12"; the result is never null.
        return json == null || json.isNull(campo) ? "" : json.optString(campo);
    }

    private static boolean igual(String a, String b) {
        // null is not equal to anything, not even another null.
        return a != null && a.equals(b);
    }

    /**
     * Filas de la consulta cuyo JSON (columna "json") tiene campo igual a valor, con las mismas columnas.
     */
    private Cursor filtrarJson(String sql, String campo, String valor) {
        Cursor c = consulta(sql);
        // The output keeps the source column names and order, so callers read the filtered rows
        // the same way as the raw query.
        MatrixCursor salida = new MatrixCursor(c.getColumnNames());
        int col = c.getColumnIndex("json");
        if (col >= 0 && c.moveToFirst()) {
            do {
                try {
                    // The field must equal valor exactly after conversion to text. Rows whose json
                    // column does not parse are logged and left out.
                    if (getCampo(new JSONObject(c.getString(col)), campo).equals(valor)) {
                        String[] fila = new String[c.getColumnCount()];
                        for (int i = 0; i < fila.length; i++) {
                            fila[i] = c.getString(i);
                        }
                        salida.addRow(fila);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "filtrarJson " + e.toString());
                }
            } while (c.moveToNext());
        }
        c.close();
        return salida;
    }

    // ---------------------------------------------------------------- acceso genérico

    public Cursor GetAll(String table) {
        String tabla = getTabla(table);
        // An unknown or null table name gives an empty cursor instead of an error.
        return tabla == null ? vacio() : consulta("SELECT * FROM " + tabla);
    }

    /**
     * Filas cuya primera columna es key.
     */
    public Cursor Get(String key, String table) {
        String tabla = getTabla(table);
        // The key column is the table's first column, e.g. codigo for product and n_bco for
        // bancos. For dlistapr that is codigo, which is only part of its composite key, so several
        // rows can come back.
        return tabla == null ? vacio() : consulta("SELECT * FROM " + tabla + " WHERE " + getColumnas(tabla)[0] + " = ?", key);
    }

    /**
     * Última fila cargada: columna 0 el JSON (si la tabla lo tiene), columna 1 la fecha de carga.
     */
    public Cursor GetLast(String table) {
        String tabla = getTabla(table);
        if (tabla == null) return vacio();
        // Tables without a json column, such as bancos, select NULL, so fecha stays at index 1 in
        // every case.
        String dato = Arrays.asList(getColumnas(tabla)).contains("json") ? "json" : "NULL";
        // If several rows share the newest fecha, the one with the higher rowid comes first.
        return consulta("SELECT " + dato + ", fecha FROM " + tabla + " ORDER BY fecha DESC, rowid DESC LIMIT 1");
    }

    public void DeleteAll(String table) {
        String tabla = getTabla(table);
        // A null where clause deletes every row of the table.
        if (tabla != null) getWritableDatabase().delete(tabla, null, null);
    }

    public void DeleteData(String key, String table) {
        String tabla = getTabla(table);
        // Deletes every row whose first column equals key; a null key is bound as "".
        if (tabla != null) getWritableDatabase().delete(tabla, getColumnas(tabla)[0] + " = ?", parametros(key));
    }

    /**
     * Borra los datos sincronizados; con flag también usuarios, permisos, pendientes y AppMaster.
     * Las provincias quedan.
     */
    public void DeleteAllTAbles(boolean flag) {
        SQLiteDatabase db = getWritableDatabase();
        for (String tabla : nombres) {
            // provincias is never cleared, so the rows seeded by onCreate stay. With flag false,
            // the LOCALES tables are skipped as well.
            if (!tabla.equals("provincias") && (flag || !LOCALES.contains(tabla))) {
                db.delete(tabla, null, null);
            }
        }
    }

    /**
     * appregbor: registro borrado en el servidor; sentencia es el valor de la clave de la tabla.
     */
    public void deleteRegistros(String tabla, String sentencia) {
        DeleteData(sentencia, tabla);
    }

    /**
     * Valores de las columnas (sin el id autonumérico de estprodped): la primera recibe code (o su
     * campo del JSON si code es null), "json" el texto, "fecha" la fecha y el resto el campo del JSON.
     */
    private String[] getValores(String tabla, String code, String data, JSONObject json, String fecha) {
        String[] cols = getColumnas(tabla);
        // The first column of estprodped is its AUTOINCREMENT id, so it is left out and the values
        // start at cliente; for every other table they start at column 0.
        int desde = tabla.equals("estprodped") ? 1 : 0;
        String[] valores = new String[cols.length - desde];
        for (int i = desde; i < cols.length; i++) {
            String valor;
            // The checks run in this order: "json" and "fecha" by name, then the key position,
            // then a JSON field of the same name. For bancos, which has no json column, data is
            // dropped and nombre comes from the JSON field "nombre".
            if (cols[i].equals("json")) valor = data;
            else if (cols[i].equals("fecha")) valor = fecha;
            else if (i == desde && code != null) valor = code;
            else valor = getCampo(json, cols[i]);
            // For a product row: codigo gets code, json gets data, fecha gets fecha, and detalle,
            // rubro and the others get the matching JSON fields.
            valores[i - desde] = valor;
        }
        return valores;
    }

    public void InsertData(String code, String data, String table, SQLiteStatement stmt, JSONObject json, String fecha) {
        String tabla = getTabla(table);
        if (tabla == null || stmt == null) return;
        String[] valores = getValores(tabla, code, data, json, fecha);
        stmt.clearBindings();
        // Statement parameters are 1-based, so valores[0] binds to ?1. A null can only come from
        // data, fecha, or a key value taken from those columns; getCampo never returns null.
        for (int i = 0; i < valores.length; i++) {
            if (valores[i] == null) stmt.bindNull(i + 1);
            else stmt.bindString(i + 1, valores[i]);
        }
        // The caller prepares stmt for this table and owns it, so it can be reused across many
        // rows.
        stmt.execute();
    }

    public void InsertCodBarra(String codigo, String codbarra, String unidades, SQLiteStatement stmt, String fecha) {
        stmt.clearBindings();
        // The bind order codbarra, codigo, unidades, fecha follows the column order of the
        // codbarra table; null arguments become "".
        stmt.bindAllArgsAsStrings(parametros(codbarra, codigo, unidades, fecha));
        stmt.execute();
    }

    /**
     * Actualiza la fila id (primera columna) con el JSON nuevo y la fecha actual.
     */
    public void UpdateData(String id, String json, String table) {
        String tabla = getTabla(table);
        if (tabla == null) return;
        try {
            String[] cols = getColumnas(tabla);
            // code is null, so the key column is also taken from the JSON field of the same name,
            // and fecha is set to now.
            String[] valores = getValores(tabla, null, json, new JSONObject(json), getCurrentDate());
            ContentValues cv = new ContentValues();
            for (int i = 0; i < valores.length; i++) {
                // valores is one shorter than cols for estprodped, so this offset lines the values
                // up. For estprodped (7 columns, 6 values) value 0 goes to cols[1], cliente; for
                // other tables value i goes to cols[i].
                cv.put(cols[cols.length - valores.length + i], valores[i]);
            }
            // If json does not parse, the JSONException is caught below and nothing is updated.
            getWritableDatabase().update(tabla, cv, cols[0] + " = ?", parametros(id));
        } catch (Exception e) {
            Log.e(TAG, "UpdateData " + e.toString());
        }
    }

    public Cursor getEstProdPed(String json) {
        try {
            JSONObject objeto = new JSONObject(json);
            // Rows are matched on the "cliente" and "codigo" fields of the JSON; text that does
            // not parse gives an empty cursor.
            return consulta("SELECT * FROM estprodped WHERE cliente = ? AND codigo = ?", getCampo(objeto, "cliente"), getCampo(objeto, "codigo"));
        } catch (Exception e) {
            return vacio();
        }
    }

    // ---------------------------------------------------------------- AppMaster
    // Columnas: 0 nombre, 1 fecha, 2 ultimo (último fallo de USR/MAC), 3 valor

    private void setMaster(String nombre, String columna, String valor) {
        SQLiteDatabase db = getWritableDatabase();
        // INSERT OR IGNORE creates the row with empty columns only when nombre is new. The UPDATE
        // then sets one column and leaves the others as they are. The column name is concatenated,
        // so it must be one of the AppMaster columns.
        db.execSQL("INSERT OR IGNORE INTO AppMaster VALUES (?, '', '', '')", new Object[]{nombre});
        db.execSQL("UPDATE AppMaster SET " + columna + " = ? WHERE nombre = ?", new Object[]{valor, nombre});
    }

    public Cursor getLastConnection(String name) {
        return consulta("SELECT * FROM AppMaster WHERE nombre = ?", name);
    }

    /**
     * Guarda value en la columna 3 y la fecha del cambio en la 1 (APPREGBOR la usa como fecha de
     * sincronización). La primera carga de SERVER (valor por defecto de Login) deja la fecha vacía:
     * así HelperSync aún aplica el endpoint y ConfigDialog pide confirmación sólo si ya se cambió.
     */
    public void UpdateAppConfig(String value, String name) {
        Cursor c = getLastConnection(name);
        // Existence is checked before any write, so the first SERVER call sees no row.
        boolean existe = c.getCount() > 0;
        c.close();
        // For example, the first UpdateAppConfig(x, "SERVER") on an empty AppMaster stores only
        // valor; later calls also stamp fecha. Any other name gets fecha on every call.
        if (existe || !name.equals("SERVER")) {
            setMaster(name, "fecha", getCurrentDate());
        }
        setMaster(name, "valor", value);
    }

    public void updateLastValue(String name) {
        // Stores the time of the failure in ultimo and creates the row if needed.
        setMaster(name, "ultimo", getCurrentDate());
    }

    /**
     * Conexión correcta: borra el último fallo y guarda la fecha (CON la usa DiasSinConexion).
     */
    public void resetLastValue(String name) {
        setMaster(name, "ultimo", "");
        setMaster(name, "fecha", getCurrentDate());
    }

    /**
     * Días completos desde el último ingreso con conexión (0 si no hay registro).
     */
    public long DiasSinConexion() {
        long dias = 0;
        Cursor c = getLastConnection("CON");
        if (c.moveToFirst()) {
            try {
                // Column 1 is fecha. An empty or malformed date fails to parse, is logged, and
                // leaves the result at 0.
                Date ultima = new SimpleDateFormat(FORMATO_FECHA, Locale.getDefault()).parse(c.getString(1));
                // Integer division truncates partial days, so 47 hours gives 1; a stored date
                // ahead of the clock gives a negative count.
                dias = (new Date().getTime() - ultima.getTime()) / (24L * 60 * 60 * 1000);
            } catch (Exception e) {
                Log.e(TAG, "DiasSinConexion " + e.toString());
            }
        }
        c.close();
        return dias;
    }

    /**
     * Mail guardado para el dispositivo, en la columna 3 de la fila MAC.
     */
    public Cursor getMailForMac(String mac) {
        return getLastConnection("MAC");
    }

    public void updateMailForMac(String mail) {
        setMaster("MAC", "valor", mail);
    }

    public Cursor GetHeader(String appConfig) {
        // Returns the appconfig rows whose JSON "campo" equals appConfig exactly, with all
        // columns.
        return filtrarJson("SELECT * FROM appconfig", "campo", appConfig);
    }

    // ---------------------------------------------------------------- usuarios y empresa

    public void UpdateUsuarios(UsuarioModel usuario) {
        ContentValues cv = new ContentValues();
        cv.put("mail", usuario.getMail());
        cv.put("json", new Gson().toJson(usuario));
        cv.put("fecha", getCurrentDate());
        // mail is the primary key, so CONFLICT_REPLACE overwrites the row stored earlier for the
        // same mail with the model serialized by Gson.
        getWritableDatabase().insertWithOnConflict("usuarios", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Código del usuario en appusers: el cliente para el rol 2, el vendedor para los demás; "" si no hay.
     */
    public String getIdentificador(int rol, String idUsuario) {
        String identificador = "";
        Cursor c = Get(idUsuario, "appusers");
        if (c.moveToFirst()) {
            try {
                // The appusers columns are id, json and fecha, so column 1 holds the JSON.
                identificador = getCampo(new JSONObject(c.getString(1)), rol == 2 ? "cliente" : "vendedor");
            } catch (Exception e) {
                Log.e(TAG, "getIdentificador " + e.toString());
            }
        }
        c.close();
        return identificador;
    }

    public String getIdentificador2(Context context, String rol, String idUsuario) {
        // Only the text "2" maps to role 2; any other value, null included, uses role 4 and so the
        // vendedor field.
        return getIdentificador("2".equals(rol) ? 2 : 4, idUsuario);
    }

    /**
     * JSON (columna 0) del cliente (rol 2), vendedor (rol 4) o usuario (otros roles) con ese e_mail.
     */
    public Cursor GetUsuarioForRol(String mail, int rol) {
        // For example, rol 2 searches client. The e_mail comparison is exact and case-sensitive.
        String tabla = rol == 2 ? "client" : rol == 4 ? "vendor" : "appusers";
        return filtrarJson("SELECT json FROM " + tabla, "e_mail", mail);
    }

    /**
     * Descripción de tiposres para el código; si no está, el mismo texto (clientes locales ya la guardan).
     */
    public String getTipoResponsable(String codigo) {
        if (codigo == null) return "";
        Cursor c = Get(codigo, "tiposres");
        // The tiposres columns are codigo and nombre; an unknown code returns itself, so "X" gives
        // "X".
        String tipo = c.moveToFirst() ? c.getString(1) : codigo;
        c.close();
        return tipo == null ? "" : tipo;
    }

    private String getEmpresa(boolean nombre) {
        String valor = "";
        // Only the first returned row is read: column 0 is codigo and column 1 is the JSON with
        // "nombre".
        Cursor c = consulta("SELECT codigo, json FROM empresas LIMIT 1");
        if (c.moveToFirst()) {
            try {
                valor = nombre ? getCampo(new JSONObject(c.getString(1)), "nombre") : c.getString(0);
            } catch (Exception e) {
                Log.e(TAG, "getEmpresa " + e.toString());
            }
        }
        c.close();
        return valor == null ? "" : valor;
    }

    public String getCodeEmpresa() {
        return getEmpresa(false);
    }

    public String getNombreEmpresa() {
        return getEmpresa(true);
    }

    // ---------------------------------------------------------------- productos

    private static String marcas(int cantidad) {
        // Builds the placeholder list, e.g. 3 gives "?,?,?".
        return TextUtils.join(",", Collections.nCopies(cantidad, "?"));
    }

    /**
     * Cursor de productos (ProductModel.mapper): 0 producto, 1 precio de la lista y versión del
     * cliente, 2 stock, 3 código, 4 y 5 fechas de precio y stock, 6 cantidad pedida y 7 clientes
     * (de estprodped, sólo los de la lista clientes si no está vacía).
     */
    private String getSelectProductos(ClienteModel cliente, boolean masPedidos, String clientes, List<String> args) {
        // Placeholders are bound by position, so args must arrive empty and are filled in SQL text
        // order: list and version here, then the estprodped clients, then the caller's WHERE
        // values, then OFFSET.
        String sql = "SELECT p.json, IFNULL(l.json, ''), IFNULL(s.json, ''), p.codigo, IFNULL(l.fecha, ''), IFNULL(s.fecha, '')";
        String from = " FROM product p LEFT JOIN dlistapr l ON l.codigo = p.codigo AND l.listapre = ? AND l.version = ?"
                + " LEFT JOIN stock s ON s.codigo = p.codigo";
        // Without a client both are bound as "", so normally no price row joins and column 1 is
        // ''.
        args.add(cliente == null ? "" : cliente.getListaPre());
        args.add(cliente == null ? "" : cliente.getVersion());
        if (masPedidos) {
            sql += ", IFNULL(e.cantidad, 0), IFNULL(e.cliente, '')";
            // Sums cantidad per product and casts the total to INTEGER, which truncates fractions.
            // GROUP_CONCAT gives the distinct clients as comma-separated text.
            from += " LEFT JOIN (SELECT codigo, CAST(SUM(cantidad) AS INTEGER) AS cantidad, GROUP_CONCAT(DISTINCT cliente) AS cliente FROM estprodped";
            if (!clientes.isEmpty()) {
                // A value such as "C1,C2" becomes IN (?,?) bound to C1 and C2. Parts are not
                // trimmed, so "C1, C2" binds " C2".
                String[] lista = clientes.split(",");
                from += " WHERE cliente IN (" + marcas(lista.length) + ")";
                args.addAll(Arrays.asList(lista));
            }
            from += " GROUP BY codigo) e ON e.codigo = p.codigo";
        }
        return sql + from;
    }

    private static void agregarLista(List<String> condiciones, List<String> args, String columna, List<String> valores) {
        if (valores != null && !valores.isEmpty()) {
            condiciones.add(columna + " IN (" + marcas(valores.size()) + ")");
            args.addAll(valores);
        }
    }

    /**
     * [0] total de productos que cumplen los filtros, [1] cursor de productos (100 desde offset si
     * paginar). Filtros: 1 texto, 2 stock, 3 rubros/especies, 4 estrella, 5 y 6 más pedidos,
     * 7 clientes de codclientes. orden: dígitos 1-4 de CATEGORIAS, se usan los cantidadpaginacion primeros.
     */
    public List<Object> getProductByFilter(ClienteModel cliente, int offset, List<String> filtros, String query, boolean withstock,
                                           List<String> rubros, List<String> subrubros, List<String> especies, List<String> subespecies,
                                           boolean hasfilterrubro, boolean hasfilterespecie, boolean paginar, String cantidadpaginacion,
                                           String orden, boolean estrella, boolean maspedidos, String codclientes) {
        // The maspedidos flag or filter 5 or 6 adds the order totals join. The condition below
        // then keeps only products that appear in estprodped.
        boolean masPedidos = maspedidos || filtros.contains("5") || filtros.contains("6");
        List<String> args = new ArrayList<>();
        // Client restriction applies only when filter 7 is present and codclientes is not null.
        String sql = getSelectProductos(cliente, masPedidos, filtros.contains("7") && codclientes != null ? codclientes : "", args);

        List<String> condiciones = new ArrayList<>();
        if (masPedidos) {
            condiciones.add("e.codigo IS NOT NULL");
        }
        if (filtros.contains("1") && query != null && !query.isEmpty()) {
            condiciones.add("(p.codigo LIKE ? OR p.detalle LIKE ? OR p.cod_alfa LIKE ?)");
            // The text is wrapped in % on both sides. SQLite LIKE ignores case for ASCII letters,
            // and any % or _ typed by the user acts as a wildcard.
            String texto = "%" + query + "%";
            args.addAll(Arrays.asList(texto, texto, texto));
        }
        if (filtros.contains("2")) {
            // Stock is stored as text and cast for comparison. A product with no stock row has a
            // NULL stock, so it fails the "with stock" test and counts as 0 in the other branch.
            condiciones.add(withstock ? "CAST(s.stock AS REAL) > 0" : "IFNULL(CAST(s.stock AS REAL), 0) <= 0");
        }
        if (filtros.contains("3") && hasfilterrubro) {
            // An empty or null list adds no condition, so a filter with no chosen values does not
            // narrow the result.
            agregarLista(condiciones, args, "p.rubro", rubros);
            agregarLista(condiciones, args, "p.subrubro", subrubros);
        }
        if (filtros.contains("3") && hasfilterespecie) {
            agregarLista(condiciones, args, "p.filtroa", especies);
            agregarLista(condiciones, args, "p.filtrob", subespecies);
        }
        if (estrella || filtros.contains("4")) {
            condiciones.add("p.estrella = '1'");
        }
        if (!condiciones.isEmpty()) {
            sql += " WHERE " + TextUtils.join(" AND ", condiciones);
        }

        // The count uses the same WHERE and args before ORDER BY and LIMIT, so total is the full
        // match count and does not depend on the page.
        Cursor c = consulta("SELECT COUNT(*) FROM (" + sql + ")", args.toArray(new String[0]));
        int total = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();

        // With order totals joined, the products ordered most come first.
        String orderBy = masPedidos ? "e.cantidad DESC, " : "";
        int niveles = 0;
        try {
            niveles = Integer.parseInt(cantidadpaginacion);
        } catch (Exception e) {
            niveles = 0;
        }
        // Example: orden "31" with cantidadpaginacion "2" gives ORDER BY p.filtroa, p.rubro,
        // p.detalle. Digits outside 1 to 4 are skipped, and a non-numeric cantidadpaginacion gives
        // no category levels.
        for (int i = 0; orden != null && i < Math.min(niveles, orden.length()); i++) {
            int indice = orden.charAt(i) - '1';
            if (indice >= 0 && indice < CATEGORIAS.length) {
                orderBy += "p." + CATEGORIAS[indice] + ", ";
            }
        }
        sql += " ORDER BY " + orderBy + "p.detalle";
        if (paginar) {
            // Pages hold 100 rows. The offset is added to args last, matching its place at the end
            // of the SQL.
            sql += " LIMIT 100 OFFSET ?";
            args.add(String.valueOf(offset));
        }

        List<Object> resultado = new ArrayList<>();
        // Index 0 holds the total as an Integer and index 1 the open product cursor.
        resultado.add(total);
        resultado.add(consulta(sql, args.toArray(new String[0])));
        return resultado;
    }

    /**
     * Un producto con el layout de getProductByFilter; sin cliente no hay precio.
     */
    public Cursor getProductId(ClienteModel cliente, String codigo, boolean masPedidos) {
        List<String> args = new ArrayList<>();
        // No client filter and no e.codigo condition apply, so the product comes back even if it
        // was never ordered, with order columns 0 and ''.
        String sql = getSelectProductos(cliente, masPedidos, "", args) + " WHERE p.codigo = ?";
        args.add(codigo);
        return consulta(sql, args.toArray(new String[0]));
    }

    /**
     * JSON de dlistapr (columna 0) del producto en la lista y versión del cliente.
     */
    public Cursor getProductPrice(ClienteModel cliente, String codigo) {
        // cliente must not be null here, since its list and version are read directly.
        return consulta("SELECT json FROM dlistapr WHERE codigo = ? AND listapre = ? AND version = ?",
                codigo, cliente.getListaPre(), cliente.getVersion());
    }

    /**
     * [padres, hijos, padre -> hijos] de las categorías colA/colB de los productos (índices de CATEGORIAS).
     */
    public List<Object> getProductsAllRySRySySS(ClienteModel cliente, int colA, int colB) {
        // The case-insensitive sets merge "ABC" and "abc" and keep the first one added; the map
        // keys remain case-sensitive.
        Set<String> padres = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Set<String> hijos = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        LinkedHashMap<String, ArrayList<String>> mapa = new LinkedHashMap<>();
        // colA and colB must be 0 to 3 or the array access throws. NULL categories are read as "".
        Cursor c = consulta("SELECT DISTINCT IFNULL(" + CATEGORIAS[colA] + ", ''), IFNULL(" + CATEGORIAS[colB] + ", '') FROM product ORDER BY 1, 2");
        if (c.moveToFirst()) {
            do {
                String padre = c.getString(0);
                String hijo = c.getString(1);
                padres.add(padre);
                hijos.add(hijo);
                if (!mapa.containsKey(padre)) {
                    mapa.put(padre, new ArrayList<String>());
                }
                // The pairs are distinct and sorted, so each parent's children are added once
                // each, in order.
                mapa.get(padre).add(hijo);
            } while (c.moveToNext());
        }
        c.close();
        List<Object> retorno = new ArrayList<>();
        retorno.add(new ArrayList<>(padres));
        retorno.add(new ArrayList<>(hijos));
        retorno.add(mapa);
        return retorno;
    }

    /**
     * Claves (columna 0) de rubros, subrubros, filtroa o filtrob.
     */
    public List<String> getRSRESE(String table) {
        List<String> lista = new ArrayList<>();
        String tabla = getTabla(table);
        if (tabla == null) return lista;
        // Reads the table's key column, e.g. rubro for "rubros".
        String col = getColumnas(tabla)[0];
        Cursor c = consulta("SELECT " + col + " FROM " + tabla + " ORDER BY " + col);
        if (c.moveToFirst()) {
            do {
                lista.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /**
     * {código del producto, unidades} del código de barras, o vacío si no está.
     */
    public String[] findProductForCodeBar(String barcode) {
        Cursor c = consulta("SELECT codigo, unidades FROM codbarra WHERE codbarra = ?", barcode);
        // An empty array means the barcode is unknown; callers check the length before indexing.
        String[] producto = c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : new String[0];
        c.close();
        return producto;
    }

    private static double[] getNumeros(Cursor c) {
        double[] numeros = new double[c.getColumnCount()];
        for (int i = 0; i < numeros.length; i++) {
            try {
                // Each column is read as a double; null or non-numeric text becomes 0.
                numeros[i] = Double.parseDouble(c.getString(i));
            } catch (Exception e) {
                numeros[i] = 0;
            }
        }
        return numeros;
    }

    /**
     * {dto1, dto2, dto3} en % de dtoauto para el cliente y el grupo de descuento del producto: la escala
     * de mayor cantidad que no supera cantidad. Se aplican en cascada; 100 es bonificado. {0,0,0} si no hay.
     */
    public double[] getDescuentos(ClienteModel cliente, String grupoDto, double cantidad) {
        double[] descuentos = {0, 0, 0};
        if (cliente == null) return descuentos;
        // Picks the highest scale whose threshold does not exceed cantidad. With thresholds 1, 10
        // and 50, a quantity of 12 gets the row for 10, and 0.5 matches none, so it returns
        // {0,0,0}.
        Cursor c = consulta("SELECT dto1, dto2, dto3 FROM dtoauto WHERE cliente = ? AND grupo_dto = ? AND CAST(cantidad AS REAL) <= ?"
                        + " ORDER BY CAST(cantidad AS REAL) DESC LIMIT 1",
                cliente.getIdentificador(), grupoDto, String.valueOf(cantidad));
        if (c.moveToFirst()) {
            descuentos = getNumeros(c);
        }
        c.close();
        return descuentos;
    }

    /**
     * Todas las escalas {dto1, dto2, dto3, cantidad} del cliente y grupo, por cantidad.
     */
    public ArrayList<double[]> getDescuentosList(ClienteModel cliente, String grupoDto, String cantidad) {
        ArrayList<double[]> lista = new ArrayList<>();
        if (cliente == null) return lista;
        // Each element is {dto1, dto2, dto3, cantidad} parsed to numbers, with the smallest
        // threshold first.
        Cursor c = consulta("SELECT dto1, dto2, dto3, cantidad FROM dtoauto WHERE cliente = ? AND grupo_dto = ? ORDER BY CAST(cantidad AS REAL)",
                cliente.getIdentificador(), grupoDto);
        if (c.moveToFirst()) {
            do {
                lista.add(getNumeros(c));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    public Cursor getAllListapr() {
        return consulta("SELECT DISTINCT listapre FROM dlistapr ORDER BY listapre");
    }

    /**
     * Última versión de la lista de precios.
     */
    public String getVersionFromListpr(String lista) {
        Cursor c = consulta("SELECT MAX(version) FROM dlistapr WHERE listapre = ?", lista);
        String version = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return version == null ? "" : version;
    }

    // ---------------------------------------------------------------- clientes y comprobantes

    /**
     * Clientes de las giras del usuario (filas de client).
     */
    public Cursor GetClientesGiras(String idUsuario) {
        // DISTINCT keeps a client in several of the user's tours from showing up more than once.
        return consulta("SELECT DISTINCT c.* FROM client c JOIN girasclientes gc ON gc.cliente = c.codigo"
                + " JOIN giras g ON g.id = gc.gira WHERE g.idusuario = ?", idUsuario);
    }

    /**
     * Clientes guardados en el dispositivo (pendientes CLI) del vendedor, o todos si vendedor está vacío.
     */
    public ArrayList<ClienteModel> GetClientFromUser(String vendedor) {
        ArrayList<ClienteModel> clientes = new ArrayList<>();
        // Reads pending rows of type "CLI"; rows that Gson cannot parse are skipped.
        for (ClienteModel cliente : getPendientes("CLI", ClienteModel.class)) {
            if (vendedor == null || vendedor.isEmpty() || vendedor.equals(cliente.getVendedor())) {
                clientes.add(cliente);
            }
        }
        return clientes;
    }

    public Cursor GetComprobantesClientes(String codigoCliente) {
        return filtrarJson("SELECT * FROM comprobantes", "cliente", codigoCliente);
    }

    /**
     * Comprobantes del cliente si está en una gira del usuario.
     */
    public Cursor getComprobanteGira(String idUsuario, String codigoCliente) {
        // This only checks membership; the comprobantes are then read through the JSON filter.
        Cursor c = consulta("SELECT gc.id FROM girasclientes gc JOIN giras g ON g.id = gc.gira WHERE g.idusuario = ? AND gc.cliente = ?",
                idUsuario, codigoCliente);
        boolean enGira = c.getCount() > 0;
        c.close();
        return enGira ? GetComprobantesClientes(codigoCliente) : vacio();
    }

    // ---------------------------------------------------------------- pendientes

    public boolean InsertPendingData(String id, String data, String tipo, String fecha, String modo) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("data", data);
        cv.put("tipo", tipo);
        cv.put("modo", modo);
        cv.put("fecha", fecha);
        // pending has no primary key, so the same id can be stored more than once; insert returns
        // -1 on failure.
        return getWritableDatabase().insert("pending", null, cv) != -1;
    }

    /**
     * Borra los pendientes del tipo con ese id (y esa fecha si no está vacía); devuelve cuántos borró.
     */
    public int DeletePendingData(String id, String fecha, String tipo, boolean flag, String enable) {
        if (fecha == null || fecha.isEmpty()) {
            // With no fecha, every pending row of that id and type is removed.
            return getWritableDatabase().delete("pending", "id = ? AND tipo = ?", parametros(id, tipo));
        }
        return getWritableDatabase().delete("pending", "id = ? AND tipo = ? AND fecha = ?", parametros(id, tipo, fecha));
    }

    private <T> ArrayList<T> getPendientes(String tipo, Class<T> clase) {
        ArrayList<T> lista = new ArrayList<>();
        Gson gson = new Gson();
        Cursor c = consulta("SELECT data FROM pending WHERE tipo = ?", tipo);
        if (c.moveToFirst()) {
            do {
                try {
                    // Gson returns null for empty text, and such rows are skipped like the ones
                    // that do not parse.
                    T item = gson.fromJson(c.getString(0), clase);
                    if (item != null) lista.add(item);
                } catch (Exception e) {
                    Log.e(TAG, "pendiente " + tipo + " " + e.toString());
                }
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    public ArrayList<PedidoModel> GetPedidosFromClient(ClienteModel cliente, boolean isacopio) {
        ArrayList<PedidoModel> pedidos = new ArrayList<>();
        // Acopio orders are stored under the type "isacopio" and regular orders under "PED".
        for (PedidoModel pedido : getPendientes(isacopio ? "isacopio" : "PED", PedidoModel.class)) {
            // cliente must not be null. Orders whose client identificador is null never match.
            if (pedido.cliente != null && igual(pedido.cliente.getIdentificador(), cliente.getIdentificador())) {
                pedidos.add(pedido);
            }
        }
        return pedidos;
    }

    public ArrayList<PresupuestoModel> GetPresupuestosFromClient(ClienteModel cliente) {
        ArrayList<PresupuestoModel> presupuestos = new ArrayList<>();
        for (PresupuestoModel presupuesto : getPendientes("PRE", PresupuestoModel.class)) {
            // Matched on the client's identificador, the same way as orders.
            if (presupuesto.cliente != null && igual(presupuesto.cliente.getIdentificador(), cliente.getIdentificador())) {
                presupuestos.add(presupuesto);
            }
        }
        return presupuestos;
    }

    public ArrayList<ReciboModel> GetRecibosFromClient(ClienteModel cliente) {
        ArrayList<ReciboModel> recibos = new ArrayList<>();
        for (ReciboModel recibo : getPendientes("REC", ReciboModel.class)) {
            // Only receipts that carry a client with the same identificador are returned.
            if (recibo.cliente != null && igual(recibo.cliente.getIdentificador(), cliente.getIdentificador())) {
                recibos.add(recibo);
            }
        }
        return recibos;
    }

    /**
     * Gastos pendientes del usuario (por mail); los que no traen usuario se toman como propios.
     */
    public ArrayList<ExpenseModel> GetGastossFromUsuario(UsuarioModel usuario) {
        ArrayList<ExpenseModel> gastos = new ArrayList<>();
        for (ExpenseModel gasto : getPendientes("EXP", ExpenseModel.class)) {
            // Expenses stored without a user are included for any usuario.
            if (gasto.usuario == null || igual(gasto.usuario.getMail(), usuario.getMail())) {
                gastos.add(gasto);
            }
        }
        return gastos;
    }

    // ---------------------------------------------------------------- varios

    public Cursor getDataQR(String url) {
        return consulta("SELECT * FROM dataqr WHERE url = ?", url);
    }

    /**
     * Columnas leídas por AMClientesActivity: 1 cuit, 2 nombre, 3 domicilio, 4 cp, 5 provincia, 6 obs.
     */
    public void insertDataQR(String url, String cuit, String nombre, String domicilio, String provincia, String cp, String obs) {
        // The parameter order is provincia then cp, but the values are bound as cp then provincia
        // to follow the column order of dataqr.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO dataqr VALUES (?,?,?,?,?,?,?)",
                new Object[]{url, cuit, nombre, domicilio, cp, provincia, obs});
    }

    /**
     * Borrador del documento: uno por tabla y usuario (clave tabla + idusuario).
     */
    public void insertReporte(String tabla, String data, String pantalla, String idcliente, String idusuario) {
        // The key joins table and user, e.g. "PED" and "7" give "PED7". idcliente is not part of
        // the key, so a draft for another client replaces the earlier one.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO reporte VALUES (?,?,?,?,?,?,?)",
                new Object[]{tabla + idusuario, data, tabla, pantalla, idcliente, idusuario, getCurrentDate()});
    }

    public void updateReporte(String tabla, String data, String pantalla, String idcliente, String idusuario) {
        // A plain replace through insertReporte, so it also creates the draft when none exists.
        insertReporte(tabla, data, pantalla, idcliente, idusuario);
    }

    public void deleteReporte(String tabla, String idcliente, String idusuario) {
        // Deletes by the same table plus user key that insertReporte builds.
        getWritableDatabase().delete("reporte", "id = ?", parametros(tabla + idusuario));
    }

    public Bitmap GetImage(String imeiClient) {
        Cursor c = Get(imeiClient, "image");
        // Decodes the path in column 1 of the first row only. decodeFile returns null when the
        // file cannot be decoded, and no row also gives null.
        Bitmap imagen = c.moveToFirst() ? BitmapFactory.decodeFile(c.getString(1)) : null;
        c.close();
        return imagen;
    }
}

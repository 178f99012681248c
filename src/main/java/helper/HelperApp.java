/*
 * Shared utility class for the app. It does local lookups through DatabaseHelper (users, cost
 * centres, companies, addresses, sale conditions, bank accounts, price lists and appconfig flags),
 * sets up HTTP and HTTPS connections and reads their responses, formats dates and money, does
 * receipt and cheque arithmetic, stores client images, and builds dialogs, menus, charts and a
 * discount table. Instance methods work through the Context given to the constructor, while static
 * methods take what they need as arguments. Many lookups read a JSON string stored in column 1 of
 * a cursor row, through org.json or the text scanner getFieldJson. Each ...Values/...Keys pair
 * builds parallel arrays from one model list, so a spinner position maps back to an identifier.
 * The discount table keeps state: showDescuentos builds it into the table field, its checkboxes
 * keep a single selection, and getDataDescuento reads the chosen row later.
 */
package helper;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.udojava.evalex.Expression;

import dialogos.DateDialog;

import rennovo.lf.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;

import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.GenericModel;
import modelos.ImageModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProveedorModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is used only by filter and convertToJson(T). Most instance methods depend only on the context,
 * but an instance that calls showDescuentos also owns the table and the selected-discount fields
 * declared near the end, so getDataDescuento must be called on that same instance.
 */
public class HelperApp<T> {

    /**
     * Every instance method that reaches DatabaseHelper, resources, system services or storage
     * goes through this context. Static methods never touch it and receive their own Context.
     */
    private Context context;
    private String syncTable;
    private final String SYNC_URL = "/app/get/sinc";

    /**
     * Regex-escaped form of SEPARATOR for use with String.split. A bare "|" is an empty
     * alternation in a regex and would split between every character, so callers that cut the
     * "codigo|json" strings built by convertToJsonArray need this form.
     */
    public static final String SEPARATOR_ESC= "\\|";
    public static final String SEPARATOR= "|";
    private final String CLIENT_URL = "";
    private final String PRODUCT_URL = "";

    public final String CLIENT_MODEL = "client";
    public final String PRODUCT_MODEL = "product";



    public HelperApp(Context context) {
        this.context = context;
        this.syncTable = "";
    }

    public HelperApp(Context context, String syncTable){
        this.context = context;
        this.syncTable = syncTable;
    }

    /**
     * Returns column 3 of the latest connection row stored under "SERVER". It returns "" when
     * there is no row, and "ocupado" when the lookup throws, so a caller can tell a failure apart
     * from a missing server. getSaveImage uses the result to choose a logo.
     */
    public String GetServer(){
        String Server = "";

        try{
            DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
            Cursor cursor = mDbHelper.getLastConnection("SERVER");
            // The row is read only when the cursor exists and has rows. The cursor is closed in
            // either case, but only on the success path, because an exception jumps straight to
            // the catch.
            if(cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();
                Server = cursor.getString(3);
            }
            if(cursor != null){
                cursor.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Server = "ocupado";
        }

        return Server;
    }

    /**
     * Case-insensitive substring filter that keeps the input order. Each element is cast to
     * GenericModel, so T must be a GenericModel subtype or the cast throws ClassCastException. An
     * empty query matches every element, since contains("") is always true.
     */
    public List<T> filter(List<T> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<T> filteredModelList = new ArrayList<>();
        for (T model : models) {
            final String text = ((GenericModel) model).getKeyToFilter().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Turns the JSON array stored under key table into strings of the form "codigo|json". For
     * example, an element {"codigo":"7",...} becomes "7|{...}". Consumers split these strings with
     * SEPARATOR_ESC to get the key back.
     */
    public static ArrayList<String> convertToJsonArray(String Json, String table){
        ArrayList<String> data = new ArrayList<String>();
        try {

            JSONObject jsonData = new JSONObject(Json);
            JSONArray jsonArray = jsonData.getJSONArray(table);

            for (int i= 0 ; i < jsonArray.length(); i++){
                JSONObject yourValue = jsonArray.getJSONObject(i);
                // getString throws when an element has no "codigo". The catch sits outside the
                // loop, so elements before the bad one are kept, the rest are dropped, and no
                // error reaches the caller.
                String code = yourValue.getString("codigo");
                data.add(code+SEPARATOR+yourValue.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Convierte el modelo a un array de string
     * @param modelos
     * @return un array en formato string
     */
    public String convertToJson(ArrayList<PedidoModel> modelos){

        // Gson serializes the whole list into one JSON array string, using the field names of
        // PedidoModel.
        Gson gson = new Gson();
        String out = gson.toJson(modelos);
        return out;
    }

    /**
     * Convierte el modelo a un array de string
     * @param modelo
     * @return un array en formato string
     */
    public String convertToJson(T modelo){

        // Serializes any single model with Gson. Unlike filter, this overload puts no constraint
        // on T.
        Gson gson = new Gson();
        String out = gson.toJson(modelo);

        return out;
    }

    /**
     * Reads key as a string from an org.json object and returns "" if the key is missing or the
     * read throws, so callers never have to handle JSONException.
     */
    public static String GetValueFromJson(JSONObject jsonObject, String key){
        String outPut = "";

        try{
            outPut = jsonObject.getString(key);
        }catch (Exception ex){
            outPut = "";
        }

        return outPut;
    }

    /**
     * The value is read as a string and then parsed, so both "12.5" and 12.5 stored as a number
     * work. A missing key, a null object or text that is not numeric all give 0.0, which a caller
     * cannot tell apart from a real zero.
     */
    public static Double GetValueFromJsonAsDouble(JSONObject jsonObject, String key){
        Double outPut = 0.0;

        try{
            outPut= Double.parseDouble(jsonObject.getString(key));
        }catch (Exception ex){
            outPut = 0.0;
        }

        return outPut;
    }

    /**
     * Gson variant. Primitives come back unquoted through getAsString, while objects and arrays
     * come back as their JSON text. A missing key makes get return null, the chained call throws,
     * and the catch turns that into "".
     */
    public static String GetValueFromJson(JsonObject jsonObject, String key){
        String outPut = "";

        try{
            outPut = jsonObject.get(key).isJsonPrimitive() ? jsonObject.get(key).getAsString() : jsonObject.get(key).toString();
        }catch (Exception ex){
            outPut = "";
        }

        return outPut;
    }

    /**
     * Elimina todos los registros enviados en la tabla
     * @param table El nombre de la tabla a borrar
     */
    public void deleteEntity(String table){
        // Removes every row of the named table through DatabaseHelper. No filter is applied.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.DeleteAll(table);
    }


    /**
     * Builds the Base64 form of the key stored under "clave" in the "configuracion" preferences,
     * falling back to a built-in default when the key is missing or empty. The bytes are encoded
     * as UTF-8 before Base64.
     */
    public static String GetAuth(Context context){

        SharedPreferences pref = context.getSharedPreferences("configuracion", 0);
        String AUTH = pref.getString("clave", "YOUR_DEFAULT_AUTH_KEY");
        if(AUTH.equals("")){
            AUTH = "YOUR_DEFAULT_AUTH_KEY";
        }
        byte[] auth = null;

        try {
            auth = AUTH.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT adds a line break at the end of its output, so trim drops it. Keys long
        // enough to wrap past 76 output characters would still contain inner line breaks.
        String authBase64 = Base64.encodeToString(auth, Base64.DEFAULT);
        return authBase64.trim();
    }

    /**
     * Returns null for a malformed string after logging the stack trace. Callers that pass the
     * result on to OpenConnection or OpenHttpsConnection need to check for null first.
     */
    public static URL GetUrlFromUri(String uri){
        URL url = null;
        try {
             url = new URL(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.d("CUSTOM","CUSTOM - URL: " + url);
        return url;
    }


    /**
     * Abre una conexion Https usando la uri
     * @param url
     * @param type
     * @return conexion iniciada o null en caso de error
     */
    public static HttpsURLConnection OpenHttpsConnection(URL url, String type) {

        // The URL must use https. url.openConnection returns a plain HttpURLConnection for http
        // URLs, and the cast below then throws ClassCastException, which the IOException catch
        // does not cover. The method returns null only when opening throws IOException.
        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Connect and read each time out after 10 seconds, a much shorter limit than the 50
            // seconds used by OpenConnection.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // An unsupported method name is only logged, and the connection comes back with its
            // default method, GET.
            urlConnection.setRequestMethod(type);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }

    /**
     * Abre una conexion Http usando la uri
     * @param url
     * @param type Tipo de request que se quiere hacer (POST, GET)
     * @return conexion iniciada o null en caso de error
     */
    public static HttpURLConnection OpenConnection(URL url, String type) {

        // Opens a plain connection with 50-second connect and read timeouts and caching turned on.
        // Like the HTTPS variant, it returns null only when openConnection throws IOException.
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(50 * 1000);
            urlConnection.setReadTimeout(50 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(true);
            // setDefaultUseCaches changes the default for every URLConnection created afterwards
            // in the process, not only this one.
            urlConnection.setDefaultUseCaches(true);
        }catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            urlConnection.setRequestMethod(type);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }

    /**
     * Lee el stream recibido como repuesta GET
     * @param urlConnection
     * @return string recibido como stream
     */
    public static String ReadData(HttpsURLConnection urlConnection) {

        // Reads the whole response body line by line and adds "\n" after each line, so a non-empty
        // result always ends with a newline. Stream errors are logged rather than thrown. The
        // method disconnects the connection itself, so it cannot be reused afterwards.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        String out = "";
        try {

            try {
                // getInputStream is the call that actually sends the request. An error status or a
                // network failure throws here, br stays null, and the method returns "".
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }catch (IOException ex){
                Log.e("MAC",ex.getMessage());
            }

            if (br != null){
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }catch (IOException ex){
                    Log.e("MAC",ex.getMessage());
                }
                try {
                    br.close();
                }catch (IOException ex){
                    Log.e("MAC",ex.getMessage());
                }
            }

        } finally {
            // The finally block disconnects even when reading failed halfway. Whatever lines were
            // read before the failure are still returned.
            urlConnection.disconnect();

        }

        if(sb != null  && !sb.toString().isEmpty()){
            out = sb.toString();
        }

        return out;
    }

    /**
     * Lee el stream recibido como repuesta GET
     * @param urlConnection
     * @return string recibido como stream
     */
    public static String ReadData(HttpURLConnection urlConnection) {
        // Same contract as the HTTPS overload: it returns the body with a trailing newline on each
        // line, or "" on any failure, and always disconnects.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        String out = "";
        try {
            try {
                // On an error status getInputStream throws, and the error body is never read, so
                // callers only ever see "" for non-success responses.
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(isr);
            }catch (IOException ex){
                Log.e("HelperApp","READDATA 1: "+ ex.getMessage());
            }

            if (br != null){
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }catch (IOException ex){
                    Log.e("HelperApp","READDATA 2: "+ ex.getMessage());
                }

                try {
                    br.close();
                }catch (IOException ex){
                    Log.e("HelperApp","READDATA 3: "+ ex.getMessage());
                }

                // Output is set only when at least one line was read, so an empty body and a
                // failed read both return "".
                if(!sb.toString().isEmpty()){
                    out = sb.toString();
                }
            }

        } finally {
            urlConnection.disconnect();
        }
        return out;
    }

    /**
     * Obtiene un vendedor a partir del arcihvo local
     * @param email
     * @param password
     * @param validarPassword
     * @return modelo de vendedor filtrado
     */
    public HashMap<Integer, UsuarioModel> GetVendor(String email, String password, boolean validarPassword){
        // Searches the local "usuarios" table by mail. Key 0 holds the user whose mail and
        // password both matched (the loop stops there). Key 1 holds the last user whose mail
        // matched without a password match. When validarPassword is false, key 0 is always null
        // and the last mail match goes to key 1. An empty email leaves both entries null.
        UsuarioModel modelOut = null;
        UsuarioModel modelOutNoPassword = null;

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = mDatabaseHelper.GetAll("usuarios");
        // Reads every stored user into memory, then scans them linearly below.
        ArrayList<UsuarioModel> userList = UsuarioModel.mapper(cursor, 1);

        for (int iCont=0; iCont< userList.size(); iCont++){

            if(!email.isEmpty() && userList.get(iCont).getMail().equals(email)){
                if(validarPassword && userList.get(iCont).getPassword().equals(password)){
                    modelOut = userList.get(iCont);
                    break;
                }else{
                    // This branch keeps running on later matches, so with duplicate mails key 1
                    // ends up holding the last one.
                    modelOutNoPassword = userList.get(iCont);
                }
            }
        }

        // Both keys are always present in the map, possibly with null values, so callers should
        // test the values rather than containsKey.
        HashMap<Integer, UsuarioModel> oUsuarios = new HashMap<>();
        oUsuarios.put(0, modelOut);
        oUsuarios.put(1,modelOutNoPassword);

        return oUsuarios;
    }

    /**
     * Filtra si la contrasenia ingresada es correcta
     * @param email email del usuario
     * @param password contrasenia ingresada
     * @return
     */
    public boolean isCorrectPassword(String email, String password){
        // Returns true only when the first user whose mail equals email also has the same
        // password. The loop stops at that first mail match in either case, so a later duplicate
        // mail with the right password is never checked.
        boolean isCorrect = false;

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = mDatabaseHelper.GetAll("usuarios");
        ArrayList<UsuarioModel> userList = UsuarioModel.mapper(cursor, 1);

        for (int iCont=0; iCont< userList.size(); iCont++){

            if(!email.isEmpty() && userList.get(iCont).getMail().equals(email)){
                if(userList.get(iCont).getPassword().equals(password)){
                    isCorrect = true;
                    break;
                }else{
                    break;
                }
            }
        }
        return isCorrect;
    }

    /**
     * Maps whatever DatabaseHelper.GetLast returns for "usuarios" and takes the first mapped user.
     * It returns null when the cursor is null or nothing maps.
     */
    public UsuarioModel getLastUser(){
        UsuarioModel usuarioModel = null;

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = mDatabaseHelper.GetLast("usuarios");
        ArrayList<UsuarioModel> userList = new ArrayList<>();
        if(cursor != null) {
            userList = UsuarioModel.mapper(cursor, 0);
        }

        if(userList.size() != 0){
            usuarioModel = userList.get(0);
        }

        return usuarioModel;
    }

    /**
     * Obtiene un vendedor a partir del arcihvo local
     * @param id
     * @return modelo de vendedor filtrado
     */
    public UsuarioModel GetVendor(String id){
        // Looks up a user by identifier in the "vendor" table rather than "usuarios", returning
        // the first match or null. An empty id always gives null.
        UsuarioModel modelOut = null;

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = mDatabaseHelper.GetAll("vendor");
        ArrayList<UsuarioModel> userList = UsuarioModel.mapper(cursor, 1);

        for (int iCont=0; iCont< userList.size(); iCont++){

            if(!id.isEmpty() && userList.get(iCont).getIdentificador().equals(id)){
                modelOut = userList.get(iCont);
                break;
            }
        }
        return modelOut;
    }


    /**
     * Obtener la fecha y hora del momento
     * @param formato
     * @return
     */
    public static String getCurrentDate(String formato){

        // An empty pattern falls back to day-month-year with 24-hour time, for example "dd-MM-yyyy
        // HH:mm:ss". A null pattern throws. The pattern is applied with the default locale.
        if (formato.equals(""))
            formato = "dd-MM-yyyy HH:mm:ss";

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(formato);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Obtener un objeto date de la fecha actual
     * @return
     */
    public static Date getCurrentDate(){
        // Returns the current instant, including the time of day. compareDatewithActual relies on
        // that time when it compares against dates parsed at midnight.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        return c.getTime();
    }


    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text into "dd-MM-yyyy HH:mm:ss". Input that does not parse is
     * returned unchanged, so the caller may get either format back.
     */
    public static String changeDateFormat(String date){

        String outPut = date;

        try {
            DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            Date date1 = inputFormatter.parse(date);

            DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.getDefault());
            outPut = outputFormatter.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outPut;

    }

    /**
     * Optiene la lista de centros de costos
     * @return
     */
    public ArrayList<GenericModel> GetCentroDeGastos(){

        // Loads every row of "CentroCosto" as GenericModel. The result feeds
        // GetCentroDeGastosValues/Keys and GetCentrodecosto.
        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursorCentroCosto = mDatabaseHelper.GetAll("CentroCosto");
        ArrayList<GenericModel> centroCostoModelArray = GenericModel.genericMapper(cursorCentroCosto, "CentroCosto");

        return  centroCostoModelArray;
    }

    /**
     * Obtiene los valores de los centros de costos
     * @param centroCostoModelArray
     * @return
     */
    public String[] GetCentroDeGastosValues(ArrayList<GenericModel> centroCostoModelArray, boolean opcionTodos){
        String[] values = null;
        if(opcionTodos){
            values = new String[centroCostoModelArray.size() + 1];
        }else{
            values = new String[centroCostoModelArray.size()];
        }

        for (int iCont=0; iCont < centroCostoModelArray.size(); iCont++) {
            values[iCont] = centroCostoModelArray.get(iCont).getName();
        }

        if(opcionTodos){
            values[centroCostoModelArray.size()] = "TODOS";
        }
        return values;

    }
    /**
     * Obtiene las keys de los centros de costos
     * @param centroCostoModelArray
     * @return
     */
    public String[] GetCentroDeGastosKeys(ArrayList<GenericModel> centroCostoModelArray, boolean opcionTodos){
        String[] keys = null;
        if(opcionTodos){
            keys = new String[centroCostoModelArray.size() + 1];
        }else{
            keys = new String[centroCostoModelArray.size()];
        }
        for (int iCont=0; iCont < centroCostoModelArray.size(); iCont++) {
            keys[iCont] = centroCostoModelArray.get(iCont).getIdentificador();
        }
        if(opcionTodos){
            keys[centroCostoModelArray.size()] = "-1";
        }
        return  keys;
    }

    /**
     * Obtiene el centro de costo a partir del id
     * @param id id del centro de costo
     * @return nombre del centro de costo
     */
    public String GetCentrodecosto(String id){
        // Reloads all cost centres from the database on every call, then returns the name of the
        // first one whose identifier equals id, or "" if none does.
        ArrayList<GenericModel> centrodecostosarray = GetCentroDeGastos();
        String ret = "";
        for (int iCont=0; iCont < centrodecostosarray.size(); iCont++) {
            if(centrodecostosarray.get(iCont).getIdentificador().equals(id)){
                ret = centrodecostosarray.get(iCont).getName();
                break;
            }
        }
        return  ret;
    }

    /**
     * Obtiene el proveedor a partir del identificador
     * @param id id del proveedor
     * @return nombre del proveedor
     */
    public String GetProveedor(String id){
        // Two identifiers are handled without a query: "0" gives the "Sin Proveedor" label and
        // "-1" gives "". Any other id is looked up in "proveedores", and the name of the first
        // mapped row is used, or "" if no row maps.
        String ret = "";
        if(id.equals("0")){
            ret = "Sin Proveedor";
        }
        else if(id.equals("-1")){
            ret = "";
        }else{
            DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
            Cursor cursor = mDatabaseHelper.Get(id,"proveedores");
            ArrayList<ProveedorModel> proveedorModelArray = ProveedorModel.mapper(cursor);
            if(proveedorModelArray.size() != 0){
                ret = proveedorModelArray.get(0).getName();
            }
        }
        return  ret;
    }



    /**
     * Optiene la lista de empresas
     * @return
     */
    public ArrayList<GenericModel> GetEmpresas(){

        // Copies the mapped "empresasinternas" rows into a new list. The caller gets a list it can
        // change without affecting the mapper's result.
        ArrayList<GenericModel> empresaModel = new ArrayList<>();

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);

        Cursor cursorEmpresa = mDatabaseHelper.GetAll("empresasinternas");
        ArrayList<GenericModel> empresas = GenericModel.genericMapper(cursorEmpresa, "empresasinternas");

        empresaModel.addAll(empresas);

        return  empresaModel;
    }

    /**
     * Obtiene los valores de las empresas
     * @param empresaModelArray
     * @return
     */
    public String[] GetEmpresasValues(ArrayList<GenericModel> empresaModelArray){

        // Index 0 is an empty placeholder, and each company goes to i+1 as "identifier | name".
        // GetEmpresasKeys puts the same empty entry at 0, so spinner position p maps to keys[p].
        String[] values = new String[empresaModelArray.size() + 1];
        values[0] = "";
        for (int iCont=0; iCont < empresaModelArray.size(); iCont++) {
            values[iCont+1] = empresaModelArray.get(iCont).getIdentificador() + " | " + empresaModelArray.get(iCont).getName();
        }
        return values;

    }
    /**
     * Obtiene las keys de las empresas
     * @param empresaModelArray
     * @return
     */
    public String[] GetEmpresasKeys(ArrayList<GenericModel> empresaModelArray){
        // Keys line up with GetEmpresasValues: keys[0] is "", and keys[i+1] is the identifier of
        // company i.
        String[] keys = new String[empresaModelArray.size() + 1];
        keys[0] = "";
        for (int iCont=0; iCont < empresaModelArray.size(); iCont++) {
            keys[iCont+1] = empresaModelArray.get(iCont).getIdentificador();
        }
        return  keys;
    }


    /**
     * Optiene la lista de domicilios del cliente
     * @return
     */
    public ArrayList<GenericModel> GetDomicilio(String codeClient){

        // Loads every "address" row and keeps those whose getNumber equals the client code, so the
        // filtering happens in memory rather than in a query.
        ArrayList<GenericModel> domicilioModelArray = new ArrayList<>();

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursorCondicion = mDatabaseHelper.GetAll("address");
        ArrayList<GenericModel> rawDomicilioModelArray = GenericModel.genericMapper(cursorCondicion, "address");

        for (int iCont=0; iCont < rawDomicilioModelArray.size(); iCont++) {
            if(rawDomicilioModelArray.get(iCont).getNumber().equals(codeClient)){
                domicilioModelArray.add(rawDomicilioModelArray.get(iCont));
            }
        }

        return  domicilioModelArray;
    }

    /**
     * Obtiene los valores de los domicilios
     * @param domicilioModelArray
     * @return
     */
    public String[] GetDomicilioValues(ArrayList<GenericModel> domicilioModelArray){

        // Empty placeholder at 0 and names shifted by one, matching GetDomicilioKeys.
        String[] values = new String[domicilioModelArray.size() + 1];
        values[0] = "";
        for (int iCont=0; iCont < domicilioModelArray.size(); iCont++) {
            values[iCont+1] = domicilioModelArray.get(iCont).getName();
        }
        return values;

    }

    public String[] GetDomicilioKeys(ArrayList<GenericModel> domicilioModelArray){
        // Identifiers shifted by one behind an empty key at 0, in the same order as
        // GetDomicilioValues.
        String[] keys = new String[domicilioModelArray.size() + 1];
        keys[0] = "";
        for (int iCont=0; iCont < domicilioModelArray.size(); iCont++) {
            keys[iCont+1] = domicilioModelArray.get(iCont).getIdentificador();
        }
        return  keys;
    }


    /**
     * Optiene la lista de condicion de ventas
     * @return
     */
    public ArrayList<GenericModel> GetCondicionDeVenta(){

        // The empty list created above is replaced by the mapper's result. Whatever the mapper
        // returns goes straight to the caller.
        ArrayList<GenericModel> conditionModelArray = new ArrayList<>();

        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursorCondicion = mDatabaseHelper.GetAll("condition");
        conditionModelArray = GenericModel.genericMapper(cursorCondicion, "condition");

        return  conditionModelArray;
    }

    /**
     * Obtiene los valores de las condicion de ventas
     * @param condicionModelArray
     * @return
     */
    public String[] GetCondicionDeVentaValues(ArrayList<GenericModel> condicionModelArray){

        // Empty placeholder at index 0, then the condition names at i+1.
        String[] values = new String[condicionModelArray.size() + 1];
        values[0] = "";
        for (int iCont=0; iCont < condicionModelArray.size(); iCont++) {
            values[iCont+1] = condicionModelArray.get(iCont).getName();
        }
        return values;

    }
    /**
     * Obtiene las keys de las condicion de ventas
     * @param condicionModelArray
     * @return
     */
    public String[] GetCondicionDeVentaKeys(ArrayList<GenericModel> condicionModelArray){
        // Identifiers parallel to GetCondicionDeVentaValues, with "" at index 0.
        String[] keys = new String[condicionModelArray.size() + 1];
        keys[0] = "";
        for (int iCont=0; iCont < condicionModelArray.size(); iCont++) {
            keys[iCont+1] = condicionModelArray.get(iCont).getIdentificador();
        }
        return  keys;
    }

    public static String GetCondicionDeVentaName(Context context, String condicionID){
        // Reads the first row returned for the id and takes "nombre" from the JSON in column 1. It
        // returns "" when there is no row or the JSON lacks that field. moveToNext on a fresh
        // cursor moves to the first row.
        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
        Cursor clientCur = mDatabaseHelper.Get(condicionID,"condition");
        String name = "";

        if (clientCur.moveToNext()) {
            try {
                JSONObject jsonObject = new JSONObject(clientCur.getString(1));
                name = jsonObject.getString("nombre");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return name;
    }

    /**
     * Obtiene true o false para mostrar la condicion de venta
     * @param context
     * @return
     */
    public static boolean getShowCondicionVenta(Context context, String controller){
        // Scans appconfig rows for campo "CONDICION". For "pedido" only the first character of
        // valor counts, for "presupuesto" only the second, and for any other controller the whole
        // value must equal "1". For example, valor "10" gives true for "pedido" and false for
        // "presupuesto". It returns false when no such row exists.
        boolean showCondicion = false;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("appconfig");
        boolean sigue = true;
        if(cursor!=null && cursor.moveToFirst()) {

            do {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    if (jsonObject.getString("campo").equals("CONDICION")) {
                        String valor = jsonObject.getString("valor");

                        switch (controller) {
                            case "pedido":
                                // substring throws StringIndexOutOfBoundsException if valor is too
                                // short. That exception is not a JSONException, so it escapes this
                                // method.
                                valor = valor.substring(0, 1);
                                break;
                            case "presupuesto":
                                valor = valor.substring(1, 2);
                                break;
                            default:
                                break;
                        }
                        // Clearing sigue ends the do-while after the first CONDICION row, so any
                        // later duplicate rows are ignored.
                        sigue = false;
                        showCondicion = (valor.equals("1"))?true:false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext() && sigue);
        }
        return showCondicion;
    }

    /**
     * Crea una lista de formas de pago
     * @return
     */
    public ArrayList<GenericModel> GetFormaPago(){
        // Fixed list of payment methods, identifiers "1" to "3". GetFormaPago(String) turns the
        // same identifiers into localized labels.
        ArrayList<GenericModel> TipoPago = new ArrayList<>();

        GenericModel genericModel = new GenericModel();
        genericModel.setIdentificador("1");
        genericModel.setName("EFECTIVO");
        TipoPago.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("2");
        genericModel.setName("TARJETA DE DEBITO CORPORATIVA");
        TipoPago.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("3");
        genericModel.setName("TARJETA DE CREDITO CORPORATIVA");
        TipoPago.add(genericModel);

        return  TipoPago;
    }

    /**
     * Obtener el nombre del modelo de pago apartir del id
     * @param id
     * @return
     */
    public String GetFormaPago(String id){
        // Maps "1" to "3" to string resources. Any other id returns "".
        String outPut = "";

        switch (id){
            case "1":
                outPut = context.getString(R.string.efectivo);
                break;
            case "2":
                outPut = context.getString(R.string.tarjeta_debito);
                break;
            case "3":
                outPut = context.getString(R.string.tarjeta_credito);
                break;
        }

        return outPut;
    }

    /**
     * Crea la lista de tipos de compranotes
     * @return
     */
    public ArrayList<GenericModel> GetTipoComprobante(){
        // Fixed list of voucher types, identifiers "1" to "6". The names here are hard-coded,
        // while GetTipoComprobante(String) uses resources, so the two can differ if a resource
        // changes.
        ArrayList<GenericModel> TipoComprobante = new ArrayList<>();

        GenericModel genericModel = new GenericModel();
        genericModel.setIdentificador("1");
        genericModel.setName("FACTURA A");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("2");
        genericModel.setName("FACTURA B");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("3");
        genericModel.setName("FACTURA C");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("4");
        genericModel.setName("TICKET A");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("5");
        genericModel.setName("TICKET B");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("6");
        genericModel.setName("OTROS");
        TipoComprobante.add(genericModel);

        return  TipoComprobante;
    }

    /**
     * Optiene el nombre apartir del id
     * @param id
     * @return
     */
    public String GetTipoComprobante(String id){
        // Identifiers "1" to "6" map to string resources, and anything else returns "".
        String outPut = "";

        switch (id){
            case "1":
                outPut = context.getString(R.string.facturaa);
                break;
            case "2":
                outPut = context.getString(R.string.facturab);
                break;
            case "3":
                outPut = context.getString(R.string.facturac);
                break;
            case "4":
                outPut = context.getString(R.string.ticketa);
                break;
            case "5":
                outPut = context.getString(R.string.ticketb);
                break;
            case "6":
                outPut = context.getString(R.string.otros);
                break;
        }

        return outPut;
    }

    /**
     * Optiene una lista de alicuotas
     * @return
     */
    public ArrayList<GenericModel> GetAlicuotaIva(){
        // Fixed VAT rate list. The names are display text, so "10,5" uses a comma decimal
        // separator and is not meant to be parsed as a number.
        ArrayList<GenericModel> TipoComprobante = new ArrayList<>();

        GenericModel genericModel = new GenericModel();
        genericModel.setIdentificador("1");
        genericModel.setName("21");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("2");
        genericModel.setName("27");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("3");
        genericModel.setName("10,5");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("4");
        genericModel.setName("0");
        TipoComprobante.add(genericModel);

        genericModel = new GenericModel();
        genericModel.setIdentificador("5");
        genericModel.setName("OTRO");
        TipoComprobante.add(genericModel);

        return  TipoComprobante;
    }

    /**
     * Obtiener el nombre apartir del identificador
     * @param id
     * @return
     */
    public String GetAlicuotaIva(String id){
        // Maps "1" to "5" to the alicuota string resources, and returns "" otherwise.
        String outPut = "";

        switch (id){
            case "1":
                outPut = context.getString(R.string.alicuota1);
                break;
            case "2":
                outPut = context.getString(R.string.alicuota2);
                break;
            case "3":
                outPut = context.getString(R.string.alicuota3);
                break;
            case "4":
                outPut = context.getString(R.string.alicuota4);
                break;
            case "5":
                outPut = context.getString(R.string.alicuota5);
                break;
        }

        return outPut;
    }

    /**
     * Obtiene los valores de un modelo para crear un compo spinner
     * @param proveedorModelArray
     * @return
     */
    public String[] GetSpinnerValues(ArrayList<GenericModel> proveedorModelArray){

        // Unlike the other ...Values methods, no empty placeholder is added, so position p maps
        // directly to item p and to keys[p] from GetSpinnerKeys.
        String[] values = new String[proveedorModelArray.size()];
        for (int iCont=0; iCont < proveedorModelArray.size(); iCont++) {
            values[iCont] = proveedorModelArray.get(iCont).getName();
        }
        return values;

    }
    /**
     * Obtiene las keys de un modelo
     * @param proveedorModelArray
     * @return
     */
    public String[] GetSpinnerKeys(ArrayList<GenericModel> proveedorModelArray){
        String[] keys = new String[proveedorModelArray.size()];
        for (int iCont=0; iCont < proveedorModelArray.size(); iCont++) {
            keys[iCont] = proveedorModelArray.get(iCont).getIdentificador();
        }
        return  keys;
    }



    /**
     * Delegates to DatabaseHelper.GetImage with the given client key.
     */
    public Bitmap GetImage(String imeiClient){

         return DatabaseHelper.getInstance(context).GetImage(imeiClient);

    }

    public boolean MostrarHeader(String appConfig){
        // Returns true only when the first row for appConfig holds JSON with "activo" equal to
        // "1". No row, a missing field or broken JSON all give false.
        boolean header = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor headerClient = databaseHelper.GetHeader(appConfig);

        if(headerClient != null && headerClient.getCount() > 0) {
            headerClient.moveToFirst();
            try {
                JSONObject jsonHeader = new JSONObject(headerClient.getString(1));
                header = jsonHeader.getString("activo").equals("1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return header;
    }

    /**
     * Indica si se muestra o no la condicion de venta
     * @return
     */
    public boolean MostrarCondicion(){
        boolean condicion = false;
        return condicion;
    }

    /**
     * Muestra la fecha de entrega
     * @return
     */
    public boolean MostrarFechaEntrega(){
        boolean mostrarFechaEntrega = false;
        return mostrarFechaEntrega;
    }

    /**
     * Muestra la bonificacion existente del cliente o no
     * @return
     */
    public boolean MostrarBonificacion(){
        boolean bonificacion = false;
        return bonificacion;
    }

    /**
     * Obtiene las imagens ordenadas por fecha del cliente
     * @param codeClient
     * @return
     */
    public ArrayList<Bitmap> GetLastImagesFromClient(String codeClient){

        // Decodes each file path stored in column 1 of the client's "image" rows. Files that
        // cannot be decoded give null and are skipped, so the list may have fewer entries than the
        // cursor has rows.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.Get(codeClient,"image");
        if(cursor != null && cursor.moveToFirst()){
            do {
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(cursor.getString(1));
                    if(myBitmap != null ){
                        bitmaps.add(BitmapFactory.decodeFile(cursor.getString(1)));
                    }

                }catch (Exception ex){
                    Log.e("Error","Error al buscar imagen");
                }
            }while (cursor.moveToNext());
        }

        return  bitmaps;
    }

    /**
     * Obtiene el nombre de la imagen
     * @param imageString
     * @return
     */
    public String getImageName(String imageString){
        // Rebuilds the file name that InsertImage uses: the date with '-', ':', '_' and spaces
        // removed, prefixed by idTipo and "_", with a ".jpeg" suffix. Invalid JSON or a missing
        // date gives "".
        String imageName = "";

        try {
            Gson gson = new Gson();
            ImageModel imageModel = gson.fromJson(imageString,ImageModel.class);
            String fecha = imageModel.getDate().replace("-","").replace(":","").replace("_","").replace(" ","");
            imageName = imageModel.getIdTipo() + "_" + fecha + ".jpeg";
        }catch (Exception ex){
            Log.e("ERROR","Recueprar nombre de la imagen");
        }

        return  imageName;
    }


    /**
     * Guarda la imagen a partir del string que contiene el model
     * @param imageString
     * @return
     */
    public String InsertImage(String imageString){

        // Decodes the image bytes from the JSON model and writes them as JPEG into the app-private
        // "ImagenesClientes" directory. It returns the absolute path, or "" when decoding or
        // writing fails.
        String path = "";

        try {
            Gson gson = new Gson();
            ImageModel imageModel = gson.fromJson(imageString,ImageModel.class);
            byte [] img = imageModel.getImagen();
            // The image bytes must be in a format BitmapFactory can decode. If they are not,
            // myBitmap is null and compress throws, which the outer catch logs before returning
            // "".
            Bitmap myBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

            ContextWrapper cw = new ContextWrapper(context);
            String fecha = imageModel.getDate().replace("-","").replace(":","").replace("_","").replace(" ","");

            File directory = cw.getDir("ImagenesClientes", Context.MODE_PRIVATE);
            // The file name comes only from idTipo and the date with separators removed, so a
            // second image with the same type and timestamp overwrites the first.
            File mypath = new File(directory, imageModel.getIdTipo() + "_" + fecha + ".jpeg");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // Use the compress method on the BitMap object to write image to the OutputStream
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Quality 100 keeps the maximum JPEG quality. The stream is flushed and closed
                // here, and the finally block closes it again, which is harmless for
                // FileOutputStream.
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e("ERROR",e.getMessage());
            } catch (IOException e) {
                Log.e("ERROR 1",e.getMessage());
                return path;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            path = mypath.getAbsolutePath();

        }catch (Exception ex) {
            Log.e("ERROR 2",ex.getMessage());
        }

        return path;
    }


    /**
     * Fills the shared title, description and icon children of each menu button inside an inflated
     * layout. The switch key is the layout resource id. rol "2" swaps some labels to their
     * self-service wording. digito is the visible title of the sales button on the main screen
     * and, on the order menu, the value "acopio" selects the stockpile-order labels. Layouts not
     * handled leave the view untouched.
     */
    public static void setComponentes(int idView, View view, String rol, String digito){
        switch (idView){
            case R.layout.main_act:
                View btn_view_ventas = view.findViewById(R.id.btn_ventas);
                View btn_view_eclientes = view.findViewById(R.id.btn_eclientes);
                View btn_view_productos = view.findViewById(R.id.btn_productos);
                View btn_view_gastos = view.findViewById(R.id.btn_gastos);
                View btn_view_actividades = view.findViewById(R.id.btn_actividades);
                View btn_view_business = view.findViewById(R.id.btn_business);

                ((TextView)btn_view_ventas.findViewById(R.id.btn_titulo)).setText(digito);
                // Role "2" gets an account label instead of the client-list label on the same
                // button.
                if(rol.equals("2")){
                    ((TextView)btn_view_eclientes.findViewById(R.id.btn_titulo)).setText("MI\nCUENTA");
                }else{
                    ((TextView)btn_view_eclientes.findViewById(R.id.btn_titulo)).setText("CLIENTES\n");
                }
                ((TextView)btn_view_productos.findViewById(R.id.btn_titulo)).setText("PRODUCTOS\n");
                ((TextView)btn_view_gastos.findViewById(R.id.btn_titulo)).setText("GASTOS\n");
                ((TextView)btn_view_actividades.findViewById(R.id.btn_titulo)).setText("MIS\nACTIVIDADES");
                ((TextView)btn_view_business.findViewById(R.id.btn_titulo)).setText("BUSINESS\nINTELLIGENCE");

                ((ImageView)btn_view_ventas.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.ventas);
                ((ImageView)btn_view_eclientes.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.eclientes);
                ((ImageView)btn_view_productos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.productos);
                ((ImageView)btn_view_gastos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.gastos);
                ((ImageView)btn_view_actividades.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.mis_actividades);
                ((ImageView)btn_view_business.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.business);
                break;
            case R.layout.activity_wizard_expenses_inter:
                View btn_view_cargar = view.findViewById(R.id.btn_cargar);
                View btn_view_consultar = view.findViewById(R.id.btn_consultar);

                ((TextView)btn_view_cargar.findViewById(R.id.btn_titulo)).setText("CARGAR");
                ((TextView)btn_view_cargar.findViewById(R.id.btn_descripcion)).setText("Carga de gastos");

                ((TextView)btn_view_consultar.findViewById(R.id.btn_titulo)).setText("CONSULTAR");
                ((TextView)btn_view_consultar.findViewById(R.id.btn_descripcion)).setText("Consulta de gastos cargados");

                ((ImageView)btn_view_cargar.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.gastos);
                ((ImageView)btn_view_consultar.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.buscar);
                break;
            case R.layout.productos_menu_act:
                View btn_cstock = view.findViewById(R.id.btn_cstock);
                View btn_clistaprecios = view.findViewById(R.id.btn_clistaprecios);
                View btn_estrella = view.findViewById(R.id.btn_estrella);
                View btn_maspedidos = view.findViewById(R.id.btn_maspedidos);


                ((TextView)btn_cstock.findViewById(R.id.btn_titulo)).setText("LISTA DE STOCK");
                ((TextView)btn_clistaprecios.findViewById(R.id.btn_titulo)).setText("LISTA DE PRECIOS");
                ((TextView)btn_estrella.findViewById(R.id.btn_titulo)).setText("PRODUCTOS ESTRELLA");
                ((TextView)btn_maspedidos.findViewById(R.id.btn_titulo)).setText("PRODUCTOS MAS PEDIDOS");

                ((TextView)btn_cstock.findViewById(R.id.btn_descripcion)).setText("Listado de Productos\nListado de Productos por Rubros");
                ((TextView)btn_clistaprecios.findViewById(R.id.btn_descripcion)).setText("Listado de Precios\nListado de Precios por Rubros");
                ((TextView)btn_estrella.findViewById(R.id.btn_descripcion)).setText("Listado de Productos más populares por los Clientes\nProductos más populares");
                ((TextView)btn_maspedidos.findViewById(R.id.btn_descripcion)).setText("Listado de Productos más pedidos por los Clientes");

                ((ImageView)btn_cstock.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.stock);
                ((ImageView)btn_clistaprecios.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.listaprecio);
                ((ImageView)btn_estrella.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.stock_estrella);
                ((ImageView)btn_maspedidos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.stock_mas_pedidos);
                break;
            case R.layout.pedido_menu_act:
                View btn_view_epedidos = view.findViewById(R.id.btn_epedidos);
                View btn_view_cpedidos = view.findViewById(R.id.btn_cpedidos);

                // Here digito is used as a mode flag, not as text. Only the exact string "acopio"
                // switches every label of the two buttons.
                if(digito.equals("acopio")){

                    ((TextView)btn_view_epedidos.findViewById(R.id.btn_titulo)).setText("EMITIR PEDIDO ACOPIO");
                    if(rol.equals("2")){
                        ((TextView)btn_view_cpedidos.findViewById(R.id.btn_titulo)).setText("MIS PEDIDOS ACOPIO");
                    }else{
                        ((TextView)btn_view_cpedidos.findViewById(R.id.btn_titulo)).setText("CONSULTAR PEDIDO ACOPIO");
                    }

                    ((TextView)btn_view_epedidos.findViewById(R.id.btn_descripcion)).setText("Emisión de pedidos acopio");
                    ((TextView)btn_view_cpedidos.findViewById(R.id.btn_descripcion)).setText("Consulta de pedidos acopio ya emitidos");
                }else{
                    ((TextView)btn_view_epedidos.findViewById(R.id.btn_titulo)).setText("EMITIR PEDIDO");
                    if(rol.equals("2")){
                        ((TextView)btn_view_cpedidos.findViewById(R.id.btn_titulo)).setText("MIS PEDIDOS");
                    }else{
                        ((TextView)btn_view_cpedidos.findViewById(R.id.btn_titulo)).setText("CONSULTAR PEDIDO");
                    }
                    ((TextView)btn_view_epedidos.findViewById(R.id.btn_descripcion)).setText("Emisión de pedidos");
                    ((TextView)btn_view_cpedidos.findViewById(R.id.btn_descripcion)).setText("Consulta de pedidos ya emitidos");

                }

                ((ImageView)btn_view_epedidos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.carrito);
                ((ImageView)btn_view_cpedidos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.buscar);
                break;
            case R.layout.ventas_menu_act:
                View btn_view_recibos = view.findViewById(R.id.btn_recibos);
                View btn_view_pedido = view.findViewById(R.id.btn_pedidos);
                View btn_view_pedido_acopio = view.findViewById(R.id.btn_pedidos_acopio);
                View btn_view_presupuesto = view.findViewById(R.id.btn_presupuesto);

                ((TextView)btn_view_recibos.findViewById(R.id.btn_titulo)).setText("RECIBOS");
                ((TextView)btn_view_recibos.findViewById(R.id.btn_descripcion)).setText("Emisión de recibos" + "\n" + "Consulta de recibos");

                ((TextView)btn_view_pedido.findViewById(R.id.btn_titulo)).setText("PEDIDOS");
                ((TextView)btn_view_pedido.findViewById(R.id.btn_descripcion)).setText("Emisión de pedidos"+ "\n" + "Consulta de pedidos");

                ((TextView)btn_view_pedido_acopio.findViewById(R.id.btn_titulo)).setText("PEDIDOS ACOPIO");
                ((TextView)btn_view_pedido_acopio.findViewById(R.id.btn_descripcion)).setText("Emisión de pedidos acopio"+ "\n" + "Consulta de pedidos acopio");

                ((TextView)btn_view_presupuesto.findViewById(R.id.btn_titulo)).setText("PRESUPUESTO");
                ((TextView)btn_view_presupuesto.findViewById(R.id.btn_descripcion)).setText("Emisión de presupuesto"+ "\n" + "Consulta de presupuesto");

                ((ImageView)btn_view_recibos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.recibo);
                ((ImageView)btn_view_pedido.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.carrito);
                ((ImageView)btn_view_pedido_acopio.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.carrito);
                ((ImageView)btn_view_presupuesto.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.presupuesto);

                break;
            case R.layout.eclientes_menu_act:
                View btn_view_altacliente = view.findViewById(R.id.btn_altacliente);
                View btn_view_modificacioncliente = view.findViewById(R.id.btn_modificacioncliente);
                View btn_view_btn_consultacliente = view.findViewById(R.id.btn_consultacliente);
                View btn_view_cuentacorriente = view.findViewById(R.id.btn_cuentacorriente);

                ((TextView)btn_view_altacliente.findViewById(R.id.btn_titulo)).setText("ALTA DE CLIENTES");
                ((TextView)btn_view_modificacioncliente.findViewById(R.id.btn_titulo)).setText("MODIFICACIONES DE CLIENTES");
                ((TextView)btn_view_btn_consultacliente.findViewById(R.id.btn_titulo)).setText("CONSULTA DE CLIENTES");
                ((TextView)btn_view_cuentacorriente.findViewById(R.id.btn_titulo)).setText("CUENTA CORRIENTE");

                ((TextView)btn_view_altacliente.findViewById(R.id.btn_descripcion)).setText("Ingreso de Nuevos Clientes" + "\n" + "Altas mediante QR de Afip");
                ((TextView)btn_view_modificacioncliente.findViewById(R.id.btn_descripcion)).setText("Modificación de Datos de Clientes existentes");
                ((TextView)btn_view_btn_consultacliente.findViewById(R.id.btn_descripcion)).setText("Consulta de Cartera de Clientes" + "\n" + "Ficha de Clientes");
                ((TextView)btn_view_cuentacorriente.findViewById(R.id.btn_descripcion)).setText("Saldos en Cuenta Corriente" + "\n" + "Detalles de Comprobantes Adeudados");

                ((ImageView)btn_view_altacliente.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.add_user);
                ((ImageView)btn_view_modificacioncliente.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.edit_user);
                ((ImageView)btn_view_btn_consultacliente.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.consultar_clientes);
                ((ImageView)btn_view_cuentacorriente.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.ic_cuentacorriente);

                break;
            case R.layout.cliente_act:
                View btnFotos = view.findViewById(R.id.btnFotos);
                View btnPedido = view.findViewById(R.id.btnPedido);
                View btnLocalizar = view.findViewById(R.id.btnLocalizar);
                View btnConsultarPedido = view.findViewById(R.id.btnConsultarPedido);
                View btnMetricas = view.findViewById(R.id.btnMetricas);
                View btnRecibo = view.findViewById(R.id.btnRecibo);
                View btnConsultarRecibo = view.findViewById(R.id.btnConsultarRecibo);
                View btnPresupuesto = view.findViewById(R.id.btnPresupuesto);
                View btnConsultarPresupuesto = view.findViewById(R.id.btnConsultarPresupuesto);

                ((TextView)btnFotos.findViewById(R.id.btn_titulo)).setText("FOTO");
                ((TextView)btnPedido.findViewById(R.id.btn_titulo)).setText("PEDIDO");
                ((TextView)btnLocalizar.findViewById(R.id.btn_titulo)).setText("LOCALIZACIÓN");
                ((TextView)btnConsultarPedido.findViewById(R.id.btn_titulo)).setText("CONSULTAR");
                ((TextView)btnMetricas.findViewById(R.id.btn_titulo)).setText("MÉTRICAS");
                ((TextView)btnRecibo.findViewById(R.id.btn_titulo)).setText("EMITIR RECIBO");
                ((TextView)btnConsultarRecibo.findViewById(R.id.btn_titulo)).setText("CONSULTAR RECIBO");
                ((TextView)btnPresupuesto.findViewById(R.id.btn_titulo)).setText("PRESUPUESTO");
                ((TextView)btnConsultarPresupuesto.findViewById(R.id.btn_titulo)).setText("CONSULTAR PRESUPUESTO");

                ((TextView)btnFotos.findViewById(R.id.btn_descripcion)).setText("Carga de fotos");
                ((TextView)btnPedido.findViewById(R.id.btn_descripcion)).setText("Carga de pedido");
                ((TextView)btnLocalizar.findViewById(R.id.btn_descripcion)).setText("Carga o modificación de localización");
                ((TextView)btnConsultarPedido.findViewById(R.id.btn_descripcion)).setText("Consulta de pedidos ya realizados");
                ((TextView)btnMetricas.findViewById(R.id.btn_descripcion)).setText("Datos estadísticos");
                ((TextView)btnRecibo.findViewById(R.id.btn_descripcion)).setText("Emisión de recibo con el fin de saldar comprobantes y o generar saldos a favor");
                ((TextView)btnConsultarRecibo.findViewById(R.id.btn_descripcion)).setText("Consulta de recibos ya emitidos");
                ((TextView)btnPresupuesto.findViewById(R.id.btn_descripcion)).setText("Carga de presupuesto");
                ((TextView)btnConsultarPresupuesto.findViewById(R.id.btn_descripcion)).setText("Consulta de presupuestos ya emitidos");

                ((ImageView)btnRecibo.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.recibo);
                ((ImageView)btnConsultarRecibo.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.buscar);
                break;
            case R.layout.recibo_menu_act:
                View btn_view_erecibos = view.findViewById(R.id.btn_erecibos);
                View btn_view_crecibos = view.findViewById(R.id.btn_crecibos);

                ((TextView)btn_view_erecibos.findViewById(R.id.btn_titulo)).setText("EMITIR RECIBO");
                ((TextView)btn_view_crecibos.findViewById(R.id.btn_titulo)).setText("CONSULTAR RECIBO");

                ((TextView)btn_view_erecibos.findViewById(R.id.btn_descripcion)).setText("Emisión de recibos con el fin de saldar comprobantes");
                ((TextView)btn_view_crecibos.findViewById(R.id.btn_descripcion)).setText("Consulta de recibos ya emitidos");

                ((ImageView)btn_view_erecibos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.recibo);
                ((ImageView)btn_view_crecibos.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.buscar);
                break;
            case 50:
                View btn_view_epresupuesto = view.findViewById(R.id.btn_epedidos);
                View btn_view_cpresupuesto = view.findViewById(R.id.btn_cpedidos);

                ((TextView)btn_view_epresupuesto.findViewById(R.id.btn_titulo)).setText("EMITIR PRESUPUESTO");
                ((TextView)btn_view_cpresupuesto.findViewById(R.id.btn_titulo)).setText("CONSULTAR PRESUPUESTO");

                ((TextView)btn_view_epresupuesto.findViewById(R.id.btn_descripcion)).setText("Emisión de presupuesto");
                ((TextView)btn_view_cpresupuesto.findViewById(R.id.btn_descripcion)).setText("Consulta de presupuestos ya emitidos");

                ((ImageView)btn_view_epresupuesto.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.presupuesto);
                ((ImageView)btn_view_cpresupuesto.findViewById(R.id.btn_imagen)).setImageResource(R.mipmap.buscar);
                break;
        }
    }

    /**
     * Returns null when there is no EditText or text, and 0.0 for empty text. A comma is treated
     * as the decimal point, so "1,5" gives 1.5. Text that is not numeric, or that has a grouping
     * comma such as "1,234.5", makes parseDouble throw NumberFormatException.
     */
    public static Double getDouble(EditText editText){
        Double value = null;
        if(editText != null && editText.getText() != null){
            String stringValue = editText.getText().toString();
            if(stringValue.isEmpty()){
                value = 0.0;
            }else {
                value = Double.parseDouble(stringValue.replace(",","."));
            }
        }
        return  value;
    }

    /**
     * Averages the due dates of the cheques by adding up their epoch milliseconds and dividing by
     * the count. For example, two cheques due two days apart give the day between them. It returns
     * "" for an empty list.
     */
    public static String GetFechaPromedio(ArrayList<ChequeModel> cheques){
        long dateNumber = 0;
        long datePromedioNumber = 0;

        Date datePromedio = new Date();

        if(cheques.size() > 0){
            for (int i = 0; i < cheques.size(); i++) {
                // Due dates must be "dd-MM-yyyy". stringToDate returns null for text it cannot
                // parse, and the next line then throws NullPointerException.
                Date date = stringToDate(cheques.get(i).getFechaVencimiento(), "dd-MM-yyyy");
                dateNumber += date.getTime();
            }
            // Integer division of the millisecond sum drops any remainder below one millisecond.
            // The result is then formatted back to a day, so the time part is discarded.
            datePromedioNumber = dateNumber/cheques.size();
        }

        datePromedio.setTime(datePromedioNumber);
        return  (cheques.size() == 0)?"": new SimpleDateFormat("dd-MM-yyyy").format(datePromedio);
    }

    /**
     * Adds up every cheque amount, unboxing each getImporte. CalcularTotalCheques is the variant
     * that skips null cheques and null amounts.
     */
    public static Double GetMontoCheques(ArrayList<ChequeModel> cheques){
        Double montoTotal = 0.0;

        if(cheques.size() > 0){
            for (int i = 0; i < cheques.size(); i++) {
               montoTotal += cheques.get(i).getImporte();
            }
        }
        return  montoTotal;
    }

    /**
     * Adds up the retention amounts of every element regardless of type. CalcularTotalRetencion
     * can filter by type.
     */
    public static Double GetMontoRetenciones(ArrayList<RetencionModel> retenciones){
        Double montoTotal = 0.0;

        if(retenciones.size() > 0){
            for (int i = 0; i < retenciones.size(); i++) {
                montoTotal += retenciones.get(i).getImporteRetencion();
            }
        }
        return  montoTotal;
    }


    /**
     * Whole days between the two instants, with integer division truncating toward zero. For
     * example, 36 hours ahead gives 1, and 36 hours behind gives -1. A negative result means
     * endDate is earlier.
     */
    public static long getDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        return elapsedDays;
    }

    /**
     * Days from now until the cheque's due date, which is parsed as midnight. A cheque due later
     * today already gives 0, and one that is overdue gives a negative number.
     */
    public static long GetDiferenciaDias(ChequeModel cheque){

        Date dateCheque;
        Date dateActual;

        dateCheque = stringToDate(cheque.getFechaVencimiento(),"dd-MM-yyyy");
        dateActual = Calendar.getInstance().getTime();

        return  getDifference(dateActual,dateCheque);
    }
    /**
     * The ParsePosition form of parse returns null on failure instead of throwing. It also accepts
     * a parsable prefix and ignores any trailing text.
     */
    private static Date stringToDate(String aDate,String aFormat) {
        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);

        return stringDate;
    }
    /**
     * Builds the picked date at 23:59:59, so comparisons treat the whole selected day as included.
     * set does not touch milliseconds, which keep the current instant's value.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        int day=datePicker.getDayOfMonth();
        int month=datePicker.getMonth();
        int year=datePicker.getYear();

        Calendar calendar=Calendar.getInstance();
        calendar.set(year, month, day, 23, 59, 59);

        return calendar.getTime();
    }

    /**
     * Returns the last cached fix from the best provider, with disabled providers allowed. It
     * gives null when there is no location service, no provider, neither location permission, or
     * no fix yet. No fresh location request is made.
     */
    public Location GetPosicionActual(){
        Location location = null;

        LocationManager locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationmanager != null) {
            Criteria cri = new Criteria();
            String provider = locationmanager.getBestProvider(cri, false);

            if (provider != null && !provider.equals("")) {

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    location = null;
                }else {
                    location = locationmanager.getLastKnownLocation(provider);
                }
            }
        }

        return  location;
    }

    /**
     * Null-safe sum of cheque amounts: null cheques and null amounts are skipped rather than
     * throwing.
     */
    public static Double CalcularTotalCheques(ArrayList<ChequeModel> cheques){
        Double totalChequesImporte = 0.0;

        for (ChequeModel chequeModel : cheques) {
            if (chequeModel != null){
                if(chequeModel.getImporte() != null){
                    totalChequesImporte += chequeModel.getImporte();
                }
            }
        }

        return totalChequesImporte;
    }

    /**
     * Same null-safe summation for transfers. An empty list gives 0.0.
     */
    public static Double CalcularTotalTransferencias(ArrayList<TransferenciasModel> transferencias){
        Double totalImporte = 0.0;

        for (TransferenciasModel transferenciasModel : transferencias) {
            if (transferenciasModel != null && transferenciasModel.getImporte() != null) {
                totalImporte += transferenciasModel.getImporte();
            }
        }

        return totalImporte;
    }

    /**
     * An empty tipoRetencion matches every element, so it acts as "all types". Otherwise only
     * retentions whose type equals it are added.
     */
    public static Double CalcularTotalRetencion(ArrayList<RetencionModel> retenciones, String tipoRetencion){
        Double totalImporte = 0.0;

        for (RetencionModel retencionRecibo : retenciones) {
            if(retencionRecibo.getTipoRetencion().equals(tipoRetencion) || tipoRetencion.isEmpty()){
                totalImporte += retencionRecibo.getImporteRetencion();
            }
        }

        return totalImporte;
    }


    /**
     * Weights each cheque's remaining days by its share of the receipt amount and adds the
     * results. For example, with montp 1000, a 500 cheque due in 30 days adds 30 *
     * (500*100/1000/100) = 15. Overdue cheques count as 0 days.
     */
    public static Double CalcularPonderacion(Double montp, ArrayList<ChequeModel> cheques){
        Double ponderacion = 0.0;
        Double IMPORTE_RECIBO = montp;

        for (int iCont=0; iCont< cheques.size(); iCont++){
            long DIAS;
            DIAS = GetDiferenciaDias(cheques.get(iCont));
            DIAS = (DIAS < 0)?0:DIAS;
            ponderacion += DIAS * ((cheques.get(iCont).getImporte() * 100)/IMPORTE_RECIBO /100 );
        }

        return ponderacion;
    }

    /**
     * Calcula el total de los comprobantes seleccionados
     * @param comprobanteArrayList
     * @return
     */
    public static Double CalcularTotalRecibo(ArrayList<ComprobanteModel> comprobanteArrayList){
        // Only selected vouchers count. Type "1" adds the amount minus what is already partially
        // paid, type "2" subtracts it the same way, and types "3" to "6" and unknown types add
        // nothing. For example, a type 1 of 1000 with 200 paid and a type 2 of 300 give 800 - 300
        // = 500.
        Double total = 0.0;

        for (int i = 0; comprobanteArrayList != null && i < comprobanteArrayList.size(); i++) {
            if(comprobanteArrayList.get(i).seleccionado){
                switch (comprobanteArrayList.get(i).tipo){
                    case "1":
                        total = total + comprobanteArrayList.get(i).getImporte() - comprobanteArrayList.get(i).getImporteParcial();
                        break;
                    case "2":
                        total = total - comprobanteArrayList.get(i).getImporte() + comprobanteArrayList.get(i).getImporteParcial();
                        break;
                    case "3":
                        break;
                    case "4":
                        break;
                    case "5":
                        break;
                    case "6":
                        break;
                }
            }
        }
        // Rounds to two decimals through Math.round. For example, 10.126 becomes 1012.6, rounds to
        // 1013, and comes back as 10.13.
        return (double) Math.round(total * 100) /100;
    }

    /**
     * Calcula el saldo a favor de los comprobantes seleccionados
     * @param comprobanteArrayList
     * @return
     */
    public static Double CalcularSaldoFavor(ArrayList<ComprobanteModel> comprobanteArrayList){
        // Credit balance: only selected type "2" vouchers count, each adding its amount minus its
        // partial payment, rounded to two decimals.
        Double total = 0.0;

        for (int i = 0; comprobanteArrayList != null && i < comprobanteArrayList.size(); i++) {
            if(comprobanteArrayList.get(i).seleccionado){
                switch (comprobanteArrayList.get(i).tipo){
                    case "1":
                        break;
                    case "2":
                        total = total + comprobanteArrayList.get(i).getImporte() - comprobanteArrayList.get(i).getImporteParcial();
                        break;
                    case "3":
                        break;
                    case "4":
                        break;
                    case "5":
                        break;
                    case "6":
                        break;
                }
            }
        }
        return (double) Math.round(total * 100) /100;
    }

    /**
     * Passes today's year, month and day as strings in a Bundle to DateDialog and shows it with an
     * empty tag. The month is the two-digit, 1-based "MM" value, not the 0-based Calendar month.
     */
    public static void SetDate(FragmentManager fragmentManager) {
        String year = HelperApp.getYear();
        String month = HelperApp.getMonth();
        String day = HelperApp.getDay();

        DateDialog dialogFragment = new DateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("year", year);
        bundle.putString("month", month);
        bundle.putString("day", day);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, "");
    }

    /**
     * Obitene el anio actual
     *
     * @return
     */
    private static String getYear() {

        // Current year as four digits, formatted with the default locale.
        String date = HelperApp.getCurrentDate("yyyy");
        return date;
    }

    /**
     * Obitene el mes actual
     *
     * @return
     */
    private static String getMonth() {
        String date = HelperApp.getCurrentDate("MM");
        return date;
    }


    /**
     * Obtiene la fecha del dia actual
     *
     * @return
     */
    private static String getDay() {
        String date = HelperApp.getCurrentDate("dd");
        return date;
    }

    /**
     * Verifica si esta entre dos fechas
     * @param fechaInicio
     * @param fechaFin
     * @param fecha
     * @return
     * @throws ParseException
     */
    public static boolean IsBetween(String fechaInicio, String fechaFin, String fecha) throws ParseException {
        // True only when fecha falls strictly between the two bounds, so a date equal to either
        // bound gives false. Slashes are replaced by dashes first, so both "dd/MM/yyyy" and
        // "dd-MM-yyyy" are accepted. Any null or empty argument gives false, and text that does
        // not parse throws ParseException to the caller.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");


        boolean output = false;

        if(fechaInicio != null && !fechaInicio.isEmpty()&& fechaFin != null && !fechaFin.isEmpty() && fecha != null && !fecha.isEmpty()){

            fechaInicio = fechaInicio.replace("/","-");
            fechaFin= fechaFin.replace("/","-");
            fecha = fecha.replace("/","-");

            Date dfechaInicio = format.parse(fechaInicio);
            Date dfechaFin = format.parse(fechaFin);
            Date dfecha = format.parse(fecha);

            if (dfecha.after(dfechaInicio) && dfecha.before(dfechaFin)) {
                output = true;
                Log.e("refreshComprobantes", "ëntro");
            }
        }

        return  output;

    }

    /**
     * Compara una fecha con la  fecha actual
     * @param fecha
     * @param esTarde
     * @return true si la fecha es anterior a la actual, o posterior cuando esTarde es true; False en caso contrario
     * @throws ParseException
     */
    public static boolean compareDatewithActual(String fecha, boolean esTarde) throws ParseException {

        // Compares a day-month-year date, parsed at midnight, with the current instant, which
        // includes the time of day. So today's date already counts as before now. For example,
        // passing today's date with esTarde false gives true.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");


        boolean output = false;

        if(fecha != null && !fecha.isEmpty()){

            fecha= fecha.replace("/","-");
            Date dfecha = format.parse(fecha);
            Date actual = HelperApp.getCurrentDate();

            if(esTarde && dfecha.after(actual)){
                output = true;
            }else if (dfecha.before(actual)){
                output = true;

            }

        }

        return  output;

    }

    /**
     * Verifica si el texto tiene o no formato de json
     * @param test
     * @return
     */
    public static boolean isJSONValid(String test) {
        // Accepts text that parses as either a JSON object or a JSON array. Only when both parsers
        // fail does it return false.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Verifica si el string es un numero
     * @param string
     * @return
     */
    public static boolean isNumeric(String string) {
        // Optional sign, optional integer digits, an optional point and at least one trailing
        // digit. "-1.5", ".5" and "10" match, while "1.", "1,5" and "" do not. A null argument
        // throws.
        return string.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Verifica que este l celular conectado a una red
     * @param context
     * @return
     */
    public static boolean isOnline(Context context) {

        // Requires an active network that reports itself both available and connected. No active
        // network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable() &&
                networkInfo.isConnected());
    }

    /**
     * Verifica si esta conectado por Wi-fi
     * @param context
     * @return
     */
    public static boolean isConnectedWifi(Context context) {
        // Checks only the type of the active network, not whether it is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * VErifica si esta conectado por red movil
     * @param context
     * @return
     */
    public static boolean isConnectedMobile(Context context) {
        // Same check as isConnectedWifi, but for the mobile network type.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public void writeToFile(String data, String nameFile) {
        // Writes into a "Debug" folder under the shared DCIM directory and creates it when it is
        // missing. Shared external storage needs the matching storage access on the device.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Debug/");
        if (!path.exists()){
            path.mkdirs();
        }

        File outputFile = new File(path, nameFile);
        try {
            // createNewFile leaves an existing file in place, and FileOutputStream without append
            // then truncates it, so each call replaces the file's content.
            outputFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(outputFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            try {
                myOutWriter.append(data);
                myOutWriter.close();
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public static  String getFormatMonto(double val){
        // Fixed two decimals with ',' as the decimal separator. The grouping separator comes from
        // the default locale, because setPerMill does not change it. In a locale whose grouping
        // separator is ',', 1234.5 first becomes "1,234,50", and verificarDecimal turns that into
        // "1.234,50".
        DecimalFormat df = new DecimalFormat("#,##0.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        dfs.setPerMill('.');
        df.setDecimalFormatSymbols(dfs);
        return verificarDecimal(df.format(val));
    }

    /**
     * Obtiene la imagen guardada en memoria
     * @param context
     * @param nameFile
     * @param name
     * @return
     */
    public static Drawable getSaveImage(Context context, String nameFile, String name){

        // Returns a stored logo or avatar as a Drawable, falling back to the launcher icon. The
        // lookup order is: a PNG in the app's external downloads folder, then a bundled logo
        // chosen from the server string, then the avatar saved in the private ".image" directory.
        Bitmap aux = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);

        String root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/"+ context.getString(R.string.app_name)).toString();
        String t="";

        // Maps the two known nameFile values to file prefixes. Any other value leaves t empty and
        // looks for "_imagen.png".
        switch (nameFile){
            case "add_logo_":
                t = "01";
                break;
            case "_logo_user.jpg":
                t = "02";
                break;
        }
        String filename = t + "_imagen.png";
        File f = new File(root,filename);

        boolean fileexists = false;
        // Full resolution (inSampleSize 1). When decoding fails, fileexists stays false and the
        // fallbacks below run.
        if(f.exists()) {  // se fija si la imagen existe en la memoria
            try{
                //Read the file into a Bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                FileInputStream fis = new FileInputStream(f);
                try {
                    aux = BitmapFactory.decodeStream(fis, null, options);
                } finally {
                    fis.close();
                }

                fileexists = true;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if(!fileexists) {
            // Non-avatar names compare the server returned by GetServer against fixed substrings
            // in order, and take the first matching bundled logo. With no match the launcher icon
            // stays.
            if ( !name.contains("_logo_user.jpg")) {
                HelperApp helperApp = new HelperApp(context);
                String endpoint = helperApp.GetServer();

                if (endpoint.contains("opcion1")) {
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_op1);
                }else if (endpoint.contains("saintjulien")) {
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_saintjulien);
                }else if (endpoint.contains("clientealfa")) {
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_antonio_herrera);
                }else if (endpoint.contains("colorprix")) {
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_colorprix);
                }else if(endpoint.contains("maison")){
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_lm);
                }else if(endpoint.contains("clientebeta")){
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_lf);
                }else if(endpoint.contains("clientegamma")){
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo_rz);
                }
            }else{

                // Avatar names start from the default account icon. The saved file is used only
                // when the "PrimerLogin" preferences hold true under nameFile.
                SharedPreferences prefac = context.getSharedPreferences("PrimerLogin", 0);
                if (name.contains("_logo_user.jpg")) {
                    aux = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_account_white_48dp);
                }
                if (prefac.getBoolean(nameFile, false)) {
                    try {
                        ContextWrapper cw = new ContextWrapper(context);
                        File directory = cw.getDir(".image", Context.MODE_PRIVATE);

                        File mypath = new File(directory, name);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, so the decoded avatar has a
                        // quarter of the pixels.
                        options.inSampleSize = 2;
                        FileInputStream fis = new FileInputStream(mypath);
                        try {
                            aux = BitmapFactory.decodeStream(fis, null, options);
                        } finally {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        return new BitmapDrawable(context.getResources(), aux);

    }

    /**
     * Scales a pixel size designed for a 720-pixel-wide screen to the device width, through an
     * integer percentage. For example, 360 on a 1080-pixel-wide device gives porc 50 and then 540.
     * Integer division truncates: 100 gives porc 13, which is 140 on 1080.
     */
    public int getPixelofWidth(int defaultpixels){
        int pixels = defaultpixels;
        try{
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            int porc = (defaultpixels*100)/720;
            pixels= (deviceWidth * porc)/100;
        }catch (Exception ex){
            Log.e("HelperApp","getPixelofWidth: "+ ex.toString());
        }
        return pixels;
    }

    /**
     * Obtiene la cantida de items en base a la altura de la pantalla del celular
     * @return
     */
    public int getCantidadForHeight(int defecto) {
        // Scales an item count designed for a 2392-pixel-tall screen to the device height,
        // rounding. One extra item is added on every other height. For example, 10 on a
        // 1920-pixel-tall screen gives round(8.03) = 8, plus 1 = 9.
        int item = defecto;

        try{
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            int deviceHeigth = displayMetrics.heightPixels;

            item = Math.round((deviceHeigth * defecto / 2392f));
            if(deviceHeigth != 2392)
                item++;
        }catch (Exception ex){
            Log.e("HelperApp","getPixelofWidth: "+ ex.toString());
        }

        return item;
    }

    /**
     * For a number shaped like "prefix-sequence", the id is the sum of both parts. For example,
     * "12-345" gives 357. Anything else falls back to the current epoch seconds modulo
     * Integer.MAX_VALUE, so two different numbers can produce the same id.
     */
    public static int getIdNotification(String nro){
        int idNumber = 0;

        try {
            String[] strid = nro.split("-");
            idNumber = Integer.parseInt(strid[0]) + Integer.parseInt(strid[1]);

        }catch (Exception ex){
            idNumber = (int)(new Date().getTime()/1000L%Integer.MAX_VALUE);
        }
        return idNumber;
    }

    /**
     * Muestra una notificacion generica
     * @param context
     * @param tit
     * @param msj
     * @param idNumber
     * @param color
     */
    public static void showNotification(Context context, String tit, String msj, int idNumber, int color){

        // Nothing is posted unless the app's own process currently has foreground importance, so
        // calls made while the app is in the background are dropped.
        if(isAppForegraund() ){
            long[] v = { 100, 100, 100, 100 };

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O on, notifications need a channel. Creating a channel with an id that
            // already exists does not create a second one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, importance);
                nManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher2)
                    .setContentTitle(tit)
                    .setContentText(msj)
                    .setColor(context.getResources().getColor(color))
                    .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(msj))
                    .setVibrate(v)
                    .setSound(notification)
                    .setChannelId(AppConstant.CHANNEL_ID)
                    .setWhen(System.currentTimeMillis());

            // Cancelling first removes any notification already shown with this id before the new
            // one is posted under the same id.
            nManager.cancel(idNumber);
            nManager.notify(idNumber, builder.build());
        }


    }


    /**
     * Reads the hardware address of the interface named "wlan0". It returns "" when that interface
     * reports no address, and a fixed fallback string when no wlan0 exists or enumeration throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // toHexString does not zero-pad, so a byte 0x0A gives "a" rather than "0a",
                    // and the output is not fixed-width.
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    public Typeface getFontText(){

        Typeface custom_font = null;
        custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");

        return Typeface.DEFAULT;
    }

    /**
     * Reparses date from pattern before and formats it with pattern after. On a parse failure the
     * input string is returned as it was.
     */
    public static String chengeFormattDate(String date, String before, String after){

        SimpleDateFormat format = new SimpleDateFormat(before);
        try {
            Date newDate = format.parse(date);
            format = new SimpleDateFormat(after);
            date = format.format(newDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * verifica si el numero tiene un decimal que finaliza con cero o no
     * @param decimal el numero he convertir
     * @return
     */
    public static String verificarDecimal(String decimal) {
        // When there are two commas, the string is treated as grouping plus decimal: every comma
        // becomes '.', and the last three characters are rebuilt as ",dd". For example, "1,234,50"
        // becomes "1.234,50". A trailing ".0", ",0", ".00", ",00" or a lone separator is then cut
        // off, so "1.234,00" becomes "1.234" and "10.0" becomes "10".
        String str = decimal;
        if(str.indexOf(",") != str.lastIndexOf(",")) {
            str = str.replaceAll(",", ".");
            str = str.substring(0, str.length()-3)+","+str.substring(str.length()-2, str.length());
        }
        if(str.endsWith(".0") || str.endsWith(",0")) {
            str = str.substring(0, str.length()-2);
        } else if(str.endsWith(".00") || str.endsWith(",00")) {
            str = str.substring(0, str.length()-3);
        } else if(str.endsWith(".") || str.endsWith(",")) {
            str = str.substring(0, str.length()-1);
        }
        return str;
    }

    /**
     * Obtiene el descuento del producto
     * @param precio
     * @param dto1
     * @param dto2
     * @param dto3
     * @return
     */
    public static double getDescuento(double precio, double dto1, double dto2, double dto3) {
        // Applies three percentage discounts in sequence, each on the amount left by the previous
        // one. It returns the total discount in money, rounded to cents. For example, 100 with 10,
        // 5 and 0 goes to 90 and then 85.5, so it returns 14.5.
        Double aux = precio - ((precio*dto1)/100);
        aux = aux - ((aux*dto2)/100);
        aux = aux - ((aux*dto3)/100);

        double pre = Math.round((precio - (aux))*100);
        return pre/100;
    }

    /**
     * MEtodo usado para redondear un numero
     * @param number
     * @return
     */
    public static double getRound(double number){
        // Half-up rounding to two decimals through Math.round on hundredths, for example 2.345
        // gives round(234.5) / 100.
        double p = Math.round(number*100);
        return p/100;
    }

    /**
     * Returns the "valor" of the first appconfig row whose campo is "FORMCLIOBL", or the built-in
     * default string when no row matches. The loop stops at the first match.
     */
    public static String getConditionFieldClient(Context context){

        String val = "000000000000000000002";

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("appconfig");
        boolean sigue = true;
        if(cursor!=null && cursor.moveToFirst()) {

            do {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    if (jsonObject.getString("campo").equals("FORMCLIOBL")) {
                        val = jsonObject.getString("valor");
                        sigue = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext() && sigue);
        }
        return val;
    }


    /** Validates CUIT/CUIL for Argentina */
    public static boolean validarCuit(String cuit) {
        // Only 11-character strings are checked. The last character must equal the check digit
        // computed from the first ten. Any other length gives false, and characters that are not
        // digits throw NumberFormatException.
        boolean ret = false;
        if (cuit.length() == 11) {
            int calculado;
            int digito;
            calculado = getDigitoVerificadorCuit(cuit);
            digito = Integer.parseInt(cuit.substring(10));
            if (calculado == digito) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }




    /**
     * Metodo usado para el calculo del digito verificador del CUIT o CUIL
     * @param cuit
     * @return
     */
    private static int getDigitoVerificadorCuit(String cuit) {
        // Weights the first ten digits by 5,4,3,2,7,6,5,4,3,2 and reduces the sum modulo 11. For
        // example, digits 2,0,1,2,3,4,5,6,7,8 add up to 148, and 148 % 11 = 5, so the check digit
        // is 11 - 5 = 6.
        int[] mult = new int[] { 5, 4, 3, 2, 7, 6, 5, 4, 3, 2 };
        char[] nums = cuit.toCharArray();
        int total = 0;
        for (int i = 0; i < mult.length; i++) {
            total += Integer.parseInt(String.valueOf(nums[i])) * mult[i];
        }
        int resto = total % 11;
        // Remainder 0 gives 0 and remainder 1 gives 9. Any other remainder r gives 11 - r, which
        // keeps the result to a single digit.
        return resto == 0 ? 0 : resto == 1 ? 9 : 11 - resto;
    }

    /**
     * Returns column 2 of every "provincias" row, in cursor order. moveToNext on a fresh cursor
     * moves to the first row.
     */
    public ArrayList<String> getProvincias(){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("provincias");

        ArrayList<String> arraylist = new ArrayList<>();

        if(cursor != null && cursor.moveToNext()){
            do{
                arraylist.add(cursor.getString(2));
            }while (cursor.moveToNext());
        }
        return arraylist;
    }

    /**
     * Returns column 1 of every "tiposres" row, in cursor order.
     */
    public ArrayList<String> getTipoResList(){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("tiposres");

        ArrayList<String> arraylist = new ArrayList<>();

        if(cursor != null && cursor.moveToNext()){
            do{
                arraylist.add(cursor.getString(1));
            }while (cursor.moveToNext());
        }
        return arraylist;
    }

    /**
     * Each account becomes "col1 | col2 | col3". getCodigoFromCuenta splits on exactly that " | "
     * separator, so the two formats must stay the same.
     */
    public ArrayList<String> getCuentas(){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("cuentasc");

        ArrayList<String> arraylist = new ArrayList<>();

        if(cursor != null && cursor.moveToNext()){
            do{
                arraylist.add(cursor.getString(1) + " | " + cursor.getString(2) + " | " + cursor.getString(3));
            }while (cursor.moveToNext());
        }
        return arraylist;
    }

    /**
     * Metodo usado para obtener la lista de precio desde appconfig si existe un valor, si no la obtenemos desde la consulta de listapre,
     * se utiliza en: Pedidos/Presupuesto con condicionVentas
     * @return
     */
    public ArrayList<String> getListaList(){
        // The result always starts with "". After it comes either the single LISTAEVENTUAL value
        // from appconfig or, when that value is missing or empty, column 0 of every row from
        // getAllListapr.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("appconfig");

        String lista = "";
        if(cursor != null && cursor.moveToFirst()){
            do{
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    if(jsonObject.getString("campo").equals("LISTAEVENTUAL")){
                        lista = jsonObject.getString("valor");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (cursor.moveToNext());
        }

        ArrayList<String> arraylist = new ArrayList<>();
        arraylist.add("");

        if(lista.equals("")){
            cursor = databaseHelper.getAllListapr();

            if(cursor != null && cursor.moveToNext()){
                do{
                    arraylist.add(cursor.getString(0));
                }while (cursor.moveToNext());
            }
        }else{
            arraylist.add(lista);
        }
        return arraylist;
    }

    /**
     * Metodo usado para obtener la version de la lista de precio desde appconfig si existe un valor, si no la obtenemos desde la consulta de listapre,
     * se utiliza en: Pedidos/Presupuesto con condicionVentas
     * @param lista
     * @return
     */
    public String getVersionFromListapr(String lista){

        // A VERSIONEVENTUAL value in appconfig takes precedence. Only when it is missing or empty
        // is the version of lista looked up through DatabaseHelper.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("appconfig");

        String version = "";
        if(cursor != null && cursor.moveToFirst()){
            do{
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(1));
                    if(jsonObject.getString("campo").equals("VERSIONEVENTUAL")){
                        version = jsonObject.getString("valor");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (cursor.moveToNext());
        }
        if(version.equals("")){
            version = databaseHelper.getVersionFromListpr(lista);
        }
        return version;
    }


    /**
     * Reverses getCuentas: it splits the display string on " | " and returns column 0 of the first
     * "cuentasc" row whose three columns match. A string with fewer than three parts leaves some
     * fields empty, so usually no row matches and "" is returned.
     */
    public String getCodigoFromCuenta(String cuentaString){

        String codigo = "";
        String nombre = "";
        String numero = "";
        String titular = "";

        try {
            String[] aux = cuentaString.split(" \\| ");
            nombre = aux[0];
            numero = aux[1];
            titular = aux[2];
        }catch (Exception ex){
            Log.e("HelperApp","No se pudieron obtener los campos de la cuenta");
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.GetAll("cuentasc");

        if(cursor != null && cursor.moveToNext()){
            do{
                if(nombre.equals(cursor.getString(1)) && numero.equals(cursor.getString(2)) && titular.equals(cursor.getString(3))){
                    codigo = cursor.getString(0);
                    break;
                }

            }while (cursor.moveToNext());
        }

        return  codigo;
    }

    /**
     * Formats the account with the given code in the same "a | b | c" form as getCuentas, or
     * returns "" when there is no row.
     */
    public String getCuentaFromCodigo(String codigo){
        String codigoCuenta = "";
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHelper.Get(codigo,"cuentasc");
        if(cursor != null && cursor.moveToNext()){
            codigoCuenta = cursor.getString(1) + " | " + cursor.getString(2) + " | " + cursor.getString(3);
        }
        return codigoCuenta;
    }

    /**
     * Shows a modal warning that the selected vouchers must all belong to one company. It uses the
     * Material light alert theme from API 21, and the OK button only dismisses the dialog.
     */
    public void showDialogEmpresa(){
        final AlertDialog.Builder dialogo1;

        if (Build.VERSION.SDK_INT>=21)
            dialogo1 = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo1 = new AlertDialog.Builder(context);

        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(context,context.getString(R.string.dialog_pago_tit),0));

        dialogo1.setMessage("Los comprobantes seleccionados deben pertenecer todos a la misma empresa.");
        dialogo1.setCancelable(false);

        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });

        AlertDialog dialog = dialogo1.create();
        dialog.show();
        // The message view is looked up after show(), once the dialog has built its layout. Before
        // that, findViewById can return null and setTypeface would throw.
        TextView textView = dialog.findViewById(android.R.id.message);

        HelperApp helperApp = new HelperApp(context);
        Typeface typeface = helperApp.getFontText();
        textView.setTypeface(typeface);

    }

    /**
     * Suma o resta n dias a la fecha enviada
     * @param strfecha String con la fecha yyyy-MM-dd HH:mm:ss
     * @param dias int con la cantidad de dias a sumar o restar
     * @return String con la nueva fecha
     */
    public static String sumorestDiasFecha(String strfecha,int dias){
        // Shifts a "yyyy-MM-dd HH:mm:ss" timestamp by dias days, negative to go back, and Calendar
        // carries across month and year ends. Text that does not parse gives null, and setTime
        // then throws.
        Calendar calendar = Calendar.getInstance();
        // Creamos un objeto con la fecha deseada
        calendar.setTime(stringToDate(strfecha,"yyyy-MM-dd HH:mm:ss"));
        // Añadimos o restamos días a la fecha de entrada
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(calendar.getTime());
    }

    /**
     * Metodo usado para obtener el valor de un campo
     * @param field nombre del campo
     * @param json data  a buscar
     * @return
     */
    public static String getFieldJson(String field, String json) {

        // Pulls one value out of JSON text by scanning rather than parsing. It looks first for
        // "field": and then for field: without quotes. The value runs up to the next comma, or
        // else the next '}'. Surrounding quotes and backslashes are removed. For example, "stock"
        // in {"codigo":"A1","stock":"5"} gives 5. A value that contains a comma is cut at the
        // comma.
        String ret = "";

        int start = json.indexOf("\"" + field + "\":");
        // paso is the number of characters between the start of the match and the value, besides
        // the field name: three for the quoted form (both quotes and the colon) and one for the
        // colon alone.
        int paso = 3;
        if(start==-1){
            start = json.indexOf(field + ":");
            paso = 1;
        }
        if (start != -1) {
            int end = json.indexOf(",", start);
            if (end == -1)
                end = json.indexOf("}", start);
            if (end == -1)
                end = json.indexOf("\"}", start);

            try {
                ret = json.substring((start + field.length() + paso), end);
                ret = ret.replaceAll("\"", "\"").replace("\\", "").replace("\\", "");
                // charAt(0) throws on an empty value. The catch logs the field name and the data
                // and returns "".
                if (ret.charAt(0) == '"')
                    ret = ret.substring(1, ret.length());

                if (ret.endsWith("\"")) {
                    ret = ret.substring(0, ret.length() - 1);
                }
            } catch (Exception ex) {
                Log.e("HELPER", "name=" + field);
                Log.e("HELPER", "data=" + json);
                ret = "";
            }


        }

        return ret;
    }

    /**
     * Busca al usuario que coincida con el mail y password
     * @param mail
     * @param pass
     * @param c
     * @return
     */
    public static UsuarioModel findUser(String mail, String pass, Cursor c) {

        // Compares mail and password read with getFieldJson from the JSON in column 1 of each row,
        // and maps the first row where both match. It returns null when the cursor is null or
        // empty, or when nothing matches.
        UsuarioModel values = null;
        if (c != null && c.moveToFirst()) {
            do {

                String m = HelperApp.getFieldJson("mail", c.getString(1));
                String p = HelperApp.getFieldJson("password", c.getString(1));

                if (mail.equals(m) && pass.equals(p)) {
                    values = UsuarioModel.mapper2(c.getString(1));
                    break;
                }

            } while (c.moveToNext());
        }

        return values;
    }

    /**
     * Guardar log de reporte
     * @param table
     */
    public void saveReporte(String table, Object o, String pantalla, String idcliente, String idusuario, boolean esconfirmado) {
        // Serializes o and stores it in the "reporte" table under the key table+idusuario. It
        // inserts when no row exists and updates otherwise, so each table and user pair keeps one
        // entry, overwritten by later calls.
        Gson gson = new Gson();
        String data = gson.toJson(o);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        Cursor cu = databaseHelper.Get(table + idusuario,"reporte");
        if(cu == null || cu.getCount() == 0) {
            databaseHelper.insertReporte(table,data,pantalla,idcliente,idusuario);
        }else{
            databaseHelper.updateReporte(table,data,pantalla,idcliente,idusuario);
        }
    }

    /**
     * Adapter for select dialogs that puts each item's icon to the left of its text. The icon is
     * scaled to size dp, and a 10 dp gap separates it from the text.
     */
    public static ListAdapter getListAdapterDialog(final Context context, ItemsDialog[] items, final int size){

        ListAdapter adapter = new ArrayAdapter<ItemsDialog>(context,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items){
            public View getView(final int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);
                tv.setTextSize(18);
                //Put the image on the TextView
                int dp50 = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
                // The icon resource must decode to a BitmapDrawable, because vector or other
                // drawables make this cast throw.
                Drawable dr = context.getResources().getDrawable(items[position].icon);
                Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                // The dp value is converted to pixels with rounding. For example, size 24 at
                // density 2.0 gives 48. createScaledBitmap then builds a square icon of that size.
                Drawable d = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, dp50, dp50, true));
                tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                //Add margin between image and text (support various screen densities)
                int dp10 = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp10);

                return v;
            }
        };
        return adapter;
    }

    /**
     * Ascending order by the integer value of getCantidad. Values that are not numeric throw
     * NumberFormatException during the sort. getDataBar uses this comparator to order the bars.
     */
    static final Comparator<ProductModel> CANTIDAD = new Comparator<ProductModel>() {
        @Override
        public int compare(final ProductModel e1, final ProductModel e2) {
            return Integer.parseInt(e1.getCantidad()) - Integer.parseInt(e2.getCantidad());
        }
    };


    /**
     * Inflates the shared custom dialog title. A null text leaves the layout's default text, and
     * color 0 leaves its background unchanged.
     */
    public static View getViewTitleDialog(Context context, String text, int color){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_titledialog, null);
        if (text != null){
            ((TextView) v.findViewById(R.id.exemptionSubHeading4)).setText(text);
        }
        if (color != 0){
            v.findViewById(R.id.llsubhead).setBackgroundColor(color);
        }

        return v;
    }

    /**
     * Builds but does not show an error dialog, and returns null for an empty message. Callers
     * must check for null and call show() themselves. The button only dismisses the dialog.
     */
    public static AlertDialog showDialogError(Context context, String msj) {
        AlertDialog dialog = null;
        if (!msj.equals("")){
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT>=21)
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                builder = new AlertDialog.Builder(context);

            builder.setCustomTitle(getViewTitleDialog(context, context.getString(R.string.dialog_pago_tit),0))
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }
                    );
            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Metodo usado para obtener la str de visualizacion correspondiente al tipo de dispositivo y a su orientacion sea horizontal o vertical
     * @param context
     * @param str
     * @param newConfig
     * @return
     */
    public static String getVisualizacion(Context context, String str, Configuration newConfig){

        // str holds one flag character per display mode: index 0 for a phone in portrait, 1 for a
        // phone in landscape, 2 for a tablet in portrait, 3 for a tablet in landscape. The
        // isTablet resource decides the device class, and the method returns the single matching
        // character. A tablet needs str to be at least four characters long.
        int ini = 0;
        int fin = 0;
        boolean isvertical = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            if (isvertical){//es tablet en vertical
                ini = 2; //valores para tablet vertical
                fin = 3; //valores para tablet vertical
            }else{
                ini = 3;
                fin = 4;
            }
        }else{
            if (isvertical){//es celular en vertical
                ini = 0; //valores para celular en vertical
                fin = 1; //valores para celular en vertical
            }else{
                ini = 1;
                fin = 2;
            }
        }

        return str.substring(ini,fin);
    }

    /**
     * Metodo usado para agregar a un mapa producto y asi agruparlos por las categorias que sean necesarios
     * @param mapa
     * @param items
     * @param cantidadpaginacion
     * @param orden
     * @return
     */
    public static LinkedHashMap<String, List<ProductModel>> getItemsForGroup(LinkedHashMap<String, List<ProductModel>> mapa, List<ProductModel> items, String cantidadpaginacion, String orden){
        // Groups products into the given insertion-ordered map under keys like "('rubro')" or
        // "('rubro','subrubro')". Each character of orden picks an attribute through getAttrAux.
        // Keys already present in the map are appended to, so repeated calls accumulate. Any other
        // cantidadpaginacion puts everything under "".
        String key;

        for (ProductModel producto: items) {
            key = "";
            switch (cantidadpaginacion){
                case "1":
                    key = "('"+getAttrAux(producto,orden.substring(0,1)) + "')";
                    break;
                case "2":
                    key = "('"+getAttrAux(producto,orden.substring(0,1)) + "','" + getAttrAux(producto,orden.substring(1,2)) + "')";
                    break;
            }

            if(mapa.containsKey(key)){
                mapa.get(key).add(producto);
            }else{
                List<ProductModel> lista_productos = new ArrayList<>();
                lista_productos.add(producto);
                mapa.put(key,lista_productos);
            }
        }
        return mapa;
    }

    /**
     * Metodo para obtener uel atributo correspondiente a los orden que sean necesarios
     * @param producto
     * @param cantidadpaginacion
     * @param orden
     * @return
     */
    public static String getAttrForOrden(ProductModel producto, String cantidadpaginacion, String orden){
        // Same attribute selection as getItemsForGroup, but for display: one attribute, or two
        // joined by " - ". Any other count returns "".
        String retorno = "";
        switch (cantidadpaginacion){
            case "1":
                retorno = getAttrAux(producto,orden.substring(0,1));
                break;
            case "2":
                retorno = getAttrAux(producto,orden.substring(0,1)) + " - " + getAttrAux(producto,orden.substring(1,2));
                break;
        }
        return retorno;
    }

    /**
     * Metodo usado por getAttrForOrden para la funcionalidad de retorno de valores de atributos
     * @param o
     * @param aux
     * @return
     */
    public static String getAttrAux(ProductModel o, String aux){
        // Order code "1" selects rubro, "2" subrubro, "3" especie and "4" subespecie. Any other
        // code gives "".
        String retorno = "";
        switch (aux){
            case "1":
                retorno = o.getRubro();
                break;
            case "2":
                retorno = o.getSubRubro();
                break;
            case "3":
                retorno = o.getEspecie();
                break;
            case "4":
                retorno = o.getSubEspecie();
                break;
        }
        return retorno;
    }

    /**
     * Builds an ORDER BY fragment from the order digits, each mapped by getAttrAuxDB and each
     * followed by a trailing comma, for example "p.rubro ASC,p.subrubro ASC,". Count "1" reads two
     * digits and count "2" reads three.
     */
    public static String getAttrForOrdenDB(String cantidadpaginacion, String orden){
        String retorno = "";
        switch (cantidadpaginacion){
            case "1":
                retorno = getAttrAuxDB(orden.substring(0,1)) + "," + getAttrAuxDB(orden.substring(1,2))+",";
                break;
            case "2":
                retorno = getAttrAuxDB(orden.substring(0,1)) + "," + getAttrAuxDB(orden.substring(1,2)) + "," + getAttrAuxDB(orden.substring(2,3))+",";
                break;
        }
        return retorno;
    }

    /**
     * Column mapping for the query fragment. Codes 3 and 4 sort by filtroa and filtrob, and any
     * other code gives "".
     */
    private static String getAttrAuxDB(String aux){
        String retorno = "";
        switch (aux){
            case "1":
                retorno = "p.rubro ASC";
                break;
            case "2":
                retorno = "p.subrubro ASC";
                break;
            case "3":
                retorno = "p.filtroa ASC";
                break;
            case "4":
                retorno = "p.filtrob ASC";
                break;
        }
        return retorno;
    }

    /**
     * Metodo usado para obtener los elementos del menu (titulo-icono)
     * @param array
     * @return
     */
    public static ItemsDialog []getItemsDialogMenu(String[] array){

        // Turns menu labels into dialog items with built-in system icons. Labels not handled are
        // skipped, and the input order is kept.
        ArrayList<ItemsDialog> itemsdialog = new ArrayList<>();
        for (String aux: array) {
            switch (aux){
                case "Editar":
                    itemsdialog.add(new ItemsDialog("Editar", android.R.drawable.ic_menu_edit));
                    break;
                case "Enviar":
                    itemsdialog.add(new ItemsDialog("Enviar", android.R.drawable.ic_menu_send));
                    break;
                case "Detalle":
                    itemsdialog.add(new ItemsDialog("Detalle", android.R.drawable.ic_menu_info_details));
                    break;
                case "Borrar":
                    itemsdialog.add(new ItemsDialog("Borrar", android.R.drawable.ic_menu_delete));
                    break;
            }
        }

        ItemsDialog[] retorno = new ItemsDialog[itemsdialog.size()];
        for (int i =0; i< itemsdialog.size(); i++){
            retorno[i] = itemsdialog.get(i);
        }
        return retorno;
    }

    public static BarData getDataBar(List<ProductModel> productos){
        // Sorts the caller's list in place by quantity, so the caller's list order changes too.
        // Each product becomes one bar at x index i, with a colour from the material palette
        // chosen by position.
        Collections.sort(productos, HelperApp.CANTIDAD);
        ArrayList<BarEntry> valuesBar = new ArrayList<>();
        ArrayList<String> labelsBar = new ArrayList<>();

        int[] colorsBar = new int[productos.size()];

        ColorGenerator generator = ColorGenerator.MATERIAL;

        for (int i = 0; i < productos.size(); i++) {
            // Quantities must be integer strings. parseInt throws on anything else, and an empty
            // list produces an empty chart.
            valuesBar.add(new BarEntry(Integer.parseInt(productos.get(i).getCantidad()), i));
            labelsBar.add(productos.get(i).getName());
            int color = generator.getColor(i);
            colorsBar[i] = color;
        }

        BarDataSet datasetBar = new BarDataSet(valuesBar, "");
        datasetBar.setColors(colorsBar);
        datasetBar.setValueTextSize(10f);

        return new BarData(labelsBar, datasetBar);
    }

    public static PieData getDataPie(List<ProductModel> productos, PieChart piechart){

        // Adds up product quantities per rubro and builds one pie slice per rubro. Both loops walk
        // the same HashMap, so values, labels, colours and legend names stay index-aligned,
        // although the rubro order is not defined.
        ArrayList<Entry> valuesPie = new ArrayList<>();
        ArrayList<String> labelsPie = new ArrayList<>();

        ColorGenerator generator = ColorGenerator.MATERIAL;
        HashMap<String,Integer> rubros = new HashMap<>();
        int cant;
        int canttotal=0;
        for (int i = 0; i < productos.size(); i++) {
            cant = Integer.parseInt(productos.get(i).getCantidad());
            String r = productos.get(i).getRubro();
            // Adds this product to the running total of its rubro. For example, two products of
            // rubro A with 3 and 4 leave A = 7.
            if(rubros.containsKey(r)){
                cant += rubros.get(r);
            }
            rubros.put(r,cant);
        }

        for (Map.Entry<String, Integer> entry : rubros.entrySet()) {
            canttotal += entry.getValue();
        }

        int cont = 0;
        double porc;

        String[] labelsPie2 = new String[rubros.size()];
        int[] colorsPie = new int[rubros.size()];

        for (Map.Entry<String, Integer> entry : rubros.entrySet()) {
            // Share of the grand total, computed as a double. For example, rubros with 30, 2 and
            // 68 give 30%, 2% and 68%.
            porc = (double) (entry.getValue() * 100)/ canttotal;

            valuesPie.add(new Entry(entry.getValue(), cont));
            // Slices under 5% get an empty label so that small slices do not crowd the chart.
            // Their rubro name still shows in the legend.
            if(porc < 5){
                labelsPie.add("");
            }else{
                labelsPie.add(String.format("%.2f", porc)+"%");
            }
            labelsPie2[cont] = entry.getKey();
            int color = generator.getColor(cont);
            colorsPie[cont] = color;
            cont++;
        }
        PieDataSet dataSetPie = new PieDataSet(valuesPie, "Rubros Mas Pedidos");
        dataSetPie.setColors(colorsPie);

        PieData dataPie= new PieData(labelsPie, dataSetPie);
        dataPie.setValueTextSize(10f);

        // The custom legend uses the rubro names rather than the percentage labels, with the same
        // colours.
        piechart.getLegend().setCustom(colorsPie,labelsPie2);

        return dataPie;
    }

    /**
     * Metodo usado para indicar al usuario que puede deslizar la pantalla para ver el resto de los productos
     * @param context
     */
    public static void showDialogPrimerUsoPantalla(final Context context){
        // One-time hint dialog about swiping between products. It is shown immediately, and its
        // message font is set after show() for the same reason as in showDialogEmpresa.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT>=21)
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(context);

        builder.setCustomTitle(getViewTitleDialog(context, context.getString(R.string.dialog_pago_tit),0))
                .setMessage("Puede deslizar la pantalla para la izquierda o derecha para visualizar el resto de los productos. También puede hacer uso de las flechas ubicadas en los extremos en la parte superior.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );
        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        HelperApp helperApp = new HelperApp(context);
        Typeface typeface = helperApp.getFontText();
        textView.setTypeface(typeface);
    }

    /**
     * Metodo usado para indicar al usuario el menu de acciones de cada producto
     * @param context
     */
    public static void showDialogPrimerUsoPantalla2(final Context context){
        // Second hint dialog, about the per-product actions menu. It is built and styled the same
        // way as the first.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT>=21)
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(context);

        builder.setCustomTitle(getViewTitleDialog(context, context.getString(R.string.dialog_pago_tit),0))
                .setMessage("Presionando sobre el icono ubicado en la parte superior derecha de cada producto (puntitos), usted contará con un menú de acciones que podrá aplicar sobre los mismos.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );
        final AlertDialog dialog = builder.create();

        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        HelperApp helperApp = new HelperApp(context);
        Typeface typeface = helperApp.getFontText();
        textView.setTypeface(typeface);
    }

    /**
     * Metodo implementado para obtener la fecha de entrega del pedido
     * @param type
     * @return
     */
    public static String getFechaEntrega(String type, int tiempo_rep, boolean pedidoxenvases){
        // Only two hard-coded type values produce a date. It counts forward working days, skipping
        // Saturday and Sunday, then adds three calendar days when the order is not by containers.
        // For example, tiempo_rep 2 starting on a Friday reaches Tuesday and then the following
        // Friday. Any other type returns "".
        String ret = "";
        switch (type){
            case "rwsdemo":
            case "cliente-beta":
                try {
                    SimpleDateFormat setDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    Calendar c = Calendar.getInstance(); // Get the instance of calender
                    int workDays = 0;
                    // Orders by containers always use 3 working days. Because the loop is
                    // do-while, a tiempo_rep of 0 still moves forward at least one working day.
                    int days = (pedidoxenvases)?3:tiempo_rep;
                    do {
                        c.add(Calendar.DATE, 1); // Incrementing the date by 1 day each time

                        // If it is a saturday or sunday, then do nothing.
                        // Otherwise, working day count is incremented.
                        // Loop continues till the counter reaches the number of working days we want.
                        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

                        } else {
                            workDays++;
                        }

                    } while (workDays < days);

                    if(!pedidoxenvases){
                        c.add(Calendar.DAY_OF_MONTH, 3);
                    }

                    ret = setDateFormat.format(c.getTime());
                }catch (Exception ex){

                }
                break;
        }

        return ret;
    }

    /**
     * Verificamos si cumple la condicion
     * @param condicion
     * @param usuario
     * @param cliente
     * @param product
     * @return
     */
    public static boolean cumpleCondicion(String condicion, UsuarioModel usuario, ClienteModel cliente, ProductMinModel product){
        // The condition has the form "target;getterName;expressionTail", for example
        // "cliente;getX;>5". The target is the client, product or user model, and the tail is
        // evaluated by cumpleCondicion2. Fewer than three parts make parts[1] or parts[2] throw
        // here, before any catch. An unknown target leaves modelo null, which gives false.
        GenericModel modelo = null;
        String[] parts = condicion.split(";");
        switch (parts[0]){
            case "cliente":
                modelo = cliente;
                break;
            case "producto":
                modelo = product;
                break;
            case "usuario":
                modelo = usuario;
                break;
        }
        return cumpleCondicion2(modelo,parts[1],parts[2]);
    }

    /**
     * Obtenemos si se cumple la condicion
     * @param instance
     * @param methodName
     * @param condicion
     * @return
     */
    private static boolean cumpleCondicion2(Object instance, String methodName, String condicion){
        // Calls the public no-argument getter by reflection, appends the tail, and evaluates the
        // result with EvalEx. For example, a getter returning "7" with tail ">5" evaluates "7>5".
        // The getter must return a String. Any failure, including a null instance, is caught and
        // gives false.
        boolean ret = false;
        try {

            Method method = instance.getClass().getMethod(methodName);

            String funcion = (String) method.invoke(instance)+condicion;

            BigDecimal exp = new Expression(funcion).eval();

            // BigDecimal.equals also compares scale, so only a result of exactly 1 with scale 0
            // counts as true.
            ret = exp.equals(new BigDecimal(1));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Obtenemos el stock para un articulo en el jsonArray
     * @param jsonArray
     * @param codigo
     * @return
     */
    public static String getStockForJsonArray(JSONArray jsonArray, String codigo){
        // Linear scan that returns the "stock" text of the first element whose "codigo" matches,
        // or "" when none does. Both fields go through getFieldJson, so its comma cut-off applies
        // here too.
        String retorno = "";
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String str_aux = getFieldJson("codigo", jsonArray.getString(i));
                if(str_aux.equals(codigo)){
                    retorno = getFieldJson("stock", jsonArray.getString(i));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Obtenemos el precio para un articulo en el jsonArray
     * @param jsonArray
     * @param codigo
     * @return
     */
    public static String getPrecioForJsonArray(JSONArray jsonArray, String codigo, String listapre, String version){
        // A price matches only when codigo, listapre and version all equal the arguments, and the
        // first such element wins. Elements with the right code but another list or version are
        // skipped.
        String retorno = "";
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String str_aux = getFieldJson("codigo", jsonArray.getString(i));
                String str_listapre = getFieldJson("listapre", jsonArray.getString(i));
                String str_version = getFieldJson("version", jsonArray.getString(i));
                if(str_aux.equals(codigo) && str_listapre.equals(listapre) && str_version.equals(version) ){
                    retorno = getFieldJson("precio", jsonArray.getString(i));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Obtenemos los rubros/subrubros o especie/subespecie
     * @param productos
     * @return
     */
    public static List<Object> getRSRyESE(List<ProductModel> productos, boolean isrubros){
        // Returns three items in a list: the sorted distinct rubros (or especies), the sorted
        // distinct subrubros (or subespecies), and a map from each rubro to its distinct subrubros
        // in first-seen order. isrubros chooses which pair of product attributes is read.
        String str_r;
        String str_subr;

        List<Object> retorno = new ArrayList<>();
        List<String> rubros = new ArrayList<>();
        List<String> subrubros = new ArrayList<>();

        LinkedHashMap<String, ArrayList<String>> rubroysubrubros = new LinkedHashMap<>();

        ArrayList<String> aux;
        if (productos.size() > 0) {
            for (int i = 0; i < productos.size(); i++) {
                if (isrubros) {
                    str_r = productos.get(i).getRubro();
                    str_subr = productos.get(i).getSubRubro();
                } else {
                    str_r = productos.get(i).getEspecie();
                    str_subr = productos.get(i).getSubEspecie();
                }
                rubros.add(str_r);
                subrubros.add(str_subr);

                // Adds a subrubro to the rubro's list only if that exact string is not already
                // there. This check is case-sensitive, unlike removeDuplicate.
                if (rubroysubrubros.containsKey(str_r)) {
                    aux = rubroysubrubros.get(str_r);
                    if (!aux.contains(str_subr)) {
                        aux.add(str_subr);
                        rubroysubrubros.put(str_r, aux);
                    }
                } else {
                    aux = new ArrayList<>();
                    aux.add(str_subr);
                    rubroysubrubros.put(str_r, aux);
                }
            }
        }

        rubros = removeDuplicate(rubros);
        subrubros = removeDuplicate(subrubros);

        retorno.add(rubros);
        retorno.add(subrubros);
        retorno.add(rubroysubrubros);

        return retorno;
    }

    /**
     * Filtramos por rubro y subrubro
     * @param list
     * @return
     */
    private static List<String> removeDuplicate(List<String> list){
        // Duplicates are removed without regard to case, and the first-seen spelling is kept. The
        // result is then sorted in natural case-sensitive order. For example, ["b","A","a"] keeps
        // A and b and returns ["A","b"].
        Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(list);

        List<String> ret = new ArrayList<String>(set);
        Collections.sort(ret);
        return ret;
    }

    /**
     * Obtenemos los data segun el nombre del campo
     * @param jsonArray
     * @param name
     * @return
     */
    public static List<String> getDataForJsonArray(JSONArray jsonArray, String name){
        // Reads one field from every element through getFieldJson, keeping array order. Elements
        // without the field give "", so the output length always equals the array length unless
        // getString throws.
        List<String> stringArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                stringArrayList.add(getFieldJson(name, jsonArray.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringArrayList;
    }

    /**
     * Verifica si existe la URL enviada.
     * @param URLName
     * @return boolean
     */
    public static boolean existsURL(String URLName){
        // Sends a HEAD request without following redirects, so only a direct 200 response counts.
        // A redirect or any exception gives false. Like the other network calls, Android requires
        // this to run off the main thread.
        boolean bResult = false;
        try
        {
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            bResult = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Selection state shared by showDescuentos, the checkbox listener and getDataDescuento. It
     * holds the quantity and the three discount percentages of the chosen row.
     */
    private String cant = "";
    private String dto1 = "";
    private String dto2 = "";
    private String dto3 = "";

    /**
     * Set by showDescuentos. getDataDescuento and the checkbox listeners read rows from index 1
     * onward because index 0 is the header row.
     */
    private TableLayout table;
    /**
     * Builds the discount dialog view for one product: a header, product details shown or hidden
     * by precioventa flags, and one row per discount tier with quantity, the three discounts, the
     * resulting unit price and a checkbox. It clears any earlier selection and replaces the table
     * field.
     */
    public View showDescuentos(ClienteModel cliente, String grupo, String codigo, String descripcion, String codigoAlfa, double precioLista, String precioventa, String[] etiquetas, String cantenv){
        String total;
        String descuentos;

        cant = "";
        dto1 = "";
        dto2 = "";
        dto3 = "";

        LayoutInflater inflater = LayoutInflater.from(context);
        View listview = inflater.inflate(R.layout.dialog_listadescuentos, null);

        TextView txt_descripcion = (TextView) listview.findViewById(R.id.descripcion);
        TextView txt_codigo = (TextView) listview.findViewById(R.id.codigo);
        TextView txt_codigoalfa = (TextView) listview.findViewById(R.id.codigoalfa);
        TextView txt_tcodigo = (TextView) listview.findViewById(R.id.txtcodigo);
        TextView txt_tcodigoalfa = (TextView) listview.findViewById(R.id.txtcodigoalfa);
        TextView txt_tlista = (TextView) listview.findViewById(R.id.txtpreciolista);
        TextView txt_lista = (TextView) listview.findViewById(R.id.preciolista);

        try{
            // precioventa is a string of flag characters: character 0 shows the list price, 9 the
            // numeric code and 10 the alphanumeric code, and etiquetas at the same index can
            // relabel each one. A string that is too short throws, and the empty catch skips the
            // remaining visibility settings.
            if (!precioventa.substring(0,1).equals("1")){
                txt_tlista.setVisibility(View.GONE);
                txt_lista.setVisibility(View.GONE);
            }else
                if (!etiquetas[0].isEmpty()) txt_tlista.setText(etiquetas[0]+": ");

            if (!precioventa.substring(9,10).equals("1")){
                txt_tcodigo.setVisibility(View.GONE);
                txt_codigo.setVisibility(View.GONE);
            }else
                if (!etiquetas[9].isEmpty()) txt_tcodigo.setText(etiquetas[9]+": ");

            if (!precioventa.substring(10,11).equals("1")){
                txt_tcodigoalfa.setVisibility(View.GONE);
                txt_codigoalfa.setVisibility(View.GONE);
            }else
                if (!etiquetas[10].isEmpty()) txt_tcodigoalfa.setText(etiquetas[10]+": ");
        }catch (Exception e){}

        // Drops everything from the first underscore on, so a code "ABC_2" is shown as "ABC".
        String cod = (codigo.contains("_"))?codigo.substring(0,codigo.indexOf("_")):codigo;

        txt_descripcion.setText(descripcion);
        txt_codigo.setText(cod);
        txt_codigoalfa.setText(codigoAlfa);
        txt_lista.setText("$" + HelperApp.getFormatMonto(precioLista));

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // Each element is read as {discount1, discount2, discount3, quantity}.
        ArrayList<double[]> desc = databaseHelper.getDescuentosList(cliente,grupo,cantenv);

        table = (TableLayout) listview.findViewById(R.id.table);

        TableRow.LayoutParams param = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        TableRow tr = new TableRow(context);

        tr.setBackground(context.getDrawable(R.color.marron_back2));

        tr.setLayoutParams(param);

        TableRow.LayoutParams param1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        param1.rightMargin = 10;
        // Header cells go in the same column order the data rows use. getDataDescuento relies on
        // column 0 for quantity, 1 for discounts and 3 for the checkbox.
        addtxt(tr, "CANT", 13f, param1, Gravity.END, Typeface.BOLD);

        TableRow.LayoutParams param2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        param2.rightMargin = 10;
        addtxt(tr, "DTO %", 13f ,param2, Gravity.END, Typeface.BOLD);

        TableRow.LayoutParams param3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        addtxt(tr, "PRECIO", 13f, param3, Gravity.END, Typeface.BOLD);

        TableRow.LayoutParams param4 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
        addtxt(tr, "APLICAR", 13f, param4, Gravity.END, Typeface.BOLD);
        table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for(int i = 0; i <desc.size(); i++){
            double descuento= desc.get(i)[0], descuento2= desc.get(i)[1], descuento3= desc.get(i)[2];
            double cantidad= desc.get(i)[3];
            boolean checked = false;
            // Shows the three percentages as "a + b + c", with whole numbers shortened by
            // verificarDecimal. For example, 10.0 becomes "10". getDataDescuento later splits on
            // '+'.
            descuentos = verificarDecimal(String.valueOf(descuento))+" + "+verificarDecimal(String.valueOf(descuento2))+" + "+verificarDecimal(String.valueOf(descuento3));

            // Applies the three discounts in sequence and rounds to cents. sumdes is the
            // difference from the list price, so total is the discounted price. For example, 200
            // with 10, 5 and 0 goes to 180 and then 171, and is shown as "$171".
            Double aux = precioLista - ((precioLista*descuento)/100);
            aux = aux - ((aux*descuento2)/100);
            aux = getRound(aux-((aux*descuento3)/100));
            Double sumdes = (precioLista- aux);
            total = HelperApp.getFormatMonto(precioLista- sumdes);

            TableRow.LayoutParams param7 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            TableRow tr1 = new TableRow(context);
            tr1.setLayoutParams(param7);

            TableRow.LayoutParams param5 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            addtxt(tr1, String.valueOf((int)cantidad), 12f, param5, Gravity.END, Typeface.NORMAL);

            TableRow.LayoutParams param6 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            addtxt(tr1, descuentos, 12f, param6, Gravity.END, Typeface.NORMAL);

            TableRow.LayoutParams param8 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            addtxt(tr1, "$"+total, 12f, param8, Gravity.END, Typeface.NORMAL);

            TableRow.LayoutParams param9 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
            param9.leftMargin = 90;
            // The checkbox id is the tier index i, which starts at 0, while its row is table child
            // i+1 because of the header. The listener only compares ids, so the offset does not
            // matter there.
            addCheckBox(tr1,param9,i, checked);
            table.addView(tr1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return listview;
    }

    /**
     * Adds one bold or normal text cell with the given size, gravity and weight to the row.
     */
    private void addtxt(TableRow tr, String col1, float size, TableRow.LayoutParams param, int gravity, int typeface) {
        TextView txt = new TextView(context);
        txt.setText(col1);
        txt.setGravity(gravity);
        txt.setTextSize(size);
        txt.setLayoutParams(param);
        txt.setTypeface(null,typeface);
        tr.addView(txt);
    }

    /**
     * Single selection: checking a box unchecks the checkbox in column 3 of every other data row.
     * Unchecking a box, including the unchecks triggered here, clears the shared selection fields.
     * getDataDescuento re-reads the table anyway.
     */
    private void addCheckBox(TableRow tr, TableRow.LayoutParams param, int id, boolean checked) {
        final CheckBox ch = new CheckBox(context);
        ch.setGravity(Gravity.CENTER);
        ch.setLayoutParams(param);
        ch.setId(id);
        ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Starts at 1 to skip the header row, which has no checkbox at column 3.
                    for(int i = 1; i < table.getChildCount(); i++){
                        View child = table.getChildAt(i);
                        TableRow row = (TableRow) child;

                        if(row.getChildAt(3).getId() != ch.getId()){
                            ((CheckBox)row.getChildAt(3)).setChecked(false);
                        }
                    }
                }else{
                    cant = "";
                    dto1 = "";
                    dto2 = "";
                    dto3 = "";
                }
            }
        });
        tr.addView(ch);
    }

    /**
     * Fills a RunningAppProcessInfo with this process's state and compares its importance with
     * foreground. showNotification uses this to drop notifications while the app is backgrounded.
     */
    public static boolean isAppForegraund() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);

        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static String getDomainName(String url){
        String outPut = url;

        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            String scheme = uri.getScheme();
            outPut = (domain.startsWith("www.") ? domain.substring(4) : domain);

            outPut = scheme + "://" + outPut;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return outPut;
    }

    /**
     * Returns {quantity, discount1, discount2, discount3} from the first checked row, or four ""
     * when nothing is checked. It needs showDescuentos to have run on this same instance first, or
     * table is null.
     */
    public String[] getDataDescuento(){
        cant = "";
        dto1 = "";
        dto2 = "";
        dto3 = "";
        for(int i = 1; i < table.getChildCount(); i++){
            View child = table.getChildAt(i);
            TableRow row = (TableRow) child;
            if(((CheckBox)row.getChildAt(3)).isChecked()){
                cant = ((TextView) row.getChildAt(0)).getText().toString();
                // Splitting "10 + 5 + 0" on '+' gives "10 ", " 5 " and " 0". The parts keep their
                // surrounding spaces, so callers must trim them before parsing.
                String[] descuentos = ((TextView) row.getChildAt(1)).getText().toString().split("\\+");
                dto1 = descuentos[0];
                dto2 = descuentos[1];
                dto3 = descuentos[2];
                break;
            }
        }
        return new String[]{cant, dto1,dto2,dto3};
    }
}

/*
 * Runs a data sync between the app and a server as a started service that clients can also bind
 * to. onStartCommand picks automatic or manual mode and runs AsyncSyncData; its background step
 * walks the getTablas list and calls syncDataFromServer per table. Each response is written
 * through convertToJsonArray into local SQLite tables. onPostExecute then reports through
 * showNotify or showError and stops the service. The fields id, tipo, mac, result, showerror and
 * appconfigupdate are set during a run and read later by the reporting methods, so they only hold
 * meaning within one start of the service.
 */
package servicios;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import rennovo.lf.R;

import helper.AppConstant;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperAsyncData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelos.PendingModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSyncData extends Service {
    private final static String TAG = "SERVICE - SYNCDATA";

    /**
     * Regex-escaped form of SEPARATOR, for use with String.split, where a bare "|" would mean
     * alternation.
     */
    public final static String SEPARATOR_ESC = "\\|";
    public static final String SEPARATOR = "|";
    public static final String SEPARATOR2 = "-";

    /**
     * Path appended to the server base address for pulling table data; sendLastSinc uses its own
     * local path for the post.
     */
    public static String SYNC_URL = "/apphon/get/sinc";

    UsuarioModel usuarioModel;
    private String mac;
    private String tipo;
    /**
     * 1 for automatic and 0 for manual runs. It serves as the notification id, as the tipo query
     * value in sendLastSinc, and as the mode test in showNotify and onPostExecute.
     */
    private int id;
    /**
     * Set only when the appconfig table receives at least one row; showNotify then starts
     * DownloadImage.
     */
    private boolean appconfigupdate;
    /**
     * Whether the appregbor deletion list is requested; getTablas adds it first when true.
     */
    private boolean appregbor;
    /**
     * Set by syncDataFromServer when any table throws. It makes onPostExecute report an error, and
     * it stops showNotify from saving the last-sync date. showError clears it afterwards.
     */
    private boolean showerror = false;

    /**
     * Lets a bound client receive the dialog show and close calls. The field stays null until a
     * client sets it, and each use checks for null.
     */
    public void setCallbacks(ServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;
    }

    private ServiceCallbacks serviceCallbacks;
    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    /**
     * Row count of the last run, written by the background task. showNotify reads it to decide
     * whether a manual run saves its date.
     */
    private int result = 0;

    /**
     * Hands bound clients the running service instance so they can call setCallbacks.
     */
    public class LocalBinder extends Binder {
        public ServiceSyncData getService() {
            return ServiceSyncData.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults hold when the intent carries no extras. The try also absorbs a null intent,
        // which would throw on the first getStringExtra.
        String mode = "auto";
        this.appregbor = true;
        try {
            if (intent.getStringExtra("mode") != null)
                mode = intent.getStringExtra("mode");
            this.appregbor = intent.getBooleanExtra("appregbor", true);
        } catch (Exception e) {
        }
        // Reset on every start, so a DownloadImage launch reflects only this run's appconfig rows.
        appconfigupdate = false;
        HelperApp<UsuarioModel> helperApp = new HelperApp<>(getApplicationContext());
        this.usuarioModel = helperApp.getLastUser();

        // Any mode value other than "auto" is treated as manual.
        if (mode.equals("auto")) {
            this.tipo = "Automática";
            this.id = 1;
        } else {
            this.id = 0;
            this.tipo = "Manual";
        }
        // Without connectivity no task runs. The red notice uses the simple text, so the summary
        // line is empty.
        if (HelperApp.isOnline(this)) {
            this.mac = HelperApp.getMacAddr();
            new AsyncSyncData().execute(mode);
        } else {
            Log.e(TAG, "No hubo conexion a internet");
            int color = R.color.noti_rojo;
            String msj = "No se pudo realizar la sincronización debido a que el dispositivo no contaba con la conectividad requerida.";
            showNotify(this.id, "", color, msj);
        }

        // The default return keeps the service's normal restart behaviour. The service ends
        // through closeServices in onPostExecute, not here.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reports a completed sync to the server. It sends the device mac, the timestamp built by
     * showNotify, and id as tipo (1 auto, 0 manual) as query parameters on a POST. Any exception
     * from starting the request is swallowed, so the caller's notification flow continues.
     */
    public void sendLastSinc(String fecha) {
        String SYNC_URL = "/apphon/post/sinc";

        String auth = HelperApp.GetAuth(this);
        String Uri = String.format("%s%s?authorization=%s&mac=%s&fecha=%s&tipo=%s", new HelperApp(this).GetServer(), SYNC_URL, auth, mac, fecha, id);
        try {
            new HelperAsyncData().execute(Uri, "POST");
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows the result notification, then records state and alerts listeners. The color
     * decides whether the server is told of success. Only the green color used by onPostExecute
     * triggers sendLastSinc. The simple text, when not empty, replaces the default "Sincronización
     * <tipo> | <date>" body.
     */
    public void showNotify(int id, String msj, int color, String simple) {
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Timestamp for the server. The '+' stands in for a space, since the value goes straight
        // into a URL query.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df2 = new SimpleDateFormat("yyyy-dd-MM+HH:mm:ss", Locale.getDefault());
        Date date = c.getTime();
        String strdate = df.format(date);
        String strsend = df2.format(date);
        if (color == R.color.noti_verde) {
            sendLastSinc(strsend);
        }

        SharedPreferences pref = getSharedPreferences("PrimerLogin", MODE_PRIVATE);

        // Notifications are posted only while the app is in the foreground. Preferences,
        // broadcasts and callbacks below still run in every case.
        if (HelperApp.isAppForegraund()) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(getString(R.string.app_name2));
            if (simple.equals(""))
                bigTextStyle.bigText("Sincronización " + this.tipo + " | " + strdate);
            else
                bigTextStyle.bigText(simple);
            bigTextStyle.setSummaryText(msj);
            long[] vibrate = {100, 100, 100, 100};

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs an existing channel. Creating it again with the
            // same id is harmless, so it is done on each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                nManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder nBuilder = new android.support.v4.app.NotificationCompat.Builder(getBaseContext())
                    .setSmallIcon(R.mipmap.ic_launcher2)
                    .setContentTitle(getString(R.string.app_name2))
                    .setContentText(msj).setColor(getResources().getColor(color))
                    .setStyle(bigTextStyle)
                    .setVibrate(vibrate)
                    .setSound(uri)
                    .setChannelId(AppConstant.CHANNEL_ID)
                    .setWhen(System.currentTimeMillis());

            // Cancelling first means a repeated run of the same mode replaces its earlier notice
            // instead of stacking.
            nManager.cancel(id);
            nManager.notify(id, nBuilder.build());
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("processoff", true);

        // The visible last-sync date is saved only on a run without errors, and only for auto mode
        // or for a manual run whose result is non-zero. For example, a manual run that reports 0
        // rows leaves the stored date unchanged.
        if (!this.showerror)
            if (id == 1 || (this.result != 0 && id == 0)) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                edit.putString("date", df1.format(c.getTime()) + " hs");
            }
        edit.apply();
        // Each of these actions asks a listening screen to reload its pending lists or base view
        // after the sync.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        manager.sendBroadcast(new Intent("Recibos pendientes"));
        manager.sendBroadcast(new Intent("Pedidos pendientes"));
        manager.sendBroadcast(new Intent("Prsupuesto pendientes"));
        manager.sendBroadcast(new Intent("Base Activity"));
        if (serviceCallbacks != null) {
            serviceCallbacks.closeDialog();
        }
        // appconfig rows came in during this run, so the image download service is started to pick
        // up the new configuration.
        if (appconfigupdate) {
            Intent i = new Intent(this, DownloadImage.class);
            startService(i);
        }
    }

    /**
     * Fetches one table from the server and upserts its rows, returning how many rows were
     * written. The sentinel date "1900-00-00 00:00:00" requests a full sync (tipo=1). Any other
     * date requests changes since then (tipo=0), with the space turned into '+' for the query. On
     * an empty response it returns 0. Any exception sets showerror and also returns 0, so the
     * caller keeps going with the next table.
     */
    public int syncDataFromServer(String table, String date, String server, String auth) {
        int outPut = 0;
        boolean equals = date.equals("1900-00-00 00:00:00");
        String Uri = null;
        try {
            // full sync when there is no previous date
            int tiposync = 0;
            if (equals)
                tiposync = 1;
            // Requires usuarioModel to be non-null. onStartCommand loads it from the last stored
            // user before any task runs.
            Uri = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s", server, SYNC_URL, auth, this.mac, tiposync, date.replace(" ", "+"), table, this.usuarioModel.getidUsuario());
            URL uri = HelperApp.GetUrlFromUri(Uri);
            HttpURLConnection urlConnection = HelperApp.OpenConnection(uri, "POST");

            String serverResponse = HelperApp.ReadData(urlConnection);
            if (!serverResponse.isEmpty()) {
                String result = serverResponse;
                String syncTable = table;

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getBaseContext());
                String signo = "?";
                // Column used as each row's key in convertToJsonArray; tables whose switch case
                // sets nothing keep "codigo".
                String iden = "codigo";
                SQLiteStatement stmt = null;

                // Each case compiles an INSERT OR REPLACE with one placeholder per target column,
                // so a row with an existing key overwrites the stored one. A name with no case,
                // such as "appregbor", leaves stmt null. convertToJsonArray handles that table
                // without a statement.
                switch (syncTable) {
                    case "clientes":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO client VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "vendedores":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO vendor VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "transpor":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO transpor VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "domicili":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO address VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "productos":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO product VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        break;
                    case "stock":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO stock VALUES (" + signo + "," + signo + "," + signo + "," + signo + ")");
                        break;
                    case "dlistapr":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO dlistapr VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        break;
                    case "proveedores":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO proveedores VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "cuentasc":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO cuentasc VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        break;
                    case "empresas":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO empresas VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "empresasinternas":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO empresasinternas VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        break;
                    case "tiposres":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO tiposres VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "cencos":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO CentroCosto VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "id_rws";
                        break;
                    case "comprobantes":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO comprobantes VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "id_rws";
                        break;
                    case "condicio":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO condition VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "id_rws";
                        break;
                    case "dtoauto":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO dtoauto VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        iden = "id_rws";
                        break;
                    case "bancos":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO bancos VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "n_bco";
                        break;
                    case "appconfig":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO appconfig VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "id";
                        break;
                    case "appusers":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO appusers VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "id";
                        break;
                    case "giras":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO giras VALUES (" + signo + "," + signo + "," + signo + "," + signo + ")");
                        iden = "id";
                        break;
                    case "girasclientes":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO girasclientes VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        iden = "id";
                        break;
                    case "mpelectronico":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO mpelectronico VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "id";
                        break;
                    case "codbarra":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO codbarra VALUES (" + signo + "," + signo + "," + signo + "," + signo + ")");
                        iden = "coddun14";
                        break;
                    case "adicproduc":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO adicproduc VALUES (" + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                        iden = "campo";
                        break;
                    case "importeacopio":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO importeacopio VALUES (" + signo + "," + signo + "," + signo + ")");
                        break;
                    case "rubros":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO rubros VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "rubro";
                        break;
                    case "subrubros":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO subrubros VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "subrubro";
                        break;
                    case "filtroa":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO filtroa VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "filtroa";
                        break;
                    case "filtrob":
                        stmt = databaseHelper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO filtrob VALUES (" + signo + "," + signo + "," + signo + ")");
                        iden = "filtrob";
                        break;
                }
                outPut = convertToJsonArray(result, syncTable, iden, stmt);
                // A non-zero count for appconfig marks new configuration for showNotify to act on.
                if (table.equals("appconfig")) {
                    if (outPut != 0)
                        this.appconfigupdate = true;
                }
            } else
                Log.e(TAG, "Respuesta: " + serverResponse);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR EN SYNC Error: " + ex.toString());
            this.showerror = true;
            ex.printStackTrace();
        }
        return outPut;
    }

    /**
     * Syncs every table from its last stored update time, used in auto mode. After a user change
     * (the changeuser preference), every table gets the sentinel date and is fully reloaded.
     * Tables are processed in getTablas order, one request each.
     */
    public int syncAuto() {
        int response = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        String authBase64 = HelperApp.GetAuth(getApplicationContext());
        HelperApp<?> helperApp = new HelperApp<>(getApplicationContext());
        String server = helperApp.GetServer();

        List<String> tables = getTablas();
        SharedPreferences pref = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        boolean changeuser = pref.getBoolean("changeuser", false);

        for (int iCont = 0; iCont < tables.size(); iCont++) {
            String date = "1900-00-00 00:00:00";
            if (!changeuser) {
                // The deletion list tracks its own time in the connection record rather than in a
                // table's last row.
                if (tables.get(iCont).equals("appregbor")) {
                    Cursor cursor = databaseHelper.getLastConnection("APPREGBOR");
                    if (cursor != null) {
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            date = cursor.getString(1);
                        }
                        cursor.close();
                    }
                } else {
                    Cursor cursor = databaseHelper.GetLast(tables.get(iCont));
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String lastupdate = cursor.getString(1);
                        try {
                            // Keeps only the date and the first three time fields. If the value
                            // has no space-separated time part, the index error is caught and the
                            // sentinel date stays, so that table is fully reloaded. For example,
                            // "D 10:20:30" becomes "D 10:20:30", while "D" alone falls back to a
                            // full sync.
                            String[] faux = lastupdate.split(" ");
                            String[] haux2 = faux[1].split(":");
                            date = faux[0] + " " + haux2[0] + ":" + haux2[1] + ":" + haux2[2];
                        } catch (Exception e) {
                            Log.e(TAG, "No se puede separar fecha de hora");
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                }
            }
            syncDataFromServer(tables.get(iCont), date, server, authBase64);
        }

        return response;
    }

    /**
     * Manual mode, returning the number of pending local records plus all rows received.
     * onPostExecute uses a total of 0 to show the client dialog instead of a notification. Date
     * handling matches syncAuto, except that a table is first checked for any rows. Also, date is
     * first set to the raw stored value, so a value that cannot be split is sent as it is rather
     * than as the sentinel.
     */
    public int syncManual() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Counted up front so pending local records count toward the total even when the server
        // sends nothing new.
        Cursor cursor = databaseHelper.GetAll("pending");
        ArrayList<PendingModel> pendings = PendingModel.mapper(cursor);
        cursor.close();
        int response = pendings.size();

        String authBase64 = HelperApp.GetAuth(getApplicationContext());
        HelperApp<?> helperApp = new HelperApp<>(getApplicationContext());
        String server = helperApp.GetServer();

        List<String> tables = getTablas();
        SharedPreferences pref = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        boolean changeuser = pref.getBoolean("changeuser", false);

        for (int iCont = 0; iCont < tables.size(); iCont++) {
            String date = "1900-00-00 00:00:00";
            if (!changeuser) {
                if (tables.get(iCont).equals("appregbor")) {
                    cursor = databaseHelper.getLastConnection("APPREGBOR");
                    if (cursor != null) {
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            date = cursor.getString(1);
                        }
                        cursor.close();
                    }
                }

                else {
                    cursor = databaseHelper.GetAll(tables.get(iCont));
                    // An empty local table keeps the sentinel date and is therefore fetched in
                    // full.
                    boolean hasRows = cursor != null && cursor.getCount() > 0;
                    if (cursor != null)
                        cursor.close();
                    if (hasRows) {
                        cursor = databaseHelper.GetLast(tables.get(iCont));
                        if (cursor != null) {
                            cursor.moveToFirst();
                            date = cursor.getString(1);
                            String lastupdate = cursor.getString(1);
                            try {
                                String[] faux = lastupdate.split(" ");
                                String[] haux2 = faux[1].split(":");
                                date = faux[0] + " " + haux2[0] + ":" + haux2[1] + ":" + haux2[2];
                            } catch (Exception e) {
                                Log.e(TAG, "No se puede separar fecha de hora");
                            }
                            cursor.close();
                        }
                    }
                }
            }
            // Each table's row count adds to the total. Tables that failed add 0, and their error
            // shows through showerror.
            response += syncDataFromServer(tables.get(iCont), date, server, authBase64);
        }
        return response;
    }

    /**
     * Parses a response of the form {table: [row, ...]} and writes each row, returning how many
     * rows were processed. Each array element is re-read as its own object so its fields can be
     * picked by name. A JSONException, including a missing array for the table, stops the loop
     * early and returns the count reached so far. Rows already written stay in the database.
     */
    public int convertToJsonArray(String Json, String table, String key, SQLiteStatement stmt) {
        int resultcount = 0;
        try {
            JSONObject jsonObject = new JSONObject(Json);

            JSONArray jsonArray = jsonObject.getJSONArray(table);
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getBaseContext());
            String formattedDate = databaseHelper.getCurrentDate();
            // Opens the writable database once before the loop; the compiled stmt was created
            // against it.
            databaseHelper.getWritableDatabase();

            for (int i = 0; i < jsonArray.length(); i++) {
                String strValue = jsonArray.getString(i);
                JSONObject jsonObject1 = new JSONObject(strValue);

                switch (table) {
                    case "dlistapr":
                        // This table is stored without a key value; InsertData receives the whole
                        // object instead.
                        databaseHelper.InsertData(null, strValue, table, stmt, jsonObject1, formattedDate);
                        break;

                    // Each element names a table and a condition for rows to delete. After the
                    // last element the APPREGBOR connection record is updated. For example, with 3
                    // elements this happens at i = 2, because i + 1 == 3.
                    case "appregbor":
                        String code = jsonObject1.getString("tabla");
                        String code2 = jsonObject1.getString("sentencia");
                        databaseHelper.deleteRegistros(code, code2);
                        if (i + 1 == jsonArray.length())
                            databaseHelper.UpdateAppConfig("0", "APPREGBOR");
                        break;
                    // Keyed by the n_bco column chosen in syncDataFromServer, and stored with the
                    // name field as the value instead of the raw JSON.
                    case "bancos":
                        code = jsonObject1.getString(key);
                        String dataValue = jsonObject1.getString("nombre");
                        databaseHelper.InsertData(code, dataValue, table, stmt, jsonObject1, formattedDate);
                        break;
                    // Barcode rows go through their own insert with the product code, barcode and
                    // unit count.
                    case "codbarra":
                        String codigo = jsonObject1.getString("codigo");
                        String codbarra = jsonObject1.getString("codbarra");
                        String unidades = jsonObject1.getString("unidades");
                        databaseHelper.InsertCodBarra(codigo, codbarra, unidades, stmt, formattedDate);
                        break;
                    case "importeacopio":
                        codigo = jsonObject1.getString("codigo");
                        String imp = jsonObject1.getString("importeacopio");
                        databaseHelper.InsertData(codigo, imp, table, stmt, jsonObject1, formattedDate);
                        break;

                    // Other tables store the raw element text, keyed by the column chosen in
                    // syncDataFromServer.
                    default:
                        code = jsonObject1.getString(key);
                        databaseHelper.InsertData(code, strValue, table, stmt, jsonObject1, formattedDate);
                        break;
                }
                // Counts every element that reached its branch, including deletion entries.
                resultcount++;
            }
        } catch (JSONException e) {
            Log.e(TAG, "converttoarray " + e.toString());
            e.printStackTrace();
        }
        return resultcount;
    }

    /**
     * Shows the red failure notice for the current mode and then clears showerror. The clear comes
     * after showNotify, so the date-saving step sees the error and skips.
     */
    public void showError() {
        int color = R.color.noti_rojo;
        String msj = "Error en sincronización vuelva a intentar";
        showNotify(id, msj, color, "");
        this.showerror = false;
    }

    /**
     * Runs the table syncs off the main thread. onPreExecute and onPostExecute run on the main
     * thread around the work.
     */
    public class AsyncSyncData extends AsyncTask<String, Integer, Integer> {
        private long segundos;

        protected void onPreExecute() {
            Log.d(TAG, "FirstService started");
            // Start time in milliseconds for the elapsed-time message.
            segundos = Calendar.getInstance().getTime().getTime();
        }

        protected Integer doInBackground(String... mode) {
            // -1 marks a run in progress. It is overwritten by the returned count once the sync
            // finishes.
            ServiceSyncData.this.result = -1;
            if (mode[0].equals("auto"))
                ServiceSyncData.this.result = syncAuto();
            else
                ServiceSyncData.this.result = syncManual();
            return result;
        }

        /**
         * Chooses how to report the finished run. With no error, a manual run with a total of 0
         * asks the bound client to show its dialog. Every other run posts the green notice with
         * elapsed seconds. Any error, or an exception while reporting, goes to showError. The
         * service stops in every case.
         */
        public void onPostExecute(Integer result) {
            String msj = "Sincronización correcta";
            int color = R.color.noti_verde;
            try {
                if (!showerror) {
                    if (result == 0 && id == 0) {
                        if (serviceCallbacks != null) {
                            serviceCallbacks.showDialogFromService();
                        }
                    } else {
                        SharedPreferences pref = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
                        long seg = pref.getLong("seconds", 0);
                        // A non-zero "seconds" preference overrides the task's own start time, so
                        // the measured time can begin earlier than this task. For example, a start
                        // of 1,000,000 ms and a current time of 1,045,500 ms give (45,500) / 1000
                        // = 45 seconds, since integer division drops the remainder.
                        if(seg != 0) segundos = seg;
                        segundos = (Calendar.getInstance().getTime().getTime() - segundos) / 1000;
                        msj = msj + " | Tiempo " + segundos + " segundos";
                        showNotify(id, msj, color, "");
                        // Reset to 0 so the next run measures from its own start unless the
                        // preference is set again.
                        pref.edit().putLong("seconds", 0).apply();
                    }
                } else {
                    showError();
                }
            } catch (Exception e) {
                Log.e(TAG, "error1: " + e.toString());
                showError();
            }
            // Reached on every path, so the service stops after reporting. Any pending
            // notification or broadcast work was already done synchronously in showNotify.
            closeServices();
            Log.d(TAG, "sleep finished");
        }
    }

    /**
     * Order sets the request sequence. When enabled, the deletion list comes first, so its
     * deletions are applied before this run's inserts. A fresh list is built on each call, so
     * changing appregbor between runs changes what the next run requests.
     */
    public List<String> getTablas() {
        List<String> tables = new ArrayList<>();
        if (this.appregbor)
            tables.add("appregbor");
        tables.add("clientes");
        tables.add("appusers");
        tables.add("vendedores");
        tables.add("comprobantes");
        tables.add("condicio");
        tables.add("appconfig");
        tables.add("domicili");
        tables.add("empresas");
        tables.add("empresasinternas");

        tables.add("filtroa");
        tables.add("filtrob");

        //productos
        tables.add("productos");
        tables.add("stock");
        tables.add("dlistapr");
        tables.add("dtoauto");
        tables.add("codbarra");
        tables.add("rubros");
        tables.add("subrubros");
        //productos
        tables.add("cencos");
        tables.add("bancos");
        tables.add("mpelectronico");
        tables.add("transpor");

        tables.add("proveedores");
        tables.add("giras");

        tables.add("girasclientes");
        tables.add("cuentasc");

        tables.add("tiposres");
        tables.add("adicproduc");
        tables.add("importeacopio");

        return tables;
    }

    /**
     * Implemented by a bound client. showDialogFromService is called when a manual run brings
     * nothing, and closeDialog is called at the end of showNotify.
     */
    public interface ServiceCallbacks {
        void showDialogFromService();
        void closeDialog();
    }

    /**
     * Stops the started service. A client still bound to it keeps it alive until unbinding.
     */
    public void closeServices() {
        stopSelf();
    }
}

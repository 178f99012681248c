/*
 * Pulls "estprodped" rows from the server and merges them into the local database. When online,
 * onStartCommand loads the last user and the MAC address, then runs AsyncSyncData, whose
 * background step calls syncAuto and whose completion stops the service. For each table, syncAuto
 * chooses a full or an incremental sync from the last stored update and calls syncDataFromServer.
 * That method fetches JSON, splits it with convertToJsonArray into "code|json" strings, and
 * inserts or updates each row. The shared showerror flag decides whether the "changeuser"
 * preference is cleared afterwards.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSyncEst extends Service {
    private static final String TAG = "SERVICE - SYNCDATA";

    private final String SYNC_URL = "/apphon/get/sincest";
    /**
     * Set by any table sync that fails during a syncAuto pass, and reset at the start of each
     * pass.
     */
    private boolean showerror = false;

    /**
     * Bound clients get this binder so they can call the service's methods directly.
     */
    private final IBinder binder = new LocalBinder();
    private int result = 0;
    private String mac;
    UsuarioModel usuarioModel;

    public static final String SEPARATOR = "|";
    /**
     * Regex form of SEPARATOR for String.split, because a bare "|" matches the empty string and
     * would split between every character.
     */
    public static final String SEPARATOR_ESC = "\\|";

    public ServiceSyncEst() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When offline nothing is started, and the service stops itself.
        if (HelperApp.isOnline(this)) {
            // These fields must be set before syncDataFromServer runs, because it reads the user
            // id and MAC from them.
            usuarioModel = new HelperApp<UsuarioModel>(getApplicationContext()).getLastUser();
            mac = HelperApp.getMacAddr();
            new AsyncSyncData().execute();
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public class AsyncSyncData extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "FirstService started");
        }

        @Override
        protected Integer doInBackground(String... mode) {
            // Runs the whole sync on the AsyncTask worker thread.
            result = syncAuto();
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Stops the service on the main thread once syncAuto returns, whether or not a table
            // failed.
            closeServices();
            Log.d(TAG, "sleep finished");
        }
    }

    /**
     * ACCEDE A LOS METODOS del service
     */
    public class LocalBinder extends Binder {
        public ServiceSyncEst getService() {
            return ServiceSyncEst.this;
        }
    }

    public int syncDataFromServer(String table, String date, String server, String auth) {
        int outPut = 0;
        // The date "1900-00-00 00:00:00" that syncAuto passes asks for a full sync (tipo=1). Any
        // other date sends tipo=0, a partial sync, together with that date.
        boolean sincronizacionTotal = date.equals("1900-00-00 00:00:00");
        try {
            int tiposync = sincronizacionTotal ? 1 : 0; //sincronización 0 parcial 1 total

            int serverCount = 0;

            // Spaces in the date become "+", the form encoding of a space. The other values go
            // into the query string unchanged.
            URL url = HelperApp.GetUrlFromUri(
                    String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s",
                            server,
                            SYNC_URL,
                            auth,
                            mac,
                            tiposync,
                            date.replace(" ", "+"),
                            table,
                            usuarioModel.getidUsuario()));

            HttpURLConnection urlConnection = HelperApp.OpenConnection(url, "POST"); // Metodo por POST
            String serverResponse = HelperApp.ReadData(urlConnection);

            // An empty reply stores nothing and returns 0 without setting showerror.
            if (!serverResponse.isEmpty()) {
                String result = serverResponse;
                String syncTable = table;
                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());

                ArrayList<String> dataServer = null;
                switch (syncTable) {
                    case "estprodped":
                        dataServer = convertToJsonArray(result, syncTable, "cliente");
                        break;
                }

                if (dataServer != null) {
                    // The count returned is the number of entries the server sent, not the number
                    // stored, so a row that fails below still counts.
                    serverCount = dataServer.size();
                }
                int cont = 0;
                while (dataServer != null && cont < dataServer.size()) {
                    try {
                        // A limit of 2 splits only at the first pipe, so "17|{...}" gives code
                        // "17" and keeps the JSON whole even if it contains pipes.
                        String[] data = dataServer.get(cont).split(SEPARATOR_ESC, 2);
                        String code = data[0];
                        String json = data[1];
                        switch (syncTable) {
                            case "estprodped":
                                SQLiteStatement insertStatement;
                                String signo = "?";
                                // Seven columns: NULL first, then six placeholders that InsertData
                                // binds.
                                insertStatement = db.getWritableDatabase().compileStatement(
                                        "INSERT INTO " + syncTable + " VALUES (NULL," + signo + "," + signo + "," + signo + "," + signo + "," + signo + "," + signo + ")");
                                Cursor cursor = db.getEstProdPed(json);

                                // A row that getEstProdPed finds is updated using the value in its
                                // first column; otherwise the JSON is inserted as a new row.
                                if (cursor != null && cursor.getCount() <= 0) {
                                    db.InsertData(code, json, syncTable, insertStatement, new JSONObject(json), db.getCurrentDate());
                                } else {
                                    cursor.moveToFirst();
                                    db.UpdateData(cursor.getString(0), json, syncTable);
                                }
                                cursor.close();
                                insertStatement.close();
                                break;
                        }

                    } catch (Exception ex) {
                        Log.e(TAG, "for insert " + ex.toString());
                        ex.printStackTrace();
                    }
                    cont++;
                }
            } else {
                Log.e(TAG, "Respuesta: " + serverResponse);
            }
            outPut = serverCount;
        } catch (Exception ex) {
            Log.e(TAG, "ERROR EN SYNC Error: " + ex.toString());
            showerror = true;
            ex.printStackTrace();
        }
        return outPut;
    }

    public int syncAuto() {
        int response = 0;
        showerror = false;

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        String authBase64 = HelperApp.GetAuth(getApplicationContext());
        String server = new HelperApp<>(getApplicationContext()).GetServer();
        List<String> tables = getTablas();
        SharedPreferences pref = this.getSharedPreferences("PrimerLogin", 0);
        // While "changeuser" is true, every table is synced in full from the start date, whatever
        // is stored locally.
        boolean changeuser = pref.getBoolean("changeuser", false);

        for (int iCont = 0; iCont < tables.size(); iCont++) {
            String date = "1900-00-00 00:00:00";
            Cursor cursor = db.GetLast(tables.get(iCont));

            if (!changeuser && (cursor != null && cursor.getCount() > 0)) {
                cursor.moveToFirst();
                // Column 1 of the last row is rebuilt as "date hh:mm:ss". A value with no
                // space-separated time part throws on faux[1], and the full-sync date is kept.
                String lastupdate = cursor.getString(1);
                try {
                    String[] faux = lastupdate.split(" ");
                    String[] haux2 = faux[1].split(":");
                    date = faux[0] + " " + haux2[0] + ":" + haux2[1] + ":" + haux2[2];
                } catch (Exception e) {
                    Log.e(TAG, "No se puede separar fecha de hora");
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            syncDataFromServer(tables.get(iCont), date, server, authBase64);
        }

        // The flag is cleared once every table has been synced without error.
        if (!showerror) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("changeuser", false);
            edit.apply();
        }

        return response;
    }

    /**
     * Reads the array stored under the table name in the reply. Each element is prefixed with the
     * value HelperApp.getFieldJson gives for key, joined by SEPARATOR. A JSONException stops the
     * loop and returns the entries gathered so far, possibly none.
     */
    public ArrayList<String> convertToJsonArray(String Json, String table, String key) {
        ArrayList<String> data = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(Json);
            JSONArray jsonArray = jsonObject.getJSONArray(table);
            String strValue;
            for (int i = 0; i < jsonArray.length(); i++) {
                strValue = jsonArray.getString(i);
                switch (table) {
                    case "estprodped":
                        String code = HelperApp.getFieldJson(key, strValue);
                        data.add(code + SEPARATOR + strValue);
                        break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "converttoarray " + e.toString());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Tables that syncAuto walks, in order. Only "estprodped" is handled by the switches in
     * syncDataFromServer and convertToJsonArray.
     */
    public List<String> getTablas() {
        List<String> tables = new ArrayList<>();
        tables.add("estprodped");
        return tables;
    }

    public void closeServices() {
        stopSelf();
    }
}

/*
 * Sends one expense to the server on a background thread and records the outcome locally. The
 * caller supplies a parcelable expense under "gasto" and a mode string. The worker serializes the
 * expense to JSON, picks an endpoint and form body from the mode, posts it, and reads a "res" code
 * from the JSON reply. That code decides how pending rows of type "EXP" and "EXP_ENV" are changed
 * in DatabaseHelper, which status notification is shown, and which local broadcasts go out so
 * listening screens can refresh. The worker then stops the service with its own startId.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import rennovo.lf.R;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import modelos.ExpenseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only as a started service: all input comes from the start intent's extras, and the work
 * happens on a thread it creates.
 */
public class ServiceSendExpense extends Service {

    private static final String TAG = "SRV - Envio Gasto";

    /**
     * Each path is appended to the base address from HelperApp.GetServer; the mode alone decides
     * which of the three is used.
     */
    private final String SYNC_URL = "/apphon/insertar/gasto";
    private final String SYNC_URL_EDITAR = "/apphon/editar/gasto";
    private final String SYNC_URL_BORRAR = "/apphon/borrar/gasto";

    /**
     * Binding is refused by throwing, so callers have to use startService with the extras read
     * below.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns right after starting a worker thread, so each start gets its own thread. The intent
     * and startId are captured for that thread, and stopSelf(startId) only stops the service if no
     * newer start has arrived since.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty when the request fails, times out or returns unparsable JSON; the
                // empty value then falls into the pending branch of the result handling.
                String res = "";
                Log.d(TAG, "--------- Inicio");
                ExpenseModel gasto = intent.getParcelableExtra("gasto");
                // Holds the expense JSON for insert and edit; the delete case replaces it with the
                // user's JSON.
                String data = new HelperApp<ExpenseModel>(getApplicationContext()).convertToJson(gasto);
                String mode = intent.getStringExtra("mode");
                String urlservicio = "";

                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                // The expense number is used when it is non-null and non-empty; otherwise a fixed
                // placeholder is shown.
                String noti_titulo = String.format("Gasto | %s", (gasto.getNroGasto() != null && !gasto.getNroGasto().equals("")) ? gasto.getNroGasto() : "(XXXX-XXXXXXXX)");
                String noti_msj = String.format("%s | Enviado", gasto.getDate());
                // Starts as the success colour; the error and pending branches overwrite it with
                // red or yellow.
                int noti_icono = R.color.noti_verde;
                // Derived from the expense number, so every notification from this run shares one
                // id unless the catch after setNroGasto replaces it.
                int id = HelperApp.getIdNotification(gasto.getNroGasto());
                try {
                    // An edit of an expense whose enable flag is "3" is sent to the insert
                    // endpoint as "onlyServer". In that mode a failed send is not queued again as
                    // a pending "EXP" row.
                    if (mode.equals("Editar") && gasto.getEnable().equals("3")) {
                        mode = "onlyServer";
                    }
                    // The auth value is URL-encoded once here and reused in every form body below.
                    String Auth64 = URLEncoder.encode(HelperApp.GetAuth(getApplicationContext()), "UTF-8");
                    String parameters = "";
                    switch (mode) {
                        case "onlyServer":
                        // "onlyServer" and "Enviar" post the same body to the same insert
                        // endpoint; they differ only in how the local rows are handled afterwards.
                        case "Enviar":
                            parameters = "authorization=" + Auth64 + "&mac=" + HelperApp.getMacAddr() + "&data=" + URLEncoder.encode(data, "UTF-8");
                            urlservicio = SYNC_URL;
                            break;
                        case "Editar":
                            // An edit adds the expense id so the server can target the existing
                            // record.
                            parameters = "authorization=" + Auth64 + "&mac=" + HelperApp.getMacAddr() + "&data=" + URLEncoder.encode(data, "UTF-8") + "&id=" + gasto.getId();
                            urlservicio = SYNC_URL_EDITAR;
                            break;
                        case "Borrar":
                            // A delete sends the user object as data rather than the expense, and
                            // the expense is identified only by its id.
                            data = new HelperApp<>(getApplicationContext()).convertToJson(gasto.getUsuario());
                            parameters = "authorization=" + Auth64 + "&mac=" + HelperApp.getMacAddr() + "&id=" + gasto.getId() + "&data=" + URLEncoder.encode(data, "UTF-8");
                            urlservicio = SYNC_URL_BORRAR;
                            break;
                    }

                    // Starts empty, so the later json.has checks are false whenever no reply was
                    // parsed.
                    JSONObject json = new JSONObject();
                    // Network failures are only logged; the result handling below still runs
                    HttpURLConnection urlconn = null;
                    try {
                        // The full URL is the server base followed by the path chosen above, for
                        // example the base plus "/apphon/borrar/gasto" for a delete.
                        String url = String.format("%s%s", new HelperApp(getApplicationContext()).GetServer(), urlservicio);
                        URL url1 = HelperApp.GetUrlFromUri(url);
                        urlconn = (HttpURLConnection) url1.openConnection();

                        urlconn.setDoOutput(true);
                        urlconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlconn.setRequestMethod("POST");
                        // A connect or read that takes longer than 10 seconds throws into the
                        // catch below, which leaves res empty.
                        urlconn.setConnectTimeout(10000); // millis
                        urlconn.setReadTimeout(10000); // millis

                        OutputStreamWriter output = new OutputStreamWriter(urlconn.getOutputStream());
                        output.write(parameters);
                        output.flush();
                        output.close();
                        // 999 is a non-OK sentinel: if getResponseCode throws, the body is not
                        // read and only "ERROR" is logged.
                        int responseCode = 999;
                        try {
                            responseCode = urlconn.getResponseCode();
                        } catch (Exception e) {
                        }
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStreamReader igreader = new InputStreamReader(urlconn.getInputStream());
                            BufferedReader reader = new BufferedReader(igreader);
                            StringBuilder stringBuilder = new StringBuilder();

                            String inputLine;

                            // readLine drops line terminators, so each line gets '\n' back; the
                            // extra whitespace does not affect the blank check or the JSON parse.
                            while((inputLine = reader.readLine()) != null){
                                stringBuilder.append(inputLine + '\n');
                            }
                            String response = stringBuilder.toString();
                            igreader.close();
                            reader.close();
                            //{"res":"1"}
                            try {
                                // A blank body, a missing "res" key or invalid JSON all leave res
                                // empty.
                                if (response != null && response.trim().length() > 0) {
                                    json = new JSONObject(response);
                                    res = json.getString("res");
                                } else {
                                    Log.i(TAG, "Respuesta del servidor NULA");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("INFO", "ERROR");
                        }
                    } catch (Exception e) {
                        Log.i("INFO EX", String.valueOf(e.getMessage()));
                    } finally {
                        if (urlconn != null) {
                            urlconn.disconnect();
                        }
                    }

                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                    String msjerror="";
                    // "Borrar" has its own handling; every other mode ("Enviar", "Editar",
                    // "onlyServer") goes through the default case.
                    switch (mode) {
                        case "Borrar":
                            boolean push = false;
                            // With "2", the local row is looked up first as "EXP" and then as
                            // "EXP_ENV". The "Borrado" notification appears when either delete
                            // removes a row, and the red error appears when neither does.
                            if(res!=null && res.equals("2")) {
                                push = true;
                                if(db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP", true,gasto.getEnable()) > 0){
                                    HelperApp.showNotification(getApplicationContext(), noti_titulo, String.format("%s | Borrado", gasto.getDate()), id, noti_icono);
                                }else if(db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP_ENV", true,gasto.getEnable()) > 0){
                                    HelperApp.showNotification(getApplicationContext(), noti_titulo, String.format("%s | Borrado", gasto.getDate()), id, noti_icono);
                                }
                                else{
                                    //Falla el borrado.
                                    HelperApp.showNotification(getApplicationContext(), noti_titulo, String.format("%s | Error al borrar", gasto.getDate()), id, R.color.noti_rojo);

                                }

                            }
                            // With "3", only a red "Imposible borrar" notification is shown; the
                            // database is left untouched.
                            if(res != null && res.equals("3")){
                                push = true;
                                HelperApp.showNotification(getApplicationContext(), noti_titulo, String.format("%s | Imposible borrar", gasto.getDate()), id, R.color.noti_rojo);
                            }

                            // With "1", the sent copy is deleted without checking how many rows
                            // were removed, and "Borrado" is shown.
                            if(res != null && res.equals("1")){
                                push = true;
                                //Borrado con exito
                                //Se procede a borrar de Base SQLITE
                                db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP_ENV", true,gasto.getEnable());
                                HelperApp.showNotification(getApplicationContext(), noti_titulo, String.format("%s | Borrado", gasto.getDate()), id, noti_icono);
                            }
                            if (!mode.equals("onlyServer") && !mode.equals("Borrar")) {
                                db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP", true,gasto.getEnable());
                                db.InsertPendingData(gasto.getDate(), data, "EXP", gasto.getDate(), mode);
                            }
                            // push stays false for any other code, including the empty code after
                            // a network failure, so the user still gets a delete error.
                            if(!push)
                                HelperApp.showNotification(getApplicationContext(), noti_titulo, String.format("%s | Error al borrar", gasto.getDate()), id, R.color.noti_rojo);
                            break;

                        default:
                            // Receivers of "Generar Gasto" get the raw code and preview=true by
                            // default; the error branches switch preview off and add a message.
                            Intent intentpush = new Intent("Generar Gasto");
                            intentpush.putExtra("preview", true);
                            intentpush.putExtra("res", res);
                            // On success, edits and "onlyServer" sends remove their queued "EXP"
                            // row before the sent copy is stored as "EXP_ENV".
                            if (res != null && res.equals("1")) {
                                //Gasto Enviado Correctamente. Eliminar de la Base SQLITE PENDIENTE
                                if (mode.equals("onlyServer") || mode.equals("Editar")) {
                                    db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP", true,gasto.getEnable());
                                }
                                // A server-assigned "numero" becomes the expense number and the
                                // notification title, and data is serialized again so the stored
                                // sent copy carries that number.
                                if(json.has("numero")) {
                                    String num = json.getString("numero");
                                    noti_titulo = "Gasto | " + num;
                                    try {
                                        gasto.setNroGasto(num);
                                        data = new HelperApp<ExpenseModel>(getApplicationContext()).convertToJson(gasto);
                                    } catch (Exception e) {
                                        Date t_now = new Date();
                                        // Fallback id in whole seconds, reduced to fit an int; for
                                        // example 5000000 ms gives 5000 s, and the modulo leaves
                                        // 5000 unchanged.
                                        id = (int) ((t_now.getTime() / 1000L) % Integer.MAX_VALUE);
                                    }
                                }
                                // Deleting any "EXP_ENV" row with the same date arguments before
                                // inserting keeps a second sent copy from being added for this
                                // expense.
                                db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP_ENV", true,gasto.getEnable());
                                db.InsertPendingData(gasto.getDate(), data, "EXP_ENV", gasto.getDate(), mode);
                                HelperApp.showNotification(getApplicationContext(), noti_titulo, noti_msj, id, noti_icono);
                            } else if (res != null && res.equals("2")) {
                                if (mode.equals("onlyServer") || mode.equals("Editar")) {
                                    db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP", true,gasto.getEnable());
                                }
                                noti_titulo = "Se ha producido un error crítico";
                                noti_msj = String.format("El gasto %s no será enviado. Deberá Sincronizar y rehacer el Gasto.", (gasto.getNroGasto() != null && !gasto.getNroGasto().equals("")) ? gasto.getNroGasto() : "(XXXX-XXXXXXXX)");
                                if(json.has("mje")){
                                    noti_msj = json.getString("mje");
                                }
                                msjerror=noti_msj;
                                noti_icono = R.color.noti_rojo;
                                intentpush.putExtra("preview", false);
                                intentpush.putExtra("msj", noti_msj);
                                HelperApp.showNotification(getApplicationContext(), noti_titulo, noti_msj, id, noti_icono);
                            } else {
                                // With "9", a server "mje" is forwarded to the screen and preview
                                // is turned off; otherwise this branch behaves like any other
                                // failure.
                                if (res != null && res.equals("9")) {
                                    if (json.has("mje")) {
                                        intentpush.putExtra("preview", false);
                                        intentpush.putExtra("msj", json.getString("mje"));
                                    }
                                }
                                // Except for "onlyServer", the expense is stored again as an "EXP"
                                // pending row along with its mode: the old row is deleted, then
                                // the current JSON is inserted.
                                if (!mode.equals("onlyServer") && !mode.equals("Borrar")) {
                                    db.DeletePendingData(gasto.getDate(), gasto.getDate(), "EXP", true,gasto.getEnable());
                                    db.InsertPendingData(gasto.getDate(), data, "EXP", gasto.getDate(), mode);
                                }
                                noti_msj = String.format("%s | Pendiente", gasto.getDate());
                                noti_icono = R.color.noti_amarillo;
                                // share=false is set only in this pending branch.
                                intentpush.putExtra("share", false);
                                HelperApp.showNotification(getApplicationContext(), noti_titulo, noti_msj, id, noti_icono);
                            }
                            broadcaster.sendBroadcast(intentpush);
                            break;
                    }

                    // "Gasto pendientes" goes out in every mode once the outcome is handled; its
                    // msj is empty unless the "2" branch of the default case set msjerror.
                    broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                    Intent intent_individual = new Intent("Gasto pendientes");
                    intent_individual.putExtra("msj", msjerror);
                    broadcaster.sendBroadcast(intent_individual);

                    // When the "update actividades" extra is absent, the refresh broadcast is
                    // sent; when it is present, the broadcast is sent only if the extra is true.
                    if(intent.hasExtra("update actividades")) {
                        boolean update = intent.getBooleanExtra("update actividades",false);
                        if(update) {
                            //Enviar broadcast
                            broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                        }
                    }else{
                        broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                    }

                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }

                Log.d(TAG, "FirstService Finished");
                stopSelf(startId);
            }
        }).start();

        // The worker thread stops the service once the send has finished.
        return super.onStartCommand(intent, flags, startId);
    }
}

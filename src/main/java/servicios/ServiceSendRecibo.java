/*
 * Sends one receipt to the server in a worker thread and records the outcome locally.
 * onStartCommand reads the receipt parcel and a mode extra, then builds a form-encoded POST body
 * and picks an endpoint for that mode. It posts the body and takes the "res" field of the JSON
 * reply. A second switch updates pending data through DatabaseHelper ("REC" for receipts still to
 * send, "REC_ENV" for sent ones), shows a notification, and sends local broadcasts so screens can
 * refresh. Each start runs its own thread, and that thread stops only its own start id when it
 * finishes.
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;

import modelos.ReciboModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendRecibo extends Service {
    private final String SYNC_URL = "/apphon/insertar/recibo";
    private final String SYNC_URL_EDITAR = "/apphon/editar/recibos";
    private final String SYNC_URL_BORRAR = "/apphon/borrar/recibos";
    private static final String TAG = "Servicio Recibo";

    /**
     * URL-encodes a value as UTF-8 for the form body. String.valueOf turns null into the text
     * "null", so a null value is sent as "null". Java always supports UTF-8, so the fallback that
     * returns the raw text is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }


    public ServiceSendRecibo() {
    }

    /**
     * The service can only be started; binding to it throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The network call runs off the main thread because Android forbids network I/O there. The
        // thread uses the intent and startId captured from this call.
        Thread t = new Thread(new Runnable() {


            public void run() {
                Log.d(TAG, "Inicio...");
                ReciboModel recibo = intent.getParcelableExtra("recibo");
                // Until the server assigns a number, the title shows a placeholder: a receipt with
                // no number gets "Recibo | (XXXX-XXXXXXXX)".
                String titulo = "Recibo | "+(recibo.getNroRecibo() == null ? "(XXXX-XXXXXXXX)" : recibo.getNroRecibo());
                int color = R.color.noti_verde;
                String msjerror = "";

                // This one notification id is used for every notification this run shows, unless
                // the renumbering fallback further down replaces it.
                int id = HelperApp.getIdNotification(recibo.getNroRecibo());
                String data = new HelperApp<ReciboModel>(getApplicationContext()).convertToJson(recibo);
                String mode = intent.getStringExtra("mode");
                // An edit of a receipt whose enable value is "3" goes to the insert endpoint like
                // a new receipt. On success or reply "2" it still clears its "REC" row, but on any
                // other reply it is not queued again.
                if(mode.equals("Editar") && recibo.getEnable().equals("3"))mode = "onlyServer";

                intent.getParcelableArrayListExtra("imagenes");

                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                String SERVICIO = "";

                String authBase64 = encodeParam(HelperApp.GetAuth(getApplicationContext()));
                String parametros = "";


                // Each mode picks the endpoint and body; the four known modes all carry the
                // encoded credentials and the raw MAC address. Editar and Borrar add the receipt
                // id, and Borrar sends the user's JSON instead of the receipt. A mode outside
                // these four leaves both path and body empty, so the POST goes to the bare server
                // address.
                switch (mode) {
                    case "Editar":
                        //modifica un recibo solo en el servidor
                        parametros = "authorization=" + authBase64 +
                                "&mac=" + HelperApp.getMacAddr() +
                                "&data=" + encodeParam(data) + "&id=" + recibo.getId();
                        SERVICIO = SYNC_URL_EDITAR;
                        break;
                    case "Borrar":
                        //borra un recibo solo en el servidor
                        data = new HelperApp<>(getApplicationContext()).convertToJson(recibo.getUsuario());
                        parametros = "authorization=" + authBase64 +
                                "&mac=" + HelperApp.getMacAddr() +
                                "&id=" + recibo.getId() +
                                "&data=" + encodeParam(data);
                        SERVICIO = SYNC_URL_BORRAR;
                        break;
                    case "Enviar":
                    case "onlyServer":
                        parametros = "authorization=" + authBase64 +
                                "&mac=" + HelperApp.getMacAddr() +
                                "&data=" + encodeParam(data);
                        SERVICIO = SYNC_URL;
                        break;
                }
                // Starts as an empty object so the later has("numero") and has("mje") checks work
                // even when no reply was parsed.
                JSONObject jsonrespuesta = new JSONObject();
                int serverResponseCode;
                String uri;
                String respuesta = "";
                String numero = "";
                HttpURLConnection url = null;

                try {
                    uri = String.format("%s%s", new HelperApp(getApplicationContext()).GetServer(), SERVICIO);

                    // 999 means no status was read. If getResponseCode throws, the value stays
                    // 999, fails the 200 check and is logged as "Error ***999".
                    serverResponseCode = 999;
                    url = (HttpURLConnection) HelperApp.GetUrlFromUri(uri).openConnection();

                    url.setDoOutput(true);
                    url.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    url.setRequestMethod("POST");
                    // Each timeout is 10000 ms (10 s), which bounds a stalled connect or read. A
                    // timeout surfaces as an exception that the outer catch handles.
                    url.setConnectTimeout(10000);
                    url.setReadTimeout(10000);

                    // The writer is closed in finally so the request body is complete before the
                    // status is requested.
                    OutputStreamWriter os = new OutputStreamWriter(url.getOutputStream());
                    try {
                        os.write(parametros);
                        os.flush();
                    } finally {
                        os.close();
                    }

                    try {
                        serverResponseCode = url.getResponseCode();
                    } catch (Exception error) {
                    }

                    // Only a 200 reply is read. Any other status leaves respuesta empty, and the
                    // analysis then treats the send as failed.
                    if (serverResponseCode == 200) {
                        InputStreamReader isr = new InputStreamReader(url.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder stringBuilder = new StringBuilder();
                        String line = null;

                        try {
                            while ((line = bufferedReader.readLine()) != null) {
                                // Every line gets a trailing newline, so a reply made only of
                                // blank lines is non-empty, yet it trims to nothing and is logged
                                // as a null reply.
                                stringBuilder.append(line + "\n");
                            }
                        } finally {
                            isr.close();
                            bufferedReader.close();
                        }

                        String response = stringBuilder.toString();

                        try {

                            // The reply must contain "res". If it is missing, getString throws
                            // JSONException; jsonrespuesta keeps the parsed object and respuesta
                            // stays empty.
                            if (!(response == null || response.trim().length() <= 0)) {
                                jsonrespuesta = new JSONObject(response);
                                respuesta = jsonrespuesta.getString("res");
                            } else {
                                Log.i(TAG, "Respuesta del servidor NULA");
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        } catch (Exception e) {
                            Log.i(TAG, e.getMessage());
                        }

                    } else {
                        Log.i(TAG, "Error ***" + serverResponseCode);
                    }
                } catch (Exception e) {
                    // On any network error respuesta remains "", and the analysis still runs:
                    // Enviar and Editar are queued again and Borrar shows an error.
                    try {
                        Log.i(TAG, String.valueOf(e.getMessage()));
                    } catch (Exception ex) {
                        // Si no se puede registrar el error, no se procesa la respuesta
                        Log.i(TAG, ex.getMessage());
                        Log.d(TAG, "Fin");
                        return;
                    }
                } finally {
                    if (url != null) {
                        url.disconnect();
                    }
                }

                // Analiza la respuesta
                try {
                    Intent broadcast;
                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                    String msje = "";

                    String title = "";

                    // Borrar is handled on its own. Every other mode falls to default, including
                    // one that matched nothing in the first switch.
                    switch (mode) {
                        case "Borrar":
                            boolean min = false;
                            // For reply "2" to a delete, the local copy is removed, first trying
                            // the pending "REC" row and then the sent "REC_ENV" row. The
                            // notification reports an error only if neither delete removed a row.
                            if(respuesta != null && respuesta.equals("2")){
                                min = true;
                                if(db.DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable())>0){
                                    //Elimina de local el recibo ya eliminado remoto
                                    HelperApp.showNotification(getApplicationContext(), titulo, String.format("%s | Borrado", recibo.getFechaRecibo()),  id, color);

                                }else if(db.DeletePendingData(recibo.getFechaRecibo(), "", "REC_ENV", true, recibo.getEnable())>0){
                                    //Elimina de local el recibo ya eliminado remoto
                                    HelperApp.showNotification(getApplicationContext(), titulo, String.format("%s | Borrado", recibo.getFechaRecibo()),  id, color);

                                }else{
                                    HelperApp.showNotification(getApplicationContext(), titulo, String.format("%s | Error al borrar", recibo.getFechaRecibo()),  id, R.color.noti_rojo);
                                }
                            }
                            // Reply "3" shows a red "Imposible borrar" notification and changes no
                            // local rows.
                            if(respuesta != null && respuesta.equals("3")){
                                min = true;
                                HelperApp.showNotification(getApplicationContext(), titulo, String.format("%s | Imposible borrar", recibo.getFechaRecibo()),  id, R.color.noti_rojo);
                            }
                            // Reply "1" removes only the sent "REC_ENV" row and shows the deleted
                            // notification.
                            if(respuesta != null && respuesta.equals("1")){
                                //Eliminado exitosamente en el servidor remoto
                                min = true;
                                db.DeletePendingData(recibo.getFechaRecibo(), "", "REC_ENV", true, recibo.getEnable());
                                HelperApp.showNotification(getApplicationContext(), titulo, String.format("%s | Borrado", recibo.getFechaRecibo()),  id, color);
                            }
                            if(!mode.equals("onlyServer") && !mode.equals("Borrar")) {
                                db.DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable());
                                db.InsertPendingData(recibo.getFechaRecibo(), data, "REC", recibo.getFechaRecibo(), mode);
                            }

                            // min records whether a known reply was handled. An empty reply, or
                            // any code other than 1, 2 or 3, ends in a red error notification.
                            if(!min)HelperApp.showNotification(getApplicationContext(), titulo, String.format("%s Error al borrar", recibo.getFechaRecibo()),  id, R.color.noti_rojo);

                            broadcaster.sendBroadcast(new Intent("Recibos pendientes").putExtra("msj", msjerror));

                            // The activity-list refresh is sent when the extra is absent or true;
                            // only an explicit false suppresses it.
                            if(intent.hasExtra("update actividades")){
                                if(intent.getBooleanExtra("update actividades", false)){
                                    broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                                }
                            }else{
                                broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                            }
                            break;
                        default:

                            // The "Generar Recibo" broadcast starts with preview on and carries
                            // the raw reply. The failure branches below turn preview off and may
                            // add a message.
                            broadcast = new Intent("Generar Recibo");

                            broadcast.putExtra("preview", true);
                            broadcast.putExtra("res", respuesta);

                            title = String.format("%s | Enviado", recibo.getFechaRecibo());

                            // Reply "1" means success: the receipt is stored as sent under
                            // "REC_ENV" with the current JSON. An Editar or onlyServer send also
                            // drops its "REC" row, while an Enviar send deletes no "REC" row here.
                            if (respuesta != null && respuesta.equals("1")) {

                                //ENV - Enviado exitosamente
                                if (mode.equals("onlyServer") || mode.equals("Editar")) {
                                    db.DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable());
                                }

                                // When the server returns a number, it becomes the title and the
                                // receipt's number, and the receipt is serialised again so the
                                // stored "REC_ENV" row carries it.
                                if (jsonrespuesta.has("numero")) {
                                    numero = jsonrespuesta.getString("numero");
                                    titulo = "Recibo | "+numero;
                                    try {
                                        recibo.setNroRecibo(numero);
                                        data = new HelperApp<ReciboModel>(getApplicationContext()).convertToJson(recibo);
                                    } catch (Exception e) {
                                        // If renumbering or serialising fails, data keeps the JSON
                                        // from before the number was set. A new notification id is
                                        // then taken from the clock in seconds, reduced modulo
                                        // Integer.MAX_VALUE to fit an int: for example,
                                        // 3,000,000,000 becomes 852,516,353.
                                        Date d = new Date();
                                        long timestemp = ((d.getTime()/1000L)%Integer.MAX_VALUE);
                                        id = (int)timestemp;
                                    }
                                }
                                db.InsertPendingData(recibo.getFechaRecibo(), data, "REC_ENV", recibo.getFechaRecibo(), mode);
                                HelperApp.showNotification(getApplicationContext(), titulo, title,  id, color);
                            } else {
                                // Reply "2" is a critical error, and the receipt is not queued
                                // again. An Editar or onlyServer send also loses its "REC" row.
                                // The user is told to sync and redo the receipt, or is shown the
                                // server's "mje" text if there is one.
                                if (respuesta != null && respuesta.equals("2")) {
                                    if (mode.equals("onlyServer") || mode.equals("Editar")) {
                                        db.DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable());
                                    }
                                    titulo = "Se ha producido un error crítico";

                                    msje = String.format("El recibo %s no será enviado. Deberá Sincronizar y rehacerlo.", (recibo.getNroRecibo() == null ? "(XXXX-XXXXXXXX)" : recibo.getNroRecibo()));

                                    if (jsonrespuesta.has("mje")) {
                                        msje = jsonrespuesta.getString("mje");
                                    }
                                    color = R.color.noti_rojo;

                                    HelperApp.showNotification(getApplicationContext(), titulo, msje, id, color);
                                    broadcast.putExtra("preview", false);
                                    broadcast.putExtra("msj", msje);
                                    // Copying the message into msjerror makes the "Recibos
                                    // pendientes" and activity broadcasts below carry it too.
                                    msjerror = msje;


                                } else {

                                    // Any other reply counts as pending, including an empty one
                                    // after a failed request. Reply "9" with an "mje" field also
                                    // turns the preview off and passes that text on.
                                    if (respuesta != null && respuesta.equals("9")) {
                                        if (jsonrespuesta.has("mje")) {
                                            msje = jsonrespuesta.getString("mje");
                                            broadcast.putExtra("preview", false);
                                            broadcast.putExtra("msj", msje);
                                        }
                                    }

                                    // Enviar and Editar delete the "REC" pending data for the
                                    // receipt date and insert it again with the current JSON and
                                    // mode, so the receipt can be retried; onlyServer is not
                                    // queued.
                                    if (!mode.equals("onlyServer") && !mode.equals("Borrar")) {
                                        db.DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable());
                                        db.InsertPendingData(recibo.getFechaRecibo(), data, "REC", recibo.getFechaRecibo(), mode);
                                    }
                                    msje = String.format("%s | Pendiente", recibo.getFechaRecibo());
                                    if (jsonrespuesta.has("mje")) {
                                        msje = jsonrespuesta.getString("mje");
                                    }

                                    color = R.color.noti_amarillo;
                                    HelperApp.showNotification(getApplicationContext(), titulo, msje, id, color);
                                    broadcast.putExtra("share", false);
                                }
                            }
                            // numero stays empty unless a success reply carried one.
                            broadcast.putExtra("numero", numero);
                            broadcaster.sendBroadcast(broadcast);

                            broadcaster.sendBroadcast(new Intent("Recibos pendientes").putExtra("msj", msjerror));

                            if(intent.hasExtra("update actividades")){
                                if(intent.getBooleanExtra("update actividades", false)){
                                    broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                                }
                            }else{
                                broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                            }

                            break;
                    }

                } catch (Exception ex) {
                    Log.i(TAG, ex.getMessage());
                }

                Log.d(TAG, "Fin");
                // stopSelf(startId) stops the service only if no newer start has arrived, so sends
                // started by later intents keep it running.
                stopSelf(startId);
            }
        });

        t.start();

        // The worker thread stops the service once the send has finished.
        return super.onStartCommand(intent, flags, startId);
    }
}

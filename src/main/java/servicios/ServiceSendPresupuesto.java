/*
 * Sends one budget taken from the start intent to the server on a background thread and records
 * the outcome locally. The "mode" extra picks the endpoint and form fields, the model is posted as
 * URL-encoded JSON, and the reply's "res" field decides whether the local pending-data table gets
 * a "PRE" (still to send) or "PRE_ENV" (sent) row, or loses one. Each outcome shows a coloured
 * notification and sends local broadcasts so screens can refresh. The thread ends by calling
 * stopSelf with its own startId.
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
import java.net.URLEncoder;
import java.util.Date;

import modelos.PresupuestoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendPresupuesto extends Service {

    private static final String TAG = "SRV - Envio presupueso";

    private final String SYNC_URL = "/apphon/presupuesto/insert";
    private final String SYNC_URL_EDITAR = "/apphon/editar/presupuestos";
    private final String SYNC_URL_BORRAR = "/apphon/borrar/presupuestos";

    public ServiceSendPresupuesto() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers must use startService; a bindService call gets this
        // exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The network work runs off the main thread because Android rejects network I/O there.
        // onStartCommand returns at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String msj;
                String msj2;
                int color;

                // res stays "" when the request fails or the reply cannot be parsed, and "" leads
                // to the "pending" branch below. msjerror is only set when the server answers "2".
                String res = "";
                String msjerror = "";
                String unidad = "";

                Log.d(TAG, "--------- Inicio");

                // The extra must be present, because the calls on it before the try block are not
                // guarded.
                PresupuestoModel presupuesto = intent.getParcelableExtra("presupuesto");

                // CONVIERTO EL MODELO A TIPO JSON
                HelperApp<PresupuestoModel> helperApp = new HelperApp<PresupuestoModel>(getApplicationContext());
                String data = helperApp.convertToJson(presupuesto);

                String modo = intent.getStringExtra("mode");
                String SERVICIO = "";
                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                // The number is shown when it is non-null and non-empty; otherwise the placeholder
                // is shown.
                String title = String.format("Presupuesto | %s", presupuesto.getNroPresupuesto() != null && !presupuesto.getNroPresupuesto().equals("") ?
                        presupuesto.getNroPresupuesto() : "(XXXX-XXXXXXXX)");
                // These are the success text and colour; the error and pending branches overwrite
                // them.
                msj2 = String.format("%s | Enviado", presupuesto.getDate());
                color = R.color.noti_verde;

                Intent i = new Intent("Generar Presupuesto");
                i.putExtra("preview", true);
                i.putExtra("share", true);
                int idNotification = HelperApp.getIdNotification(presupuesto.getNroPresupuesto());

                //PRESUPUESTO EDITADO CON ESTADO 3: SOLO SE ENVIA AL SERVIDOR
                if (modo.equals("Editar") && presupuesto.getEnable().equals("3"))
                    modo = "onlyServer";

                // By now an edit of a budget whose enable flag is "3" has become "onlyServer". It
                // therefore goes to the insert endpoint and is not re-queued locally as "PRE".
                try {
                    // The token is URL-encoded because it travels in a form body; the MAC value is
                    // appended as returned.
                    String auth = URLEncoder.encode(HelperApp.GetAuth(getApplicationContext()), "UTF-8");

                    JSONObject jsonrespuesta = new JSONObject();

                    String urlParameters = "";
                    // "Enviar" and "onlyServer" share the insert URL. "Editar" also sends the
                    // budget id.
                    switch (modo) {
                        case "Enviar":
                        case "onlyServer":
                            urlParameters = "authorization=" + auth + "&mac=" + HelperApp.getMacAddr() +
                                    "&data=" + URLEncoder.encode(data, "UTF-8");
                            SERVICIO = SYNC_URL;
                            break;

                        case "Editar":
                            urlParameters = "authorization=" + auth + "&mac=" + HelperApp.getMacAddr() +
                                    "&data=" + URLEncoder.encode(data, "UTF-8") + "&id=" + presupuesto.getId();
                            SERVICIO = SYNC_URL_EDITAR;
                            break;

                        case "Borrar":
                            // For deletion the payload is the vendor's JSON rather than the
                            // budget's, and data keeps this value afterwards.
                            data = new HelperApp<>(getApplicationContext()).convertToJson(presupuesto.getVendor());
                            urlParameters = "authorization=" + auth + "&mac=" + HelperApp.getMacAddr() +
                                    "&id=" + presupuesto.getId() + "&data=" + URLEncoder.encode(data, "UTF-8");
                            SERVICIO = SYNC_URL_BORRAR;
                            break;
                    }

                    HttpURLConnection conn = null;
                    try {
                        // For example, base address plus "/apphon/presupuesto/insert" when
                        // sending.
                        conn = (HttpURLConnection) HelperApp.GetUrlFromUri(String.format("%s%s", new HelperApp<>(getApplicationContext()).GetServer(), SERVICIO)).openConnection();
                        conn.setDoOutput(true);

                        // Make server believe we are form data...
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        // The body must be fully written and the stream closed before the response
                        // code is requested.
                        OutputStreamWriter out = new OutputStreamWriter(
                                conn.getOutputStream());

                        out.write(urlParameters);
                        out.flush();
                        out.close();

                        // Read the response
                        int responseCode = 999;
                        try {
                            responseCode = conn.getResponseCode();
                        } catch (Exception ignored) {
                        }
                        if (responseCode == 200) {
                            InputStreamReader _is = new InputStreamReader(
                                    conn.getInputStream());
                            BufferedReader reader = new BufferedReader(_is);
                            StringBuilder sb = new StringBuilder();
                            String aux = "";

                            while ((aux = reader.readLine()) != null) {
                                sb.append(aux + "\n");
                            }

                            String temp = sb.toString();
                            _is.close();
                            reader.close();

                            try {
                                if (temp != null && temp.trim().length() > 0) {
                                    jsonrespuesta = new JSONObject(temp);
                                    // If "res" is missing, getString throws JSONException, which
                                    // is caught below. res then stays "", but jsonrespuesta
                                    // already holds the parsed object.
                                    res = jsonrespuesta.getString("res");
                                } else
                                    Log.i(TAG, "Respuesta del servidor NULA");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG, "Codigo de respuesta del servidor distinta de 200");
                        }
                    } catch (Exception ex) {
                        // Failures are only logged, and processing continues with whatever res
                        // holds, normally "".
                        Log.i("INFO EX", String.valueOf(ex.getMessage()));
                    } finally {
                        // The connection is released whether or not the exchange succeeded.
                        if (conn != null)
                            conn.disconnect();
                    }

                    // res is added to the broadcast intent.
                    i.putExtra("res", res);
                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());

                    //VERIFICO PARA LOS CASOS DE COMO DEBE RESPONDER
                    switch (modo) {
                        case "Borrar":
                            boolean comprobado = false;
                            //VERIFICO SI TUVO EXITO AL BORRAR SU ESTARA PENDIENTE DE ENVIO
                            if (res != null && res.equals("2")) {
                                // The queued "PRE" row is tried first. If the count is 0, the sent
                                // "PRE_ENV" row is tried. Green means one of them was deleted; red
                                // means neither matched.
                                comprobado = true;
                                //ORIGEN - INSERCION
                                if (db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE", true, presupuesto.getEnable()) > 0) {
                                    msj = String.format("%s | Borrado", presupuesto.getDate());
                                    HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, color);
                                }
                                //ORIGEN - ENVIO
                                else if (db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE_ENV", true, presupuesto.getEnable()) > 0) {
                                    msj = String.format("%s | Borrado", presupuesto.getDate());
                                    HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, color);
                                } else {
                                    msj = String.format("%s | Error al borrar", presupuesto.getDate());
                                    HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, R.color.noti_rojo);
                                }
                            }

                            //VERIFICO EL CASO IMPOSIBLE BORRAR
                            if (res != null && res.equals("3")) {
                                comprobado = true;
                                msj = String.format("%s | Imposible borrar", presupuesto.getDate());
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, R.color.noti_rojo);
                            }

                            //VERIFICO OK PARA BORRAR SU ESTARA PENDIENTE DE BORRADO
                            if (res != null && res.equals("1")) {
                                comprobado = true;
                                // The deleted-row count is ignored here, so "Borrado" is reported
                                // even when no local row matched.
                                db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE_ENV", true, presupuesto.getEnable());
                                msj = String.format("%s | Borrado", presupuesto.getDate());
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, color);
                            }

                            if (!modo.equals("onlyServer") && !modo.equals("Borrar")) {
                                db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE", true, presupuesto.getEnable());
                                db.InsertPendingData(presupuesto.getDate(), data, "PRE", presupuesto.getDate(), modo);
                            }

                            // comprobado is still false for any reply other than "1", "2" or "3".
                            if (!comprobado) {
                                msj = String.format("%s | Error al borrar", presupuesto.getDate());
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, R.color.noti_rojo);
                            }

                            // The deletion path sends no "Generar Presupuesto" broadcast; only the
                            // broadcasts after the switch follow.
                            break;

                        // This case covers "Enviar", "Editar" and "onlyServer". With reply "1",
                        // edited or server-only budgets drop their queued "PRE" row, and the
                        // budget is then stored as a "PRE_ENV" row.
                        default:
                            //VERIFICO SI TUVO EXITO AL GUARDAR SU ESTARA PENDIENTE DE ENVIO PARA INDICAR VISTO EN EL SERVIDOR
                            if (res != null && res.equals("1")) {
                                if (modo.equals("onlyServer") || modo.equals("Editar")) {
                                    db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE", true, presupuesto.getEnable());
                                }

                                if (jsonrespuesta.has("numero")) {
                                    unidad = jsonrespuesta.getString("numero");
                                    title = "Presupuesto | " + unidad;
                                    //VUELVO AL MODEL UNA VEZ QUE TENGO IDENTIFICADO EL N DE PRESUPUESTO
                                    try {
                                        presupuesto.setNroPresupuesto(unidad);
                                        data = new HelperApp<>(getApplicationContext()).convertToJson(presupuesto);
                                    } catch (Exception ignore) {
                                        //ID PARA LAS NOTIFICACIONES
                                        idNotification = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
                                    }
                                }

                                db.InsertPendingData(presupuesto.getDate(), data, "PRE_ENV", presupuesto.getDate(), modo);
                                HelperApp.showNotification(getApplicationContext(), title, msj2, idNotification, color);
                            }

                            //VERIFICO EL CASO DE ERROR - NO DEBO GUARDARLA DE NUEVO EN LA BASE DE DATOS
                            else if (res != null && res.equals("2")) {
                                // Reply "2" is a critical error and the budget is not kept for
                                // retry. Edited or server-only budgets lose their "PRE" row, and a
                                // plain send stores nothing.
                                if (modo.equals("onlyServer") || modo.equals("Editar")) {
                                    db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE", true, presupuesto.getEnable());
                                }

                                title = "Se ha producido un error crítico";

                                String numero = presupuesto.getNroPresupuesto();
                                msj2 = String.format("El presupuesto %s no será enviado. Deberá Sincronizar y rehacer el presupuesto.", numero != null && !numero.equals("") ?
                                        numero : "(XXXX-XXXXXXXX)");

                                // A server message in "mje" replaces the default explanation.
                                if (jsonrespuesta.has("mje"))
                                    msj2 = jsonrespuesta.getString("mje");

                                color = R.color.noti_rojo;
                                HelperApp.showNotification(getApplicationContext(), title, msj2, idNotification, color);

                                i.putExtra("preview", false);
                                i.putExtra("msj", msj2);

                                msjerror = msj2;
                            } else {
                                //INFORMO EL MENSAJE DEL SERVIDOR
                                if (res != null && res.equals("9") && jsonrespuesta.has("mje")) {
                                    // Any other reply lands here, including "" from a failed
                                    // request. Only "9" with "mje" forwards the server's message.
                                    i.putExtra("preview", false);
                                    i.putExtra("msj", jsonrespuesta.getString("mje"));
                                }

                                // For "Enviar" and "Editar", any existing "PRE" row is deleted
                                // before the current data is inserted, which leaves one pending
                                // copy for a later retry.
                                if (!modo.equals("onlyServer") && !modo.equals("Borrar")) {
                                    db.DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE", true, presupuesto.getEnable());
                                    db.InsertPendingData(presupuesto.getDate(), data, "PRE", presupuesto.getDate(), modo);
                                }

                                msj = String.format("%s | Pendiente", presupuesto.getDate());
                                // Yellow marks a budget still waiting to be sent, and sharing is
                                // disabled for it.
                                color = R.color.noti_amarillo;
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNotification, color);

                                i.putExtra("share", false);
                            }

                            // numero is "" unless the server returned a number with reply "1".
                            i.putExtra("numero", unidad);
                            broadcaster.sendBroadcast(i);
                            break;
                    }

                    // The pending list is always asked to refresh once the switch completes.
                    // msjerror is "" except after reply "2".
                    broadcaster.sendBroadcast(new Intent("Prsupuesto pendientes").putExtra("msj", msjerror));
                    //VERIFICO SI SE ENCUENTRO ASOCIADO A UNA ACTIVIDAD
                    if (intent.hasExtra("update actividades")) {
                        // Activities refresh when the extra is absent or true, and are skipped
                        // only when it is present and false.
                        if (intent.getBooleanExtra("update actividades", false)) {
                            broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                        }

                    } else
                        broadcaster.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                } catch (Exception e) {
                    // JSONException from reading "numero" or "mje", and encoding errors, end here;
                    // they skip the broadcasts that follow the failing step.
                    Log.i(TAG, e.getMessage());
                }

                Log.d(TAG, "FirstService Finished");
                // stopSelf(startId) stops the service only if no later start request has arrived,
                // so overlapping sends, each on its own thread, do not cut each other short.
                ServiceSendPresupuesto.this.stopSelf(startId);
            }
        });
        // Each start request gets its own thread, so several budgets can be sent at the same time.
        thread.start();

        // The thread does all the work and stops the service when it ends.
        return START_NOT_STICKY;
    }
}

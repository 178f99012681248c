/*
 * Sends one client record to the server as a form-encoded POST on a new thread, then updates the
 * pending table and shows a notification based on the reply. The mode extra selects the endpoint:
 * "Enviar" and "onlyServer" post to the create path, and "Editar" posts to the update path. The
 * reply's "res" field decides the outcome. "1" means success, "2" means a rejection that drops the
 * pending row, and anything else, including no reply, keeps or re-stores the client as pending. A
 * last step stores the server id returned by a create call. A local "Clientes pendientes"
 * broadcast then reports the result, and the thread stops this start of the service.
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
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import modelos.ClienteModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendCliente extends Service {
    private static final String TAG = "Servicio Cliente";

    /**
     * Paths appended to the server base returned by HelperApp.GetServer.
     */
    private final String SYNC_URL = "/apphon/cliente/ingresar";
    private final String SYNC_URL_EDITAR = "/apphon/cliente/actualizar";
    public ServiceSendCliente() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Closes a stream and discards any exception, so cleanup in a finally block cannot hide the
     * outcome; null is ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new Thread(new Runnable(){
            @Override
            public void run() {
                Log.d(TAG, "Inicio...");

                String serverResponse = null;
                String msjerror = "";
                String title;
                String msj = "";
                int color = R.color.noti_verde;

                // Extras are read on the worker thread: "cliente" (parcelable), "data" (the JSON
                // body built by the pending task) and "mode".
                ClienteModel suc = intent.getParcelableExtra("cliente");

                title = "Cliente | " + suc.getName();
                boolean update_id = true;
                // The CUIT is the pending-table key for this client in every delete and insert
                // below.
                String id = suc.getCuit();
                String idweb = "";
                // Notification id taken from the current epoch seconds modulo Integer.MAX_VALUE.
                // Two sends in the same second share an id, so the later notification replaces the
                // earlier one.
                int idNumber = (int) ((new Date().getTime()/1000) % Integer.MAX_VALUE);

                String datasend = intent.getStringExtra("data");
                String mode = intent.getStringExtra("mode");
                // An edit of a client still marked "3" is routed to the create path instead of the
                // update path.
                if(mode.equals("Editar") && suc.getEnable().equals("3") ){
                    mode = "onlyServer";
                }

                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                String SERVICIO = "";

                String authBase64 = android.net.Uri.encode(HelperApp.GetAuth(getApplicationContext()));

                String parameters = "";
                // Both branches build the same form body; only the endpoint differs.
                switch (mode) {
                    case "Enviar":
                    case "onlyServer":
                        parameters =  "authorization=" + authBase64 + "&mac=" + HelperApp.getMacAddr()+ "&data=" + android.net.Uri.encode(datasend);
                        SERVICIO = SYNC_URL;
                        break;
                    case "Editar":
                        parameters =  "authorization=" + authBase64 + "&mac=" + HelperApp.getMacAddr()+ "&data=" + android.net.Uri.encode(datasend);
                        SERVICIO = SYNC_URL_EDITAR;
                        break;
                }
                JSONObject jsonrespuesta = new JSONObject();
                HttpURLConnection conn = null;
                OutputStreamWriter wr = null;
                BufferedReader bufferedReader = null;


                try {

                    // Stays 999 if getResponseCode throws, which leads to the non-OK branch.
                    int serverResponseCode = 999;

                    String Uri = String.format("%s%s", new HelperApp(getApplicationContext()).GetServer(), SERVICIO);

                    URL url = HelperApp.GetUrlFromUri(Uri);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestMethod("POST");
                    // Connect and read each time out after 10 s. A timeout lands in the outer
                    // catch and leaves serverResponse null, which is treated as pending.
                    conn.setConnectTimeout(10 * 1000); //10 segundos
                    conn.setReadTimeout(10 * 1000); //10 segundos

                    wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    wr.write(parameters);
                    wr.flush();
                    wr.close();

                    try {
                        serverResponseCode = conn.getResponseCode();
                    } catch (Exception ex) {
                    }

                    // Only an HTTP 200 body is read; any other code is just logged.
                    if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                        InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                        bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String response = null;
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line + "\n");
                        }
                        response = stringBuilder.toString();
                        inputStreamReader.close();
                        bufferedReader.close();

                        try {
                            if (!(response == null) && response.trim().length() > 0) {
                                jsonrespuesta = new JSONObject(response);
                                serverResponse = jsonrespuesta.getString("res");
                                // Only create calls read a server id. A missing "id" raises
                                // JSONException, which is logged after "res" has already been
                                // stored.
                                if (mode.equals("Enviar") || mode.equals("onlyServer")) {
                                    idweb = jsonrespuesta.getString("id");
                                }
                            } else {
                                Log.i(TAG, "Respuesta del servidor NULA");
                            }
                        } catch (JSONException ex) {
                            Log.e(TAG, ex.toString());
                        }
                    } else {
                        Log.i(TAG, "Error ***" + serverResponseCode);
                    }

                } catch (Exception ex) {
                    Log.i(TAG, String.valueOf(ex.getMessage()));
                } finally {
                    closeQuietly(wr);
                    closeQuietly(bufferedReader);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Result handling sits in finally, so it also runs after network errors.
                    try {

                        msj = "Enviado";
                        // On "1", an edit gets its pending row replaced by one marked "2". For a
                        // create, the id update happens in the inner finally below.
                        if (!(serverResponse == null) && serverResponse.equals("1")) {
                            if(mode.equals("Editar")) {
                                db.DeletePendingData(id, "", "CLI", true, suc.getEnable());
                                suc.setEnable("2");
                                String data = new HelperApp(getApplicationContext()).convertToJson(suc);
                                db.InsertPendingData(id, data, "CLI", suc.getFechagestion(), mode);
                            }
                            HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);
                        } else if (!(serverResponse == null) && serverResponse.equals("2")){
                            update_id = false;
                            if(mode.equals("onlyServer") || mode.equals("Editar")) {
                                db.DeletePendingData(id, "", "CLI", true, suc.getEnable());
                            }

                            title = "Se ha producido un error crítico";
                            msj = String.format("El cliente %s no será enviado. Deberá Sincronizar y gestionar nuevamente el cliente.", suc.getName());
                            color = R.color.noti_rojo;

                            if(jsonrespuesta.has("mje")){
                                msj = jsonrespuesta.getString("mje");
                            }
                            msjerror=msj;
                            HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);
                       } else{
                           if(!mode.equals("onlyServer")) {
                               db.DeletePendingData(id, "", "CLI", true, suc.getEnable());
                               suc.setEnable("3");
                               String data = new HelperApp(getApplicationContext()).convertToJson(suc);
                               db.InsertPendingData(id, data, "CLI", suc.getFechagestion(), mode);
                           }
                            msj = String.format("%s | Pendiente", suc.getFechagestion());
                            color = R.color.noti_amarillo;
                            HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);
                        }

                        // Listeners get the error text, which is empty unless the result was "2",
                        // and the raw "res", which may be null.
                        Intent intent = new Intent("Clientes pendientes");
                        intent.putExtra("msj", msjerror);
                        intent.putExtra("res", serverResponse);

                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        localBroadcastManager.sendBroadcast(intent);

                    } catch (Exception ex) {
                        Log.i(TAG, ex.getMessage());
                    } finally {
                        // After a create whose reply held a non-empty id, the row is rewritten
                        // with idweb set and enable "2". This runs even if the notification block
                        // threw.
                        if((mode.equals("Enviar") || mode.equals("onlyServer")) && update_id){
                            if(!idweb.equals("")){
                                db.DeletePendingData(id, "", "CLI", true, suc.getEnable());
                                suc.setIdweb(idweb);
                                suc.setEnable("2");
                                String data = new HelperApp(getApplicationContext()).convertToJson(suc);
                                db.InsertPendingData(id, data, "CLI", suc.getFechagestion(), mode);
                            }
                        }
                    }
                    Log.d(TAG, "Fin");
                    // Stops only this start id, so other sends still in flight keep the service
                    // alive.
                    stopSelf(startId);
                }
            }
        }).start();



        // The worker thread stops the service once the send has finished.
        return super.onStartCommand(intent, flags, startId);
    }


}

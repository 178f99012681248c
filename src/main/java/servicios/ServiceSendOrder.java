/*
 * Sends, edits or deletes one order on the server on a background thread, then updates the local
 * pending-data rows, shows a notification and sends local broadcasts. onStartCommand reads the
 * "pedido" parcelable and a "mode" extra ("Enviar", "Editar", "Borrar", or "onlyServer" set
 * internally). It picks the insert, edit or delete path, using the acopio paths for acopio orders.
 * It POSTs form-encoded authorization, MAC address and data, and adds the order id for edits and
 * deletes. The "res" code in the reply decides whether DatabaseHelper records the order as sent,
 * drops it, or keeps it pending for a later send. The "Pedidos pendientes" broadcast follows, and
 * "Actualizar Mis Actividades" unless the "update actividades" extra is false.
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

import modelos.PedidoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSendOrder extends Service {
    private static final String TAG = "SRV - Envio Pedido";
    /**
     * These are the regular paths; run() uses the acopio paths in their place for acopio
     * orders.
     */
    private String SYNC_URL = "/apphon/pedidos/insert";
    private String SYNC_URL_EDITAR = "/apphon/editar/pedidos";
    private String SYNC_URL_BORRAR = "/apphon/borrar/pedidos";

    @Override
    public IBinder onBind(Intent intent) {
        // The service works only through onStartCommand; a bind request throws.
        throw new UnsupportedOperationException("Not yet implemented");

    }

    //Metodo de ejecucion de la tarea
    //intent: Informacion a sincronizar
    @Override
    public int onStartCommand(final Intent intent,int flags,final int startId){
        // The network call cannot run on the main thread that calls onStartCommand, so all the
        // work, including stopSelf, happens on this thread.
        new Thread(new Runnable() {
            public void run() {
                String serverResponse = "";
                Log.d(TAG,"--------- Inicio");
                PedidoModel pedido = intent.getParcelableExtra("pedido");
                HelperApp<PedidoModel> helperPedidoConvert = new HelperApp<PedidoModel>(getApplicationContext());
                String data = helperPedidoConvert.convertToJson(pedido);
                String mode = intent.getStringExtra("mode");
                String servicio = "";
                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                String msj = "";
                String msjerror = "";
                // The inner format yields "Pedido | %s" or "Pedido Acopio | %s", because %%
                // becomes a literal %. The outer format fills in the order number, or
                // "(XXXX-XXXXXXXX)" when the number is null or empty. For example, an acopio order
                // numbered 0001-00000042 gets "Pedido Acopio | 0001-00000042".
                String title = String.format(String.format("%s | %%s", pedido.isIsacopio() ? "Pedido Acopio" : "Pedido"),pedido.getNroPedido() != null && !pedido.getNroPedido().equals("") ? pedido.getNroPedido() : "(XXXX-XXXXXXXX)");
                msj = String.format("%s | Enviado", pedido.getDate());
                int color = R.color.noti_verde;
                // Broadcast for every mode except "Borrar". It starts with preview and share set
                // to true, and the failure branches below turn them off.
                Intent i = new Intent("Generar Pedido");
                i.putExtra("preview", true);
                i.putExtra("share",true);
                int idNumber = HelperApp.getIdNotification(pedido.getNroPedido());
                // An edit of an order whose enable value is "3" is sent to the insert path as
                // "onlyServer", not to the edit path.
                if(mode.equals("Editar") && pedido.getEnable().equals("3"))
                    mode = "onlyServer";
                String urlInsert = SYNC_URL;
                String urlEditar = SYNC_URL_EDITAR;
                String urlBorrar = SYNC_URL_BORRAR;
                if(pedido.isIsacopio()){
                    urlInsert = "/apphon/acopios/insert";
                    urlEditar = "/apphon/editar/acopios";
                    urlBorrar = "/apphon/borrar/acopios";
                }
                try {
                    String sUrl;
                    String auth;
                    String parameters = "";
                    // The authorization value is encoded once here and reused by every mode's
                    // parameter string.
                    auth = URLEncoder.encode(HelperApp.GetAuth(getApplicationContext()), "UTF-8");
                    switch (mode) {
                        case "Enviar":
                            parameters = "authorization=" + auth +
                                    "&mac=" + HelperApp.getMacAddr() +
                                    "&data=" + URLEncoder.encode(data, "UTF-8");
                            servicio = urlInsert;
                            break;
                        // Sends the same payload to the same path as "Enviar". The two modes
                        // differ only in how the pending rows are handled after the reply.
                        case "onlyServer":
                            parameters = "authorization=" + auth +
                                    "&mac=" + HelperApp.getMacAddr() +
                                    "&data=" + URLEncoder.encode(data, "UTF-8");
                            servicio = urlInsert;
                            break;
                        case "Editar":
                            parameters = "authorization=" + auth +
                                    "&mac=" + HelperApp.getMacAddr() +
                                    "&data=" + URLEncoder.encode(data, "UTF-8") +
                                    "&id=" + pedido.getId();
                            servicio = urlEditar;
                            break;
                        case "Borrar":
                            // A delete sends the JSON of the order's vendor as data, not the order
                            // itself; the order is identified by the id parameter.
                            data = new HelperApp<>(getApplicationContext()).convertToJson(pedido.getVendor());
                            parameters = "authorization=" + auth +
                                    "&mac=" + HelperApp.getMacAddr() +
                                    "&id=" + pedido.getId() +
                                    "&data=" + URLEncoder.encode(data, "UTF-8");
                            servicio = urlBorrar;
                            break;
                    }
                    // Starts as an empty object, so the has("numero") and has("mje") checks below
                    // return false when no reply was parsed.
                    JSONObject jsonrespuesta = new JSONObject();
                    // Placeholder sent in the "Generar Pedido" broadcast unless a successful reply
                    // supplies a number.
                    String numero = "(XXXX-XXXXXXXX)";
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = null;
                        sUrl = String.format("%s%s", new HelperApp(getApplicationContext()).GetServer(), servicio);
                        url = HelperApp.GetUrlFromUri(sUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                        wr.write(parameters);
                        wr.flush();
                        wr.close();
                        // 999 is not HTTP_OK. If getResponseCode throws, the value stays 999 and
                        // the response is treated as an error without reading a body.
                        int responseCode=999;
                        try {
                            responseCode = urlConnection.getResponseCode();
                        }catch(Exception ex){}
                        if(responseCode == HttpURLConnection.HTTP_OK){
                            InputStreamReader respuesta = new InputStreamReader(urlConnection.getInputStream());
                            BufferedReader reader =new BufferedReader(respuesta);
                            StringBuilder stringBuilder = new StringBuilder();
                            String line = null;
                            while ((line=reader.readLine())!=null)
                            {
                                // readLine strips line endings, so one "\n" is added back per line
                                // before parsing.
                                stringBuilder.append(line+"\n");
                            }
                            String serverRespuesta = stringBuilder.toString();
                            respuesta.close();
                            reader.close();
                            try {
                                if(serverRespuesta!=null && serverRespuesta.trim().length()>0) {
                                    //SE PUDO CONECTAR CON EL SERVIDOR
                                    jsonrespuesta = new JSONObject(serverRespuesta);
                                    // If "res" is missing, getString throws into the catch and
                                    // serverResponse stays "", which falls into the pending branch
                                    // below.
                                    serverResponse = jsonrespuesta.getString("res");
                                }else{
                                    Log.i(TAG, "Respuesta del servidor NULA");
                                    serverResponse = "";
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Log.i("INFO","ERROR");
                            serverResponse = "";
                        }
                    }catch(Exception ex){
                        Log.i("INFO EX",String.valueOf(ex.getMessage()));
                    } finally {
                        // Runs on every path, so the connection is released even after an
                        // exception.
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                    // The raw code ("" on any failure) goes to listeners whatever the outcome.
                    i.putExtra("res",serverResponse);
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                    // Every mode except "Borrar" uses the default branch, even though it is
                    // written first.
                    switch (mode){
                        //Caso donde hayamos enviado el pedido
                        //Caso donde hayamos editado el pedido
                        default:
                            // Code "1" means accepted. For "onlyServer" and "Editar", the old
                            // pending row matching the order's date, type and enable value is
                            // removed first.
                            if(serverResponse != null && serverResponse.equals("1")) {
                                if(mode.equals("onlyServer") || mode.equals("Editar"))
                                    db.DeletePendingData(pedido.getDate(),pedido.getDate(), pedido.isIsacopio() ? "isacopio" : "PED", true, pedido.getEnable());
                                // A number assigned by the server replaces the placeholder in the
                                // title and in the order. The order is then re-serialized so the
                                // stored sent row carries that number.
                                if(jsonrespuesta.has("numero")) {
                                    numero = jsonrespuesta.getString("numero");
                                    title = String.format("%s | %s", pedido.isIsacopio() ? "Pedido Acopio" : "Pedido",numero);
                                    try {
                                        pedido.setNroPedido(numero);
                                        helperPedidoConvert = new HelperApp<PedidoModel>(getApplicationContext());
                                        data = helperPedidoConvert.convertToJson(pedido);
                                    } catch (Exception ex) {
                                        Long tsLong = System.currentTimeMillis() / 1000;
                                        // If updating the order fails, the notification id falls
                                        // back to the current epoch seconds reduced modulo
                                        // Integer.MAX_VALUE. Any value below Integer.MAX_VALUE
                                        // passes unchanged, and the cast to int then cannot
                                        // overflow.
                                        idNumber = (int) (tsLong % Integer.MAX_VALUE);
                                    }
                                }
                                // Stores the order as a sent row ("PED_ENV", or "isacopio enviado"
                                // for acopio orders), tagged with the mode used.
                                db.InsertPendingData(pedido.getDate(), data, pedido.isIsacopio() ? "isacopio enviado" : "PED_ENV", pedido.getDate(), mode);
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);

                            }else if(serverResponse != null && serverResponse.equals("2")){
                                if(mode.equals("onlyServer") ||  mode.equals("Editar"))
                                    db.DeletePendingData(pedido.getDate(),pedido.getDate(), pedido.isIsacopio() ? "isacopio" : "PED", true, pedido.getEnable());
                                title = "Se ha producido un error crítico";
                                // As with the title, the inner format inserts the order kind
                                // twice, and the outer format fills in the number or the
                                // placeholder.
                                msj = String.format(String.format("El %s %%s no será enviado. Deberá Sincronizar y rehacer el %s.", pedido.isIsacopio() ? "Pedido Acopio" : "Pedido", pedido.isIsacopio() ? "Pedido Acopio" : "Pedido"),pedido.getNroPedido() != null && !pedido.getNroPedido().equals("") ? pedido.getNroPedido() : "(XXXX-XXXXXXXX)");
                                if(jsonrespuesta.has("mje")) {
                                    msj = jsonrespuesta.getString("mje");
                                }
                                // Kept so the closing broadcasts can carry the rejection text.
                                // msjerror stays empty in every other outcome.
                                msjerror = msj;
                                color = R.color.noti_rojo;
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);
                                i.putExtra("preview", false);
                                i.putExtra("msj", msj);
                            }else{
                                // Code "9" with a "mje" turns off the preview and passes the
                                // server's message on. The order is still kept as pending below.
                                if(serverResponse != null && serverResponse.equals("9")) {
                                    if (jsonrespuesta.has("mje")) {
                                        i.putExtra("preview", false);
                                        i.putExtra("msj", jsonrespuesta.getString("mje"));
                                    }
                                }
                                // "Borrar" never reaches the default branch, so here only "Enviar"
                                // and "Editar" replace the pending row with the current data and
                                // mode; "onlyServer" leaves it untouched.
                                if(!mode.equals("onlyServer") && !mode.equals("Borrar")) {
                                    db.DeletePendingData(pedido.getDate(), pedido.getDate(), pedido.isIsacopio() ? "isacopio" : "PED", true, pedido.getEnable());
                                    db.InsertPendingData(pedido.getDate(), data, pedido.isIsacopio() ? "isacopio" : "PED",pedido.getDate(), mode);
                                }
                                msj = String.format("%s | Pendiente", pedido.getDate());
                                // Yellow marks the order as waiting to be sent again, as opposed
                                // to green for sent and red for rejected.
                                color = R.color.noti_amarillo;
                                HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);
                                i.putExtra("share", false);
                            }
                            i.putExtra("numero", numero);
                            lbm.sendBroadcast(i);
                            break;
                        //Caso donde hayamos borrado el pedido
                        case "Borrar":
                            // Set when the reply matches a known delete code. Any other reply,
                            // including "" from a failed request, ends in the error notice at the
                            // bottom.
                            boolean tratado = false;
                            // For code "2", the code tries to remove the pending row first and
                            // then the sent row. Whichever removal affects at least one row shows
                            // "Borrado"; if neither does, "Error al borrar" is shown.
                            if (serverResponse != null && serverResponse.equals("2")) {
                                tratado = true;
                                //Se borra el pedido del dia
                                if (db.DeletePendingData(pedido.getDate(), pedido.getDate(), pedido.isIsacopio() ? "isacopio" : "PED", true, pedido.getEnable()) > 0) {
                                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", pedido.getDate()), idNumber, color);
                                }
                                else if (db.DeletePendingData(pedido.getDate(), pedido.getDate(), pedido.isIsacopio() ? "isacopio enviado" : "PED_ENV", true, pedido.getEnable()) > 0) {
                                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", pedido.getDate()), idNumber, color);
                                } else {
                                    HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", pedido.getDate()), idNumber, R.color.noti_rojo);
                                }
                            }
                            if (serverResponse != null && serverResponse.equals("3")) {
                                tratado = true;
                                //Imposible borrar el pedido del servidor
                                HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Imposible borrar", pedido.getDate()), idNumber, R.color.noti_rojo);
                            }
                            // Code "1" means the server deleted the order, so only the local sent
                            // row is removed.
                            if (serverResponse != null && serverResponse.equals("1")) {
                                tratado = true;
                                db.DeletePendingData(pedido.getDate(), pedido.getDate(), pedido.isIsacopio() ? "isacopio enviado" : "PED_ENV", true, pedido.getEnable());
                                HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", pedido.getDate()), idNumber, color);
                            }
                            if (!mode.equals("onlyServer") && !mode.equals("Borrar")) {
                                db.DeletePendingData(pedido.getDate(), pedido.getDate(), pedido.isIsacopio() ? "isacopio" : "PED", true, pedido.getEnable());
                                db.InsertPendingData(pedido.getDate(), data, pedido.isIsacopio() ? "isacopio" : "PED",pedido.getDate(), mode);
                            }
                            if (!tratado)
                                HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", pedido.getDate()), idNumber, R.color.noti_rojo);
                            break;
                        }

                    // Always sent after the reply is handled, so the list of pending orders can
                    // refresh. msj is empty unless a "2" rejection occurred outside delete mode.
                    lbm.sendBroadcast(new Intent("Pedidos pendientes").putExtra("msj", msjerror));
                    // If the extra is absent, the activities broadcast is sent; if it is present,
                    // it is sent only when the value is true.
                    if(intent.hasExtra("update actividades")){
                        if(intent.getBooleanExtra("update actividades",false))
                            lbm.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                    }else
                        lbm.sendBroadcast(new Intent("Actualizar Mis Actividades").putExtra("msj", msjerror));
                } catch (Exception e) {
                    // Any exception here skips the notifications and broadcasts that have not run
                    // yet, but execution still reaches stopSelf below.
                    Log.i(TAG, e.getMessage());
                }
                Log.d(TAG, "FirstService Finished");
                // Stops only this start request's id, so the service keeps running if a later
                // start command has arrived.
                stopSelf(startId);
            }
        }).start();
        // The worker thread stops the service once the send has finished.
        return super.onStartCommand(intent,flags,startId);
    }
}

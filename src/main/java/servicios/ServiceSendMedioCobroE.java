/*
 * Sends one electronic payment-method record to the server on a background thread and reports the
 * result as a notification. onStartCommand reads the "mediocobroe" parcelable, turns it into JSON
 * through HelperApp, and POSTs it form-encoded with an authorization value to SYNC_URL on the
 * configured server. The "res" field of the JSON reply picks the outcome. "1" keeps the green
 * "Enviado" notice. Any other value, an empty body, a non-200 status or a request exception gives
 * a red notice, using the server's "mje" text when one is sent. The thread then stops the service
 * by its start id.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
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

import modelos.MedioCobroEModel;

import org.json.JSONException;
import org.json.JSONObject;

//Servicio para el envio de medios de cobro electronicos
//Servicio utilizado por Mercado Pago y Todo Pago
public class ServiceSendMedioCobroE extends Service {
    private static final String TAG = "SRV - Envio MCE";
    /**
     * Appended to the base returned by HelperApp.GetServer() to form the full request URL.
     */
    private final String SYNC_URL = "/apphon/mpelectronico/insert";

    @Override
    public IBinder onBind(Intent intent) {
        // The service works only through onStartCommand; a bind request throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent,int flags,final int startId){
        // The request blocks on the network, and Android does not allow network I/O on the main
        // thread that calls onStartCommand, so the whole send runs on its own thread.
        new Thread(new Runnable() {
            public void run() {
                String serverResponse = "";
                Log.d(TAG,"--------- Inicio");
                MedioCobroEModel mce = intent.getParcelableExtra("mediocobroe");
                HelperApp<MedioCobroEModel> helperMCEconvert = new HelperApp<MedioCobroEModel>(getApplicationContext());
                String data = helperMCEconvert.convertToJson(mce);
                DatabaseHelper.getInstance(getBaseContext());
                String msj = "";
                // An identificador of 0 selects the first provider label; any other value selects
                // the second.
                String title = String.format("Medio de Cobro Electrónico | %s",mce.getIdentificador() == 0 ? "Mercado Pago" : "Todo Pago");
                // The success text is the default; the check after the request overwrites it when
                // the send did not succeed.
                msj = String.format("%s | Enviado", HelperApp.getCurrentDate("dd/MM/yyyy HH:mm:ss"));
                int color = R.color.noti_verde;
                // The record's identificador also serves as the notification id passed to
                // showNotification.
                int idNumber = mce.getIdentificador();
                try {
                    String auth = HelperApp.GetAuth(getApplicationContext());
                    String parameters = "";
                    // Both values are URL-encoded, so an '&' or '=' inside the JSON cannot split
                    // the form into extra fields.
                    parameters = "authorization=" + URLEncoder.encode(auth, "UTF-8") +
                            "&data=" + URLEncoder.encode(data, "UTF-8");
                    String servicio = SYNC_URL;
                    String mje = "";
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = null;
                        String sUrl = String.format("%s%s", new HelperApp(getApplicationContext()).GetServer(), servicio);
                        url = HelperApp.GetUrlFromUri(sUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlConnection.setRequestMethod("POST");
                        // Connect and read each time out after 10 seconds. A timeout throws into
                        // the catch below and leaves serverResponse empty.
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                        wr.write(parameters);
                        wr.flush();
                        wr.close();
                        // 999 is not HTTP_OK. If getResponseCode throws, the value stays 999 and
                        // the code takes the error branch instead of reading a body.
                        int responseCode = 999;
                        try {
                            responseCode = urlConnection.getResponseCode();
                        } catch (Exception ex) {
                        }
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStreamReader respuesta = new InputStreamReader(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(respuesta);
                            StringBuilder stringBuilder = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                // readLine strips line endings, so one "\n" is added back per
                                // line; trailing whitespace does not affect the trim check or the
                                // JSON parse.
                                stringBuilder.append(line + "\n");
                            }
                            String serverRespuesta = stringBuilder.toString();
                            respuesta.close();
                            reader.close();
                            JSONObject jsonrespuesta;
                            try {
                                // A body that is empty or only whitespace counts as no answer, the
                                // same as a failed request.
                                if (serverRespuesta != null && serverRespuesta.trim().length() > 0) {
                                    jsonrespuesta = new JSONObject(serverRespuesta);
                                    // If "res" is missing, getString throws JSONException. The
                                    // catch then leaves serverResponse as "", which is reported as
                                    // an error.
                                    serverResponse = jsonrespuesta.getString("res");
                                    if (jsonrespuesta.has("mje")) {
                                        mje = jsonrespuesta.getString("mje");
                                    }
                                } else {
                                    Log.i(TAG, "Respuesta del servidor NULA");
                                    serverResponse = "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("INFO", "ERROR");
                            serverResponse = "";
                        }
                    } catch (Exception ex) {
                        Log.i("INFO EX", String.valueOf(ex.getMessage()));
                    } finally {
                        // Runs on every path, including exceptions, so the connection is always
                        // released.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                    // Only the exact string "1" counts as success. For example, a reply of
                    // {"res":"0","mje":"X"} gives a red notice reading "X".
                    if (!serverResponse.equals("1")) {
                        color = R.color.noti_rojo;
                        msj = "Se ha producido un error al enviar los datos. Intente enviar nuevamente la información.";
                        if (!mje.equals(""))
                            msj = mje;
                    }
                    HelperApp.showNotification(getApplicationContext(),title,msj,idNumber,color);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.d(TAG, "FirstService Finished");
                // The service stops itself once the send has finished.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not recreate the service, so an interrupted
        // send is not retried automatically.
        return START_NOT_STICKY;
    }
}

/*
 * Sends one client geolocation to the server on a background thread and shows its progress in a
 * notification. The caller supplies mode, data, id and a parcelable LocalizationModel. In mode
 * "all" the data is first stored as a "GEO" pending row, and the send goes ahead only if that
 * insert reports success; other modes send directly. The request is a multipart form with
 * authorization, client identifier, latitude and longitude. A JSON reply whose "res" is "1"
 * deletes the pending row; every notification reuses the numeric id, so each status replaces the
 * previous one.
 */
package servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import rennovo.lf.R;

import helper.AppConstant;
import helper.DatabaseHelper;
import helper.HelperApp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import modelos.ClienteModel;
import modelos.LocalizationModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started-only service; every value it sends comes from the start intent's extras.
 */
public class ServiceSendLocalization extends Service {
    private static final String TAG = "SERVICE - Localizar";
    public String AUTH = "app-host.example";

    /**
     * Appended to the base address from HelperApp.GetServer to build the single endpoint this
     * service posts to.
     */
    private final String SYNC_URL = "/app/cliente/geolocalizar";

    public ServiceSendLocalization() {
    }

    /**
     * Binding is refused by throwing, so the service has to be started with the extras read in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Starts a worker per start command and returns at once; the worker calls stopSelf(startId),
     * which only stops the service if no newer start has arrived.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            public void run() {
                String res = "";
                // This one timestamp is reused in every notification text and in the image name,
                // so all of them show the start time rather than the time each status was reached.
                String t_now = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                Log.d(TAG, "FirstService started");

                String mode = intent.getStringExtra("mode");
                String data = intent.getStringExtra("data");
                String id = intent.getStringExtra("id");
                // The id extra serves both as the pending-row key and, parsed as an integer, as
                // the notification id.
                Integer notificationId = Integer.valueOf(id);

                LocalizationModel localizationModel = intent.getParcelableExtra("localizationModel");
                ClienteModel clienteModel = localizationModel.getClient();
                localizationModel.getImageLoc();
                // Made from the client identifier, an underscore, the timestamp reduced to its 14
                // digits, and ".jpg". It is sent only as the "imagen" request header.
                String imageName = (clienteModel.getIdentificador() + "_" + t_now.replace("-", "").replace(" ", "").replace(":", "") + ".jpg");

                // Starts true so that modes other than "all" skip the local insert and go straight
                // to sending.
                boolean push = true;

                DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                try{
                    if(mode.equals("all")) {
                        // The insert result gates the whole send: false leads to the error
                        // notification at the end and no request is made.
                        push = db.InsertPendingData(id, data, "GEO", localizationModel.getDate(), mode);
                    }

                    if(push) {
                        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // From Android O a notification needs a registered channel. Creating an
                        // existing channel again does not duplicate it, so repeating this before
                        // each notify is harmless.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        Notification notificacion = new NotificationCompat.Builder(ServiceSendLocalization.this.getBaseContext())
                                .setSmallIcon(R.mipmap.ic_info_outline_black_24dp)
                                .setContentTitle(String.format("Localización - %s",clienteModel.getName()))
                                .setContentText(String.format("%s Enviando...", t_now))
                                .setChannelId(AppConstant.CHANNEL_ID)
                                .setWhen(System.currentTimeMillis())
                                .build();

                        // This first "Enviando..." notification is later replaced under the same
                        // id by "Enviado" or "Pendiente".
                        notificationManager.notify(notificationId, notificacion);

                        DataOutputStream dos = null;
                        HttpURLConnection conn = null;
                        try {
                            String Auth64 = HelperApp.GetAuth(getApplicationContext());

                            String urlservicio = SYNC_URL;

                            String url = String.format("%s%s", new HelperApp(getApplicationContext()).GetServer(), urlservicio);

                            // Each form part is written as "--" + boundary + CRLF, a
                            // Content-Disposition header, a blank line, the value and a CRLF. The
                            // body ends with "--" + boundary + "--" + CRLF.
                            String twoHyphens = "--";
                            String boundary = "*****";
                            String lineEnd = "\r\n";

                            URL url1 = HelperApp.GetUrlFromUri(url);
                            conn = (HttpURLConnection) url1.openConnection();
                            conn.setDoInput(true);
                            conn.setDoOutput(true);
                            conn.setUseCaches(false);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Connection", "Keep-Alive");
                            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                            conn.setRequestProperty("imagen", imageName);
                            conn.setConnectTimeout(10000); // millis
                            conn.setReadTimeout(10000); // millis
                            // writeBytes keeps only the low byte of each char, so the values
                            // written below have to be single-byte text to reach the server
                            // intact.
                            dos = new DataOutputStream(conn.getOutputStream());

                            //AUTH
                            Log.i("INFO","Seteando Auth...");
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            dos.writeBytes("Content-Disposition: form-data; name=\"Authorization\"" + lineEnd);
                            dos.writeBytes(lineEnd);
                            // Unlike the expense service, the auth value is written raw, with no
                            // URL encoding, because it travels as a multipart field.
                            dos.writeBytes(Auth64);
                            dos.writeBytes(lineEnd);

                            //Datos cliente
                            Log.i("INFO","Seteando cliente...");

                            //cliente
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            dos.writeBytes("Content-Disposition: form-data; name=\"cliente\"" + lineEnd);
                            dos.writeBytes(lineEnd);
                            dos.writeBytes(clienteModel.getIdentificador());
                            dos.writeBytes(lineEnd);

                            //latitud
                            Log.i("INFO","Seteando latitud... " + localizationModel.getLat());
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            dos.writeBytes("Content-Disposition: form-data; name=\"lat\"" + lineEnd);
                            dos.writeBytes(lineEnd);
                            // getLat and getLng return strings that go into the body exactly as
                            // provided, with no formatting.
                            dos.writeBytes(localizationModel.getLat());
                            dos.writeBytes(lineEnd);

                            //longitud
                            Log.i("INFO", "Seteando longitud... " + localizationModel.getLng());
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            dos.writeBytes("Content-Disposition: form-data; name=\"lng\"" + lineEnd);
                            dos.writeBytes(lineEnd);
                            dos.writeBytes(localizationModel.getLng());
                            dos.writeBytes(lineEnd);

                            //FIN
                            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                            dos.flush();
                            dos.close();
                            // The response code is read after the body stream is closed; any
                            // non-200 status or exception leaves res empty.
                            int serverResponseCode = conn.getResponseCode();
                            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                                String response = HelperApp.ReadData(conn);
                                JSONObject json = null;
                                //{"res":"1"}
                                try {
                                    // Invalid JSON or a missing "res" key leaves res empty, which
                                    // leads to the "Pendiente" notification.
                                    json = new JSONObject(response);
                                    res = json.getString("res");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i("INFO", "ERROR");
                            }
                        }catch (Exception ex){
                            // Network or I/O failures are only logged; the finally block still
                            // closes the stream and disconnects before the outcome is shown.
                            Log.i("INFO EX",String.valueOf(ex.getMessage()));
                        }finally {
                            if (dos != null) {
                                try {
                                    dos.close();
                                } catch (IOException ignored) {
                                }
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        // Only "1" counts as delivered: the notification switches to "Enviado" and
                        // the "GEO" row is deleted by id and date.
                        if(res !=null && res.equals("1")) {
                            //Enviado
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            notificacion = new NotificationCompat.Builder(ServiceSendLocalization.this.getBaseContext())
                                    .setSmallIcon(R.mipmap.ic_info_outline_black_24dp)
                                    .setContentTitle(String.format("Localización - %s",clienteModel.getName()))
                                    .setContentText(String.format("%s Enviado", t_now))
                                    .setChannelId(AppConstant.CHANNEL_ID)
                                    .setWhen(System.currentTimeMillis())
                                    .build();

                            notificationManager.notify(notificationId, notificacion);
                            db.DeletePendingData(id, localizationModel.getDate(), "GEO", true,localizationModel.getEnable());
                        }else {
                            //Pendiente
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            notificacion = new NotificationCompat.Builder(ServiceSendLocalization.this.getBaseContext())
                                    .setSmallIcon(R.mipmap.ic_info_outline_black_24dp)
                                    .setContentTitle(String.format("Localización - %s",clienteModel.getName()))
                                    .setContentText(String.format("%s Pendiente", t_now))
                                    .setChannelId(AppConstant.CHANNEL_ID)
                                    .setWhen(System.currentTimeMillis())
                                    .build();

                            notificationManager.notify(notificationId, notificacion);
                        }
                    }else{
                        //Error al sqlite
                        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        Notification notificacion = new NotificationCompat.Builder(ServiceSendLocalization.this.getBaseContext())
                                .setSmallIcon(R.mipmap.ic_info_outline_black_24dp)
                                .setContentTitle(String.format("Localización - %s",clienteModel.getName()))
                                .setContentText(String.format("%s Error. Intente de nuevo", t_now))
                                .setChannelId(AppConstant.CHANNEL_ID)
                                .setWhen(System.currentTimeMillis())
                                .build();
                        notificationManager.notify(notificationId, notificacion);
                    }
                }catch(Exception e) {

                }
                Log.d(TAG, "FirstService Finished");
                stopSelf(startId);
            }
        }).start();
        // The worker thread stops the service once the send has finished.
        return super.onStartCommand(intent, flags, startId);
    }


}

/*
 * Checks the server for a newer app build, records the update type and offers the download through
 * a notification. onStartCommand runs AsyncFindUpdate only when online. Its background step sends
 * the auth value, the MAC address and the local build number to the version endpoint and returns
 * the raw reply. onPostExecute parses that reply on the main thread. For every reply that parses,
 * the prefs value tipo is written, as 0 when no newer build exists. A newer build raises a
 * notification whose tap starts DownloadUpdate, and tipo 1 also broadcasts BROADCAST_LOGIN_UPDATE.
 * An unreadable reply is logged, and the service still stops.
 */
package servicios;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import helper.AppConstant;
import helper.HelperApp;
import helper.OnCancelBroadcast;
import rennovo.lf.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the server whether a build newer than R.string.build2 exists. If so it stores prefs
 * update/tipo, shows a notification that starts DownloadUpdate and, when the update is forced
 * (tipo 1), asks Login to show its update dialog.
 */
public class FindUpdate extends Service {
    private static final String TAG = "SERVICE - FINDUPDATE";

    private final String SYNC_URL = "/apphon/version";
    /**
     * Used as both the notification id and the PendingIntent request code, so a later notice
     * replaces the earlier one.
     */
    public static final int id_noti = 8192;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (HelperApp.isOnline(this)) {
            new AsyncFindUpdate().execute();
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class AsyncFindUpdate extends AsyncTask<Void, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute to build the fallback APK URL.
         */
        private String server;

        @Override
        protected String doInBackground(Void... params) {
            server = new HelperApp<>(getApplicationContext()).GetServer();
            // The parameters travel in the query string even though the method is POST. The build
            // sent is R.string.build2, the same value compared in onPostExecute.
            URL url = HelperApp.GetUrlFromUri(String.format("%s%s?authorization=%s&mac=%s&build=%s",
                    server, SYNC_URL, HelperApp.GetAuth(getApplicationContext()), HelperApp.getMacAddr(), getString(R.string.build2)));
            HttpURLConnection urlConnection = HelperApp.OpenConnection(url, "POST");
            return HelperApp.ReadData(urlConnection);
        }

        @Override
        public void onPostExecute(String result) {
            try {
                //{"build":"<numero>","tipo":"<tipo>","url":"<apk>"}
                JSONObject json = new JSONObject(result);
                // Both builds are compared as whole numbers. For example, a reply build of 120
                // against a local 119 counts as newer, while 119 against 119 does not. A
                // non-numeric value throws and reaches the catch before any pref is written.
                boolean nueva = Long.parseLong(json.getString("build").trim()) > Long.parseLong(getString(R.string.build2).trim());
                // tipo defaults to "0" when absent and is forced to 0 when no newer build exists,
                // so an earlier forced flag is cleared.
                int tipo = nueva ? Integer.parseInt(json.optString("tipo", "0").trim()) : 0;

                SharedPreferences.Editor edit = getSharedPreferences(AppConstant.PREF_UPDATE, 0).edit();
                edit.putInt("tipo", tipo);
                edit.apply();

                if (nueva) {
                    // When the reply has no url, the APK is taken from the /uploads path on the
                    // server's domain.
                    showNotify(json.optString("url", HelperApp.getDomainName(server) + "/uploads/glisergoon-lf.apk"));
                    if (tipo == 1) {
                        // Only a forced update (tipo 1) notifies Login; any other value leaves
                        // only the notification.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(AppConstant.BROADCAST_LOGIN_UPDATE));
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR EN UPDATE Error: " + ex.toString());
            }
            stopSelf();
        }
    }

    public void showNotify(String url) {
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. Creating the channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppConstant.CHANNEL_ID, AppConstant.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            nManager.createNotificationChannel(channel);
        }
        Intent download = new Intent(this, DownloadUpdate.class);
        download.putExtra("url", url);
        download.putExtra("cerrar", false);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a tap always
        // uses the latest url.
        PendingIntent pDownload = PendingIntent.getService(this, id_noti, download, PendingIntent.FLAG_UPDATE_CURRENT);
        // Dismissing the notification sends a broadcast to OnCancelBroadcast.
        PendingIntent pCancel = PendingIntent.getBroadcast(this, id_noti, new Intent(this, OnCancelBroadcast.class), 0);

        // The %s placeholders in the title and text are filled with app_name2 through a plain
        // replace, not String.format.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getBaseContext())
                .setSmallIcon(R.mipmap.ic_launcher2)
                .setContentTitle(getString(R.string.dialog_update_tit).replace("%s", getString(R.string.app_name2)))
                .setContentText(getString(R.string.dialog_update_1_msj).replace("%s", getString(R.string.app_name2)))
                .setContentIntent(pDownload)
                .setDeleteIntent(pCancel)
                .setAutoCancel(true)
                .setChannelId(AppConstant.CHANNEL_ID)
                .setWhen(System.currentTimeMillis());
        nManager.notify(id_noti, nBuilder.build());
    }
}

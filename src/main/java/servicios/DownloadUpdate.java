/*
 * Downloads an APK from the start intent's "url" extra to update.apk in the app's external
 * Downloads directory, then opens the system installer on it. The AsyncTask returns the saved
 * file, or null on a non-200 status or on any exception. onPostExecute resets the stored update
 * type and launches the installer only for a non-null file. Every path ends in closeServices,
 * including a start with no intent or no url.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import helper.AppConstant;
import helper.HelperApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the APK of the "url" extra into the app's Downloads folder, offers its install and
 * tells Login that the download ended ("No Mostrar Dialog Download"). Login checks whether this
 * service is running to show its "downloading" dialog.
 */
public class DownloadUpdate extends Service {
    private static final String TAG = "SERVICE - DOWNLOADUPDATE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing url skips the download but still sends the end broadcast, so
        // a listener waiting on it is released.
        if (intent != null && intent.getStringExtra("url") != null) {
            new AsyncDownload().execute(intent.getStringExtra("url"));
        } else {
            closeServices();
        }
        // START_NOT_STICKY means the system does not recreate the service if the process dies
        // mid-download.
        return START_NOT_STICKY;
    }

    public class AsyncDownload extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... url) {
            try {
                HttpURLConnection urlConnection = HelperApp.OpenConnection(HelperApp.GetUrlFromUri(url[0]), "GET");
                // Returning null here skips the install in onPostExecute and writes no file.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                // The fixed name update.apk replaces any earlier download.
                File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                InputStream in = urlConnection.getInputStream();
                try {
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8 KB chunks until read reports the end of the stream.
                        while ((n = in.read(buffer)) > 0)
                            out.write(buffer, 0, n);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                return apk;
            } catch (Exception ex) {
                Log.e(TAG, "ERROR EN DESCARGA Error: " + ex.toString());
                return null;
            }
        }

        @Override
        public void onPostExecute(File apk) {
            if (apk != null) {
                // The new build is in hand, so Login stops forcing the update dialog.
                SharedPreferences.Editor edit = getSharedPreferences(AppConstant.PREF_UPDATE, 0).edit();
                edit.putInt("tipo", 0);
                edit.apply();

                Uri uri;
                if (Build.VERSION.SDK_INT > 23) {
                    uri = FileProvider.getUriForFile(DownloadUpdate.this, getPackageName() + ".fileprovider", apk);
                } else {
                    uri = Uri.fromFile(apk);
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a Service context. The read grant
                // lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }
            // This runs for both outcomes, so the end-of-download broadcast is always sent.
            closeServices();
        }
    }

    /**
     * Every path ends here: it notifies local receivers registered for BROADCAST_LOGIN_DOWNLOAD,
     * then stops the service.
     */
    public void closeServices() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(AppConstant.BROADCAST_LOGIN_DOWNLOAD));
        stopSelf();
    }
}

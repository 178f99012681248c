/*
 * Fetches the company's logo from the configured server and saves it as a PNG in the app's
 * external Downloads subfolder named after the app. onStartCommand starts an AsyncTask only when
 * HelperApp reports the device online; otherwise the service stops at once. The task builds the
 * URL from the server domain and the company code read from the database, decodes the reply into a
 * Bitmap and writes it to a fixed file name. Any exception is logged and swallowed, so a failed
 * run leaves the earlier file in place. onPostExecute stops the service after every attempt.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import helper.DatabaseHelper;
import helper.HelperApp;
import rennovo.lf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the company logo, next to the product images of the company, and stores it as
 * Downloads/<app_name>/01_imagen.png in the app's external files, where
 * HelperApp.getSaveImage("add_logo_") reads it for the preview headers.
 */
public class DownloadImage extends Service {
    private static final String TAG = "SERVICE - DOWNLOADIMAGE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Offline, no request is made; the return value is the superclass's default start mode.
        if (HelperApp.isOnline(this)) {
            new AsyncDownloadImage().execute();
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class AsyncDownloadImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The URL joins the domain part of the configured server, the R.string.url_image2
                // path, the company code from the database and the fixed name logo.png.
                String server = new HelperApp<>(getApplicationContext()).GetServer();
                String empresa = DatabaseHelper.getInstance(getBaseContext()).getCodeEmpresa();
                URL url = HelperApp.GetUrlFromUri(HelperApp.getDomainName(server) + getString(R.string.url_image2) + empresa + "/logo.png");
                HttpURLConnection urlConnection = HelperApp.OpenConnection(url, "GET");
                try {
                    // Any status other than 200 writes nothing; the outer finally still
                    // disconnects.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        Bitmap logo;
                        try {
                            // The input stream is closed before any file work, even when decoding
                            // throws.
                            logo = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // Only a readable image replaces the stored one.
                        if (logo != null) {
                            // getExternalFilesDir creates the nested Downloads/<app name>
                            // directory when it is missing. The fixed file name means each
                            // successful run overwrites the previous logo.
                            File root = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name));
                            FileOutputStream out = new FileOutputStream(new File(root, "01_imagen.png"));
                            try {
                                // PNG is lossless, so the encoder ignores the quality argument of
                                // 100.
                                logo.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR EN DESCARGA Error: " + ex.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The service ends after each attempt, whatever the result; there is no retry.
            stopSelf();
        }
    }
}

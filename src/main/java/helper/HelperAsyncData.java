/*
 * Runs one HTTP request off the UI thread and hands the response body as a string to
 * onPostExecute. params[0] is the URI, params[1] the method, and an optional params[2] is sent as
 * a form-encoded body; the URL's scheme picks an HTTPS or plain connection opened through
 * HelperApp. Any exception is logged and yields an empty string, so callers get "" rather than
 * null when the request fails.
 */
package helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HelperAsyncData extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() { }

    @Override
    protected String doInBackground(String... params) {

        String serverResponse = "";
        String Uri = params[0];
        String method = params[1];

        try {
            URL url = HelperApp.GetUrlFromUri(Uri);
            String protocol = url.getProtocol();

            if("https".equals(protocol)) {
                HttpsURLConnection urlConnection = HelperApp.OpenHttpsConnection(url, method);
                if(params.length > 2) WriteForm(urlConnection, params[2]);
                serverResponse = HelperApp.ReadData(urlConnection);
            }
            else {
                HttpURLConnection urlConnection = HelperApp.OpenConnection(url, method);
                // When no plain connection is returned, the request is skipped and the empty
                // response stands.
                if(urlConnection != null) {
                    if(params.length > 2) WriteForm(urlConnection, params[2]);
                    serverResponse = HelperApp.ReadData(urlConnection);
                }
            }
        }
        catch (Exception e) { Log.e("ASYNC", e.toString()); }

        return serverResponse;
    }

    /** Sends an optional third parameter as the form body of the request. */
    private static void WriteForm(HttpURLConnection urlConnection, String form) throws IOException {
        // setDoOutput must be enabled before getOutputStream is called; closing the writer flushes
        // the body so it is fully sent before ReadData reads the response.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
        wr.write(form);
        wr.close();
    }


}

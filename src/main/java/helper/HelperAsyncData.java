package helper;

import android.os.AsyncTask;
import android.util.Log;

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
                serverResponse = HelperApp.ReadData(urlConnection);
            }
            else {
                HttpURLConnection urlConnection = HelperApp.OpenConnection(url, method);
                if(urlConnection != null)
                    serverResponse = HelperApp.ReadData(urlConnection);
            }
        }
        catch (Exception e) { Log.e("ASYNC", e.toString()); }

        return serverResponse;
    }


}

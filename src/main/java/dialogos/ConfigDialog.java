/*
 * Lets the user edit the stored server address and a day limit, checking the address with a remote
 * service before saving it. setArgumentos must be called before the dialog is created, because
 * currentContext and usuario are used from onCreateDialog on. onCreateDialog loads the last SERVER
 * and LIMITE values and keeps them in finalServer and finalLimiteDias; the limit field stays
 * locked until admin credentials are given. CONFIRMAR starts AsyncVerificacion, whose background
 * step calls isServerReachable and whose result step calls saveInServer only on "1". saveInServer
 * compares the fields with the loaded values and, when an existing server is replaced, resets
 * preferences and tables after a confirmation.
 */
package dialogos;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import rennovo.lf.R;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import modelos.UsuarioModel;

import org.json.JSONObject;

// ******************* DIALOGO CONFIGURACIÓN *****************************

public class ConfigDialog extends DialogFragment {

    private static String TAG = "ConfigDialog";

    private EditText etServer;
    private EditText etLimiteDias;
    private AlertDialog dialog;

    private UsuarioModel usuario;

    /**
     * Result of the last verification, written on the background thread: "-1" without network, ""
     * after any failure, else the service's "res" value.
     */
    private String retorno;

    private Context currentContext;

    /**
     * Values as loaded when the dialog was built; saveInServer writes a field only when its text
     * differs from these.
     */
    private String finalServer;
    private String finalLimiteDias;

    // Se obtiene el contexto donde se invoca el dialogo y el usuario
    public void setArgumentos(Context context, UsuarioModel usuario){

        currentContext = context;
        this.usuario = usuario;

    }

    // Se sobreescribe el método onCreateDialog para devolver un Dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        String server = "";
        String limiteDiasServer = "";

        Cursor cursor;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(currentContext);

        // Each lookup reads column 3 of the first row; with no row or a null cursor the empty
        // default stays.
        cursor = databaseHelper.getLastConnection("SERVER");

        if ( cursor != null ) {
            if ( cursor.getCount() > 0 && cursor.moveToFirst() ){
                server = cursor.getString(3);
            }
            cursor.close();
        }

        cursor = databaseHelper.getLastConnection("LIMITE");

        if ( cursor != null ) {
            if ( cursor.getCount() > 0 && cursor.moveToFirst() ){
                limiteDiasServer = cursor.getString(3);
            }
            cursor.close();
        }

        LayoutInflater inflater = LayoutInflater.from(currentContext);
        final View configView = inflater.inflate(R.layout.layout_configuration, null);

        etServer = (EditText) configView.findViewById(R.id.etServer);
        ImageView ivHabilitar = (ImageView) configView.findViewById(R.id.ivHabilitar);
        etLimiteDias = (EditText) configView.findViewById(R.id.etLimiteDias);
        // Locked by default; only the admin check in ivHabilitar's credential prompt unlocks it.
        etLimiteDias.setEnabled(false);;

        // Solo un usuario con rol admin puede habilitar la edición del límite de días
        ivHabilitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(currentContext);
                View credencialesView = inflater.inflate(R.layout.layout_credenciales, null);

                final EditText etUsuario = (EditText) credencialesView.findViewById(R.id.etUsuario);
                final EditText etPass = (EditText) credencialesView.findViewById(R.id.etPass);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentContext);
                alertDialog.setIcon(R.mipmap.ic_info_outline_black_24dp);
                alertDialog.setView(credencialesView);

                alertDialog.setTitle("Datos de acceso");
                alertDialog.setMessage("Igrese su usuario y contraseña");

                alertDialog.setPositiveButton("CONFIRMAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        HelperApp helperApp = new HelperApp(currentContext);

                        // GetVendor's map holds the matched user under key 0; a null entry or a
                        // role other than admin, compared in lower case, leaves the field locked
                        // and shows an error.
                        HashMap vendor = helperApp.GetVendor(etUsuario.getText().toString(), etPass.getText().toString(), true);

                        if ( vendor.get(0) != null && ((UsuarioModel)vendor.get(0)).getRol().toLowerCase().equals("admin") ) {

                            etLimiteDias.setEnabled(true);

                        } else {

                            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(currentContext);
                            alertDialog.setIcon(R.mipmap.ic_warning_black_24dp);

                            alertDialog.setTitle("Error de autenticación");
                            alertDialog.setMessage("Su usuario no está habilitado para cambiar esta configuración");

                            alertDialog.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            android.app.AlertDialog dialog_ = alertDialog.create();
                            dialog_.show();

                            // Looked up after show, when the message view exists, so the custom
                            // font can be applied.
                            TextView error_msg = (TextView) dialog_.findViewById(android.R.id.message);

                            Typeface font = new HelperApp(currentContext).getFontText();
                            error_msg.setTypeface(font);

                        }


                    }
                });

                alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // The credential prompt is shown before its message is restyled; both of its
                // buttons close it.
                AlertDialog dialog = alertDialog.create();
                dialog.show();

                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                Typeface font = new HelperApp(currentContext).getFontText();
                message.setTypeface(font);

            }
        });


        etServer.setText(server);

        // With no stored server the field is prefilled with a default address instead of staying
        // empty.
        if ( "rennovo.lf".contains("lf") && server.equals("") ){
            etServer.setText("http://customer-server.example");
        }

        etLimiteDias.setText(limiteDiasServer);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentContext);
        alertDialog.setIcon(R.mipmap.ic_info_outline_black_24dp);
        alertDialog.setTitle("Configuración");
        alertDialog.setMessage("Configure los datos que le han proporciondado para "+ getString(R.string.app_name2));
        alertDialog.setView(configView);
        alertDialog.setIcon(R.mipmap.ic_info_outline_black_24dp);

        finalServer = server;
        finalLimiteDias = limiteDiasServer;

        // A positive button must exist for getButton to return it below; this handler is replaced
        // after show.
        alertDialog.setPositiveButton("CONFIRMAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Assigned to the field so saveInServer can dismiss it once the new value is stored.
        dialog = alertDialog.create();
        dialog.show();

        // Se reemplaza el listener del botón para que el diálogo no se cierre antes de validar
        Button b = dialog.getButton(dialog.BUTTON_POSITIVE);
        // Because this handler is on the Button itself, the dialog stays open after offline, empty
        // or failed checks; only saveInServer dismisses it.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An empty address only sets an error on the field and keeps the dialog open; no
                // request is made offline.
                if (HelperApp.isOnline(currentContext)){

                    if ( etServer.length() == 0 ) {
                        etServer.setError("Este campo no puede ser vacío.");
                    }
                    else {
                        // Each valid tap starts a new task with the current field text.
                        new AsyncVerificacion().execute(etServer.getText().toString());
                    }
                }
                else{
                    Toast.makeText(currentContext, "Para validar el servidor es necesario una conexión a internet.", Toast.LENGTH_LONG).show();
                }


            }
        });


        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Typeface font = new HelperApp(currentContext).getFontText();
        message.setTypeface(font);

        return dialog;
    }

    // ******************* VERIFICAR URL SERVIDOR *****************************

    public String isServerReachable(String endPoint) {

        // Without an active connected network the method returns "-1" and makes no request.
        ConnectivityManager connMan = (ConnectivityManager)currentContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo netInfo = connMan.getActiveNetworkInfo();

        // Reset first so a failed request returns "" rather than a previous result.
        retorno = "";

        if ( netInfo != null && netInfo.isConnected() ) {

            try {

                String SYNC_URL = "/verif/endpoint";
                String authBase64 = HelperApp.GetAuth(currentContext);

                // The service address is fixed; the auth value and the entered endpoint are passed
                // as query parameters of a POST.
                String Uri = String.format("%s%s?authorization=%s&endpoint=%s", "http://www.verify-service.example", SYNC_URL, authBase64.trim(), endPoint);

                String method = "POST";

                String content = "";

                URL url = HelperApp.GetUrlFromUri(Uri);

                // When the http branch gets a null connection, content stays "", the JSONObject
                // constructor throws, and the catch leaves retorno as "".
                if ("https".equals(url.getProtocol())) {

                    HttpsURLConnection urlConnection = HelperApp.OpenHttpsConnection(url, method);
                    content = HelperApp.ReadData(urlConnection);

                } else {

                    HttpURLConnection urlConnection = HelperApp.OpenConnection(url, method);

                    if ( urlConnection != null ){
                        content = HelperApp.ReadData(urlConnection);
                    }

                }

                JSONObject jsonObject = new JSONObject(content);
                // The "res" field decides the outcome: "1" valid, "0" invalid, any other value is
                // treated as a failure.
                retorno = jsonObject.getString("res");

            } catch (Exception e) {
                // Network or JSON failures are logged and leave retorno as "", which onPostExecute
                // reports as a generic problem.
                Log.e(TAG, e.toString());
            }
        }else {
            retorno = "-1";
        }

        return retorno;

    }


    // **************** CLASE ASYNCTASK PARA VERIFICAR EL SERVIDOR **************************************************************************

    public class AsyncVerificacion extends AsyncTask<String, Boolean, String> {

        private ProgressDialog progress;

        protected void onPreExecute(){

            // Shown on the UI thread before the background request and dismissed first thing in
            // onPostExecute.
            progress = new ProgressDialog(currentContext);
            progress.setMessage("Validando datos...");
            progress.show();

        }

        protected String doInBackground(String... items){

            // Runs off the main thread, so the network call does not block the UI.
            return isServerReachable(items[0]);

        }

        protected void onPostExecute(final String ret){

            // Dismissed before any branch so it never stays up after a result.
            progress.dismiss();

            // ret is never null, since isServerReachable starts from "" and JSONObject.getString
            // throws rather than returning null.
            if ( ret.equals("-1") ){
                Toast.makeText(currentContext, "Para realizar un cambio de Servidor debe tener conexión a la red.", Toast.LENGTH_LONG).show();
            }
            else{
                if ( ret.equals("1") ){
                    Toast.makeText(currentContext, "Servidor configurado correctamente.", Toast.LENGTH_LONG).show();
                    // Saving happens only after the service answered "1".
                    saveInServer();
                }
                else{
                    if ( ret.equals("0") ){
                        Toast.makeText(currentContext, "El Servidor configurado no es correcto. Verifique los datos ingresados e intente nuevamente.", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(currentContext, "Ocurrió un problema al validar los datos. Intente nuevamente por favor.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public void saveInServer() {

        // An unchanged server needs no write; the dialog is simply dismissed.
        if (!finalServer.equals(etServer.getText().toString())) {

            Cursor cursor;
            final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(currentContext);

            cursor = databaseHelper.Get("SERVER", "AppMaster");

            if (cursor != null) {

                // An existing server is one whose first row has a non-empty value in column 1;
                // replacing it needs the confirmation below, while a first-time value is written
                // directly.
                boolean tieneServer = cursor.moveToFirst() && cursor.getString(1) != null && !cursor.getString(1).isEmpty();
                cursor.close();

                if (tieneServer) {

                    AlertDialog.Builder dialogconfirm = new AlertDialog.Builder(currentContext);

                    dialogconfirm.setCancelable(false);
                    dialogconfirm.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    dialogconfirm.setCustomTitle(HelperApp.getViewTitleDialog(currentContext, "Atención", 0));
                    dialogconfirm.setMessage("¿Realmente desea modificar este valor? Debe volver a ingresar para usar la aplicación.");

                    dialogconfirm.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {

                            // se reinician las preferencias y se borran todas las tablas

                            SharedPreferences prefs = currentContext.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = prefs.edit();
                            // These preference values are reset together; "seconds" holds the
                            // current time in milliseconds as returned by Date.getTime.
                            edit.putInt("day", 0);
                            edit.putBoolean("enpoint", true);
                            edit.putBoolean("changeendpoint", true);
                            edit.putLong("seconds", Calendar.getInstance().getTime().getTime());
                            edit.apply();

                            databaseHelper.DeleteAllTAbles(true);

                            // se marca la sesión como cerrada
                            SharedPreferences inicio_session_prefs = currentContext.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                            inicio_session_prefs.edit().putBoolean("open", false).apply();

                            ((BaseActivity)getActivity()).closeDialog();

                            databaseHelper.UpdateAppConfig(etServer.getText().toString(), "SERVER");

                            // Inside this listener, dialog is the configuration dialog field,
                            // because the local confirmation dialog declared below is not yet in
                            // scope.
                            dialog.dismiss();

                        }
                    });

                    dialogconfirm.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {

                            // Cancelling the confirmation also closes the configuration dialog,
                            // leaving the stored server unchanged.
                            dialog.dismiss();

                        }
                    });

                    // From here on this local name hides the dialog field.
                    AlertDialog dialog = dialogconfirm.create();
                    dialog.show();

                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    Typeface font = new HelperApp(currentContext).getFontText();
                    message.setTypeface(font);

                } else {

                    // With no existing server the new one is stored without asking.
                    databaseHelper.UpdateAppConfig(etServer.getText().toString(), "SERVER");

                    dialog.dismiss();

                }

            }else{

                // A null cursor is handled the same way: the value is stored directly.
                databaseHelper.UpdateAppConfig(etServer.getText().toString(), "SERVER");

                dialog.dismiss();

            }

        }else{
            dialog.dismiss();
        }

        // The limit is checked independently and right away, even while the server confirmation is
        // still open, since that prompt does not block this method.
        if (!finalLimiteDias.equals(etLimiteDias.getText().toString())) {

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(currentContext);
            databaseHelper.UpdateAppConfig(etLimiteDias.getText().toString(), "LIMITE");

        }

    }


    // ******************* INTERFACE *****************************

    public interface OnSimpleDialogListener {
        void onExecutePrimerLogin();
    }

}

/*
 * Lists the user's electronic payment accounts and sends an edited account to a background
 * service. An AsyncTask runs loadMedios off the main thread to read the "mpelectronico" table into
 * items. refreshMedios then builds the list on the main thread, adds up to two blank accounts when
 * the table is empty and permissions allow, or shows a warning that closes the screen when nothing
 * remains. sendMedios validates the row at a given adapter position, copies its fields into the
 * matching item and starts ServiceSendMedioCobroE with it. items and lManager are shared between
 * these steps, so sendMedios relies on refreshMedios having run first.
 */
package rennovo.lf;

import adaptadores.MedioCobroEAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.MedioCobroEModel;
import modelos.UsuarioModel;

import servicios.ServiceSendMedioCobroE;

public class MedioCobroE extends AppCompatActivity {

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;

    /**
     * Filled by loadMedios and possibly extended with blank accounts by refreshMedios. sendMedios
     * indexes it with the same positions the adapter uses.
     */
    private ArrayList<MedioCobroEModel> items;
    ProgressDialog progress;

    private UsuarioModel usuarioModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medio_cobro_e);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        items = new ArrayList<>();
        usuarioModel = getIntent().getParcelableExtra("usuario");

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);

        // Built here and shown by the task's onPreExecute; it is not cancelable, so the user waits
        // for loading to finish.
        progress = new ProgressDialog(this);
        progress.setMessage("Cargando datos...");
        progress.setCancelable(false);

        new GetMedioCobroEasync().execute();


    }

    /**
     * Runs on the background thread and only replaces items, touching no views, so all UI work is
     * left to refreshMedios. The user's medio-cobro permission value is passed to the mapper along
     * with the cursor.
     */
    public void loadMedios(){

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        Cursor cursor = databaseHelper.GetAll("mpelectronico");
        items = MedioCobroEModel.mapper(cursor,usuarioModel.getPermisos().getMedioCobroE());

    }

    public void refreshMedios(){
        // The layout manager is created here rather than in onCreate, so lManager exists only
        // after loading has finished, and sendMedios depends on it.
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        // With no stored accounts, indexes 0 and 1 each become a blank account whose identificador
        // is the index. Each is kept only if its permission string does not start with '0'. For
        // example, first permission "1" and second "0" give one blank account with identificador
        // 0.
        if(items.size() == 0){
            for (int i=0;i<2;i++){
                MedioCobroEModel aux = new MedioCobroEModel();
                aux.setIdentificador(i);
                switch (i){
                    case 0:
                        if(!String.valueOf(usuarioModel.getPermisos().isP_main_mercadopago().charAt(0)).equals("0")) {
                            items.add(aux);
                        }
                        break;
                    case 1:
                        if(!String.valueOf(usuarioModel.getPermisos().isP_main_todopago().charAt(0)).equals("0")) {
                            items.add(aux);
                        }
                        break;
                }
            }
        }

        // Still empty means there are no stored accounts and no permitted blank ones, so the
        // non-cancelable dialog finishes the activity from its only button.
        if(items.size() <= 0){
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,getString(R.string.dialog_pago_tit),0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("No existen cuentas asociadas.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    finish();
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            Typeface tf = new HelperApp(this).getFontText();
            message.setTypeface(tf);
        }
        else {
            // The adapter receives the same medio-cobro permission value that loadMedios passed to
            // the mapper.
            adapter = new MedioCobroEAdapter(this, items, usuarioModel.getPermisos().getMedioCobroE());
            recycler.setAdapter(adapter);
        }
    }

    public void sendMedios(int pos){
        // Connectivity is checked first; when offline, only a toast appears and the form is
        // neither validated nor read.
        if(HelperApp.isOnline(this)){
            // The row is looked up by adapter position; nothing is sent if it is not laid out.
            View row = lManager.findViewByPosition(pos);
            if(row != null && isValidForm(row)){
                Intent service = new Intent(this, ServiceSendMedioCobroE.class);
                // leerForm writes into the list element itself, so the listed item keeps the typed
                // values after sending.
                service.putExtra("mediocobroe",leerForm(row, items.get(pos)));
                // The work is handed to the service, and this method does not wait for it; the
                // toast shows only that sending has started.
                startService(service);
                Toast.makeText(this,"Enviando datos",Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Copies what the row shows into its account, so the server gets what was typed.
     */
    private MedioCobroEModel leerForm(View view, MedioCobroEModel medio){
        // tipo is the spinner index, the same value isValidForm checks: 0 requires the company
        // fields and 1 the personal ones.
        medio.setTipo(((Spinner) view.findViewById(R.id.tipo)).getSelectedItemPosition());
        medio.setActivo(((CompoundButton) view.findViewById(R.id.activo)).isChecked());
        medio.setNombreempresa(valor(view, R.id.nombre_empresa));
        medio.setRazon(valor(view, R.id.razon_social));
        medio.setCuit(valor(view, R.id.cuit));
        medio.setNombre(valor(view, R.id.nombre));
        medio.setApellido(valor(view, R.id.apellido));
        medio.setDni(valor(view, R.id.dni));
        medio.setTelefono(valor(view, R.id.telefono));
        medio.setMail(valor(view, R.id.mail));
        medio.setClave(valor(view, R.id.clave));
        return medio;
    }

    /**
     * The mail field is an AutoCompleteTextView, which extends EditText, so this cast also works
     * for it.
     */
    private String valor(View view, int id){
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    /**
     * The checks form one else-if chain, so only the first failing field gets an error and focus,
     * and later problems surface on the next attempt. For example, tipo 1 with nombre filled and
     * apellido empty flags apellido and stops before dni, mail, telefono or clave are checked.
     */
    private boolean isValidForm(View view){
        String msj = "Debe ingresar un valor";
        boolean ret = true;
        int tipo = ((Spinner) view.findViewById(R.id.tipo)).getSelectedItemPosition();
        EditText nomre_empresa = (EditText) view.findViewById(R.id.nombre_empresa);
        EditText razon_social = (EditText) view.findViewById(R.id.razon_social);
        EditText nombre = (EditText) view.findViewById(R.id.nombre);
        EditText apellido = (EditText) view.findViewById(R.id.apellido);
        AutoCompleteTextView mail = (AutoCompleteTextView) view.findViewById(R.id.mail);
        EditText telefono = (EditText) view.findViewById(R.id.telefono);
        EditText cuit = (EditText) view.findViewById(R.id.cuit);
        EditText dni = (EditText) view.findViewById(R.id.dni);
        EditText clave = (EditText) view.findViewById(R.id.clave);

        // Company name, razón social and CUIT apply only to tipo 0, and name, surname and DNI only
        // to tipo 1; mail, phone and clave apply to both.
        if(nomre_empresa.getText().toString().isEmpty() && tipo == 0){
            nomre_empresa.setError(msj);
            nomre_empresa.requestFocus();
            ret = false;
        }
        else if (razon_social.getText().toString().equals("") && tipo == 0) {
            razon_social.setError(msj);
            razon_social.requestFocus();
            ret = false;
        }
        else if(nombre.getText().toString().equals("") && tipo == 1) {
            nombre.setError(msj);
            nombre.requestFocus();
            ret = false;
        }
        else if(apellido.getText().toString().equals("") && tipo == 1) {
            apellido.setError(msj);
            apellido.requestFocus();
            ret = false;
        }
        else if(!HelperApp.validarCuit(cuit.getText().toString().replace("-",""))  && tipo == 0) {
            cuit.setError("El cuit ingresado no es válido");
            cuit.requestFocus();
            ret = false;

        }
        else if(dni.getText().toString().equals("") && tipo == 1) {
            dni.setError(msj);
            dni.requestFocus();
            ret = false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString()).matches()) { //chequeamos si el email tiene el formato adecuado
            mail.setError("El mail ingresado no es válido");
            mail.requestFocus();
            ret = false;
        }
        else if(telefono.getText().toString().equals("")) {
            telefono.setError(msj);
            telefono.requestFocus();
            ret = false;
        }
        else if (clave.getText().toString().equals("")){
            clave.setError(msj);
            clave.requestFocus();
            ret = false;
        }
        return ret;
    }

    public class GetMedioCobroEasync extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected void onPreExecute(){
            // Dismisses any dialog still showing before showing it again, so repeated runs do not
            // stack dialogs.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            progress.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is always null and onPostExecute ignores it, so the refresh is triggered
            // simply by the task finishing.
            loadMedios();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean bol){
            // The progress dialog is dismissed first; refreshMedios then builds the list or shows
            // the no-accounts dialog on the main thread.
            progress.dismiss();
            refreshMedios();
        }
    }
}

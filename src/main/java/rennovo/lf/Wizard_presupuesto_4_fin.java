/*
 * Final step of a quote wizard: it takes the client, product list, totals and quote model from the
 * launching intent, and lets the user set company, delivery address, sale condition, delivery date
 * and a comment. A permission string decides which of those fields are shown or required. After
 * confirmation the quote is either sent through HelperSync, whose result comes back as a local
 * broadcast handled by broadcastReceiver, or, when offline, stored as pending data with a
 * notification. Outside "Editar" mode a Handler runnable copies the current choices into the model
 * every few seconds and saves a draft report. Choices are also mirrored into static fields of one
 * of two earlier wizard screens, so onCreate can restore them. onResume and onPause must stay
 * paired, since they register the receiver and start and stop the autosave.
 */
package rennovo.lf;

import adaptadores.KeyValueArrayAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dx.dxloadingbutton.lib.LoadingButton;

import dialogos.DateDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the DateDialog listener, so the date picked in SetDate comes back through
 * onPossitiveButtonClick.
 */
public class Wizard_presupuesto_4_fin extends AppCompatActivity implements dialogos.DateDialog.OnSimpleDialogListener {

    Toolbar toolbar;
    private EditText tvDateValue, tvComment;
    private PresupuestoModel orderList;
    private ClienteModel cliente;
    private ArrayList<ProductMinModel> productsMin;
    private String total, totalitems;
    private UsuarioModel usuario;
    /**
     * Set in onCreate from the lowercased short class name and passed to saveReporte as the tag of
     * the draft.
     */
    private static String CLASE;
    /**
     * True when the incoming model has no quote number; only used to choose the initial company
     * selection.
     */
    private boolean nuevo;
    private double bonifica;
    private Double bonificaprice;
    private Spinner spinnerAddress, spinnerEmpresas, spinnerCondicion;
    /**
     * Last comment text that fitted in three lines; the TextWatcher restores it when a fourth line
     * appears.
     */
    private String enteredText = "";
    private LoadingButton btn_next;
    /**
     * Autosave tick counter cycling 1, 2, 3, 4, 1, and so on; from 0 the first four ticks give 1,
     * 2, 3, 4.
     */
    private int countshowmsj = 0;
    private String idcliente = "";
    /**
     * An index of -1 means nothing was restored from the earlier wizard screen; any other value
     * takes precedence over the model when spinners are initialised.
     */
    public int saved_indexempresa = -1, saved_indexdomicilio = -1, saved_indexcondicion = -1;
    /**
     * The string "-1" is the "nothing saved" sentinel for date and comment, matching the -1 used
     * for the indices.
     */
    public String saved_fechaentrega = "-1", saved_comentarios = "-1";
    /**
     * One character per field: position 0 address, 1 sale condition, 2 company, 3 delivery date.
     * '0' hides the field, '2' makes it required (asterisk label and a check in Confrim), and any
     * other value shows it as optional. The string needs at least four characters, or charAt
     * throws.
     */
    private String permisotodos;
    private HelperApp helperApp;

    /**
     * Delay in milliseconds between autosave runs, used both for the first post in onResume and
     * for each reschedule.
     */
    private static int countsave = 3000;
    private Handler handler = new Handler();
    /**
     * Self-rescheduling autosave; it keeps running until onPause removes it from the handler.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            // With the counter at 4 it wraps to 1, so the flag below is true on every fourth run,
            // i.e. about every 12 s at 3000 ms.
            if (countshowmsj == 4){countshowmsj = 1;}else{countshowmsj++;}
            // Spinner choices are pushed into the model first so the saved draft matches what is
            // on screen.
            setEmpresa(); setDomiciliosyVenta();
            orderList.setComment(tvComment.getText().toString());
            orderList.setSheepingDate(tvDateValue.getText().toString());
            helperApp.saveReporte("presupuesto",orderList,CLASE,idcliente,usuario.getIdentificador(),countshowmsj == 4);
            handler.postDelayed(this, countsave);
        }
    };

    /**
     * Passed straight from the intent into the model in onCreate.
     */
    private int modifbonifica;

    /**
     * Normalised in onCreate to either "Editar" or "Enviar"; "Editar" also disables autosave.
     */
    private String modo;
    /**
     * Progress dialog shown while an online send is running; the receiver dismisses it when the
     * result broadcast arrives.
     */
    private ProgressDialog dialog;

    /**
     * Receives the "Generar Presupuesto" broadcast registered in onResume. A missing "preview"
     * extra counts as success, because its default is true.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // The waiting dialog is closed first on both the success and failure paths.
            if (dialog != null) {  dialog.dismiss(); }

            if (intent.getBooleanExtra("preview", true)) {

                // The model only takes the broadcast number when it has none; an empty "numero"
                // extra keeps the placeholder string instead.
                if (orderList.getNroPresupuesto() == null || orderList.getNroPresupuesto().equals("")) {
                    String numero = "(XXXX-XXXXXXXX)";
                    if(!intent.getStringExtra("numero").equals("")){
                        numero = intent.getStringExtra("numero");
                    }
                    orderList.setNroPresupuesto(numero);
                }

                // The draft report is deleted only when the "share" extra is true (or absent);
                // otherwise it stays stored.
                if(intent.getBooleanExtra("share", true)){DatabaseHelper.getInstance(Wizard_presupuesto_4_fin.this).deleteReporte("presupuesto",idcliente,usuario.getIdentificador());}

                btn_next.loadingSuccessful();
                btn_next.setEnabled(true);
                btn_next.setClickable(true);

                showPreview(intent.getBooleanExtra("share", true),true);
                // Resets the bonus kept in step 2's static field so the next quote starts at zero.
                Wizard_presupuesto_2_pro.bonificacionsave = 0.0;

                finish();
            }
            else {

                // Failure path: the button is re-enabled and the draft is discarded whatever the
                // message says.
                btn_next.setEnabled(true);
                btn_next.setClickable(true);
                btn_next.loadingFailed();
                btn_next.loadingFailed();
                DatabaseHelper.getInstance(Wizard_presupuesto_4_fin.this).deleteReporte("presupuesto",idcliente,usuario.getIdentificador());
                // Without an error message the user goes back to Main, with CLEAR_TOP removing the
                // wizard screens above it.
                if (!intent.hasExtra("msj") || intent.getStringExtra("msj").equals("")) {
                    Intent i = new Intent(context, Main.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("usuario", usuario);
                    startActivity(i);
                    Wizard_presupuesto_2_pro.bonificacionsave = 0.0;

                    finish();
                } else {

                    boolean closesesion = false;
                    // A "res" value of "9" marks the session as closed in the "sesion"
                    // preferences, and the dialog's OK button then closes the whole task instead
                    // of just the dialog.
                    if(intent.hasExtra("res") &&  intent.getStringExtra("res").equals("9")){ closesesion = true; }
                    if(closesesion == true) {
                        SharedPreferences sesions = context.getSharedPreferences("sesion", 0);
                        sesions.edit().putBoolean("open", false).apply();
                    }
                    final AlertDialog ad = HelperApp.showDialogError(Wizard_presupuesto_4_fin.this, intent.getStringExtra("msj"));

                    final boolean finalClosesesion = closesesion;
                    // The positive button's listener is replaced once the dialog is shown, because
                    // getButton only returns the button after show; this lets the click decide
                    // between finishAffinity and dismiss.
                    ad.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override public void onShow(DialogInterface dialog) { Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    if(finalClosesesion) {  finishAffinity(); }
                                    else { ad.dismiss(); }
                                } }); } });

                    ad.show();
                }

            }
        }
    };

    /**
     * Opens the preview with the current model, client and user; "share" and "home" are forwarded
     * to the preview as flags.
     */
    public void showPreview(boolean share, boolean fromcreate) {
        Intent i = new Intent(getApplicationContext(), PresupuestoPreview.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("presupuesto", orderList);
        i.putExtra("cliente", cliente);
        i.putExtra("usuario", usuario);
        i.putExtra("share", share);
        i.putExtra("home", fromcreate);
        startActivity(i);
    }

    /**
     * Sets up the toolbar title and makes its back arrow behave like the system back button.
     */
    private void SetBack(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Presupuesto");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed(); }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_4_fin);
        Intent i = getIntent();
        SetBack();

        CLASE = getComponentName().getShortClassName().toLowerCase();

        cliente = i.getParcelableExtra("cliente");
        productsMin = i.getParcelableArrayListExtra("productsMin");
        usuario = i.getParcelableExtra("usuario");
        orderList = i.getParcelableExtra("presupuesto");
        total = i.getStringExtra("total");
        totalitems = i.getStringExtra("items");
        bonifica = i.getDoubleExtra("bonifica",0.0);
        bonificaprice = i.getDoubleExtra("bonificaprice",0.0);
        modifbonifica = i.getIntExtra("modifbonifica",0);
        modo = i.getStringExtra("mode");
        // Any mode other than "Editar", for example "Nuevo", becomes "Enviar", which is the value
        // later passed to SendPresupuesto and InsertPendingData.
        modo = (modo.equals("Editar")) ? modo : "Enviar";

        ImageView ic_info2 = (ImageView) findViewById(R.id.ic_info2);
        ic_info2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {   showInfoTotal();}
        });

        btn_next = (LoadingButton) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            // Confrim returns false only after validation passes and the confirmation dialog is
            // shown; only then is the button locked and its spinner started. The dialog's Cancel
            // restores it.
            @Override public void onClick(View view) { if (!Confrim()) {btn_next.setEnabled(false);btn_next.setClickable(false);btn_next.startLoading();} }
        });

        helperApp = new HelperApp(this);
        // Drafts are keyed by the local identifier, falling back to the web id when the identifier
        // is empty.
        idcliente = cliente.getIdentificador().equals("") ? cliente.getIdweb(): cliente.getIdentificador();

        //PANTALLA
        TextView items = (TextView)findViewById(R.id.items);
        items.setText("Items: "+ totalitems);

        // This local instance shadows the field for the rest of onCreate; both are built from this
        // activity.
        HelperApp helperApp = new HelperApp(this);

        // A missing model is replaced by an empty one, so a quote can start here without a number.
        if(orderList == null){orderList = new PresupuestoModel();}
        nuevo = orderList.getNroPresupuesto() == null || orderList.getNroPresupuesto().equals("");

        // The visualizacion value picks which earlier wizard screen's static fields hold the saved
        // choices; any value other than "1" or "2" keeps every saved value at its sentinel.
        switch (HelperApp.getVisualizacion(this,usuario.getPermisos().getP_presupuesto_visualizacion(),getResources().getConfiguration())){
            case "1":
                saved_indexempresa = Wizard_presupuesto_2_pro.indexempresa;
                saved_indexdomicilio = Wizard_presupuesto_2_pro.indexdomicilio;
                saved_indexcondicion = Wizard_presupuesto_2_pro.indexcondicion;
                saved_fechaentrega  = Wizard_presupuesto_2_pro.fechaentrega;
                saved_comentarios = Wizard_presupuesto_2_pro.comentarios;
                break;
            case "2":
                saved_indexempresa = Wizard_presupuesto_2_pro_p1.indexempresa;
                saved_indexdomicilio = Wizard_presupuesto_2_pro_p1.indexdomicilio;
                saved_indexcondicion = Wizard_presupuesto_2_pro_p1.indexcondicion;
                saved_fechaentrega  = Wizard_presupuesto_2_pro_p1.fechaentrega;
                saved_comentarios = Wizard_presupuesto_2_pro_p1.comentarios;
                break;
        }

        //EMPRESAS
        spinnerEmpresas = (Spinner) findViewById(R.id.spinnerEmpresas);
        permisotodos = usuario.getPermisos().getP_presupuesto_presupsolicitar();
        if(!String.valueOf(permisotodos.charAt(2)).equals("0")) {

            ArrayList<GenericModel> arrayLisEmpresas = helperApp.GetEmpresas();
            if (arrayLisEmpresas.size() > 0) {

                findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);

                KeyValueArrayAdapter adapterEmpresas = new KeyValueArrayAdapter(this, android.R.layout.simple_spinner_item);
                adapterEmpresas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapterEmpresas.setKeyValue(helperApp.GetEmpresasKeys(arrayLisEmpresas),helperApp.GetEmpresasValues(arrayLisEmpresas));
                spinnerEmpresas.setAdapter(adapterEmpresas);

                String empid = orderList.getEmpresa();
                // An internal company, when present, overrides the model's main company for the
                // spinner lookup.
                if(!orderList.getEmpresainterna().equals("")){
                    empid = orderList.getEmpresainterna();
                }
                // Precedence: a restored index first; then, for a new quote, position 0 when the
                // model has no company, position 1 when the EMPRESADEFECTO config is "1", else a
                // key lookup; an existing quote always uses the key lookup. Exceptions in the
                // new-quote branch are swallowed, leaving the spinner's default selection.
                if(saved_indexempresa != -1) {
                    spinnerEmpresas.setSelection(saved_indexempresa);
                }
                else if(nuevo){
                    try {
                        if (orderList.getEmpresa().equals("")) {
                            spinnerEmpresas.setSelection(0);
                        } else if (getEmpresaDefault()) {
                            spinnerEmpresas.setSelection(1);
                        } else {
                            spinnerEmpresas.setSelection(getIndex(spinnerEmpresas, empid));
                        }
                    }catch (Exception e){}
                }else{ spinnerEmpresas.setSelection(getIndex(spinnerEmpresas,empid)); }

                if(String.valueOf(permisotodos.charAt(2)).equals("2")) {
                    TextView empresa = (TextView)findViewById(R.id.tvEmpresas);
                    empresa.setText("EMPRESA *");
                }
            }
        }


        //DOMICILIOS
        spinnerAddress = (Spinner) findViewById(R.id.spinnerAddress); spinnerCondicion = (Spinner) findViewById(R.id.spinnerCondicionVenta);
        // The address list is loaded with cliente.getIdentificador() directly, not with idcliente,
        // so it does not fall back to the web id.
        if(!String.valueOf(permisotodos.charAt(0)).equals("0")) {
            ArrayList<GenericModel> arrayListAddress = helperApp.GetDomicilio(cliente.getIdentificador());
            if (arrayListAddress.size() > 0) {

                findViewById(R.id.li_domicilio).setVisibility(View.VISIBLE);

                KeyValueArrayAdapter adapterAddress = new KeyValueArrayAdapter(this, android.R.layout.simple_spinner_item);
                adapterAddress.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapterAddress.setKeyValue(helperApp.GetDomicilioKeys(arrayListAddress), helperApp.GetDomicilioValues(arrayListAddress));
                spinnerAddress.setAdapter(adapterAddress);

                // Restored index first, then position 0 for a model without an address, else the
                // position whose key matches the stored address.
                if(saved_indexdomicilio != -1) {
                    spinnerAddress.setSelection(saved_indexdomicilio);
                }
                else if(orderList.getSheepingAddress().equals("")){
                    spinnerAddress.setSelection(0);
                }else{ spinnerAddress.setSelection(getIndex(spinnerAddress,orderList.getSheepingAddress())); }

                if(String.valueOf(permisotodos.charAt(0)).equals("2")) {
                    TextView domicilio = (TextView)findViewById(R.id.tvDomicilioDeEntrega);
                    domicilio.setText("DOMICILIO DE ENTREGA *");
                }
            }
        }

        //CONDICIÓN DE VENTA
        if(!String.valueOf(permisotodos.charAt(1)).equals("0")) {
            // Same pattern as the address: shown only when the list is non-empty, with a restored
            // index, position 0 or a key lookup deciding the selection.
            ArrayList<GenericModel> arrayListCondicion = helperApp.GetCondicionDeVenta();
            if (arrayListCondicion.size() > 0) {

                findViewById(R.id.li_condicion).setVisibility(View.VISIBLE);

                KeyValueArrayAdapter adapterCondicion = new KeyValueArrayAdapter(this, android.R.layout.simple_spinner_item);
                adapterCondicion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapterCondicion.setKeyValue(helperApp.GetCondicionDeVentaKeys(arrayListCondicion), helperApp.GetCondicionDeVentaValues(arrayListCondicion));
                spinnerCondicion.setAdapter(adapterCondicion);

                if(saved_indexcondicion != -1) {
                    spinnerCondicion.setSelection(saved_indexcondicion);
                }
                else if(orderList.getCondition().equals("")){
                    spinnerCondicion.setSelection(0);
                }else{ spinnerCondicion.setSelection(getIndex(spinnerCondicion,orderList.getCondition())); }

                if(String.valueOf(permisotodos.charAt(1)).equals("2")) {
                    TextView condicion = (TextView)findViewById(R.id.tvCondicionVenta);
                    condicion.setText("CONDICIÓN DE VENTA *");
                }
            }
        }

        //FECHA DE ENTREGA
        tvDateValue = (EditText) findViewById(R.id.tvDateValue);

        // The date text is filled even when the date field stays hidden, because the autosave and
        // the confirm step always read tvDateValue: saved value first, then the model's date, then
        // today as dd-MM-yyyy.
        if(!saved_fechaentrega.equals("-1")){
            tvDateValue.setText(saved_fechaentrega);
        }else {
            if(orderList.getSheepingDate().equals("")) { tvDateValue.setText(getCurrentDate("dd-MM-yyyy")); }
            else{ tvDateValue.setText(orderList.getSheepingDate()); }
        }

        // When enabled, a tap opens the DateDialog and the soft keyboard is suppressed, so the
        // date can only come from the picker.
        if(!String.valueOf(permisotodos.charAt(3)).equals("0")) {

            findViewById(R.id.li_fecha).setVisibility(View.VISIBLE);

            tvDateValue.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {SetDate();} });
            tvDateValue.setShowSoftInputOnFocus(false);

            if(String.valueOf(permisotodos.charAt(3)).equals("2")) {
                TextView fecha = (TextView)findViewById(R.id.tvFecha);
                fecha.setText("FECHA DE ENTREGA *");
            }
        }

        TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTotal.setText("TOTAL: $"+ total);

        tvComment = (EditText) findViewById(R.id.tvComment);
        tvComment.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

            public void onTextChanged(CharSequence s, int start,int before, int count) {}

            public void afterTextChanged(Editable s) {

                // A text that wraps past three lines is replaced with the last accepted text and
                // the cursor moves to its end. That setText fires this watcher again, which then
                // sees at most three lines and accepts it.
                if(tvComment.getLineCount() > 3) {
                    tvComment.setText(enteredText);
                    tvComment.setSelection(tvComment.getText().length());
                }
                else{ enteredText= tvComment.getText().toString(); }

                // Each accepted edit is mirrored to the earlier screen's static fields at once.
                saved_comentarios = enteredText;
                saveData();
            }
        });

        //LISTA DE PRODUCTOS
        ProductMinModel[] productsMinArray = productsMin.toArray(new ProductMinModel[productsMin.size()]);
        // The model gets the product array passed into the wizard; the confirm step later strips
        // each product's id suffix in place.
        orderList.setProductMinModel(productsMinArray);

        // Converts a dot-thousands, comma-decimal amount to a plain decimal, e.g. "1.234,50"
        // becomes "1234,50" and then "1234.50".
        String totalcost = total.replace(".", "").replaceAll(",",".");
        orderList.setTotalCost(totalcost);
        orderList.setState("finalizado");
        // The quote date is the moment this screen was created, with seconds; offline storage
        // later uses it as the pending-data key.
        orderList.setDate(getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        orderList.setClient(cliente);
        orderList.setVendor(usuario);

        orderList.setBonifica(String.valueOf(bonifica));
        orderList.setBonificaprice(String.valueOf(HelperApp.getRound(bonificaprice)));
        orderList.setModifbonifica(modifbonifica);
        // This runs after the model fields are set. Setting the text fires the TextWatcher, which
        // also writes saved_comentarios and calls saveData.
        if(!saved_comentarios.equals("-1")){
            tvComment.setText(saved_comentarios);
        } else {
            tvComment.setText(orderList.getComment());
        }

        tvComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (!hasFocus) { hideKeyboard();}
            }
        });

        // The selection listeners are attached to all three spinners even when a field is hidden
        // or has no adapter. Each change stores the position and mirrors it to the earlier screen.
        spinnerEmpresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                saved_indexempresa = i;
                saveData();
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        spinnerAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                saved_indexdomicilio = i;
                saveData();
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        spinnerCondicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                saved_indexcondicion = i;
                saveData();
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

    }

    /**
     * The current-account entry is shown only with that permission; search and next are always
     * hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_next).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard only if it was not shown explicitly.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }


    /**
     * Scans every item and returns the position of the last key equal to myString, or 0 when none
     * matches. With keys "", "A", "B", the string "B" gives 2 and "Z" gives 0.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        KeyValueArrayAdapter spinnerAdapter = (KeyValueArrayAdapter) spinner.getAdapter();
        for (int i=0;i<spinner.getCount();i++){
            if (spinnerAdapter.getKey(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Opens the date picker; the chosen date is delivered to onPossitiveButtonClick.
     */
    public void SetDate() {
        Bundle args = new Bundle();
        args.putBoolean("date", true);
        args.putBoolean("validate", true);
        args.putBoolean("anterior",true);

        DateDialog dpd = new DateDialog();
        dpd.setArguments(args);
        dpd.show(getFragmentManager(), "Fecha de Entrega");
    }


    /**
     * Returns true when a required field is missing (only the first failing check shows a toast)
     * and false once the confirmation dialog is shown. Position 0 of a spinner counts as "not
     * selected".
     */
    private boolean Confrim() {

        boolean restart = true;

        if(String.valueOf(permisotodos.charAt(2)).equals("2") && spinnerEmpresas.getSelectedItemPosition() == 0){
            Toast.makeText(Wizard_presupuesto_4_fin.this, "Debe seleccionar una empresa.", Toast.LENGTH_LONG).show();
        }else if(String.valueOf(permisotodos.charAt(0)).equals("2") && spinnerAddress.getSelectedItemPosition() == 0){
            Toast.makeText(Wizard_presupuesto_4_fin.this, "Debe seleccionar un domicilio de entrega.", Toast.LENGTH_LONG).show();
        }else if(String.valueOf(permisotodos.charAt(1)).equals("2") && spinnerCondicion.getSelectedItemPosition() == 0){
            Toast.makeText(Wizard_presupuesto_4_fin.this, "Debe seleccionar una condición de venta.", Toast.LENGTH_LONG).show();
        }else if(String.valueOf(permisotodos.charAt(3)).equals("2") && String.valueOf(tvDateValue.getText()).length() == 0){
            Toast.makeText(Wizard_presupuesto_4_fin.this, "Debe ingresar una fecha de entraga.", Toast.LENGTH_LONG).show();
        }else {

            restart = false;
            AlertDialog.Builder dialogo1;

            // The Material alert theme is applied only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1  = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else{
                dialogo1 = new AlertDialog.Builder(this);
            }

            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,"Confirmación",0));
            dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
            dialogo1.setMessage("¿Desea enviar el presupuesto?");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogo1, int id) {

                    // On confirm, the model is completed from the current UI before it is
                    // serialised, so the JSON reflects the final choices.
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    orderList.setComment(tvComment.getText().toString());
                    orderList.setDiscount("");
                    // totalitems must be integer text here, or parseInt throws.
                    orderList.setTotalItems(Integer.parseInt(totalitems));
                    setEmpresa();
                    setDomiciliosyVenta();
                    orderList.setSheepingDate(tvDateValue.getText().toString());

                    // The quote identifier is the client's identifier, not the value chosen for
                    // idcliente.
                    orderList.setIdentificador(orderList.getClient().getIdentificador());
                    for (ProductMinModel pmm : orderList.getProductMinModel()){
                        // Keeps only the part before the first underscore, e.g. "123_2" becomes
                        // "123".
                        pmm.setIdentificador(pmm.getIdentificador().split("_")[0]);
                    }

                    String json = new HelperApp(getApplicationContext()).convertToJson(orderList);

                    // Online: SendPresupuesto runs and this screen waits for the broadcast to
                    // finish; it does not finish itself here.
                    if (HelperApp.isOnline(Wizard_presupuesto_4_fin.this)) {

                        showPendingDialog();

                        new HelperSync(getApplicationContext()).SendPresupuesto(orderList,modo,json);

                    } else {

                        // Offline: the notification title uses the quote number, or the
                        // placeholder when there is none.
                        String title = String.format("Presupuesto | %s", orderList.getNroPresupuesto() != null && !orderList.getNroPresupuesto().equals("")  ? orderList.getNroPresupuesto() : "(XXXX-XXXXXXXX)");
                        String msj = String.format("%s | Pendiente", orderList.getDate());

                        int color = R.color.noti_amarillo;
                        int idNumber = HelperApp.getIdNotification(orderList.getNroPresupuesto());
                        // Any pending row for the same date is removed before inserting, so
                        // re-confirming the same quote offline leaves one pending "PRE" entry with
                        // its JSON and mode.
                        db.DeletePendingData(orderList.getDate(),"","PRE",true,orderList.getEnable());
                        db.InsertPendingData(orderList.getDate(),json, "PRE", orderList.getDate(),modo);
                        HelperApp.showNotification(getApplicationContext(), title, msj,idNumber,color);

                        // The offline path opens the preview without sharing, drops the draft and
                        // closes the screen right away.
                        showPreview(false, true);

                        db.deleteReporte("presupuesto",idcliente,usuario.getIdentificador());
                        finish();
                    }
                }
            });
            // Cancel undoes the button lock that the click handler applied after Confrim returned
            // false.
            dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogo1, int id) {
                    btn_next.setEnabled(true);
                    btn_next.setClickable(true);
                    btn_next.loadingFailed();
                    btn_next.loadingFailed();
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();

            // The message view exists only after show(), which is why the font is applied here.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(new HelperApp(this).getFontText());
        }

        return restart;
    }

    /**
     * Non-cancelable, so the user cannot leave the wait before the result broadcast dismisses it
     * through the field.
     */
    public void showPendingDialog()
    {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Enviando presupuesto");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(false);
        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Formats the current time with the default locale and time zone in the given pattern.
     */
    private String getCurrentDate(String format) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(format);
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    @Override
    public void onPossitiveButtonClick(String newDate, boolean val) {
        if (val) {
            saved_fechaentrega = newDate;
            tvDateValue.setText(newDate);
            saveData();
        }
    }

    @Override
    public void onNegativeButtonClick() {

    }

    /**
     * The receiver must be registered while visible to get the send result; the first autosave
     * runs countsave milliseconds after resuming.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(broadcastReceiver, new IntentFilter("Generar Presupuesto"));
        if(!modo.equals("Editar")){
            handler.postDelayed(runnable, countsave);
        }
    }

    /**
     * Mirrors onResume: the receiver is unregistered and, outside "Editar" mode, no autosave runs
     * while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(broadcastReceiver);
        if(!modo.equals("Editar")){
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Writes the selected address key and its display value, and the selected condition key, into
     * the model. A missing adapter or a failed lookup writes empty strings, so a hidden field
     * always clears the model's value.
     */
    public void setDomiciliosyVenta() {
        KeyValueArrayAdapter spinnerAddressAdapter = (KeyValueArrayAdapter) spinnerAddress.getAdapter();
        KeyValueArrayAdapter spinnerCondicionAdapter = (KeyValueArrayAdapter) spinnerCondicion.getAdapter();
        if (spinnerAddressAdapter != null) {
            try {
                orderList.setSheepingAddress(spinnerAddressAdapter.getKey(spinnerAddress.getSelectedItemPosition()));
                orderList.setDomicilioRntrega(spinnerAddressAdapter.getValue(spinnerAddress.getSelectedItemPosition()));
            } catch (Exception e) {
                orderList.setSheepingAddress("");
                orderList.setDomicilioRntrega("");
            }
        }
        else {
            orderList.setSheepingAddress("");
            orderList.setDomicilioRntrega("");
        }

        if (spinnerCondicionAdapter != null) {
            try {
                orderList.setCondition(spinnerCondicionAdapter.getKey(spinnerCondicion.getSelectedItemPosition()));
            }catch (Exception e){
                orderList.setCondition("");
            }
        }
        else{
            orderList.setCondition(""); }
    }

    /**
     * Empresa is always the key at position 1. Empresainterna is set only when a different
     * position is selected, and is cleared otherwise. If position 1 does not exist, empresa
     * becomes empty.
     */
    public void setEmpresa() {
        // When the lookup throws, only the company is cleared; the internal company keeps its
        // previous value.
        KeyValueArrayAdapter spinnerEmpresasAdapter = (KeyValueArrayAdapter) spinnerEmpresas.getAdapter();
        if (spinnerEmpresasAdapter != null) {
            try {
                orderList.setEmpresa(spinnerEmpresasAdapter.getKey(1));
                if( spinnerEmpresas.getSelectedItemPosition() != 1) {
                    orderList.setEmpresainterna(spinnerEmpresasAdapter.getKey(spinnerEmpresas.getSelectedItemPosition()));
                } else {
                    orderList.setEmpresainterna("");
                }
            } catch (Exception e) {
                orderList.setEmpresa("");
            }
        }
        else {
            orderList.setEmpresa(""); }
    }

    /**
     * Scans the appconfig rows, parsing column 1 as JSON, and stops at the first row whose "campo"
     * is EMPRESADEFECTO. Returns true only if its "valor" is "1". Rows that are not valid JSON are
     * skipped, and false is returned when no row matches.
     */
    public boolean getEmpresaDefault() {

        boolean retorno = false;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        Cursor cursor = databaseHelper.GetAll("appconfig");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                    try {
                        JSONObject json = new JSONObject(cursor.getString(1));
                        if(json.getString("campo").equals("EMPRESADEFECTO")){
                            retorno = (json.getString("valor").equals("1"));
                            break;
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                } while (cursor.moveToNext());
            }
        if (cursor != null) { cursor.close(); }

        return retorno;
    }

    /**
     * Copies the saved indices, date and comment to the same earlier screen chosen in onCreate, so
     * going back and returning restores them; other visualizacion values store nothing.
     */
    public void saveData() {
        switch (HelperApp.getVisualizacion(this,usuario.getPermisos().getP_presupuesto_visualizacion(),getResources().getConfiguration())){
            case "1":

                Wizard_presupuesto_2_pro.indexempresa = saved_indexempresa;
                Wizard_presupuesto_2_pro.indexdomicilio = saved_indexdomicilio;
                Wizard_presupuesto_2_pro.indexcondicion = saved_indexcondicion;
                Wizard_presupuesto_2_pro.fechaentrega = saved_fechaentrega;
                Wizard_presupuesto_2_pro.comentarios = saved_comentarios;
                break;
            case "2":
                Wizard_presupuesto_2_pro_p1.indexempresa = saved_indexempresa;
                Wizard_presupuesto_2_pro_p1.indexdomicilio = saved_indexdomicilio;
                Wizard_presupuesto_2_pro_p1.indexcondicion = saved_indexcondicion;
                Wizard_presupuesto_2_pro_p1.fechaentrega = saved_fechaentrega;
                Wizard_presupuesto_2_pro_p1.comentarios = saved_comentarios;
                break;
        }
    }

    /**
     * Recomputes subtotal, bonus, net, internal taxes and IVA from the product list for the info
     * dialog; the displayed total is still the one received from the intent.
     */
    public void showInfoTotal(){

        LayoutInflater inflater = LayoutInflater.from(Wizard_presupuesto_4_fin.this);
        View layout = inflater.inflate(R.layout.dialog_infototal, null);

        TextView preview_total = (TextView)layout.findViewById(R.id.preview_total);
        TextView preview_bonificaporc = (TextView)layout.findViewById(R.id.bonificaporc_txt);
        TextView preview_bonifica = (TextView)layout.findViewById(R.id.preview_bonificaporc);
        TextView preview_items = (TextView)layout.findViewById(R.id.preview_items);

        TextView preview_subtotal = (TextView)layout.findViewById(R.id.preview_subtotal);
        TextView preview_neto = (TextView)layout.findViewById(R.id.preview_neto);
        TextView preview_impinternos = (TextView)layout.findViewById(R.id.preview_impinternos);
        TextView preview_iva_imp = (TextView)layout.findViewById(R.id.preview_iva21_imp);

        int endpoint = 0; double iminterno = 0.0, boni = 0.0, iva = 0.0; double bonifica = this.bonifica;
        String ep = new HelperApp(this).GetServer();
        // Certain server-name substrings set endpoint 1, which enables internal taxes; others set
        // endpoint 2, which hides the bonus and IVA rows.
        if(ep.contains("clientenorte")){endpoint = 1;}else if(ep.contains("clientesur") || ep.contains("clienteeste")){endpoint = 2; layout.findViewById(R.id.libon).setVisibility(View.GONE); layout.findViewById(R.id.li_iva).setVisibility(View.GONE); }

        double subtotal = 0.0;
        for(ProductMinModel producto : productsMin){

            // A product with a "100%" discount is excluded from internal taxes only; it still
            // counts in subtotal, bonus and IVA.
            boolean isregalo = producto.getDescuentos().contains("100%");

            double c = HelperApp.getRound(Double.parseDouble(producto.getNumber())); double p = HelperApp.getRound(Double.parseDouble(producto.getPrice()));
            double dto = HelperApp.getDescuento(p, producto.getDescuento1(), producto.getDescuento2(), producto.getDescuento3());

            // Example: price 100, discount 10, quantity 2 and bonus 5% add 180 to the subtotal and
            // 4.5 × 2 = 9 to the bonus; with 21% IVA they add round(85.5 × 0.21) × 2 to IVA.
            subtotal += (p - dto) * c;
            double bon = HelperApp.getRound((p - dto) * (bonifica/100));
            boni += bon * c;

            if((endpoint == 1 || ep.contains("servidorpruebas")) && !isregalo){
                // An internal-tax value of -1 means the product has none and adds nothing.
                if(producto.getImpinternos() != -1){
                    iminterno += HelperApp.getRound(producto.getImpinternos()) * c;
                }
            }
            iva += HelperApp.getRound((p - dto - bon) * (producto.getIva()/100.0)) * c;
        }

        layout.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);

        //IMPUESTOS INTERNOS SOLO PARA ALGUNOS SERVIDORES
        if(endpoint == 1 || ep.contains("servidorpruebas")) {
            layout.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
            preview_impinternos.setText("$"+HelperApp.getFormatMonto(iminterno));
        }

        // Net is the discounted subtotal minus the total bonus.
        double neto = subtotal - (boni);
        preview_subtotal.setText("$"+HelperApp.getFormatMonto(subtotal));
        preview_neto.setText("$"+HelperApp.getFormatMonto(neto));
        preview_iva_imp.setText("$"+HelperApp.getFormatMonto(iva));
        preview_items.setText(totalitems);

        // A zero bonus hides the bonus row; otherwise the "%s" in the label text is replaced with
        // the formatted percentage.
        if(bonifica == 0){
            layout.findViewById(R.id.libon).setVisibility(View.GONE);
        }else{
            preview_bonificaporc.setText(preview_bonificaporc.getText().toString().replace("%s", HelperApp.getFormatMonto(bonifica)));
            preview_bonifica.setText("$"+HelperApp.getFormatMonto(boni));
        }

        preview_total.setText("$"+total);

        final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_4_fin.this);
        dialogo1.setView(layout);
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,"Información",0));
        dialogo1.setCancelable(false);
        // The button has no action of its own; the dialog closes through the default button
        // behaviour.
        dialogo1.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1),  new DialogInterface.OnClickListener() {
            @Override  public void onClick(DialogInterface dialogo1, int id) {}
        });
        final AlertDialog dialog = dialogo1.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // The dialog uses a custom view and no message, so the message view may be absent and is
        // checked for null.
        if (textView != null) { textView.setTypeface(new HelperApp(this).getFontText()); }
    }

}

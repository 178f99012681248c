/*
 * Builds a client create-or-edit form whose fields are generated at runtime from a per-field
 * permission string, which makes each field hidden, optional or required. onCreate builds the
 * fields with createForm and loads known clients for duplicate-CUIT checks. When editing, it fills
 * the form from the selected client, and it then sets up the delivery-address list. A QR scan can
 * prefill fiscal data from a local cache or from the scanned web page, the camera or gallery
 * supplies an image stored as Base64 on the client, and a map screen supplies coordinates. On
 * submit, ifValidForm checks the visible required items, sendForm copies the form into the client
 * model and builds JSON, and SendDatasync sends it online or stores it as pending data with a
 * notification.
 */
package rennovo.lf;

import adaptadores.DomiciliosAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Relies on the toolbar and strtitle fields inherited from BaseActivity. The plain-field lists and
 * the dropdown list are indexed in the order createForm adds the fields, and the QR fill and
 * validation code depend on that order.
 */
public class AMClientesActivity extends BaseActivity {

    /**
     * Request code for a gallery pick; onActivityResult matches it together with REQUEST_CAMERA to
     * run the shared image-handling branch.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Request code for the camera capture intent, started either directly or from
     * onRequestPermissionsResult once the permission has been granted.
     */
    private static int REQUEST_CAMERA = 2;
    /**
     * Only the camera permission is requested; verifyStoragePermissions passes this array to
     * requestPermissions.
     */
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    /**
     * Permission request code. It has the same value as RESULT_LOAD_IMG, which does not clash
     * because permission answers arrive in onRequestPermissionsResult, not in onActivityResult.
     */
    private static final int REQUEST_CAMERA2 = 1;

    /**
     * Submit button; it starts hidden and is only shown by createForm when at least one field is
     * enabled and the overall permission character is not "0".
     */
    private FloatingActionButton btn_next;
    private LinearLayout linearlayout;
    /**
     * Request codes for the QR reader and map screens, both dispatched in onActivityResult.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 3;
    private static final int MAP_REQUEST = 4;
    /**
     * Every plain field added by addEditText, in creation order. TextInputLayouttListEdit holds
     * each field's wrapper at the same index, so index 0 is CUIT, 1 name, 4 address, 7 postal code
     * and 13 observations, as the QR fill code assumes.
     */
    private List<EditText> editTextList = new ArrayList<>();
    private List<TextInputLayout> TextInputLayouttListEdit = new ArrayList<>();
    /**
     * Wrappers of the four dropdown fields in creation order: 0 mail, 1 province, 2 responsible
     * type, 3 price list. They are kept apart from editTextList, so the generic required-field and
     * has-data loops never see these fields.
     */
    private List<TextInputLayout> TextInputLayouttListSpinner = new ArrayList<>();

    /**
     * Each view is looked up by its generated id at the end of createForm and is null until then.
     */
    private EditText cuit, nombre, fantasia, telefono, domicilio, localida, ingresos, rubro, pais, obs, codigo, categoria, version, bonificacion;
    private AutoCompleteTextView mail, provinca, tipores, lista;
    private ImageView image;
    private List<ClienteModel> clientes;
    private ClienteModel cliente;
    private UsuarioModel usuario;
    /**
     * nuevo comes from the intent extra and defaults to true, meaning a new client. habilitar
     * turns true once any field permission is not "0", and at the end of createForm it decides
     * whether the submit button appears.
     */
    private boolean nuevo, habilitar;

    private RecyclerView recycler;
    private List<DomicilioEntregaModel> domicilios;
    private DomiciliosAdapter adapter;
    /**
     * Last scanned QR text, shared between onActivityResult and CargarDatosQRnc, which uses it
     * both for the local cache lookup and for the cache insert.
     */
    private String urlqr;
    private TextView txt_image, txt_domicilios;
    private LinearLayout li_dom, li_image;

    /**
     * Ids from View.generateViewId, assigned in createForm just before each field is built.
     * addEditText compares against id_obs, so that id must be set before the observations field is
     * added.
     */
    private int id_cuit, id_nombre, id_fantasia, id_mail, id_tel, id_dom, id_loc, id_prov, id_pais, id_cc, id_tipores,
            id_ingresos, id_rubro, id_lista, id_version, id_cat, id_bon, id_obs;

    //mapa
    private String latitud = "", longitud = "";


    /* Checks the camera permission and requests it if missing */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have camera permission

        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // Reports whether the permission was already granted at call time. When it was not, the
        // request is launched and the answer arrives later in onRequestPermissionsResult with
        // REQUEST_CAMERA2, so a false result means the caller must not start the camera now.
        boolean permiso1 = (permission1 == PackageManager.PERMISSION_GRANTED);
        if (!permiso1) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_CAMERA,
                    REQUEST_CAMERA2
            );
        }

        return permiso1;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while the isTablet boolean resource leaves tablets free
        // to rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            //poner portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent i = getIntent();
        // A missing extra means a new client; false switches to edit mode, which changes the
        // title, fills the form and selects the modification confirm message.
        nuevo = i.getBooleanExtra("nuevo", true);

        SetBack();

        this.clientes = new ArrayList<>();

        linearlayout = findViewById(R.id.li_main);
        btn_next = findViewById(R.id.btn_next);
        image = findViewById(R.id.image);
        txt_image = findViewById(R.id.txt_image);
        txt_domicilios = findViewById(R.id.txt_domicilios);
        li_image = findViewById(R.id.li_image);
        li_dom = findViewById(R.id.li_dom);
        // Must be reset before createForm, because addEditText and addSpinner only ever set it to
        // true and createForm reads it at its end.
        habilitar = false;

        // Stays hidden until createForm has decided whether any field can be edited.
        btn_next.hide();

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImagefromGallery();
            }
        });

        txt_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImagefromGallery();
            }
        });

        // Submission only proceeds when every check in ifValidForm passes; ifValidForm itself
        // focuses the offending field or shows a toast.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ifValidForm())
                    showDialogConfirm();
            }
        });

        // Order matters here: createForm builds the fields and assigns the view fields that
        // cargarForm needs, loadClientes needs usuario from the intent, and addDomicilioEntrega
        // reads the delivery addresses of whichever client is set at that point.
        createForm();

        this.cliente = new ClienteModel();
        // The user must be present in the intent, because loadClientes, sendForm and
        // showDialogConfirm call methods on it.
        this.usuario = i.getParcelableExtra("usuario");

        loadClientes();

        // In edit mode the blank model is replaced by the client held in
        // ClienteLista.clienteStatic, and the form is filled from it.
        if (!nuevo) {
            this.cliente = ClienteLista.clienteStatic;
            cargarForm();
        }

        addDomicilioEntrega();

        // A view keeps a single focus listener, so this replaces the trim-and-uppercase listener
        // that addEditText installed on the CUIT field. On focus loss the hyphens are stripped
        // before both checks. Only a CUIT that passes validarCuit and is not already in clientes
        // is reformatted by setFormatCuit.
        cuit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!HelperApp.validarCuit(cuit.getText().toString().replace("-", "")))
                        cuit.setError("El cuit ingresado no es válido.");
                    else {
                        if (validarExistCuit(cuit.getText().toString().replace("-", "")))
                            cuit.setError("Ya existe un cliente con este cuit.");
                        else
                            setFormatCuit();
                    }
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_amclientes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both screens return through onActivityResult: the QR reader hands back its text in the
        // code extra, and the map hands back the lat and lon extras.
        switch (item.getItemId()) {
            case R.id.action_qr:
                Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
                startActivityForResult(intent, BARCODE_READER_REQUEST_CODE);
                break;
            case R.id.action_map:
                Intent intent2 = new Intent(getApplicationContext(), MapActivity.class);
                startActivityForResult(intent2, MAP_REQUEST);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title only in edit mode. The back arrow goes through showDialogBack, so the user
     * confirms before unsaved input is discarded.
     */
    private void SetBack() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (!nuevo)
            strtitle = "Modif. Cliente";
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogBack();
            }
        });
    }

    /**
     * The permission string from HelperApp holds one character per position: 0 to 17 map to the
     * form fields in the order they are added below, 18 to the image, 19 to the delivery addresses
     * and 20 to an overall switch. "0" hides an item, "1" marks it required with a trailing
     * asterisk, and any other character shows it as optional. An overall "0" hides everything; an
     * overall "1" marks every field required, though a field whose own character is "0" stays
     * hidden. The string needs at least 21 characters or charAt throws.
     */
    public void createForm() {
        String permisos = HelperApp.getConditionFieldClient(this);
        String permimg = String.valueOf(permisos.charAt(18));
        String permdomicilios = String.valueOf(permisos.charAt(19));
        String permtot = String.valueOf(permisos.charAt(20));

        // Each id is generated right before its field is created, so addEditText can already
        // compare against it. The fields are appended to li_main in exactly this order.
        id_cuit = View.generateViewId();
        addEditText("Cuit", id_cuit, String.valueOf(permisos.charAt(0)), permtot, InputType.TYPE_CLASS_NUMBER);
        id_nombre = View.generateViewId();
        addEditText("Nombre", id_nombre, String.valueOf(permisos.charAt(1)), permtot, InputType.TYPE_CLASS_TEXT);
        id_fantasia = View.generateViewId();
        addEditText("Nombre de Fantasía", id_fantasia, String.valueOf(permisos.charAt(2)), permtot, InputType.TYPE_CLASS_TEXT);
        id_mail = View.generateViewId();
        addSpinner(0, "Mail", id_mail, String.valueOf(permisos.charAt(3)), permtot);
        id_tel = View.generateViewId();
        addEditText("Teléfono", id_tel, String.valueOf(permisos.charAt(4)), permtot, InputType.TYPE_CLASS_PHONE);
        id_dom = View.generateViewId();
        addEditText("Domicilio", id_dom, String.valueOf(permisos.charAt(5)), permtot, InputType.TYPE_CLASS_TEXT);
        id_loc = View.generateViewId();
        addEditText("Localidad", id_loc, String.valueOf(permisos.charAt(6)), permtot, InputType.TYPE_CLASS_TEXT);
        id_prov = View.generateViewId();
        addSpinner(1, "Provincia", id_prov, String.valueOf(permisos.charAt(7)), permtot);
        id_pais = View.generateViewId();
        addEditText("País", id_pais, String.valueOf(permisos.charAt(8)), permtot, InputType.TYPE_CLASS_TEXT);
        id_cc = View.generateViewId();
        addEditText("Código Postal", id_cc, String.valueOf(permisos.charAt(9)), permtot, InputType.TYPE_CLASS_NUMBER);
        id_tipores = View.generateViewId();
        addSpinner(2, "Tipo de Responsable", id_tipores, String.valueOf(permisos.charAt(10)), permtot);
        id_ingresos = View.generateViewId();
        addEditText("Ingresos Brutos", id_ingresos, String.valueOf(permisos.charAt(11)), permtot, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        id_rubro = View.generateViewId();
        addEditText("Rubro", id_rubro, String.valueOf(permisos.charAt(12)), permtot, InputType.TYPE_CLASS_TEXT);
        id_lista = View.generateViewId();
        addSpinner(3, "Lista", id_lista, String.valueOf(permisos.charAt(13)), permtot);
        id_version = View.generateViewId();
        addEditText("Vesión", id_version, String.valueOf(permisos.charAt(14)), permtot, InputType.TYPE_CLASS_NUMBER);
        id_cat = View.generateViewId();
        addEditText("Categoría", id_cat, String.valueOf(permisos.charAt(15)), permtot, InputType.TYPE_CLASS_TEXT);
        id_bon = View.generateViewId();
        addEditText("Bonificación (%)", id_bon, String.valueOf(permisos.charAt(16)), permtot, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        id_obs = View.generateViewId();
        addEditText("Observaciones", id_obs, String.valueOf(permisos.charAt(17)), permtot, InputType.TYPE_CLASS_TEXT);

        //img afip
        li_image.setVisibility(permimg.equals("0") || permtot.equals("0") ? View.GONE : View.VISIBLE);
        // The asterisk appended here is what ifValidForm looks for when it decides whether an
        // image is required.
        txt_image.setText("Imagen | Constancia de Inscripción AFIP" + (permimg.equals("1") || permtot.equals("1") ? " *" : ""));

        //domicilios
        li_dom.setVisibility(permdomicilios.equals("0") || permtot.equals("0") ? View.GONE : View.VISIBLE);
        // The delivery addresses use the same asterisk convention: ifValidForm requires at least
        // one non-empty address only when this label ends with it.
        txt_domicilios.setText("Domicilios de Entrega" + (permdomicilios.equals("1") || permtot.equals("1") ? " *" : ""));

        // The views can only be found after addEditText and addSpinner have attached them to the
        // layout above.
        cuit = findViewById(id_cuit);
        nombre = findViewById(id_nombre);
        fantasia = findViewById(id_fantasia);
        mail = findViewById(id_mail);
        ingresos = findViewById(id_ingresos);
        rubro = findViewById(id_rubro);
        domicilio = findViewById(id_dom);
        localida = findViewById(id_loc);
        provinca = findViewById(id_prov);
        pais = findViewById(id_pais);
        telefono = findViewById(id_tel);
        tipores = findViewById(id_tipores);
        codigo = findViewById(id_cc);
        lista = findViewById(id_lista);
        version = findViewById(id_version);
        categoria = findViewById(id_cat);
        bonificacion = findViewById(id_bon);
        obs = findViewById(id_obs);

        // Default country. formHasData treats a field holding "ARGENTINA" as empty, so this
        // prefill alone never counts as unsaved data.
        this.pais.setText("ARGENTINA");

        // Version is read-only; it is filled only by picking a price list in the list dropdown, by
        // cargarForm, or through the client model.
        version.setEnabled(false);

        if (habilitar && !permtot.equals("0"))
            btn_next.show();

    }

    /**
     * Copies each property of the current client into its field, then formats the CUIT. A stored
     * image is Base64-decoded and shown with the tag "f", which marks that the form holds an
     * image. An image that cannot be decoded leaves the placeholder and its tag untouched.
     */
    public void cargarForm() {
        this.cuit.setText(cliente.getCuit());
        setFormatCuit();
        this.nombre.setText(cliente.getName());
        this.fantasia.setText(cliente.getNombrefantasia());
        this.mail.setText(cliente.getMail());
        this.telefono.setText(cliente.getTelephone());
        this.domicilio.setText(cliente.getAddress());
        this.localida.setText(cliente.getLocation());
        this.provinca.setText(cliente.getProvince());
        this.pais.setText(cliente.getCountry());
        this.codigo.setText(cliente.getCodigoPostal());
        this.tipores.setText(cliente.getTipoResponsable());
        this.ingresos.setText(cliente.getIngresos());
        this.rubro.setText(cliente.getRubro());
        this.lista.setText(cliente.getListaPre());
        this.version.setText(cliente.getVersion());
        this.categoria.setText(cliente.getCategoria());
        this.bonificacion.setText(cliente.getBonifica());
        this.obs.setText(cliente.getDescription());

        if (cliente.getImagecliente() != null && !cliente.getImagecliente().equals("")) {
            byte[] bytes = Base64.decode(cliente.getImagecliente(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                image.setTag("f");
            }
        }

    }

    /**
     * Creates one text field wrapped in a TextInputLayout, appends it to li_main and registers
     * both views in the parallel edit lists. The asterisk in the hint marks a required field:
     * TextInputLayout takes over the child's hint, and ifValidForm reads it back from the layout.
     */
    public void addEditText(String txt, final int id, String permiso, String permisototal, int type) {

        if (!permiso.equals("0"))
            habilitar = true;

        final EditText editText = new EditText(this);

        editText.setId(id);
        editText.setHint(txt + (permiso.equals("1") || permisototal.equals("1") ? " *" : ""));
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        editText.setLayoutParams(editTextParams);
        editText.setInputType(type);
        editText.setSelectAllOnFocus(true);

        // Only the observations field is multi-line; with IME_FLAG_NO_ENTER_ACTION the enter key
        // inserts a line break instead of triggering an editor action.
        if (id == id_obs) {
            editText.setTextSize(16);
            editText.setSingleLine(false);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }

        // On focus loss the text is normalised by clearString; for example, "  juan perez "
        // becomes "JUAN PEREZ".
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    editText.setText(clearString(editText.getText().toString(), id));
            }
        });

        editTextList.add(editText);

        final TextInputLayout textInputLayout = new TextInputLayout(this);

        LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textInputLayout.setLayoutParams(textInputLayoutParams);
        // A hidden field stays in the lists so indices remain stable; any check that cares about
        // hidden fields skips them by testing the layout's visibility.
        textInputLayout.setVisibility(!permiso.equals("0") && !permisototal.equals("0") ? View.VISIBLE : View.GONE);
        textInputLayout.addView(editText, editTextParams);

        TextInputLayouttListEdit.add(textInputLayout);

        linearlayout.addView(textInputLayout);

    }

    /**
     * Creates one AutoCompleteTextView whose behaviour tipo selects: 0 is mail with domain
     * suggestions, 1 province, 2 responsible type and 3 price list, the last three filled from
     * HelperApp lists. Visibility and asterisk follow the same rules as addEditText, and the
     * wrapper goes into TextInputLayouttListSpinner.
     */
    public void addSpinner(int tipo, String txt, int id, String permiso, String permisototal) {

        if (!permiso.equals("0"))
            habilitar = true;

        final HelperApp helperApp = new HelperApp(this);

        final AutoCompleteTextView autotext = new AutoCompleteTextView(this);
        LinearLayout.LayoutParams autocompleteLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        autotext.setId(id);
        autotext.setLayoutParams(autocompleteLayoutParams);
        autotext.setHint(txt + (permiso.equals("1") || permisototal.equals("1") ? " *" : ""));
        autotext.setClickable(true);

        switch (tipo) {
            case 0:
                autotext.setFocusable(true);
                autotext.setThreshold(1);
                autotext.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                autotext.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (autotext.getText().toString().endsWith("@")) {

                            ArrayList<String> MAILS = new ArrayList<String>();

                            MAILS.add(autotext.getText().toString() + "hotmail.com");
                            MAILS.add(autotext.getText().toString() + "outlook.com");
                            MAILS.add(autotext.getText().toString() + "gmail.com");
                            MAILS.add(autotext.getText().toString() + "yahoo.com");

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AMClientesActivity.this, android.R.layout.simple_list_item_1, MAILS);
                            // Clearing the filter first makes all four suggestions visible before
                            // the adapter is attached and the dropdown is shown.
                            adapter.getFilter().filter(null);
                            autotext.setAdapter(adapter);
                            autotext.showDropDown();
                        } else
                            autotext.dismissDropDown();
                    }

                });

                // Checks the address against the platform e-mail pattern when the field loses
                // focus. The error is only displayed and does not stop the user from leaving the
                // field.
                autotext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            boolean pattern = Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString()).matches();
                            if (!pattern)
                                mail.setError("El mail ingresado no es válido");
                        }
                    }
                });

                break;
            case 1:
                // TYPE_NULL together with non-focusable makes this a pick-only list: tapping hides
                // the keyboard and opens the dropdown, so the user can only choose listed entries.
                autotext.setInputType(InputType.TYPE_NULL);
                autotext.setFocusable(false);
                autotext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        autotext.showDropDown();
                    }
                });

                ArrayList<String> arrayListProvincias = helperApp.getProvincias();
                ArrayAdapter arrayAdapterP = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListProvincias);
                autotext.setAdapter(arrayAdapterP);
                break;

            case 2:

                autotext.setInputType(InputType.TYPE_NULL);
                autotext.setFocusable(false);
                autotext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        autotext.showDropDown();
                    }
                });

                ArrayList<String> arrayListCondicion = helperApp.getTipoResList();
                ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListCondicion);
                autotext.setAdapter(arrayAdapter);
                break;


            case 3:

                autotext.setInputType(InputType.TYPE_NULL);
                autotext.setFocusable(false);
                autotext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        autotext.showDropDown();
                    }
                });

                // Choosing a price list fills the read-only version field from HelperApp; choosing
                // an empty entry clears it.
                autotext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String selected = (String) parent.getItemAtPosition(position);
                        if (selected.equals(""))
                            version.setText("");
                        else
                            version.setText(helperApp.getVersionFromListapr(selected));
                    }
                });

                ArrayList<String> arrayListLista = helperApp.getListaList();
                ArrayAdapter arrayAdapterLista = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListLista);
                autotext.setAdapter(arrayAdapterLista);
                break;
        }

        TextInputLayout textInputLayout = new TextInputLayout(this);

        LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textInputLayout.setLayoutParams(textInputLayoutParams);
        textInputLayout.setVisibility(!permiso.equals("0") && !permisototal.equals("0") ? View.VISIBLE : View.GONE);
        textInputLayout.addView(autotext, autocompleteLayoutParams);

        TextInputLayouttListSpinner.add(textInputLayout);

        linearlayout.addView(textInputLayout);

    }

    /**
     * Drops focus from every plain field, which runs the focus-loss listener of whichever one was
     * focused (text normalising or the CUIT checks). It then clears every error on them, including
     * a CUIT error that listener just set. Dropdown fields are not included.
     */
    public void clearFocus() {
        for (int i = 0; i < editTextList.size(); i++) {
            editTextList.get(i).clearFocus();
            editTextList.get(i).setError(null);
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: required plain fields, CUIT
     * validity, mail format, image, then delivery addresses. Each check applies only when its item
     * is visible and its hint or label ends with an asterisk. Required dropdowns other than mail
     * are not checked for emptiness here.
     */
    public boolean ifValidForm() {

        clearFocus();
        boolean ret = true;
        TextInputLayout textinputlayout;
        int i;

        for (i = 0; i < editTextList.size(); i++) {
            EditText editText = editTextList.get(i);
            textinputlayout = TextInputLayouttListEdit.get(i);

            // For example, with Nombre required, visible and blank, the loop sets the error there,
            // focuses the field and skips every later check.
            if (String.valueOf(textinputlayout.getHint()).endsWith("*") && editText.getText().length() == 0 && textinputlayout.getVisibility() == View.VISIBLE) {
                editText.setError("Por favor complete este campo obligatorio.");
                editText.requestFocus();
                ret = false;
                break;
            }
        }

        if (ret) {
            // Index 0 of the edit wrappers is the CUIT field, and the check runs on the digits
            // with hyphens removed.
            textinputlayout = TextInputLayouttListEdit.get(0);
            if (String.valueOf(textinputlayout.getHint()).endsWith("*") && !HelperApp.validarCuit(cuit.getText().toString().replace("-", "")) && textinputlayout.getVisibility() == View.VISIBLE) {
                cuit.setError("El cuit ingresado no es válido");
                cuit.requestFocus();
                ret = false;
            }
        }

        if (ret) {
            // Index 0 of the dropdown wrappers is the mail field.
            textinputlayout = TextInputLayouttListSpinner.get(0);
            if (String.valueOf(textinputlayout.getHint()).endsWith("*") && !Patterns.EMAIL_ADDRESS.matcher(mail.getText().toString()).matches() && textinputlayout.getVisibility() == View.VISIBLE) {
                mail.setError("El mail ingresado no es válido");
                mail.requestFocus();
                ret = false;
            }
        }

        if (ret) {

            // Tag "t" means the placeholder is still showing; "f" is set once an image is loaded.
            if ((txt_image.getText().toString().endsWith("*")) && image.getTag().equals("t") && li_image.getVisibility() == View.VISIBLE) {
                ret = false;
                Toast.makeText(this, "Debe ingresar una imagen", Toast.LENGTH_LONG).show();
            }
        }

        if (ret) {
            // Fails only when every entry in the list is empty, so one filled field in any entry
            // is enough. For example, with two entries where only the second has a locality, cont
            // ends at 1, not 2, and the check passes.
            if (txt_domicilios.getText().toString().endsWith("*") && li_dom.getVisibility() == View.VISIBLE) {
                int cont = 0;

                for (i = 0; i < adapter.getItemCount(); i++) {

                    // An entry counts as empty when the country is blank or still the default
                    if (((EditText) recycler.getChildAt(i).findViewById(R.id.dom)).length() == 0
                            && ((EditText) recycler.getChildAt(i).findViewById(R.id.loc)).length() == 0
                            && ((AutoCompleteTextView) recycler.getChildAt(i).findViewById(R.id.prov)).length() == 0
                            && (((EditText) recycler.getChildAt(i).findViewById(R.id.pais)).getText().toString().equals("ARGENTINA")
                            || ((EditText) recycler.getChildAt(i).findViewById(R.id.pais)).length() == 0)
                            && ((EditText) recycler.getChildAt(i).findViewById(R.id.cc)).length() == 0)
                        cont++;

                }

                if (cont == adapter.getItemCount()) {
                    ret = false;
                    Toast.makeText(this, "Debe ingresar al menos 1 domicilio de entrega", Toast.LENGTH_LONG).show();
                }
            }
        }

        return ret;
    }

    /**
     * Copies every field into the shared client model, adding the CUIT without hyphens, the
     * current timestamp, the user's identifier and the map coordinates, and rebuilds the delivery
     * addresses from the address rows. Returns a two-element array: element 0 holds cliente and
     * usuario together and is used for the online send, while element 1 holds the client alone and
     * is used for the pending record. If either JSON string fails to parse, both elements stay
     * null.
     */
    public String[] sendForm() {

        String[] strjson = new String[2];

        cliente.setCuit(cuit.getText().toString().replace("-", ""));
        cliente.setName(nombre.getText().toString());
        cliente.setNombrefantasia(fantasia.getText().toString());
        cliente.setMail(mail.getText().toString());
        cliente.setTelephone(telefono.getText().toString());
        cliente.setAddress(domicilio.getText().toString());
        cliente.setLocation(localida.getText().toString());
        cliente.setProvince(provinca.getText().toString());
        cliente.setCountry(pais.getText().toString());
        cliente.setCodigoPostal(codigo.getText().toString());
        cliente.setTipoResponsable(tipores.getText().toString());
        cliente.setIngresos(ingresos.getText().toString());
        cliente.setRubro(rubro.getText().toString());
        cliente.setListaPre(lista.getText().toString());
        cliente.setVersion(version.getText().toString());
        cliente.setCategoria(categoria.getText().toString());
        cliente.setBonifica(bonificacion.getText().toString());
        cliente.setDescription(obs.getText().toString());
        cliente.setFechagestion(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        cliente.setIdusuario(this.usuario.getIdentificador());
        cliente.setLat(latitud);
        cliente.setLng(longitud);

        // Each address row is read straight from the row view at the same index, so the number of
        // row views and the adapter count are taken to match.
        DomicilioEntregaModel[] dom_list = new DomicilioEntregaModel[adapter.getItemCount()];

        for (int i = 0; i < adapter.getItemCount(); i++) {

            String dom = ((EditText) recycler.getChildAt(i).findViewById(R.id.dom)).getText().toString();
            String loc = ((EditText) recycler.getChildAt(i).findViewById(R.id.loc)).getText().toString();
            String prov = ((AutoCompleteTextView) recycler.getChildAt(i).findViewById(R.id.prov)).getText().toString();
            String pais = ((EditText) recycler.getChildAt(i).findViewById(R.id.pais)).getText().toString();
            String cc = ((EditText) recycler.getChildAt(i).findViewById(R.id.cc)).getText().toString();

            dom_list[i] = new DomicilioEntregaModel();
            dom_list[i].setDomicilio(dom);
            dom_list[i].setLocaliadad(loc);
            dom_list[i].setProvincia(prov);
            dom_list[i].setPais(pais);
            dom_list[i].setCc(cc);

        }

        cliente.setDomicilioEntrega(dom_list);

        String j = new HelperApp(getApplicationContext()).convertToJson(this.cliente);
        String j2 = new HelperApp(getApplicationContext()).convertToJson(this.usuario);
        // The user model is also saved as JSON under usuariomodel in the private Usuario
        // preferences.
        SharedPreferences pref = getSharedPreferences("Usuario", Context.MODE_PRIVATE);
        pref.edit().putString("usuariomodel", j2).apply();

        try {
            JSONObject json = new JSONObject();

            JSONObject jsonc = new JSONObject(j);
            JSONObject jsonu = new JSONObject(j2);

            // accumulate on a fresh object puts each key once, giving
            // {"cliente":{...},"usuario":{...}}.
            json.accumulate("cliente", jsonc);
            json.accumulate("usuario", jsonu);
            strjson[0] = json.toString();
            strjson[1] = jsonc.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strjson;
    }

    /**
     * Builds the delivery-address list: one blank entry for a new client or for a client without
     * addresses, otherwise the client's own array. Arrays.asList gives a fixed-size view of that
     * array, so add or remove on it throws, unlike the ArrayList used in the blank case.
     */
    public void addDomicilioEntrega() {

        try {

            this.domicilios = new ArrayList<>();

            if (cliente.getDomicilioEntrega() == null)
                domicilios.add(new DomicilioEntregaModel());
            else if (nuevo || cliente.getDomicilioEntrega().length == 0)
                domicilios.add(new DomicilioEntregaModel());
            else
                domicilios = Arrays.asList(cliente.getDomicilioEntrega());

            recycler = (RecyclerView) findViewById(R.id.recycler_dom);
            recycler.setHasFixedSize(true);
            LinearLayoutManager lManager = new LinearLayoutManager(this);
            recycler.setLayoutManager(lManager);

            adapter = new DomiciliosAdapter(domicilios, this);
            recycler.removeAllViews();
            recycler.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the address list toward its last entry.
     */
    public void setRecyclerViewPositionDown() {
        recycler.scrollToPosition(adapter.getItemCount() + 1);
    }

    /**
     * Offers two choices: the first starts the camera and the second the gallery picker. On API
     * levels above 21 the camera waits for the permission; if the permission is missing,
     * onRequestPermissionsResult starts the camera once it is granted.
     */
    public void loadImagefromGallery() {

        String[] arrayOptions = {
                getString(R.string.dialog_perfil_item1),
                getString(R.string.dialog_perfil_item2)
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alertDialogBuilder
                .setCustomTitle(HelperApp.getViewTitleDialog(this, "ELEGIR IMAGEN | ACCIONES POSIBLES", 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {
                        if (whichSup == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            if (Build.VERSION.SDK_INT > 21) {
                                if (verifyStoragePermissions(AMClientesActivity.this))
                                    startActivityForResult(intent, REQUEST_CAMERA);
                            } else
                                startActivityForResult(intent, REQUEST_CAMERA);

                        } else {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    // Handles the camera, gallery, QR reader and map results
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery share one path: the bitmap is scaled to 300x300, JPEG-compressed at
        // quality 50, Base64-encoded into the client and shown with the tag "f". Cancelling, a
        // null bitmap or any exception shows a toast and resets to the placeholder, which also
        // discards any image chosen earlier.
        if (requestCode == REQUEST_CAMERA || requestCode == RESULT_LOAD_IMG) {
            if (resultCode == RESULT_OK && data != null) {

                Bitmap bitmap = null;

                try {
                    String imgDecodableString = "";

                    if (requestCode == REQUEST_CAMERA) {
                        // The capture intent carries no output file, so only the small preview
                        // bitmap in the data extra is available.
                        bitmap = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                    } else if (requestCode == RESULT_LOAD_IMG) {
                        // The picked URI is resolved to a file path through the MediaStore DATA
                        // column, and the bitmap is decoded from that file.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imgDecodableString = cursor.getString(columnIndex);
                        cursor.close();
                        bitmap = BitmapFactory.decodeFile(imgDecodableString);
                    }

                    if (bitmap != null) {
                        // The fixed 300x300 size ignores the aspect ratio and bounds the length of
                        // the Base64 string stored on the client.
                        Bitmap resize = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
                        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                        resize.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOS);
                        final String encodedImage = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
                        cliente.setImagecliente(encodedImage);
                        image.setImageBitmap(resize);
                        image.setTag("f");
                    } else {
                        Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                        resetImagenDefault();
                    }


                } catch (Exception e) {
                    Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    resetImagenDefault();
                }
            } else {
                try {
                    Toast.makeText(this, "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                    resetImagenDefault();
                } catch (Exception e) {
                    Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    resetImagenDefault();
                }
            }
        } else if (requestCode == BARCODE_READER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    urlqr = data.getStringExtra("code");

                    // An empty code only produces a toast; otherwise the lookup runs in the
                    // background, with the code serving as both the URL and the cache key.
                    if (urlqr.equals("")) {
                        Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    } else {
                        new CargarDatosQRnc().execute(urlqr);
                    }
                }
            }
        } else if (requestCode == MAP_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The coordinates stay as strings and are only copied into the client by
                    // sendForm; without a map result they remain empty.
                    latitud = data.getStringExtra("lat");
                    longitud = data.getStringExtra("lon");
                }
            }
        }
    }

    /**
     * Scans clientes linearly, comparing the trimmed stored CUIT to the given digits, so callers
     * must strip hyphens first. Returns false on an empty list.
     */
    public boolean validarExistCuit(String cuit) {
        boolean ret = false;
        for (ClienteModel c : this.clientes) {
            if (c.getCuit().trim().equals(cuit)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * Fills fiscal fields from a scanned code. The background step first looks the code up in the
     * local QR table; on a miss it downloads the page with Jsoup and reads labelled elements.
     * onPostExecute copies the results into the visible fields and caches results that came from
     * the web.
     */
    private class CargarDatosQRnc extends AsyncTask<String, Void, String[]> {

        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(AMClientesActivity.this);
            progress.setMessage("Cargando datos...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            // save stays "1" unless the values came from the local table, so only web results are
            // written back to it.
            String cuit = "", dom = "", nombre = "", obs = "", cc = "", prov = "", save = "1";
            try {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AMClientesActivity.this);
                Cursor c = databaseHelper.getDataQR(urlqr);

                // Columns 1 to 6 of the cached row are read as CUIT, name, address, postal code,
                // province and activity.
                if (c != null && c.moveToFirst() && c.getCount() > 0) {
                    cuit = c.getString(1);
                    nombre = c.getString(2);
                    dom = c.getString(3);
                    cc = c.getString(4);
                    prov = c.getString(5);
                    obs = c.getString(6);
                    save = "0";
                } else {
                    Document doc = Jsoup.connect(params[0]).get();
                    nombre = doc.select("#lblNombre").text();
                    cuit = doc.select("#lblCUITFormat").text().replace("-", "");
                    dom = doc.select("#lblDomicilio").text();

                    try {
                        // The address text is split at " (C.P. ": "X (C.P. 1234) Y" gives address
                        // "X", postal code "1234" and province " Y" with its leading space.
                        // Without the marker sp[1] does not exist, the exception is caught, and
                        // the whole text stays as the address with an empty postal code and
                        // province.
                        String[] sp = dom.split(" \\(C.P. ");
                        dom = sp[0];
                        cc = sp[1].substring(0, sp[1].indexOf(")")).trim();
                        prov = sp[1].substring(sp[1].indexOf(")") + 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    obs = doc.select("#lblActPri").text();
                }
            } catch (IOException e) {
                Log.e("AMC", "error=" + e.toString());
                e.printStackTrace();
            } catch (Exception ex) {
                Log.e("AMC", "error=" + ex.toString());
                ex.printStackTrace();
            }

            // Result order is CUIT, name, address, province, postal code, activity, then the save
            // flag; onPostExecute indexes by this order.
            return new String[]{cuit, nombre, dom, prov, cc, obs, save};
        }

        @Override
        protected void onPostExecute(String[] data) {

            // Nothing is filled only when all six values are empty. Hidden fields are cleared
            // rather than filled, and msj2 lists only the filled fields; for example, it reads
            // "CUIT, NOMBRE y OBSERVACIONES" when only those three are visible.
            if (!data[0].equals("") || !data[1].equals("") || !data[2].equals("") || !data[3].equals("") || !data[4].equals("") || !data[5].equals("")) {
                String msj = getString(R.string.dialog_data_fiscal);
                String msj2 = "";

                if (TextInputLayouttListEdit.get(0).getVisibility() == View.GONE)
                    cuit.setText("");
                else {
                    cuit.setText(data[0]);
                    setFormatCuit();
                    msj2 = "CUIT";
                }

                if (TextInputLayouttListEdit.get(1).getVisibility() == View.GONE)
                    nombre.setText("");
                else {
                    nombre.setText(data[1]);
                    msj2 += (msj2.isEmpty() ? "NOMBRE" : ", NOMBRE");
                }
                if (TextInputLayouttListEdit.get(4).getVisibility() == View.GONE)
                    domicilio.setText("");
                else {
                    domicilio.setText(data[2]);
                    msj2 += (msj2.isEmpty() ? "DOMICILIO" : ", DOMICILIO");
                }

                if (TextInputLayouttListSpinner.get(1).getVisibility() == View.GONE)
                    provinca.setText("");
                else {
                    provinca.setText(data[3]);
                    msj2 += (msj2.isEmpty() ? "PROVINCIA" : ", PROVINCIA");
                }
                if (TextInputLayouttListEdit.get(7).getVisibility() == View.GONE)
                    codigo.setText("");
                else {
                    codigo.setText(data[4]);
                    msj2 += (msj2.isEmpty() ? "CODIGO POSTAL" : ", CODIGO POSTAL");
                }
                if (TextInputLayouttListEdit.get(13).getVisibility() == View.GONE)
                    obs.setText("");
                else {
                    obs.setText(data[5]);
                    msj2 += (msj2.isEmpty() ? "OBSERVACIONES" : " y OBSERVACIONES");
                }

                // Caches the result under the scanned code, so a later scan of the same code is
                // served from the local table.
                if (data[6].equals("1")) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AMClientesActivity.this);
                    databaseHelper.insertDataQR(urlqr, data[0], data[1], data[2], data[3], data[4], data[5]);
                }

                showDialogDataFiscal(msj + " " + msj2);

            } else {
                Toast.makeText(AMClientesActivity.this, "No se pudieron completar los campos. Intente nuevamente.", Toast.LENGTH_LONG).show();
            }

            // clearFocus runs after the fields are set, so the focused field is normalised and any
            // error left on the plain fields is dropped.
            clearFocus();
            progress.dismiss();
        }
    }

    /**
     * Fills clientes, which validarExistCuit reads. Super users get every client and rol "6" gets
     * the clients from GetClientesGiras for its user id, both with an empty vendedor; any other
     * user passes its identifier as vendedor. Clients from GetClientFromUser are then put at the
     * front of the list with enable "3".
     */
    public void loadClientes() {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);

        try {

            String vendedor;

            if (this.usuario.isSuperUser()) {
                vendedor = "";
                this.clientes = ClienteModel.mapper(databaseHelper.GetAll("client"), vendedor, true);
            } else if (this.usuario.getRol().equals("6")) {
                vendedor = "";
                this.clientes = ClienteModel.mapper(databaseHelper.GetClientesGiras(this.usuario.getidUsuario()), vendedor, true);
            } else {
                vendedor = usuario.getIdentificador();
                this.clientes = ClienteModel.mapper(databaseHelper.GetAll("client"), vendedor, true);
            }

            ArrayList<ClienteModel> tmpListCliente = databaseHelper.GetClientFromUser(vendedor);

            for (int iCont = 0; (tmpListCliente != null && iCont < tmpListCliente.size()); iCont++) {
                // A client already in the list is added again only when DeletePendingData for its
                // REC entry returns 0; a client not yet in the list is always added.
                if (listConteinsC(this.clientes, tmpListCliente.get(iCont).getCuit())) {
                    if (databaseHelper.DeletePendingData(tmpListCliente.get(iCont).getCuit(), tmpListCliente.get(iCont).getFechagestion(), "REC", false, tmpListCliente.get(iCont).getEnable()) == 0) {
                        tmpListCliente.get(iCont).setEnable("3");
                        this.clientes.add(0, tmpListCliente.get(iCont));
                    }
                } else {
                    tmpListCliente.get(iCont).setEnable("3");
                    this.clientes.add(0, tmpListCliente.get(iCont));
                }
            }

        } catch (Exception e) {
            Log.e("AMClientesActivity", e.toString());
        }
    }

    /**
     * Requires an exact CUIT match, without the trim that validarExistCuit applies.
     */
    private boolean listConteinsC(List list, String name) {
        for (Object item : list) {
            if (((ClienteModel) item).getCuit().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores the placeholder and the "t" tag, and clears the stored image so sendForm sends an
     * empty image.
     */
    public void resetImagenDefault() {
        image.setImageDrawable(getDrawable(R.mipmap.logo_afip));
        image.setTag("t");
        cliente.setImagecliente("");
    }

    /**
     * Users with the p_main_clienteeventual permission send straight away; everyone else confirms
     * first, with the message chosen by nuevo.
     */
    public void showDialogConfirm() {
        if (usuario.getPermisos().isP_main_clienteeventual()) {
            new SendDatasync().execute();
        } else {
            android.app.AlertDialog.Builder alertDialogBuilder;

            if (Build.VERSION.SDK_INT >= 21)
                alertDialogBuilder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                alertDialogBuilder = new android.app.AlertDialog.Builder(this);

            String msj = getString(R.string.dialog_cliente_confirm_mod);

            if (nuevo)
                msj = getString(R.string.dialog_cliente_confirm_alta);

            alertDialogBuilder
                    .setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
            alertDialogBuilder
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton("SI",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    new SendDatasync().execute();
                                }
                            })
                    .setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

            android.app.AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
            // The message view only exists once the dialog is shown, so the font is applied after
            // show.
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());
        }
    }

    /**
     * Runs sendForm off the UI thread, then either sends the client or queues it as pending.
     */
    private class SendDatasync extends AsyncTask<Void, Void, String[]> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(AMClientesActivity.this);
            progress.setMessage("Enviando datos...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String[] doInBackground(Void... params) {

            return sendForm();
        }

        @Override
        protected void onPostExecute(String[] strjson) {
            // Online, HelperSync sends the combined JSON from element 0 with mode Enviar for a new
            // client or Editar for an edit. Offline, the client JSON from element 1 is stored as
            // pending data and a notification is shown.
            if (strjson.length != 0) {

                String modo;

                if (nuevo)
                    modo = "Enviar";
                else
                    modo = "Editar";

                if (HelperApp.isOnline(AMClientesActivity.this)) {
                    HelperSync helperSync = new HelperSync(AMClientesActivity.this);
                    helperSync.SendCliente(cliente, modo, strjson[0]);
                    Toast.makeText(AMClientesActivity.this, "Enviado información del cliente...", Toast.LENGTH_LONG).show();
                } else {

                    String title = String.format("Cliente | %s", cliente.getName());
                    String msj = String.format("%s | Pendiente", cliente.getFechagestion());
                    int color = R.color.noti_amarillo;
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    // Any pending CLI record for this CUIT is removed before the new record is
                    // inserted with the same mode.
                    db.DeletePendingData(cliente.getCuit(), "", "CLI", true, cliente.getEnable());
                    // Only an empty enable value is rewritten, so "enable":"" becomes
                    // "enable":"3"; any other value, or different spacing, leaves the JSON
                    // unchanged.
                    strjson[1] = strjson[1].replace("\"enable\":\"\"", "\"enable\":\"3\"");
                    db.InsertPendingData(cliente.getCuit(), strjson[1], "CLI", cliente.getFechagestion(), modo);

                    // The notification id comes from epoch seconds: 1,500,000,000,000 ms gives
                    // 1,500,000,000, which is below Integer.MAX_VALUE, so the modulo leaves it
                    // unchanged and the cast keeps it positive.
                    int idNumber = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
                    HelperApp.showNotification(getApplicationContext(), title, msj, idNumber, color);
                }
                // Leaves the screen once the client has been sent or queued.
                onBackPressed();
            } else {
                Toast.makeText(AMClientesActivity.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
            }
            progress.dismiss();
        }
    }

    /**
     * Skips leading spaces, uppercases the rest, then strips trailing whitespace with a possessive
     * regex. Only the space character is skipped at the start, while any whitespace is removed at
     * the end. An all-space input has no non-space character and ends up empty.
     */
    public String clearString(String txt, int id) {
        String ret = txt;
        for (int i = 0; i < txt.length(); i++) {
            if (txt.charAt(i) != ' ') {
                ret = txt.substring(i);
                break;
            }
        }
        ret = ret.toUpperCase().replaceFirst("\\s++$", "");

        if (id == id_mail)
            ret = txt.toLowerCase();

        return ret;
    }

    /**
     * Asks before discarding only when formHasData finds input; otherwise it closes at once.
     */
    public void showDialogBack() {

        if (formHasData()) {
            android.app.AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new android.app.AlertDialog.Builder(this);

            dialogo1
                    .setCustomTitle(HelperApp.getViewTitleDialog(this, "Atención", 0));
            dialogo1.setCancelable(false);
            dialogo1.setMessage(getString(R.string.dialog_amclientes_back));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    finish();
                }
            });
            dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            android.app.AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());
        } else {
            finish();
        }
    }

    /**
     * Returns true at the first sign of input: a visible plain field that is non-empty and not
     * "ARGENTINA", a visible delivery entry with any field set or a country other than blank or
     * ARGENTINA, or a visible image whose tag is not "t". Dropdown fields are not inspected.
     */
    public boolean formHasData() {
        clearFocus();
        boolean ret = false;
        int i;

        for (i = 0; i < editTextList.size(); i++) {

            if ((TextInputLayouttListEdit.get(i).getVisibility() == View.VISIBLE) && editTextList.get(i).length() != 0 && !editTextList.get(i).getText().toString().equals("ARGENTINA")) {
                ret = true;
                break;
            }
        }
        if (!ret) {
            if (li_dom.getVisibility() == View.VISIBLE) {
                for (i = 0; i < adapter.getItemCount(); i++) {

                    if (((EditText) recycler.getChildAt(i).findViewById(R.id.dom)).length() != 0
                            || ((EditText) recycler.getChildAt(i).findViewById(R.id.loc)).length() != 0
                            || ((AutoCompleteTextView) recycler.getChildAt(i).findViewById(R.id.prov)).length() != 0
                            || (!(((EditText) recycler.getChildAt(i).findViewById(R.id.pais)).getText().toString().equals("ARGENTINA"))
                            && (((EditText) recycler.getChildAt(i).findViewById(R.id.pais)).length() != 0))
                            || ((EditText) recycler.getChildAt(i).findViewById(R.id.cc)).length() != 0) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        if (!ret) {
            if ((li_image.getVisibility() == View.VISIBLE) && (!image.getTag().equals("t")))
                ret = true;
        }

        return ret;
    }

    /**
     * For example, "20123456789" becomes "20-12345678-9": the first two characters, the middle,
     * then the last one. A value that already contains a hyphen is left unchanged, so repeated
     * calls add no more hyphens.
     */
    public void setFormatCuit() {
        String aux = cuit.getText().toString();
        // Formats as XX-XXXXXXXX-X; too short values are left as they are
        if (!aux.contains("-") && aux.length() > 2) {
            String c = aux.substring(0, 2) + "-" + aux.substring(2, aux.length() - 1) + "-" + aux.substring(aux.length() - 1, aux.length());
            cuit.setText(c);
        }
    }

    /**
     * Informational dialog listing the fields filled from the QR scan; OK only closes it.
     */
    public void showDialogDataFiscal(String msj) {
        android.app.AlertDialog.Builder alertDialogBuilder;

        if (Build.VERSION.SDK_INT >= 21)
            alertDialogBuilder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        alertDialogBuilder
                .setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
        alertDialogBuilder
                .setMessage(msj)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        android.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Handles the answer to the request made in verifyStoragePermissions. A grant starts the
     * capture that was skipped earlier, and a refusal only shows a toast; an empty result array
     * counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Toast.makeText(this, this.getString(R.string.permission), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

}

/*
 * Drives the login screen. It takes credentials from the fields, from an open session or from an
 * unlock pattern, validates the user and then the device against the server through HelperSync
 * callbacks, and opens Main on success. A normal attempt runs btnIngresar_onClick, then
 * doStuff("vendor"), then continueLogin with SetPermisos and validarMac, and finally
 * doStuff("mac"). The two doStuff calls share the resVendor/resMac codes and the
 * ValidVendor/ValidMac flags, and the sum of the two codes picks the outcome. When the server
 * gives no answer, cached permissions, a local password check and a day limit read from the
 * database decide entry. Alongside this it checks for app updates, schedules recurring sync and
 * update services with AlarmManager, and takes one GPS fix that is attached to the user record.
 */
package rennovo.lf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import dialogos.GenericDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import modelos.LocalizacionModel;
import modelos.PermisoModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import servicios.DownloadUpdate;
import servicios.FindUpdate;
import servicios.ServicePendingData;
import servicios.ServiceSyncData;
import servicios.ServiceSyncEst;

/**
 * Implements HelperSync.AsyncListener so both server replies come back through doStuff. It also
 * implements the Google API and location callbacks so a location fix can be captured while the
 * user logs in.
 */
public class Login extends BaseActivity implements
        HelperSync.AsyncListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ServiceSyncData.ServiceCallbacks {
	public static final String TAG = Login.class.getSimpleName();
    /**
     * Preference file and key holding the set of mails used before. The set feeds the autocomplete
     * of the mail field and grows in savePrefs after each login that is not a resumed session.
     */
    public static final String PREFS_NAME = "HistoryMails" ;
    public static final String PREFS_SEARCH_HISTORY = "SearchMails" ;
    /**
     * Loaded once in onCreate. savePrefs replaces it with a copy before adding, because the set
     * returned by SharedPreferences must not be changed in place.
     */
    private Set<String> historymails;
    private SharedPreferences historypreferences;

    private ServiceSyncData servicesyncdata;

	/**
	 * Request codes: 1 is used for the permission prompt and 3 for PatronActivity. callMarketPlace
	 * also uses 1.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_PATRON = 3;
	/**
	 * Requested all together under REQUEST_LOGIN whenever either location permission or write
	 * storage is missing.
	 */
	private static String[] PERMISSIONS_LOGIN = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public boolean beforeEnable;

	/**
	 * Per-attempt validation state: each Valid flag marks that its reply arrived, and each res
	 * field holds that reply's code. Vendor codes are 16, 32, 64, 128, 256 or 512, so adding a MAC
	 * code below 16 still lets doStuff tell both parts apart.
	 */
	private boolean ValidVendor = false;
	private int resVendor = 0;
	private boolean ValidMac = false;
	private int resMac = 0;
	/**
	 * Raw vendor reply JSON, or "ERROR". SetPermisos parses it and may replace it with the cached
	 * copy from the permisos table.
	 */
	private String permisos = "";
	/**
	 * Device address read in validarMac. It stays empty until the first validarMac call, so the
	 * first vendor request after launch sends an empty value.
	 */
	private String mac = "";

	private boolean res = false;

	/**
	 * Progress dialog opened in btnIngresar_onClick and dismissed by showError or continueMain.
	 */
	ProgressDialog dialog;
	/**
	 * User being logged in. It starts as the last stored user, is replaced in continueLogin, or is
	 * replaced by the model that PatronActivity returns after a pattern unlock.
	 */
	UsuarioModel usuarioModel = null;

    private LoadingButton mLoadingBtn;

    AutoCompleteTextView etMail;
	EditText etPassword;
    private TextView ingreso;
    /**
     * Mail restored into the field when the pattern screen does not succeed. doStuff also fills it
     * from the MAC reply.
     */
    private String savemail;

	private boolean bound=false;
    /**
     * Set after PatronActivity reports success. From then on, credentials are read from
     * usuarioModel instead of the text fields.
     */
    private boolean frompattern=false;

    /**
     * Holds the single update or download dialog. Both show methods return early while it is
     * non-null, and dismissing the dialog in broadcastReceiver2 leaves it set.
     */
    private AlertDialog dialogupdate;
    //--------------------------------------------------------------------------------------------------
    // LOCALIZACION GPS
    //--------------------------------------------------------------------------------------------------
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the location-settings resolution. A cancelled result finishes the activity.
     */
    static final int REQUEST_LOCATION = 199;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix stored by handleNewLocation. It is null until a fix arrives, and while null
     * continueLogin leaves the user's location untouched.
     */
    LocalizacionModel currentLocation;
    //--------------------------------------------------------------------------------------------------

    public static void verifyLoginPermissions(Activity activity) {
        // Check location and storage permissions
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionstorage=ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If any one of the three checks fails, all four entries of PERMISSIONS_LOGIN are
        // requested. When all three are granted, nothing is shown.
        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED || permissionstorage != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_LOGIN,
                    REQUEST_LOGIN
            );
        }
    }

    /**
     * Second validation step, run from continueLogin once permissions are set. Role "2" and the
     * two listed server addresses skip the server check and pass doStuff a fixed reply; its
     * leading 2 becomes resMac, so with a vendor code of 16 the sum is 18 and the login proceeds.
     * Otherwise HelperSync.ValidarMac answers later through doStuff with tag "mac".
     */
    private void validarMac(){
        try{
            mac = HelperApp.getMacAddr();
            HelperApp<String> appConfig = new HelperApp<String>(getApplicationContext());
            String server = appConfig.GetServer();
            if(usuarioModel.getRol().equals("2") || server.contains("sample.example/app") || server.contains("vendor.example/app/1")){
                doStuff("mac", "2|user3@sample.example");
                Log.e(TAG,"No valida mac");
            }else{
                HelperSync sync = new HelperSync(this);
                sync.ValidarMac(mac,this);
            }
        }catch(Exception ex){
            ex.printStackTrace();

            // If reading the address or the server throws, validation is still requested with a
            // fixed literal address. The "mac" reply, and so the combined check, therefore still
            // happens.
            HelperSync sync = new HelperSync(this);
            sync.ValidarMac("02:00:00:00:00:00",this);
        }
    }

	/**
	 * Builds the screen, sets up location and the server address, then picks the entry path. An
	 * open session goes straight to checkupdate(false,true), a stored pattern launches
	 * PatronActivity, and otherwise the user types credentials.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setActivity(this);
        dialogupdate=null;

        //CONFIGURACION PARA GPS ---------------------------------------
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Asks for high-accuracy updates every 10 s, and at most once per second.
        // onLocationChanged keeps only the first fix and then disconnects.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds
        //----------------------------------------------------------

        verifyLoginPermissions(this);

		// These fields are looked up again in btnIngresar_onClick, continueLogin and doStuff
		// before their text is read.
		etMail = (AutoCompleteTextView) findViewById(R.id.etMail);
		etPassword = (EditText) findViewById(R.id.etPassword);
        ingreso =(TextView) findViewById(R.id.ingreso);

        mLoadingBtn = (LoadingButton) findViewById(R.id.btLogin);

        final ImageView logo =(ImageView) findViewById(R.id.imageView4);
        logo.setImageDrawable(getDrawable(R.mipmap.logo_lf));

        // Get the shared preferences
        historypreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default empty set covers the first run, so setAutoCompleteSource always gets a
        // non-null array.
        historymails = historypreferences.getStringSet(PREFS_SEARCH_HISTORY, new HashSet<String>());

        setAutoCompleteSource();


        HelperApp<String> helperapp= new HelperApp<String>(this);
        // The button and the logo share one size computed from 280. The logo width is then widened
        // to the value computed from 480.
        int pixels_btn= helperapp.getPixelofWidth(280);
        int pixels_imgw=pixels_btn;
        int pixels_imgh=pixels_btn;

        // Variante lf de la app: logo mas ancho
        if("rennovo.lf".contains("lf")){
            // The package literal contains "lf", so this branch runs and the logo is drawn wider
            // than it is tall.
            pixels_imgw= helperapp.getPixelofWidth(480);
        }


        ViewGroup.LayoutParams p = logo.getLayoutParams();
        p.width = pixels_imgw;
        p.height= pixels_imgh;
        logo.setLayoutParams(p);

        p = mLoadingBtn.getLayoutParams();
        p.width = pixels_btn;
        mLoadingBtn.setLayoutParams(p);

        addIngreso();

        // Guards run in order: a configured server, non-empty fields, then connectivity. Online,
        // the server decides. Offline, the stored password must match first, and the offline
        // outcome is then decided in doStuff.
        mLoadingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                HelperApp<String> appConfig = new HelperApp<String>(Login.this);
                if(appConfig.GetServer().isEmpty()){
                    GenericDialog myDialogs = new GenericDialog(Login.this);myDialogs.showEmptyEndPoint();
                }else {
                    if (etMail.getText().toString().length() == 0 || etPassword.getText().length() == 0) {
                        Toast.makeText(Login.this, "Debe ingresar un usuario y una contraseña", Toast.LENGTH_LONG).show();
                    } else {
                        boolean isOnline = HelperApp.isOnline(Login.this);
                        if (isOnline) {
                            // Disabling the button blocks a second attempt until showError or
                            // continueMain enables it again.
                            mLoadingBtn.setEnabled(false);
                            mLoadingBtn.setClickable(false);
                            mLoadingBtn.startLoading();
                            btnIngresar_onClick();
                        } else {
                            final HelperApp<String> usuarios = new HelperApp<String>(Login.this);
                            // Compares against locally stored users, so a wrong password is
                            // rejected offline before any validation starts.
                            boolean access = usuarios.isCorrectPassword(etMail.getText().toString(), etPassword.getText().toString());
                            if(access){
                                mLoadingBtn.setEnabled(false);
                                mLoadingBtn.setClickable(false);
                                mLoadingBtn.startLoading();
                                btnIngresar_onClick();
                            }else{
                                // The button was not disabled on this path, so only the dialog is
                                // shown.
                                showError("Usuario y/o contraseña inváilda", false);
                                return;
                            }
                        }
                    }
                }
			}
		});

            // Server address setup. Demo builds get a fixed server written to config. Other builds
            // read the last SERVER entry (value in column 3) and write a default only when it is
            // empty.
            DatabaseHelper dbhelper = DatabaseHelper.getInstance(this);
            if(getString(R.string.app_name).contains("Demo")){
                dbhelper.UpdateAppConfig("https://vendor.example/app/1", "SERVER");
            }else{
                Cursor cursor = dbhelper.getLastConnection("SERVER");
                String url = "";
                if(cursor!=null && cursor.getCount()>0){
                    cursor.moveToFirst();
                    url = cursor.getString(3);
                }
                if(cursor!=null){cursor.close();}

                // The package literal matches, so the link row is shown and the default server can
                // be written.
                if ("rennovo.lf".contains("lf")) {
                    findViewById(R.id.li_textologin).setVisibility(View.VISIBLE);
                    final TextView urllogin =(TextView) findViewById(R.id.txtlink);

                    urllogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link opens in a browser, with the package name passed as
                            // EXTRA_APPLICATION_ID. If no activity can handle it, the exception is
                            // only printed.
                            Uri uri = Uri.parse(getString(R.string.login_text_url));
                            Context context = view.getContext();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                            try {
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    if(url.equals("")){dbhelper.UpdateAppConfig("https://client.example","SERVER");}
                }
            }

        // getLastUser returns null when no user is stored, and then only the update check runs.
        usuarioModel = helperapp.getLastUser();
        if(usuarioModel!=null){
            //Si la sesión quedó abierta abro directamente
            SharedPreferences speps = getSharedPreferences("sesion", 0);
            boolean open= speps.getBoolean("open",false);
            if(open){
                checkupdate(false,true);
            }else{
                etMail.setText(usuarioModel.getMail());
                savemail=usuarioModel.getMail();
                if(!usuarioModel.getPattern().equals("")){
                    // tipo 1 is passed to PatronActivity, and its answer arrives in
                    // onActivityResult under REQUEST_PATRON.
                    Intent i = new Intent(this, PatronActivity.class);
                    i.putExtra("tipo", 1);
                    startActivityForResult(i, REQUEST_PATRON);
                }else{
                    checkupdate(false,false);
                }
            }
        }else{checkupdate(false,false);}
	}

    /**
     * Reports whether DownloadUpdate is among the running services, matched by class name.
     * checkupdate uses it to show the download dialog instead of starting a new check.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadUpdate.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a non-cancelable dialog offering the new APK. The URL is the server's domain, then
     * /uploads/, then the file name; with the "lf" suffix the name becomes glisergoon-lf.apk.
     * Accepting starts DownloadUpdate, removes FindUpdate's notification and closes the login.
     */
    private void showDialogUpdate(){
        if(dialogupdate==null){
            // %s in both strings is replaced literally with app_name2, not through String.format.
            String msj=getString(R.string.dialog_update_1_msj).replace("%s", getString(R.string.app_name2));
            String tit=getString(R.string.dialog_update_tit).replace("%s", getString(R.string.app_name2));
            HelperApp<String> appConfig = new HelperApp<String>(getApplicationContext());
            String baseUrl = HelperApp.getDomainName(appConfig.GetServer());

            String nameapk="glisergoon";
            if("rennovo.lf".contains("lf")){
                nameapk=nameapk+"-lf";
            }

            String url=baseUrl+"/uploads/"+nameapk+".apk";
            final Intent intent = new Intent(this, DownloadUpdate.class);
            intent.putExtra("url",url);
            // cerrar is passed to DownloadUpdate as false, and that service decides what it means.
            intent.putExtra("cerrar",false);

            android.app.AlertDialog.Builder builder;
            // API 21 and up gets the Material light alert theme; older devices use the default
            // one.
            if (Build.VERSION.SDK_INT >= 21) {
                builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else { builder = new android.app.AlertDialog.Builder(this);}
            builder.setTitle(tit)
                    .setMessage(msj)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_update_1_btn1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startService(intent);
                            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nManager.cancel(FindUpdate.id_noti);
                            finish();
                        }
                    });

            dialogupdate = builder.create();
            dialogupdate.show();
            ((TextView)dialogupdate.findViewById(android.R.id.message)).setTypeface(new HelperApp<>(this).getFontText());
        }
    }

    /**
     * Shown while DownloadUpdate is already running. Its only button closes the activity.
     */
    private void showDialogDownload(){
        if(dialogupdate==null){
            String msj=getString(R.string.dialog_update_3_msj).replace("%s", getString(R.string.app_name2));
            String tit=getString(R.string.dialog_update_tit).replace("%s", getString(R.string.app_name2));
            android.app.AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 21) {
                builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else { builder = new android.app.AlertDialog.Builder(this);}
            builder.setTitle(tit).setMessage(msj).setCancelable(false)
                    .setPositiveButton(R.string.dialog_update_1_btn1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialogupdate = builder.create();
            dialogupdate.show();
            ((TextView)dialogupdate.findViewById(android.R.id.message)).setTypeface(new HelperApp<>(this).getFontText());
        }
    }

    /**
     * Shows the last-login text saved by continueMain. When none was saved, the label is hidden
     * with INVISIBLE, which keeps its space in the layout.
     */
    private void addIngreso(){
        final SharedPreferences pref  = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        final String lastlogin=pref.getString("ultimo_ingreso","");
        if(lastlogin.equals("")){
            ingreso.setVisibility(View.INVISIBLE);
        }else{
            String str="Último ingreso:  "+ lastlogin;
            ingreso.setText(str);
        }
    }

    private void btnIngresar_onClickTEST(){

        Intent i = new Intent(this, EcomprobantesActivity.class);
        startActivity(i);
    }

	/**
	 * Starts a login attempt. It takes credentials from the pattern user or from the fields, shows
	 * the progress dialog and asks HelperSync to validate the vendor; the reply arrives in doStuff
	 * with tag "vendor".
	 */
	private void btnIngresar_onClick() {
		String mail="";
		String pass="";
        Typeface font;
        if(frompattern){
            mail=usuarioModel.getMail();
            pass=usuarioModel.getPassword();
        }else{
            etMail = (AutoCompleteTextView) findViewById(R.id.etMail);
            etPassword = (EditText) findViewById(R.id.etPassword);
            mail=etMail.getText().toString();
            pass=etPassword.getText().toString();
        }

		dialog = new ProgressDialog(Login.this);
		dialog.setTitle("Validando datos");
		dialog.setMessage("Espere por favor...");
		// Cancelling only closes the dialog. The pending server request is not stopped, and its
		// reply is still handled.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();

        HelperApp<String> help=new HelperApp<String>(this);
        font=help.getFontText();
        ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(font);

		// Clearing both flags first keeps a reply from an earlier attempt from pairing with this
		// one in doStuff.
		ValidMac=false;
		ValidVendor=false;
        HelperSync sync;
		try {
            sync = new HelperSync(this);
			// mac holds whatever validarMac read before, which is empty on the first attempt after
			// launch. A thrown exception is only logged.
			sync.ValidarVendor(mail, pass, this, mac);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Login - Vendor", e.getMessage());
		}
	}

	/**
	 * Single callback for both HelperSync replies. The vendor reply sets resVendor and calls
	 * continueLogin, which leads on to validarMac; the mac reply sets resMac. Once both flags are
	 * set, the sum picks the result: for example, MAC 2 plus vendor 16 gives 18 and
	 * checkPrimerLogin, while MAC 2 plus 64 (no answer) gives 66 and the offline checks.
	 */
	@Override
	public void doStuff(String tag,String res){
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(Login.this);
        if(tag.equals("vendor")){
            permisos=res;
            String vendor="ERROR";
            JSONObject json;
            try {
                // A reply of "ERROR", unparsable JSON or a missing "res" key all leave vendor as
                // "ERROR", which maps to 64.
                if(!res.equals("ERROR")){
                    json = new JSONObject(res);
                    vendor = json.getString("res");
                }else{
                    Log.i(TAG,"Error de conexión al validar vendedor");
                }
            } catch (JSONException e) { e.printStackTrace(); }
            // The codes are powers of two from 16 up, so the later sum with resMac keeps both
            // parts. Any unknown value is treated like a wrong password (32).
            switch(vendor){
                case "ERROR":   //ERROR al validar al vendedor
                    resVendor=64;
                    break;
                case "0":   //CLAVE INCORRECTA
                    resVendor=32;
                    break;
                case "1":   //CORRECTO
                    resVendor=16;
                    break;
                case "2":   //PENDIENTE
                    resVendor=128;
                    break;
                case "3":   //NO AUTORIZADO
                    resVendor=256;
                    break;
                case "4":   //OTRA COMPAÑIA
                    resVendor=512;
                    break;
                default:
                    resVendor=32;
                    break;
            }
            // Must be set before continueLogin, because validarMac can call doStuff("mac") right
            // away and the combined switch needs both flags.
            ValidVendor=true;

            // A wrong password calls updateLastValue("USR"). continueLogin resets that key, along
            // with MAC and CON, after a real server answer.
            if(resVendor==32){
                try {
                    dbhelper.updateLastValue("USR");
                } catch (Exception e) {
                    Log.e("Save MAC", e.getMessage());
                }
            }
            // 64 means the server gave no answer, so connStatusOk is false and the stored values
            // are not reset.
            continueLogin(resVendor!=64,false,false);
        }

        if(tag.equals("mac")){
            // The reply format is code, then "|", then an optional mail. The code must be an
            // integer or parseInt throws; a reply of "4" gives resMac 4 and an empty mail.
            final String[] macresult = res.split("\\|");
            resMac = Integer.parseInt(macresult[0]);

            String mail="";
            if(macresult.length>1){mail=macresult[1];}
            // Only when no mail was typed is one looked up: from the reply if present (and stored
            // for this device), otherwise from the mail stored for this MAC. The lookup fills
            // savemail, not the field, and a stored pattern then hides the fields.
            if(etMail.getText().toString().isEmpty()) {
                if (!mail.isEmpty()) {
                    dbhelper.updateMailForMac(mail);
                    savemail = mail;
                    etPassword.requestFocus();
                } else {
                    // Si está vacío lo obtengo desde la base
                    Cursor cur = dbhelper.getMailForMac(mac);
                    if (cur != null && cur.moveToFirst()) {
                        savemail = cur.getString(3);
                        etPassword.requestFocus();
                    }
                    if (cur != null) { cur.close(); }
                }
                if(usuarioModel!=null && !usuarioModel.getPattern().equals("")){ocultarCampos(true);}else{ocultarCampos(false);}
            }

            ValidMac=true;
            // Code 4 calls updateLastValue("MAC"). With vendor codes 16, 32 or 64 it sums to 20,
            // 36 or 68, and the device is reported as not enabled.
            if(resMac==4){
                try {
                    dbhelper.updateLastValue("MAC");
                } catch (Exception e) {
                    Log.e("Database", e.getMessage());
                }
            }
        }

		// Reached only after both replies, and the flags are cleared at once so a later reply
		// needs a fresh pair. A sum not listed, for example 132, matches no case and shows
		// nothing.
		if (ValidMac && ValidVendor) {
			ValidMac=false;
			ValidVendor=false;

            // La suma combina el resultado de la validación de la MAC y la del vendedor
            switch (resMac + resVendor) {
				// 16 (valid user) plus MAC code 2 is the only case that moves on directly.
				case 18:
                    checkPrimerLogin();
                    break;
				case 20:
				case 36:
				case 68:
					showError("Este dispositivo no se encuentra habilitado para utilizar la Aplicación " + getString(R.string.app_name2), false);
					break;
				// A valid user with MAC code 8 only gets a dialog. It uses startApp false, so
				// pressing OK resets the form.
				case 24:
					showError("Ha ocurrido un error al intentar validar si su dispositivo Smart Phone tiene permisos para utilizar " + getString(R.string.app_name2) + ". Le sugerimos comunicarse con el Administrador para solucionar este inconveniente. Por esta vez, podrá utilizar la aplicación.", false);
					break;
				// Wrong password (32) with MAC code 2 or 8.
				case 34:
				case 40:
					showError("Usuario y/o contraseña inváilda", false);
					break;
                // ERROR DE CONEXION AL SERVIDOR O INTERNET
				case 66:
				// No server answer (64) with MAC code 2 or 8 leads to the offline rules below.
				case 72:
                    // LIMITE is the allowed number of offline days, read from column 3. With no
                    // entry it stays 0, so only a difference of 0 days passes.
                    Cursor cursor = dbhelper.getLastConnection("LIMITE");
                    long limite=0;
                    if(cursor!=null && cursor.getCount()>0){
                        cursor.moveToFirst();
                        limite=Long.parseLong(cursor.getString(3));
                    }
                    if(cursor!=null){cursor.close();}

                    // A login with no stored user, or whose user has no loaded permissions, cannot
                    // enter offline.
                    if(usuarioModel==null){
                        showError(String.format("Sin conexión a la red. El primer acceso a la APP debe hacerse con conexión a la red.",limite), false);
                    }else{
                        PermisoModel permisos=usuarioModel.getPermisos();
                        if(permisos==null){
                            showError(String.format("Sin conexión a la red. El primer acceso a la APP debe hacerse con conexión a la red.",limite), false);
                        }else{
                            String mail; String pass;
                            if (frompattern) {
                                mail = usuarioModel.getMail();
                                pass = usuarioModel.getPassword();
                            } else {
                                etMail = (AutoCompleteTextView) findViewById(R.id.etMail);
                                etPassword = (EditText) findViewById(R.id.etPassword);
                                mail = etMail.getText().toString();
                                pass = etPassword.getText().toString();
                            }

                            //Verifica si coincide el usuario y la contraseña para continuar.
                            HelperApp<String> usuarios = new HelperApp<String>(Login.this);
                            // Credentials are checked against the local user store, since the
                            // server could not check them.
                            boolean access = usuarios.isCorrectPassword(mail, pass);
                            if(access){
                                // Example: limite 7 and diferencia 3 shows 4 remaining days and,
                                // with startApp true, opens Main. diferencia 8 shows both numbers
                                // and resets the form.
                                long diferencia =dbhelper.DiasSinConexion();
                                if(diferencia<=limite){
                                    showError(String.format("Conexión sin acceso a la red exitosa. Recuerde que solo podrá usar la aplicación en modo Offline %s días mas.",limite-diferencia), true);
                                }else{
                                    showError(String.format("Ha exedido el límite de días de conexiones sin acceso a la red.\nSin conexión: %s días\nLímite: %s días",diferencia,limite), false);
                                }
                            }else{
                                showError("Usuario y/o contraseña inváilda", false);
                            }
                        }
                    }
                    break;
                // USUARIO PENDIENTE
				case 130:
				// Pending user (128) plus MAC code 2 or 8.
				case 136:
					showError("Usuario pendiente de confirmación. Comuniquese con la Administracion o con el proveedor del software.", false);
					break;
                // USUARIO NO AUTORIZADO
                case 258:
				// Not authorized (256) plus MAC code 2 or 8.
				case 264:
					showError("El usuario no se encuentra autorizado para utilizar la aplicación. Comuniquese con la Administracion o con el proveedor del software.", false);
					break;
                // USUARIO NO PERTENECE A LA ORGANIZACION
                case 514:
				// Other company (512) plus MAC code 2 or 8.
				case 520:
					showError("El usuario no pertenece a la empresa solicitada. Comuniquese con la Administracion o con el proveedor del software.", false);
					break;
				default:
					break;
			}
		}
	}

	// VALIDACIONES
	private void showError(String msg, final boolean startApp) {
        // Shows a non-cancelable dialog. OK either goes to Main without scheduling syncs (startApp
        // true) or re-enables the button, marks the load as failed and shows the fields again. The
        // codes and flags are cleared right after the dialog is shown, so the next attempt starts
        // from zero.
        android.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new android.app.AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        } else { builder = new android.app.AlertDialog.Builder(this); }
        builder.setCustomTitle(HelperApp.getViewTitleDialog(Login.this, getString(R.string.dialog_pago_tit), 0))
                .setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface diag, int which) {
                                //Cuando se permite el inicio
                                if(startApp){
                                    continueMain(false,false);
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            mLoadingBtn.setEnabled(true);
                                            mLoadingBtn.setClickable(true);
                                            mLoadingBtn.loadingFailed();
                                            ocultarCampos(false);
                                        }
                                    });
                                }
                            }
                        });
    android.app.AlertDialog alert = builder.create();
    alert.show();
    ((TextView)alert.findViewById(android.R.id.message)).setTypeface(new HelperApp<>(this).getFontText());

    resVendor=0;
    resMac=0;
    ValidVendor=false;
    ValidMac=false;
	}

    /**
     * Runs after a successful check and decides whether this is the first login of the day. If the
     * saved day differs from getCurrentDay, or the endpoint changed, it shows showDialogLogin,
     * records flags and the mail in PrimerLogin, and starts syncs through startApp. Otherwise it
     * goes to Main, scheduling syncs unless the role is "2".
     */
    private void checkPrimerLogin(){
        mLoadingBtn.loadingSuccessful();
        mLoadingBtn.setEnabled(true);
        mLoadingBtn.setClickable(true);

        final SharedPreferences pref  = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        final int dia=pref.getInt("day",0);

        if(dia!=getCurrentDay() || pref.getBoolean("changeendpoint",false)){
            showDialogLogin(false);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("processoff",false);
            edit.putBoolean("show", true);
            // The pattern path typed no mail, so the mail comes from usuarioModel.
            edit.putString("mail", frompattern ? usuarioModel.getMail() : etMail.getText().toString());
            // The password is not kept in preferences; one stored by an earlier version is removed.
            edit.remove("pass");
            // Cleared so that an endpoint change sends the login through this branch only once.
            edit.putBoolean("changeendpoint",false);
            edit.apply();

            // Only starts and schedules the services; it does not call continueMain.
            startApp(true);
        }else{
            continueMain(!usuarioModel.getRol().equals("2") ,false);
        }
    }

    /**
     * Starts the sync services now and schedules their repeating alarms through
     * sendSincronizaciones.
     */
    private void startApp(final boolean connStatusOk){
        Calendar cal_alarm = Calendar.getInstance();
        Calendar cal_now = Calendar.getInstance();
        cal_alarm.set(Calendar.HOUR_OF_DAY, 2);
        cal_alarm.set(Calendar.MINUTE, 0);
        cal_alarm.set(Calendar.SECOND, 0);
        cal_alarm.set(Calendar.MILLISECOND, 0);
        if(cal_alarm.before(cal_now)){cal_alarm.add(Calendar.DATE, 1);}

        sendSincronizaciones();
    }

    /**
     * Runs after the vendor reply. It resolves the user record, applies permissions from
     * SetPermisos, saves the user and moves on to validarMac; a permissions parse error instead
     * shows a dialog chosen by resVendor. connStatusOk is false only when the server gave no
     * answer.
     */
    public void continueLogin(boolean connStatusOk, boolean broadcast, boolean inisincronizacion){
        String mail;
        String pass;
        if(frompattern){
            mail = usuarioModel.getMail();
            pass = usuarioModel.getPassword();
        }else{
            etMail = (AutoCompleteTextView) findViewById(R.id.etMail);
            etPassword = (EditText) findViewById(R.id.etPassword);
            mail = etMail.getText().toString();
            pass = etPassword.getText().toString();
        }
        // Empty credentials end the attempt here, before any database work.
        if(mail.equals("") || pass.equals("")){
            return;
        }

        DatabaseHelper dbhelper = DatabaseHelper.getInstance(Login.this);

        // A mail different from the stored user's zeroes the saved day and sets changeuser.
        // checkPrimerLogin then sees a mismatch, unless getCurrentDay returns 0.
        if(usuarioModel!=null && !usuarioModel.getMail().equals(mail)){
            final SharedPreferences pref  = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("day", 0);
            edit.putBoolean("changeuser",true);
            edit.apply();
        }

        Cursor cu = dbhelper.GetAll("usuarios");
        // A user not found locally gets a fresh model with the mail as its name. On the pattern
        // path, a found user does not replace the model that PatronActivity returned.
        UsuarioModel u = HelperApp.findUser(mail,pass,cu);
        if(u==null) {
            usuarioModel = new UsuarioModel();
            usuarioModel.setMail(mail);
            usuarioModel.setName(mail);
            usuarioModel.setLocalidad("");
        }else{
            //SOLO SI INGRESO POR EL LOGIN SE PUEDE OBTENER LOS OTROS DATOS
            if(!frompattern){usuarioModel=u;}
        }
        if(currentLocation!=null){usuarioModel.setUbicacion(currentLocation);}
        usuarioModel.setPassword(pass);

        String setpermisos = SetPermisos();
        // NO means no server answer and nothing cached for this mail; the user is still saved and
        // validarMac still runs.
        if (setpermisos.equals("OK") || setpermisos.equals("NO")) {
            dbhelper.UpdateUsuarios(usuarioModel);
            // The CON, MAC and USR values are reset only after a real server answer, and any
            // failure while resetting them is ignored.
            if(connStatusOk){try{
                dbhelper.resetLastValue("CON");
                dbhelper.resetLastValue("MAC");
                dbhelper.resetLastValue("USR");
            } catch (Exception e){}}

            validarMac();
        } else {
            // Reached only when SetPermisos returns ERROR. The codes 16 and 64 fall to the default
            // message.
            switch (resVendor) {
                case 32:
                    showError("Usuario y/o contraseña inváilda", false);
                    break;
                case 128:
                    showError("Usuario pendiente de confirmación. Comuniquese con la Administracion o con el proveedor del software.", false);
                    break;
                case 256:
                    showError("El usuario no se encuentra autorizado para utilizar la aplicación. Comuniquese con la Administracion o con el proveedor del software.", false);
                    break;
                case 512:
                    showError("El usuario no pertenece a la empresa solicitada. Comuniquese con la Administracion o con el proveedor del software.", false);
                    break;
                default:
                    showError("Ha ocurrido un error al intentar validar si su dispositivo Smart Phone tiene permisos para utilizar " + getString(R.string.app_name2) + ". Le sugerimos comunicarse con el Administrador para solucionar este inconveniente.", false);
                    break;
            }
        }
    }

    /**
     * Final step before Main. It optionally schedules syncs, stores the last-login text, and for a
     * fresh login re-enables the button and adds the mail to history. It then sets the identifier
     * from the role (which must parse as an integer) and the user id, starts Main with the user as
     * extra, and finishes.
     */
    public void continueMain(boolean sendsincro,boolean forsesion){
        final SharedPreferences pref  = getSharedPreferences("PrimerLogin", MODE_PRIVATE);

        if(sendsincro){
            sendSincronizaciones();
        }
                final SharedPreferences.Editor edit = pref.edit();
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                // Stored as day/month/year, hour:minute, followed by " hs". addIngreso shows it on
                // the next launch.
                edit.putString("ultimo_ingreso", df.format(c.getTime()) + " hs");
                edit.apply();
                // A resumed session skips the button and the history update, because nothing was
                // typed.
                if(!forsesion) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingBtn.setEnabled(true);
                            mLoadingBtn.setClickable(true);
                            mLoadingBtn.loadingSuccessful();
                        }
                    });
                    savePrefs();
                }
                usuarioModel.setIdentificador(DatabaseHelper.getInstance(Login.this).getIdentificador(Integer.parseInt(usuarioModel.getRol()), usuarioModel.getidUsuario()));
                final Intent intentStart = new Intent(this, Main.class);
                intentStart.putExtra("usuario", usuarioModel);
                startActivity(intentStart);
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
    }

    /**
     * Connecting here and disconnecting in onPause tie location work to the visible screen. The
     * receivers registered here are removed in onPause, so update broadcasts are handled only
     * while Login is in front. Clearing resVendor and ValidVendor drops any half-finished vendor
     * result.
     */
    @Override
    protected void onResume(){
        super.onResume();
        mGoogleApiClient.connect();
        resVendor=0;
        ValidVendor=false;

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(broadcastReceiver, new IntentFilter("Mostrar Dialog Update"));
        manager.registerReceiver(broadcastReceiver2, new IntentFilter("No Mostrar Dialog Download"));
    }

    @Override
    protected void onPause(){
        super.onPause();
        LocalBroadcastManager manager= LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(broadcastReceiver);
        manager.unregisterReceiver(broadcastReceiver2);

        //GPS --------------------------------------------------------
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        //------------------------------------------------------------
    }

	// OBTIENE LOS PERMISOS DEL USUARIO Y LOS GUARDA EN LA BASE LOCAL
	private String SetPermisos() {
		// Parses the permissions JSON into a PermisoModel and fills the role, user id, MAC and
		// super-user flag on usuarioModel. Returns OK, NO when there was no server answer and no
		// cached copy for this mail, or ERROR on any JSON error. On ERROR, the model keeps its
		// earlier role and permissions.
		String retorno = "OK";
		JSONObject json;

        PermisoModel permiso=new PermisoModel();
        int rol=-1;
        String IdUsuario="";

        ArrayList<String> _appgroupfunc=new ArrayList<String>();
        ArrayList<String> _appfunciones=new ArrayList<String>();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(Login.this);

		// ERROR from the vendor step means no server reply, so the cached JSON in column 1 of this
		// mail's permisos row is used instead and replaces the field.
		if(permisos.equals("ERROR")){
            Cursor cur=dbhelper.Get(usuarioModel.getMail(), "permisos");
            if(cur.moveToFirst()){
                permisos=cur.getString(1);
                cur.close();
            }else{
                cur.close();
                return "NO";
            }
        }
        try {
            json = new JSONObject(permisos);
            JSONArray appgroupfunc = json.getJSONArray("appgroupfunc");
            // Works in two passes. First it collects the allowed function ids from appgroupfunc,
            // then it keeps the lowercased names of appfunciones entries whose id is among them;
            // allowed id 5 with functions {5, Pedidos} and {6, Gastos} keeps only pedidos.
            for (int iCont = 0; iCont < appgroupfunc.length(); iCont++) {
                _appgroupfunc.add(new JSONObject(appgroupfunc.getString(iCont)).getString("funcionesid"));
            }
            JSONArray appfunciones = json.getJSONArray("appfunciones");
            for (int iCont = 0; iCont < appfunciones.length(); iCont++) {
                if(_appgroupfunc.contains(new JSONObject(appfunciones.getString(iCont)).getString("id"))){
                    _appfunciones.add(new JSONObject(appfunciones.getString(iCont)).getString("nombre").toLowerCase());
                }
            }

            JSONArray appgroups = json.getJSONArray("appgroups");
            // Only the first group sets the role. An empty appgroups array throws, and the method
            // returns ERROR.
            rol =  new JSONObject(appgroups.getString(0)).getInt("id");
            IdUsuario=json.getString("idUsuario");

            String email="";if(json.has("e_mail")){email = json.getString("e_mail");}
            // A non-empty e_mail is stored as this device's mail, which is the same record doStuff
            // reads back for the mac reply.
            if(!email.isEmpty()) {
                dbhelper.updateMailForMac(email);
            }

            String isSuperUser="";
            if(json.has("superuser")){isSuperUser = json.getString("superuser");}
            // json.getString("permisos") = 4 digitos: descuento, bonificacion, modificar precio, cliente eventual
            String code="";if(json.has("permisos")){code = json.getString("permisos");}else{code="1100";}
            String descuento="1";String bonificacion="1";boolean modifprecio=false; boolean clienteeventual=false;
            try{
                descuento=code.substring(0,1);
                bonificacion=code.substring(1,2);
                modifprecio=code.substring(2,3).equals("1"); //1=SI - 0=NO
                clienteeventual=code.substring(3,4).equals("1"); //1=SI - 0=NO
            }catch(Exception e){Log.e(TAG,"descuentos y bonificacion: no se puede obtener los codigos");}

            if(!permisos.isEmpty() && !permiso.equals("ERROR")){
                // The old row for this mail is deleted, and the JSON is stored again with the
                // current date; the statement's three placeholders take those three values. A
                // cached copy read above is rewritten the same way.
                dbhelper.DeleteData(usuarioModel.getMail(),"permisos");
                String signo = "?";
                SQLiteStatement stmt = dbhelper.getWritableDatabase().compileStatement("INSERT INTO permisos VALUES (" + signo + ","+ signo + ","+ signo + ")");

                dbhelper.InsertData(usuarioModel.getMail(), permisos,"permisos",stmt,null, dbhelper.getCurrentDate());
            }

            // Each flag is true only if its lowercase function name passed the group filter, and
            // the names must match exactly.
            permiso.setP_main_pendientes(_appfunciones.contains("pendientes"));
            permiso.setP_main_clientes_fotos(_appfunciones.contains("fotos"));
            permiso.setP_main_clientes_localizacion(_appfunciones.contains("localizacion"));
            permiso.setP_main_clientes_metricas(_appfunciones.contains("metricas"));
            permiso.setP_main_eclientes(_appfunciones.contains("eclientes"));
            permiso.setP_main_recibos(_appfunciones.contains("recibos"));
            permiso.setP_main_gastos(_appfunciones.contains("gastos"));
            permiso.setP_main_pedidos(_appfunciones.contains("pedidos"));
            permiso.setP_main_pedidos_acopio(_appfunciones.contains("pedidos_acopio"));
            permiso.setP_main_presupuestos(_appfunciones.contains("presupuestos"));

            permiso.setP_main_clientes_e_pedidos(_appfunciones.contains("pedidos_emitir"));
            permiso.setP_main_clientes_c_pedidos(_appfunciones.contains("pedidos_consultar"));
            permiso.setP_main_clientes_e_pedidos_acopio(_appfunciones.contains("pedidos_acopio_emitir"));
            permiso.setP_main_clientes_c_pedidos_acopio(_appfunciones.contains("pedidos_acopio_consultar"));

            permiso.setP_main_recibos_emitir(_appfunciones.contains("recibos_emitir"));
            permiso.setP_main_recibos_consultar(_appfunciones.contains("recibos_consultar"));

            permiso.setP_main_clientes_e_presupuesto(_appfunciones.contains("presupuestos_emitir"));
            permiso.setP_main_clientes_c_presupuesto(_appfunciones.contains("presupuestos_consultar"));

            permiso.setP_eclientes_cuentacorriente(_appfunciones.contains("eclientes_cuentacorriente"));
            permiso.setP_eclientes_altacliente(_appfunciones.contains("eclientes_altaclientes"));
            permiso.setP_eclientes_modificacioncliente(_appfunciones.contains("eclientes_modificacionclientes"));
            permiso.setP_eclientes_consultarcliente(_appfunciones.contains("eclientes_consultar"));

            permiso.setP_main_c_productos(_appfunciones.contains("productos_consultar"));
            permiso.setP_main_c_productos_stock(_appfunciones.contains("productos_consultar_stock"));
            permiso.setP_main_c_productos_listaprecios(_appfunciones.contains("productos_consultar_listaprecios"));
            permiso.setP_main_business(_appfunciones.contains("business"));
            permiso.setP_pedidos_descuento(descuento);
            permiso.setP_pedidos_bonificacion(bonificacion);
            permiso.setP_main_modifprecio(modifprecio);
            permiso.setP_main_clienteeventual(clienteeventual);

            // Payment settings default to "00" when their key is absent.
            String m_tp= json.has("mercadopago")? json.getString("mercadopago") : "00";
            permiso.setP_main_mercadopago(m_tp);

            m_tp= json.has("todopago")? json.getString("todopago") : "00";
            permiso.setP_main_todopago(m_tp);

            permiso.setP_main_c_estrella(_appfunciones.contains("productos_consutlar_estrella"));
            permiso.setP_main_c_masped(_appfunciones.contains("productos_consultar_masped"));

            // Visibility strings default to "1111" and request settings to "1101". An empty
            // request value is also replaced by "1101".
            permiso.setP_pedidos_visualizacion(json.has("visualpedido")? json.getString("visualpedido") : "1111");
            permiso.setP_presupuesto_visualizacion(json.has("visualpresupuesto")? json.getString("visualpresupuesto") : "1111");

            permiso.setP_pedidos_pedidossolicitar(json.has("pedidossolicitar")? json.getString("pedidossolicitar") : "1101");
            permiso.setP_presupuesto_presupsolicitar(json.has("presupsolicitar")? json.getString("presupsolicitar") : "1101");

            if(permiso.getP_pedidos_pedidossolicitar().equals("")){permiso.setP_pedidos_pedidossolicitar("1101");}
            if(permiso.getP_presupuesto_presupsolicitar().equals("")){permiso.setP_presupuesto_presupsolicitar("1101");}

            // When present, these keys override the visibility values just set.
            if(json.has("permisos_consutlar_estrella")){permiso.setP_pedidos_visualizacion(json.getString("permisos_consutlar_estrella"));}
            if(json.has("permisos_consultar_masped")){permiso.setP_presupuesto_visualizacion(json.getString("permisos_consultar_masped"));}

            String identificador=DatabaseHelper.getInstance(this).getIdentificador(rol, IdUsuario);
            // An empty identifier from the database leaves the model's current one in place.
            if(!identificador.equals("")){usuarioModel.setIdentificador(identificador);}

            usuarioModel.setMac(mac);
            usuarioModel.setRol(String.valueOf(rol));
            usuarioModel.setPermisos(permiso);
            usuarioModel.setidUsuario(IdUsuario);
            usuarioModel.setSuperUser(isSuperUser.equals("1"));
		} catch (JSONException e) {
            Log.e(TAG,"setPermisos" + e.toString());
            e.printStackTrace();
            return "ERROR";
        }
        return retorno;
	}

    //--------------------------------------------------------------------------------------------------
    // ACTUALIZAR LA UBICACION GPS
    //--------------------------------------------------------------------------------------------------
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Needs either location permission; without one, nothing is requested. With one, the last
        // known fix is read, updates start, and the settings check may ask the user to turn
        // location on.
        Log.i(TAG, "Location services connected.");
        Location location = null;
        boolean searchNewLocation=false;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result2 = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result2.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // The resolution result comes back as REQUEST_LOCATION, and cancelling
                            // it finishes the login. A failure to send the intent is ignored.
                            try {status.startResolutionForResult(Login.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
            if (location != null) {
                long lastLocationTime=location.getTime();
                long currentTime=Calendar.getInstance().getTimeInMillis();
                // Minutes are taken modulo 60, so a fix 65 minutes old counts as 5.
                int minutes = (int)((currentTime - lastLocationTime) / 60000 % 60);
                if(minutes>5){searchNewLocation=true;}
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A resolvable failure opens the system's resolution flow under request code 9000, which
        // onActivityResult does not handle. Otherwise only the error code is logged.
        if (connectionResult.hasResolution()) {
            try { connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) { e.printStackTrace(); }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Turns a fix into a LocalizacionModel with the current time. The coordinates are formatted
     * with %f, giving six decimals in the default locale, so the decimal separator can be a comma.
     * continueLogin attaches the result to the user.
     */
    private void handleNewLocation(Location location) {
        Log.d(TAG, location.toString());
        Log.i(TAG, DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(location.getTime())).toString());

        if(location!=null){
            currentLocation=new LocalizacionModel();
            currentLocation.setLat(String.format("%f", location.getLatitude()));
            currentLocation.setLng(String.format("%f", location.getLongitude()));
            currentLocation.setDate(HelperApp.getCurrentDate("dd-MM-yyyy HH:mm:ss"));
            Log.i("[GPS]", String.format("La nueva ubicación es: %s, %s",currentLocation.getLat(),currentLocation.getLng()));
        }else{
            Log.i("[GPS]", String.format("No se ha podido localizar"));
        }
    }

    /**
     * Keeps only the first update. After storing it, updates stop and the client disconnects until
     * the next onResume.
     */
    @Override
    public void onLocationChanged(Location location) {
        handleNewLocation(location);
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }
    // FIN LOCALIZACION GPS ----------------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a pattern result, success sets frompattern, takes the returned user and resumes
        // through checkupdate(true,false), which runs btnIngresar_onClick. An OK result without
        // success restores the mail, checks for updates and shows the fields, and any other result
        // code closes the activity.
        switch (requestCode) {
            case REQUEST_PATRON:
                if(resultCode==RESULT_OK){
                    if(data!=null && data.getBooleanExtra("isok", false)){
                        frompattern=true;
                        usuarioModel = data.getParcelableExtra("usuario");
                        checkupdate(true,false);
                    }else{
                        etMail.setText(savemail);
                        checkupdate(false,false);
                        ocultarCampos(false);
                    }
                }else { finish();}
                break;
            case REQUEST_LOCATION:
                switch (resultCode) {
                    // Refusing to turn location on closes the login.
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Gate before any login step. A running download, or an update flagged with tipo 1 in the
     * "update" preferences, shows its dialog and stops here. Otherwise update checks are scheduled
     * and, by the flags, the pattern login runs (seguir) or a resumed session opens Main
     * (fromsesion); with both false it just waits for input.
     */
    public void checkupdate(boolean seguir, boolean fromsesion){
        if (isServiceRunning()){
            showDialogDownload();
        }else{
            SharedPreferences speps = getSharedPreferences("update", 0);
            int tipo=speps.getInt("tipo",0);
            if (tipo==1){
                showDialogUpdate();
            }else{
                sendUpdate();
                if(seguir){
                    btnIngresar_onClick();
                }else{
                    if(fromsesion){
                        // Syncs are scheduled for every role except "2". forsesion true leaves the
                        // button and the mail history alone.
                        continueMain(!usuarioModel.getRol().equals("2") ,true);
                    }
                }
            }
        }
    }

    /**
     * Shows the update dialog when the "Mostrar Dialog Update" broadcast arrives.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Login", "Broadcast Mostrar Dialog Update recibido");
            showDialogUpdate();
        }
    };

    /**
     * Dismisses the dialog but leaves the field non-null, so neither show method builds a new
     * dialog afterwards.
     */
    BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Login", "Broadcast No Mostrar Dialog Download recibido");
            if(dialogupdate!=null){
                dialogupdate.dismiss();
            }
        }
    };

    /**
     * Opens the Play Services page in the store app, or in a browser when no activity handles
     * market links. Request code 1 has no case in onActivityResult, so the return is ignored.
     */
    public void callMarketPlace() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")),1);
        } catch (ActivityNotFoundException anfe) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")),1);
        }
    }

    private void setAutoCompleteSource() {
        AutoCompleteTextView textView = (AutoCompleteTextView)findViewById(R.id.etMail);
        // The adapter gets a snapshot of historymails, so mails added later appear only after the
        // next onCreate.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, historymails.toArray(new String[historymails.size()]));
        textView.setAdapter(adapter);
    }

    private void savePrefs(){
        // The set from getStringSet must not be modified, so a copy is made before the typed mail
        // is added.
        historymails = new HashSet<String>(historymails);
        if(!historymails.contains(etMail.getText().toString())){
            historymails.add(etMail.getText().toString());
        }
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(PREFS_SEARCH_HISTORY, historymails);
        editor.apply();
    }

    /**
     * Runs FindUpdate now and schedules it daily around 06:00 and 07:00. Each start time is
     * today's hour plus one day, so at 05:00 the first run is tomorrow at 06:00, not today. The
     * request codes 8192 and 8193 keep the two PendingIntents apart; with the same code and
     * intent, the second alarm would replace the first.
     */
    public void sendUpdate(){
        Log.d("UPDATE","Inicio de checkeo de update");
        Intent intentupdate = new Intent(this, FindUpdate.class);
        startService(intentupdate);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        //CHEQUEO DE UPDATE HORARIO 06:00
        long startUpTime = calendar.getTimeInMillis(); // get the start time in milliseconds
        PendingIntent pintent_update = PendingIntent.getService(this, 8192, intentupdate, 0);
        AlarmManager alarmupdate = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmupdate.setInexactRepeating(AlarmManager.RTC_WAKEUP, startUpTime + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY , pintent_update);

        calendar.set(Calendar.HOUR_OF_DAY, 7);
        startUpTime = calendar.getTimeInMillis(); // get the start time in milliseconds
        pintent_update = PendingIntent.getService(this, 8193, intentupdate, 0);
        alarmupdate.setInexactRepeating(AlarmManager.RTC_WAKEUP, startUpTime + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY , pintent_update);
    }

    /**
     * Records the current time in milliseconds under "seconds" and starts the data, pending and
     * statistics services at once. It then schedules them again every 8 hours, 6 hours and one day
     * of elapsed time. ELAPSED_REALTIME alarms do not wake the device; they fire when it is next
     * awake.
     */
    public void sendSincronizaciones(){
        final SharedPreferences pref  = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        Date date=Calendar.getInstance().getTime();
        edit.putLong("seconds", date.getTime());
        edit.apply();

        Log.d("AUTOMATCIO", "Inicio de configuracion automática");
        Intent intent= new Intent(this, ServiceSyncData.class);
        intent.putExtra("mode","auto");
        startService(intent);

        Log.d("AUTOMATCIO", "Inicio de configuracion automática de pendientes");
        Intent intentPendientes= new Intent(this, ServicePendingData.class);
        startService(intentPendientes);

        Log.d("AUTOMATCIO", "Inicio de configuracion automática de Estadisticas");
        Intent intentEst = new Intent(this,ServiceSyncEst.class);
        startService(intentEst);

        PendingIntent pintent = PendingIntent.getService(this, 4096, intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (AlarmManager.INTERVAL_HOUR * 8), AlarmManager.INTERVAL_HOUR * 8 , pintent);

        // Request code 0 is shared with the statistics alarm, but the intents target different
        // services. They are therefore distinct PendingIntents, and neither replaces the other.
        PendingIntent pintentPendientes = PendingIntent.getService(this, 0, intentPendientes, 0);
        AlarmManager alarmPendientes = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmPendientes.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (AlarmManager.INTERVAL_HOUR * 6), AlarmManager.INTERVAL_HOUR * 6 , pintentPendientes);

        PendingIntent pintentEst = PendingIntent.getService(this, 0, intentEst, 0);
        AlarmManager alarmEst = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmEst.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY , pintentEst);
    }

    /**
     * Hides the three rows (GONE, which frees their space) or shows them again. Hiding also clears
     * the typed mail.
     */
    public void ocultarCampos(boolean ocultar){
        int visible=View.VISIBLE;
        if(ocultar){visible=View.GONE;etMail.setText("");}
        findViewById(R.id.li1).setVisibility(visible);
        findViewById(R.id.li2).setVisibility(visible);
        findViewById(R.id.li3).setVisibility(visible);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

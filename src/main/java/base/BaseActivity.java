/*
 * Gives the activities that extend it a shared shell: a navigation drawer, a toolbar that shows
 * online or offline state, and a content area. The content layout and toolbar title are chosen by
 * matching the running activity's lowercased short class name. The user model arrives in the
 * intent extra "usuario", and each screen launched from here receives it under the same key. While
 * resumed, the activity registers a local broadcast receiver and binds to ServiceSyncData, which
 * calls back to close the login progress dialog or show messages. The SharedPreferences file
 * "PrimerLogin" holds the last sync time and the flags read by onResume and closeDialog.
 */
package base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dialogos.ConfigDialog;
import dialogos.GenericDialog;

import rennovo.lf.DatosActivity;
import rennovo.lf.Login;
import rennovo.lf.Main;
import rennovo.lf.MedioCobroE;
import rennovo.lf.PatronActivity;
import rennovo.lf.R;
import rennovo.lf.UserProfileActivity;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.ItemsDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import modelos.UsuarioModel;

import servicios.ServiceSyncData;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ServiceSyncData.ServiceCallbacks {

    /**
     * Points at the instance that is currently resumed: set in onResume and set to null in
     * onPause, so it is null whenever the last lifecycle step was a pause.
     */
    public static BaseActivity baseinstance;
    private NavigationView navigationView;
    /**
     * Set only when the nav_logo drawer item is chosen, and read back through getItem().
     */
    private MenuItem menu_item;
    protected Toolbar toolbar;
    /**
     * True only on the ".main" screen, where the back key opens the exit dialog instead of closing
     * the activity.
     */
    private boolean ismain = false;
    /**
     * Title that changeMode writes to the toolbar; onCreate sets it to the app_name2 string and
     * some screens then override it.
     */
    protected String strtitle;
    /**
     * Registered through setActivity; closeDialog uses it to continue into the main screen, and
     * showDialogLogin(true) clears it.
     */
    private Login login;
    private UsuarioModel usuario;
    /**
     * Request code that onActivityResult matches for results coming back from PatronActivity.
     */
    static int REQUEST_PATRON = 1;
    /**
     * True while a bind to ServiceSyncData is held, so onPause only unbinds after a bind was
     * accepted.
     */
    private boolean bound = false;
    private ServiceSyncData servicesyncdata;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        //obtengo componente de actividad
        String clase = this.getComponentName().getShortClassName().toLowerCase();

        //CONDICIONES PARA OCULTAR ICONOS DEL HEADER

        if (!clase.equals(".main") && !clase.equals(".login")) {
            // The home icon is hidden only on main and login; names are compared with their
            // leading dot, such as ".main".
            menu.findItem(R.id.action_home).setVisible(true);
        } else {
            menu.findItem(R.id.action_home).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home:
                Home();
                break;
            default:
                break;
        }
        // Home is handled here and the item is still passed to super, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

    public void Home() {
        Intent i = new Intent(getApplicationContext(), Main.class);
        // CLEAR_TOP brings an existing Main in the task to the front and removes the activities
        // above it; this activity then finishes itself as well.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("usuario", usuario);
        startActivity(i);
        finish();
    }

    /**
     * Refreshes the "last sync" label when a local broadcast with action "Base Activity" arrives;
     * it receives only between onResume and onPause.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i ("BaseActivity", "Broadcast Base Activity recibido");
            setDateSync();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onPause, so the pair stays balanced across each
        // resume and pause cycle.
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("Base Activity"));

        try {
            // Binding with BIND_AUTO_CREATE starts the service if needed; once connected,
            // serviceConnection registers this activity as the service's callbacks.
            Intent intent = new Intent(this, ServiceSyncData.class);
            // The bound flag records whether the bind request was accepted.
            bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e ("BaseActivity", "ServiceSyncData ya esta bind");
        }

        baseinstance = this;

        // Connectivity is checked again on every resume, so the toolbar subtitle follows network
        // changes that happened while the screen was hidden.
        changeMode();

        final SharedPreferences pref = getSharedPreferences("PrimerLogin", 0);
        // When both "processoff" and "show" are set, closeDialog runs; it resets "show" to false,
        // so this path runs once per time the flag is raised.
        if (pref.getBoolean("processoff", false) && pref.getBoolean("show", false)) {
            closeDialog();
        }

        // Recomputes the minutes since the last sync, because time has passed while paused.
        setDateSync();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);

        // Callbacks are cleared before unbinding so the service does not call into an activity
        // that is no longer resumed.
        if (bound) {
            if (servicesyncdata != null) {
                servicesyncdata.setCallbacks(null); // unregister
            }
            unbindService(serviceConnection);
            bound = false;
        }

        baseinstance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);

        // May be null, for example on login; the header then hides name and mail. The ".main"
        // branch and SetBotones call usuario.getRol(), so those screens need a user in the intent.
        usuario = getIntent().getParcelableExtra("usuario");

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        //BAJO LA IMAGEN POR DEFECTO
        ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_foto_usuario)).setImageDrawable(this.getDrawable(R.mipmap.lf_logo));

        if (usuario == null) {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_nombre_usuario)).setVisibility(View.INVISIBLE);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_mail_usuario)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_nombre_usuario)).setText(usuario.getName());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_mail_usuario)).setText(usuario.getMail());
        }

        try {
            // Time of the last install or update of the "rennovo.lf" package, shown as "Setting
            // Up: " plus day/month/year hour:minute plus " hs". If the package is not found, the
            // error is logged and the label is left unchanged.
            long packageTime = getApplicationContext().getPackageManager().getPackageInfo("rennovo.lf", 0).lastUpdateTime;

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            Date resultdate = new Date(packageTime);

            TextView item = (TextView) findViewById(R.id.installed);
            String datos = "Setting Up: " + sdf.format(resultdate) + " hs";
            item.setText(datos);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BaseActivity", e.toString());
        }
        navigationView.setNavigationItemSelectedListener(this);

        // The stub's layout resource is set in the switch below and then inflated. The switch has
        // no default, so an unmatched class name keeps the resource declared for the stub in the
        // layout.
        ViewStub stub = findViewById(R.id.layout_stub);
        strtitle = getString(R.string.app_name2);
        login = null;
        // Label passed to SetBotones: "VENTAS\n" by default, "OPERACIONES\n" on main when the role
        // is "2", and "acopio" on the ".pedidoacopiomenu" screen.
        String nombre = "VENTAS\n";

        switch (this.getComponentName().getShortClassName().toLowerCase()) {

            case ".login":
                stub.setLayoutResource(R.layout.login_act);
                // Drawer entries are hidden by position (0, 1, 2, 5, 6, 7), so reordering R.menu
                // items changes which entries login hides.
                navigationView.getMenu().getItem(0).setVisible(false);
                navigationView.getMenu().getItem(1).setVisible(false);
                navigationView.getMenu().getItem(2).setVisible(false);
                navigationView.getMenu().getItem(5).setVisible(false);
                navigationView.getMenu().getItem(6).setVisible(false);
                navigationView.getMenu().getItem(7).setVisible(false);
                break;
            case ".main":
                // Role "2" only changes the label passed to SetBotones; the main layout is the
                // same for every role.
                if (usuario.getRol().equals("2")) {
                    nombre = "OPERACIONES\n";
                }
                navigationView.getMenu().getItem(0).setVisible(false);
                stub.setLayoutResource(R.layout.main_act);
                ismain = true;
                break;
            case ".ventasmenu":
                stub.setLayoutResource(R.layout.ventas_menu_act);
                break;
            case ".clientelista":
                stub.setLayoutResource(R.layout.cliente_lista_act);
                // An empty title leaves the toolbar without a title on the client list.
                strtitle = "";
                break;
            case ".eclientesmenu":
                stub.setLayoutResource(R.layout.eclientes_menu_act);
                break;
            case ".cliente":
                stub.setLayoutResource(R.layout.cliente_act);
                break;
            case ".recibomenu":
                stub.setLayoutResource(R.layout.recibo_menu_act);
                break;
            case ".pedidomenu":
            // Both screens share the pedido layout. SetBotones treats ".presupuestomenu"
            // separately from ".pedidomenu".
            case ".presupuestomenu":
                stub.setLayoutResource(R.layout.pedido_menu_act);
                break;
            case ".pedidoacopiomenu":
                stub.setLayoutResource(R.layout.pedido_menu_act);
                nombre = "acopio";
                break;
            case ".clienterecibodetalleactivity":
                stub.setLayoutResource(R.layout.cliente_recibo_detalle_act);
                break;
            case ".wizard_expenses_inter":
                stub.setLayoutResource(R.layout.activity_wizard_expenses_inter);
                break;
            case ".pendientes":
                stub.setLayoutResource(R.layout.main_act);
                break;
            case ".wizard_pending_order_1":
                stub.setLayoutResource(R.layout.activity_wizard_pending_order_1);
                strtitle = "Pedidos";
                break;
            case ".wizard_pending_presupuesto_1":
                stub.setLayoutResource(R.layout.activity_wizard_pending_order_1);
                strtitle = "Presupuestos";
                break;
            case ".eclientescuentacorriente":
                stub.setLayoutResource(R.layout.ecliente_cuentacorriente);
                strtitle = "Cta. Cte.";
                break;
            case ".amclientesactivity":
                stub.setLayoutResource(R.layout.activity_amclientes);
                strtitle = "Alta Cliente";
                break;
            case ".productosmenu":
                stub.setLayoutResource(R.layout.productos_menu_act);
                break;
            case ".domiciliosdeentregapreview":
                stub.setLayoutResource(R.layout.layout_domiciliospreview);
                strtitle = "Domicilios";
                break;
            case ".misactividades":
                stub.setLayoutResource(R.layout.cliente_lista_act);
                strtitle = "Mi Actividad";
                break;
        }

        // inflate ViewStub before get view reference.
        stub.inflate();

        // Must run after stub.inflate(), because SetBotones configures views through the window's
        // decor view, which only holds the screen content once it is inflated.
        SetBotones(nombre);

        setDateSync();

        // changeMode assigns the toolbar field, so it has to run before the reflection block and
        // setSupportActionBar below, which both use that field.
        changeMode();

        //AGREGO NEGRITA AL SUBTITULO
        try {
            // Reads Toolbar's private subtitle view through reflection to make it bold. Any
            // failure is logged and the subtitle keeps its normal weight.
            Field f = toolbar.getClass().getDeclaredField("mSubtitleTextView");
            f.setAccessible(true);
            TextView subtitle = (TextView) f.get(toolbar);
            subtitle.setTypeface(subtitle.getTypeface(), Typeface.BOLD);
        } catch (Exception e) {
            Log.e("BaseActivity", e.toString());
        }

        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon; syncState draws the icon to
        // match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    //CAMBIO MODO ONLINE - OFFLINE
    public void changeMode() {

        // Defaults are the offline look (red, "OFF LINE"); when online, the subtitle is blank and
        // the color is green.
        int color = R.color.network_rojo;
        String subtit = "OFF LINE";

        // The toolbar is looked up again on each call, so the field is valid even when changeMode
        // runs from onResume or a dialog callback.
        toolbar = findViewById(R.id.toolbar);

        if (HelperApp.isOnline(this)) {
            color = R.color.network_verde;
            subtit = "";
        }

        toolbar.setTitle(strtitle);
        toolbar.setSubtitle(subtit);
        toolbar.setSubtitleTextColor(getResources().getColor(color));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Built for every selection, although only the license, sync, exit and logout entries use
        // it.
        GenericDialog genericDialog = new GenericDialog(this);

        Intent i;

        switch (item.getItemId()) {
            case R.id.nav_inicio:
                i = new Intent(this, Main.class);
                i.putExtra("usuario", usuario);
                startActivity(i);
                break;
            case R.id.nav_logo:
                // Remembered so other code can read the chosen item through getItem().
                menu_item = item;
                i = new Intent(this, DatosActivity.class);
                i.putExtra("usuario", usuario);
                startActivity(i);
                break;
            case R.id.nav_profile:
                i = new Intent(this, UserProfileActivity.class);
                i.putExtra("usuario", usuario);
                startActivity(i);
                break;
            case R.id.nav_licencia:
                genericDialog.Licencia();
                break;
            case R.id.nav_configuracion:
                ConfigDialog configDialog = new ConfigDialog();
                // The dialog receives this activity and the current user before it is shown
                // through the fragment manager.
                configDialog.setArgumentos(this, usuario);
                configDialog.show(getFragmentManager(), "config");
                break;
            case R.id.nav_mediocobroe:
                i = new Intent (this, MedioCobroE.class);
                i.putExtra("usuario", usuario);
                startActivity(i);
                break;
            case R.id.nav_patron:
                // false shows the define/delete choice list instead of opening the pattern screen
                // directly.
                showPatron(false);
                break;
            case R.id.nav_sincronizar:
                genericDialog.Syncronizar(usuario);
                break;
            case R.id.nav_salir:
                genericDialog.Salir();
                break;
            case R.id.nav_cerrar_sesion:
                genericDialog.cerrarSesion();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed whichever item was chosen, and returning true marks the item as
        // handled.
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    public MenuItem getItem() {
        return menu_item;
    }

    /**
     * Day of the month (1 to 31) from the device clock; closeDialog stores it under "day".
     */
    protected int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setActivity(Login login) {
        this.login = login;
    }

    @Override
    public void closeDialog() {
        // Dismisses the login progress dialog, then reads "enpoint" before resetting it. With
        // "enpoint" set, every path shows a toast, finishes the task's activities and restarts
        // Login. Without it, a registered Login continues to main, and with no Login nothing else
        // happens.
        if (dialog != null) {
            dialog.dismiss();
        }
        SharedPreferences pref = getSharedPreferences("PrimerLogin", 0);
        boolean fromendpoint = pref.getBoolean("enpoint", false);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("day", getCurrentDay());
        editor.putBoolean("show", false);
        editor.putBoolean("enpoint", false);
        // apply() writes the preferences asynchronously, but the in-memory values are updated at
        // once, so later reads in this process see them.
        editor.apply();
        if (login != null) {
            if (fromendpoint) {
                showToast("Deberá volver a ingresar para que se apliquen los cambios.");
                finishAffinity();
                Intent i = new Intent(this, Login.class);
                startActivity(i);
            } else {
                login.continueMain(false, false);
            }
        } else {
            if (fromendpoint) {
                showToast("Deberá volver a ingresar para que se apliquen los cambios.");
                finishAffinity();
                Intent i = new Intent(this, Login.class);
                startActivity(i);
            }
        }
    }

    /**
     * The dialog shared by showDialogLogin and closeDialog; only the instance stored here is
     * dismissed by closeDialog.
     */
    protected AlertDialog dialog = null;

    public void showDialogLogin(boolean fromconfig) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (fromconfig) {
            // Coming from configuration drops the Login reference, so closeDialog will not call
            // continueMain.
            login = null;
        }
        // Not cancelable, so it stays until closeDialog or a later showDialogLogin dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setCustomTitle(HelperApp.getViewTitleDialog(getApplicationContext(), getString(R.string.dialog_pago_tit), 0));
        dialog.setMessage(getString(R.string.dialog_ini_msj));
        dialog.setCancelable(false);
        // The message view exists only after show(), which is why the font is applied after the
        // dialog is displayed.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    @Override
    public void showDialogFromService() {
        AlertDialog.Builder dialogo;
        // On API 21 and above the platform Material light alert theme is used; older versions use
        // the default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            dialogo = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo = new AlertDialog.Builder(this);
        }
        dialogo.setCustomTitle(HelperApp.getViewTitleDialog(this, "Atención", 0));
        dialogo.setMessage("La aplicación " + getString(R.string.app_name2) + " ya se encuentra actualizada con los últimos datos.");
        dialogo.setCancelable(false);
        dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int id) {
                dialogo.dismiss();
                // After OK, the toolbar subtitle is refreshed to reflect the current connectivity.
                changeMode();
            }
        });
        // This local dialog hides the field of the same name, so closeDialog never dismisses it.
        final AlertDialog dialog = dialogo.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    public void showToast(final String msj) {
        // Posting to the UI thread lets service callbacks and other threads show a toast.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, msj, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void SetBotones(String nombre) {
        // Applies role-based setup to the inflated screen through HelperApp.setComponentes;
        // ".login" and unmatched names set nothing up.
        switch (this.getComponentName().getShortClassName().toLowerCase()) {
            case ".main":
                HelperApp.setComponentes(R.layout.main_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".ventasmenu":
                HelperApp.setComponentes(R.layout.ventas_menu_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".clientelista":
                HelperApp.setComponentes(R.layout.cliente_lista_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".cliente":
                HelperApp.setComponentes(R.layout.cliente_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".eclientesmenu":
                HelperApp.setComponentes(R.layout.eclientes_menu_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".recibomenu":
                HelperApp.setComponentes(R.layout.recibo_menu_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".pedidomenu":
            case ".pedidoacopiomenu":
                HelperApp.setComponentes(R.layout.pedido_menu_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".wizard_expenses_inter":
                HelperApp.setComponentes(R.layout.activity_wizard_expenses_inter, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".presupuestomenu":
                // This case passes the number 50 as the first argument rather than a layout id.
                HelperApp.setComponentes(50, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".productosmenu":
                HelperApp.setComponentes(R.layout.productos_menu_act, getWindow().getDecorView(), usuario.getRol(), nombre);
                break;
            case ".login":
            default:
                break;
        }
    }

    public void setDateSync() {
        String str;
        TextView item;
        try {
            // Screens whose layout has no "sincronizacion" view skip the whole update.
            item = (TextView) findViewById(R.id.sincronizacion);
            if (item != null) {
                SharedPreferences pref = getSharedPreferences("PrimerLogin", 0);
                str = pref.getString("date", "");
                // "date" must contain a space followed by HH:mm as the second token. A missing or
                // empty value gives a single-element split, so indexing [1] throws; the catch logs
                // it and the label stays unchanged.
                String ultima = str.split(" ")[1];
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = format.parse(ultima);
                Calendar parsed = Calendar.getInstance();
                parsed.setTime(date);
                // Only the hour and minute are kept and placed on today's date. For example, a
                // sync at 14:30 read at 09:00 becomes today 14:30, which is in the future.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long convertedLong = calendar.getTimeInMillis();
                long currentTimeLong = System.currentTimeMillis();
                if (convertedLong > currentTimeLong) {
                    // The example moves back to yesterday at 14:30, so the elapsed time is 18 h 30
                    // min and the label shows 1110 MINUTOS. Because the date part is ignored, the
                    // value never reaches a full day.
                    convertedLong -= 24L * 60 * 60 * 1000;
                }

                // Elapsed milliseconds are divided by 60000 to give whole minutes.
                String minutes = String.valueOf((currentTimeLong - convertedLong) / (1000 * 60));
                // Exactly "1" takes the singular; 0 and all larger values use "MINUTOS".
                str = "Última Sincronización: hace " + minutes + (minutes.equals("1") ? " MINUTO" : " MINUTOS");
                item.setText(str);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "No se pudo cargar ultimos minutos " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On main, back opens the exit dialog and the event is consumed, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && ismain) {
            GenericDialog genericDialog = new GenericDialog(this);
            genericDialog.Salir();
            return true;
        }

        // All other keys, and back on any screen other than main, keep the default behavior.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * true opens PatronActivity straight away to define a pattern (tipo 0). false first offers a
     * list to define or delete the pattern.
     */
    public void showPatron(boolean definir) {
        if (definir) {
            Intent i = new Intent(this, PatronActivity.class);
            i.putExtra("tipo", 0);
            i.putExtra("usuario", usuario);
            startActivityForResult(i, REQUEST_PATRON);
        } else {
            ItemsDialog[] itemsdialog = {
                    new ItemsDialog("Definir Patrón", R.mipmap.patron),
                    new ItemsDialog("Eliminar Patrón", R.mipmap.patron_delete)};

            //AGREGO BOTON CANCELAR
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.AppTheme));

            alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                    // set list item to the alertdialog
                    .setAdapter(HelperApp.getListAdapterDialog(this, itemsdialog, 32), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int opcion) {
                            // Position 0 is "Definir Patrón"; any other position is the delete
                            // path, which asks for confirmation first.
                            if (opcion == 0) {
                                Intent i = new Intent(BaseActivity.this, PatronActivity.class);
                                i.putExtra("tipo", 0);
                                i.putExtra("usuario", usuario);
                                startActivityForResult(i, REQUEST_PATRON);
                            } else {
                                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(BaseActivity.this);
                                dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
                                dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(getApplicationContext(), "Confirmación", 0));
                                dialogo1.setMessage("¿Está seguro que desea eliminar el patrón definido?");
                                dialogo1.setCancelable(false);
                                dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogo1, int id) {
                                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseActivity.this);
                                        // Deleting sets the pattern to an empty string and saves
                                        // the user through DatabaseHelper; a second dialog then
                                        // offers to define a new one.
                                        usuario.setPattern("");
                                        databaseHelper.UpdateUsuarios(usuario);
                                        Toast.makeText(BaseActivity.this, "Patrón eliminado correctamente", Toast.LENGTH_SHORT).show();
                                        AlertDialog.Builder dialogo2 = new AlertDialog.Builder(BaseActivity.this);
                                        dialogo2.setIcon(R.mipmap.ic_warning_black_24dp);
                                        dialogo2.setCustomTitle(HelperApp.getViewTitleDialog(getApplicationContext(), "Confirmación", 0));
                                        dialogo2.setMessage("¿Desea definir un patrón nuevo?");
                                        dialogo2.setCancelable(false);
                                        dialogo2.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogo1, int id) {
                                                Intent i = new Intent(BaseActivity.this, PatronActivity.class);
                                                i.putExtra("tipo", 0);
                                                i.putExtra("usuario", usuario);
                                                // Uses the same request code as the other define
                                                // paths, so onActivityResult handles the result in
                                                // the same way.
                                                startActivityForResult(i, REQUEST_PATRON);
                                            }
                                        });
                                        dialogo2.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogo1, int id) {
                                            }
                                        });
                                        final AlertDialog d = dialogo2.create();
                                        d.show();
                                        ((TextView) d.findViewById(android.R.id.message)).setTypeface(new HelperApp(BaseActivity.this).getFontText());
                                    }
                                });
                                dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogo1, int id) {
                                    }
                                });
                                final AlertDialog d = dialogo1.create();
                                d.show();
                                ((TextView) d.findViewById(android.R.id.message)).setTypeface(new HelperApp(BaseActivity.this).getFontText());
                            }
                        }
                    })
                    .setCancelable(false)
                    .setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
                        // CANCELAR only closes the list; because the dialog is not cancelable, it
                        // is the way out without choosing an option.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                        }
                    });

            // create alert dialog and show it
            final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pattern definition with a non-null result intent whose "isok" is true
        // shows the toast; every other result is ignored.
        if (requestCode == REQUEST_PATRON && resultCode == RESULT_OK && data != null) {
            boolean isok = data.getBooleanExtra("isok", false);
            if (isok) {
                Toast.makeText(this, "Patrón definido correctamente. Deberá utilizarlo a partir de la próxima vez que ingrese a " +
                        getString(R.string.app_name2) + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Connects this activity to ServiceSyncData through its LocalBinder and registers the activity
     * to receive the service's calls.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service)
        {
            ServiceSyncData.LocalBinder binder =
                    ( ServiceSyncData.LocalBinder )service;
            servicesyncdata = binder.getService();
            // Set again on connection, in addition to the bindService result, so onPause unbinds
            // once the link exists.
            bound = true;
            servicesyncdata.setCallbacks(BaseActivity.this); // register
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Only the service reference is cleared here. The bind stays active until onPause
            // unbinds it.
            servicesyncdata = null;
        }
    };
}

/*
 * Robolectric tests drive the Login screen and Main's drawer against a stub HTTP server, then
 * check the dialogs, toasts, preferences and database rows each flow leaves behind. Helpers type
 * credentials into Login and press its button, walk a window's view tree to read labels or press
 * grid buttons, and read shown dialogs through Robolectric shadows. pulsar, navegar and
 * habilitarLimite idle the main looper after clicking, so work posted by the click runs before the
 * next assertion. The inherited ctx, db and server are shared by every test, and some tests stop
 * or replace server, so their later steps see the new instance.
 */
package rennovo.lf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.BaseActivity;
import helper.HelperApp;
import server.StubServer;
import servicios.DownloadUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ConServidor {

    /**
     * Builds a fresh Login through setup, fills both fields and clicks the button. The activity is
     * returned so callers can ask it what it started; results that arrive later are awaited with
     * esperar.
     */
    private Login escribir(String mail, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(mail);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    /**
     * Logs in with the admin credentials the stub accepts and returns the intent Login produced
     * for Main, which tests pass to crear so Main gets Login's extras.
     */
    private Intent ingresar() throws Exception {
        return abre(escribir("admin@empresa.example", "admin123"), Main.class);
    }

    /**
     * Builds a screen from an intent another screen produced, so its extras, such as the logged
     * user, reach it as on a device.
     */
    private static <T extends Activity> T crear(Class<T> pantalla, Intent intent) {
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /**
     * A ProgressDialog keeps its text in its shadow rather than in android.R.id.message, hence the
     * separate branch. A dialog with no message view yields "", so contains checks against it
     * fail.
     */
    private static String mensaje(Dialog d) {
        if (d instanceof ProgressDialog) return String.valueOf(shadowOf((ProgressDialog) d).getMessage());
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Scans every dialog shown so far, not only the latest, so a message still counts after
     * another dialog has covered it.
     */
    private static boolean mostro(String texto) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (mensaje(d).contains(texto)) return true;
        return false;
    }

    /**
     * boton is a DialogInterface constant such as BUTTON_POSITIVE; only the most recent alert
     * dialog is pressed.
     */
    private static void pulsar(int boton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order traversal: a parent is added before its children, so list order follows layout
     * order, which dibujar relies on.
     */
    private static void vistas(View v, List<View> salida) {
        salida.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) vistas(((ViewGroup) v).getChildAt(i), salida);
    }

    /**
     * Flattens newlines and joins every TextView's text with '|', so a test can check with
     * contains whether a label appears anywhere; labels "MI CUENTA" and "OPERACIONES" give "MI
     * CUENTA|OPERACIONES|" among the rest.
     */
    private static String textos(Activity a) {
        List<View> l = new ArrayList<>();
        vistas(a.getWindow().getDecorView(), l);
        StringBuilder b = new StringBuilder();
        for (View v : l) if (v instanceof TextView) b.append(((TextView) v).getText().toString().replace('\n', ' ').trim()).append('|');
        return b.toString();
    }

    /**
     * Fires the drawer item through the NavigationView's menu, as a tap would, without opening the
     * drawer.
     */
    private static void navegar(BaseActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the points (1-9) of PatronActivity's grid in order, then "Aceptar". */
    private static void dibujar(Activity patron, int... puntos) {
        // Buttons are collected in view-tree order, so point p is the p-th Button found; this
        // holds only while the nine grid buttons come before any other Button.
        List<View> l = new ArrayList<>();
        vistas(patron.getWindow().getDecorView(), l);
        List<Button> b = new ArrayList<>();
        for (View v : l) if (v instanceof Button) b.add((Button) v);
        // p - 1 turns the 1-based point into a list index; a point beyond the number of buttons
        // throws IndexOutOfBoundsException.
        for (int p : puntos) b.get(p - 1).performClick();
        for (Button x : b) if (x.getText().toString().equals("Aceptar")) x.performClick();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests read the app's stored state directly by preference
     * file name.
     */
    private SharedPreferences prefs(String nombre) {
        return ctx.getSharedPreferences(nombre, 0);
    }

    @Test
    public void usuarioRol2IngresaYAbreMain() throws Exception {
        Intent main = ingresar();
        // first login of the day: the progress dialog and the sync services
        assertTrue(mostro(ctx.getString(R.string.dialog_ini_msj)));
        // The first login stores a date but no "pass" key.
        assertNotNull(prefs("PrimerLogin").getString("date", null));
        assertFalse(prefs("PrimerLogin").contains("pass"));
        // After the login sync, clientes holds three rows.
        assertEquals(3, db.GetAll("clientes").getCount());
        // Main built from Login's intent must show both menu sections.
        String visibles = textos(crear(Main.class, main));
        assertTrue(visibles, visibles.contains("MI CUENTA") && visibles.contains("OPERACIONES"));
    }

    @Test
    public void camposVaciosMuestranElAviso() {
        // a first start with no server address stores the default one, over https
        db.UpdateAppConfig("", "SERVER");
        // An empty SERVER value makes Login store its default, checked after the empty-field
        // toast.
        escribir("", "");
        assertEquals("Debe ingresar un usuario y una contraseña", ShadowToast.getTextOfLatestToast());
        assertEquals("https://client.example", new HelperApp<>(ctx).GetServer());
    }

    @Test
    public void claveErroneaYVendedorSinLicenciaDeDispositivo() throws Exception {
        escribir("admin@empresa.example", "mala");
        // The rejection arrives after the request returns, so the dialog is awaited rather than
        // asserted at once.
        esperar(() -> mostro("Usuario y/o contraseña inváilda"));
        // a vendor passes the login and stops at the device check (its host does not resolve)
        escribir("vendedor@empresa.example", "vend123");
        esperar(() -> mostro("Ha ocurrido un error al intentar validar si su dispositivo"));
        // the credentials travel in the form body, not in the address
        List<StubServer.Pedido> pedidos = new ArrayList<>();
        // Each login request is recorded and answered with res "0". The password holds & and +,
        // which a query string would split or alter, so it must arrive intact as a form parameter.
        server.registrar("/apphon/login/app", p -> {
            pedidos.add(p);
            return StubServer.Respuesta.json(Collections.singletonMap("res", "0"));
        });
        escribir("admin@empresa.example", "a&b+c");
        esperar(() -> pedidos.size() == 1);
        assertFalse(pedidos.get(0).query.containsKey("password"));
        assertEquals("a&b+c", pedidos.get(0).param("password"));
    }

    @Test
    public void sesionAbiertaVaDirectoAMain() throws Exception {
        // Opening Main sets the sesion flag; a new Login then hands over to Main without any
        // typing.
        crear(Main.class, ingresar());
        assertTrue(prefs("sesion").getBoolean("open", false));
        assertNotNull(abre(Robolectric.buildActivity(Login.class).setup().get(), Main.class));
    }

    @Test
    public void sinConexionDecidenLaClaveLocalYElLimiteDeDias() throws Exception {
        ingresar();
        // With the server stopped and no active network, Login falls back to the credentials
        // stored by the earlier online login.
        server.stop();
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        escribir("admin@empresa.example", "mala");
        // Offline, a wrong password is rejected without waiting, so the latest alert is read at
        // once.
        assertEquals("Usuario y/o contraseña inváilda", mensaje(ShadowAlertDialog.getLatestAlertDialog()));

        Login login = escribir("admin@empresa.example", "admin123");
        esperar(() -> mostro("Conexión sin acceso a la red exitosa"));
        // Accepting the offline success dialog is what lets Login open Main.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(abre(login, Main.class));

        // last connection 10 days ago, limit 5 days
        db.UpdateAppConfig("5", "LIMITE");
        // The CON row's date is set far older than the 5-day LIMITE, so the next offline login is
        // refused.
        db.getWritableDatabase().execSQL("UPDATE AppMaster SET fecha = ? WHERE nombre = 'CON'", new Object[]{"2000-01-01 00:00:00"});
        escribir("admin@empresa.example", "admin123");
        esperar(() -> mostro("Ha exedido el límite de días"));
    }

    @Test
    public void patronSeDefineSeUsaParaIngresarYSeBorra() throws Exception {
        Main main = crear(Main.class, ingresar());
        pulsar(DialogInterface.BUTTON_POSITIVE);   // first-use dialog: define a pattern
        Intent definir = abre(main, PatronActivity.class);
        PatronActivity patron = crear(PatronActivity.class, definir);
        // The defining flow takes the same drawing twice before it reports success.
        dibujar(patron, 1, 2, 3, 6);
        dibujar(patron, 1, 2, 3, 6);
        // Results do not travel between separately built activities here, so PatronActivity's
        // result is handed to Main by hand.
        shadowOf(main).receiveResult(definir, shadowOf(patron).getResultCode(), shadowOf(patron).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Patrón definido correctamente"));

        // next time (session closed) Login asks for the pattern
        prefs("sesion").edit().putBoolean("open", false).apply();
        // With the session closed and a stored pattern, Login starts PatronActivity instead of
        // waiting for typed credentials.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent ingresar = abre(login, PatronActivity.class);
        patron = crear(PatronActivity.class, ingresar);
        dibujar(patron, 1, 2, 3, 6);
        shadowOf(login).receiveResult(ingresar, shadowOf(patron).getResultCode(), shadowOf(patron).getResultIntent());
        main = crear(Main.class, abre(login, Main.class));

        // the drawer deletes it
        navegar(main, R.id.nav_patron);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pulsar(DialogInterface.BUTTON_POSITIVE);   // confirm
        assertEquals("Patrón eliminado correctamente", ShadowToast.getTextOfLatestToast());
        pulsar(DialogInterface.BUTTON_NEGATIVE);   // no new pattern
        // After deletion the last user's pattern is empty.
        assertEquals("", new HelperApp<String>(ctx).getLastUser().getPattern());
    }

    @Test
    public void cajonAbrePantallasYLicencia() throws Exception {
        Main main = crear(Main.class, ingresar());
        navegar(main, R.id.nav_inicio);
        assertNotNull(abre(main, Main.class));
        navegar(main, R.id.nav_logo);
        // The logo item opens DatosActivity, whose labels include the branch name the stub serves.
        assertTrue(textos(crear(DatosActivity.class, abre(main, DatosActivity.class))).contains("Central Casa Matriz"));
        navegar(main, R.id.nav_profile);
        UserProfileActivity perfil = crear(UserProfileActivity.class, abre(main, UserProfileActivity.class));
        assertEquals("admin@empresa.example", ((TextView) perfil.findViewById(R.id.user_mail)).getText().toString());
        assertEquals("Tipo Usuario: SUPER USER", ((TextView) perfil.findViewById(R.id.tvtipouser)).getText().toString());
        assertEquals("SI", ((TextView) perfil.findViewById(R.id.tvpedidos)).getText().toString());
        navegar(main, R.id.nav_mediocobroe);
        // MedioCobroE must stay open once built, not finish on creation.
        assertFalse(crear(MedioCobroE.class, abre(main, MedioCobroE.class)).isFinishing());
        navegar(main, R.id.nav_licencia);
        assertTrue(mensaje(ShadowAlertDialog.getLatestAlertDialog()).contains("Versión: " + ctx.getString(R.string.build2)));
    }

    /** Opens the LIMITE edit of ConfigDialog with the given credentials; true if it was enabled. */
    private static boolean habilitarLimite(Dialog config, String mail, String password) {
        // The edit icon asks for credentials in a second dialog. After its positive button and an
        // idle, the outcome is read from whether etLimiteDias became editable.
        config.findViewById(R.id.ivHabilitar).performClick();
        android.support.v7.app.AlertDialog credenciales = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) credenciales.findViewById(R.id.etUsuario)).setText(mail);
        ((EditText) credenciales.findViewById(R.id.etPass)).setText(password);
        credenciales.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return config.findViewById(R.id.etLimiteDias).isEnabled();
    }

    @Test
    public void cajonConfiguracion() throws Exception {
        Main main = crear(Main.class, ingresar());
        String servidor = new HelperApp<String>(ctx).GetServer();
        navegar(main, R.id.nav_configuracion);
        final android.support.v7.app.AlertDialog config = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText etServer = config.findViewById(R.id.etServer);
        // An empty address is flagged on the field and the dialog stays unsaved.
        etServer.setText("");
        config.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Este campo no puede ser vacío.", etServer.getError().toString());

        // the maker's endpoint check does not answer here: nothing is saved
        etServer.setText("http://otro.example");
        config.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> "Ocurrió un problema al validar los datos. Intente nuevamente por favor.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed validation leaves the stored server address unchanged.
        assertEquals(servidor, new HelperApp<String>(ctx).GetServer());

        // LIMITE: only a local user of role admin may edit it
        assertFalse(habilitarLimite(config, "admin@empresa.example", "admin123"));
        assertTrue(mostro("Su usuario no está habilitado para cambiar esta configuración"));
        // Once a local admin-role user exists, the same dialog enables the field for it.
        usuario("jefe@empresa.example", "jefe123", "admin", "9");
        assertTrue(habilitarLimite(config, "jefe@empresa.example", "jefe123"));
    }

    @Test
    public void cajonSincronizarSalirYCerrarSesion() throws Exception {
        // The intent is kept so Main can be rebuilt after the first instance finishes.
        Intent intent = ingresar();
        Main main = crear(Main.class, intent);
        navegar(main, R.id.nav_sincronizar);
        // Confirming the sync shows a toast first, then the completion message once it ends.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sincronizando datos...", ShadowToast.getTextOfLatestToast());
        esperar(() -> mostro("ya se encuentra actualizada"));

        // back on main asks before leaving
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        navegar(main, R.id.nav_salir);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // A fresh Main is needed because the previous one is finishing.
        main = crear(Main.class, intent);
        navegar(main, R.id.nav_cerrar_sesion);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // The default true means only a stored false passes.
        assertFalse(prefs("sesion").getBoolean("open", true));
        assertNotNull(abre(main, Login.class));
    }

    @Test
    public void actualizacionForzadaMuestraElDialogoYDescarga() throws Exception {
        // the stub's seed with its latest build marked as a forced update
        Path semilla = Files.createTempFile("seed", ".json");
        // The seed's entry followed by "apk" gets its tipo changed from "0" to "1". If that text
        // is absent, nothing changes and the later wait never succeeds.
        String texto = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        Files.write(semilla, texto.replace("\"tipo\":\"0\",\"apk\"", "\"tipo\":\"1\",\"apk\"").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The restarted server's actual port is read back with port() and stored as SERVER so
        // Login reaches it.
        server = StubServer.start(0, semilla);
        db.UpdateAppConfig("http://127.0.0.1:" + server.port(), "SERVER");

        // The first Login's FindUpdate stores tipo in the "update" preferences; a second Login
        // reads it and shows the forced-update dialog.
        Robolectric.buildActivity(Login.class).setup();   // starts FindUpdate
        esperar(() -> prefs("update").getInt("tipo", 0) == 1);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The whole message is compared, with %s replaced by the app name.
        assertEquals(ctx.getString(R.string.dialog_update_1_msj).replace("%s", ctx.getString(R.string.app_name2)),
                mensaje(ShadowAlertDialog.getLatestAlertDialog()));
        pulsar(DialogInterface.BUTTON_POSITIVE);
        Intent s;
        // Started services are drained until DownloadUpdate appears, skipping any others; null
        // means it was never started.
        do {
            s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (s != null && !s.getComponent().getClassName().equals(DownloadUpdate.class.getName()));
        assertNotNull(s);
        assertEquals("http://127.0.0.1/uploads/glisergoon-lf.apk", s.getStringExtra("url"));
        assertTrue(login.isFinishing());

        // the address keeps no port (Login's rule): the host hands port 80 of 127.0.0.1 to the stub, as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Proxy properties send plain HTTP to the stub's port; the finally block clears them so
        // later code in the same JVM is not proxied.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            Robolectric.buildService(DownloadUpdate.class).create().get().onStartCommand(s, 0, 1);
            // The default 1 keeps waiting while the key is missing; only a stored 0 ends the wait.
            esperar(() -> prefs("update").getInt("tipo", 1) == 0);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // The download is written as update.apk under the app's external Downloads directory.
        Path apk = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toPath().resolve("update.apk");
        assertEquals("APK de prueba del StubServer (no es un APK real)", new String(Files.readAllBytes(apk), StandardCharsets.UTF_8));
    }
}

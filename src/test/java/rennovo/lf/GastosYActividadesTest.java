/*
 * Robolectric tests that drive the expense screens, the activity list, the pending-data resend
 * service, the electronic payment account screen and the Bluetooth device picker against the stub
 * server and the local pending table. Helpers build model objects and queue them in the pending
 * table as JSON. Other helpers simulate taps, list-dialog choices and confirmations, idling the
 * main looper after each so that handlers run before the checks. The job tests walk whole flows
 * that start at login. The rule tests build a single screen and check derived values such as
 * totals, filter counts and which services a resend starts. The usuario field must be set, by
 * main() or by usuario(...), before the model builders run, because each builder embeds it.
 */
package rennovo.lf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import helper.BTDeviceList;
import helper.HelperApp;
import modelos.ClienteModel;
import modelos.ExpenseModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServicePendingData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses, my activities, pending resend, electronic payment means, Bluetooth device list. */
public class GastosYActividadesTest extends ConServidor {

    /**
     * Today at 10:00 in the pending-table date format. It serves both as the document date and as
     * the pending key for most queued items.
     */
    private final String hoy = dia(0, "yyyy-MM-dd") + " 10:00:00";
    /**
     * c1 is mutated by pendientesQueReenviaServicePendingData. This does not spill into other
     * tests, because JUnit builds a fresh instance for each test method.
     */
    private final ClienteModel c1 = cliente("C001", "Ferreteria Norte"), c2 = cliente("C002", "Almacen Sur");
    /**
     * Filled by main() from the intent that Login starts, or directly through usuario(...) in the
     * rule tests. The builders gasto, pedido, presupuesto and recibo read it.
     */
    private UsuarioModel usuario;

    /** Logs in as the role-2 user like LoginTest and returns Main. */
    private Main main() throws Exception {
        // Builds the real Login screen, so the session starts the same way a user's does,
        // including whatever login triggers, such as the resend of pending rows checked in
        // alIniciarSesionSeReenvianLosPendientes.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText("admin@empresa.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("admin123");
        login.findViewById(R.id.btLogin).performClick();
        // abre returns the intent Login started for Main. The logged-in user travels in it as the
        // parcelable "usuario" extra.
        Intent i = abre(login, Main.class);
        usuario = i.getParcelableExtra("usuario");
        return Robolectric.buildActivity(Main.class, i).setup().get();
    }

    /**
     * Takes the intent that desde started for pantalla and builds that screen from it, so extras
     * passed between screens are kept.
     */
    private static <T extends Activity> T abrir(Activity desde, Class<T> pantalla) throws Exception {
        return Robolectric.buildActivity(pantalla, abre(desde, pantalla)).setup().get();
    }

    /** Taps row i of a list the way a finger does, or long-presses it (the option dialogs). */
    private static View tocar(RecyclerView lista, int i, boolean largo) throws Exception {
        // Rows only exist once the layout manager has laid them out. The loop keeps scrolling to
        // row i until its view is attached, because findViewByPosition returns null for rows that
        // are off screen.
        esperar(() -> {
            lista.scrollToPosition(i);
            return lista.getLayoutManager() != null && lista.getLayoutManager().findViewByPosition(i) != null;
        });
        View fila = lista.getLayoutManager().findViewByPosition(i);
        if (largo) {
            fila.performLongClick();
        } else {
            // Row left and top are relative to the list, so the centre point is in list
            // coordinates, as dispatchTouchEvent expects. For example, a row with top 120 and
            // height 80 gets y = 160.
            float x = fila.getLeft() + fila.getWidth() / 2f, y = fila.getTop() + fila.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A DOWN and an UP 10 ms apart at the same point count as a tap. This goes through the
            // adapter's touch handling instead of calling performClick on the row.
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Lets the click or long-click handlers run and any dialog they open be shown before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return fila;
    }

    /** The last dialog of that kind still showing (progress dialogs come and go over it). */
    private static Dialog ultimo(Class<?> tipo) {
        // Walks the shown dialogs from newest to oldest. Progress dialogs and dialogs already
        // dismissed are skipped, so the result is the option or confirmation dialog under any
        // spinner. It returns null when none matches.
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (tipo.isInstance(l.get(i)) && !(l.get(i) instanceof ProgressDialog) && l.get(i).isShowing()) return l.get(i);
        }
        return null;
    }

    private static boolean cargando() {
        // True while any progress dialog is still visible. Tests use it to wait until a reload has
        // finished.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Picks an option of the list dialog on top (GastoDialogo, PendingDialog, date filter). */
    private static void opcion(String texto) {
        // The first idle lets the long-press dialog finish showing. It must be a support
        // AlertDialog with a list, or the cast and getListView fail.
        shadowOf(Looper.getMainLooper()).idle();
        ListView l = ((android.support.v7.app.AlertDialog) ultimo(android.support.v7.app.AlertDialog.class)).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            // Matches on exact label text and clicks every item with that text, not just the first
            // one.
            if (l.getItemAtPosition(i).toString().equals(texto)) l.performItemClick(null, i, 0);
        }
        // Lets the chosen action run, for example opening a screen or another dialog, before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The positive button of the confirmation on top. */
    private static void aceptar() {
        // The framework and support AlertDialog classes do not share a type, so each needs its own
        // cast to reach the positive button.
        Dialog d = ultimo(Dialog.class);
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose text equals t exactly. A partial match such as
     * "$726" inside "Importe: $726" does not count.
     */
    private static boolean muestra(View v, String t) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(t)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (muestra(((ViewGroup) v).getChildAt(i), t)) return true;
        }
        return false;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    private int pendientes(String tipo) {
        // Counts rows of the local pending table by tipo. The "_ENV" suffixed tipos are the rows
        // already sent.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM pending WHERE tipo = ?", new String[]{tipo});
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Total of documents the stub server has stored across the four tables. The resend test
     * compares it before and after login.
     */
    private int documentos() {
        return server.filas("pedidos").size() + server.filas("presupuestos").size() + server.filas("recibos").size() + server.filas("gastos").size();
    }

    /** Fills the expense form: payment form, voucher, net amount and rate, non-taxed amount, cost centre, comment. */
    private static UsuarioGastosGenerar llenar(UsuarioGastosGenerar f, String neto, int alicuota, String noGravado) {
        ((Spinner) f.findViewById(R.id.spinnerFormaPago)).setSelection(1);
        ((Spinner) f.findViewById(R.id.spinnerTipoComprobante)).setSelection(1);
        ((EditText) f.findViewById(R.id.etNroComprobante)).setText("0003-00001234");
        ((Spinner) f.findViewById(R.id.spinnerAlicuota)).setSelection(alicuota);
        // Lets the rate spinner's selection listener run before the amounts are typed, so the VAT
        // and total fields are recomputed against the chosen rate.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) f.findViewById(R.id.etImporteNeto)).setText(neto);
        ((EditText) f.findViewById(R.id.etImporteNoGravado)).setText(noGravado);
        ((Spinner) f.findViewById(R.id.spinnerCentroDeCosto)).setSelection(1);
        ((EditText) f.findViewById(R.id.tvComment)).setText("Combustible");
        // Returns the form so the caller can chain the click on btn_enviar.
        return f;
    }

    private static String dia(int dias, String formato) {
        // The long literal keeps dias * 86400000 from overflowing int. dias = -1 gives the same
        // clock time yesterday. The format uses the device's default locale and time zone.
        return new SimpleDateFormat(formato).format(new Date(System.currentTimeMillis() + dias * 86400000L));
    }

    private static ClienteModel cliente(String codigo, String nombre) {
        ClienteModel c = new ClienteModel();
        c.setIdentificador(codigo);
        c.setName(nombre);
        return c;
    }

    /** Queues a document in the pending table the way the send screens do (key = its date). */
    private void pendiente(String tipo, String fecha, Object modelo) {
        // The pending key and the date column both get fecha, and the mode column is "Enviar". The
        // model is serialised at this call, so later changes to it are not stored.
        db.InsertPendingData(fecha, new Gson().toJson(modelo), tipo, fecha, "Enviar");
    }

    private ExpenseModel gasto(String fecha, String monto, String centro, String proveedor) {
        ExpenseModel g = new ExpenseModel();
        g.setUsuario(usuario);
        g.setDate(fecha);
        g.setFechaGasto(HelperApp.chengeFormattDate(fecha, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));   // as UsuarioGastosGenerar stores it
        g.setMonto(monto);
        g.setCentroGastos(centro);
        g.setProveedor(proveedor);
        // Fixed payment-form and voucher codes, so the queued expense has them set. The
        // card-payment case overrides the payment form afterwards.
        g.setFormapago("1");
        g.setTipoComprobante("6");
        return g;
    }

    private PedidoModel pedido(String fecha, String total, ClienteModel c, boolean acopio) {
        PedidoModel p = new PedidoModel();
        p.setDate(fecha);
        p.setTotalCost(total);
        p.setClient(c);
        p.setVendor(usuario);
        p.setIsacopio(acopio);
        return p;
    }

    private PresupuestoModel presupuesto(String fecha, String total, ClienteModel c) {
        PresupuestoModel q = new PresupuestoModel();
        q.setDate(fecha);
        q.setTotalCost(total);
        q.setClient(c);
        q.setVendor(usuario);
        return q;
    }

    private ReciboModel recibo(double total, ClienteModel c) {
        ReciboModel r = new ReciboModel();
        // Receipts carry their date as dd-MM-yyyy, unlike the other models. actividades() uses
        // this string as the receipt's pending key.
        r.setFechaRecibo(dia(0, "dd-MM-yyyy") + " 10:00:00");
        r.setImorteTotal(total);
        r.setCliente(c);
        r.setUsuario(usuario);
        return r;
    }

    /** Today a sent receipt, a quote, an order, an acopio order and an expense; yesterday a sent order. */
    private void actividades() {
        // once moves the acopio order to 11:00 today, so its pending key differs from the three
        // items queued at hoy.
        String ayer = dia(-1, "yyyy-MM-dd") + " 10:00:00", once = hoy.replace(" 10:", " 11:");
        // Six pending rows: two sent (REC_ENV and PED_ENV) and four not sent. Five are dated today
        // and one yesterday. The tests on MisActividades count against exactly this set.
        ReciboModel r = recibo(400, c2);
        pendiente("REC_ENV", r.getFechaRecibo(), r);
        pendiente("PRE", hoy, presupuesto(hoy, "300", c1));
        pendiente("PED", hoy, pedido(hoy, "100", c1, false));
        pendiente("isacopio", once, pedido(once, "50", c1, true));
        pendiente("EXP", hoy, gasto(hoy, "1.250,50", "CC1", "PR1"));
        pendiente("PED_ENV", ayer, pedido(ayer, "200", c2, false));
    }

    private static MisActividades misActividades(Intent i) throws Exception {
        // The status label only gains the word "Actividad" once the list has loaded. Waiting for
        // it keeps the counts that follow from reading an empty list.
        MisActividades a = Robolectric.buildActivity(MisActividades.class, i).setup().get();
        esperar(() -> texto(a, R.id.estado).contains("Actividad"));
        return a;
    }

    /** The services one run of ServicePendingData starts (class, mode, refresh flag), without running them. */
    private static List<String> reenviados(Intent inicio) throws Exception {
        // The service is created and started by hand with a fresh intent. Any services it starts
        // are recorded by the shadow application and are not run.
        ServicePendingData s = Robolectric.buildService(ServicePendingData.class).create().get();
        s.onStartCommand(inicio, 0, 1);
        List<String> enviados = new ArrayList<>();
        // Polls until the service calls stopSelf or 20 seconds pass. Each round idles the main
        // looper and drains every started-service intent queued so far.
        long fin = System.currentTimeMillis() + 20000;
        while (!shadowOf(s).isStoppedBySelf() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Each entry is the short class name without its package prefix, then the mode
                // extra, then the refresh flag only when the intent carries it. An example is
                // "ServiceSendOrder onlyServer true".
                enviados.add(i.getComponent().getShortClassName().replace("servicios.", "") + " " + i.getStringExtra("mode")
                        + (i.hasExtra("update actividades") ? " " + i.getBooleanExtra("update actividades", false) : ""));
            }
            // Gives any background work of the service time to queue its next start before the
            // next round.
            Thread.sleep(50);
        }
        return enviados;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void cargarGastoLoEnviaYSinConexionQuedaPendiente() throws Exception {
        // Online path first, so the expense goes to the server. The second half turns the network
        // off and expects a pending row instead.
        Main main = main();
        main.findViewById(R.id.btn_gastos).performClick();
        Wizard_expenses_inter menu = abrir(main, Wizard_expenses_inter.class);
        menu.findViewById(R.id.btn_cargar).performClick();
        UsuarioGastosGenerar form = abrir(menu, UsuarioGastosGenerar.class);
        form.findViewById(R.id.etproveedor).performClick();
        Intent pedido = abre(form, Proveedores.class);
        Proveedores proveedores = Robolectric.buildActivity(Proveedores.class, pedido).setup().get();
        // Row 1 of the provider list returns, through the activity result, the provider whose name
        // and code PR2 the assertions expect.
        tocar(proveedores.findViewById(R.id.reciclador), 1, false);
        shadowOf(form).receiveResult(pedido, shadowOf(proveedores).getResultCode(), shadowOf(proveedores).getResultIntent());
        assertEquals("Libreria Oficina", texto(form, R.id.etproveedor));

        // Net 1000 at the 21 % rate (spinner index 0) gives VAT 210.00. Adding the 50 not taxed
        // gives the total 1000 + 210 + 50 = 1260, shown as "1.260".
        llenar(form, "1000", 0, "50").findViewById(R.id.btn_enviar).performClick();
        aceptar();
        esperar(form::isFinishing);
        assertEquals("Gasto enviado.", ShadowToast.getTextOfLatestToast());
        Map<?, ?> g = (Map<?, ?>) StubServer.Json.leer((String) server.filas("gastos").get(0).get("json"));
        // Spinner selection 1 on each spinner maps to the stored codes "2" and "CC2" read back
        // here from the JSON saved by the server.
        assertEquals(Arrays.asList("PR2", "2", "2", "0003-00001234", "1000", "210.00", "50", "1.260", "CC2", "Combustible"),
                Arrays.asList(g.get("proveedor"), g.get("formaPago"), g.get("tipoComprobante"), g.get("nroComprobante"), g.get("importeNetoSinIva"),
                        g.get("importeDelIva"), g.get("importeNoGravado"), g.get("monto"), g.get("centroGastos"), g.get("comment")));
        // A sent expense is still logged locally, under the tipo EXP_ENV.
        assertEquals(1, pendientes("EXP_ENV"));

        ConnectivityManager red = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network tells the app it is offline. The next send must then queue an EXP
        // row and must not reach the server, which keeps its single expense.
        shadowOf(red).setActiveNetworkInfo(null);
        menu.findViewById(R.id.btn_cargar).performClick();
        UsuarioGastosGenerar otro = abrir(menu, UsuarioGastosGenerar.class);
        llenar(otro, "300", 3, "").findViewById(R.id.btn_enviar).performClick();
        aceptar();
        // Offline, the form finishes at once with no server round trip, so there is nothing to
        // wait for.
        assertTrue(otro.isFinishing());
        assertEquals(1, pendientes("EXP"));
        assertEquals(1, server.filas("gastos").size());
    }

    @Test
    public void consultarGastosDetallaEditaEnviaYBorra() throws Exception {
        Main main = main();
        String local = hoy.replace(" 10:", " 11:");
        Map<String, Object> fila = new LinkedHashMap<>();
        // A server-side expense whose payment form is "3", shown in its detail as the corporate
        // credit-card label. It sits beside a local unsent expense at 11:00, so the query lists
        // two rows.
        fila.put("id", "77");
        fila.put("estado", "0");
        ExpenseModel tarjeta = gasto(hoy, "500", "CC2", "PR2");
        tarjeta.setFormapago("3");
        fila.put("json", new Gson().toJson(tarjeta));
        server.agregar("gastos", fila);
        pendiente("EXP", local, gasto(local, "120", "CC1", "PR1"));
        main.findViewById(R.id.btn_gastos).performClick();
        Wizard_expenses_inter menu = abrir(main, Wizard_expenses_inter.class);
        menu.findViewById(R.id.btn_consultar).performClick();
        UsuarioGastosConsultar consulta = abrir(menu, UsuarioGastosConsultar.class);
        Spinner centro = consulta.findViewById(R.id.spinnerCentroDeCosto);
        centro.setSelection(centro.getCount() - 1); // TODOS
        consulta.findViewById(R.id.btnconsultar).performClick();
        RecyclerView lista = consulta.findViewById(R.id.reciclador);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);

        // Row 0 is the server expense with amount 500. The detail dialog must show both its amount
        // and its payment-form label.
        tocar(lista, 0, true);
        opcion("Detalle");
        assertTrue(muestra(ultimo(Dialog.class).getWindow().getDecorView(), "500"));
        assertTrue(muestra(ultimo(Dialog.class).getWindow().getDecorView(), "TARJETA DE CRÉDITO CORPORATIVA"));

        tocar(lista, 0, true);
        opcion("Editar");
        UsuarioGastosGenerar form = abrir(consulta, UsuarioGastosGenerar.class);
        // Net 600 at 21 % gives VAT 126, and with nothing untaxed the total is 726. The wait
        // checks both the stored JSON and the refreshed row text.
        llenar(form, "600", 0, "").findViewById(R.id.btn_enviar).performClick();
        aceptar();
        esperar(() -> form.isFinishing() && server.filas("gastos").get(0).get("json").toString().contains("\"monto\":\"726\""));
        esperar(() -> muestra(lista, "Importe: $726") && !cargando());

        // Row 1 is the local pending expense. Sending it must add a second server row and empty
        // the EXP pending rows.
        tocar(lista, 1, true);
        opcion("Enviar");
        esperar(() -> server.filas("gastos").size() == 2 && pendientes("EXP") == 0);
        // After the send the row shows a voucher number. Scrolling keeps row 1 laid out so muestra
        // can find the text.
        esperar(() -> {
            lista.scrollToPosition(1);
            return muestra(lista, "GASTO | 0001-00000001");
        });

        // Deleting row 0 removes the edited server expense. The one left on the server is the
        // expense sent from the local queue, so it carries the 11:00 date.
        tocar(lista, 0, true);
        opcion("Borrar");
        aceptar();
        esperar(() -> server.filas("gastos").size() == 1);
        assertTrue(server.filas("gastos").get(0).get("json").toString().contains(local));
    }

    @Test
    public void misActividadesListaDetallaYEnvia() throws Exception {
        Main main = main();
        actividades();
        main.findViewById(R.id.btn_actividades).performClick();
        MisActividades act = misActividades(abre(main, MisActividades.class));
        // All six rows from actividades() are listed, sent and unsent together.
        assertEquals("6 Actividades", texto(act, R.id.estado));
        RecyclerView lista = act.findViewById(R.id.reciclador);

        // Row 4 is the expense queued at 10:00 today. Its detail shows the amount text "1.250,50"
        // just as it was stored.
        assertEquals(dia(0, "dd/MM/yyyy") + " | Hora: 10:00", texto(tocar(lista, 4, true), R.id.card_fecha));
        opcion("Detalle");
        assertTrue(muestra(ultimo(Dialog.class).getWindow().getDecorView(), "1.250,50"));
        tocar(lista, 2, true);
        opcion("Detalle");
        // An order's detail opens PedidoPreview instead of a dialog. Row 2 is the non-acopio order
        // with total 100.
        assertEquals("100", ((PedidoModel) abre(act, PedidoPreview.class).getParcelableExtra("pedido")).getTotalCost());

        tocar(lista, 4, true);
        opcion("Enviar");
        // Sending the expense from its menu uploads it and relogs it as EXP_ENV.
        esperar(() -> server.filas("gastos").size() == 1 && pendientes("EXP_ENV") == 1);

        // The send-all action, once confirmed, sends every remaining unsent row. PED_ENV reaches 2
        // because yesterday's order was already sent, and the acopio order is relogged under
        // "isacopio enviado".
        shadowOf(act).clickMenuItem(R.id.action_send);
        aceptar();
        esperar(() -> pendientes("PED_ENV") == 2 && pendientes("PRE_ENV") == 1 && pendientes("isacopio enviado") == 1);
        assertEquals(0, pendientes("PED") + pendientes("PRE") + pendientes("isacopio") + pendientes("EXP"));
        // Sent rows stay in the list, so the count returns to six after the refresh.
        esperar(() -> texto(act, R.id.estado).equals("6 Actividades"));
    }

    @Test
    public void alIniciarSesionSeReenvianLosPendientes() throws Exception {
        // No login yet. The user is built directly so the queued models embed it before main()
        // logs in.
        usuario = usuario("admin@empresa.example", "admin123", "2", "1");
        pendiente("PED", hoy, pedido(hoy, "100", c1, false));
        pendiente("PRE", hoy, presupuesto(hoy, "300", c1));
        ReciboModel r = recibo(400, c1);
        pendiente("REC", r.getFechaRecibo(), r);
        pendiente("EXP", hoy, gasto(hoy, "120", "CC1", "PR1"));
        // A new customer with no code, keyed in the pending table by its tax id. Its enable value
        // "3" is expected to become "2" once the resend has handled it.
        ClienteModel nuevo = cliente("", "Kiosco Nuevo");
        nuevo.setCuit("30712345671");
        nuevo.setFechagestion(hoy);
        nuevo.setEnable("3");
        // the customer form keeps the user beside the customer it queues
        ctx.getSharedPreferences("Usuario", 0).edit().putString("usuariomodel", new Gson().toJson(usuario)).apply();
        db.InsertPendingData(nuevo.getCuit(), new Gson().toJson(nuevo), "CLI", hoy, "Enviar");

        int antes = documentos();
        main();
        // Logging in alone must resend the four queued documents. Each one is relogged with the
        // _ENV suffix and stored on the server.
        esperar(() -> pendientes("PED_ENV") + pendientes("PRE_ENV") + pendientes("REC_ENV") + pendientes("EXP_ENV") == 4);
        assertEquals(0, pendientes("PED") + pendientes("PRE") + pendientes("REC") + pendientes("EXP"));
        assertEquals(antes + 4, documentos());
        esperar(() -> {
            Cursor c = db.Get(nuevo.getCuit(), "pending");
            // Column 1 of the pending row holds the customer JSON.
            boolean enviado = c.moveToFirst() && new Gson().fromJson(c.getString(1), ClienteModel.class).getEnable().equals("2");
            c.close();
            return enviado;
        });
    }

    @Test
    public void medioDeCobroElectronicoValidaYEnvia() throws Exception {
        Main main = main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mediocobroe, 0);
        MedioCobroE medios = abrir(main, MedioCobroE.class);
        RecyclerView lista = medios.findViewById(R.id.reciclador);
        esperar(() -> lista.getAdapter() != null);
        // The stub server holds one account, and it loads as an active row.
        assertEquals(1, lista.getAdapter().getItemCount());
        View fila = tocar(lista, 0, false);
        assertEquals("Lopez", texto(fila, R.id.apellido));
        assertTrue(((CompoundButton) fila.findViewById(R.id.activo)).isChecked());

        fila.findViewById(R.id.btnsave).performClick();
        // Saving with an empty key is refused with a field error before anything is sent.
        assertEquals("Debe ingresar un valor", ((EditText) fila.findViewById(R.id.clave)).getError().toString());
        ((Spinner) fila.findViewById(R.id.tipo)).setSelection(0);
        ((EditText) fila.findViewById(R.id.nombre_empresa)).setText("Distribuidora Central");
        ((EditText) fila.findViewById(R.id.razon_social)).setText("Distribuidora Central SA");
        ((EditText) fila.findViewById(R.id.cuit)).setText("30-70000000-1");
        fila.findViewById(R.id.btnsave).performClick();
        // The tax id is rejected as invalid while the key is still empty. This shows the tax-id
        // error can appear before the key check.
        assertEquals("El cuit ingresado no es válido", ((EditText) fila.findViewById(R.id.cuit)).getError().toString());

        ((EditText) fila.findViewById(R.id.cuit)).setText("30-71234567-1");
        ((EditText) fila.findViewById(R.id.clave)).setText("clave-mp");
        fila.findViewById(R.id.btnsave).performClick();
        // Only a full save writes the key into the server row, so waiting on that key marks the
        // end of the upload.
        esperar(() -> server.filas("mpelectronico").get(0).containsKey("clave"));
        Map<String, Object> cuenta = server.filas("mpelectronico").get(0);
        // The spinner's first type is stored so that escribir turns it into "0". The row keeps id
        // "1" and is still active.
        assertEquals(Arrays.asList("1", "0", "clave-mp", "30-71234567-1", true),
                Arrays.asList(cuenta.get("id"), StubServer.Json.escribir(cuenta.get("tipo")), cuenta.get("clave"), cuenta.get("cuit"), cuenta.get("activo")));
    }

    @Test
    public void btDeviceListMuestraLosDispositivosVinculados() throws Exception {
        // The device list needs the Bluetooth connect permission, so it is granted first. One
        // bonded device is registered with the shadow adapter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora Zebra");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(impresora)));
        BTDeviceList bt = Robolectric.buildActivity(BTDeviceList.class).setup().get();
        // The screen first asks to enable the adapter. The bonded list is only filled after that
        // request returns RESULT_OK.
        Intent pedido = shadowOf(bt).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.getAction());
        shadowOf(bt).receiveResult(pedido, Activity.RESULT_OK, null);
        ListView lista = bt.findViewById(R.id.lista);
        assertEquals(1, lista.getAdapter().getCount());
        // Entries are shown by device name, not by address.
        assertEquals("Impresora Zebra", lista.getAdapter().getItem(0));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void importesNetoMasIvaMasNoGravadoDanElTotal() {
        usuario = usuario("admin@empresa.example", "admin123", "2", "1");
        UsuarioGastosGenerar f = Robolectric.buildActivity(UsuarioGastosGenerar.class,
                new Intent().putExtra("usuario", usuario).putExtra("mode", "Enviar")).setup().get();
        // Rate index 0 is 21 %: 1000 + 210 + 50 = 1260. Whole totals show with a dot as the
        // thousands separator and no decimals.
        llenar(f, "1000", 0, "50"); // 21 %
        assertEquals(Arrays.asList("210.00", "1.260"), Arrays.asList(texto(f, R.id.etImporteIva), texto(f, R.id.etMonto)));
        ((Spinner) f.findViewById(R.id.spinnerAlicuota)).setSelection(2); // 10,5 %
        shadowOf(Looper.getMainLooper()).idle();
        // At 10.5 %, 1000 × 0.105 = 105, and the total becomes 1000 + 105 + 50 = 1155.
        assertEquals(Arrays.asList("105.00", "1.155"), Arrays.asList(texto(f, R.id.etImporteIva), texto(f, R.id.etMonto)));
        ((Spinner) f.findViewById(R.id.spinnerAlicuota)).setSelection(4); // OTRO: the IVA is typed
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) f.findViewById(R.id.etImporteIva)).setText("33.3");
        // With a typed VAT of 33.3 the total is 1000 + 33.3 + 50 = 1083.30. A total with a
        // fraction shows with comma decimals.
        assertEquals("1.083,30", texto(f, R.id.etMonto));
        ((EditText) f.findViewById(R.id.etImporteNeto)).setText("");
        ((EditText) f.findViewById(R.id.etImporteIva)).setText("");
        // Empty net and VAT fields count as zero, which leaves only the 50 not taxed.
        assertEquals("50", texto(f, R.id.etMonto));
    }

    @Test
    public void filtrosYResumenDeMisActividades() throws Exception {
        usuario = usuario("admin@empresa.example", "admin123", "2", "1");
        actividades();
        MisActividades act = misActividades(new Intent().putExtra("usuario", usuario));
        // The search text only matches the expense. The one-second idle lets any delayed filtering
        // finish before the label is read.
        act.onQueryTextChange("gastos");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1 Actividad | Filtros Activos", texto(act, R.id.estado));
        act.quitarUltimoFiltro();
        // Each press of this button moves on to the next state: sent only (2: the receipt and
        // yesterday's order), then unsent only (4), then both with no filter flag.
        act.findViewById(R.id.sort_alphabetic).performClick(); // sent
        assertEquals("2 Actividades | Filtros Activos", texto(act, R.id.estado));
        act.findViewById(R.id.sort_alphabetic).performClick(); // not sent
        assertEquals("4 Actividades | Filtros Activos", texto(act, R.id.estado));
        act.findViewById(R.id.sort_alphabetic).performClick(); // both
        assertEquals("6 Actividades", texto(act, R.id.estado));

        act.findViewById(R.id.filter).performClick();
        // The today filter drops only yesterday's sent order, which leaves 5.
        opcion(act.getString(R.string.dialog_opcion_fecha_hoy));
        assertEquals("5 Actividades | Filtros Activos", texto(act, R.id.estado));
        // A range whose start and end are both today is treated as that whole day, so the count
        // stays at 5.
        act.onPossitiveButtonClick(new ArrayList<>(Arrays.asList(dia(0, "dd/MM/yyyy"), dia(0, "dd/MM/yyyy"))), true);
        assertEquals("5 Actividades | Filtros Activos", texto(act, R.id.estado));   // a one-day range keeps its day
        // Type PEDIDO keeps today's two orders, the plain one and the acopio one.
        act.onPossitiveButtonClickFilter(new ArrayList<>(Collections.singletonList("TODAS")), new ArrayList<>(Collections.singletonList("PEDIDO")), false, false);
        assertEquals("2 Actividades | Filtros Activos", texto(act, R.id.estado));
        act.onNegativeButtonClickFilteraux();
        // Once the type filter is cleared, customer C001 keeps the quote and both orders dated
        // today. The receipt belongs to C002 and the expense has no customer, so neither is kept.
        act.onPossitiveButtonClickFilterSimpleList(new ArrayList<>(Collections.singletonList(cliente("C001", "Ferreteria Norte"))), false);
        assertEquals("3 Actividades | Filtros Activos", texto(act, R.id.estado));

        shadowOf(act).clickMenuItem(R.id.action_resumen);
        View r = ultimo(AlertDialog.class).getWindow().getDecorView(), p = r.findViewById(R.id.pedidos);
        // The summary of the filtered view has two orders totalling 100 + 50 = 150, none of them
        // sent.
        assertEquals(Arrays.asList("SI", "Cantidad: 2\nImporte Total: $150", "0 | Importe: $0", "2 | Importe: $150"),
                Arrays.asList(texto(r, R.id.filtros), texto(p, R.id.subtitle), texto(p, R.id.data_env), texto(p, R.id.data_pen)));
        act.onNegativeButtonClickFilteraux();
        shadowOf(act).clickMenuItem(R.id.action_resumen);
        r = ultimo(AlertDialog.class).getWindow().getDecorView();
        // With no filters the totals count 2 sent and 4 pending. The 400 receipt is sent and the
        // expense is pending.
        assertEquals(Arrays.asList("NO", "2", "4", "1 | Importe: $400", "1 | Importe: $1.250,50"),
                Arrays.asList(texto(r, R.id.filtros), texto(r.findViewById(R.id.totales), R.id.data_env), texto(r.findViewById(R.id.totales), R.id.data_pen),
                        texto(r.findViewById(R.id.recibos), R.id.data_env), texto(r.findViewById(R.id.gastos), R.id.data_pen)));
    }

    @Test
    public void pendientesQueReenviaServicePendingData() throws Exception {
        usuario = usuario("admin@empresa.example", "admin123", "2", "1");
        // The tipos queued here test what one resend run starts for each kind of row. Already-sent
        // _ENV rows and the GEO row must not start anything.
        pendiente("PED", hoy, pedido(hoy, "100", c1, false));
        pendiente("PED_ENV", hoy, pedido(hoy, "100", c1, false));
        pendiente("isacopio", hoy, pedido(hoy, "100", c1, true));
        pendiente("PRE", hoy, presupuesto(hoy, "300", c1));
        pendiente("REC_ENV", hoy, recibo(400, c1));
        pendiente("REC", hoy, recibo(400, c1));
        // Queued with mode "Editar", so the expense service must be started in that mode and not
        // with onlyServer.
        db.InsertPendingData(hoy, new Gson().toJson(gasto(hoy, "1", "CC1", "PR1")), "EXP", hoy, "Editar");
        pendiente("GEO", hoy, c1);
        // The model is serialised when queued. The two CLI rows therefore hold enable "3" and then
        // "2", and only one customer send is expected.
        c1.setEnable("3");
        pendiente("CLI", hoy, c1);
        c1.setEnable("2");
        pendiente("CLI", hoy, c1);
        assertEquals(Arrays.asList("ServiceSendOrder onlyServer", "ServiceSendPresupuesto onlyServer", "ServiceSendRecibo onlyServer",
                "ServiceSendExpense Editar", "ServiceSendCliente Enviar"), reenviados(new Intent()));

        // from MIS ACTIVIDADES: only the unsent items of its list, the last one flagged to refresh the list
        ExpenseModel g = gasto(hoy, "1", "CC1", "PR1");
        g.setEnable("3");
        PedidoModel enviado = pedido(hoy, "1", c1, false), p = pedido(hoy, "1", c1, false);
        enviado.setEnable("1");
        p.setEnable("3");
        MisActividades.sendPending = new ArrayList<>(Arrays.asList(g, enviado, p));
        assertEquals(Arrays.asList("ServiceSendExpense onlyServer false", "ServiceSendOrder onlyServer true"),
                reenviados(new Intent().putExtra("actividades", true)));
    }
}

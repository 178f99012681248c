/*
 * Drives the quote screens end to end under Robolectric against the server kept by the base class,
 * then checks what the server stored, the local "pending" table and the intents passed between
 * screens. Each test logs in, walks the menus to a customer, fills a wizard and confirms it.
 * Navigation always pairs a click with abre, whose Intent ver builds into the next live activity,
 * so every step needs the previous screen to have started that one. Helpers move the paused main
 * looper by fixed delays so posted work, first frames and the delayed search run, and hand
 * conditions to esperar. The field red keeps the original NetworkInfo so conexion can switch the
 * network off and back on.
 */
package rennovo.lf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import helper.HelperApp;
import helper.HelperSync;
import modelos.ClienteModel;
import modelos.PendingModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import servicios.ServicePendingData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quotes end to end against the stub server; the seed holds quote 0001-00000900 of C001. */
@Config(qualifiers = "w360dp-h2000dp")
public class PresupuestosTest extends ConServidor {

    /** Logs in through Login (LoginTest's way) and opens Main → VENTAS → PRESUPUESTO. */
    private PresupuestoMenu menu(String mail, String clave) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(mail);
        ((EditText) login.findViewById(R.id.etPassword)).setText(clave);
        // Clicking login must make Login start Main; abre returns that Intent, and ver builds it,
        // so a login failure stops the chain at the next line.
        login.findViewById(R.id.btLogin).performClick();
        // Every hop repeats one pattern: click a button on the current screen, take the Intent it
        // started and build that screen with ver.
        Main main = ver(Main.class, abre(login, Main.class));
        main.findViewById(R.id.btn_ventas).performClick();
        VentasMenu ventas = ver(VentasMenu.class, abre(main, VentasMenu.class));
        ventas.findViewById(R.id.btn_presupuesto).performClick();
        return ver(PresupuestoMenu.class, abre(ventas, PresupuestoMenu.class));
    }

    /**
     * Tests calling this reach Wizard_presupuesto_2_pro, the searchable list; menuVista leads to
     * the paged p1 wizard instead.
     */
    private PresupuestoMenu menu() throws Exception {
        return menu("admin@empresa.example", "admin123");
    }

    /** The user "vista" has visualization "2": the paged catalogue of local products. */
    private PresupuestoMenu menuVista() throws Exception {
        return menu("vista@empresa.example", "vista123");
    }

    /** Builds a started screen and lets the first frame pass (the toolbar builds its menu then). */
    private static <T extends Activity> T ver(Class<T> c, Intent i) {
        // setup() runs the lifecycle up to resumed and visible; the 100 ms idle then lets the
        // first frame and other posted work run, which toolbar menus and lists need.
        T a = Robolectric.buildActivity(c, i).setup().get();
        pasar(100);
        return a;
    }

    private static void pasar(long ms) {
        // idleFor advances the paused main looper's clock and runs the tasks due within that span;
        // every fixed wait in this class goes through here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** EMITIR or CONSULTAR → ClienteLista → the customer of row i (by name: 0 C002, 1 C001, 2 C003). */
    private static <T extends Activity> T cliente(Activity menu, int boton, int i, Class<T> siguiente) throws Exception {
        menu.findViewById(boton).performClick();
        ClienteLista lista = ver(ClienteLista.class, abre(menu, ClienteLista.class));
        RecyclerView r = lista.findViewById(R.id.reciclador);
        // The list lays out its rows after the screen starts, so row i may not exist yet.
        esperar(() -> r.getLayoutManager().findViewByPosition(i) != null);
        View f = r.getLayoutManager().findViewByPosition(i);
        // Row coordinates are relative to the RecyclerView, which is where the touch goes; a row
        // at top 120 with height 80 is tapped at y = 160.
        float x = f.getLeft() + f.getWidth() / 2f, y = f.getTop() + f.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The row is chosen by a real DOWN/UP pair dispatched to the list rather than
        // performClick, so touch handling on the RecyclerView sees it; the 10 ms gap keeps it a
        // short tap.
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        return ver(siguiente, abre(lista, siguiente));
    }

    /** The row of a list whose identificador reads texto, once it is there. */
    private static View fila(RecyclerView lista, String texto) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals; the
        // condition stores its match there.
        final View[] f = new View[1];
        esperar(() -> {
            for (int k = 0; k < lista.getChildCount(); k++) {
                TextView t = lista.getChildAt(k).findViewById(R.id.identificador);
                // Matches by prefix and the last matching child wins; only attached children are
                // scanned, so a row not laid out is not found.
                if (t != null && t.getText().toString().startsWith(texto)) f[0] = lista.getChildAt(k);
            }
            return f[0] != null;
        });
        return f[0];
    }

    /**
     * Joins the identificador of each attached row, e.g. rows P001 and P002 give "P001,P002"; rows
     * without that view are skipped and an empty list gives "".
     */
    private static String codigos(RecyclerView lista) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < lista.getChildCount(); k++) {
            TextView t = lista.getChildAt(k).findViewById(R.id.identificador);
            if (t != null) b.append(b.length() > 0 ? "," : "").append(t.getText());
        }
        return b.toString();
    }

    /** The page of products the p1 wizard shows. */
    private static RecyclerView pagina(Activity w) throws Exception {
        ViewPager pager = w.findViewById(R.id.pager2);
        // Pager pages are tagged "view" plus their index, e.g. "view0" for the first; the lookup
        // waits until the current one exists.
        esperar(() -> pager.findViewWithTag("view" + pager.getCurrentItem()) != null);
        return pager.findViewWithTag("view" + pager.getCurrentItem()).findViewById(R.id.reciclador);
    }

    /**
     * Fires a toolbar item by id as if chosen, then idles 10 ms; the menu only exists after the
     * first frame, which ver already let pass.
     */
    private static void menuItem(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        pasar(10);
    }

    /** Types in the search; the screen searches a second after the last key. */
    private static void buscar(Wizard_presupuesto_2_pro w, String texto) {
        // Calls the query listener directly and then idles 1100 ms, just past the one-second
        // delay, so the search has run on return.
        w.onQueryTextChange(texto);
        pasar(1100);
    }

    private static Dialog dialogo() {
        // The 10 ms idle lets a dialog posted by the last action show before the latest tracked
        // dialog is taken; older dialogs still open are not returned.
        pasar(10);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks entry i of the latest list dialog (app or support AlertDialog). */
    private static void opcion(int i) {
        Dialog d = dialogo();
        // Screens use both dialog classes, so the list is taken from whichever one is showing.
        ListView lv = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        // performItemClick with the adapter's view for entry i fires the list's item listener as a
        // tap would, passing i as both position and id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        pasar(10);
    }

    private static void aceptar() {
        Dialog d = dialogo();
        // Presses the positive button of the latest dialog, whichever AlertDialog class it is.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        pasar(10);
    }

    /** Step 2 "next" confirmed → step 3 → step 4 → Confirmar; returns the PresupuestoPreview it opens. */
    private static Intent confirmar(Activity paso2) throws Exception {
        // Step 2's "next" action (item_count or fab2 in the callers) leaves a confirmation open,
        // which this accepts.
        aceptar();
        Wizard_presupuesto_3_det det = ver(Wizard_presupuesto_3_det.class, abre(paso2, Wizard_presupuesto_3_det.class));
        menuItem(det, R.id.action_next);
        Wizard_presupuesto_4_fin fin = ver(Wizard_presupuesto_4_fin.class, abre(det, Wizard_presupuesto_4_fin.class));
        // Step 4's button asks again; the next accept makes it store the quote and start the
        // preview.
        fin.findViewById(R.id.btn_next).performClick();
        aceptar();
        // The preview Intent is returned unbuilt so callers can read its extras and build it only
        // when they need the screen.
        return abre(fin, PresupuestoPreview.class);
    }

    /** The options of card i of the quotes list (PresupuestoAdapter → PendingDialog). */
    private static void opciones(Activity a, int i, int opcion) throws Exception {
        RecyclerView r = a.findViewById(R.id.reciclador);
        esperar(() -> r.getLayoutManager().findViewByPosition(i) != null);
        // Waits for card i, opens its options menu and picks the entry at index opcion.
        r.getLayoutManager().findViewByPosition(i).findViewById(R.id.opciones).performClick();
        opcion(opcion);
    }

    private static void esperarEstado(Activity a, String texto) throws Exception {
        // Exact text match, e.g. "2 Presupuestos", so a stray suffix such as the filter note keeps
        // waiting.
        esperar(() -> ((TextView) a.findViewById(R.id.estado)).getText().toString().equals(texto));
    }

    private Map<String, Object> ultimo() {
        // The newest row of the server's "presupuestos" table; an empty table throws because the
        // index becomes -1.
        return server.filas("presupuestos").get(server.filas("presupuestos").size() - 1);
    }

    /** Types of the rows of the "pending" table. */
    private String pendientes() {
        // Comma-joined types of the pending rows, "" when there are none; a quote queued offline
        // and later sent reads "PRE" and then "PRE_ENV".
        Cursor c = db.GetAll("pending");
        StringBuilder b = new StringBuilder();
        for (PendingModel p : PendingModel.mapper(c)) b.append(b.length() > 0 ? "," : "").append(p.getType());
        return b.toString();
    }

    private void conexion(boolean hay) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call records the active network; false then sets no active network and true
        // restores the recorded one.
        if (red == null) red = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(hay ? red : null);
    }

    /**
     * The NetworkInfo active before the first conexion call; null until then.
     */
    private NetworkInfo red;

    /** A quote of C001 with n units of a product, built from the synced data as the wizard builds it. */
    private PresupuestoModel presupuesto(String fecha, String producto, int n) {
        ClienteModel c = null;
        // Keeps the last client whose identificador is C001; if none exists c stays null and the
        // next line throws.
        for (ClienteModel x : ClienteModel.mapper(db.GetAll("client"), "", false)) if (x.getIdentificador().equals("C001")) c = x;
        // Takes the first row found for the product code, priced with C001's price list, in the
        // reduced form a quote holds.
        ProductMinModel p = ProductModel.ConvertToProductMinModel(ProductModel.mapper(db.getProductId(c, producto, false), ctx, c.getListaPre()).get(0));
        p.setNumber(String.valueOf(n));
        PresupuestoModel pr = new PresupuestoModel();
        pr.setClient(c);
        pr.setDate(fecha);
        // Total is n times the unit price as a double, e.g. 4 units at 12.5 give "50.0".
        pr.setTotalCost(String.valueOf(n * Double.parseDouble(p.getPrice())));
        pr.setProductMinModel(new ProductMinModel[]{p});
        return pr;
    }

    private static String ahora() {
        // Device local time, so a quote dated now falls under the list's "Hoy" filter.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ------------------------------------------------------------ jobs

    /** Online search, two products (one with an automatic discount), steps 3 and 4, stored with a number, preview. */
    @Test
    public void emitirPresupuesto() throws Exception {
        Wizard_presupuesto_2_pro w = cliente(menu(), R.id.btn_epedidos, 1, Wizard_presupuesto_2_pro.class);
        RecyclerView lista = w.findViewById(R.id.reciclador);
        // Waits for the unfiltered list to show P002, so the search below replaces a list that has
        // finished loading.
        fila(lista, "P002");
        buscar(w, "Tornillo");
        esperar(() -> codigos(lista).equals("P001"));
        View f = fila(lista, "P001");
        f.findViewById(R.id.btn_mas).performClick();
        f.findViewById(R.id.opciones).performClick();
        opcion(3);                                        // Descuentos
        android.app.AlertDialog d = (android.app.AlertDialog) dialogo();
        // Accepting with nothing checked only shows the toast asserted below, and the dialog stays
        // open for the next steps.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(w.getString(R.string.dialog_descuentos_toast), ShadowToast.getTextOfLatestToast());
        TableRow r = (TableRow) ((TableLayout) d.findViewById(R.id.table)).getChildAt(1);
        ((CheckBox) r.getChildAt(3)).setChecked(true);    // C001, group G1: from 10 units 5%
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        buscar(w, "Martillo");
        fila(lista, "P002").findViewById(R.id.btn_mas).performClick();
        // item_count leads to step 2's "next" confirmation, which confirmar accepts first.
        menuItem(w, R.id.item_count);
        Intent prev = confirmar(w);
        Map<String, Object> guardado = ultimo();
        // The number the server gave the stored quote must reach the preview, and "home" makes the
        // preview offer the way back to Main.
        assertEquals(guardado.get("numero"), ((PresupuestoModel) prev.getParcelableExtra("presupuesto")).getNroPresupuesto());
        assertTrue(prev.getBooleanExtra("home", false));
        String json = (String) guardado.get("json");
        // The stored json must carry the 5% discount, a quantity of 10 and the P002 line.
        assertTrue(json, json.contains("\"dto\":5.0,") && json.contains("\"number\":\"10\"") && json.contains("\"identificador\":\"P002\""));
        PresupuestoPreview pv = ver(PresupuestoPreview.class, prev);
        menuItem(pv, R.id.action_home);
        abre(pv, Main.class);
    }

    /** The paged wizard with local products: one from the page, one by barcode. */
    @Test
    public void emitirPresupuestoPaginadoConCodigoDeBarras() throws Exception {
        Wizard_presupuesto_2_pro_p1 w = cliente(menuVista(), R.id.btn_epedidos, 1, Wizard_presupuesto_2_pro_p1.class);
        fila(pagina(w), "P004").findViewById(R.id.btn_mas).performClick();
        menuItem(w, R.id.action_barcode);
        Intent lector = abre(w, BarCodeActivity.class);
        // Feeds a scan result back to the wizard as the scanner activity would, and a quantity
        // dialog follows.
        shadowOf(w).receiveResult(lector, Activity.RESULT_OK, new Intent().putExtra("code", "7790000000028"));
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.cantidad)).setText("3");
        aceptar();
        // the scanner opens again for the next code; backing out of it ends the loop
        shadowOf(w).receiveResult(abre(w, BarCodeActivity.class), Activity.RESULT_CANCELED, null);
        w.findViewById(R.id.fab2).performClick();
        confirmar(w);
        String json = (String) ultimo().get("json");
        // Both lines must be stored in their stored order: P004 with 1 from the tap and the
        // scanned product with the typed 3.
        assertTrue(json, json.contains("\"number\":\"1\",\"keyToFilter\":\"\",\"identificador\":\"P004\"")
                && json.contains("\"number\":\"3\",\"keyToFilter\":\"\",\"identificador\":\"P002\""));
    }

    /** Offline the quote becomes a pending "PRE" row; back online ServicePendingData sends it. */
    @Test
    public void sinConexionQuedaPendienteYSeEnviaDespues() throws Exception {
        PresupuestoMenu m = menuVista();
        // The network is cut before the customer is picked, so the whole wizard runs offline.
        conexion(false);
        Wizard_presupuesto_2_pro_p1 w = cliente(m, R.id.btn_epedidos, 1, Wizard_presupuesto_2_pro_p1.class);
        fila(pagina(w), "P004").findViewById(R.id.btn_mas).performClick();
        w.findViewById(R.id.fab2).performClick();
        Intent prev = confirmar(w);
        // Offline the preview gets "share" false, the queue holds one "PRE" row and the server
        // still holds only the seed quote.
        assertFalse(prev.getBooleanExtra("share", true));
        assertEquals("PRE", pendientes());
        assertEquals(1, server.filas("presupuestos").size());
        conexion(true);
        ctx.startService(new Intent(ctx, ServicePendingData.class));   // as at login and every 6 h
        // Once the service sends the queued quote, its type becomes "PRE_ENV" and the server gets
        // the P004 quote.
        esperar(() -> pendientes().equals("PRE_ENV"));
        assertTrue(((String) ultimo().get("json")).contains("\"identificador\":\"P004\""));
    }

    /** Consult the server's and the local quotes; date filter, Detalle, resend (Enviar) and Borrar. */
    @Test
    public void consultarFiltrarVerReenviarYBorrar() throws Exception {
        PresupuestoMenu m = menu();
        // Waits for the login's resend to end, so the pending row inserted next is sent only by
        // the Enviar below.
        esperarTareas();   // the login's resend of pending data has ended
        PresupuestoModel local = presupuesto(ahora(), "P001", 4);   // kept on the device as 4_fin does offline
        db.InsertPendingData(local.getDate(), new HelperApp<PresupuestoModel>(ctx).convertToJson(local), "PRE", local.getDate(), "Enviar");
        Wizard_pending_presupuesto_1 w = cliente(m, R.id.btn_cpedidos, 1, Wizard_pending_presupuesto_1.class);
        // The server's seed quote plus the local one make the 2 counted.
        esperarEstado(w, "2 Presupuestos");
        w.findViewById(R.id.filter).performClick();
        // "Hoy" keeps only the quote dated now, giving the singular count and the filter note.
        opcion(0);                                        // Hoy: only the local one
        esperarEstado(w, "1 Presupuesto | Filtros Activos");
        w.findViewById(R.id.quitarfiltros).performClick();
        esperarEstado(w, "2 Presupuestos");
        // Card 0 is the server's quote, whose options are Editar, Detalle, Borrar; entry 1 opens
        // its detail with the seed number.
        opciones(w, 0, 1);                                // the server's: Editar,Detalle,Borrar → Detalle
        Intent det = abre(w, PresupuestoPreview.class);
        assertEquals("0001-00000900", ((PresupuestoModel) det.getParcelableExtra("presupuesto")).getNroPresupuesto());
        ver(PresupuestoPreview.class, det);
        opciones(w, 1, 0);                                // the local one: Enviar,Editar,Detalle,Borrar → Enviar
        // Enviar posts the local quote, giving the server 2 rows, and marks its pending row
        // "PRE_ENV".
        esperar(() -> server.filas("presupuestos").size() == 2 && pendientes().equals("PRE_ENV"));
        RecyclerView lista = w.findViewById(R.id.reciclador);
        esperar(() -> {                                   // the list, refreshed, numbers the sent one
            // Scrolling makes card 1 laid out so it can be read once the list refreshes.
            lista.scrollToPosition(1);
            View v = lista.getLayoutManager().findViewByPosition(1);
            return v != null && ((TextView) v.findViewById(R.id.card_title)).getText().toString().equals("PRESUPUESTO | 0001-00000001");
        });
        opciones(w, 0, 2);                                // Borrar the server's 0001-00000900
        aceptar();
        // Borrar removes the seed quote; the row left is the sent one, recognized by its date.
        esperar(() -> server.filas("presupuestos").size() == 1);
        assertTrue(((String) ultimo().get("json")).contains(local.getDate()));
    }

    /** Editar a server quote: the wizard in mode "Editar" posts to /apphon/editar/presupuestos with its id. */
    @Test
    public void editarPresupuesto() throws Exception {
        Wizard_pending_presupuesto_1 l = cliente(menu(), R.id.btn_cpedidos, 1, Wizard_pending_presupuesto_1.class);
        // Editar opens the product step with mode "Editar".
        opciones(l, 0, 0);                                // Editar
        Wizard_presupuesto_2_pro w = ver(Wizard_presupuesto_2_pro.class, abre(l, Wizard_presupuesto_2_pro.class));
        assertEquals("Editar", w.getIntent().getStringExtra("mode"));
        // The volcar test shows the seed quote holding P003 × 2, so one more tap gives the 3
        // asserted below.
        fila((RecyclerView) w.findViewById(R.id.reciclador), "P003").findViewById(R.id.btn_mas).performClick();
        menuItem(w, R.id.item_count);
        Intent prev = confirmar(w);
        // An edit keeps the quote's number and replaces the stored row instead of adding one.
        assertEquals("0001-00000900", ((PresupuestoModel) prev.getParcelableExtra("presupuesto")).getNroPresupuesto());
        assertEquals(1, server.filas("presupuestos").size());
        String json = (String) ultimo().get("json");
        assertTrue(json, json.contains("\"number\":\"3\",\"keyToFilter\":\"\",\"identificador\":\"P003\""));
    }

    /** Import (vuelco) a previous quote into the p1 cart. */
    @Test
    public void volcarPresupuestoAnteriorAlCarrito() throws Exception {
        Wizard_presupuesto_2_pro_p1 w = cliente(menuVista(), R.id.btn_epedidos, 1, Wizard_presupuesto_2_pro_p1.class);
        pagina(w);
        // The import menu lists the kinds of document to import; entry 1 is quotes.
        menuItem(w, R.id.action_volcado);
        opcion(1);                                        // Volcar Presupuestos
        Intent consulta = abre(w, Wizard_pending_presupuesto_1.class);
        Wizard_pending_presupuesto_1 lista = ver(Wizard_pending_presupuesto_1.class, consulta);
        fila((RecyclerView) lista.findViewById(R.id.reciclador), "0001-00000900").performClick();
        aceptar();                                        // ¿Desea realizar el vuelco...? SI
        // Confirming the import ends the list with a result for the wizard.
        assertTrue(lista.isFinishing());
        // a role-2 user's wizard closes when the list opens (doStuff), so the host hands it the result
        shadowOf(w).receiveResult(consulta, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        String msj = ((TextView) dialogo().findViewById(android.R.id.message)).getText().toString();
        assertTrue(msj, msj.startsWith("Se agregaron 1 producto al actual presupuesto"));
        // OrderItems is static, so the imported line is read directly: P003 with the quote's
        // quantity 2.
        assertEquals("P003", Wizard_presupuesto_2_pro_p1.OrderItems.get(0).getIdentificador());
        assertEquals("2", Wizard_presupuesto_2_pro_p1.OrderItems.get(0).getNumber());
    }

    // ------------------------------------------------------------ rules

    private void enviar(PresupuestoModel p, String modo) {
        // Sends p through HelperSync with the given mode and p's json, bypassing the screens so
        // the server's answers can be checked one by one.
        new HelperSync(ctx).SendPresupuesto(p, modo, new HelperApp<PresupuestoModel>(ctx).convertToJson(p));
    }

    /** ServiceSendPresupuesto: "2" is final (its message shown, nothing queued); a delete the server refuses ("3")
     *  keeps the quote; with no answer a send is queued as "PRE" and its preview cannot be shared. */
    @Test
    public void reglasDeLaRespuestaDelServidor() throws Exception {
        // Arrays so the receivers can record the last "Generar Presupuesto" Intent and count
        // "Prsupuesto pendientes" broadcasts; the action names are matched exactly as written.
        final Intent[] generado = new Intent[1];
        final int[] avisos = {0};
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                generado[0] = i;
            }
        }, new IntentFilter("Generar Presupuesto"));
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                avisos[0]++;
            }
        }, new IntentFilter("Prsupuesto pendientes"));
        PresupuestoModel p = new PresupuestoModel();
        p.setDate("2024-06-01 10:00:00");
        p.setId("77");
        // Id 77 is not on the server, which answers "2": final, its message shown, no preview and
        // nothing queued.
        enviar(p, "Editar");
        esperar(() -> avisos[0] == 1);
        assertFalse(generado[0].getBooleanExtra("preview", true));
        assertEquals("El documento no existe en el servidor", generado[0].getStringExtra("msj"));
        assertEquals("", pendientes());

        // Marking the seed quote as processed makes the server refuse the delete of id 900, so its
        // row stays.
        server.filas("presupuestos").get(0).put("estado", "1");   // already processed by the company
        p.setId("900");
        enviar(p, "Borrar");
        esperar(() -> avisos[0] == 2);
        assertEquals(1, server.filas("presupuestos").size());

        // Points the app's server address at a port where no one answers, so the send gets no
        // reply.
        db.UpdateAppConfig("http://127.0.0.1:1", "SERVER");       // nobody answers
        enviar(p, "Enviar");
        esperar(() -> avisos[0] == 3);
        // With no answer the quote is queued as "PRE", and the preview is opened with sharing off.
        assertTrue(generado[0].getBooleanExtra("preview", false) && !generado[0].getBooleanExtra("share", true));
        assertEquals("PRE", pendientes());
    }
}

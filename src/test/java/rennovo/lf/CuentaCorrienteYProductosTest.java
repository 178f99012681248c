/*
 * Robolectric tests that drive the customer account statement and the product list screens against
 * the stub server that ConServidor starts for each test. Most tests skip the login screen:
 * sincronizar stores the user and runs the sync and statistics services directly, and the screen
 * is then built from an intent. Two tests start from Login through Main with the real menus. Rows
 * are found by the text they show, and dialogs are always the latest one on screen, so the helpers
 * let the tests check the statement through resumen and orden and the product lists through
 * codigos. The expected strings and counts depend on the stub server's seed data.
 */
package rennovo.lf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import adaptadores.ProductAdapter;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import servicios.ServiceSyncData;
import servicios.ServiceSyncEst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CuentaCorrienteYProductosTest extends ConServidor {

    /**
     * The test counts as synced once there are at least 8 documents, exactly 3 ordered-product
     * statistics rows and 4 barcodes; entrar and sincronizar wait on this, so a change in the
     * seed's row counts makes them time out after 60 seconds.
     */
    private boolean sincronizado() {
        return contar("comprobantes") >= 8 && contar("estprodped") == 3 && contar("codbarra") == 4;
    }

    /**
     * Closes the cursor after reading its count, because esperar calls this every 20 ms while it
     * polls.
     */
    private int contar(String tabla) {
        Cursor c = db.GetAll(tabla);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Logs in from Login as the role-2 user, waits for the sync and opens Main. */
    private Main entrar() throws Exception {
        // setup() creates, starts and resumes the activity, so its views exist before the fields
        // are filled.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText("admin@empresa.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("admin123");
        login.findViewById(R.id.btLogin).performClick();
        // The background sync runs inside esperar, which also hands every started service to
        // correrServicios on each round.
        Intent main = abre(login, Main.class);
        esperar(this::sincronizado);
        // Main is built from the intent Login sent, so it receives the same extras.
        return Robolectric.buildActivity(Main.class, main).setup().get();
    }

    /** For the rules: the user Login stores and the data of the sync and statistics services. */
    private UsuarioModel sincronizar() throws Exception {
        // Stores the role-2 user with id "1", as Login does after a good login.
        UsuarioModel u = usuario("admin@empresa.example", "admin123", "2", "1");
        // The two services are fresh instances, not the cached ones from ConServidor; the data
        // sync gets mode "auto" and start id 1, and the statistics service starts only after the 4
        // barcodes are stored.
        Robolectric.buildService(ServiceSyncData.class).create().get().onStartCommand(new Intent().putExtra("mode", "auto"), 0, 1);
        esperar(() -> contar("codbarra") == 4);
        Robolectric.buildService(ServiceSyncEst.class).create().get().onStartCommand(new Intent(), 0, 2);
        esperar(this::sincronizado);
        return u;
    }

    private ClienteModel cliente(String codigo) {
        // Takes the first mapped row, so a code that is not stored throws
        // IndexOutOfBoundsException.
        return ClienteModel.mapper(db.Get(codigo, "client"), "", false).get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) throws Exception {
        // Waits until desde starts pantalla and builds it from that intent, so the screen gets the
        // extras the app put in.
        return (T) Robolectric.buildActivity(pantalla, abre(desde, pantalla)).setup().get();
    }

    /** The row of the list whose texts contain texto, scrolling down from the top to reach it. */
    private static View fila(RecyclerView lista, String texto) throws Exception {
        // Scrolls back to the top so the search always starts at position 0. Each round checks the
        // visible children and scrolls 100 px if none matches. The match is a substring, so "1"
        // hits any row showing that digit, and when several visible rows match, the last one wins.
        // A missing row fails with "timeout" after 60 s.
        lista.scrollToPosition(0);
        final View[] v = new View[1];
        esperar(() -> {
            for (int i = 0; i < lista.getChildCount(); i++) {
                if (textos(lista.getChildAt(i)).contains(texto)) v[0] = lista.getChildAt(i);
            }
            if (v[0] == null) lista.scrollBy(0, 100);
            return v[0] != null;
        });
        return v[0];
    }

    /** Taps the row as a finger does (the lists listen through RecyclerTouchListener). */
    private static void tocar(RecyclerView lista, String texto) throws Exception {
        View v = fila(lista, texto);
        // getLeft and getTop are relative to the list, so the centre is in the coordinates the
        // list uses for its own touch events.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and the up come 50 ms apart at the same point, so the list sees a full tap with
        // no movement.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Ticks the check box of a row of a filter dialog's list. */
    private static void marcar(int lista, String texto) throws Exception {
        // A row that is only a TextView is clicked itself; otherwise its chkSelected box is
        // clicked.
        View v = fila((RecyclerView) dialogo().findViewById(lista), texto);
        (v instanceof TextView ? v : v.findViewById(R.id.chkSelected)).performClick();
    }

    /**
     * Walks the views depth first and appends each visible TextView's text followed by "|". A view
     * that is not VISIBLE gives "" for itself and all its children. For example, a name and a code
     * give "Latex interior blanco 20 l|P003|".
     */
    private static String textos(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first so that a dialog opened by posted work already exists; a latest
     * dialog of another type throws ClassCastException.
     */
    private static AlertDialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an option of the list dialog on screen. */
    private static void elegir(int posicion) {
        // Clicks the item with a null view and id 0, then idles so that the work the click posts
        // runs before the next step.
        dialogo().getListView().performItemClick(null, posicion, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void aceptar() {
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the chooser the preview opens to share its PDF; returns the share intent. */
    private static Intent compartido(Activity preview) throws Exception {
        // Consumes each started activity until a chooser appears, so intents that are not choosers
        // are dropped. The share intent is the chooser's EXTRA_INTENT.
        final Intent[] i = new Intent[1];
        esperar(() -> (i[0] = shadowOf(preview).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(i[0].getAction()));
        return i[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File descargado(String nombre) {
        // Public Downloads, which ConServidor's setup made the shadow external storage point at.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombre);
    }

    // ------------------------------------------------------------ account statement

    @Test
    public void cuentaCorrienteDeUnCliente() throws Exception {
        Main main = entrar();
        main.findViewById(R.id.btn_eclientes).performClick();
        EclientesMenu menu = siguiente(main, EclientesMenu.class);
        menu.findViewById(R.id.btn_cuentacorriente).performClick();
        ClienteLista lista = siguiente(menu, ClienteLista.class);
        tocar((RecyclerView) lista.findViewById(R.id.reciclador), "Color Sur");
        EclientesCuentaCorriente cc = siguiente(lista, EclientesCuentaCorriente.class);
        // The four parts are status, saldo, documents owed and documents overdue (see the resumen
        // helper).
        assertEquals("3 Comprobantes $10.000 3 2", resumen(cc));

        // a document issued today reaches the stub; the sync action brings it
        Map<String, Object> nuevo = new HashMap<>();
        // Document 205 for C003 is dated today and due in 2099, so it is owed but not overdue. It
        // adds 2000 to the 10000, giving 12000.
        nuevo.put("id_rws", "205");
        nuevo.put("cliente", "C003");
        nuevo.put("fecha", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        nuevo.put("vto", "10-10-2099");
        nuevo.put("formulario", "FAC");
        nuevo.put("numero", "0003-00000020");
        nuevo.put("importe", 2000);
        nuevo.put("tipo", "1");
        nuevo.put("empresas", "2");
        server.agregar("comprobantes", nuevo);
        shadowOf(cc).clickMenuItem(R.id.action_sinc);
        // Waits until the owed count reads 4, which shows that the sync action brought the new
        // document.
        esperar(() -> texto(cc, R.id.compadeud_val).equals("4"));
        // Skips the status text and its space, so only the numbers are compared: $12.000, 4 owed,
        // still 2 overdue.
        assertEquals("$12.000 4 2", resumen(cc).substring(texto(cc, R.id.estado).length() + 1));

        // issue date "today", then undo
        cc.findViewById(R.id.filter).performClick();
        // Only 205 is dated today, so the list holds one document of $2.000 that is not overdue.
        elegir(0);
        assertEquals("1 Comprobante | Filtros Activos $2.000 1 0", resumen(cc));
        cc.findViewById(R.id.quitaultimo).performClick();
        assertEquals(4, cc.items.size());

        // The preview is built from the intent the statement started, and its text must carry the
        // same counts of 4 owed and 2 overdue.
        cc.findViewById(R.id.fabNext).performClick();
        CuentaCorrientePreview preview = siguiente(cc, CuentaCorrientePreview.class);
        assertTrue(textos(preview.getWindow().getDecorView()).contains("Comprobantes adeudados: |4|Comprobantes vencidos: |2|"));
        shadowOf(preview).clickMenuItem(R.id.action_share);
        // The subject keeps the customer name's spaces, while the file written to Downloads has
        // them as underscores.
        assertEquals("Cuenta_corriente_Pintureria Color Sur.pdf", compartido(preview).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(descargado("Cuenta_corriente_Pintureria_Color_Sur.pdf").length() > 0);
    }

    private EclientesCuentaCorriente cuentaCorriente() throws Exception {
        // The user and customer C003 arrive as extras, as the screens that open the statement send
        // them.
        Intent i = new Intent().putExtra("usuario", sincronizar()).putExtra("cliente", cliente("C003"));
        return Robolectric.buildActivity(EclientesCuentaCorriente.class, i).setup().get();
    }

    /** Status, saldo, documents owed and documents overdue, as the screen shows them. */
    private static String resumen(EclientesCuentaCorriente cc) {
        // The four texts are joined by single spaces, so an empty field still leaves its
        // separator.
        return texto(cc, R.id.estado) + " " + texto(cc, R.id.saldo_val) + " " + texto(cc, R.id.compadeud_val) + " " + texto(cc, R.id.compadeudven_val);
    }

    private static String orden(EclientesCuentaCorriente cc) {
        StringBuilder b = new StringBuilder();
        // Identifiers of cc.items in list order, joined by spaces, e.g. "201 202 203".
        for (ComprobanteModel c : cc.items) b.append(c.getIdentificador()).append(' ');
        return b.toString().trim();
    }

    /** The custom range of ComprobantesFiltro, fed as the date pickers write it. */
    private static void rango(EclientesCuentaCorriente cc, int boton, String desde, String hasta) {
        cc.findViewById(boton).performClick();
        // Option 4 of the filter's list is the custom range. The dates are written as dd/MM/yyyy
        // straight into the dialog's fields, as the pickers do, and then accepted.
        elegir(4);
        ((TextView) dialogo().findViewById(R.id.comprobantes_filtro_fecha_ini)).setText(desde);
        ((TextView) dialogo().findViewById(R.id.comprobantes_filtro_fecha_fin)).setText(hasta);
        aceptar();
    }

    @Test
    public void totalesFiltrosYDeshacer() throws Exception {
        EclientesCuentaCorriente cc = cuentaCorriente();
        // 201 owes 7500 of 10000 (overdue), 202 4000 (due 2099), the credit note 203 subtracts 1500
        // (overdue); 204 is fully paid and not listed
        assertEquals("3 Comprobantes $10.000 3 2", resumen(cc));

        cc.findViewById(R.id.filter3).performClick();
        // Keeps 201 and 203: 7500 - 1500 = 6000, and both are overdue, hence "2 2".
        marcar(R.id.rec_rubros, "1");
        aceptar();
        assertEquals("2 Comprobantes | Filtros Activos $6.000 2 2", resumen(cc));
        // the dialog offers the companies on screen, with the chosen one ticked
        cc.findViewById(R.id.filter3).performClick();
        // Adding the NC company leaves only the credit note 203: $-1.500, owed 1, overdue 1.
        marcar(R.id.rec_subrubros, "NC");
        aceptar();
        assertEquals("1 Comprobante | Filtros Activos $-1.500 1 1", resumen(cc));
        // undo goes back to the previous selection, once
        cc.findViewById(R.id.quitaultimo).performClick();
        // A single undo restores 201 203, and the undo button then hides.
        assertEquals("201 203", orden(cc));
        assertEquals(View.GONE, cc.findViewById(R.id.quitaultimo).getVisibility());
        cc.findViewById(R.id.quitarfiltros).performClick();
        assertEquals("3 Comprobantes $10.000 3 2", resumen(cc));

        // A range over all of 2099 on filter2 keeps only 202, the document due that year.
        rango(cc, R.id.filter2, "01/01/2099", "31/12/2099");
        assertEquals("202", orden(cc));
        cc.findViewById(R.id.quitaultimo).performClick();
        assertEquals(3, cc.items.size());
        rango(cc, R.id.filter, "01/03/2024", "18/03/2024");
        // The issue dates from 1 to 18 March keep 201 and 202: 7500 + 4000 = 11500, and only 201
        // is overdue.
        assertEquals("2 Comprobantes | Filtros Activos $11.500 2 1", resumen(cc));
        // another range starts again from the whole statement, and undo brings the first one back
        rango(cc, R.id.filter, "10/03/2024", "31/03/2024");
        assertEquals("202 203", orden(cc));
        cc.findViewById(R.id.quitaultimo).performClick();
        assertEquals("201 202", orden(cc));
    }

    @Test
    public void seAbreDesdeElMenuDelRecibo() throws Exception {
        Intent i = new Intent().putExtra("usuario", sincronizar()).putExtra("cliente", cliente("C003"));
        ClienteGeneracionReciboActivity recibo = Robolectric.buildActivity(ClienteGeneracionReciboActivity.class, i).setup().get();
        shadowOf(recibo).clickMenuItem(R.id.action_cuentacorriente);
        assertEquals("3 Comprobantes $10.000 3 2", resumen(siguiente(recibo, EclientesCuentaCorriente.class)));
    }

    @Test
    public void ordenPorFechaVencimientoImporteYComprobante() throws Exception {
        EclientesCuentaCorriente cc = cuentaCorriente();
        assertEquals("201 202 203", orden(cc));
        // date: the first click reverses; due date: latest first; amount: smallest first; form: FAC first
        String[] esperado = {"203 202 201", "201 202 203", "202 201 203", "203 201 202", "203 202 201", "201 202 203", "201 202 203", "203 201 202"};
        // Each button is clicked twice and the second click reverses its order; esperado[k] is the
        // order after botones[k].
        int[] botones = {R.id.sort_alphabetic, R.id.sort_alphabetic, R.id.sort_numeric, R.id.sort_numeric, R.id.sort_importe, R.id.sort_importe,
                R.id.sort_comprobante, R.id.sort_comprobante};
        for (int k = 0; k < botones.length; k++) {
            cc.findViewById(botones[k]).performClick();
            assertEquals(esperado[k], orden(cc));
        }
    }

    // ------------------------------------------------------------ products

    @Test
    public void listaDePreciosBuscarCodigoDeBarrasYPdf() throws Exception {
        Main main = entrar();
        main.findViewById(R.id.btn_productos).performClick();
        ProductosMenu menu = siguiente(main, ProductosMenu.class);
        menu.findViewById(R.id.btn_clistaprecios).performClick();
        Productos productos = siguiente(menu, Productos.class);
        // The product list loads in the background, so the test waits for the adapter to have
        // items before reading the screen.
        esperar(() -> codigos(productos).length() > 0);
        RecyclerView lista = (RecyclerView) productos.findViewById(R.id.reciclador);
        assertEquals("4 Productos", texto(productos, R.id.estado));
        // The regex accepts "Precio lista" or "Precio Lista" before the price $45.200.
        assertTrue(textos(fila(lista, "P003")).matches("Latex interior blanco 20 l\\|P003\\|Precio [Ll]ista: \\|\\$45.200\\|.*"));

        // a scanned code finds its product; the scanner opens again until Back
        shadowOf(productos).clickMenuItem(R.id.action_barcode);
        Intent escanear = abre(productos, BarCodeActivity.class);
        // The scanner is opened with barcode=true, and its result is passed back to Productos by
        // hand.
        assertTrue(escanear.getBooleanExtra("barcode", false));
        BarCodeActivity lector = Robolectric.buildActivity(BarCodeActivity.class, escanear).setup().get();
        lector.handleResult(new Result("7790000000011", null, null, BarcodeFormat.EAN_13));
        shadowOf(productos).receiveResult(escanear, shadowOf(lector).getResultCode(), shadowOf(lector).getResultIntent());
        // Productos opens the scanner again after a code; answering RESULT_CANCELED, as Back does,
        // ends the loop with P001 alone on screen.
        shadowOf(productos).receiveResult(abre(productos, BarCodeActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("P001 1 Producto | Filtros Activos", codigos(productos) + " " + texto(productos, R.id.estado));

        SearchView buscar = (SearchView) MenuItemCompat.getActionView(((Toolbar) productos.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        buscar.setQuery("latex", false);
        // Moves the looper clock on by a second so that delayed work posted by the query runs
        // before the test polls for P003.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        esperar(() -> codigos(productos).equals("P003"));

        productos.findViewById(R.id.fab2).performClick();
        // Both chained dialogs take option 0; the preview then reports the active filters ("SI")
        // and lists P003 with quantity 0.
        elegir(0);
        elegir(0);
        ProductosPreview preview = siguiente(productos, ProductosPreview.class);
        assertTrue(textos(preview.getWindow().getDecorView()).contains("|Filtros: |SI|"));
        assertTrue(textos(preview.getWindow().getDecorView()).contains("|P003|Latex interior blanco 20 l x 0|$45.200|"));
        assertEquals("Lista_de_precios.pdf", compartido(preview).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(descargado("Lista_de_precios.pdf").length() > 0);
    }

    private Productos productos(UsuarioModel u, int mode, ClienteModel cliente) throws Exception {
        // mode picks the kind of list: 1 prices, 0 stock, 2 starred, 3 most ordered.
        Intent i = new Intent().putExtra("usuario", u).putExtra("mode", mode).putExtra("cliente", cliente);
        Productos p = Robolectric.buildActivity(Productos.class, i).setup().get();
        esperar(() -> codigos(p).length() > 0);
        return p;
    }

    /** Codes of the products on screen, in order. */
    private static String codigos(Productos p) throws Exception {
        // Reads the private adapter through reflection and returns "" until one is set, which is
        // what the waits poll for.
        Field f = Productos.class.getDeclaredField("adapter");
        f.setAccessible(true);
        StringBuilder b = new StringBuilder();
        if (f.get(p) != null) {
            for (ProductModel m : ((ProductAdapter) f.get(p)).getItems()) b.append(m.getIdentificador()).append(' ');
        }
        return b.toString().trim();
    }

    private static String cargado(Productos p, String esperado) throws Exception {
        try {
            esperar(() -> codigos(p).equals(esperado));
        } catch (AssertionError e) {
            // On timeout the AssertionError is rethrown with the codes and status on screen, so a
            // failure shows what was actually loaded.
            throw new AssertionError(codigos(p) + " " + texto(p, R.id.estado));
        }
        return texto(p, R.id.estado);
    }

    @Test
    public void precioPorListaStockPorModoYFiltros() throws Exception {
        UsuarioModel u = sincronizar();
        // prices of the customer's list (C002: list 2); mode 1 shows no stock
        Productos precios = productos(u, 1, cliente("C002"));
        String fila = textos(fila((RecyclerView) precios.findViewById(R.id.reciclador), "P003"));
        // C002 uses price list 2, so P003 shows $43.000 instead of the $45.200 of the default
        // list.
        assertTrue(fila, fila.matches("Latex interior blanco 20 l\\|P003\\|Precio [Ll]ista: \\|\\$43.000\\|.*"));
        assertFalse(fila.contains("Stock"));

        // stock list: MOSTRARSTOCK 1 shows the quantity; the stock filter cycles with, without, all
        Productos stock = productos(u, 0, new ClienteModel());
        assertTrue(textos(fila((RecyclerView) stock.findViewById(R.id.reciclador), "P003")).contains("|Stock: |25|"));
        // The stock filter cycles through three states: with stock (3 products), without stock
        // (P004) and back to all four.
        stock.findViewById(R.id.filter_stock).performClick();
        assertEquals("3 Productos | Filtros Activos", cargado(stock, "P003 P002 P001"));
        stock.findViewById(R.id.filter_stock).performClick();
        assertEquals("1 Producto | Filtros Activos", cargado(stock, "P004"));
        stock.findViewById(R.id.filter_stock).performClick();
        assertEquals("4 Productos", cargado(stock, "P004 P003 P002 P001"));
        // rubro, then especie (filtroa)
        stock.findViewById(R.id.filter).performClick();
        marcar(R.id.rec_rubros, "FERRETERIA");
        aceptar();
        assertEquals("2 Productos | Filtros Activos", cargado(stock, "P002 P001"));
        // filter4 brings back all four products before the especie dialog under filter3 narrows
        // the list to LATEX.
        stock.findViewById(R.id.filter4).performClick();
        cargado(stock, "P004 P003 P002 P001");
        stock.findViewById(R.id.filter3).performClick();
        marcar(R.id.rec_rubros, "LATEX");
        aceptar();
        cargado(stock, "P003");

        // estrella: only the products marked so
        assertEquals("2 Productos", cargado(productos(u, 2, new ClienteModel()), "P003 P001"));
    }

    @Test
    public void masPedidosSeOrdenanPorEstprodpedYSeFiltranPorCliente() throws Exception {
        Productos p = productos(sincronizar(), 3, new ClienteModel());
        // quantities of estprodped: P004 300 (C002), P001 120 and P003 8 (C001); P002 never ordered
        assertEquals("P004 P001 P003", codigos(p));
        HorizontalBarChart barras = (HorizontalBarChart) p.findViewById(R.id.chart);
        // The bar labels run the other way, from the smallest quantity to the largest.
        assertEquals("[Latex interior blanco 20 l, Tornillo autoperforante 10 mm x100, Cemento portland 50 kg]", barras.getData().getXVals().toString());
        float total = 0;
        for (Entry e : ((PieChart) p.findViewById(R.id.piechart)).getData().getDataSet().getYVals()) total += e.getVal();
        // The pie's values add up to 300 + 120 + 8 = 428.
        assertEquals(428f, total, 0f);

        p.findViewById(R.id.filter5).performClick();
        marcar(R.id.rec_lista, "Tornillo");
        aceptar();
        // Ticking the "Tornillo" row keeps P001 and P003, the products ordered by C001, and the
        // bar chart follows.
        cargado(p, "P001 P003");
        assertEquals("[Latex interior blanco 20 l, Tornillo autoperforante 10 mm x100]", barras.getData().getXVals().toString());

        // "Generar Preview" of the list by rubro: the charts go to the gallery for the PDF
        p.findViewById(R.id.fab2).performClick();
        // Option 1 in both dialogs groups the preview by rubro and subrubro. The charts are saved
        // as the files "bar" and "pie" in DCIM for the PDF.
        elegir(1);
        elegir(1);
        ProductosPreview preview = siguiente(p, ProductosPreview.class);
        String paginas = textos(preview.getWindow().getDecorView());
        assertTrue(paginas, paginas.contains("|FERRETERIA|TORNILLOS|") && paginas.contains("|PINTURERIA|PINTURAS|"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(new File(dcim, "bar").length() > 0 && new File(dcim, "pie").length() > 0);
    }
}

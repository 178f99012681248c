package rennovo.lf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import helper.HelperApp;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import server.StubServer;
import servicios.ServicePendingData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidosTest extends ConServidor {

    @Before
    public void log() {
        ShadowLog.stream = System.out;
        // the order values step 2 keeps in statics start at their defaults, as on a fresh start
        Wizard_order_2_pro.bonificacionsave = 0;
        Wizard_order_2_pro.indexempresa = -1;
    }

    // ------------------------------------------------------------ the program's own paths

    /** Logs in as the role-2 user (as LoginTest) and opens Main → VENTAS → PEDIDOS (or PEDIDOS ACOPIO). */
    private Activity menu(boolean acopio) throws Exception {
        return menu(acopio, "admin@empresa.example", "admin123");
    }

    private Activity menu(boolean acopio, String mail, String clave) throws Exception {
        Main main = Robolectric.buildActivity(Main.class, login(mail, clave)).setup().get();
        main.findViewById(R.id.btn_ventas).performClick();
        VentasMenu ventas = Robolectric.buildActivity(VentasMenu.class, abre(main, VentasMenu.class)).setup().get();
        ventas.findViewById(acopio ? R.id.btn_pedidos_acopio : R.id.btn_pedidos).performClick();
        Class<? extends Activity> c = acopio ? PedidoAcopioMenu.class : PedidoMenu.class;
        return Robolectric.buildActivity(c, abre(ventas, c)).setup().get();
    }

    /** Logs in from Login (the first login of the day syncs the master data); returns the intent that opens Main. */
    private static Intent login(String mail, String clave) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(mail);
        ((EditText) login.findViewById(R.id.etPassword)).setText(clave);
        login.findViewById(R.id.btLogin).performClick();
        return abre(login, Main.class);
    }

    /** EMITIR or CONSULTAR → ClienteLista → the customer of row i (by name: 0 C002, 1 C001, 2 C003). */
    private <T extends Activity> T cliente(Activity menu, int boton, int fila, Class<T> siguiente) throws Exception {
        menu.findViewById(boton).performClick();
        ClienteLista lista = Robolectric.buildActivity(ClienteLista.class, abre(menu, ClienteLista.class)).setup().get();
        tocar(lista(lista), fila);
        return Robolectric.buildActivity(siguiente, abre(lista, siguiente)).setup().get();
    }

    private static RecyclerView lista(Activity a) {
        return (RecyclerView) a.findViewById(R.id.reciclador);
    }

    private static View fila(final RecyclerView lista, final int i) throws Exception {
        esperar(() -> lista.getLayoutManager() != null && lista.getLayoutManager().findViewByPosition(i) != null);
        return lista.getLayoutManager().findViewByPosition(i);
    }

    /** A finger tap on row i (the lists listen to touches, not clicks). */
    private static void tocar(RecyclerView lista, int i) throws Exception {
        View f = fila(lista, i);
        float x = f.getLeft() + f.getWidth() / 3f, y = f.getTop() + f.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        pasar(10);
    }

    private static void pasar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void esperarFilas(final RecyclerView lista, final int n) throws Exception {
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == n);
    }

    /** Waits for the screen's status line (e.g. "4 Productos"). */
    private static void esperarEstado(final Activity a, final String texto) throws Exception {
        esperar(() -> ((TextView) a.findViewById(R.id.estado)).getText().toString().startsWith(texto));
    }

    /** Types a quantity on row i of the product list and presses Done. */
    private static void cantidad(RecyclerView lista, int i, String cant) throws Exception {
        EditText numero = (EditText) fila(lista, i).findViewById(R.id.card_number);
        numero.setText(cant);
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static Toolbar toolbar(Activity a) {
        return (Toolbar) a.findViewById(R.id.toolbar);
    }

    private static void menuItem(Activity a, int id) {
        toolbar(a).getMenu().performIdentifierAction(id, 0);
    }

    /** Types in the toolbar's search field; the screen searches a second after the last key. */
    private static void buscar(Activity a, String texto) {
        SearchView sv = (SearchView) MenuItemCompat.getActionView(toolbar(a).getMenu().findItem(R.id.action_search));
        MenuItemCompat.expandActionView(toolbar(a).getMenu().findItem(R.id.action_search));
        sv.setQuery(texto, false);
        pasar(1100);
    }

    private static Dialog dialogo() {
        pasar(10);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks option i of the latest list dialog (app or support AlertDialog). */
    private static void opcion(int i) {
        Dialog d = dialogo();
        ListView lv = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        pasar(10);
    }

    private static void aceptar() {
        Dialog d = dialogo();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        pasar(10);
    }

    /** Steps 3 and 4 as they come: next in the detail, confirm in the last step; returns the preview's intent. */
    private static Intent confirmar(Activity paso2) throws Exception {
        Wizard_order_3_det det = Robolectric.buildActivity(Wizard_order_3_det.class, abre(paso2, Wizard_order_3_det.class)).setup().get();
        menuItem(det, R.id.action_next);
        Wizard_order_4_fin fin = Robolectric.buildActivity(Wizard_order_4_fin.class, abre(det, Wizard_order_4_fin.class)).setup().get();
        fin.findViewById(R.id.btn_next).performClick();
        aceptar();
        return abre(fin, PedidoPreview.class);
    }

    /** The page of products the p1 wizard shows. */
    private static RecyclerView pagina(Activity w) throws Exception {
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) w.findViewById(R.id.pager2);
        esperar(() -> pager.findViewWithTag("view" + pager.getCurrentItem()) != null);
        return (RecyclerView) pager.findViewWithTag("view" + pager.getCurrentItem()).findViewById(R.id.reciclador);
    }

    private ClienteModel clienteDb(String codigo) {
        for (ClienteModel x : ClienteModel.mapper(db.GetAll("client"), "", false)) if (x.getIdentificador().equals(codigo)) return x;
        return null;
    }

    /** n units of a synced product at the customer's price, as the wizard puts it in the cart. */
    private ProductMinModel producto(ClienteModel c, String codigo, int n) {
        ProductMinModel p = ProductModel.ConvertToProductMinModel(ProductModel.mapper(db.getProductId(c, codigo, false), ctx, c.getListaPre()).get(0));
        p.setNumber(String.valueOf(n));
        return p;
    }

    /** An order of customer C001 with n units of a product, built from the synced data as the wizard builds it. */
    private PedidoModel pedido(String fecha, String producto, int n) {
        PedidoModel pe = new PedidoModel();
        pe.setClient(clienteDb("C001"));
        ProductMinModel p = producto(pe.getClient(), producto, n);
        pe.setDate(fecha);
        pe.setTotalCost(String.valueOf(n * Double.parseDouble(p.getPrice())));
        pe.setProductMinModel(new ProductMinModel[]{p});
        return pe;
    }

    /** The order as the server keeps it after an earlier send: id, number, estado "0" and the posted JSON. */
    private void enServidor(PedidoModel p, String id) {
        p.setNroPedido("0001-000000" + id);
        Map<String, Object> fila = new HashMap<>();
        fila.put("id", id);
        fila.put("numero", p.getNroPedido());
        fila.put("estado", "0");
        fila.put("json", new HelperApp<PedidoModel>(ctx).convertToJson(p));
        server.agregar("pedidos", fila);
    }

    /** The options of row i of the orders list (PedidoAdapter → PendingDialog). */
    private static void opciones(RecyclerView lista, int fila, int opcion) throws Exception {
        fila(lista, fila).findViewById(R.id.opciones).performClick();
        opcion(opcion);
    }

    private Map<String, Object> ultimo(String tabla) {
        return server.filas(tabla).get(server.filas(tabla).size() - 1);
    }

    // ------------------------------------------------------------ jobs

    /** Emit an order through the online wizard and see it stored by the server and previewed. */
    @Test
    public void emitirPedido() throws Exception {
        Wizard_order_2_pro w = cliente(menu(false), R.id.btn_epedidos, 1, Wizard_order_2_pro.class);
        RecyclerView productos = lista(w);
        esperarEstado(w, "4 Productos");
        cantidad(productos, 0, "3");                       // P001 x3
        buscar(w, "martillo");
        esperarEstado(w, "1 Producto | Filtros");
        fila(productos, 0).findViewById(R.id.btn_mas).performClick();   // P002 x1
        fila(productos, 0).findViewById(R.id.opciones).performClick();
        opcion(3);                                        // Descuentos
        aceptar();
        assertEquals(w.getString(R.string.dialog_descuentos_toast), ShadowToast.getTextOfLatestToast());
        TableLayout tabla = (TableLayout) dialogo().findViewById(R.id.table);
        ((CheckBox) ((TableRow) tabla.getChildAt(1)).getChildAt(3)).setChecked(true);   // 10 u. at 5 %
        aceptar();

        menuItem(w, R.id.item_count);
        Wizard_order_3_det det = Robolectric.buildActivity(Wizard_order_3_det.class, abre(w, Wizard_order_3_det.class)).setup().get();
        RecyclerView items = lista(det);
        esperarFilas(items, 2);
        fila(items, 1).findViewById(R.id.opciones).performClick();
        opcion(1);                                        // Modificar cantidad (P002)
        ((EditText) dialogo().findViewById(R.id.cantidad)).setText("12");
        aceptar();
        fila(items, 0).findViewById(R.id.opciones).performClick();
        opcion(2);                                        // Eliminar (P001)
        aceptar();
        esperarFilas(items, 1);

        menuItem(det, R.id.action_next);
        Wizard_order_4_fin fin = Robolectric.buildActivity(Wizard_order_4_fin.class, abre(det, Wizard_order_4_fin.class)).setup().get();
        ((Spinner) fin.findViewById(R.id.spinnerAddress)).setSelection(1);
        ((Spinner) fin.findViewById(R.id.spinnerCondicionVenta)).setSelection(1);
        fin.findViewById(R.id.tvDateValue).performClick();
        DatePickerDialog fecha = (DatePickerDialog) dialogo();
        fecha.updateDate(2099, 0, 15);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) fin.findViewById(R.id.tvComment)).setText("Entregar por la mañana, +2 cajas");
        fin.findViewById(R.id.btn_next).performClick();
        aceptar();                                        // ¿Desea enviar el pedido?

        Intent preview = abre(fin, PedidoPreview.class);
        PedidoModel pedido = preview.getParcelableExtra("pedido");
        assertEquals("0001-00000001", pedido.getNroPedido());
        assertEquals(1, server.filas("pedidos").size());
        String json = (String) ultimo("pedidos").get("json");
        assertTrue(json, json.contains("\"sheepingDate\":\"15-01-2099\"") && json.contains("Entregar por la ma") && json.contains("+2 cajas"));
        assertEquals(1, pedido.getProductMinModel().length);
        assertTrue(json, json.contains("\"number\":\"12\"") && json.contains("\"dto\":5.0"));
        Robolectric.buildActivity(PedidoPreview.class, preview).setup();
    }

    /** The p1 wizard (user whose visualpedido is "2") with the synced products, a rubro filter and a scanned code. */
    @Test
    public void emitirPedidoConProductosLocales() throws Exception {
        Wizard_order_2_pro_p1 w = cliente(menu(false, "vista@empresa.example", "vista123"), R.id.btn_epedidos, 1, Wizard_order_2_pro_p1.class);
        esperarEstado(w, "4 Productos");
        w.findViewById(R.id.filter).performClick();
        RecyclerView rubros = (RecyclerView) dialogo().findViewById(R.id.rec_rubros);
        fila(rubros, rubroFila(rubros, "ferreteria")).performClick();
        aceptar();
        esperarEstado(w, "2 Productos | Filtros Activos");
        fila(pagina(w), 0).findViewById(R.id.btn_mas).performClick();    // a FERRETERIA product x1

        menuItem(w, R.id.action_barcode);
        Intent scanner = abre(w, BarCodeActivity.class);
        BarCodeActivity camara = Robolectric.buildActivity(BarCodeActivity.class, scanner).setup().get();
        camara.handleResult(new com.google.zxing.Result("7790000000035", null, null, com.google.zxing.BarcodeFormat.EAN_13));
        shadowOf(w).receiveResult(scanner, shadowOf(camara).getResultCode(), shadowOf(camara).getResultIntent());
        ((EditText) dialogo().findViewById(R.id.cantidad)).setText("2");   // P003 x2
        aceptar();

        w.findViewById(R.id.fab2).performClick();
        Intent preview = confirmar(w);
        String json = (String) ultimo("pedidos").get("json");
        assertEquals(2, ((PedidoModel) preview.getParcelableExtra("pedido")).getProductMinModel().length);
        assertTrue(json, json.contains("\"identificador\":\"P003\"") && json.contains("\"number\":\"2\""));
    }

    private static int rubroFila(RecyclerView lista, String rubro) throws Exception {
        for (int i = 0; ; i++) if (((CheckBox) fila(lista, i)).getText().toString().equalsIgnoreCase(rubro)) return i;
    }

    /** An acopio order goes to /apphon/acopios/insert and CONSULTAR of the acopio menu lists it. */
    @Test
    public void emitirPedidoAcopio() throws Exception {
        Activity menu = menu(true);
        Wizard_order_2_pro w = cliente(menu, R.id.btn_epedidos, 1, Wizard_order_2_pro.class);
        esperarEstado(w, "4 Productos");
        cantidad(lista(w), 0, "5");                      // P001 x5
        menuItem(w, R.id.item_count);
        Intent preview = confirmar(w);
        assertTrue(((PedidoModel) preview.getParcelableExtra("pedido")).isIsacopio());
        assertEquals(0, server.filas("pedidos").size());
        assertEquals("0001-00000001", ultimo("acopios").get("numero"));
        assertTrue(((String) ultimo("acopios").get("json")).contains("\"isacopio\":true"));
        Wizard_pending_order_1 consulta = cliente(menu, R.id.btn_cpedidos, 1, Wizard_pending_order_1.class);
        esperarEstado(consulta, "1 Pedido Acopio");       // /apphon/consultar/acopios
        assertEquals("PEDIDO ACOPIO | 0001-00000001", ((TextView) fila(lista(consulta), 0).findViewById(R.id.card_title)).getText().toString());
    }

    /** With the server stopped the order stays as a pending PED row; ServicePendingData sends it once the server is back. */
    @Test
    public void pedidoSinServidorQuedaPendienteYSeEnviaDespues() throws Exception {
        Wizard_order_2_pro w = cliente(menu(false), R.id.btn_epedidos, 1, Wizard_order_2_pro.class);
        esperarEstado(w, "4 Productos");
        cantidad(lista(w), 0, "2");
        menuItem(w, R.id.item_count);
        int puerto = server.port();
        server.stop();
        Intent preview = confirmar(w);
        assertFalse(preview.getBooleanExtra("share", true));
        ClienteModel cliente = preview.getParcelableExtra("cliente");
        assertEquals(1, db.GetPedidosFromClient(cliente, false).size());

        server = StubServer.start(puerto, Paths.get("stubs/server/seed.json"));
        ctx.startService(new Intent(ctx, ServicePendingData.class));
        esperar(() -> server.filas("pedidos").size() == 1 && db.GetPedidosFromClient(cliente, false).isEmpty());
    }

    /** Consult the customer's orders (server and local), filter by date, Detalle, Editar and Borrar. */
    @Test
    public void consultarEditarYBorrarPedidos() throws Exception {
        Activity menu = menu(false);
        esperarTareas();   // the login's resend of pending data has ended
        PedidoModel remoto = pedido("2024-05-10 10:00:00", "P001", 2);
        enServidor(remoto, "50");
        String hoy = StubServer.ahora();
        PedidoModel local = pedido(hoy, "P002", 1);
        db.InsertPendingData(hoy, new HelperApp<PedidoModel>(ctx).convertToJson(local), "PED", hoy, "Enviar");

        Wizard_pending_order_1 w = cliente(menu, R.id.btn_cpedidos, 1, Wizard_pending_order_1.class);
        RecyclerView pedidos = lista(w);
        esperarEstado(w, "2 Pedidos");
        menuItem(w, R.id.action_filtro);
        w.findViewById(R.id.filter).performClick();
        opcion(0);                                        // Hoy
        esperarEstado(w, "1 Pedido | Filtros Activos");
        w.findViewById(R.id.quitarfiltros).performClick();
        esperarEstado(w, "2 Pedidos");

        opciones(pedidos, 0, 1);                          // Detalle (Editar,Detalle,Borrar)
        assertEquals("0001-00000050", ((PedidoModel) abre(w, PedidoPreview.class).getParcelableExtra("pedido")).getNroPedido());

        opciones(pedidos, 0, 0);                          // Editar
        Wizard_order_2_pro editar = Robolectric.buildActivity(Wizard_order_2_pro.class, abre(w, Wizard_order_2_pro.class)).setup().get();
        esperarEstado(editar, "4 Productos");
        cantidad(lista(editar), 0, "7");
        menuItem(editar, R.id.item_count);
        confirmar(editar);
        esperar(() -> ((String) ultimo("pedidos").get("json")).contains("\"number\":\"7\""));
        assertEquals("50", ultimo("pedidos").get("id"));

        esperarEstado(w, "2 Pedidos");
        opciones(pedidos, 1, 3);                          // Borrar the local one (Enviar,Editar,Detalle,Borrar)
        aceptar();
        assertTrue(db.GetPedidosFromClient(local.getClient(), false).isEmpty());
        opciones(pedidos, 0, 2);                          // Borrar the server's
        aceptar();
        esperar(() -> server.filas("pedidos").isEmpty());
    }

    /** Import a previous order into the p1 cart (action_volcado → Wizard_pending_order_1 for result). */
    @Test
    public void volcarPedidoAnteriorAlCarrito() throws Exception {
        Activity menu = menu(false, "vista@empresa.example", "vista123");
        enServidor(pedido("2024-05-10 10:00:00", "P003", 3), "60");
        Wizard_order_2_pro_p1 w = cliente(menu, R.id.btn_epedidos, 1, Wizard_order_2_pro_p1.class);
        esperarEstado(w, "4 Productos");
        menuItem(w, R.id.action_volcado);
        opcion(0);                                        // Volcar Pedidos
        Intent consulta = abre(w, Wizard_pending_order_1.class);
        Wizard_pending_order_1 lista = Robolectric.buildActivity(Wizard_pending_order_1.class, consulta).setup().get();
        fila(lista(lista), 0).performClick();
        aceptar();                                        // ¿Desea realizar el vuelco...? SI
        assertTrue(lista.isFinishing());
        // a role-2 user's wizard closes when the list opens (doStuff), so the host hands it the result
        shadowOf(w).receiveResult(consulta, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        String msj = ((TextView) dialogo().findViewById(android.R.id.message)).getText().toString();
        assertTrue(msj, msj.startsWith("Se agregaron 1 producto al actual pedido"));
    }

    // ------------------------------------------------------------ rules

    /** The price is the one of the customer's list and version, in the synced table and in the server's page; no row → 0. */
    @Test
    public void precioSegunListaDelCliente() throws Exception {
        login("admin@empresa.example", "admin123");
        ClienteModel c1 = clienteDb("C001"), c2 = clienteDb("C002");
        assertEquals(1250, Double.parseDouble(producto(c1, "P001", 1).getPrice()), 0);
        assertEquals(1190, Double.parseDouble(producto(c2, "P001", 1).getPrice()), 0);

        org.json.JSONObject r = new org.json.JSONObject(new String(new java.net.URL("http://127.0.0.1:" + server.port()
                + "/apphon/buscarproductos?cliente=C002&desde=0&hasta=10").openStream().readAllBytes(), "UTF-8"));
        java.util.List<ProductModel> pagina = ProductModel.mapper(r.getJSONArray("productos"), r.getJSONArray("dlistapr"),
                r.getJSONArray("stock"), r.getJSONArray("dtoauto"), c2.getListaPre(), c2.getVersion());
        assertEquals("P001", pagina.get(0).getIdentificador());
        assertEquals(1190, Double.parseDouble(pagina.get(0).getPrice()), 0);
        assertEquals(1439.9, Double.parseDouble(pagina.get(0).getDescription()), 0.001);    // + IVA 21 %
        assertEquals("0", ProductModel.mapper(r.getJSONArray("productos"), r.getJSONArray("dlistapr"),
                r.getJSONArray("stock"), r.getJSONArray("dtoauto"), "9", "1").get(0).getPrice());
    }

    /** Discounts apply one on what the previous left, and the customer's scale follows the quantity typed on the card. */
    @Test
    public void descuentosEnCascadaPorCantidad() throws Exception {
        Wizard_order_2_pro w = cliente(menu(false), R.id.btn_epedidos, 1, Wizard_order_2_pro.class);
        esperarEstado(w, "4 Productos");
        android.widget.TextView descuentos = (TextView) fila(lista(w), 0).findViewById(R.id.descuentos);
        cantidad(lista(w), 0, "9");                       // P001 at 1250: below the first step
        assertEquals("$" + HelperApp.getFormatMonto(0), descuentos.getText().toString());
        cantidad(lista(w), 0, "10");                      // 5 %
        assertEquals("$" + HelperApp.getFormatMonto(62.5) + " | 5%", descuentos.getText().toString());
        cantidad(lista(w), 0, "60");                      // 10 % then 2 %: 1250 → 1125 → 1102,50
        assertEquals("$" + HelperApp.getFormatMonto(147.5) + " | 10%+2%", descuentos.getText().toString());
        assertEquals(14.5, HelperApp.getDescuento(100, 10, 5, 0), 0.001);
    }

    /** Step 3 opened for customer C002 (list 2, bonificación 5 %) as its screen shows it. */
    private Wizard_order_3_det detalle(Intent main, ProductMinModel... productos) throws Exception {
        Intent i = new Intent(ctx, Wizard_order_3_det.class).putExtra("cliente", clienteDb("C002"))
                .putExtra("usuario", (android.os.Parcelable) main.getParcelableExtra("usuario")).putExtra("mode", "Enviar")
                .putParcelableArrayListExtra("productos min", new java.util.ArrayList<>(java.util.Arrays.asList(productos)));
        return Robolectric.buildActivity(Wizard_order_3_det.class, i).setup().get();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Total = Σ (price − discount) × qty − bonificación (per unit, rounded) + IVA on the bonified net; a 100 % line adds nothing. */
    @Test
    public void totalesConBonificacion() throws Exception {
        Intent main = login("admin@empresa.example", "admin123");
        ClienteModel c2 = clienteDb("C002");
        ProductMinModel p = producto(c2, "P001", 2), regalo = producto(c2, "P002", 1);
        p.setDescuento1(10);                              // 1190 − 119 = 1071
        regalo.setDescuento1(100);
        Wizard_order_3_det det = detalle(main, p, regalo);
        // bonificación 5 %: 53,55 per unit; IVA 21 % of 1017,45 = 213,66 per unit
        assertEquals("5%", texto(det, R.id.bonificacion));
        assertEquals("$" + HelperApp.getFormatMonto(107.1), texto(det, R.id.bonificacion2));
        assertEquals("$" + HelperApp.getFormatMonto(2142 - 107.1 + 427.32), texto(det, R.id.tvTotal));

        det.findViewById(R.id.ic_editar).performClick();  // bonificación 10 %: 107,10 and 202,42 per unit
        ((EditText) dialogo().findViewById(R.id.boni)).setText("10");
        aceptar();
        aceptar();                                        // ¿Confirma la nueva bonificación?
        assertEquals("$" + HelperApp.getFormatMonto(214.2), texto(det, R.id.bonificacion2));
        assertEquals("$" + HelperApp.getFormatMonto(2142 - 214.2 + 404.84), texto(det, R.id.tvTotal));
    }

    /** InputFilterMinMax(0, 100) on the bonificación field: numbers in range pass, the rest leave the field as it was. */
    @Test
    public void limitesDeInputFilterMinMax() throws Exception {
        Intent main = login("admin@empresa.example", "admin123");
        Wizard_order_3_det det = detalle(main, producto(clienteDb("C002"), "P001", 1));
        det.findViewById(R.id.ic_editar).performClick();
        EditText boni = (EditText) dialogo().findViewById(R.id.boni);
        String[][] casos = {{"100", "100"}, {"0", "0"}, {"12.5", "12.5"}, {"100.5", ""}, {"150", ""}, {"-1", ""}, {"abc", ""}};
        for (String[] c : casos) {
            boni.setText(c[0]);
            assertEquals(c[0], c[1], boni.getText().toString());
        }
        // the quote's field, typed key by key: "5.25" locks its length; emptied, a lone "." is taken as 0
        Intent q = new Intent(ctx, Wizard_presupuesto_3_det.class).putExtras(det.getIntent());
        Robolectric.buildActivity(Wizard_presupuesto_3_det.class, q).setup().get().findViewById(R.id.ic_editar).performClick();
        boni = (EditText) dialogo().findViewById(R.id.boni);
        boni.setText("");
        for (char k : "5.25".toCharArray()) boni.append(String.valueOf(k));
        boni.setText("");
        boni.setText(".");
        assertEquals(".", boni.getText().toString());
    }

    /** A selected line is green without its options button; its row reused for an unselected line shows them again. */
    @Test
    public void lineaSeleccionadaYFilaReutilizada() throws Exception {
        Intent main = login("admin@empresa.example", "admin123");
        ClienteModel c2 = clienteDb("C002");
        Wizard_order_3_det det = detalle(main, producto(c2, "P001", 1), producto(c2, "P002", 1));
        opciones(lista(det), 0, 0);                       // select the line
        RecyclerView.Adapter a = lista(det).getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(lista(det), a.getItemViewType(0));
        a.bindViewHolder(h, 0);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.opciones).getVisibility());
        a.bindViewHolder(h, 1);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.opciones).getVisibility());
        assertEquals(Color.WHITE, ((CardView) h.itemView).getCardBackgroundColor().getDefaultColor());
    }

    /** An order belongs to one company: the first internal company is "empresa", another choice goes as "empresainterna"; when required, none is refused. */
    @Test
    public void unaSolaEmpresaPorPedido() throws Exception {
        Intent main = login("admin@empresa.example", "admin123");
        modelos.UsuarioModel u = main.getParcelableExtra("usuario");
        u.getPermisos().setP_pedidos_pedidossolicitar("1121");   // a user who must pick the company
        ClienteModel c1 = clienteDb("C001");
        Intent i = new Intent(ctx, Wizard_order_4_fin.class).putExtra("cliente", c1).putExtra("usuario", u).putExtra("mode", "Enviar")
                .putParcelableArrayListExtra("productsMin", new java.util.ArrayList<>(java.util.Collections.singletonList(producto(c1, "P001", 1))))
                .putExtra("total", HelperApp.getFormatMonto(1512.5)).putExtra("items", "1");
        Wizard_order_4_fin fin = Robolectric.buildActivity(Wizard_order_4_fin.class, i).setup().get();
        Spinner empresas = (Spinner) fin.findViewById(R.id.spinnerEmpresas);
        assertEquals(3, empresas.getCount());             // "", 1 and 2
        empresas.setSelection(0);
        fin.findViewById(R.id.btn_next).performClick();
        assertEquals("Debe seleccionar una empresa.", ShadowToast.getTextOfLatestToast());
        empresas.setSelection(2);
        fin.findViewById(R.id.btn_next).performClick();
        aceptar();
        abre(fin, PedidoPreview.class);
        String json = (String) ultimo("pedidos").get("json");
        assertTrue(json, json.contains("\"empresa\":\"1\"") && json.contains("\"empresainterna\":\"2\""));
    }
}

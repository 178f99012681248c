/*
 * Robolectric end-to-end tests of the customer screens against the stub server from ConServidor.
 * They cover listing with search, the province and locality filter, the PDF preview and delivery
 * addresses; creating a customer from a QR that names a fiscal-data page and from a map point;
 * editing; sending locations; the form rules; and offline creation sent later. Each scenario logs
 * in through menuClientes, then moves between activities by building each one from the intent abre
 * returns for it. Checks read the server's stored rows through server.filas and the local database
 * through db, and each asynchronous step is awaited by polling a condition with esperar.
 */
package rennovo.lf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import base.BaseActivity;
import helper.HelperApp;
import helper.HelperSync;
import modelos.ClienteModel;
import modelos.LocalizationModel;
import servicios.ServicePendingData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers: consult, create, modify, location; the seed's FORMCLIOBL is 112221112220222222222. */
@Config(qualifiers = "h2000dp")
public class ClientesTest extends ConServidor {

    /** Login as the role-2 user, Main, CLIENTES: the customers menu. */
    private EclientesMenu menuClientes() throws Exception {
        // Logs in with the seed's role-2 account. Main is then built from the intent Login
        // started.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText("admin@empresa.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("admin123");
        login.findViewById(R.id.btLogin).performClick();
        Main main = Robolectric.buildActivity(Main.class, abre(login, Main.class)).setup().get();
        main.findViewById(R.id.btn_eclientes).performClick();
        return pantalla(main, EclientesMenu.class);
    }

    /**
     * Builds the requested activity from the intent desde started toward it, and takes it through
     * setup so its views exist.
     */
    private static <T extends Activity> T pantalla(Activity desde, Class<T> clase) throws Exception {
        return Robolectric.buildActivity(clase, abre(desde, clase)).setup().get();
    }

    /** Waits until the list shows that many rows. */
    private static RecyclerView lista(Activity a, int id, int cantidad) throws Exception {
        final RecyclerView r = (RecyclerView) a.findViewById(id);
        // Both the adapter count and the laid-out child count must match, because fila and tocar
        // read child views, not adapter items.
        esperar(() -> r.getAdapter() != null && r.getAdapter().getItemCount() == cantidad && r.getChildCount() == cantidad);
        return r;
    }

    /** The row of the customer with that name. */
    private static View fila(RecyclerView r, String nombre) {
        for (int i = 0; i < r.getChildCount(); i++) {
            // Matching is by substring of card_title, so "Corralon" finds "Corralon San Martin".
            if (((TextView) r.getChildAt(i).findViewById(R.id.card_title)).getText().toString().contains(nombre)) return r.getChildAt(i);
        }
        // A missing name fails the test with that name as the message.
        throw new AssertionError(nombre);
    }

    private static void tocar(RecyclerView r, View v) {
        long t = SystemClock.uptimeMillis();
        // Sends a DOWN and an UP event 50 ms apart at the row's center, in the RecyclerView's own
        // coordinates, so the tap goes through the list's touch handling.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static DialogFragment dialogo(Activity a, String tag) throws Exception {
        // Polls until the fragment with that tag is attached, because dialog fragments are added
        // through transactions that may not have run yet.
        esperar(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private static void aceptar() {
        // Acts only on the most recently shown AlertDialog, so it must directly follow the step
        // that opened it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The form field whose label (without the required mark) is the given one. */
    private static TextInputLayout etiqueta(Activity a, String etiqueta) {
        LinearLayout li = (LinearLayout) a.findViewById(R.id.li_main);
        for (int i = 0; i < li.getChildCount(); i++) {
            TextInputLayout t = (TextInputLayout) li.getChildAt(i);
            // Required fields carry a " *" suffix in their hint, and stripping it lets one label
            // match both forms. Every child of li_main is cast to TextInputLayout.
            if (String.valueOf(t.getHint()).replace(" *", "").equals(etiqueta)) return t;
        }
        throw new AssertionError(etiqueta);
    }

    private static EditText campo(Activity a, String etiqueta) {
        return etiqueta(a, etiqueta).getEditText();
    }

    /** Starts the screen the activity asked a result of, lets it answer, and hands the answer back. */
    private static <T extends Activity> void resultado(Activity desde, Class<T> clase, Consumer<T> accion) throws Exception {
        Intent pedido = abre(desde, clase);
        T p = Robolectric.buildActivity(clase, pedido).setup().get();
        accion.accept(p);
        // The answering screen must have finished itself, or there is no result to hand back.
        assertTrue(p.isFinishing());
        // Delivers the answer's result code and data to desde together with the original request
        // intent, as onActivityResult would receive them.
        shadowOf(desde).receiveResult(pedido, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** Drawer "Sincronizar", confirmed; waits for the sync to store rows newer than the last one. */
    private static void sincronizar(BaseActivity a) throws Exception {
        // Waits over a second before triggering, so the rows this sync stores can carry a time
        // later than the previous ones.
        Thread.sleep(1100);
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sincronizar));
        // Confirms the dialog that the drawer item opens.
        aceptar();
    }

    private String sincronizado(String codigo) {
        Cursor c = db.Get(codigo, "client");
        // Column 1 holds the stored JSON. An unknown code yields an empty string, so the callers'
        // contains checks return false instead of throwing.
        String json = c.moveToFirst() ? c.getString(1) : "";
        c.close();
        return json;
    }

    private List<ClienteModel> pendientes() {
        // Customers created on the device, read with an empty user argument. Their enable and
        // idweb values track how far sending has got.
        return db.GetClientFromUser("");
    }

    private Map<String, Object> delServidor(String campo, String valor) {
        // Returns the first server row whose field equals valor, or null; callers poll on it until
        // the row appears.
        for (Map<String, Object> c : server.filas("clientes")) if (valor.equals(c.get(campo))) return c;
        return null;
    }

    /** Fills what the seed's FORMCLIOBL asks (cuit, nombre, domicilio, localidad). */
    private static void completar(Activity alta, String cuit, String nombre) {
        campo(alta, "Cuit").setText(cuit);
        campo(alta, "Nombre").setText(nombre);
        campo(alta, "Domicilio").setText("SAN MARTIN 100");
        campo(alta, "Localidad").setText("ROSARIO");
    }

    @Test
    public void consultarClientesBuscarFiltrarDomiciliosYListado() throws Exception {
        EclientesMenu menu = menuClientes();
        menu.findViewById(R.id.btn_consultacliente).performClick();
        final ClienteLista clientes = pantalla(menu, ClienteLista.class);
        // The seed holds three customers.
        RecyclerView r = lista(clientes, R.id.reciclador, 3);

        // search by name
        SearchView buscar = (SearchView) ((Toolbar) clientes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The query is not submitted; the list filters as the text changes.
        buscar.setQuery("corralon", false);
        lista(clientes, R.id.reciclador, 1);
        buscar.setQuery("", false);
        lista(clientes, R.id.reciclador, 3);

        // provincia / localidad filter
        clientes.findViewById(R.id.filter).performClick();
        DialogFragment filtro = dialogo(clientes, "Filtros por Provincia y Localidad");
        ((RecyclerView) filtro.getDialog().findViewById(R.id.rec_rubros)).getChildAt(0).performClick();
        final RecyclerView localidades = (RecyclerView) filtro.getDialog().findViewById(R.id.rec_subrubros);
        esperar(() -> localidades.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            CheckBox c = (CheckBox) localidades.getChildAt(i);
            // Checks only the "la plata" box.
            if (c.getText().toString().equals("la plata")) c.performClick();
        }
        ((AlertDialog) filtro.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lista(clientes, R.id.reciclador, 1);
        // The filtered rows are exposed through the static itemFilter, and only C003 remains.
        assertEquals("C003", ClienteLista.itemFilter.get(0).getIdentificador());

        // the preview lists the filtered customers; share writes Lista_clientes.pdf
        clientes.findViewById(R.id.fabpreview).performClick();
        // The first option of the preview chooser opens ClientesPreview.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final ClientesPreview preview = pantalla(clientes, ClientesPreview.class);
        esperar(() -> preview.findViewById(R.id.preview_items_mostrado) != null);
        // "(1 de 1)" shows the preview holds only the filtered customer.
        assertEquals("(1 de 1)", ((TextView) preview.findViewById(R.id.preview_items_mostrado)).getText().toString());
        File descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        shadowOf(preview).clickMenuItem(R.id.action_share);
        final Intent[] compartir = new Intent[1];
        // Polls the started activities until the share chooser appears. The PDF is checked only
        // after that.
        esperar(() -> (compartir[0] = shadowOf(preview).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(compartir[0].getAction()));
        assertTrue(new File(descargas, "Lista_clientes.pdf").length() > 0);

        // long press, "Ver Domicilios de Entrega": the customer's two addresses
        clientes.onNegativeButtonClickFilter();
        r = lista(clientes, R.id.reciclador, 3);
        fila(r, "Ferreteria").performLongClick();
        ListView opciones = ((AlertDialog) dialogo(clientes, "Sample Fragment").getDialog()).getListView();
        // Item 0 of the long-press menu opens the delivery addresses.
        opciones.performItemClick(opciones.getChildAt(0), 0, 0);
        DomiciliosdeEntregaPreview domicilios = pantalla(clientes, DomiciliosdeEntregaPreview.class);
        lista(domicilios, R.id.reciclador, 2);
        // The header joins the code and the name with " | ".
        assertEquals("C001 | Ferreteria El Tornillo", ((TextView) domicilios.findViewById(R.id.cliente)).getText().toString());
    }

    @Test
    public void altaConQrDeAfipYMapaLlegaAlServidorYVuelveEnLaSincronizacion() throws Exception {
        EclientesMenu menu = menuClientes();
        menu.findViewById(R.id.btn_altacliente).performClick();
        final AMClientesActivity alta = pantalla(menu, AMClientesActivity.class);

        // the AFIP QR names the fiscal-data page; the form is filled from it
        shadowOf(alta).clickMenuItem(R.id.action_qr);
        // The QR text points at the stub server's fiscal page for this cuit, and the form is
        // filled from that page's reply.
        final String qr = "http://127.0.0.1:" + server.port() + "/afip/constancia?cuit=30711122237";
        resultado(alta, BarCodeActivity.class, b -> b.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE)));
        esperar(() -> campo(alta, "Nombre").length() > 0);
        // The plain 11-digit cuit is shown formatted in groups of 2, 8 and 1 digits.
        assertEquals("30-71112223-7", campo(alta, "Cuit").getText().toString());
        assertEquals("DISTRIBUIDORA MEDITERRANEA SRL", campo(alta, "Nombre").getText().toString());
        assertEquals("AV COLON 1500", campo(alta, "Domicilio").getText().toString());
        assertEquals("5000", campo(alta, "Código Postal").getText().toString());
        // Accepts the dialog shown after the fill.
        aceptar();
        // Localidad, required by the seed's rules, is entered by hand.
        campo(alta, "Localidad").setText("CORDOBA");

        // the location chosen on the map
        shadowOf(alta).clickMenuItem(R.id.action_map);
        // The clicked map point comes back to the form as the activity result.
        resultado(alta, MapActivity.class, m -> m.onMapClick(new LatLng(-31.4135, -64.1811)));

        alta.findViewById(R.id.btn_next).performClick();
        // While online, saving sends the new customer straight to the server.
        esperar(() -> delServidor("cuit", "30711122237") != null);
        Map<String, Object> nuevo = delServidor("cuit", "30711122237");
        assertEquals("DISTRIBUIDORA MEDITERRANEA SRL", nuevo.get("nombre"));
        assertEquals("CORDOBA", nuevo.get("localidad"));
        // The latitude reaches the server as text, exactly as clicked.
        assertEquals("-31.4135", nuevo.get("rws_lat"));
        // The local copy stays pending, linked to the server's idweb, until the next sync.
        esperar(() -> pendientes().size() == 1 && nuevo.get("idweb").equals(pendientes().get(0).getIdweb()));

        // the next sync brings it with the server's code; the list shows it once
        sincronizar(menu);
        // The sync stores the customer locally under the code the server assigned.
        esperar(() -> sincronizado((String) nuevo.get("codigo")).contains("DISTRIBUIDORA MEDITERRANEA SRL"));
        menu.findViewById(R.id.btn_consultacliente).performClick();
        ClienteLista clientes = pantalla(menu, ClienteLista.class);
        // Four rows: the three seeded and the new one, with no duplicate from the pending copy.
        lista(clientes, R.id.reciclador, 4);
        assertEquals(nuevo.get("codigo"), clientes.filter(ClienteLista.itemFilter, "MEDITERRANEA").get(0).getIdentificador());
        // Once synced, the pending local copy is gone.
        assertTrue(pendientes().isEmpty());
    }

    @Test
    public void modificarClientePrecargadoLoGuardaElServidor() throws Exception {
        EclientesMenu menu = menuClientes();
        menu.findViewById(R.id.btn_modificacioncliente).performClick();
        ClienteLista clientes = pantalla(menu, ClienteLista.class);
        RecyclerView r = lista(clientes, R.id.reciclador, 3);
        // Tapping the Corralon row opens the edit form with that customer's data loaded.
        tocar(r, fila(r, "Corralon"));
        AMClientesActivity modif = pantalla(clientes, AMClientesActivity.class);
        // The chosen customer is handed to the form through the static clienteStatic.
        assertEquals("C002", ClienteLista.clienteStatic.getIdentificador());
        assertEquals("30-79876543-0", campo(modif, "Cuit").getText().toString());
        assertEquals("Corralon San Martin", campo(modif, "Nombre").getText().toString());

        campo(modif, "Teléfono").setText("0230-442-9999");
        modif.findViewById(R.id.btn_next).performClick();
        // Only the phone changed, and the name must survive the update.
        esperar(() -> "0230-442-9999".equals(delServidor("codigo", "C002").get("telefono")));
        assertEquals("Corralon San Martin", delServidor("codigo", "C002").get("nombre"));
        sincronizar(menu);
        esperar(() -> sincronizado("C002").contains("0230-442-9999"));
    }

    @Test
    public void localizacionDeUnClienteLlegaAlServidorYSaleDePendientes() throws Exception {
        EclientesMenu menu = menuClientes();
        // Builds the model of the seeded customer C002 from its stored row.
        ClienteModel corralon = ClienteModel.mapper(db.Get("C002", "client"), "", true).get(0);
        ClienteModel desconocido = new ClienteModel();
        desconocido.setIdentificador("C999");
        for (ClienteModel c : new ClienteModel[]{corralon, desconocido}) {
            LocalizationModel loc = new LocalizationModel();
            // The pending keys are 1 for the known customer and 2 for C999, which the server does
            // not have.
            loc.setIdentificador(c == corralon ? "1" : "2");
            loc.setClient(c);
            loc.setLat("-34.4600");
            loc.setLng("-58.9100");
            loc.setDate(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            // Each location is sent along with its Gson JSON.
            new HelperSync(menu).SendLocalization(loc, "all", new Gson().toJson(loc));
        }
        esperar(() -> "-34.4600".equals(delServidor("codigo", "C002").get("rws_lat")));
        assertEquals("-58.9100", delServidor("codigo", "C002").get("rws_lng"));
        // Only the known customer produces a stored geolocation.
        assertEquals(1, server.filas("geolocalizaciones").size());
        // only res "1" removes the GEO row: the customer the server does not know stays pending
        esperar(() -> {
            Cursor c = db.GetAll("pending");
            // Column 0 is the pending row's key.
            boolean listo = c.getCount() == 1 && c.moveToFirst() && c.getString(0).equals("2");
            c.close();
            return listo;
        });
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void elFormularioSigueFORMCLIOBLYValidaElCuit() throws Exception {
        // Under the standard cuit check, the first ten digits weighted 5,4,3,2,7,6,5,4,3,2 sum to
        // 81. 81 mod 11 is 4, and 11 minus 4 gives the check digit 7.
        assertTrue(HelperApp.validarCuit("30711122237"));
        assertTrue(HelperApp.validarCuit("20000000019"));   // remainder 1: check digit 9
        // Changing only the check digit fails, and a 10-digit value fails on length.
        assertFalse(HelperApp.validarCuit("30711122236"));
        assertFalse(HelperApp.validarCuit("3071112223"));

        EclientesMenu menu = menuClientes();
        menu.findViewById(R.id.btn_altacliente).performClick();
        AMClientesActivity alta = pantalla(menu, AMClientesActivity.class);
        // "1" required, "2" optional, "0" hidden
        assertEquals("Nombre *", etiqueta(alta, "Nombre").getHint().toString());
        assertEquals("Nombre de Fantasía", etiqueta(alta, "Nombre de Fantasía").getHint().toString());
        // Ingresos Brutos is hidden by a "0" in the seed's rule string.
        assertEquals(View.GONE, etiqueta(alta, "Ingresos Brutos").getVisibility());

        alta.findViewById(R.id.btn_next).performClick();
        // Cuit is checked first; while empty it shows the required-field error.
        assertEquals("Por favor complete este campo obligatorio.", String.valueOf(campo(alta, "Cuit").getError()));
        completar(alta, "30711122237", "");
        alta.findViewById(R.id.btn_next).performClick();
        // Once the cuit is filled its error clears, and the empty name now shows the error.
        assertNull(campo(alta, "Cuit").getError());
        assertEquals("Por favor complete este campo obligatorio.", String.valueOf(campo(alta, "Nombre").getError()));

        completar(alta, "30711122236", "LA NUEVA");
        alta.findViewById(R.id.btn_next).performClick();
        // The right length is not enough; a wrong check digit is refused.
        assertEquals("El cuit ingresado no es válido", String.valueOf(campo(alta, "Cuit").getError()));

        // leaving the field: a cuit of a known customer is refused
        campo(alta, "Cuit").requestFocus();
        campo(alta, "Cuit").setText("30712345671");
        campo(alta, "Nombre").requestFocus();
        assertEquals("Ya existe un cliente con este cuit.", String.valueOf(campo(alta, "Cuit").getError()));
        // Nothing was sent: the server still holds only the three seeded customers.
        assertEquals(3, server.filas("clientes").size());
    }

    @Test
    public void sinConexionQuedaPendienteYServicePendingDataLoEnviaDespues() throws Exception {
        EclientesMenu menu = menuClientes();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // Removing the active network makes the app treat the device as offline; the saved info
        // restores it later.
        shadowOf(cm).setActiveNetworkInfo(null);

        menu.findViewById(R.id.btn_altacliente).performClick();
        AMClientesActivity alta = pantalla(menu, AMClientesActivity.class);
        completar(alta, "20000000019", "LA NUEVA");
        alta.findViewById(R.id.btn_next).performClick();
        esperar(alta::isFinishing);
        // An offline creation stays local with enable "3".
        assertEquals("3", pendientes().get(0).getEnable());
        menu.findViewById(R.id.btn_consultacliente).performClick();
        ClienteLista clientes = pantalla(menu, ClienteLista.class);
        lista(clientes, R.id.reciclador, 4);
        // The offline customer is listed first, ahead of the seeded ones.
        assertEquals("LA NUEVA", ClienteLista.itemFilter.get(0).getName());

        // back online, the pending service (started at login) sends it
        shadowOf(cm).setActiveNetworkInfo(red);
        // The service is started by hand because the test does not log in again.
        ctx.startService(new Intent(ctx, ServicePendingData.class));
        esperar(() -> delServidor("cuit", "20000000019") != null);
        // After the send, enable becomes "2" and the local row takes the server's idweb.
        esperar(() -> "2".equals(pendientes().get(0).getEnable()));
        assertEquals(delServidor("cuit", "20000000019").get("idweb"), pendientes().get(0).getIdweb());
    }
}

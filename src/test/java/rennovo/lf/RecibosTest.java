/*
 * Robolectric tests that drive the receipt screens end to end against the stub server inherited
 * from ConServidor, from login through the menus to issuing, editing, sending and querying
 * receipts, and that also check the totals and selection rules. Each hop between screens takes the
 * intent the previous activity started, gets it through abre, parcels it with entregar and builds
 * the next activity from that copy, so the extras cross the boundary as they would on a device.
 * The field recibo keeps one live receipt screen, and every receipt screen is reopened through
 * recibo(), which destroys the one before it. The assertions read state from three places: the
 * views, the local pending table through db, and the stub's rows through server. menu() has to run
 * first in the flow tests because it performs the login.
 */
package rennovo.lf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import helper.AppConstant;
import helper.HelperApp;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import servicios.ServicePendingData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Receipts against the stub server, on customer C003 "Pintureria Color Sur" of the seed, whose open
 * documents listed by due date are NC 0003-00000002 (1,500, empresa 1), FAC 0003-00000011 (7,500
 * open, empresa 1) and FAC 0003-00000012 (4,000, empresa 2); the stub holds its receipt 0001-00000900.
 */
public class RecibosTest extends ConServidor {

    /**
     * Controller of the receipt screen currently open, or null before the first one is opened. It
     * is kept so recibo() can destroy that screen before building the next.
     */
    private ActivityController<ClienteGeneracionReciboActivity> recibo;

    // ------------------------------------------------------------------ the way through the app

    private static void idle() {
        // Runs the work posted to the main looper, so dialogs, tab changes and adapter updates
        // have settled before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent as the system hands it over: parceled, so the new screen gets copies of the extras. */
    private static Intent entregar(Intent i) {
        // A write and read round trip through a Parcel gives the new screen copies of the extras.
        // Changes the receiving screen makes to its models therefore do not reach the sender's
        // objects.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Parcelable models in the extras are unmarshalled lazily, so the copy needs a class
        // loader that can see the app's model classes.
        copia.setExtrasClassLoader(RecibosTest.class.getClassLoader());
        return copia;
    }

    private static <T extends Activity> T abrir(Activity desde, Class<T> pantalla) throws Exception {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(pantalla, entregar(abre(desde, pantalla))).setup().get();
    }

    /** Logs in as the role-2 user like LoginTest and opens Main → VENTAS → RECIBOS. */
    private ReciboMenu menu() throws Exception {
        // The login uses the role-2 credentials. The screen that follows is opened from the intent
        // Login started, so the click must have completed the login by the time abrir runs.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText("admin@empresa.example");
        ((EditText) login.findViewById(R.id.etPassword)).setText("admin123");
        login.findViewById(R.id.btLogin).performClick();
        Main main = abrir(login, Main.class);
        main.findViewById(R.id.btn_ventas).performClick();
        VentasMenu ventas = abrir(main, VentasMenu.class);
        ventas.findViewById(R.id.btn_recibos).performClick();
        return abrir(ventas, ReciboMenu.class);
    }

    /** Row i of a list, scrolled into view. */
    private static View fila(final RecyclerView lista, final int i) throws Exception {
        // The adapter may fill in asynchronously, so this waits until it has more than i items
        // before scrolling to row i.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > i);
        lista.scrollToPosition(i);
        // Scrolling only requests a layout, so this waits until the row is bound and laid out
        // before returning its view.
        esperar(() -> lista.getLayoutManager().findViewByPosition(i) != null);
        return lista.getLayoutManager().findViewByPosition(i);
    }

    /** EMITIR or CONSULTAR → ClienteLista → C003 (row 2), tapped as a finger does; the screen it opens. */
    private Intent cliente(ReciboMenu menu, int boton, Class<?> siguiente) throws Exception {
        // The button id chooses between emitting and consulting. Either way ClienteLista opens
        // next, and row 2 of that list is C003 of the seed.
        menu.findViewById(boton).performClick();
        ClienteLista clientes = abrir(menu, ClienteLista.class);
        RecyclerView lista = clientes.findViewById(R.id.reciclador);
        View f = fila(lista, 2);
        // getLeft and getTop are relative to the RecyclerView, so x and y mark the centre of the
        // row in the list's own coordinates, which is what its dispatchTouchEvent expects.
        float x = f.getLeft() + f.getWidth() / 2f, y = f.getTop() + f.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 10 ms apart at the same point make a tap delivered through the list's
        // touch handling, rather than a click set directly on the row view.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the intent ClienteLista started toward the requested screen, which the caller
        // then builds.
        return abre(clientes, siguiente);
    }

    /** Opens the receipt screen; the one before it goes, as CLEAR_TOP does. */
    private ClienteGeneracionReciboActivity recibo(Intent i) {
        // Tearing down the earlier controller leaves one receipt screen alive, matching the
        // CLEAR_TOP behaviour named above.
        if (recibo != null) recibo.pause().stop().destroy();
        recibo = Robolectric.buildActivity(ClienteGeneracionReciboActivity.class, entregar(i)).setup();
        return recibo.get();
    }

    /**
     * Selects tab n of the receipt screen (0 documents, 1 payment, 2 summary, as the tests use
     * them) and lets the selection's posted work run.
     */
    private static void tab(Activity a, int n) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(n).select();
        idle();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /** Every text under v, each followed by "|". */
    private static String textos(View v) {
        // EditText and Button extend TextView, so they are caught here too and their children are
        // not visited. Each text is closed with "|", so a caller can match a whole text by
        // wrapping it in "|" on both sides.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup yields the empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(textos(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void escribir(Activity a, int id, String valor) {
        ((EditText) a.findViewById(id)).setText(valor);
    }

    /** The add icon of a PAGO card: the payment screen it opens. */
    private static <T extends Activity> T agregar(Activity r, int card, Class<T> pantalla) throws Exception {
        // The add icon sits inside the card. The payment screen is then built from the intent that
        // click started.
        r.findViewById(card).findViewById(R.id.card_image_add).performClick();
        return abrir(r, pantalla);
    }

    /** A long press on a PAGO card: its list screen, with row i selected. */
    private static <T extends Activity> T ver(Activity r, int card, Class<T> pantalla, int i) throws Exception {
        // The long press opens the card's list screen. Tapping row i selects that payment for a
        // later editar or borrar action.
        r.findViewById(card).performLongClick();
        T lista = abrir(r, pantalla);
        fila((RecyclerView) lista.findViewById(R.id.reciclador), i).performClick();
        return lista;
    }

    /** Borrar on a list screen, confirmed, then its back arrow: the receipt screen again. */
    private ClienteGeneracionReciboActivity borrar(Activity lista) throws Exception {
        // After the delete action, confirmar accepts the confirmation dialog it shows.
        shadowOf(lista).clickMenuItem(R.id.action_borrar);
        confirmar();
        Toolbar t = lista.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is its ImageButton child, so clicking every ImageButton
        // child presses back. The receipt screen is then rebuilt from the intent that press
        // started.
        for (int k = 0; k < t.getChildCount(); k++) if (t.getChildAt(k) instanceof ImageButton) t.getChildAt(k).performClick();
        return recibo(abre(lista, ClienteGeneracionReciboActivity.class));
    }

    /** The check action of a payment screen: back on the receipt screen's PAGO tab. */
    private ClienteGeneracionReciboActivity aceptar(Activity pago) throws Exception {
        // Accepting a payment screen starts the receipt screen with the updated lists. Opening it
        // through recibo() replaces the earlier receipt screen.
        shadowOf(pago).clickMenuItem(R.id.action_check);
        return recibo(abre(pago, ClienteGeneracionReciboActivity.class));
    }

    /** Taps a date field and picks that day in the date dialog it opens. */
    private static void fecha(View campo, Calendar dia) {
        campo.performClick();
        idle();
        // The click is expected to have opened a DatePickerDialog, and it is the latest dialog.
        // The cast fails if the field opened anything else.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        // The positive button then delivers the date to the field's listener.
        d.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A date relative to now: 0 is today, 10 is ten days ahead.
     */
    private static Calendar enDias(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    /** The positive button of the latest dialog. */
    private static void confirmar() {
        // Some screens use the framework AlertDialog and others the support-library one. The two
        // share no type that exposes getButton, hence the branch.
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Picks the entry with that text in the latest list dialog. */
    private static void opcion(String texto) {
        idle();
        // The latest dialog must be a support AlertDialog with a list. Each entry is compared
        // through its toString, and every entry with equal text is clicked.
        ListView lv = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            if (lv.getAdapter().getItem(k).toString().equals(texto)) shadowOf(lv).performItemClick(k);
        }
        idle();
    }

    /** The options button of the receipt listed with that number, then the option. */
    private static void accion(RecyclerView lista, String nro, String opcion) throws Exception {
        // Rows are visited one by one through fila, which scrolls each into view, because rows off
        // screen have no view to read the title from.
        for (int k = 0; k < lista.getAdapter().getItemCount(); k++) {
            View f = fila(lista, k);
            if (texto(f, R.id.card_title).equals("RECIBO | " + nro)) {
                f.findViewById(R.id.opciones).performClick();
                opcion(opcion);
                return;
            }
        }
        // The list has no receipt with that number.
        throw new AssertionError("no está " + nro);
    }

    /**
     * Counts rows of the local pending table by type. The tests treat "REC" as a receipt waiting
     * to be sent and "REC_ENV" as one already sent.
     */
    private int pendientes(String tipo) {
        Cursor c = db.GetAll("pending");
        int n = 0;
        while (c.moveToNext()) if (tipo.equals(c.getString(2))) n++;
        c.close();
        return n;
    }

    private ReciboModel enServidor(int fila) {
        // Each stub row keeps the received receipt as JSON under "json". In these tests row 0 is
        // the seed's 0001-00000900 and row 1 the first receipt sent by the device.
        return new Gson().fromJson(String.valueOf(server.filas("recibos").get(fila).get("json")), ReciboModel.class);
    }

    /** Models from (lenient) JSON, as the screens receive them. */
    private static <T> ArrayList<T> modelos(Class<T> clase, String... json) {
        ArrayList<T> l = new ArrayList<>();
        // Gson's fromJson(String) reads leniently, so the unquoted keys and single-quoted strings
        // used in the tests parse. Fields left out keep their defaults.
        for (String j : json) l.add(new Gson().fromJson(j, clase));
        return l;
    }

    /** A new receipt for a walk-in customer, without the way through the menus (rule tests). */
    private Intent nuevoRecibo() {
        // The empty ClienteModel stands for a customer with no data. The user extra carries the
        // same role-2 login used by menu().
        return new Intent(ctx, ClienteGeneracionReciboActivity.class)
                .putExtra("usuario", usuario("admin@empresa.example", "admin123", "2", "1"))
                .putExtra("cliente", new ClienteModel());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void emitirRecibo() throws Exception {
        // Emission for C003 through the real menus. The customer's three open documents are listed
        // by due date.
        ClienteGeneracionReciboActivity r = recibo(cliente(menu(), R.id.btn_erecibos, ClienteGeneracionReciboActivity.class));
        RecyclerView comprobantes = r.findViewById(R.id.reciclador);
        // Rows 0 and 1 are the empresa-1 credit note and invoice. Row 2 belongs to empresa 2, so
        // tapping it raises the one-company dialog.
        fila(comprobantes, 0).performClick();
        fila(comprobantes, 1).performClick();
        fila(comprobantes, 2).performClick();
        assertEquals(3, comprobantes.getAdapter().getItemCount());
        assertEquals("Los comprobantes seleccionados deben pertenecer todos a la misma empresa.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirmar();
        tab(r, 1);
        // The invoice's 7,500 less the 1,500 credit note gives 6,000 to collect. Nothing has been
        // paid yet, so the balance equals the total.
        assertEquals("Cant. Comprobantes a Cobrar: 2\nImporte Total a Cobrar: $6.000\nImporte Total Ingresado: $0\nSaldo a Cobrar: $6.000",
                texto(r, R.id.progressBarTextMedioPago));

        ClienteEreciboMediopagoEfectivo efectivo = agregar(r, R.id.cardViewEfectivo, ClienteEreciboMediopagoEfectivo.class);
        // The cash amount starts at the outstanding balance, 6000.00.
        assertEquals("6000.00", texto(efectivo, R.id.add_efectivo_importe));
        // An empty amount is refused with a field error and the screen stays open. The test then
        // enters 1,000 and accepts.
        escribir(efectivo, R.id.add_efectivo_importe, "");
        shadowOf(efectivo).clickMenuItem(R.id.action_check);
        assertEquals("Debe ingresar un importe", ((EditText) efectivo.findViewById(R.id.add_efectivo_importe)).getError().toString());
        escribir(efectivo, R.id.add_efectivo_importe, "1000");
        r = aceptar(efectivo);
        assertEquals("Total ingresado: $ 1.000", texto(r.findViewById(R.id.cardViewEfectivo), R.id.card_total));

        ClienteEreciboMediopagoCheque cheque = agregar(r, R.id.cardViewCheque, ClienteEreciboMediopagoCheque.class);
        Spinner bancos = cheque.findViewById(R.id.add_cheque_banco);
        // The bank spinner holds three entries. Entry 1 is the one later sent with entity code
        // "72".
        assertEquals(3, bancos.getCount());
        bancos.setSelection(1);
        escribir(cheque, R.id.add_cheque_numero, "12345678");
        fecha(cheque.findViewById(R.id.add_cheque_fecha), enDias(10));
        escribir(cheque, R.id.add_cheque_importe, "2000");
        r = aceptar(cheque);
        assertEquals("Total ingresado: $ 2.000", texto(r.findViewById(R.id.cardViewCheque), R.id.card_total));

        ClienteEreciboMediopagoTransferencias transferencia = agregar(r, R.id.cardViewTransferencias, ClienteEreciboMediopagoTransferencias.class);
        // The transfer account defaults to the first account, whose cuentasc "1" is what reaches
        // the server.
        assertEquals("Banco del Centro | 0011-123456/7 | Distribuidora Central SA",
                ((Spinner) transferencia.findViewById(R.id.add_transferencia_cuenta)).getSelectedItem());
        fecha(transferencia.findViewById(R.id.add_transferencia_fecha), enDias(0));
        escribir(transferencia, R.id.add_transferencia_referencia, "TR-77");
        escribir(transferencia, R.id.add_transferencia_importe, "1500");
        r = aceptar(transferencia);
        assertEquals("Total ingresado: $ 1.500", texto(r.findViewById(R.id.cardViewTransferencias), R.id.card_total));

        ClienteEreciboMediopagoRetenciones retencion = agregar(r, R.id.cardViewRetenciones, ClienteEreciboMediopagoRetenciones.class);
        escribir(retencion, R.id.add_retencion_nro, "CERT-1");
        fecha(retencion.findViewById(R.id.add_retencion_fecha), enDias(0));
        escribir(retencion, R.id.add_retencion_importe, "500");
        r = aceptar(retencion);
        assertEquals("Total ingresado: $ 500", texto(r.findViewById(R.id.cardViewRetenciones), R.id.card_total));
        // 1,000 cash + 2,000 cheque + 1,500 transfer + 500 retention = 5,000 entered, leaving
        // 6,000 − 5,000 = 1,000 to collect.
        assertTrue(texto(r, R.id.progressBarTextMedioPago).endsWith("Importe Total Ingresado: $5.000\nSaldo a Cobrar: $1.000"));

        tab(r, 2);
        assertEquals("Importe total: $ 5.000", texto(r, R.id.card_importe_res_total));
        escribir(r, R.id.resumen_observaciones, "Entrega parcial");
        // The summary's check action asks for confirmation with the entered total. Confirming
        // sends the receipt while the network is up.
        shadowOf(r).clickMenuItem(R.id.action_check);
        assertEquals("¿Desea enviar el recibo por $5.000?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirmar();
        ReciboPreview preview = abrir(r, ReciboPreview.class);
        // Sent online, the receipt takes the server's first number, 0001-00000001.
        assertEquals("Nro.: 0001-00000001", texto(preview, R.id.preview_nro));
        // The "|" on both sides make the retention line a single text in the preview.
        assertTrue(textos(preview.getWindow().getDecorView()).contains("|Ret. Ganancias  CERT-1  $500|"));
        ReciboModel enviado = enServidor(1);
        assertEquals("0001-00000001", enviado.getNroRecibo());
        assertEquals(2, enviado.getComprobantes().length);
        assertEquals("72", enviado.getCheques()[0].getCodigoEntidadBanco());
        assertEquals("1", enviado.getTransferencias()[0].getCuentasc());
        assertEquals(5000.0, enviado.getImorteTotal(), 0.001);
        assertEquals("Entrega parcial", enviado.getObservaciones());
        // The online send leaves one pending record, already marked as sent.
        assertEquals(1, pendientes("REC_ENV"));
    }

    @Test
    public void verEditarYBorrarPagos() throws Exception {
        // The intent from the menu flow gets extra payments added and opens on the payment tab.
        // The cheques total 3,000, the transfers 700, and there is one retention.
        Intent i = cliente(menu(), R.id.btn_erecibos, ClienteGeneracionReciboActivity.class)
                .putExtra("tab", 1)
                .putParcelableArrayListExtra("cheques", modelos(ChequeModel.class,
                        "{CodigoEntidadBanco:'11',numeroCheque:'111',fechaVencimiento:'01-01-2030',importe:1000}",
                        "{CodigoEntidadBanco:'285',numeroCheque:'222',fechaVencimiento:'01-02-2030',importe:2000}"))
                .putParcelableArrayListExtra("transferencias", modelos(TransferenciasModel.class,
                        "{cuentasc:'1',referencia:'TR-1',fecha:'01-12-2026',importe:300}",
                        "{cuentasc:'1',referencia:'TR-2',fecha:'02-12-2026',importe:400}"))
                .putParcelableArrayListExtra("retenciones", modelos(RetencionModel.class,
                        "{nroCertificado:'C-1',fechaCertificado:'01-12-2026',tipoRetencion:'1',provincia:'1',importeRetencion:50}"));
        ClienteGeneracionReciboActivity r = recibo(i);

        // Selects the second cheque (222, 2,000) and edits it.
        ClienteEreciboMedioPagoChequeVer cheques = ver(r, R.id.cardViewCheque, ClienteEreciboMedioPagoChequeVer.class, 1);
        shadowOf(cheques).clickMenuItem(R.id.action_editar);
        ClienteEreciboMediopagoCheque cheque = abrir(cheques, ClienteEreciboMediopagoCheque.class);
        assertEquals("222", texto(cheque, R.id.add_cheque_numero));
        assertEquals("285 - Banco Cooperativo", ((Spinner) cheque.findViewById(R.id.add_cheque_banco)).getSelectedItem());
        escribir(cheque, R.id.add_cheque_importe, "2500");
        r = aceptar(cheque);
        // The edited cheque goes from 2,000 to 2,500, so the total is 1,000 + 2,500 = 3,500.
        // Deleting the 1,000 cheque at row 0 then leaves 2,500.
        assertEquals("Total ingresado: $ 3.500", texto(r.findViewById(R.id.cardViewCheque), R.id.card_total));
        r = borrar(ver(r, R.id.cardViewCheque, ClienteEreciboMedioPagoChequeVer.class, 0));
        assertEquals("Total ingresado: $ 2.500", texto(r.findViewById(R.id.cardViewCheque), R.id.card_total));

        ClienteEreciboMedioPagoTransferenciasVer transferencias = ver(r, R.id.cardViewTransferencias, ClienteEreciboMedioPagoTransferenciasVer.class, 0);
        shadowOf(transferencias).clickMenuItem(R.id.action_editar);
        ClienteEreciboMediopagoTransferencias transferencia = abrir(transferencias, ClienteEreciboMediopagoTransferencias.class);
        assertEquals("TR-1", texto(transferencia, R.id.add_transferencia_referencia));
        escribir(transferencia, R.id.add_transferencia_importe, "350");
        r = aceptar(transferencia);
        // TR-1 goes from 300 to 350, giving 350 + 400 = 750. Deleting TR-2 at row 1 leaves 350.
        assertEquals("Total ingresado: $ 750", texto(r.findViewById(R.id.cardViewTransferencias), R.id.card_total));
        r = borrar(ver(r, R.id.cardViewTransferencias, ClienteEreciboMedioPagoTransferenciasVer.class, 1));
        assertEquals("Total ingresado: $ 350", texto(r.findViewById(R.id.cardViewTransferencias), R.id.card_total));

        r = borrar(ver(r, R.id.cardViewRetenciones, ClienteEreciboMediopagoRetencionesVer.class, 0));
        // Deleting the only retention leaves its card counting 0.
        assertEquals("Cantidad ingresada: 0", texto(r.findViewById(R.id.cardViewRetenciones), R.id.card_cantidad));
    }

    @Test
    public void reciboSinConexionSeEnviaDespues() throws Exception {
        ClienteGeneracionReciboActivity r = recibo(cliente(menu(), R.id.btn_erecibos, ClienteGeneracionReciboActivity.class));
        // Row 1 alone is the 7,500 invoice. Cash is accepted unedited, so it carries the prefilled
        // full 7,500.
        fila((RecyclerView) r.findViewById(R.id.reciclador), 1).performClick();
        tab(r, 1);
        r = aceptar(agregar(r, R.id.cardViewEfectivo, ClienteEreciboMediopagoEfectivo.class));
        // The active network is saved and then cleared, so the send runs without a connection. It
        // is restored further down.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkInfo red = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(r).clickMenuItem(R.id.action_check);
        confirmar();
        ReciboPreview preview = abrir(r, ReciboPreview.class);
        // Not sent, the receipt has no server number and shows the placeholder. It stays queued as
        // "REC", and the stub still holds only its seed row.
        assertEquals("Nro.: (XXXX-XXXXXXXX)", texto(preview, R.id.preview_nro));
        assertEquals(1, pendientes("REC"));
        assertEquals(1, server.filas("recibos").size());

        shadowOf(cm).setActiveNetworkInfo(red);
        ctx.startService(new Intent(ctx, ServicePendingData.class)); // as Login and its 6-hour alarm do
        // The service resends the queue. The test waits until the record turns into "REC_ENV",
        // then checks that the received receipt carries the 7,500 cash.
        esperar(() -> pendientes("REC_ENV") == 1);
        assertEquals(0, pendientes("REC"));
        assertEquals(7500.0, enServidor(1).getEfectivo().getImporte(), 0.001);
    }

    @Test
    public void consultarRecibos() throws Exception {
        ReciboMenu menu = menu();
        esperarTareas();   // the login's resend of pending data has ended
        // a receipt of today left on the device by an offline emission (after the login, which resends pending data)
        String hoy = HelperApp.getCurrentDate(AppConstant.FormatoFechaDefecto);
        // The record carries no receipt number, so the list later titles it with the placeholder
        // "(XXXX-XXXXXXXX)".
        db.InsertPendingData(hoy, "{\"cliente\":{\"identificador\":\"C003\",\"name\":\"Pintureria Color Sur\"},"
                + "\"efectivo\":{\"importe\":700.0},\"imorteTotal\":700.0,\"fechaRecibo\":\"" + hoy + "\"}", "REC", hoy, "Enviar");
        ClienteConsultarRecibosActivity c = Robolectric.buildActivity(ClienteConsultarRecibosActivity.class,
                entregar(cliente(menu, R.id.btn_crecibos, ClienteConsultarRecibosActivity.class))).setup().get();
        RecyclerView lista = c.findViewById(R.id.reciclador);
        // Two rows: the stub's 0001-00000900 and the pending record just inserted.
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("2 Recibos", texto(c, R.id.estado));

        accion(lista, "0001-00000900", "Detalle");
        assertEquals("Nro.: 0001-00000900", texto(abrir(c, ReciboPreview.class), R.id.preview_nro));

        // The custom filter from 1 to 31 May 2024 leaves only 0001-00000900, and the status shows
        // the filter is active.
        shadowOf(c).clickMenuItem(R.id.action_filtro);
        c.findViewById(R.id.filter).performClick();
        opcion("Personalizado");
        Dialog filtro = ShadowDialog.getLatestDialog();
        Calendar mayo = Calendar.getInstance();
        mayo.set(2024, Calendar.MAY, 1);
        fecha(filtro.findViewById(R.id.comprobantes_filtro_fecha_ini), mayo);
        mayo.set(2024, Calendar.MAY, 31);
        fecha(filtro.findViewById(R.id.comprobantes_filtro_fecha_fin), mayo);
        ((android.support.v7.app.AlertDialog) filtro).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 Recibo | Filtros Activos", texto(c, R.id.estado));
        assertEquals("RECIBO | 0001-00000900", texto(fila(lista, 0), R.id.card_title));
        // Removing the filters brings the pending record back for the steps below.
        c.findViewById(R.id.quitarfiltros).performClick();

        accion(lista, "0001-00000900", "Editar");
        ClienteGeneracionReciboActivity r = recibo(abre(c, ClienteGeneracionReciboActivity.class));
        tab(r, 2);
        // Editing loads the stored observation into the summary. The changed one is sent back to
        // the server, where the row 0 receipt now reads "Corregido".
        assertEquals("Pago parcial", texto(r, R.id.resumen_observaciones));
        escribir(r, R.id.resumen_observaciones, "Corregido");
        shadowOf(r).clickMenuItem(R.id.action_check);
        confirmar();
        abrir(r, ReciboPreview.class);
        assertEquals("Corregido", enServidor(0).getObservaciones());

        // Sending the pending record from the list adds a second stub row and empties the "REC"
        // queue.
        accion(lista, "(XXXX-XXXXXXXX)", "Enviar");
        esperar(() -> server.filas("recibos").size() == 2 && pendientes("REC") == 0);
        // Deleting 0001-00000900 on the server leaves one stub row and one list row, which is the
        // device's receipt with its assigned number.
        accion(lista, "0001-00000900", "Borrar");
        confirmar();
        esperar(() -> server.filas("recibos").size() == 1 && lista.getAdapter().getItemCount() == 1);
        esperar(() -> {                                   // the one sent from the device, numbered
            View v = lista.getLayoutManager().findViewByPosition(0);
            return v != null && texto(v, R.id.card_title).equals("RECIBO | 0001-00000001");
        });
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void unaEmpresaPorRecibo() throws Exception {
        // Two documents of empresa 1 at rows 0 and 2 and one of empresa 2 at row 1, listed in that
        // order.
        String emp1 = "{empresa:'1',tipo:'1',importe:100}", emp2 = "{empresa:'2',tipo:'1',importe:200}";
        ClienteGeneracionReciboActivity r = recibo(nuevoRecibo().putParcelableArrayListExtra("comprobantes",
                modelos(ComprobanteModel.class, emp1, emp2, emp1)));
        RecyclerView l = r.findViewById(R.id.reciclador);
        // With row 0 selected, tapping the empresa-2 row is refused with the dialog.
        fila(l, 0).performClick();
        fila(l, 1).performClick();
        assertEquals("Los comprobantes seleccionados deben pertenecer todos a la misma empresa.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((CheckBox) fila(l, 1).findViewById(R.id.checkBox)).setChecked(true);
        fila(l, 2).performClick();
        assertFalse(((CheckBox) fila(l, 1).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) fila(l, 2).findViewById(R.id.checkBox)).isChecked());
        // Deselecting rows 0 and 2 clears every empresa-1 selection, after which row 1 can be
        // selected.
        fila(l, 0).performClick();
        fila(l, 2).performClick();
        fila(l, 1).performClick(); // nothing of empresa 1 is left selected: empresa 2 may go now
        assertTrue(((CheckBox) fila(l, 1).findViewById(R.id.checkBox)).isChecked());

        // back from a payment screen the selected ones count again
        r = recibo(nuevoRecibo().putParcelableArrayListExtra("comprobantes",
                modelos(ComprobanteModel.class, emp1, "{empresa:'2',tipo:'1',importe:200,seleccionado:true}")));
        fila((RecyclerView) r.findViewById(R.id.reciclador), 0).performClick();
        assertFalse(((CheckBox) fila((RecyclerView) r.findViewById(R.id.reciclador), 0).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void totalesYSaldoAFavor() {
        // Two selected documents, an invoice and a type-2 credit, plus an unselected 4,000 invoice
        // that neither expected value includes.
        ArrayList<ComprobanteModel> comprobantes = modelos(ComprobanteModel.class,
                "{tipo:'1',importe:10000,importeParcial:2500,seleccionado:true}",
                "{tipo:'2',importe:1500,seleccionado:true}",
                "{tipo:'1',importe:4000}");
        assertEquals(6000.0, HelperApp.CalcularTotalRecibo(comprobantes), 0.001);
        assertEquals(1500.0, HelperApp.CalcularSaldoFavor(comprobantes), 0.001);
        // Cheques and transfers sum their amounts: 2,000 + 500.5 = 2,500.5 and 300 + 400 = 700.
        assertEquals(2500.5, HelperApp.CalcularTotalCheques(modelos(ChequeModel.class, "{importe:2000}", "{importe:500.5}")), 0.001);
        assertEquals(700.0, HelperApp.CalcularTotalTransferencias(modelos(TransferenciasModel.class, "{importe:300}", "{importe:400}")), 0.001);
        ArrayList<RetencionModel> retenciones = modelos(RetencionModel.class, "{tipoRetencion:'1',importeRetencion:100}", "{tipoRetencion:'3',importeRetencion:50}");
        // With type "1" only the first retention counts (100). With "" both count (100 + 50 =
        // 150).
        assertEquals(100.0, HelperApp.CalcularTotalRetencion(retenciones, "1"), 0.001);
        assertEquals(150.0, HelperApp.CalcularTotalRetencion(retenciones, ""), 0.001);
    }

    /** The text of the PAGO cheque card (FINALIZAR says the same) for one cheque due in dias days. */
    private String ponderacion(int dias) {
        // The due date uses the same dd-MM-yyyy form as the models in the other tests.
        String vence = new SimpleDateFormat("dd-MM-yyyy").format(enDias(dias).getTime());
        ClienteGeneracionReciboActivity r = recibo(nuevoRecibo().putExtra("tab", 1).putParcelableArrayListExtra("cheques",
                modelos(ChequeModel.class, "{fechaVencimiento:'" + vence + "',importe:1000}")));
        String pago = texto(r.findViewById(R.id.cardViewCheque), R.id.card_vencimiento);
        // The PAGO card and the card_cheque_ponderacion view must show the same text.
        assertEquals(pago, texto(r, R.id.card_cheque_ponderacion));
        return pago;
    }

    @Test
    public void limiteDePonderacionDeCheques() {
        // A cheque due in 16 days shows 15.00 against a limit of 15 and is correct. At 17 days it
        // shows 16.00 and is incorrect.
        assertEquals("Ponderación correcta (15.00/15)", ponderacion(16));
        assertEquals("Ponderación incorrecta (16.00/15)", ponderacion(17));
    }

    @Test
    public void edicionDeRetencionReemplazaLaSeleccionada() throws Exception {
        ClienteEreciboMediopagoRetencionesVer lista = Robolectric.buildActivity(ClienteEreciboMediopagoRetencionesVer.class,
                entregar(nuevoRecibo().putParcelableArrayListExtra("retenciones", modelos(RetencionModel.class,
                        "{nroCertificado:'A',fechaCertificado:'01-12-2026',tipoRetencion:'1',provincia:'1',importeRetencion:100}",
                        "{nroCertificado:'B',fechaCertificado:'02-12-2026',tipoRetencion:'3',provincia:'-1',importeRetencion:200}")))).setup().get();
        shadowOf(lista).clickMenuItem(R.id.action_editar);
        // With no row selected, editar starts no activity.
        assertNull(shadowOf(lista).getNextStartedActivity()); // nothing selected
        fila((RecyclerView) lista.findViewById(R.id.reciclador), 1).performClick();
        shadowOf(lista).clickMenuItem(R.id.action_editar);
        ClienteEreciboMediopagoRetenciones retencion = abrir(lista, ClienteEreciboMediopagoRetenciones.class);
        assertEquals("B", texto(retencion, R.id.add_retencion_nro));
        escribir(retencion, R.id.add_retencion_importe, "250");
        shadowOf(retencion).clickMenuItem(R.id.action_check);
        // The intent back to the receipt screen carries the whole list. Row 0 keeps its 100, and
        // only the selected B changes, to 250, in its own place.
        ArrayList<RetencionModel> r = entregar(abre(retencion, ClienteGeneracionReciboActivity.class)).getParcelableArrayListExtra("retenciones");
        assertEquals(2, r.size());
        assertEquals(100.0, r.get(0).getImporteRetencion(), 0.001);
        assertEquals("B", r.get(1).getNroCertificado());
        assertEquals(250.0, r.get(1).getImporteRetencion(), 0.001);
    }
}

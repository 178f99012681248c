/*
 * Shows a client's orders (or "acopio" orders when that extra is set) in a RecyclerView, lets the
 * user filter them by date, and acts on a chosen order: edit, delete, send, view the detail, or
 * copy its products back to the calling screen. The starting list arrives through the launch
 * Intent in pedidos; RefreshData pushes any list into a new PedidoAdapter, and the date filters
 * build itemsFilter from pedidos using the bounds in fechadesde and fechahasta. A local broadcast
 * received while the screen is resumed triggers buscarPedidosOnDemand, which fetches server orders
 * through HelperSync, gets the answer in doStuff and merges it with locally stored orders in
 * SetPedidosOnDemand. Filter state is shown by quitarfiltros' visibility, the estado text and the
 * toolbar filter icon, which RefreshData and activateFilter keep in step.
 */
package rennovo.lf;

import adaptadores.PedidoAdapter;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogos.ComprobantesFiltro;
import dialogos.GenericDialog;
import dialogos.PendingDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the order-action dialog, the custom date-range dialog
 * (ComprobantesFiltro), HelperSync's async results and the adapter's content click, so each
 * overloaded onPossitiveButtonClick and onNegativeButtonClick comes from a different dialog.
 */
public class Wizard_pending_order_1 extends BaseActivity implements PendingDialog.OnSimpleDialogListener, HelperSync.AsyncOrderListener, View.OnClickListener, ComprobantesFiltro.OnCustomDialogListener, PedidoAdapter.WizardConsultInterface {

    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    /**
     * Full list of orders for the client; deletions remove from it and every filter is computed
     * from it, never from itemsFilter.
     */
    ArrayList<PedidoModel> pedidos;
    /**
     * List currently produced by the date filter; it is set to the same object as pedidos when
     * filters are cleared.
     */
    ArrayList<PedidoModel> itemsFilter;
    Toolbar toolbar;
    private VelocityTracker mVelocityTracker = null;
    private ClienteModel cliente;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter, floatingfiltercancel;
    /**
     * Lower filter bound, either "yyyy-MM-dd HH:mm:ss" from the preset options or "yyyy-MM-dd"
     * from the custom dialog; it starts empty.
     */
    private String fechadesde;
    private String fechahasta;
    /**
     * Progress dialog of the running server search; kept so a new search or the result callback
     * can dismiss it.
     */
    private ProgressDialog dialog;
    private UsuarioModel usuario;
    private boolean fromclient = true;
    private String from = "";
    private RecyclerView.Adapter adapter;
    /**
     * True when the screen was opened from one of the four order or quote editor screens; it hides
     * menu items and is passed to the adapter and to the detail screen.
     */
    private boolean fromreporte;
    /**
     * Switches the labels, the stored data type and the server query between normal orders and
     * "acopio" orders.
     */
    private boolean isacopio;
    private TextView quitarfiltros, estado;
    /**
     * Kept from onCreateOptionsMenu so activateFilter can swap its icon between the active and
     * inactive filter images.
     */
    private MenuItem action_filtro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        pedidos = i.getParcelableArrayListExtra("pedidos");
        cliente = i.getParcelableExtra("cliente");
        from = i.getStringExtra("from");
        isacopio = i.getBooleanExtra("isacopio", false);

        // Runs after the extras are read because SetBack picks the toolbar title from isacopio.
        SetBack();

        fechadesde = "";
        fechahasta = "";
        fromreporte = from != null && (from.equals(".wizard_order_2_pro") || from.equals(".wizard_presupuesto_2_pro") || from.equals(".wizard_order_2_pro_p1") || from.equals(".wizard_presupuesto_2_pro_p1"));

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estado = (TextView) findViewById(R.id.estado);
        floatingalphabetic = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingnumeric = (FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingfilter = (FloatingActionButton) findViewById(R.id.filter);
        floatingfiltercancel = (FloatingActionButton) findViewById(R.id.filter4);
        FloatingActionButton floatingfilterStock = (FloatingActionButton) findViewById(R.id.filter_stock);
        // Only the date filter and its cancel button stay visible in the floating menu; the sort
        // and stock buttons are hidden for this screen.
        floatingfilter.setLabelText("Filtrar por fecha");
        floatingfilterStock.setVisibility(View.GONE);
        floatingalphabetic.setVisibility(View.GONE);
        floatingnumeric.setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);

        floatingfilter.setOnClickListener(this);
        floatingfiltercancel.setOnClickListener(this);

        // The floating menu is hidden whenever it closes and is shown again only from the toolbar
        // filter item.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

                if (!opened) {
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeButtonClickFilteraux();
            }
        });

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Scrolling hides the menu button and closes the menu; the button comes back once
                // the list stops scrolling.
                if (dy > 0 || dy < 0 && actionMenu.isShown())
                    actionMenu.hideMenuButton(true);
                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Starts as a copy of the full list, so before any filter is applied the shown list and
        // pedidos hold the same orders.
        itemsFilter = new ArrayList<PedidoModel>(pedidos);
        RefreshData(pedidos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_consulta, menu);
        action_filtro = menu.findItem(R.id.action_filtro);
        // Editor-launched screens lose the account and home items; otherwise the account item
        // depends on the user's permission.
        if (fromreporte) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
            menu.findItem(R.id.action_home).setVisible(false);
        } else {
            menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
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
            // Makes the floating menu visible before opening it, since the toggle listener hides
            // it on every close.
            case R.id.action_filtro:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void Home() {
        // Finishes this screen, then opens Main with CLEAR_TOP and the user so the main screen is
        // on top of the back stack.
        finish();
        Intent intent = new Intent(getApplicationContext(), Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    @Override
    public void onPossitiveButtonClick(String opcion, Object o, boolean ispedido) {

        // The action dialog always hands back the order it was opened for, so the cast to
        // PedidoModel is expected to hold.
        PedidoModel pedido = (PedidoModel) o;
        HelperApp helper = new HelperApp(this);
        switch (opcion) {
            case "Editar":
                // The order stores its items as ProductMinModel; each is converted to ProductModel
                // because the editor screens take "productos" in that type.
                ArrayList<ProductMinModel> OrderItems = new ArrayList<ProductMinModel>();
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                OrderItems.addAll(Arrays.asList(pedido.getProductMinModel()));
                for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                    OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                }
                Intent intent = new Intent(this, Wizard_order_2_pro.class);
                // The user's display setting chooses the editor layout: "2" opens
                // Wizard_order_2_pro_p1, and any other value keeps Wizard_order_2_pro.
                switch (helper.getVisualizacion(this, usuario.getPermisos().getP_pedidos_visualizacion(), getResources().getConfiguration())) {
                    case "2":
                        intent = new Intent(this, Wizard_order_2_pro_p1.class);
                        break;
                }

                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                intent.putExtra("pedido", pedido);
                intent.putExtra("mode", "Editar");
                intent.putExtra("isacopio", isacopio);
                startActivity(intent);
                break;
            case "Borrar":
                // State "3" marks an order kept only on the device, so it is deleted from the
                // local database; any other order goes to the server as a delete request.
                if (pedido.getEnable().equals("3")) {
                    DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
                    // The order date is passed as both range bounds so only that order's stored
                    // row is targeted; the data type is "isacopio" or "PED" to match the list
                    // shown.
                    int id_borrado = db.DeletePendingData(pedido.getDate(), pedido.getDate(), isacopio ? "isacopio" : "PED", true, pedido.getEnable());
                    int IdNumber = HelperApp.getIdNotification(pedido.getNroPedido());
                    final String title = String.format((isacopio ? "Pedido Acopio" : "Pedido") + " | %s", (pedido.getNroPedido() == null ? "(XXXX-XXXXXXXX)" : pedido.getNroPedido()));
                    // A positive count means at least one local row was removed; only then is the
                    // order taken out of the list, and a failure leaves the list unchanged.
                    if (id_borrado > 0) {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", pedido.getDate()), IdNumber, R.color.noti_verde);
                        pedidos.remove(pedido);
                        // While a filter is shown, opcionPositiva rebuilds the filtered view from
                        // the reduced pedidos; otherwise the full list is redrawn.
                        if (quitarfiltros.getVisibility() == View.VISIBLE) opcionPositiva(); else RefreshData(pedidos);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", pedido.getDate()), IdNumber, R.color.noti_rojo);
                    }
                } else {
                    HelperApp helperapp = new HelperApp(getApplicationContext());
                    String json = helperapp.convertToJson(pedido);
                    new HelperSync(this).SendOrder(pedido, "Borrar", json);
                    // The server order is removed from the screen right after the request is sent,
                    // without waiting for its result.
                    pedidos.remove(pedido);
                    if (quitarfiltros.getVisibility() == View.VISIBLE) opcionPositiva(); else RefreshData(pedidos);
                }
                break;
            case "Enviar":
                // Sending needs a connection; offline the user only gets the connection message
                // and nothing is queued here.
                if (HelperApp.isOnline(this)) {
                    HelperApp helperapp = new HelperApp(getApplicationContext());
                    String json = helperapp.convertToJson(pedido);
                    new HelperSync(this).SendOrder(pedido, "onlyServer", json);
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Detalle":
                // Local-only orders (state "3") open the detail screen with sharing turned off.
                boolean share = pedido.getEnable().equals("3") ? false : true;
                Intent i = new Intent(getApplicationContext(), PedidoPreview.class);
                i.putExtra("pedido", pedido);
                i.putExtra("cliente", cliente);
                i.putExtra("usuario", usuario);
                i.putExtra("from", fromreporte);
                i.putExtra("isacopio", isacopio);
                i.putExtra("share", share);
                i.putExtra("home", false);

                startActivity(i);
                break;
        }
    }

    public void showNot(String msj) {
        Toast.makeText(this, msj, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, and resets the counter
     * text and hides the filter banner; a caller that keeps a filter must call
     * activateFilter(true) afterwards, as opcionPositiva does.
     */
    public void RefreshData(ArrayList<PedidoModel> items) {

        adapter = new PedidoAdapter(items, this, fromreporte);
        recycler.setAdapter(adapter);
        // The label is singular only for exactly one order, for example 1 gives "1 Pedido" and 3
        // gives "3 Pedidos", with " Acopio" added for acopio lists.
        estado.setText(items.size() + (items.size() == 1 ? " Pedido" : " Pedidos") + (isacopio ? " Acopio" : ""));
        quitarfiltros.setVisibility(View.GONE);
    }

    @Override
    public void onNegativeButtonClick() {

    }

    /**
     * The toolbar back arrow only finishes this screen, returning to whichever screen launched it.
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isacopio ? "Pedido Acopio" : "Pedido");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * When online it shows a cancelable progress dialog and asks the server for the client's
     * latest orders; offline it calls doStuff directly with a null result so only locally stored
     * orders are used.
     */
    public void buscarPedidosOnDemand() {
        if (HelperApp.isOnline(this)) {
            // Dismisses any dialog from an earlier search so repeated broadcasts don't stack
            // progress dialogs.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            this.dialog = new ProgressDialog(this);
            this.dialog.setTitle("Buscando " + (isacopio ? "Pedido Acopio" : "Pedido"));
            this.dialog.setMessage("Espere por favor...");
            this.dialog.setCancelable(true);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            this.dialog.show();
            ((TextView)this.dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
            // This activity is passed as the listener together with the tag "buscar_pedidos", the
            // tag that doStuff checks.
            new HelperSync(this).GetLastPedidosFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_pedidos", isacopio);
        } else {
            this.doStuff("buscar_pedidos", null);
        }
    }

    @Override
    public void doStuff(String tag, JSONArray result) {
        // Only the order search result is handled; other tags are ignored.
        if (tag.equals("buscar_pedidos")) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            boolean hasResults = this.SetPedidosOnDemand(result);
            if (!hasResults) {
                // With nothing found the list stays as it was and a no-information dialog names
                // the client.
                new GenericDialog(this).SinInfo(cliente.getName(), isacopio ? "Pedidos Acopio" : "Pedidos", usuario.getRol());
            } else {
                this.RefreshData(this.pedidos);
            }
        }
    }

    /**
     * Merges server orders with the client's locally stored ones and replaces pedidos with the
     * result when it is not empty; returns false when nothing was found. A null result loads only local orders. Local
     * orders whose date has no server match are marked "3" (local only). Local orders that do
     * match are deleted locally, and are kept as "3" only if that delete removes no rows.
     */
    private boolean SetPedidosOnDemand(JSONArray result) {
        List<PedidoModel> nPedidos = new ArrayList<>();
        ArrayList<PedidoModel> PedidoList = new ArrayList<>();
        PedidoModel pedido;
        // result is null when offline; only local orders are loaded then
        for (int iCont = 0; result != null && iCont < result.length(); iCont++) {
            pedido = null;
            String id_pedido = "";
            String estado_pedido = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));
                if (HelperApp.isJSONValid(json.getString("json"))) {
                    pedido = new Gson().fromJson(json.getString("json"), PedidoModel.class);
                    id_pedido = json.getString("id");
                    estado_pedido = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
            }
            if (pedido != null) {
                // The server state and id overwrite whatever the deserialized order carried, so
                // the list shows the server's state.
                pedido.setEnable(estado_pedido);
                pedido.setId(id_pedido);
                PedidoList.add(pedido);
            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Local orders are matched to server ones only by their exact date string.
        ArrayList<PedidoModel> PedidotmpList = databaseHelper.GetPedidosFromClient(cliente, isacopio);
        for (int iCont = 0; PedidotmpList != null && iCont < PedidotmpList.size(); iCont++) {
            if (!listConteins(PedidoList, PedidotmpList.get(iCont).getDate())) {
                PedidotmpList.get(iCont).setEnable("3");
                PedidoList.add(PedidotmpList.get(iCont));
            } else {
                // A zero delete count means the local copy could not be removed, so it is still
                // listed as local-only.
                if (databaseHelper.DeletePendingData(PedidotmpList.get(iCont).getDate(), PedidotmpList.get(iCont).getDate(), isacopio ? "isacopio" : "PED", false, PedidotmpList.get(iCont).getEnable()) == 0) {
                    PedidotmpList.get(iCont).setEnable("3");
                    PedidoList.add(PedidotmpList.get(iCont));
                }
            }

        }
        if (PedidoList.size() > 0)
            this.pedidos = PedidoList;
        return PedidoList.size() > 0;
    }

    /**
     * Linear scan returning true on the first order whose date string equals the given one; an
     * empty list gives false.
     */
    private boolean listConteins(ArrayList<PedidoModel> list, String name) {
        for (PedidoModel item : list) {
            if (item.getDate().equals(name))
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed so server-search refreshes never run on a paused screen;
        // onPause unregisters the same receiver.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(broadcastReceiver, new IntentFilter("Pedidos pendientes"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An optional "msj" extra is shown as an error dialog before the list is fetched
            // again.
            if (intent.hasExtra("msj")) {
                HelperApp.showDialogError(Wizard_pending_order_1.this, intent.getStringExtra("msj"));
            }
            // Every broadcast reloads the list from the server and local storage, which replaces
            // pedidos and clears any shown filter.
            buscarPedidosOnDemand();
        }
    };

    @Override
    public void onClick(View view) {
        // The menu is closed first, which also hides it through the toggle listener.
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.filter:
                showDialogFechas();
                break;
            case R.id.filter4:
                onNegativeButtonClickFilteraux();
                break;
        }
    }

    public void onNegativeButtonClickFilteraux() {
        // Makes itemsFilter point at the full list itself, not a copy, so later filters start from
        // pedidos again.
        itemsFilter = pedidos;
        RefreshData(pedidos);
        activateFilter(false, pedidos.size());
        floatingfilter.setColorNormalResId(R.color.colorAccent);
    }

    /**
     * Sets the menu color, the counter text, the filter banner and the toolbar icon together so
     * all of them show the same filter state.
     */
    public void activateFilter(boolean activate, int size) {
        if (activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(size + (size == 1 ? " Pedido" : " Pedidos") + (isacopio ? " Acopio" : "") + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
            action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(size + (size == 1 ? " Pedido" : " Pedidos") + (isacopio ? " Acopio" : ""));
            quitarfiltros.setVisibility(View.GONE);
            action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
    }

    @Override
    public void onPossitiveButtonClick(ArrayList<Object> elementos, boolean fecha) {

        // The custom dialog returns the start date at index 0 and the end date at index 1 as
        // "dd/MM/yyyy"; both are stored as "yyyy-MM-dd" for filterDate.
        String filtroFechaInicio = elementos.get(0).toString();
        String filtroFechaFin = elementos.get(1).toString();
        fechadesde = HelperApp.chengeFormattDate(filtroFechaInicio, "dd/MM/yyyy", "yyyy-MM-dd");
        fechahasta = HelperApp.chengeFormattDate(filtroFechaFin, "dd/MM/yyyy", "yyyy-MM-dd");
        opcionPositiva();
    }

    /**
     * Always filters the full pedidos list, so a new range replaces the previous one rather than
     * narrowing it.
     */
    public void opcionPositiva() {
        floatingfilter.setColorNormalResId(R.color.colorPrimary);
        itemsFilter = filterDate(pedidos);
        RefreshData(itemsFilter);
        // Jumps to the top because the new adapter's list may be shorter than the old scroll
        // position.
        recycler.scrollToPosition(0);
        activateFilter(true, itemsFilter.size());
    }

    @Override
    public void onNegativeButtonClick(boolean fecha) {

    }

    public void showDialogFechas() {

        String[] arrayOptions;
        // The option order fixes the click indexes used below: 0 today, 1 week, 2 month, 3 thirty
        // days, 4 custom.
        arrayOptions = new String[]{
                getString(R.string.dialog_opcion_fecha_hoy),
                getString(R.string.dialog_opcion_fecha_semana),
                getString(R.string.dialog_opcion_fecha_mes),
                getString(R.string.dialog_opcion_fecha_dias),
                getString(R.string.dialog_opcion_fecha_personalizado)};

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alertDialogBuilder
                .setTitle("FILTRO DE FECHAS")
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {
                        boolean personalizado = false;
                        // Preset ranges end at the current moment; filterDate compares only the
                        // day part, so orders from later today still pass.
                        String currentdate = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                        switch (whichSup) {
                            case 0:
                                // Boton 'Hoy'
                                fechadesde = currentdate;
                                fechahasta = currentdate;
                                break;
                            case 1:
                                // Boton 'Semana'
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -5);
                                fechahasta = currentdate;
                                break;
                            case 2:
                                // Boton 'Mes'
                                String anio = currentdate.split("-")[0];
                                String mes = currentdate.split("-")[1];
                                fechadesde = anio + "-" + mes + "-01" + " 00:00:00";
                                fechahasta = currentdate;
                                break;
                            case 3:
                                // Boton '30 días'
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -29);
                                fechahasta = currentdate;
                                break;
                            case 4:
                                // Boton 'Personalizado'

                                String fdesde = fechadesde.split(" ")[0], fhasta = fechahasta.split(" ")[0];
                                if (fechadesde.contains("-")) {
                                    fdesde = HelperApp.chengeFormattDate(fechadesde, "yyyy-MM-dd", "dd/MM/yyyy");
                                    fhasta = HelperApp.chengeFormattDate(fechahasta, "yyyy-MM-dd", "dd/MM/yyyy");
                                }

                                FragmentManager fm = getFragmentManager();
                                ComprobantesFiltro dialogFragment = new ComprobantesFiltro();
                                Bundle args = new Bundle();
                                args.putString("title", "Filtros por Fecha");
                                args.putString("fecha_inicio", fdesde);
                                args.putString("fecha_fin", fhasta);
                                args.putString("condicion_venta", "");
                                dialogFragment.setArguments(args);
                                // The custom range is applied later, when the dialog calls
                                // onPossitiveButtonClick with the chosen dates.
                                dialogFragment.show(fm, "");
                                personalizado = true;
                                break;
                        }
                        // Preset options apply the filter at once; the custom option waits for its
                        // own dialog.
                        if (!personalizado)
                            opcionPositiva();
                    }
                })
                .setCancelable(false)
                .setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNeutralButton("Quitar Filtro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Shows the full list again and clears the filter state.
                        onNegativeButtonClickFilteraux();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The neutral button only exists after the dialog is shown, so its red text is set in the
        // show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });
        alertDialog.show();
    }

    public ArrayList<PedidoModel> filterDate(List<PedidoModel> lista) {

        // Converts each order date to "yyyy-MM-dd" and keeps it only if the day falls inside the
        // range, as in the bounds check below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<PedidoModel> listret = new ArrayList<>();
        for (PedidoModel o : lista) {
            try {
                String d = HelperApp.chengeFormattDate(o.getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                // Both bounds are inclusive: an order passes only if its day is on or after
                // fechadesde and on or before fechahasta. DateFormat.parse reads only the
                // leading "yyyy-MM-dd", so any time part is ignored. An order whose date cannot be
                // parsed is left out.
                if (dateFormat.parse(d).compareTo(dateFormat.parse(fechadesde)) >= 0) {
                    if (dateFormat.parse(fechahasta).compareTo(dateFormat.parse(d)) >= 0) {
                        listret.add(o);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return listret;
    }

    @Override
    public void onClickContent(final View view) {
        // Placeholder number used when the card title has no "| " separator to split on.
        String numero = "(XXXX-XXXXXXXX)";
        try {
            // Takes the text after the first "| " in the card title as the order number; any
            // failure keeps the placeholder.
            numero = ((TextView) view.findViewById(R.id.card_title)).getText().toString().split("\\| ")[1];
        } catch (Exception e) {
        }
        android.app.AlertDialog.Builder builder;
        // On Lollipop and later the Material light alert theme is used; older versions get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new android.app.AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }

        builder.setCustomTitle(HelperApp.getViewTitleDialog(this, "Atención", 0));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        // Confirms the "vuelco", which copies the order's products and quantities to the screen
        // that started this one.
        builder.setMessage("¿Desea realizar el vuelco del " + (isacopio ? "Pedido Acopio" : "Pedido") + " " + numero + "? Se importarán todos los productos con sus cantidades. Los precios serán actualizados según la lista de precios actual y vigente.")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int ide) {
                        // The card's identificador text is compared with "number-date" for each
                        // order to find the one clicked; if none matches, nothing happens.
                        String id = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
                        for (PedidoModel pe : pedidos) {
                            if (!id.equals(pe.getNroPedido() + "-" + pe.getDate()))
                                continue;
                            ArrayList<ProductMinModel> OrderItems = new ArrayList<ProductMinModel>();
                            ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                            OrderItems.addAll(Arrays.asList(pe.getProductMinModel()));
                            for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                                // Products marked new get "_" plus their list index appended to
                                // their identifier, so two new items from one order get different
                                // identifiers.
                                if (OrderItems.get(iCont).getIsNew()) {
                                    String iden = OrderItems.get(iCont).getIdentificador() + "_" + iCont;
                                    OrderItems.get(iCont).setIdentificador(iden);
                                }
                                OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                            }
                            // The converted products go back to the caller as "productos" with
                            // RESULT_OK, and this screen closes after the first matching order.
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}

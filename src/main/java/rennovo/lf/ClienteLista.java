/*
 * Lets the user pick a client, then opens the screen that the "redirect" extra names; in consult
 * mode it offers per-client options and a printable preview instead. GetClientesAsync loads the
 * clients off the main thread, with the clients stored on the device put first. The list passes
 * through two stages: the province/locality filter turns itemsAll into items, and the search text
 * turns items into itemFilter, which the adapter and the preview show. Looking up receipts, orders
 * or quotes goes through buscarOnDemand and comes back in doStuff. doStuff merges server rows with
 * local pending ones before opening the list screen.
 */
package rennovo.lf;

import adaptadores.ClienteAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogos.ClienteDialog;
import dialogos.GenericDialog;
import dialogos.RubrosySubrubrosDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer picker and hub. Lists the user's clients with a search and a province/locality filter;
 * tapping a client opens the screen named by the "redirect" extra. The clients on screen and the
 * chosen one are kept in statics for the screens that read them.
 */
public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ClienteDialog.OnClienteDialogoListener, HelperSync.AsyncOrderListener {

    public static final String TAG = "ClienteLista";

    // "redirect" codes besides the layout ids and PedidoMenu's codes: modify (60) and consult (61)
    // clients.
    public static final int MODIFICAR = 60;
    public static final int CONSULTAR = 61;

    /**
     * The client last chosen. AMClientesActivity (edit) and DomiciliosdeEntregaPreview read it.
     */
    public static ClienteModel clienteStatic;
    /**
     * The clients on screen, filters and search applied. ClientesPreview casts it to ArrayList.
     */
    public static List<ClienteModel> itemFilter = new ArrayList<>();
    /**
     * itemFilter grouped by "provincia - localidad", for the grouped preview.
     */
    public static HashMap<String, ArrayList<ClienteModel>> provinciasylocalidades = new HashMap<>();

    private UsuarioModel usuario;
    /**
     * redirect picks what a tap does in next; from is forwarded to the receipt screen, which takes
     * its mode from it.
     */
    private int redirect, from;
    /**
     * Marks the acopio variant of orders: it is forwarded to the order screens and picks the
     * pending-row type in doStuff.
     */
    private boolean isacopio;
    /**
     * The client last tapped; buscarOnDemand and doStuff read it.
     */
    private ClienteModel cliente;

    private FloatingActionMenu actionMenu;
    private FloatingActionButton floatingalphabetic, floatingfilter, floatingfiltercancel, floatingfiltercancellast;
    private TextView estado, quitarfiltros, quitarultimo;
    private MenuItem action_filtro;
    private SearchView searchView;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private ProgressDialog dialog;

    /**
     * When true, the next sort tap orders items in reverse; each tap flips it.
     */
    private boolean reverse = true;
    /**
     * Set just before AMClientesActivity opens, so onRestart reloads the list once.
     */
    private boolean recargar = false;
    /**
     * Set by quitarUltimoFiltro so that the next activateFilter hides the undo option;
     * activateFilter clears it.
     */
    private boolean lastfilter = false;
    /**
     * Current search text, reapplied after sorting and filtering; empty means no search.
     */
    private String textobuscado = "";

    private List<String> provincias, localidades;
    private LinkedHashMap<String, ArrayList<String>> provyloc;
    /**
     * The province and locality checks in force before the latest filter, kept for a one-step
     * undo.
     */
    private List<String> provincias_checkeds, localidades_checkeds, bak_rubros_checkeds, bak_subrubros_checkeds;
    private boolean allprovinciascheckeds = false, alllocalidadescheckeds = false;

    /**
     * items is the list after the province filter; the search narrows it into itemFilter.
     */
    private List<ClienteModel> itemsAll, items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        redirect = i.getIntExtra("redirect", 0);
        from = i.getIntExtra("from", 0);
        isacopio = i.getBooleanExtra("isacopio", false);
        SetBack();

        itemsAll = new ArrayList<>();
        items = new ArrayList<>();
        // The static list is reset on each creation, so the preview never sees a previous screen's
        // clients.
        itemFilter = new ArrayList<>();
        provincias_checkeds = new ArrayList<>();
        localidades_checkeds = new ArrayList<>();
        bak_rubros_checkeds = new ArrayList<>();
        bak_subrubros_checkeds = new ArrayList<>();

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estado = (TextView) findViewById(R.id.estado);
        floatingalphabetic = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingfilter = (FloatingActionButton) findViewById(R.id.filter);
        floatingfiltercancel = (FloatingActionButton) findViewById(R.id.filter4);
        floatingfiltercancellast = (FloatingActionButton) findViewById(R.id.filter6);
        // The shared menu layout's numeric sort and stock filter don't apply to clients and are
        // hidden.
        findViewById(R.id.sort_numeric).setVisibility(View.GONE);
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        // The undo button stays hidden until the menu opens while the undo text is visible.
        floatingfiltercancellast.setVisibility(View.GONE);

        floatingfilter.setLabelText("Filtrar por provincia y localidad");
        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingalphabetic.setOnClickListener(this);
        floatingfilter.setOnClickListener(this);
        floatingfiltercancel.setOnClickListener(this);
        floatingfiltercancellast.setOnClickListener(this);

        quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClickFilter();
            }
        });

        quitarultimo = (TextView) findViewById(R.id.quitaultimo);
        quitarultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitarUltimoFiltro();
            }
        });

        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // On opening, the undo button mirrors the undo text. Closing hides the whole menu,
                // which comes back only through the toolbar filter action.
                if (opened) {
                    floatingfiltercancellast.setVisibility(quitarultimo.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
                } else {
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        // Only the consult mode offers the list preview (and PDF) of the clients on screen.
        if (redirect == CONSULTAR) {
            android.support.design.widget.FloatingActionButton fabpreview = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fabpreview);
            fabpreview.setVisibility(View.VISIBLE);
            fabpreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPreview();
                }
            });
        }

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // In consult mode a tap does nothing; the long press offers the options.
                if (redirect != CONSULTAR && adapter != null && position >= 0 && position < adapter.getItemCount()) {
                    next(((ClienteAdapter) adapter).getItems().get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void onFling(View view, int position) {
            }
        }));

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling hides the menu button and closes the menu; the button shows again once
                // scrolling stops.
                if (dy > 0 || dy < 0 && actionMenu.isShown()) {
                    actionMenu.hideMenuButton(true);
                }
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

        // The clients load in the background; the list, filters and counters are set when the load
        // finishes.
        new GetClientesAsync().execute();
    }

    /**
     * Same rule as AMClientesActivity.loadClientes: a super user gets every client, role "6" the
     * clients of its giras, anyone else the clients of its identificador. The clients stored on the
     * device (pending "CLI") go first; one already sent whose cuit came back from the server is
     * dropped from the queue.
     */
    public ArrayList<ClienteModel> loadClientes() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        ArrayList<ClienteModel> clientes = new ArrayList<>();
        try {
            String vendedor;
            if (usuario.isSuperUser()) {
                // An empty vendedor goes both to the mapper and to GetClientFromUser for the super
                // user and role "6".
                vendedor = "";
                clientes = ClienteModel.mapper(databaseHelper.GetAll("client"), vendedor, true);
            } else if (usuario.getRol().equals("6")) {
                vendedor = "";
                clientes = ClienteModel.mapper(databaseHelper.GetClientesGiras(usuario.getidUsuario()), vendedor, true);
            } else {
                vendedor = usuario.getIdentificador();
                clientes = ClienteModel.mapper(databaseHelper.GetAll("client"), vendedor, true);
            }
            // The sort runs before the local clients are prepended, so those stay on top in their
            // own order.
            Collections.sort(clientes);

            ArrayList<ClienteModel> locales = databaseHelper.GetClientFromUser(vendedor);
            // Walking backwards and inserting at index 0 keeps the locals' order. For example,
            // locals [A,B] insert B first, then A, giving [A,B,…].
            for (int iCont = locales.size() - 1; iCont >= 0; iCont--) {
                ClienteModel local = locales.get(iCont);
                // A local client marked "3" is always shown; any other local whose cuit now
                // appears in the loaded list loses its pending CLI row and is not shown.
                if (!"3".equals(local.getEnable()) && listConteinsC(clientes, local.getCuit())) {
                    databaseHelper.DeletePendingData(local.getCuit(), "", "CLI", true, local.getEnable());
                } else {
                    if (local.getEnable() == null || local.getEnable().equals("")) {
                        // A blank state becomes "3", the same mark doStuff puts on local rows.
                        local.setEnable("3");
                    }
                    clientes.add(0, local);
                }
            }
        } catch (Exception e) {
            // After an exception the method returns whatever list it had built by then.
            Log.e(TAG, e.toString());
        }
        return clientes;
    }

    private boolean listConteinsC(List<ClienteModel> list, String cuit) {
        for (ClienteModel item : list) {
            // List entries with a null cuit are skipped, and a null cuit argument matches nothing.
            if (item.getCuit() != null && item.getCuit().equals(cuit)) {
                return true;
            }
        }
        return false;
    }

    private class GetClientesAsync extends AsyncTask<Void, Void, ArrayList<ClienteModel>> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(ClienteLista.this);
            progress.setMessage("Cargando clientes...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected ArrayList<ClienteModel> doInBackground(Void... params) {
            // Runs loadClientes off the main thread, since it queries the database and may delete
            // pending rows.
            return loadClientes();
        }

        @Override
        protected void onPostExecute(ArrayList<ClienteModel> clientes) {
            progress.dismiss();
            // Each reload replaces the data and the adapter, and then onNegativeButtonClickFilter
            // clears every filter and the search. Deleting a client, a broadcast or coming back
            // from an edit therefore all reset the filters.
            itemsAll = clientes;
            addProvYLoc();
            adapter = new ClienteAdapter(itemsAll, redirect == CONSULTAR);
            recycler.setAdapter(adapter);
            onNegativeButtonClickFilter();
        }
    }

    /**
     * Lowercase provinces and localities of every client, and each province's localities in
     * first-seen order, as Proveedores builds them for RubrosySubrubrosDialog.
     */
    private void addProvYLoc() {
        provincias = new ArrayList<>();
        localidades = new ArrayList<>();
        provyloc = new LinkedHashMap<>();
        for (ClienteModel c : itemsAll) {
            // Lower-casing here matches the lower-cased comparisons in
            // onPossitiveButtonClickFilter and addProvinciasyLocalidades.
            String str_prov = c.getProvince().toLowerCase();
            String str_loc = c.getLocation().toLowerCase();
            provincias.add(str_prov);
            localidades.add(str_loc);
            ArrayList<String> aux = provyloc.get(str_prov);
            if (aux == null) {
                aux = new ArrayList<>();
                provyloc.put(str_prov, aux);
            }
            // Each province's localities keep their first-seen order and never repeat.
            if (!aux.contains(str_loc)) {
                aux.add(str_loc);
            }
        }
        provincias = removeDuplicate(provincias);
        localidades = removeDuplicate(localidades);
    }

    private List<String> removeDuplicate(List<String> list) {
        // The case-insensitive set keeps one spelling of each name and sorts it. For example,
        // [salta, jujuy, salta] gives [jujuy, salta].
        Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(list);
        List<String> l = new ArrayList<String>(set);
        Collections.sort(l);
        return l;
    }

    /**
     * Opens the screen the caller asked for with the chosen client.
     */
    private void next(ClienteModel cliente) {
        // Both copies are set before the switch: buscarOnDemand and doStuff read the field, while
        // other screens read the static.
        this.cliente = cliente;
        clienteStatic = cliente;
        Intent intent;
        switch (redirect) {
            case R.layout.cliente_erecibo_act:
                intent = new Intent(this, ClienteGeneracionReciboActivity.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("from", from);
                startActivity(intent);
                break;
            case R.layout.cliente_crecibo_act:
                buscarOnDemand("buscar_recibos");
                break;
            case MODIFICAR:
                intent = new Intent(this, AMClientesActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("nuevo", false);
                // recargar is set before opening the edit screen, so coming back reloads the list.
                recargar = true;
                startActivity(intent);
                break;
            case R.layout.eclientes_menu_act:
                intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                startActivity(intent);
                break;
            case PedidoMenu.EMITIR_PEDIDO:
                // Visualization "2" opens the p1 product wizard.
                intent = new Intent(this, Wizard_order_2_pro.class);
                // The visualization comes from the order permission and the device configuration;
                // "2" replaces the standard wizard.
                if (HelperApp.getVisualizacion(this, usuario.getPermisos().getP_pedidos_visualizacion(), getResources().getConfiguration()).equals("2")) {
                    intent = new Intent(this, Wizard_order_2_pro_p1.class);
                }
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", "Enviar");
                intent.putExtra("isacopio", isacopio);
                startActivity(intent);
                break;
            case PedidoMenu.CONSULTAR_PEDIDO:
                buscarOnDemand("buscar_pedidos");
                break;
            case PedidoMenu.EMITIR_PRESUPUESTO:
                intent = new Intent(this, Wizard_presupuesto_2_pro.class);
                if (HelperApp.getVisualizacion(this, usuario.getPermisos().getP_presupuesto_visualizacion(), getResources().getConfiguration()).equals("2")) {
                    intent = new Intent(this, Wizard_presupuesto_2_pro_p1.class);
                }
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", "Enviar");
                startActivity(intent);
                break;
            case PedidoMenu.CONSULTAR_PRESUPUESTO:
                buscarOnDemand("buscar_presupuesto");
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the client's receipts, orders or quotes; offline the local ones alone
     * are listed. The answer comes back through doStuff under the same tag.
     */
    private void buscarOnDemand(String tag) {
        // Offline, doStuff runs at once with an empty array, so only the rows stored on the device
        // are listed.
        if (!HelperApp.isOnline(this)) {
            doStuff(tag, new JSONArray());
            return;
        }
        // Any earlier search dialog is closed so two never stack.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        dialog.setTitle("Buscando datos");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(true);
        dialog.show();
        HelperSync helperSync = new HelperSync(this);
        switch (tag) {
            case "buscar_recibos":
                helperSync.GetLastRecibosFromClientes(cliente.getIdentificador(), cliente.getIdweb(), this, tag);
                break;
            case "buscar_pedidos":
                helperSync.GetLastPedidosFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, tag, isacopio);
                break;
            case "buscar_presupuesto":
                helperSync.GetLastPresupuestoFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, tag);
                break;
        }
    }

    /**
     * HelperSync callback: merges the server rows with the local pending ones, as the wizards and
     * ClienteConsultarRecibosActivity do, and opens the list, or says there is nothing.
     */
    @Override
    public void doStuff(String tag, JSONArray result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Gson gson = new Gson();
        Intent intent;
        switch (tag) {
            case "buscar_recibos":
                ArrayList<ReciboModel> recibos = new ArrayList<>();
                // Each element is parsed as a JSON string with "json", "estado" and "id". A
                // malformed element is logged and skipped, and the loop goes on.
                for (int iCont = 0; result != null && iCont < result.length(); iCont++) {
                    try {
                        JSONObject json = new JSONObject(result.getString(iCont));
                        // An element whose inner "json" is not valid JSON is skipped without
                        // logging.
                        if (HelperApp.isJSONValid(json.getString("json"))) {
                            ReciboModel recibo = gson.fromJson(json.getString("json"), ReciboModel.class);
                            recibo.setEnable(json.getString("estado"));
                            recibo.setId(json.getString("id"));
                            recibos.add(recibo);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "Error parseando JSON " + e.getMessage());
                    }
                }
                ArrayList<ReciboModel> recibosLocales = db.GetRecibosFromClient(cliente);
                for (int iCont = 0; recibosLocales != null && iCont < recibosLocales.size(); iCont++) {
                    ReciboModel local = recibosLocales.get(iCont);
                    boolean enServidor = false;
                    for (ReciboModel r : recibos) {
                        // Local and server receipts are matched by their date, the same key the
                        // pending rows use.
                        if (local.getFechaRecibo() != null && local.getFechaRecibo().equals(r.getFechaRecibo())) {
                            enServidor = true;
                            break;
                        }
                    }
                    // A local receipt is kept unless it matched a server row and its pending row
                    // was deleted. For example, a local dated D found on the server with one row
                    // deleted is dropped, while an unmatched one is appended with state "3".
                    if (!enServidor || db.DeletePendingData(local.getFechaRecibo(), local.getFechaRecibo(), "REC", false, local.getEnable()) == 0) {
                        local.setEnable("3");
                        recibos.add(local);
                    }
                }
                if (recibos.size() == 0) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "recibos", usuario.getRol());
                } else {
                    intent = new Intent(this, ClienteConsultarRecibosActivity.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", usuario);
                    intent.putParcelableArrayListExtra("recibos", recibos);
                    startActivity(intent);
                }
                break;
            case "buscar_pedidos":
                ArrayList<PedidoModel> pedidos = new ArrayList<>();
                for (int iCont = 0; result != null && iCont < result.length(); iCont++) {
                    try {
                        JSONObject json = new JSONObject(result.getString(iCont));
                        if (HelperApp.isJSONValid(json.getString("json"))) {
                            PedidoModel pedido = gson.fromJson(json.getString("json"), PedidoModel.class);
                            pedido.setEnable(json.getString("estado"));
                            pedido.setId(json.getString("id"));
                            pedidos.add(pedido);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "Error parseando JSON " + e.getMessage());
                    }
                }
                ArrayList<PedidoModel> pedidosLocales = db.GetPedidosFromClient(cliente, isacopio);
                for (int iCont = 0; pedidosLocales != null && iCont < pedidosLocales.size(); iCont++) {
                    PedidoModel local = pedidosLocales.get(iCont);
                    boolean enServidor = false;
                    for (PedidoModel p : pedidos) {
                        if (local.getDate() != null && local.getDate().equals(p.getDate())) {
                            enServidor = true;
                            break;
                        }
                    }
                    // Orders use pending type "isacopio" or "PED" depending on the mode this list
                    // was opened with.
                    if (!enServidor || db.DeletePendingData(local.getDate(), local.getDate(), isacopio ? "isacopio" : "PED", false, local.getEnable()) == 0) {
                        local.setEnable("3");
                        pedidos.add(local);
                    }
                }
                if (pedidos.size() == 0) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "pedidos", usuario.getRol());
                } else {
                    intent = new Intent(this, Wizard_pending_order_1.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putParcelableArrayListExtra("pedidos", pedidos);
                    // The receiving screen gets this activity's short class name, lower-cased, as
                    // its origin.
                    intent.putExtra("from", getComponentName().getShortClassName().toLowerCase());
                    intent.putExtra("isacopio", isacopio);
                    startActivity(intent);
                }
                break;
            case "buscar_presupuesto":
                ArrayList<PresupuestoModel> presupuestos = new ArrayList<>();
                for (int iCont = 0; result != null && iCont < result.length(); iCont++) {
                    try {
                        JSONObject json = new JSONObject(result.getString(iCont));
                        if (HelperApp.isJSONValid(json.getString("json"))) {
                            PresupuestoModel presupuesto = gson.fromJson(json.getString("json"), PresupuestoModel.class);
                            presupuesto.setEnable(json.getString("estado"));
                            presupuesto.setId(json.getString("id"));
                            presupuestos.add(presupuesto);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "Error parseando JSON " + e.getMessage());
                    }
                }
                ArrayList<PresupuestoModel> presupuestosLocales = db.GetPresupuestosFromClient(cliente);
                for (int iCont = 0; presupuestosLocales != null && iCont < presupuestosLocales.size(); iCont++) {
                    PresupuestoModel local = presupuestosLocales.get(iCont);
                    boolean enServidor = false;
                    for (PresupuestoModel p : presupuestos) {
                        if (local.getDate() != null && local.getDate().equals(p.getDate())) {
                            enServidor = true;
                            break;
                        }
                    }
                    if (!enServidor || db.DeletePendingData(local.getDate(), local.getDate(), "PRE", false, local.getEnable()) == 0) {
                        local.setEnable("3");
                        presupuestos.add(local);
                    }
                }
                if (presupuestos.size() == 0) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "presupuestos", usuario.getRol());
                } else {
                    intent = new Intent(this, Wizard_pending_presupuesto_1.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putParcelableArrayListExtra("presupuesto", presupuestos);
                    intent.putExtra("from", getComponentName().getShortClassName().toLowerCase());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Options of ClienteAdapter's long press, confirmed in ClienteDialog.
     */
    @Override
    public void onPossitiveButtonClick(String opcion, ClienteModel cliente) {
        // clienteStatic is set first because DomiciliosdeEntregaPreview and AMClientesActivity
        // read the client from it.
        clienteStatic = cliente;
        Intent intent;
        switch (opcion) {
            case "Ver Domicilios de Entrega":
                intent = new Intent(this, DomiciliosdeEntregaPreview.class);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
            case "Editar":
                intent = new Intent(this, AMClientesActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("nuevo", false);
                recargar = true;
                startActivity(intent);
                break;
            case "Enviar":
                // Same data the pending sync sends: the client and the user.
                if (HelperApp.isOnline(this)) {
                    HelperApp helperApp = new HelperApp(getApplicationContext());
                    String data = "";
                    try {
                        JSONObject json = new JSONObject();
                        // Each key gets one object, so accumulate gives {"cliente":…,
                        // "usuario":…}.
                        json.accumulate("cliente", new JSONObject(helperApp.convertToJson(cliente)));
                        json.accumulate("usuario", new JSONObject(helperApp.convertToJson(usuario)));
                        data = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "onlyServer" is passed as the mode, so only the server is asked to receive
                    // the client.
                    new HelperSync(this).SendCliente(cliente, "onlyServer", data);
                    Toast.makeText(this, "Enviado información del cliente...", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Borrar":
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                // The list reloads only when a pending row was actually deleted.
                if (db.DeletePendingData(cliente.getCuit(), "", "CLI", true, cliente.getEnable()) > 0) {
                    new GetClientesAsync().execute();
                }
                break;
        }
    }

    @Override
    public void onNegativeButtonClick() {
    }

    /**
     * Asks whether the preview lists every client or groups them by province and locality, then
     * opens ClientesPreview over itemFilter.
     */
    private void showDialogPreview() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this, "Vista previa", 0))
                .setItems(new String[]{"Listado completo", "Agrupado por Provincia y Localidad"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The groups are rebuilt from the current itemFilter just before opening,
                        // so they match what is on screen.
                        addProvinciasyLocalidades();
                        Intent intent = new Intent(ClienteLista.this, ClientesPreview.class);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("cliente", clienteStatic);
                        // provyloc covers every loaded client, not only the filtered ones.
                        intent.putExtra("pyl", provyloc);
                        intent.putExtra("opcion", which);
                        intent.putExtra("filtros", getFiltros());
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    /**
     * Groups itemFilter by "provincia - localidad", groups in alphabetical order and clients by
     * name inside each group.
     */
    private void addProvinciasyLocalidades() {
        ArrayList<ClienteModel> ordenados = new ArrayList<>(itemFilter);
        // Sorting first means each group's list fills in the clients' natural order.
        Collections.sort(ordenados);
        // The TreeMap orders groups by key. For example, "buenos aires - tandil" comes before
        // "salta - cafayate".
        TreeMap<String, ArrayList<ClienteModel>> grupos = new TreeMap<>();
        for (ClienteModel c : ordenados) {
            String key = c.getProvince().toLowerCase() + " - " + c.getLocation().toLowerCase();
            if (!grupos.containsKey(key)) {
                grupos.put(key, new ArrayList<ClienteModel>());
            }
            grupos.get(key).add(c);
        }
        // The LinkedHashMap copy keeps that sorted order for whoever iterates it.
        provinciasylocalidades = new LinkedHashMap<>(grupos);
    }

    private String getFiltros() {
        List<String> filtros = new ArrayList<>();
        if (provincias_checkeds.size() > 0) {
            filtros.add("Provincias: " + TextUtils.join(", ", provincias_checkeds));
        }
        if (localidades_checkeds.size() > 0) {
            filtros.add("Localidades: " + TextUtils.join(", ", localidades_checkeds));
        }
        if (!textobuscado.equals("")) {
            filtros.add("Búsqueda: " + textobuscado);
        }
        // For example, province Salta plus search "gar" give "Provincias: salta | Búsqueda: gar";
        // with nothing set the result is "Sin filtros".
        return filtros.size() == 0 ? "Sin filtros" : TextUtils.join(" | ", filtros);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cliente, menu);
        action_filtro = menu.findItem(R.id.action_filtro);
        // QR and map actions of the shared menu are hidden here.
        menu.findItem(R.id.action_qr).setVisible(false);
        menu.findItem(R.id.action_map).setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search restores items, so only the province filter remains; the
                    // indicator follows that filter alone.
                    textobuscado = "";
                    refresh(items);
                    activateFilter(provincias_checkeds.size() > 0);
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filtro) {
            actionMenu.setVisibility(View.VISIBLE);
            actionMenu.open(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the load finishes is ignored, and textobuscado is not updated.
        if (adapter == null) {
            return true;
        }
        textobuscado = newText;
        // The search always starts from items, not itemFilter, so deleting letters widens the
        // result again.
        refresh(filter(items, newText));
        activateFilter(!newText.equals("") || provincias_checkeds.size() > 0);
        return true;
    }

    /**
     * Name and address match case-insensitively; the codes and the cuit as stored.
     */
    public List<ClienteModel> filter(List<ClienteModel> models, String query) {
        // The query is lower-cased once before the loop.
        query = query.toLowerCase();
        final List<ClienteModel> filteredModelList = new ArrayList<>();
        for (ClienteModel model : models) {
            if (model.getName().toLowerCase().contains(query) || model.getAddress().toLowerCase().contains(query)
                    || model.getIdentificador().contains(query) || model.getIdweb().contains(query) || model.getCuit().contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Shows the list and keeps it in itemFilter for the preview.
     */
    private void refresh(List<ClienteModel> lista) {
        // A copy is stored, so later sorting of items does not reorder the displayed list behind
        // the adapter.
        itemFilter = new ArrayList<>(lista);
        if (adapter != null) {
            ((ClienteAdapter) adapter).animateTo(itemFilter);
        }
        // Each change jumps back to the top of the list.
        recycler.scrollToPosition(0);
    }

    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the receipt screen, the arrow finishes directly rather than going through
                // onBackPressed.
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Any button closes the menu first.
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.sort_alphabetic:
                if (reverse) {
                    floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    // Sorts items in place using ClienteModel's natural order; itemsAll keeps its
                    // order, so a new filter or a reset brings back the loading order.
                    Collections.sort(items, Collections.reverseOrder());
                } else {
                    floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(items);
                }
                reverse = !reverse;
                // The search is applied again after sorting.
                refresh(textobuscado.equals("") ? items : filter(items, textobuscado));
                break;
            case R.id.filter:
                RubrosySubrubrosDialog rs = new RubrosySubrubrosDialog();
                // Code 1 routes the dialog's answer to the callbacks below, and the current checks
                // are passed so the dialog reopens with them.
                rs.setArgumentos(1,
                        "Filtros por Provincia y Localidad",
                        "Provincias",
                        "Localidades", this,
                        provincias, localidades, provyloc,
                        provincias_checkeds, localidades_checkeds,
                        allprovinciascheckeds, alllocalidadescheckeds);
                rs.setCancelable(false);
                rs.show(getFragmentManager(), "Filtros por Provincia y Localidad");
                break;
            case R.id.filter4:
                onNegativeButtonClickFilter();
                break;
            case R.id.filter6:
                quitarUltimoFiltro();
                break;
        }
    }

    /**
     * RubrosySubrubrosDialog code 1: keeps the clients of the checked provinces and, when any is
     * checked, localities. Always filters itemsAll, so the new selection replaces the previous one.
     */
    public void onPossitiveButtonClickFilter(List<String> provincias, List<String> localidades, boolean allrubroscheckeds, boolean allsubrubroscheckeds) {
        // The previous selection is copied before it is overwritten, which makes the undo
        // possible.
        bak_rubros_checkeds = new ArrayList<>(provincias_checkeds);
        bak_subrubros_checkeds = new ArrayList<>(localidades_checkeds);

        provincias_checkeds = provincias;
        localidades_checkeds = localidades;
        allprovinciascheckeds = allrubroscheckeds;
        alllocalidadescheckeds = allsubrubroscheckeds;

        items = new ArrayList<>();
        for (ClienteModel model : itemsAll) {
            String prov = model.getProvince().toLowerCase();
            String loc = model.getLocation().toLowerCase();
            // An empty province list keeps nobody, and an empty locality list keeps every locality
            // of the checked provinces. For example, [salta] with no localities keeps every Salta
            // client.
            if (provincias.contains(prov) && (localidades.size() == 0 || localidades.contains(loc))) {
                items.add(model);
            }
        }
        refresh(textobuscado.equals("") ? items : filter(items, textobuscado));
        floatingfilter.setColorNormalResId(R.color.colorPrimary);
        activateFilter(true);
    }

    /**
     * Removes every filter and the search.
     */
    public void onNegativeButtonClickFilter() {
        // items becomes a copy, so sorting never touches itemsAll.
        items = new ArrayList<>(itemsAll);
        textobuscado = "";
        // The search view collapses when it is open, so the cleared text is not left showing.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        provincias_checkeds = new ArrayList<>();
        localidades_checkeds = new ArrayList<>();
        // The backups are cleared too, so no undo is left after a full reset.
        bak_rubros_checkeds = new ArrayList<>();
        bak_subrubros_checkeds = new ArrayList<>();
        allprovinciascheckeds = false;
        alllocalidadescheckeds = false;
        refresh(items);
        floatingfilter.setColorNormalResId(R.color.colorAccent);
        activateFilter(false);
    }

    /**
     * The dialog was closed without changes; the list stays as it is.
     */
    public void onCancelButtonClickFilter() {
        activateFilter(provincias_checkeds.size() > 0 || !textobuscado.equals(""));
    }

    public void quitarUltimoFiltro() {
        lastfilter = true;
        // Without a previous selection, undo behaves like a full reset.
        if (bak_rubros_checkeds.size() == 0) {
            onNegativeButtonClickFilter();
        } else {
            List<String> prov = new ArrayList<>(bak_rubros_checkeds);
            List<String> loc = new ArrayList<>(bak_subrubros_checkeds);
            // The current all-checked flags are passed, since none were backed up.
            onPossitiveButtonClickFilter(prov, loc, allprovinciascheckeds, alllocalidadescheckeds);
            // onPossitiveButtonClickFilter has just backed up the selection being undone; clearing
            // it here limits undo to one step.
            bak_rubros_checkeds = new ArrayList<>();
            bak_subrubros_checkeds = new ArrayList<>();
        }
    }

    public void activateFilter(boolean activate) {
        // For example, 1 gives "1 Cliente" and 12 with filters gives "12 Clientes | Filtros
        // Activos".
        String cantidad = itemFilter.size() + (itemFilter.size() == 1 ? " Cliente" : " Clientes");
        if (activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(cantidad + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(cantidad);
            quitarfiltros.setVisibility(View.GONE);
        }
        if (action_filtro != null) {
            action_filtro.setIcon(ContextCompat.getDrawable(this, activate ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter));
        }
        // The undo text shows only with an active province filter, and never right after an undo.
        quitarultimo.setVisibility(!lastfilter && activate && provincias_checkeds.size() > 0 ? View.VISIBLE : View.GONE);
        lastfilter = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch closes the floating menu, and the toggle listener then hides it until the
        // toolbar action opens it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && actionMenu != null) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * ServiceSendCliente reports each send with "Clientes pendientes"; the list is reloaded.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj") && !intent.getStringExtra("msj").equals("")) {
                HelperApp.showDialogError(ClienteLista.this, intent.getStringExtra("msj"));
            }
            // The list reloads after every report, with or without a message.
            new GetClientesAsync().execute();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reports are only received while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("Clientes pendientes"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * An edit saved offline only queues a "CLI" row, with no broadcast; back from
     * AMClientesActivity the list is reloaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (recargar) {
            // The flag is cleared first, so each return from an edit reloads once.
            recargar = false;
            new GetClientesAsync().execute();
        }
    }
}

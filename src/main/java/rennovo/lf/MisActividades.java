package rennovo.lf;

import adaptadores.ActividadesAdapter;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogos.ComprobantesFiltro;
import dialogos.GastoDialogo;
import dialogos.PendingDialog;
import dialogos.ReciboDialogo;
import dialogos.RubrosySubrubrosDialog;
import dialogos.SimpleListDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import modelos.ClienteModel;
import modelos.ExpenseModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import servicios.ServicePendingData;

/**
 * Acts as the listener for its own floating buttons, its search view and the pending, recibo,
 * gasto and date-range dialogs, so all those callbacks land on this instance and share its filter
 * fields.
 */
public class MisActividades extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener, PendingDialog.OnSimpleDialogListener, ReciboDialogo.OnReciboDialogoListener, GastoDialogo.OnGastoDialogoListener, ComprobantesFiltro.OnCustomDialogListener {

    public final static String TAG = "MisActividades";

    static List<Object> filtersearch;
    /**
     * Static holder for the list to send: showDialogConfirm fills it with the items currently
     * visible right before starting ServicePendingData, and onCreate resets it to an empty list.
     */
    public static List<Object> sendPending;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;

    private SearchView searchView;
    private HelperApp helperApp;

    private UsuarioModel usuario;
    private int sizefijo;
    private FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter, floatingfilter3, floatingfiltercancel, floatingclientes, floatingfiltercancellast;

    /**
     * Rebuilt as a new object by loadActividades on the background thread; onPostExecute hands
     * that same object to itemsAll, and addEmpresaComprobantes and addClientes derive their choice
     * lists from it.
     */
    List<Object> listagrande;

    /**
     * estado shows the item count and, while filters are active, the text "Filtros Activos" that
     * the filter6 button and showResumen look for; quitarfiltros clears every filter and
     * quitarultimo undoes the last one.
     */
    private TextView quitarfiltros, estado, quitarultimo;
    /**
     * True means the next sort click orders newest first with FECHAYTIPO; each click flips it.
     */
    private boolean reverse_num = true;
    /**
     * Cycle state of the sent button: 0 shows both, 1 keeps enable below 3, 2 keeps enable 3.
     * getLastItems maps 1 to envSearch(true) and any other value to envSearch(false).
     */
    private int number_env;

    /**
     * empresas always begins with "TODAS", str_comprobantes holds the distinct voucher names, and
     * empycomp files those names under "TODAS"; all three are rebuilt on each load and passed to
     * RubrosySubrubrosDialog.
     */
    private List<String> empresas, str_comprobantes;
    private boolean allempresascheckeds = false, allcomprobantescheckeds = false;
    private LinkedHashMap<String, ArrayList<String>> empycomp;
    ProgressDialog dialog;
    private int issearchfilter, issearchfilterant;

    private MenuItem action_filtro;
    /**
     * Copies of the company and voucher selections most recently applied by
     * onPossitiveButtonClickFilter; quitarUltimoFiltro re-applies them, or drops the voucher
     * filter when the company copy is empty.
     */
    private List<String> bak_rubros_checkeds, bak_subrubros_checkeds;


    /**
     * fechadesde and fechahasta bound filterDate and start empty; the quick date options store
     * timestamps that begin with yyyy-MM-dd, the custom range stores plain yyyy-MM-dd.
     * textobuscado is the latest search text.
     */
    private String bak_fechadesde, bak_fechahasta, fechadesde, fechahasta, textobuscado;
    /**
     * clienteslist holds the distinct clients found by the last load, clientes_checkeds the
     * selection now applied, and back_clientes the selection that was in place before it.
     */
    private List<ClienteModel> clienteslist, clientes_checkeds, back_clientes;
    /**
     * Set by quitarUltimoFiltro so that the next activateFilter hides quitarultimo; activateFilter
     * clears it again on every call.
     */
    private boolean lastfilter = false, allclientescheckeds;
    private List<String> empresas_checkeds, comprobantes_checkeds;

    FloatingActionButton floatingActionButtonPreview;

    /**
     * Sets up state and views, then starts the first load. Every list field is allocated here
     * before GetActividadesAsync runs, since loadActividades, getLastItems and the filters use
     * them without null checks. The intent must carry a "usuario" Parcelable, because
     * loadActividades reads its identificador for every row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; the isTablet resource leaves tablets free to rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        usuario = getIntent().getParcelableExtra("usuario");
        SetBack();
        issearchfilter = 0;
        issearchfilterant = 0;
        number_env = 0;
        fechadesde = "";
        fechahasta = "";
        bak_fechadesde = "";
        bak_fechahasta = "";
        textobuscado = "";
        helperApp = new HelperApp(MisActividades.this);
        sizefijo = helperApp.getPixelofWidth(14);
        listagrande = new ArrayList<>();
        itemsToRemove = new ArrayList<>();
        filtersearch = new ArrayList<>();
        itemFilterEnv = new ArrayList<>();
        itemsenv = new ArrayList<>();
        itemsemp = new ArrayList<>();
        itemsdate = new ArrayList();
        sendPending = new ArrayList<>();
        filtros = new ArrayList<>();
        bak_rubros_checkeds = new ArrayList<>();
        bak_subrubros_checkeds = new ArrayList<>();
        // Built once and reused. showDialogConfirm shows it, and only broadcastReceiverPending
        // dismisses it; it is not cancelable, so the screen stays blocked until that broadcast
        // arrives.
        dialogsendpending = new ProgressDialog(MisActividades.this);
        dialogsendpending.setMessage("Enviando pendientes...");
        dialogsendpending.setCancelable(false);
        empresas_checkeds = new ArrayList<>();
        comprobantes_checkeds = new ArrayList<>();
        clienteslist = new ArrayList();
        clientes_checkeds = new ArrayList<>();
        back_clientes = new ArrayList<>();
        allclientescheckeds = false;
        // Pairs with the unregister in onDestroy, so this receiver lives for the whole life of the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverPending, new IntentFilter("Actualizar Mis Actividades Pendientes"));

        floatingActionButtonPreview = (FloatingActionButton) findViewById(R.id.fabpreview);

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);

        estado = (TextView) findViewById(R.id.estado);

        floatingalphabetic = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingalphabetic.setLabelText("Enviado | No Enviado");

        floatingnumeric = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingnumeric.setLabelText("Ordenar por Fecha");

        floatingfilter = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter);
        floatingfilter3 = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter3);
        floatingfilter3.setVisibility(View.VISIBLE);
        floatingfiltercancel = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter4);
        floatingfiltercancellast = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter6);
        // onClick has no case for this button's id, and it is hidden here.
        com.github.clans.fab.FloatingActionButton floatingfilterStock = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter_stock);
        floatingfilter.setLabelText("Filtrar por fecha");
        floatingfilterStock.setVisibility(View.GONE);

        floatingclientes = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter5);
        floatingclientes.setVisibility(View.VISIBLE);

        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingalphabetic.setImageResource(R.mipmap.icon_send);


        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);

        // All seven menu buttons route to onClick, which switches on the view id.
        floatingalphabetic.setOnClickListener(MisActividades.this);
        floatingnumeric.setOnClickListener(MisActividades.this);
        floatingfilter.setOnClickListener(MisActividades.this);
        floatingfilter3.setOnClickListener(MisActividades.this);
        floatingfiltercancel.setOnClickListener(MisActividades.this);
        floatingclientes.setOnClickListener(MisActividades.this);
        floatingfiltercancellast.setOnClickListener(MisActividades.this);

        floatingfiltercancellast.setVisibility(View.GONE);

        quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClickFilteraux();
            }
        });

        quitarultimo = (TextView) findViewById(R.id.quitaultimo);
        quitarultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitarUltimoFiltro();
            }
        });

        // On open, the cancel-last button mirrors quitarultimo's visibility, so both offer the
        // undo at the same time. On close the whole menu is hidden, and only the action_filtro
        // toolbar item brings it back.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    if (quitarultimo.getVisibility() == View.GONE) {
                        floatingfiltercancellast.setVisibility(View.GONE);
                    } else {
                        floatingfiltercancellast.setVisibility(View.VISIBLE);
                    }
                } else {
                    actionMenu.setVisibility(View.GONE);
                }

            }

        });

        recycler = (RecyclerView) findViewById(R.id.reciclador);

        recycler.setHasFixedSize(true);

        // Any scroll closes the menu. A downward scroll, or an upward one while the button is
        // shown, also hides the button, which returns once scrolling reaches SCROLL_STATE_IDLE.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || (dy < 0 && actionMenu.isShown())) {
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

        // The adapter is only set in onPostExecute, so the RecyclerView has none until the first
        // load ends.
        new GetActividadesAsync().execute();
    }

    /**
     * Runs on the GetActividadesAsync background thread and rebuilds listagrande from the local
     * "pending" table. A new list object is built each time, so itemsAll keeps the previous one
     * until onPostExecute runs.
     */
    public void loadActividades() {
        listagrande = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getInstance(MisActividades.this);

        try {
            // GetAll reads every row of the table; the mapper result is a raw List, so each
            // element is cast to PendingModel below.
            List list = PendingModel.mapper(db.GetAll("pending"));
            String type = "";
            String data = "";
            for (Object o : list) {
                PendingModel pendingModel = (PendingModel) o;

                // Per-row try: a row whose JSON does not parse, or whose vendor or user is null,
                // is logged and skipped, and the loop continues.
                try {
                    type = pendingModel.getType();
                    data = pendingModel.getData();
                    pendingModel.getMode();

                    // A switch on a null String throws, so rows without a type are skipped before
                    // it.
                    if (type == null) {
                        continue;
                    }

                    // Rows of any other type fall to default and are dropped, so listagrande only
                    // ever holds these four model classes.
                    switch (type) {
                        case "PED":
                        case "PED_SERVER":
                        case "PED_ENV": //Pedido Enviado
                        case "isacopio": //Pedido Acopio
                        case "isacopio enviado": //Pedido Acopio Enviado
                            PedidoModel pedidoModel = new Gson().fromJson(data, PedidoModel.class);

                            // Only rows created by the logged-in user are listed: the vendor is
                            // compared for pedidos and presupuestos, the usuario for recibos and
                            // gastos.
                            if (pedidoModel.getVendor().getIdentificador().equals(usuario.getIdentificador())) {

                                // enable is "1" only when the row type is the sent type that
                                // matches the model's own acopio flag: "isacopio enviado" for
                                // acopio orders, "PED_ENV" otherwise. Every other type in this
                                // case, PED_SERVER included, gives "3"; for example an acopio
                                // order stored as PED_ENV gets "3".
                                pedidoModel.setEnable(type.equals(pedidoModel.isIsacopio() ? "isacopio enviado" : "PED_ENV") ? "1" : "3");

                                listagrande.add(pedidoModel);
                            }

                            break;
                        case "PRE": //Presupuesto
                        case "PRE_ENV": //Presupuesto Enviado
                            PresupuestoModel presupuestoModel = new Gson().fromJson(data, PresupuestoModel.class);

                            if (presupuestoModel.getVendor().getIdentificador().equals(usuario.getIdentificador())) {
                                // Same rule as for pedidos: the matching _ENV type gives "1" and
                                // the plain type "3"; envSearch and showResumen read these values.
                                presupuestoModel.setEnable(type.equals("PRE_ENV") ? "1" : "3");
                                listagrande.add(presupuestoModel);
                            }

                            break;
                        case "REC": //Recibo
                        case "REC_ENV": //Recibo Enviado
                            ReciboModel reciboModel = new Gson().fromJson(data, ReciboModel.class);

                            if (reciboModel.getUsuario().getIdentificador().equals(usuario.getIdentificador())) {
                                reciboModel.setEnable(type.equals("REC_ENV") ? "1" : "3");
                                listagrande.add(reciboModel);
                            }

                            break;
                        case "EXP": //Gasto
                        case "EXP_ENV": //Gasto Enviado
                            ExpenseModel expenseModel = new Gson().fromJson(data, ExpenseModel.class);

                            if (expenseModel.getUsuario().getIdentificador().equals(usuario.getIdentificador())) {
                                expenseModel.setEnable(type.equals("EXP_ENV") ? "1" : "3");
                                listagrande.add(expenseModel);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al reintentar enviar los pendientes");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Newest day first, then by type rank within the same day; see FECHAYTIPO.
        Collections.sort(listagrande, FECHAYTIPO);
        // Both derive their choice lists from the freshly built listagrande, so the
        // company/voucher and client dialogs offer what this load found.
        addEmpresaComprobantes();
        addClientes();

    }

    /**
     * Builds the help dialog. The message TextView exists only after show() has built the dialog,
     * so the typeface is applied after show(); the other dialogs here follow the same order.
     */
    private void showInfo() {
        AlertDialog.Builder dialogo1;

        // On Lollipop and later the platform Material light alert theme is used; older versions
        // get the default dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(MisActividades.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(MisActividades.this);
        }

        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);

        String info = "Guía de uso:\n\n" +
                "\n- Para acceder a la opción de búsqueda utilizar el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por tipo de comprobante o cliente(código o razón social)." +
                "\n\n- Para ordenar los items por fecha de emisión, utilizar el botón de menú ubicado en la parte inferior izquierda.\n" +
                "\n- Para filtrar los items por comprobantes enviados o no enviados, utilizar el botón de menú ubicado en la parte inferior izquierda." +
                "\n\n- Para filtrar los items por fecha, utilizar el botón de menú ubicado en la parte inferior izquierda.\nSe mostrará un dialog para elegir entre las opciones: Hoy, Esta Semana, Este Mes, Últimos 30 días y Personalizado. Con esta última opción" +
                "se podrá establecer un rango de fechas." +
                "\n\n- Para filtrar los items por empresas y comprobantes utilizar el botón de menú ubicado en la parte inferior izquierda." +
                "\n\n- Para cancelar todos los filtros establecidos, utilizar el botón de menú ubicado en la parte inferior izquierda." +
                "\n\n- Para enviar todos los comprobantes pendientes, utilizar el botón con forma de avión ubicado en la parte superior derecha." +
                "\n\n- Para visualizar un resumen con las cantidades y los importes totales para cada tipo de comprobante, utilizar el botón derecho ubicado en la parte superior derecha.\n" +
                "Este resumen muestra los detalles para los comprobantes actuales con filtros aplicados, en caso que los hubiere.";

        dialogo1.setMessage(info);

        dialogo1.setCancelable(false);

        // The empty handler still closes the dialog when pressed, which matters because
        // setCancelable(false) leaves no other way out.
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }

        });

        AlertDialog dialog = dialogo1.create();

        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTypeface(new HelperApp(MisActividades.this).getFontText());


    }

    /**
     * Keeps action_filtro so activateFilter can swap its icon, and routes the search view's text
     * changes to this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_misactividades, menu);

        action_filtro = menu.findItem(R.id.action_filtro);


        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        if (searchView != null) {
            searchView.setOnQueryTextListener(MisActividades.this);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search drops id 1, but only while the date button's normal color
                    // differs from colorPrimary. getLastItems(1) computes the list without the
                    // search before the id leaves filtros, and activateFilter then updates the
                    // status line from that size.
                    if (floatingfilter.getColorNormal() != getResources().getColor(R.color.colorPrimary)) {
                        List<Object> o = getLastItems(1);
                        filtros.remove(Integer.valueOf(1));
                        textobuscado = "";
                        activateFilter(o.size());
                    }
                    // Returning false lets SearchView carry out its own close handling.
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The menu hides itself whenever it closes, so it is made visible before open().
            case R.id.action_filtro:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_send:
                // Sending requires a connection; without one only the explanatory dialog is shown.
                if (HelperApp.isOnline(MisActividades.this)) {
                    showDialogConfirm();
                } else {
                    showDialogConect();
                }
                break;
            case R.id.action_resumen:
                showResumen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering is driven only by
     * text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each keystroke posts its own delayed run and none is removed, so typing "ab" filters for "a"
     * and then for "ab", each one second after its key. The emptiness check reads the latest
     * textobuscado while the filter uses the text captured for that keystroke; after the box is
     * cleared, every pending run finds textobuscado empty and does nothing.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        textobuscado = newText;
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!textobuscado.equals("")) {
                    // getLastItems(1) registers the search id and returns the result of the other
                    // filters, so the search is applied on top of them.
                    List<Object> filteredModelList = filter(getLastItems(1), newText);
                    ((ActividadesAdapter) adapter).animateTo(filteredModelList);
                    recycler.scrollToPosition(0);
                    activateFilter(filteredModelList.size());
                }
            }
        }, 1000);
        return true;
    }


    /**
     * Keeps models whose type word ("recibos", "presupuestos", "pedidos", "gastos"), client code,
     * client name or provider name contains query. Only the query and the client name are
     * lowercased, so codes and provider names match as stored: "ped" matches every pedido, while a
     * provider stored as "ABC" does not match "abc".
     */
    public List<Object> filter(List<Object> models, String query) {
        query = query.toLowerCase();

        final List<Object> filteredModelList = new ArrayList<>();
        for (Object model : models) {
            String name = "";
            String prov_name = "";
            ClienteModel cliente = new ClienteModel();
            if (model instanceof ReciboModel) {
                cliente = ((ReciboModel) model).getCliente();
                name = "recibos";
            } else if (model instanceof PresupuestoModel) {
                cliente = ((PresupuestoModel) model).getClient();
                name = "presupuestos";
            } else if (model instanceof PedidoModel) {
                cliente = ((PedidoModel) model).getClient();
                name = "pedidos";
            } else if (model instanceof ExpenseModel) {
                prov_name = ((ExpenseModel) model).getProveedor();
                prov_name = helperApp.GetProveedor(prov_name);
                name = "gastos";
            }
            String cli_codigo;

            // An empty identificador falls back to idweb as the code that is matched.
            if (cliente.getIdentificador().equals("")) {
                cli_codigo = cliente.getIdweb();
            } else {
                cli_codigo = cliente.getIdentificador();
            }
            String cli_name = cliente.getName().toLowerCase();
            if (name.contains(query) || cli_codigo.contains(query) || cli_name.contains(query) || prov_name.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    /**
     * Installs the inherited toolbar field as the action bar; the back arrow finishes the
     * activity.
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MisActividades.this.finish();


            }

        });

    }

    /**
     * Every button first closes the menu, and the menu's toggle listener then hides it.
     */
    @Override
    public void onClick(View view) {
        actionMenu.close(true);

        switch (view.getId()) {
            case R.id.sort_alphabetic:
                // getLastItems(2) registers id 2 and returns the list with every other filter
                // applied, so the sent/not-sent cut is applied on top of them.
                List<Object> filteredModelList = getLastItems(2);

                // number_env cycles 0 -> 1 -> 2 -> 0: both, then sent (enable below 3), then not
                // sent (enable 3), then both again.
                switch (number_env) {
                    case 0:
                        floatingalphabetic.setImageResource(R.mipmap.icon_send);
                        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                        floatingalphabetic.setLabelText("Enviados");
                        number_env = 1;

                        filteredModelList = envSearch(filteredModelList, true);
                        activateFilter(filteredModelList.size());
                        break;
                    case 1:
                        floatingalphabetic.setImageResource(R.mipmap.icon_not_send);
                        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                        floatingalphabetic.setLabelText("No enviados");
                        number_env = 2;

                        filteredModelList = envSearch(filteredModelList, false);
                        activateFilter(filteredModelList.size());
                        break;
                    case 2:
                        floatingalphabetic.setImageResource(R.mipmap.icon_send);
                        floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                        floatingalphabetic.setLabelText("Enviados | No Enviados");
                        // Back to showing both: id 2 leaves filtros, and the list already lacks
                        // the cut because getLastItems skipped it.
                        number_env = 0;
                        filtros.remove(Integer.valueOf(2));
                        if (issearchfilter == 0){
                            activateFilter(filteredModelList.size());
                        }else{
                            activateFilter(filteredModelList.size());
                        }
                        
                        break;
                    default:
                        break;
                }
                ((ActividadesAdapter) adapter).animateTo(filteredModelList);
                recycler.scrollToPosition(0);
                break;
            case R.id.sort_numeric:
                // -1 is not a filter id: getLastItems appends it to filtros once and skips it, and
                // activateFilter treats a trailing -1 as no active filter. With no real filter the
                // returned list is itemsAll itself, so this sort reorders itemsAll and later
                // filter results inherit that order.
                List<Object> filter = getLastItems(-1);
                // reverse_num starts true, so the first click sorts newest first with FECHAYTIPO
                // and shows the descending icon; the next click uses FECHAYTIPOREVERSE.
                if (reverse_num) {
                    floatingnumeric.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(filter, FECHAYTIPO);
                } else {
                    floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(filter, FECHAYTIPOREVERSE);
                }
                refreshActividades(filter);
                activateFilter(filter.size());
                reverse_num = !reverse_num;
                break;
            case R.id.filter:
                showDialogFechas();
                break;
            case R.id.filter3:
                // createDialog finishes the activity when its button is pressed, so this branch
                // closes the screen.
                if (empresas.size() == 0) {
                    createDialog("No existen Recibos para filtrar.");
                } else {
                    // The company selection is reset to "TODAS" each time the dialog opens, while
                    // comprobantes_checkeds keeps the previous choice.
                    empresas_checkeds.clear();
                    empresas_checkeds.add("TODAS");
                    RubrosySubrubrosDialog dialog = new RubrosySubrubrosDialog();
                    dialog.setArgumentos(7, "Filtros por Empresas y Comprobantes", "Empresas", "Comprob.", this, empresas, str_comprobantes, empycomp, empresas_checkeds, comprobantes_checkeds,
                            allempresascheckeds, allcomprobantescheckeds);
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                }
                break;
            case R.id.filter5:
                // clienteslist only holds clients of recibos, presupuestos and pedidos, so when
                // only gastos were loaded it is empty and the screen closes on OK.
                if (clienteslist.size() == 0) {
                    createDialog("No existen Clientes para filtrar.");
                } else {
                    SimpleListDialog dialogsimplelist = new SimpleListDialog();
                    dialogsimplelist.setArgumentos(7, "Filtros por Clientes", "Clientes", this, clienteslist, clientes_checkeds,
                            allclientescheckeds);

                    dialogsimplelist.setCancelable(false);
                    dialogsimplelist.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                }
                break;
            case R.id.filter4:
                onNegativeButtonClickFilteraux();
                break;
            case R.id.filter6:
                // Undo only runs while estado carries the active-filters text written by
                // activateFilter.
                if (estado.getText().toString().contains("Filtros Activos")) {
                    quitarUltimoFiltro();
                }

                break;
        }
    }

    /**
     * Splits by enable: env true keeps values below 3, env false keeps exactly 3. Each enable must
     * parse as an int, or Integer.parseInt throws. Example: enables "1", "3", "1" give two items
     * for true and one for false.
     */
    private List<Object> envSearch(List<Object> models, boolean env) {
        final List<Object> filteredModelList = new ArrayList<>();
        for (Object model : models) {
            int enable = -1;
            if (model instanceof ReciboModel) {
                enable = Integer.parseInt(((ReciboModel) model).getEnable());
            } else if (model instanceof PresupuestoModel) {
                enable = Integer.parseInt(((PresupuestoModel) model).getEnable());
            } else if (model instanceof PedidoModel) {
                enable = Integer.parseInt(((PedidoModel) model).getEnable());
            } else if (model instanceof ExpenseModel) {
                enable = Integer.parseInt(((ExpenseModel) model).getEnable());
            }
            if (env && enable < 3) {

                filteredModelList.add(model);

            } else if (!env && enable == 3) {

                filteredModelList.add(model);
            }

        }
        return filteredModelList;
    }

    /**
     * Rebuilds the voucher choices from listagrande. str_emp never changes, so every voucher name
     * is filed under "TODAS", and gastos add nothing. Example: two recibos and a pedido give
     * str_comprobantes [PEDIDO, RECIBO] after removeDuplicate and empycomp {TODAS=[RECIBO,
     * PEDIDO]} in first-seen order.
     */
    private void addEmpresaComprobantes() {
        empresas = new ArrayList<>();
        str_comprobantes = new ArrayList<>();
        empycomp = new LinkedHashMap<>();
        String str_comp = "", str_emp = "TODAS";
        empresas.add(str_emp);
        List<ClienteModel> cli_emp = new ArrayList();
        for (Object o : listagrande) {
            if (o instanceof ReciboModel) {
                str_comp = "RECIBO";
                str_comprobantes.add(str_comp);
                addEmpyComp(str_emp, str_comp);
            } else if (o instanceof PresupuestoModel) {
                str_comp = "PRESUPUESTO";
                str_comprobantes.add(str_comp);
                addEmpyComp(str_emp, str_comp);
            } else if (o instanceof PedidoModel) {
                str_comp = "PEDIDO";
                str_comprobantes.add(str_comp);
                addEmpyComp(str_emp, str_comp);
            }

        }
        str_comprobantes = removeDuplicate(str_comprobantes);
    }


    /**
     * Appends str_comp under str_emp unless it is already there. The stored list is changed in
     * place, so the put only re-stores the same object; LinkedHashMap keeps keys in insertion
     * order.
     */
    public void addEmpyComp(String str_emp, String str_comp) {
        ArrayList<String> aux = new ArrayList<>();
        if (empycomp.containsKey(str_emp)) {
            aux = empycomp.get(str_emp);
            if (!aux.contains(str_comp)) {
                aux.add(str_comp);
                empycomp.put(str_emp, aux);
            }
        } else {
            aux = new ArrayList<>();
            aux.add(str_comp);
            empycomp.put(str_emp, aux);
        }
    }

    /**
     * Drops duplicates ignoring case, keeping the first spelling added, then sorts the survivors
     * in case-sensitive natural order. Example: [RECIBO, recibo, PEDIDO] gives [PEDIDO, RECIBO].
     */
    private List<String> removeDuplicate(List<String> list) {
        final Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        set.addAll(list);
        final List<String> newList = new ArrayList<>(set);
        Collections.sort(newList);
        return newList;

    }

    /**
     * Applies the company/voucher selection as filter id 4 on top of the other active filters, and
     * keeps copies of the lists just applied for quitarUltimoFiltro.
     */
    public void onPossitiveButtonClickFilter(List<String> empresas, List<String> str_comprobantes
            , boolean allempresascheckeds, boolean allcomprobantescheckeds) {

        floatingfilter3.setColorNormal(getResources().getColor(R.color.colorPrimary));

        // The reference checks matter when quitarUltimoFiltro passes the backup lists themselves:
        // clearing them here would empty the arguments before they are copied below.
        if (bak_rubros_checkeds != empresas) {
            bak_rubros_checkeds.clear();
        }
        if (bak_subrubros_checkeds != str_comprobantes) {
            bak_subrubros_checkeds.clear();
        }
        bak_rubros_checkeds = new ArrayList<String>(empresas);
        bak_subrubros_checkeds = new ArrayList<String>(str_comprobantes);

        // The live selection fields keep the caller's list objects, not copies.
        this.empresas_checkeds = empresas;
        this.comprobantes_checkeds = str_comprobantes;
        this.allempresascheckeds = allempresascheckeds;
        this.allcomprobantescheckeds = allcomprobantescheckeds;

        // itemsemp is shared with the client filter; each filter stores its latest result there.
        itemsemp = filterRyS(getLastItems(4), empresas, str_comprobantes);
        refreshActividades(itemsemp);
        recycler.scrollToPosition(0);
        activateFilter(itemsemp.size());

        floatingfilter3.setColorNormalResId(R.color.colorPrimary);
        // While the sent/not-sent cut is off, the sent button takes the sort icon and the accent
        // color.
        if (number_env == 0) {
            floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
            floatingalphabetic.setColorNormalResId(R.color.colorAccent);
        }
    }

    /**
     * Matching depends only on str_comprobantes: an empty list keeps every model, otherwise a
     * model stays when its voucher name is listed. Gastos get "" and pass only when the list is
     * empty. Example: [PEDIDO] keeps pedidos and drops recibos, presupuestos and gastos.
     */
    private List<Object> filterRyS(List<Object> models, List<String> empresas, List<String> str_comprobantes) {
        final List<Object> filteredModelList = new ArrayList<>();
        String comp = "";
        for (Object model : models) {
            comp = "";

            if (model instanceof ReciboModel) {

                comp = "RECIBO";

            } else if (model instanceof PresupuestoModel) {

                comp = "PRESUPUESTO";

            } else if (model instanceof PedidoModel) {

                comp = "PEDIDO";
            }

            if (str_comprobantes.size() > 0) {
                if (str_comprobantes.contains(comp)) {
                    filteredModelList.add(model);
                }
            } else {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Removes every filter at once: filtros is emptied, -1 included, the full itemsAll is shown,
     * the buttons return to their idle colors and the company and voucher selection is reset.
     */
    public void onNegativeButtonClickFilteraux() {
        filtros.clear();
        refreshActividades(itemsAll);
        activateFilter(itemsAll.size());

        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingalphabetic.setImageResource(R.mipmap.icon_send);
        floatingfilter.setColorNormalResId(R.color.colorAccent);
        floatingfilter3.setColorNormalResId(R.color.colorAccent);

        empresas_checkeds = new ArrayList<>();
        comprobantes_checkeds = new ArrayList<>();
        allempresascheckeds = false;
        allcomprobantescheckeds = false;

    }

    /**
     * Drops filter id 4: getLastItems(4) yields the list without it, which is shown and counted
     * before the id leaves filtros.
     */
    public void onNegativeButtonClickFilter() {

        List<Object> o = getLastItems(4);
        refreshActividades(o);
        activateFilter(o.size());
        floatingfilter3.setColorNormalResId(R.color.colorAccent);
        filtros.remove(Integer.valueOf(4));


    }

    /**
     * Removes id 4 from filtros without rebuilding or redrawing the list.
     */
    public void onCancelButtonClickFilter() {
        filtros.remove(Integer.valueOf(4));
    }


    /**
     * Updates the status line, the menu button color and the toolbar filter icon for size items.
     * Filters count as active when filtros is non-empty and its last id is not -1: [-1] or [3, -1]
     * show the plain count, while [-1, 3] adds " | Filtros Activos". quitarultimo appears only
     * with filters active and no undo just done.
     */
    public void activateFilter(int size) {

        if (!(filtros.size() > 0) || filtros.get(filtros.size() - 1) == -1) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);

            estado.setText(size + (size == 1 ? " Actividad" : " Actividades"));
            quitarfiltros.setVisibility(View.GONE);

            action_filtro.setIcon(ContextCompat.getDrawable(MisActividades.this, R.mipmap.ic_action_filter));

        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);

            estado.setText(size + (size == 1 ? " Actividad" : " Actividades") + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
            action_filtro.setIcon(ContextCompat.getDrawable(MisActividades.this, R.mipmap.ic_action_filter_active));
        }
        if (!lastfilter && quitarfiltros.getVisibility() != View.GONE) {
            quitarultimo.setVisibility(View.VISIBLE);
        } else {
            quitarultimo.setVisibility(View.GONE);
        }
        lastfilter = false;


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // cerramos el menú flotante al detectar un toque
            actionMenu.close(true);
        }
        // The event is still dispatched, so the touch also reaches the view beneath.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles the recibo dialog's Borrar, Enviar and Detalle. lista is the current filtered list;
     * with no real filter active it is itemsAll itself, so a removal here also drops the recibo
     * from itemsAll. Every option ends in refreshActividades, without a call to activateFilter.
     */
    @Override
    public void onPossitiveButtonClick(String opcion, ReciboModel recibo) {

        HelperSync sync;
        List<Object> lista = getLastItems(-1);
        HelperApp helperApp = new HelperApp(MisActividades.this);

        String json;

        switch (opcion) {
            case "Borrar":
                // A recibo not yet sent (enable "3") is deleted from the local pending table and
                // leaves the list only if at least one row was removed; a sent one is handed to
                // HelperSync with "Borrar" and removed from the list at once.
                if (recibo.getEnable().equals("3")) {
                    int idBorrado = DatabaseHelper.getInstance(getBaseContext()).DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable());
                    // Seconds since the epoch reduced modulo Integer.MAX_VALUE, so the value fits
                    // an int before the cast; it serves as the notification id.
                    int idNumber = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
                    String title = "Recibo";

                    if (idBorrado > 0) {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", recibo.getFechaRecibo()), idNumber, R.color.noti_verde);
                        lista.remove(recibo);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", recibo.getFechaRecibo()), idNumber, R.color.noti_rojo);
                    }
                } else {
                    HelperApp hp = new HelperApp(this.getApplicationContext());
                    json = hp.convertToJson(recibo);
                    sync = new HelperSync(MisActividades.this);
                    sync.SendRecibo(recibo, "Borrar", json);
                    Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                    lista.remove(recibo);
                }
                break;
            case "Enviar":
                if (HelperApp.isOnline(MisActividades.this)) {
                    HelperApp hp = new HelperApp(this.getApplicationContext());
                    json = hp.convertToJson(recibo);
                    sync = new HelperSync(MisActividades.this);
                    sync.SendRecibo(recibo, "onlyServer", json);
                    Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MisActividades.this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Detalle":
                // The preview allows sharing only for items already sent.
                boolean enableshare = recibo.getEnable().equals("3") ? false : true;
                Intent i = new Intent(MisActividades.this, ReciboPreview.class);
                i.putExtra("usuario", usuario);
                i.putExtra("recibo", recibo);
                i.putExtra("from", R.layout.cliente_crecibo_act);
                i.putExtra("share", enableshare);
                i.putExtra("home", false);
                startActivity(i);

                break;
        }
        refreshActividades(lista);
    }

    /**
     * Same flow as for recibos, except that Borrar goes through HelperSync whatever the enable
     * value, and Detalle opens showDetalles instead of a new activity.
     */
    @Override
    public void onPossitiveButtonClick(String opcion, ExpenseModel gasto) {

        HelperSync sync;
        List<Object> lista = getLastItems(-1);
        HelperApp helperApp = new HelperApp(MisActividades.this);

        String json;

        switch (opcion) {
            case "Borrar":
                HelperApp hp = new HelperApp(this.getApplicationContext());
                json = hp.convertToJson(gasto);
                sync = new HelperSync(MisActividades.this);
                sync.SendExpense(gasto, "Borrar", json);
                Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                lista.remove(gasto);
                break;
            case "Enviar":
                if (HelperApp.isOnline(MisActividades.this)) {
                    hp = new HelperApp(this.getApplicationContext());
                    json = hp.convertToJson(gasto);
                    sync = new HelperSync(MisActividades.this);
                    sync.SendExpense(gasto, "onlyServer", json);
                    Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MisActividades.this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Detalle":
                showDetalles(gasto);
                break;
        }
        refreshActividades(lista);
    }

    /**
     * Shared handler for pedidos and presupuestos: anything that is not a PedidoModel is cast to
     * PresupuestoModel, so another type would throw ClassCastException. tipo and tit switch to
     * "PRE" and "Presupuesto" for presupuestos; tipo selects the pending rows to delete and tit
     * heads the notification.
     */
    @Override
    public void onPossitiveButtonClick(String opcion, Object o, boolean ispedido) {

        HelperSync sync;

        List<Object> lista = getLastItems(-1);
        HelperApp helperApp = new HelperApp(MisActividades.this);

        String json;

        String nro, date, enabled, tit = "Pedido", tipo = "PED";

        if (o instanceof PedidoModel) {
            nro = ((PedidoModel) o).getNroPedido();
            date = ((PedidoModel) o).getDate();
            enabled = ((PedidoModel) o).getEnable();
        } else {
            nro = ((PresupuestoModel) o).getNroPresupuesto();
            date = ((PresupuestoModel) o).getDate();
            enabled = ((PresupuestoModel) o).getEnable();
            tit = "Presupuesto";
            tipo = "PRE";
        }

        switch (opcion) {
            case "Borrar":
                if (enabled.equals("3")) {

                    // Unsent items are deleted from the local pending table by date and type. The
                    // notification id is derived from the number, and a null number shows a fixed
                    // pattern in the title.
                    int idBorrado = DatabaseHelper.getInstance(getBaseContext()).DeletePendingData(date, date, tipo, true, enabled);
                    int idNumber = HelperApp.getIdNotification(nro);
                    String title = String.format(tit + " | %s", nro == null ? "(XXXX-XXXXXXXX)" : nro);

                    if (idBorrado > 0) {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", date), idNumber, R.color.noti_verde);
                        lista.remove(o);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", date), idNumber, R.color.noti_rojo);
                    }
                } else {

                    if (o instanceof PedidoModel) {
                        HelperApp hp = new HelperApp(this.getApplicationContext());
                        json = hp.convertToJson((PedidoModel) o);
                        sync = new HelperSync(MisActividades.this);
                        sync.SendOrder((PedidoModel) o, "Borrar", json);
                        Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                    } else {
                        HelperApp hp = new HelperApp(this.getApplicationContext());
                        json = hp.convertToJson((PresupuestoModel) o);
                        sync = new HelperSync(MisActividades.this);
                        sync.SendPresupuesto((PresupuestoModel) o, "Borrar", json);
                        Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                    }
                    lista.remove(o);
                }
                break;
            case "Enviar":
                if (HelperApp.isOnline(MisActividades.this)) {

                    if (o instanceof PedidoModel) {
                        HelperApp hp = new HelperApp(this.getApplicationContext());
                        json = hp.convertToJson((PedidoModel) o);
                        sync = new HelperSync(MisActividades.this);
                        sync.SendOrder((PedidoModel) o, "onlyServer", json);
                        Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                    } else {
                        HelperApp hp = new HelperApp(this.getApplicationContext());
                        json = hp.convertToJson((PresupuestoModel) o);
                        sync = new HelperSync(MisActividades.this);
                        sync.SendPresupuesto((PresupuestoModel) o, "onlyServer", json);
                        Toast.makeText(MisActividades.this, "Enviando datos", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MisActividades.this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
                break;
            case "Detalle":

                boolean enableshare = enabled.equals("3") ? false : true;
                // The intent starts as a PedidoPreview and is replaced by a PresupuestoPreview for
                // presupuestos; the shared extras are added after that choice so both kinds
                // receive them.
                Intent i = new Intent(getApplicationContext(), PedidoPreview.class);
                if (o instanceof PedidoModel) {
                    i.putExtra("pedido", (PedidoModel) o);
                    i.putExtra("cliente", ((PedidoModel) o).getClient());
                } else {
                    i = new Intent(getApplicationContext(), PresupuestoPreview.class);
                    i.putExtra("presupuesto", (PresupuestoModel) o);
                    i.putExtra("cliente", ((PresupuestoModel) o).getClient());
                }

                i.putExtra("usuario", usuario);
                i.putExtra("share", enableshare);
                i.putExtra("home", false);
                startActivity(i);
                break;
        }
        refreshActividades(lista);
    }

    @Override
    public void onNegativeButtonClick() {

    }

    /**
     * Receives a date range as two dd/MM/yyyy values in elementos[0] and [1], stores them as
     * yyyy-MM-dd in fechadesde and fechahasta, and applies the date filter. elementos needs at
     * least two entries.
     */
    @Override
    public void onPossitiveButtonClick(ArrayList<Object> elementos, boolean fecha) {

        String filtroFechaInicio = elementos.get(0).toString();
        String filtroFechaFin = elementos.get(1).toString();
        fechadesde = HelperApp.chengeFormattDate(filtroFechaInicio, "dd/MM/yyyy", "yyyy-MM-dd");
        fechahasta = HelperApp.chengeFormattDate(filtroFechaFin, "dd/MM/yyyy", "yyyy-MM-dd");
        opcionPositiva();
    }

    //Detalles de Gastos
    public void showDetalles(ExpenseModel model) {
        // Fills the expense detail layout and shows it in a dialog. Coded fields are turned into
        // display text through HelperApp's Get* lookups, and optional text fields show an empty
        // string when null.
        LayoutInflater inflater = LayoutInflater.from(MisActividades.this);
        final View view = inflater.inflate(R.layout.detalle_gastos, null);

        byte[] image = model.getImageGasto();
        // The image is optional; without bytes the ImageView keeps what the layout gives it.
        if (image != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageBitmap(bitmap);
        }

        HelperApp helper = new HelperApp(MisActividades.this);

        TextView vproveedor = (TextView) view.findViewById(R.id.vproveedor);
        vproveedor.setText(helper.GetProveedor(model.getProveedor()));

        TextView vformapago = (TextView) view.findViewById(R.id.vformapago);
        vformapago.setText(helper.GetFormaPago(model.getFormapago()));

        TextView vcomprobante = (TextView) view.findViewById(R.id.vcomprobante);
        vcomprobante.setText(helper.GetTipoComprobante(model.getTipoComprobante()));

        TextView vnrocomprobante = (TextView) view.findViewById(R.id.vnrocomprobante);
        vnrocomprobante.setText(model.getNroComprobante());

        TextView vcomentario = (TextView) view.findViewById(R.id.vcomentario);
        vcomentario.setText(model.getComment() == null ? "" : model.getComment());

        TextView vcentrogasto = (TextView) view.findViewById(R.id.vcentrogasto);
        vcentrogasto.setText(helper.GetCentrodecosto(model.getCentroGastos()));

        TextView vimportenetosiniva = (TextView) view.findViewById(R.id.vimportenetosiniva);
        vimportenetosiniva.setText(model.getImporteNetoSinIva() == null ? "" : model.getImporteNetoSinIva());

        TextView valicuotaiva = (TextView) view.findViewById(R.id.valicuotaiva);
        valicuotaiva.setText(helper.GetAlicuotaIva(model.getAlicuotaDelIva() == null ? "" : model.getAlicuotaDelIva()));

        TextView vimporteiva = (TextView) view.findViewById(R.id.vimporteiva);
        vimporteiva.setText(model.getImporteDelIva() == null ? "" : model.getImporteDelIva());

        TextView vimportenogravado = (TextView) view.findViewById(R.id.vimportenogravado);
        vimportenogravado.setText(model.getImporteNoGravado() == null ? "" : model.getImporteNoGravado());

        TextView vtotal = (TextView) view.findViewById(R.id.vtotal);
        vtotal.setText(model.getMonto());

        TextView vfechagasto = (TextView) view.findViewById(R.id.vfechagasto);
        vfechagasto.setText(model.getFechaGasto());

        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MisActividades.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MisActividades.this);
        }

        builder.setView(view)
                .setTitle("DETALLES DEL GASTO")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTypeface(new HelperApp(MisActividades.this).getFontText());

    }

    /**
     * Applies the date filter as id 3 on top of the other active filters, using the current
     * fechadesde and fechahasta, which must already be set; the result is kept in itemsdate.
     */
    public void opcionPositiva() {
        floatingfilter.setColorNormalResId(R.color.colorPrimary);
        itemsdate = filterDate(getLastItems(3));
        refreshActividades(itemsdate);
        recycler.scrollToPosition(0);
        activateFilter(itemsdate.size());

    }

    @Override
    public void onNegativeButtonClick(boolean fecha) {

    }

    /**
     * Replaces the layout manager and the adapter, so the list starts again at the top, and resets
     * estado to the bare count with quitarfiltros hidden. Callers that keep filters active follow
     * it with activateFilter to restore the filter text; animateTo is used where the existing
     * adapter should animate instead.
     */
    public void refreshActividades(List<Object> lista) {
        lManager = new LinearLayoutManager(MisActividades.this);
        recycler.setLayoutManager(lManager);
        adapter = new ActividadesAdapter(lista);
        recycler.setAdapter(adapter);
        estado.setText(lista.size() + (lista.size() == 1 ? " Actividad" : " Actividades"));
        quitarfiltros.setVisibility(View.GONE);
    }

    /**
     * Reload trigger: shows the optional "msj" extra as an error dialog, then reloads from the
     * table. filtros is left as it is, so onPostExecute reapplies the active filters to the fresh
     * data.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj")) {
                String msj = intent.getStringExtra("msj");
                HelperApp.showDialogError(MisActividades.this, msj);
            }
            new GetActividadesAsync().execute();
        }
    };

    /**
     * Only closes the sending dialog; the list is not reloaded here.
     */
    BroadcastReceiver broadcastReceiverPending = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialogsendpending.dismiss();

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The reload receiver is registered only between onResume and onPause, so reload
        // broadcasts sent while the screen is paused are not received. The pending receiver stays
        // registered from onCreate to onDestroy.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(broadcastReceiver, new IntentFilter("Actualizar Mis Actividades"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverPending);
        super.onDestroy();
    }

    /**
     * Shows msj in a non-cancelable warning dialog whose single button finishes the activity, so
     * each use of it ends this screen.
     */
    public void createDialog(String msj) {
        AlertDialog.Builder dialogo1;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(MisActividades.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(MisActividades.this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setMessage(msj);

        dialogo1.setCancelable(false);

        dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                MisActividades.this.finish();
            }

        });

        AlertDialog dialog = dialogo1.create();

        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTypeface(new HelperApp(MisActividades.this).getFontText());
    }

    /**
     * Orders by day, newest first, and within a day by the type rank from getFecha, highest first:
     * recibo 4, presupuesto 3, pedido 2, gasto 1. Example: a pedido and a recibo from the same day
     * put the recibo first. If a date fails to parse, the comparison falls back to the rank alone.
     */
    static final Comparator<Object> FECHAYTIPO = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {


            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            int dateComparison = 0;
            String[] comp1 = {"0", ""};
            String[] comp2 = {"0", ""};
            try {
                comp1 = getFecha(a);
                comp2 = getFecha(b);
                String f1 = comp1[1];
                String f2 = comp2[1];
                Date fecha1 = formatter.parse(f1);
                Date fecha2 = formatter.parse(f2);
                dateComparison = fecha2.compareTo(fecha1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // comp2 minus comp1 puts the higher rank first; ranks run from 0 to 4, so the
            // subtraction cannot overflow.
            return dateComparison == 0 ? Integer.parseInt(comp2[0]) - Integer.parseInt(comp1[0]) : dateComparison;
        }

    };
    /**
     * Oldest day first; the same-day tie break is the same as in FECHAYTIPO, so the higher type
     * rank still comes first.
     */
    static final Comparator<Object> FECHAYTIPOREVERSE = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {


            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            int dateComparison = 0;
            String[] comp1 = {"0", ""};
            String[] comp2 = {"0", ""};
            try {
                comp1 = getFecha(a);
                comp2 = getFecha(b);
                String f1 = comp1[1];
                String f2 = comp2[1];
                Date fecha1 = formatter.parse(f1);
                Date fecha2 = formatter.parse(f2);
                dateComparison = fecha1.compareTo(fecha2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateComparison == 0 ? Integer.parseInt(comp2[0]) - Integer.parseInt(comp1[0]) : dateComparison;
        }

    };

    /**
     * Returns itemsAll with every registered filter except val applied, in the order the ids were
     * first added to filtros, and adds val if absent so the caller can apply it with new criteria.
     * Example: filtros [-1, 3, 1] and val 2 give filtros [-1, 3, 1, 2] and
     * filter(filterDate(itemsAll), textobuscado). With nothing else to apply, the result is
     * itemsAll itself, not a copy.
     */
    public List<Object> getLastItems(int val) {


        // The contains check avoids duplicates, so a re-applied filter keeps its original place in
        // the order.
        if (!filtros.contains(val)) {
            filtros.add(val);
        }

        // 1: busqueda, 2: enviados, 3: fecha, 4: comprobantes, 5: clientes
        List<Object> listret = itemsAll;
        for (Integer i : filtros) {
            // val is skipped, and -1 reaches default, so neither changes the list.
            if (i != val) {
                switch (i) {
                    case 1:
                        listret = filter(listret, textobuscado);
                        break;
                    case 2:
                        listret = envSearch(listret, number_env == 1 ? true : false);
                        break;
                    case 3:
                        listret = filterDate(listret);
                        break;
                    case 4:
                        listret = filterRyS(listret, empresas_checkeds, comprobantes_checkeds);
                        break;
                    case 5:
                        listret = filterClientes(listret, clientes_checkeds);
                        break;
                    default:
                        break;
                }
            }

        }
        return listret;
    }

    /**
     * Returns {type rank, day as yyyy-MM-dd}. Each model stores its date in a different pattern,
     * so each is converted from its own source pattern. Any other object gets {"0", ""}, whose
     * empty day fails to parse in the comparators and in filterDate.
     */
    public static String[] getFecha(Object o) {
        String[] ret = {"0", ""};
        if (o instanceof ReciboModel) {
            ret[0] = "4";
            ret[1] = HelperApp.chengeFormattDate(((ReciboModel) o).getFechaRecibo(), "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
        } else if (o instanceof PresupuestoModel) {
            ret[0] = "3";
            ret[1] = HelperApp.chengeFormattDate(((PresupuestoModel) o).getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (o instanceof PedidoModel) {
            ret[0] = "2";
            ret[1] = HelperApp.chengeFormattDate(((PedidoModel) o).getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if (o instanceof ExpenseModel) {
            ret[0] = "1";
            ret[1] = HelperApp.chengeFormattDate(((ExpenseModel) o).getFechaGasto(), "yyyy/MM/dd HH:mm", "yyyy-MM-dd");
        }

        return ret;
    }

    /**
     * Offers four quick ranges and a custom one. The quick options set fechadesde and fechahasta
     * and apply the filter at once; the custom one opens ComprobantesFiltro prefilled with the
     * current range.
     */
    public void showDialogFechas() {
        final String[] arrayOptions = {getString(R.string.dialog_opcion_fecha_hoy)
                , getString(R.string.dialog_opcion_fecha_semana)
                , getString(R.string.dialog_opcion_fecha_mes)
                , getString(R.string.dialog_opcion_fecha_dias)
                , getString(R.string.dialog_opcion_fecha_personalizado)};

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(MisActividades.this, R.style.AppTheme));
        alertDialogBuilder.setTitle("FILTRO DE FECHAS")
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {
                        boolean personalizado = false;
                        // Each quick range ends at the current timestamp.
                        String currentdate = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                        switch (whichSup) {

                            case 0: //hoy

                                // filterDate includes both bounds, so the range is the current
                                // day itself.
                                fechadesde = currentdate;
                                fechahasta = currentdate;
                                break;
                            case 1: //esta semana

                                // With inclusive bounds, -5 and the current day keep the current
                                // day and the five days before it.
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -5);
                                fechahasta = currentdate;
                                break;
                            case 2: //este mes
                                String anio, mes;

                                // Year and month are the first two pieces of the current timestamp
                                // split on "-", and the day is fixed to 01, so the range starts on
                                // the first day of the current month.
                                anio = currentdate.split("-")[0];
                                mes = currentdate.split("-")[1];
                                fechadesde = anio + "-" + mes + "-" + "01 00:00:00";
                                fechahasta = currentdate;
                                break;
                            case 3: //ultimos 30 dias
                                // With inclusive bounds, -29 and the current day keep the current
                                // day and the 29 days before it.
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -29);
                                fechahasta = currentdate;
                                break;
                            case 4: //personalizado
                                // Before any range is set both fields are empty, and empty text is
                                // passed to the dialog; once a range exists, it is converted to
                                // dd/MM/yyyy for display.
                                String fdesde = fechadesde.split(" ")[0];
                                String fhasta = fechahasta.split(" ")[0];
                                if (fechadesde.contains("-")) {
                                    fdesde = HelperApp.chengeFormattDate(fechadesde, "yyyy-MM-dd", "dd/MM/yyyy");
                                    fhasta = HelperApp.chengeFormattDate(fechahasta, "yyyy-MM-dd", "dd/MM/yyyy");
                                }
                                FragmentManager fm = MisActividades.this.getFragmentManager();
                                ComprobantesFiltro dialogFragment = new ComprobantesFiltro();
                                Bundle args = new Bundle();
                                args.putString("title", "Filtros por Fecha");
                                args.putString("fecha_inicio", fdesde);
                                args.putString("fecha_fin", fhasta);
                                args.putString("condicion_venta", "");
                                dialogFragment.setArguments(args);
                                dialogFragment.show(fm, "");
                                personalizado = true;
                                break;
                        }

                        // The custom range is applied later, when the range dialog returns its
                        // dates.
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
                        // Removes the date filter in the same order as the other removals: compute
                        // the list without id 3, show and count it, then remove the id.
                        floatingfilter.setColorNormalResId(R.color.colorAccent);
                        List<Object> o = getLastItems(3);
                        refreshActividades(o);
                        activateFilter(o.size());
                        filtros.remove(Integer.valueOf(3));


                    }
                });

        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so the neutral button turns red
        // inside the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });
        alertDialog.show();
    }

    /**
     * Keeps items whose day lies within fechadesde..fechahasta. When either bound does not parse,
     * as with the initial empty strings, every item throws and the result is empty.
     */
    public List<Object> filterDate(List<Object> lista) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        List<Object> listret = new ArrayList();
        String d;
        for (Object o : lista) {
            try {
                d = getFecha(o)[1];
                // Both bounds are inclusive. An item passes if its day is not before fechadesde
                // and not after fechahasta. parse(String) reads the leading yyyy-MM-dd and
                // ignores the trailing time text. An item whose date does not parse is logged and
                // left out.
                if (dateFormat.parse(d).compareTo(dateFormat.parse(fechadesde)) >= 0 && dateFormat.parse(fechahasta).compareTo(dateFormat.parse(d)) >= 0) {
                    listret.add(o);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return listret;
    }

    /**
     * Asks for confirmation before sending everything pending.
     */
    public void showDialogConfirm() {
        AlertDialog.Builder dialogo1;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(MisActividades.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(MisActividades.this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setMessage("¿Desea realizar el envío de la información pendiente? Este proceso puede demorar algunos minutos y no podrá utilizar " + getString(R.string.app_name2) + " hasta que finalice la Sincronización.");

        dialogo1.setCancelable(false);

        dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // The blocking dialog is shown first, and broadcastReceiverPending closes it
                // later. sendPending receives the currently visible list, with filters applied,
                // before the service starts.
                dialogsendpending.show();
                sendPending = getLastItems(-1);

                Intent i = new Intent(MisActividades.this, ServicePendingData.class);
                i.putExtra("actividades", true);

                startService(i);
            }

        });

        dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });

        AlertDialog dialog = dialogo1.create();

        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTypeface(new HelperApp(this).getFontText());


    }

    /**
     * Created once in onCreate, shown by the SI button of showDialogConfirm, and dismissed only by
     * broadcastReceiverPending.
     */
    private ProgressDialog dialogsendpending;

    /**
     * Explains that sending needs a connection; its OK button only closes the dialog.
     */
    public void showDialogConect() {
        AlertDialog.Builder dialogo1;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(MisActividades.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(MisActividades.this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setMessage(getString(R.string.app_name2) + " no cuenta con la conectividad necesario (WiFi | 3G | 4G) para realizar el envío (Sincronización) de la información pendiente.");

        dialogo1.setCancelable(false);

        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }

        });

        AlertDialog dialog = dialogo1.create();

        dialog.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Counts and totals the visible items per type, split by enable into pending ("3") and sent
     * (any other value), and shows them in the summary layout; a section with no items is hidden.
     * An empty list opens createDialog instead, which closes the screen.
     */
    public void showResumen() {
        List<Object> lista = getLastItems(-1);
        int tot_env = 0, tot_pend = 0, ped_env = 0, ped_pend = 0, pre_env = 0, pre_pend = 0, rec_env = 0, rec_pend = 0,
                ga_env = 0, ga_pend = 0, cantidad;
        double ped_env_imp = 0, ped_pend_imp = 0, pre_env_imp = 0, pre_pend_imp = 0, rec_env_imp = 0, rec_pend_imp = 0,
                ga_env_imp = 0, ga_pend_imp = 0;

        if (lista.size() == 0) {
            createDialog("No existen actividades registradas.");
        } else {
            LayoutInflater inflater = LayoutInflater.from(MisActividades.this);
            final View view = inflater.inflate(R.layout.resumen_actividades, null);

            for (Object o : lista) {

                if (o instanceof PedidoModel) {
                    PedidoModel pedido = (PedidoModel) o;
                    if (pedido.getEnable().equals("3")) {
                        // totalCost text is parsed with Double.parseDouble, which expects a dot as
                        // the decimal separator.
                        ped_pend_imp += Double.parseDouble(pedido.getTotalCost());
                        ped_pend++;
                        tot_pend++;
                    } else {
                        ped_env_imp += Double.parseDouble(pedido.getTotalCost());
                        ped_env++;
                        tot_env++;
                    }
                } else if (o instanceof PresupuestoModel) {
                    PresupuestoModel presupuesto = (PresupuestoModel) o;
                    if (presupuesto.getEnable().equals("3")) {
                        pre_pend_imp += Double.parseDouble(presupuesto.getTotalCost());
                        pre_pend++;
                        tot_pend++;
                    } else {
                        pre_env_imp += Double.parseDouble(presupuesto.getTotalCost());
                        pre_env++;
                        tot_env++;
                    }
                } else if (o instanceof ReciboModel) {
                    ReciboModel recibo = (ReciboModel) o;
                    if (recibo.getEnable().equals("3")) {
                        rec_pend_imp += recibo.getImorteTotal();
                        rec_pend++;
                        tot_pend++;
                    } else {
                        rec_env_imp += recibo.getImorteTotal();
                        rec_env++;
                        tot_env++;
                    }
                } else if (o instanceof ExpenseModel) {
                    ExpenseModel gasto = (ExpenseModel) o;
                    // Gasto amounts use local notation: dots are removed as thousands separators
                    // and the comma becomes the decimal point, so "1.234,56" becomes "1234.56".
                    String imp = gasto.getMonto().replaceAll("\\.", "");
                    imp = imp.replace(",", ".");

                    if (gasto.getEnable().equals("3")) {
                        ga_pend_imp += Double.parseDouble(imp);
                        ga_pend++;
                        tot_pend++;
                    } else {
                        ga_env_imp += Double.parseDouble(imp);
                        ga_env++;
                        tot_env++;
                    }
                }

            }


            TextView filtros = (TextView) view.findViewById(R.id.filtros);
            // Reads "SI" when estado carries the filter text written by activateFilter.
            filtros.setText(estado.getText().toString().contains("Filtro") ? "SI" : "NO");

            // cantidad is reused for each section; this first value is the overall count across
            // the four types.
            cantidad = tot_env + tot_pend;
            String gentitle, genenv, genpen;
            View generic = view.findViewById(R.id.totales);
            if (cantidad == 0) {
                generic.setVisibility(View.GONE);
            } else {
                gentitle = "Cantidad Total: " + cantidad;
                genenv = tot_env + "";
                genpen = tot_pend + "";
                ((TextView) generic.findViewById(R.id.title)).setText("Actividades");
                ((TextView) generic.findViewById(R.id.subtitle)).setText(gentitle);
                ((TextView) generic.findViewById(R.id.data_env)).setText(genenv);
                ((TextView) generic.findViewById(R.id.data_pen)).setText(genpen);
            }

            cantidad = ped_env + ped_pend;
            generic = view.findViewById(R.id.pedidos);
            if (cantidad == 0) {
                generic.setVisibility(View.GONE);
            } else {
                gentitle = "Cantidad: " + cantidad + "\n" + "Importe Total: $" + HelperApp.getFormatMonto(ped_env_imp + ped_pend_imp);
                genenv = ped_env + " | Importe: $" + HelperApp.getFormatMonto(ped_env_imp);
                genpen = ped_pend + " | Importe: $" + HelperApp.getFormatMonto(ped_pend_imp);
                ((TextView) generic.findViewById(R.id.title)).setText("Pedidos");
                ((TextView) generic.findViewById(R.id.subtitle)).setText(gentitle);
                ((TextView) generic.findViewById(R.id.data_env)).setText(genenv);
                ((TextView) generic.findViewById(R.id.data_pen)).setText(genpen);
            }

            cantidad = pre_env + pre_pend;
            generic = view.findViewById(R.id.presupuesto);
            if (cantidad == 0) {
                generic.setVisibility(View.GONE);
            } else {
                gentitle = "Cantidad: " + cantidad + "\n" + "Importe Total: $" + HelperApp.getFormatMonto(pre_env_imp + pre_pend_imp);
                genenv = pre_env + " | Importe: $" + HelperApp.getFormatMonto(pre_env_imp);
                genpen = pre_pend + " | Importe: $" + HelperApp.getFormatMonto(pre_pend_imp);
                ((TextView) generic.findViewById(R.id.title)).setText("Presupuestos");
                ((TextView) generic.findViewById(R.id.subtitle)).setText(gentitle);
                ((TextView) generic.findViewById(R.id.data_env)).setText(genenv);
                ((TextView) generic.findViewById(R.id.data_pen)).setText(genpen);
            }

            cantidad = rec_env + rec_pend;
            generic = view.findViewById(R.id.recibos);
            if (cantidad == 0) {
                generic.setVisibility(View.GONE);
            } else {
                gentitle = "Cantidad: " + cantidad + "\n" + "Importe Total: $" + HelperApp.getFormatMonto(rec_env_imp + rec_pend_imp);
                genenv = rec_env + " | Importe: $" + HelperApp.getFormatMonto(rec_env_imp);
                genpen = rec_pend + " | Importe: $" + HelperApp.getFormatMonto(rec_pend_imp);
                ((TextView) generic.findViewById(R.id.title)).setText("Recibos");
                ((TextView) generic.findViewById(R.id.subtitle)).setText(gentitle);
                ((TextView) generic.findViewById(R.id.data_env)).setText(genenv);
                ((TextView) generic.findViewById(R.id.data_pen)).setText(genpen);
            }

            cantidad = ga_env + ga_pend;
            generic = view.findViewById(R.id.gastos);
            if (cantidad == 0) {
                generic.setVisibility(View.GONE);
            } else {
                gentitle = "Cantidad: " + cantidad + "\n" + "Importe Total: $" + HelperApp.getFormatMonto(ga_env_imp + ga_pend_imp);
                genenv = ga_env + " | Importe: $" + HelperApp.getFormatMonto(ga_env_imp);
                genpen = ga_pend + " | Importe: $" + HelperApp.getFormatMonto(ga_pend_imp);
                ((TextView) generic.findViewById(R.id.title)).setText("Gastos");
                ((TextView) generic.findViewById(R.id.subtitle)).setText(gentitle);
                ((TextView) generic.findViewById(R.id.data_env)).setText(genenv);
                ((TextView) generic.findViewById(R.id.data_pen)).setText(genpen);
            }

            AlertDialog.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(MisActividades.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(MisActividades.this);
            }

            builder.setView(view)
                    .setTitle("RESUMEN")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setTypeface(new HelperApp(MisActividades.this).getFontText());
        }
    }

    /**
     * Keeps recibos, presupuestos and pedidos whose client is in clientes, matched on both
     * identificador and idweb through contiene. Gastos have no client and are always dropped, and
     * an empty clientes list keeps nothing.
     */
    public List<Object> filterClientes(List<Object> models, List<ClienteModel> clientes) {

        final List<Object> filteredModelList = new ArrayList<>();
        for (Object model : models) {
            ClienteModel cliente = null;

            if (model instanceof ReciboModel) {
                cliente = ((ReciboModel) model).getCliente();

            } else if (model instanceof PresupuestoModel) {
                cliente = ((PresupuestoModel) model).getClient();

            } else if (model instanceof PedidoModel) {
                cliente = ((PedidoModel) model).getClient();
            }

            if (cliente != null) {
                if (contiene(clientes, cliente.getIdentificador(), cliente.getIdweb()))
                    filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Drops the client filter, id 5, in the same order as the other removals: compute the list
     * without it, show and count it, then remove the id.
     */
    public void onNegativeButtonClickFilterSimpleList() {

        List<Object> o = getLastItems(5);
        refreshActividades(o);
        activateFilter(o.size());
        floatingclientes.setColorNormalResId(R.color.colorAccent);
        filtros.remove(Integer.valueOf(5));
    }

    /**
     * Applies the chosen clients as filter id 5. Unlike the company filter, back_clientes receives
     * a copy of the selection that was in place before this one, and quitarUltimoFiltro restores
     * it.
     */
    public void onPossitiveButtonClickFilterSimpleList(List<ClienteModel> items, boolean alllistacheckeds) {
        floatingclientes.setColorNormal(getResources().getColor(R.color.colorPrimary));

        // Skipped when items is back_clientes itself, as quitarUltimoFiltro passes it; clearing
        // would empty the argument first.
        if (back_clientes != items) {
            back_clientes.clear();
        }
        back_clientes = new ArrayList<>(clientes_checkeds);

        this.clientes_checkeds = items;
        this.allclientescheckeds = alllistacheckeds;

        itemsemp = filterClientes(getLastItems(5), items);
        refreshActividades(itemsemp);
        recycler.scrollToPosition(0);
        activateFilter(itemsemp.size());
        floatingclientes.setColorNormalResId(R.color.colorPrimary);
        if (number_env == 0) {
            floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
            floatingalphabetic.setColorNormalResId(R.color.colorAccent);
        }
    }

    /**
     * Collects each distinct client of the loaded recibos, presupuestos and pedidos, judged by
     * identificador plus idweb, and sorts them by ClienteModel's natural order, which
     * Collections.sort needs it to define.
     */
    private void addClientes() {
        clienteslist = new ArrayList<>();

        for (Object o : listagrande) {
            ClienteModel cliente = null;
            if (o instanceof ReciboModel) {
                ReciboModel findRec = ((ReciboModel) o);
                cliente = findRec.getCliente();

            } else if (o instanceof PresupuestoModel) {
                PresupuestoModel findPre = (PresupuestoModel) o;
                cliente = findPre.getClient();

            } else if (o instanceof PedidoModel) {
                PedidoModel findPed = (PedidoModel) o;
                cliente = findPed.getClient();
            }

            if (cliente != null) {
                if (!contiene(clienteslist, cliente.getIdentificador(), cliente.getIdweb())) {
                    clienteslist.add(cliente);
                }
            }
        }

        Collections.sort(clienteslist);

    }

    /**
     * Linear search for an entry whose identificador and idweb both equal the given ones; equals
     * is called on the entry's values, so those must not be null.
     */
    public boolean contiene(List<ClienteModel> lista, String id, String idweb) {
        boolean retorno = false;

        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getIdentificador().equals(id) && lista.get(i).getIdweb().equals(idweb)) {
                retorno = true;
                break;
            }
        }

        return retorno;
    }

    /**
     * Undoes the filter whose id sits last in filtros and sets lastfilter so that the next
     * activateFilter hides quitarultimo. With a trailing -1 no case matches and the list stays as
     * it is; with an empty filtros only the status line is refreshed.
     */
    public void quitarUltimoFiltro() {
        if (filtros.size() > 0) {
            lastfilter = true;
            switch (filtros.get(filtros.size() - 1)) {
                case 1:
                    // Search: compute the list without it, clear the stored text and collapse the
                    // SearchView.
                    List<Object> o = getLastItems(1);
                    textobuscado = "";
                    ((ActividadesAdapter) adapter).animateTo(o);
                    recycler.scrollToPosition(0);
                    filtros.remove(Integer.valueOf(1));
                    activateFilter(o.size());
                    searchView.clearFocus();
                    if (!searchView.isIconified()) {
                        // The first setIconified(true) empties a non-empty query and the second
                        // collapses the view.
                        searchView.setIconified(true);
                        searchView.setIconified(true);
                    }
                    break;
                case 2:
                    // Sent/not sent: drop id 2 and return the button and number_env to the state
                    // that shows both.
                    o = getLastItems(2);
                    filtros.remove(Integer.valueOf(2));
                    floatingalphabetic.setImageResource(R.mipmap.icon_send);
                    floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                    floatingalphabetic.setLabelText("Enviados | No Enviados");
                    number_env = 0;
                    activateFilter(o.size());
                    ((ActividadesAdapter) adapter).animateTo(o);
                    recycler.scrollToPosition(0);
                    break;
                case 3:
                    floatingfilter.setColorNormalResId(R.color.colorAccent);
                    o = getLastItems(3);
                    filtros.remove(Integer.valueOf(3));
                    refreshActividades(o);
                    activateFilter(o.size());
                    break;
                case 4:
                    // An empty company backup removes the filter; otherwise the stored selection
                    // is applied again through the normal apply path.
                    if (bak_rubros_checkeds.size() == 0) {
                        onNegativeButtonClickFilter();
                    } else {
                        onPossitiveButtonClickFilter(bak_rubros_checkeds, bak_subrubros_checkeds, allempresascheckeds, allcomprobantescheckeds);
                    }
                    break;
                case 5:
                    // The client selection returns to the one in place before the last apply, and
                    // an empty one removes the filter.
                    clientes_checkeds = new ArrayList<>(back_clientes);
                    if (back_clientes.size() == 0) {
                        onNegativeButtonClickFilterSimpleList();
                    } else {
                        onPossitiveButtonClickFilterSimpleList(back_clientes, allclientescheckeds);
                    }
                    break;
                default:
                    break;
            }
        } else {
            activateFilter(itemsAll.size());
        }
    }

    /**
     * Created along with the activity on the main thread, so the delayed search runs touch views
     * on that thread.
     */
    Handler mHandler = new Handler();

    //Actividades
    List<Object> itemsAll;
    List<Object> itemFilterEnv;
    List<Object> itemsemp;
    List<Object> itemsdate;
    List<Object> itemsenv;
    List itemsToRemove;
    /**
     * Ordered filter ids read by getLastItems, activateFilter and quitarUltimoFiltro; -1 may
     * appear among them, and the filters ignore it.
     */
    List<Integer> filtros;

    /**
     * Loads the table off the main thread behind a non-cancelable progress dialog; doInBackground
     * returns null, and onPostExecute does not use its argument.
     */
    private class GetActividadesAsync extends AsyncTask<Bitmap, Void, Boolean> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(MisActividades.this);
            progress.setMessage("Cargando datos...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {

            loadActividades();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean bol) {
            progress.dismiss();
            // itemsAll is given the list itself, not a copy. loadActividades builds a new object
            // on each reload.
            itemsAll = listagrande;
            // An empty result opens createDialog, which closes the screen. Otherwise the list is
            // shown through getLastItems(-1), so filters registered before a reload are applied to
            // the new data.
            if (listagrande.size() <= 0) {
                createDialog("No existen actividades registradas.");
            } else {
                refreshActividades(getLastItems(-1));
            }


        }
    }

}

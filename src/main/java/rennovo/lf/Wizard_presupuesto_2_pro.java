package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;
import helper.Paginate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import com.google.gson.Gson;
import com.paginate.recycler.LoadingListItemCreator;
import dialogos.GenericDialog;
import dialogos.SimpleListStringDialog;
import helper.BadgeDrawable;
import helper.InputFilterMinMax;
import helper.ItemsDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONArray;

// Product selection step of the quote wizard: quantity and discount dialogs, removal of the
// last applied filter, asynchronous product loading and a touch listener for the product list.
/**
 * Product selection step of the quote wizard.
 *
 * Wizard step that builds a budget from a paginated product list. Active filters are tracked as
 * string codes in filtros: "1" search, "2" stock, "4" star, "5" most ordered.
 *
 * Activity that hosts the quantity and discount dialog, and the discount lookup behind it.
 *
 * Product-selection step of the budget wizard; chosen products live in the static OrderItems, and
 * the list pages its rows through Paginate via onLoadMore, isLoading and hasLoadedAllItems.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, Paginate.Callbacks,
        HelperSync.AsyncOrderListener {
    /**
     * This list is static, so it belongs to the class rather than to one activity instance.
     * Static, so it outlives this activity; onActivityResult replaces it with the "productos" list
     * returned for request 1, even when that result is cancelled.
     * Static, so the order lines outlive this activity instance and are shared with any other
     * instance; case 5 reads them.
     */
    public static ArrayList<ProductModel> OrderItems;
    /**
     * Static values shared across the wizard; onDestroy writes exactly these defaults (0, -1 and
     * "-1") back, so nothing stored in them survives this activity's destruction.
     */
    public static double bonificacionsave = 0;
    public static int indexempresa = -1, indexdomicilio = -1, indexcondicion = -1;
    public static String fechaentrega = "-1", comentarios = "-1";
    /**
     * Mode string from the "mode" extra, forwarded to the next steps; the value "Editar" keeps
     * onResume and onPause from starting or stopping the autosave runnable.
     */
    public String modo = "";
    /**
     * Number of distinct product identifiers marked as added, shown on the toolbar badge by
     * setCount; array_count below holds those identifiers so the same product is not counted
     * twice.
     */
    public int contador_item = 0;
    /**
     * Identifiers already counted in contador_item; onActivityResult replaces it with an empty
     * list and mode 5 of AsyncMapperProduct fills it again.
     */
    public ArrayList<String> array_count = new ArrayList<>();
    /**
     * Debounce handler for the search box: onQueryTextChange removes every pending message before
     * posting the next search.
     */
    Handler mHandler = new Handler();
    private static String subtitle = "Selecci\u00f6n de productos";
    /**
     * Lowercased short class name, set in onCreate; used as the report key in saveReporte and as
     * the "from" extra for the import screens.
     */
    private static String CLASE;
    /**
     * Request codes for the import and barcode screens; onActivityResult compares against the same
     * values written as literals 4 and 3, and the detail step uses request 1.
     */
    private static final int VOLCADO_REQUEST_CODE = 4;
    private static final int BARCODE_READER_REQUEST_CODE = 3;
    /**
     * These match the literals RecyclerTouchListener.onFling uses: a swipe counts when it moves
     * more than 120 px horizontally at more than 200 px/s, reported as "right" or "left".
     */
    static final String LEFT = "left";
    static final String RIGHT = "right";
    static final int SWIPE_MIN_DISTANCE = 120;
    static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Launching intent, kept because AsyncMapperProduct reads its "pantalla", "productos min" and
     * "presupuesto" extras after the first page arrives.
     */
    private Intent i;
    /**
     * Runs the autosave runnable; onResume posts it and onPause removes it.
     */
    private Handler handler = new Handler();
    /**
     * Autosave period in milliseconds (3000, three seconds).
     */
    private static int countsave = 3000;
    Toolbar toolbar;
    /**
     * Shared dialog slot: the price, quantity, progress and import-summary dialogs are each
     * assigned here, so hideKeyboard and the positive buttons act on whichever was assigned last.
     */
    AlertDialog dialog;
    /**
     * Discount fields of the quantity dialog opened last; verificar100_v2 and the field watchers
     * read and write them.
     */
    EditText dto, dto2, dto3;
    /**
     * Card view last long-pressed; onPossitiveButtonClick and changePriceList find the product
     * again through its identifier text and paint their results into its views.
     */
    View currentView;
    private String reverse_alf = "ASC", reverse_num = "";
    /**
     * The all*checkeds flags remember the "select all" state returned with each list dialog and
     * are passed back when it reopens; filterallcancel, raised only around a call, makes
     * onNegativeButtonClickFilter clear every filter instead of one list.
     */
    private boolean allrubroscheckeds = false, allsubrubroscheckeds = false, allespeciescheckeds = false, allsubespeciescheckeds = false, filterallcancel = false;
    private FloatingActionMenu actionMenu;
    /**
     * The status text estado doubles as a flag: onClick and onActivityResult look for "Filtros
     * Activos" in it, which activateFilter writes only while filtros is non-empty.
     */
    private TextView estado, quitarfiltros, quitarultimo;
    /**
     * Adapter rows saved by showAdd before switching to the added-products view, restored when
     * switching back.
     */
    private List<ProductModel> beforItemsClick;
    List<ProductModel> filtersearch;
    private List<String> rubros, rubros_checkeds, subrubros, subrubros_checkeds, rubrosOrigin,
            subrubrosOrigin;
    private List<String> especie, especie_checkes, subespecie, subespecies_checkes, especieOrigin, subespecieOrigin;
    /**
     * Selection each list had before its last confirmation; quitarUltimoFiltro restores from them,
     * and a new confirmation clears all four before refilling the current one.
     */
    private List<String> bak_rubros_checkeds, bak_subrubros_checkeds, bak_especie_checkeds, bak_subespecies_checkeds;
    //Filtros seleccionados por el usuario
    private List<String> sql_rubros, sql_subrubros, sql_especies, sql_subespecies;
    /**
     * Ordered codes of the active filters: "1" search, "2" stock, "3" any category list, "4" star,
     * "5" most ordered. An empty list means no filter, which turns on the sticky headers;
     * quitarUltimoFiltro removes the last code.
     */
    private ArrayList<String> filtros;
    private String[] arrayOptions;
    /**
     * Pieces of the CAJAPETIQUETA setting split on "-"; positions 3, 4, 7 and 8 supply the filter
     * labels and the whole array goes to the adapter.
     */
    private String[] etiquetas;
    // issearchfilter: 0 sin búsqueda, 1 buscando, 2 filtro por stock
    private int currentPosition, issearchfilter = 0, isrubrofilter = 0;
    /**
     * Layered toolbar icon whose badge layer setCount replaces.
     */
    private LayerDrawable iconbadge;
    private LinkedHashMap<String, ArrayList<String>> rubroysubrubros, especieysubespecie;
    Cursor cursor;
    /**
     * Product chosen by the barcode flow; currentPosition is its index in the adapter list.
     */
    private ProductModel currentProduct;
    private ClienteModel cliente;
    private ProductAdapter adapter;
    /**
     * pedircodigo is true while the barcode flow runs: quantity confirmations go to
     * onPossitiveButtonClickCodeBar and the scanner reopens after each one. lastfilter is set by
     * quitarUltimoFiltro so the next activateFilter hides the remove-last text once.
     */
    private boolean pedircodigo, lastfilter = true;
    /**
     * Which category lists are applied; buscarProductosOnLine sends a list only when its flag is
     * set.
     */
    private boolean hasfilterrubro, hasfiltersubrubro, hasfilterespecie, hasfiltersubespecie;
    private UsuarioModel usuario;
    private FloatingActionButton floatingActionButton, floatingActionButtonNext;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter, floatingfiltersubrubros, floatingfilterstock, floatingfiltercancel, floatingfilterespecie, floatingfiltersubespecie, floatingfiltercancellast;
    private SearchView searchView;
    /*
    Buscador on-line de productos
     */
    private String inputvalue, r, sr, s, ss, modimgprod = "";
    /**
     * Default value, replaced by the CAJAPRODUCTO setting and passed unchanged to the adapter and
     * to the discount table.
     */
    private String cajaproducto = "111000000";
    // count: contador de cantidad; countdto, countdto2, countdto3: contadores de dto, dto2, dto3
    private int count, countdto, countdto2, countdto3, number_stock = 0, mostrarstock = 2, countshowmsj = 0;
    /**
     * Toolbar items found in onCreateOptionsMenu; they stay null until the menu exists.
     */
    private MenuItem item_count, itemsearch, action_filtro, action_visual, action_volcado, action_barcode;
    /**
     * estrella and maspedidos are the star and most-ordered toggles; bol_showadd is true while the
     * normal list (not the added-products view) is shown; incrementar is on only when the
     * UNIDADESPACK setting is "1".
     */
    private boolean estrella, maspedidos, bol_showadd = true, isacopio, incrementar = false;
    private ArrayList<PedidoModel> PedidoList;
    private ArrayList<PendingModel> pendingModelsList;
    private ArrayList<PresupuestoModel> PresupuestoList;
    /**
     * Products returned by an import screen, merged into OrderItems by addProductVolcado.
     */
    private ArrayList<ProductModel> productvolcado;
    private ProgressDialog progressDialog;
    private FastScrollRecyclerView recycler;
    private RecyclerView.AdapterDataObserver observer;
    private RecyclerView.LayoutManager lManager;
    private Paginate paginate;
    /**
     * itemsinit holds the first page; itemsOrigin mirrors the adapter list position by position;
     * P_Originals holds getCopy results for findProductById; itemFilter is the list
     * addProductVolcado merges into and redraws.
     */
    List<ProductModel> items, itemsinit, itemsOrigin, P_Originals, itemFilter;
    private HelperApp helperApp;
    private Handler handler2;
    private List<Object> listaObjetos;
    private Menu menu;
    private PresupuestoModel orderList;
    private String idcliente = "";
    /**
     * Product count reported by the server under "cantidad"; paging continues while it exceeds the
     * adapter's item count.
     */
    private int TOTALPRODUCT = 0;
    /**
     * True from onLoadMore until the appended page arrives; Paginate polls it through isLoading.
     */
    private boolean loading = false;
    /**
     * LIMITEDESDE is the offset of the next request and advances by LIMITEHASTA, the page size
     * (CANTITEMCONS setting, default 100), after each page with products.
     */
    private int inicio = 1,
            LIMITEDESDE = 0,
            LIMITEHASTA = 100;
    /**
     * query is the search text sent with code "1"; the three filtrar* settings show their button
     * only when exactly "1".
     */
    private String query = "", filtrarestrella = "", filtrarmasped = "", filtrarstock = "";
    /**
     * Chooses stock=1 (with stock) or stock=2 (without) while code "2" is active.
     */
    private boolean isSwitched, withstock = false;
    /**
     * Sticky-header decoration, removed and re-added by refresProducts depending on whether
     * filters are active.
     */
    private StickyRecyclerHeadersDecoration headersDecor;
    /**
     * Created on the first scan in buscarProducto and released in onDestroy.
     */
    private ToneGenerator toneGen1;

    /**
     * Saves the budget through helperApp.saveReporte after shrinking each OrderItems entry to a
     * ProductMinModel. countshowmsj cycles 1, 2, 3, 4, 1 and so on, and the last argument is true
     * only on 4: starting from 0, the fourth, eighth and twelfth calls pass true. Called by the
     * autosave runnable and by pintarTodo.
     */
    public void guardarReporteManual() {
        if (countshowmsj == 4) {
            countshowmsj = 1;
        } else {
            countshowmsj = countshowmsj + 1;
        }

        // With no "presupuesto" extra an empty model is created once and reused by later saves and
        // by the next wizard step.
        if (orderList == null) {
            orderList = new PresupuestoModel();
        }
        //CONVERTIMOS OrderItems a ProductMinModel
        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
        }
        // The client's bonifica is copied into the model on every save.
        orderList.setBonifica(cliente.getBonifica());
        orderList.setProductMinModel(productsminmodel.toArray(new ProductMinModel[productsminmodel.size()]));
        helperApp.saveReporte("presupuesto", orderList, CLASE, idcliente, usuario.getIdentificador(),
                (countshowmsj != 4) ? false : true);
    }

    /**
     * Re-checks the visualization choice each time the configuration changes while this activity
     * is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    /**
     * HelperApp.getVisualizacion picks a code from the user's visualization permission and the new
     * configuration. Code "2" hands the step to Wizard_presupuesto_2_pro_p1 and finishes this
     * activity; "1" and any other code keep it.
     */
    private void checkOrientation(Configuration newConfig) {
        switch (HelperApp.getVisualizacion(this, usuario.getPermisos().getP_presupuesto_visualizacion(), newConfig)) {
            case "2":
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                if (orderList != null) {
                    // This local list shadows the static OrderItems: the products sent on are the
                    // ones stored in orderList, converted back to ProductModel, not the live
                    // selection.
                    ArrayList<ProductMinModel> OrderItems = new ArrayList<>();
                    OrderItems.addAll(Arrays.asList(orderList.getProductMinModel()));
                    for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                        OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                    }
                }
                Intent intent = new Intent(this, Wizard_presupuesto_2_pro_p1.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", modo);
                intent.putExtra("pedido", orderList);
                intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                // Filter codes are passed under "filtros", the same key onCreate reads.
                intent.putStringArrayListExtra("filtros", filtros);
                startActivity(intent);
                finish();
                break;
            case "1":
                break;
        }
    }

    // Guarda periódicamente el presupuesto mientras haya productos cargados
    private Runnable runnable = new Runnable() {
        // Reposts itself every countsave milliseconds until onPause removes it; OrderItems must be
        // non-null, which onCreate guarantees before onResume first posts it.
        public void run() {
            if (OrderItems.size() > 0) {
                guardarReporteManual();
            }
            handler.postDelayed(this, countsave);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro);
        SetBack();
        // cliente and usuario are used without null checks throughout (idcliente, permissions,
        // requests), so every caller must supply both extras.
        i = getIntent();
        cliente = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        isacopio = i.getBooleanExtra("isacopio", false);
        // The lowercased short class name becomes CLASE.
        CLASE = getComponentName().getShortClassName().toLowerCase();
        // The static list takes whatever the caller passed; without the extra it becomes an empty
        // list just below, which the autosave runnable and next() depend on.
        OrderItems = i.getParcelableArrayListExtra("productos");
        orderList = i.getParcelableExtra("presupuesto");
        pendingModelsList = i.getParcelableArrayListExtra("pending");
        modo = i.getStringExtra("mode");
        if (OrderItems == null) {
            OrderItems = new ArrayList<>();
        }
        rubros_checkeds = new ArrayList<>();
        subrubros_checkeds = new ArrayList<>();
        especie_checkes = new ArrayList<>();
        subespecies_checkes = new ArrayList<>();
        bak_rubros_checkeds = new ArrayList<>();
        bak_subrubros_checkeds = new ArrayList<>();
        bak_especie_checkeds = new ArrayList<>();
        bak_subespecies_checkeds = new ArrayList<>();
        filtersearch = new ArrayList<>();
        filtros = new ArrayList<>();
        sql_rubros = new ArrayList<>();
        sql_subrubros = new ArrayList<>();
        sql_especies = new ArrayList<>();
        sql_subespecies = new ArrayList<>();
        listaObjetos = new ArrayList<>();
        issearchfilter = 0;
        isrubrofilter = 0;
        pedircodigo = false;
        helperApp = new HelperApp(this);
        // Client key for saves: the identificador, or idweb when the identificador is empty;
        // buscarProductosOnLine uses the same fallback in its request.
        idcliente = cliente.getIdentificador().equals("") ?
                cliente.getIdweb() :
                cliente.getIdentificador();
        estrella = false;
        maspedidos = false;
        productvolcado = new ArrayList<>();
        isSwitched = true;
        P_Originals = new ArrayList<>();
        // Filter codes from the caller apply to the first server request only; postFindProduct
        // clears filtros when that page arrives, and the filter buttons keep their default look.
        if (i.getStringArrayListExtra("filtros") != null) {
            filtros = i.getStringArrayListExtra("filtros");
        }
        // Default labels of the four category filters; the CAJAPETIQUETA setting below may replace
        // them.
        r = "Rubros";
        sr = "Subrubros";
        s = "Especie";
        ss = "Subespecie";
        modimgprod = "";
        handler2 = new Handler();
        // Each appconfig row holds, in column 1, a JSON object with "campo" and "valor"; only the
        // fields below are read, and a row whose JSON fails to parse is skipped without stopping
        // the loop.
        DatabaseHelper con = DatabaseHelper.getInstance(this);
        //OBTENCIÓN DE DATOS DE LA BASE DE DATOS
        final Cursor cursor = con.GetAll("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject json = null;
                try {
                    json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK")) {
                        // Only the value "1" turns incrementar on; it is passed to every
                        // ProductAdapter built here.
                        incrementar = json.getString("valor").equals("1");
                    }
                    if (json.getString("campo").equals("MOSTRARSTOCK")) {
                        mostrarstock = Integer.parseInt(json.getString("valor"));
                    }
                    if (json.getString("campo").equals("CAJAPRODUCTO")) {
                        cajaproducto = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CANTITEMCONS")) {
                        // Page size for the server request; the offset advances by the same amount
                        // after each page with products.
                        LIMITEHASTA = json.getInt("valor");
                    }
                    if (json.getString("campo").equals("MODIMGPROD")) {
                        modimgprod = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARESTERLLA")) {
                        filtrarestrella = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARMASPED")) {
                        filtrarmasped = json.getString("valor");
                    }
                    if (json.getString("campo").equals("FILTRARSTOCK")) {
                        filtrarstock = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CAJAPETIQUETA")) {
                        // split with limit -1 keeps empty trailing pieces, so positions stay
                        // fixed. Positions 3 and 4 override r and sr only when non-empty; 7 and 8
                        // replace s and ss even when empty, and an empty s or ss hides that
                        // filter. Example: "a-b-c-d-e" sets r to "d" and sr to "e", then position
                        // 7 throws, the exception is caught and s and ss keep their defaults.
                        etiquetas = json.getString("valor").split("-", -1);
                        try {
                            if (!etiquetas[3].equals("")) {
                                r = etiquetas[3];
                            }
                            if (!etiquetas[4].equals("")) {
                                sr = etiquetas[4];
                            }
                            s = etiquetas[7];
                            ss = etiquetas[8];
                        } catch (Exception io) {
                            io.printStackTrace();
                        }
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The config cursor is closed once the loop ends.
        if (cursor != null) {
            cursor.close();
        }
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButtonNext = (FloatingActionButton) findViewById(R.id.fab2);
        // The second floating button starts hidden.
        floatingActionButtonNext.setVisibility(View.GONE);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estado = (TextView) findViewById(R.id.estado);
        floatingalphabetic = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingnumeric = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingfilter = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter);
        floatingfiltersubrubros = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter2);
        floatingfilterstock = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter_stock);
        floatingfiltercancel = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter4);
        floatingfilterespecie = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter3);
        floatingfiltercancellast = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter6);
        // The remove-last button starts hidden; the menu toggle listener shows it only while the
        // quitarultimo text is visible.
        floatingfiltercancellast.setVisibility(View.GONE);
        floatingfiltersubespecie = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter5);
        floatingfilter.setOnClickListener(this);
        // Tag 0 means no selection for this filter; onPossitiveButtonClickFilterSimpleListString
        // sets 1 and the cancel paths put 0 back.
        floatingfilter.setTag(0);
        floatingfilter.setLabelText("Filtrar por " + r); //se configura el titulo
        floatingfiltersubrubros.setVisibility(View.VISIBLE);
        floatingfiltersubrubros.setOnClickListener(this);
        floatingfiltersubrubros.setTag(0);
        floatingfiltersubrubros.setLabelText("Filtrar por " + sr); //se configura el titulo
        // The species filters are wired only when their label is non-empty; otherwise they keep
        // their layout visibility and get no click listener.
        if (!s.equals("")) {
            floatingfilterespecie.setVisibility(View.VISIBLE);
            floatingfilterespecie.setOnClickListener(this);
            floatingfilterespecie.setTag(0);
            floatingfilterespecie.setLabelText("Filtrar por " + s); //se configura el titulo
        }
        if (!ss.equals("")) {
            floatingfiltersubespecie.setVisibility(View.VISIBLE);
            floatingfiltersubespecie.setOnClickListener(this);
            floatingfiltersubespecie.setTag(0);
            floatingfiltersubespecie.setLabelText("Filtrar por " + ss); //se configura el titulo
        }
        floatingfiltercancel.setOnClickListener(this);
        floatingfiltercancellast.setOnClickListener(this);
        // The stock, star and most-ordered buttons appear only when their setting (FILTRARSTOCK,
        // FILTRARESTERLLA, FILTRARMASPED) is exactly "1"; otherwise they are hidden.
        if (!filtrarstock.equals("1")) {
            floatingfilterstock.setVisibility(View.GONE);
        } else {
            floatingfilterstock.setOnClickListener(this);
        }
        if (!filtrarestrella.equals("1")) {
            floatingalphabetic.setVisibility(View.GONE);
        } else {
            // The button with the alphabetic-sort id serves as the star-products toggle, and the
            // numeric one below as the most-ordered toggle; onClick handles them under those ids.
            floatingalphabetic.setLabelText("Productos Estrella");
            floatingalphabetic.setImageResource(R.mipmap.star_off);
            floatingalphabetic.setOnClickListener(this);
        }
        if (!filtrarmasped.equals("1")) {
            floatingnumeric.setVisibility(View.GONE);
        } else {
            floatingnumeric.setLabelText("Productos Mas Pedidos");
            floatingnumeric.setImageResource(R.mipmap.ic_action_filter);
            floatingnumeric.setOnClickListener(this);
        }
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // On open, the remove-last button mirrors the quitarultimo text's visibility; on
                // close the whole menu is hidden, since only the toolbar filter item shows it.
                if (opened) {
                    if (quitarultimo.getVisibility() == View.GONE) {
                        floatingfiltercancellast.setVisibility(View.GONE);
                    } else {
                        floatingfiltercancellast.setVisibility(View.VISIBLE);
                    }
                } else actionMenu.setVisibility(View.GONE);
            }
        });
        quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filterallcancel is raised only for this call so every filter is cleared, and
                // mode 4 reloads the unfiltered first page.
                filterallcancel = true;
                onNegativeButtonClickFilter(4);
                filterallcancel = false;
            }
        });
        quitarultimo = (TextView) findViewById(R.id.quitaultimo);
        quitarultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitarUltimoFiltro();
            }
        });
        itemsinit = new ArrayList<>();
        itemsOrigin = new ArrayList<>();
        itemFilter = new ArrayList<>();
        hasfilterrubro = false;
        hasfilterespecie = false;
        hasfiltersubrubro = false;
        hasfiltersubespecie = false;
        // Must run after the config loop, which sets s and ss and so decides whether the species
        // lists are loaded.
        addFiltros();
        recycler = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        // Only the long press acts; taps and flings go to empty callbacks.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }

            @Override
            public void onFling(View view, final int position, String direccion) {
            }

            @Override
            public void onLongClick(View view, final int position) {
                // Stored for the dialogs that follow, which write their results into this card.
                currentView = view;
                TextView identifier = ((TextView) view.findViewById(R.id.identificador));
                String subtitle = identifier.getText().toString();
                for (ProductModel d : adapter.getItems()) {
                    // Rows without a name or identifier cannot match and are skipped.
                    if (d.getName() == null || d.getIdentificador() == null) {
                        continue;
                    }
                    if (d.getIdentificador().equals(subtitle)) {
                        TextView cant = (TextView) currentView.findViewById(R.id.card_number);
                        // Enable "N" marks a product already added to the budget: it gets the
                        // options menu (modify, duplicate, price, discounts, depending on
                        // permissions). Any other product goes straight to the quantity dialog
                        // with opcion -1.
                        if (d.getEnable().equals("N")) {
                            showPreviewCantidad(cant.getText().toString(), (d.getIdentificador()), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), d.getIsNew(), Double.parseDouble(d.getPrice()), d.getGrupoDto(), d.getCod_alfa());
                        } else {
                            showSetCantidad(cant.getText().toString(), (d.getIdentificador()), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), -1, d.getIsNew(), d.getGrupoDto());
                        }
                        break;
                    }
                }
            }
        }));
        progressDialog = new ProgressDialog(this);
        // Shared by every AsyncMapperProduct run, which shows it before the request and dismisses
        // it afterwards; the user cannot cancel it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Cargando datos...");
        // Mode 0 loads the first page and then calls postFindProduct.
        new AsyncMapperProduct(this).execute(0);
    }

    /**
     * Loads the full category lists from the local database. The *Origin lists stay untouched so
     * buscarProductosOnLine can fall back to them when the server returns an empty list, while the
     * working copies are what the filter dialogs show. The species lists load only when their
     * labels are non-empty; otherwise especieOrigin and subespecieOrigin stay null, and every
     * later use checks the same label first.
     */
    private void addFiltros() {
        final DatabaseHelper con = DatabaseHelper.getInstance(this);
        //OBTENCIÓN DE LA LISTA DE RUBROS
        rubrosOrigin = con.getRSRESE("rubros");
        subrubrosOrigin = con.getRSRESE("subrubros");
        rubros = new ArrayList<>(rubrosOrigin);
        subrubros = new ArrayList<>(subrubrosOrigin);
        if (!s.equals("")) {
            especieOrigin = con.getRSRESE("filtroa");
            especie = new ArrayList<>(especieOrigin);
        }
        if (!ss.equals("")) {
            subespecieOrigin = con.getRSRESE("filtrob");
            subespecie = new ArrayList<>(subespecieOrigin);
        }
    }

    /**
     * Builds a fixed help dialog; the r and sr labels are spliced into the text so it names the
     * configured categories.
     */
    private void showInfo(){
        AlertDialog.Builder dialogo1;
        // API 21 and later get a Material light alert theme, older versions the default builder;
        // the same pattern repeats in most dialogs of this class.
        if (Build.VERSION.SDK_INT >= 21)
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por código o nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al presupuesto automáticamente.\nSi el producto ya esta añadio al presupuesto se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir el producto al presupuesto, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por "+r+" y "+sr+" utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para visualiar todos los productos agregados al presupuesto, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        // The message view can be looked up once the dialog is shown, so the custom font is
        // applied right after show().
        dialog.show();
		((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for later lookups; action_filtro and the other items stay null until this runs,
        // which is why activateFilter checks for null.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_producto, menu);

        itemsearch = menu.findItem(R.id.action_search);
        item_count = menu.findItem(R.id.item_count);
		// The layered icon that setCount fills with contador_item.
		iconbadge = (LayerDrawable)item_count.getIcon();
        action_barcode = menu.findItem(R.id.action_barcode);
        action_volcado = menu.findItem(R.id.action_volcado);
		action_filtro = menu.findItem(R.id.action_filtro);

        // The barcode, import and visual items are hidden in this step; their handlers remain in
        // onOptionsItemSelected.
        action_barcode.setVisible(false);
        action_volcado.setVisible(false);
        menu.findItem(R.id.action_visual).setVisible(false);
		// The account-statement item appears only with the eclientes account permission.
		menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
		setCount();
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);
        if (searchView != null) {
			searchView.setOnQueryTextListener(this);
			// Closing the search drops code "1", clears the query, resets paging and reloads with
			// mode 1; returning false leaves SearchView's own close handling in place.
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					issearchfilter = 0;
					filtros.remove("1");
					query = "";
					LIMITEDESDE = 0;
					TOTALPRODUCT = 0;
					new AsyncMapperProduct(Wizard_presupuesto_2_pro.this).execute(1);
					return false;
				}
			});
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The badge item (item_count) moves on to the next step; action_agregados toggles the
		// added-products view.
		switch (item.getItemId()){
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
			case R.id.item_count:
				next();
				break;
			case R.id.action_barcode:
				showCodeBar();
				break;
			case R.id.action_volcado:
				showDialogVolcado();
				break;
			case R.id.action_agregados:
				showAdd();
		}
		return super.onOptionsItemSelected(item);
    }

	/**
	 * Toggles between the normal list and a view of the budget's products. Going in, the current
	 * adapter rows are saved and the search, filter item and status line are hidden; the adapter
	 * gets a new list holding the OrderItems entries, so list changes there leave OrderItems
	 * itself alone, though the ProductModel objects are shared. Coming back restores the saved
	 * rows. bol_showadd flips at the end.
	 */
	public void showAdd(){
		if (bol_showadd) {
			List<ProductModel> filteredModelList = adapter.getItems();
			beforItemsClick = new ArrayList<>(filteredModelList);
			itemsearch.setVisible(false);
			action_filtro.setVisible(false);
			estado.setVisibility(View.GONE);
			refresProducts(new ArrayList<>(OrderItems));
		}
		else{
			itemsearch.setVisible(true);
			estado.setVisibility(View.VISIBLE);
			action_filtro.setVisible(true);
			refresProducts(beforItemsClick);
		}
		bol_showadd = bol_showadd ? false : true;
	}

	@Override
	public void onClick(View v) {
		// Every button closes the menu first. Filtering happens on the server, so without a
		// connection only a toast is shown.
		actionMenu.close(true);
		if (HelperApp.isOnline(this))
		switch (v.getId()) {
			case R.id.filter_stock:
				// Offset and total are reset so the new filter starts from the first page.
				LIMITEDESDE = 0;
				TOTALPRODUCT = 0;
				List<ProductModel> filteredModelList = new ArrayList<>();
				issearchfilter = 2;
				// Code "2" is added before the state switch; the third press removes it again
				// inside the switch.
				if (!filtros.contains("2")) {
					filtros.add("2");
				}
				// number_stock cycles 0 → 1 → 2 → 0: the first press asks for products with stock
				// (stock=1), the second for products without stock (stock=2), the third removes
				// the filter so the request sends stock=0. Mode 2 reloads the list.
				switch (number_stock) {
					case 0:
						withstock = true;
						floatingfilterstock.setImageResource(R.mipmap.con_stock);
						floatingfilterstock.setColorNormalResId(R.color.colorPrimary);
						floatingfilterstock.setLabelText("Con stock");
						number_stock = 1;
						break;
					case 1:
						withstock = false;
						floatingfilterstock.setImageResource(R.mipmap.sin_stock);
						floatingfilterstock.setColorNormalResId(R.color.colorPrimary);
						floatingfilterstock.setLabelText("Sin stock");
						number_stock = 2;
						break;
					case 2:
						filtros.remove("2");
						floatingfilterstock.setImageResource(R.mipmap.con_stock);
						floatingfilterstock.setColorNormalResId(R.color.colorAccent);
						floatingfilterstock.setLabelText("Filtrar por stock");
						number_stock = 0;
						break;
				}
				new AsyncMapperProduct(this).execute(2);
				break;
			case R.id.filter:
				// isrubrofilter records which list dialog is open (0 rubros, 1 subrubros, 2
				// especie, 3 subespecie) so the confirm and cancel handlers update the right
				// selection. The dialog gets a copy of the checked list, so rubros_checkeds is not
				// touched until a confirmation.
				isrubrofilter = 0;
				SimpleListStringDialog dialogsimplelist = new SimpleListStringDialog();
				dialogsimplelist.setArgumentos(2, "Filtros por "+r, r, this, rubros, new ArrayList<>(rubros_checkeds), allrubroscheckeds);
				dialogsimplelist.setCancelable(false);
				dialogsimplelist.show(getFragmentManager(), "Filtros por "+r);
				break;
			case R.id.filter2:
				isrubrofilter = 1;
				SimpleListStringDialog dialogsimplelist2 = new SimpleListStringDialog();
				dialogsimplelist2.setArgumentos(2, "Filtros por "+sr, sr, this, subrubros, new ArrayList<>(subrubros_checkeds), allsubrubroscheckeds);
				dialogsimplelist2.setCancelable(false);
				dialogsimplelist2.show(getFragmentManager(), "Filtros por "+sr);
				break;
			case R.id.filter3:
				isrubrofilter = 2;
				SimpleListStringDialog dialogsimplelist3 = new SimpleListStringDialog();
				dialogsimplelist3.setArgumentos(2, "Filtros por "+s, s, this, especie, new ArrayList<>(especie_checkes), allespeciescheckeds);
				dialogsimplelist3.setCancelable(false);
				dialogsimplelist3.show(getFragmentManager(), "Filtros por "+s);
				break;
			case R.id.filter5:
				isrubrofilter = 3;
				SimpleListStringDialog dialogsimplelist4 = new SimpleListStringDialog();
				dialogsimplelist4.setArgumentos(2, "Filtros por "+ss, ss, this, subespecie, new ArrayList<>(subespecies_checkes), allsubespeciescheckeds);
				dialogsimplelist4.setCancelable(false);
				dialogsimplelist4.show(getFragmentManager(), "Filtros por "+ss);
				break;
			case R.id.sort_alphabetic:
				LIMITEDESDE = 0;
				TOTALPRODUCT = 0;
				// Toggles the star filter: code "4" is added when it turns on and removed when it
				// turns off, then mode 1 reloads from the first page.
				estrella = !estrella;
				if (estrella) {
					floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
					floatingalphabetic.setImageResource(R.mipmap.star_on);
					filtros.add("4");
				} else {
					floatingalphabetic.setColorNormalResId(R.color.colorAccent);
					floatingalphabetic.setImageResource(R.mipmap.star_off);
					filtros.remove("4");
				}
				new AsyncMapperProduct(this).execute(1);
				break;
			case R.id.sort_numeric:
				LIMITEDESDE = 0;
				TOTALPRODUCT = 0;
				// Same toggle for most-ordered products with code "5"; only the button colour
				// changes, not its icon.
				maspedidos = !maspedidos;
				if (maspedidos) {
					filtros.add("5");
					floatingnumeric.setColorNormalResId(R.color.colorPrimary);
				}else {
					filtros.remove("5");
					floatingnumeric.setColorNormalResId(R.color.colorAccent);
				}
				new AsyncMapperProduct(this).execute(1);
				break;
			case R.id.filter4:
				// Acts only while the status line shows active filters.
				if (estado.getText().toString().contains("Filtros Activos")) {
					LIMITEDESDE = 0;
					TOTALPRODUCT = 0;
					filterallcancel = true;
					onNegativeButtonClickFilter(4);
					filterallcancel = false;
				}
				break;
			case R.id.filter6:
				// Removes the latest filter only while the status line shows active filters.
				if (estado.getText().toString().contains("Filtros Activos")) {
					quitarUltimoFiltro();
				}
				break;
		}else
			Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Refreshes the status line, menu colour, toolbar filter icon and the two removal texts from
	 * filtros and TOTALPRODUCT. Example: TOTALPRODUCT 1 with no filters shows "1 Producto"; 25
	 * with filters shows "25 Productos | Filtros Activos".
	 */
	public void activateFilter(){
		if (filtros.size() > 0){
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(String.format("%s%s | Filtros Activos", TOTALPRODUCT, TOTALPRODUCT == 1 ? " Producto" : " Productos"));
            quitarfiltros.setVisibility(View.VISIBLE);
			// action_filtro is null until onCreateOptionsMenu runs, and the first page can arrive
			// before that.
			if (action_filtro != null) action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
		}else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(String.format("%s%s", TOTALPRODUCT, TOTALPRODUCT == 1 ? " Producto" : " Productos"));
            quitarfiltros.setVisibility(View.GONE);
			if (action_filtro != null) action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
		}
		// The remove-last text is hidden right after quitarUltimoFiltro (lastfilter true) or when
		// no filter is active; lastfilter then drops to false so the next refresh shows it again
		// if filters remain.
		if (lastfilter || quitarfiltros.getVisibility() == View.GONE)
			quitarultimo.setVisibility(View.GONE);
		else
			quitarultimo.setVisibility(View.VISIBLE);
		lastfilter = false;
	}

	/**
	 * Moves to the detail step. An open added-products view is closed first so the normal list
	 * returns. With an empty OrderItems only a warning is shown. Otherwise, when some entry has a
	 * positive quantity but is not marked "N" (entered but not confirmed), the user is asked, and
	 * "Sí" confirms them all through pintarTodo before leaving.
	 */
	private void next(){
		actionMenu.close(true);
		if (!bol_showadd){
			showAdd();
		}
		if (OrderItems.size() > 0) {
			boolean note = false;
			for (int iCont = 0; iCont < OrderItems.size(); iCont++) {
				String number = OrderItems.get(iCont).getNumber();
				String enable = OrderItems.get(iCont).getEnable();
				// Float.valueOf parses the quantity text; an empty text or a value of 0 never sets
				// note. Example: an entry with "2" and enable "S" sets note; one with "2" and "N"
				// does not.
				if (!number.isEmpty() && Float.valueOf(number) > 0 && !enable.equals("N")){
					note = true;
					break;
				}
			}
			if (note) {
				AlertDialog.Builder dialogo1;
				if (Build.VERSION.SDK_INT >= 21)
					dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
				else
					dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
				dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
				dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
				dialogo1.setMessage("Su presupuesto tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
				dialogo1.setCancelable(false);
				dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						pintarTodo();
						// OrderItems travels as ProductMinModel entries under "productos min";
						// request code 1 brings the edited list back through onActivityResult.
						ArrayList<ProductMinModel> productsminmodel = new ArrayList<ProductMinModel>();
						for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
							productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
						}
						Intent intent = new Intent(Wizard_presupuesto_2_pro.this, Wizard_presupuesto_3_det.class);
						intent.putExtra("cliente", cliente);
						intent.putParcelableArrayListExtra("productos min", productsminmodel);
						intent.putExtra("usuario", usuario);
						intent.putExtra("presupuesto", orderList);
						intent.putExtra("mode", modo);
						startActivityForResult(intent, 1);
					}
				});
				dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
					}
				});
				AlertDialog dialog = dialogo1.create();
				dialog.show();
				((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
			} else {
				// Nothing unconfirmed: the detail step opens directly with the same extras.
				ArrayList<ProductMinModel> productsminmodel = new ArrayList<ProductMinModel>();
				for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
					productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
				}
				Intent intent = new Intent(this, Wizard_presupuesto_3_det.class);
				intent.putExtra("cliente", cliente);
				intent.putParcelableArrayListExtra("productos min", productsminmodel);
				intent.putExtra("usuario", usuario);
				intent.putExtra("presupuesto", orderList);
				intent.putExtra("mode", modo);
				startActivityForResult(intent, 1);
			}
		}else{
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Debe seleccionar al menos un producto. Recuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
	}

    /**
     * Leaves without asking only when nothing has been chosen (OrderItems empty and contador_item
     * zero); otherwise it warns that entered data will be lost. postFindProduct calls it after its
     * "not synchronized" warning; the toolbar arrow set in SetBack finishes without this check.
     */
    private void back(){
        if (OrderItems.size() <= 0 && contador_item <= 0) {
            this.finish();
        }else {
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Atención", 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    finish();
                }
            });
            dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
    }

    /**
     * Debounces typing: each change cancels the pending search and posts a new one 1000 ms later,
     * so only text left unchanged for a second is searched. Example: typing "ab" quickly posts
     * twice, the first post is removed and one request for "ab" runs. Empty text never starts a
     * search here; the close listener handles clearing.
     */
    @Override
    public boolean onQueryTextChange(final String query) {
        // Stored at once because buscarProductosOnLine reads this.query when it builds the
        // request.
        this.query = query;
        mHandler.removeCallbacksAndMessages(null);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!query.equals("")) {
						if (HelperApp.isOnline(Wizard_presupuesto_2_pro.this)){
							issearchfilter = 1;
							if (!filtros.contains("1"))
								filtros.add("1");
							LIMITEDESDE = 0;
							TOTALPRODUCT = 0;
							new AsyncMapperProduct(Wizard_presupuesto_2_pro.this).execute(1);
						}else
							Toast.makeText(Wizard_presupuesto_2_pro.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
						searchView.clearFocus();
                    }
                }
            }, 1000);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so SearchView keeps its default submit handling; searching runs from
        // onQueryTextChange.
        return false;
    }

    /* ------------ OPCION MENU ----------------------- */
    public void showPreviewCantidad(final String cant, final String identificador, final String name, final String descuento1,
                                    final String descuento2, final String descuento3, final boolean isnew, final double preciolista,
                                    final String grupo, final String codigoalfa) {
        // Option lists by permission: with neither permission [modify, new]; with the price
        // permission [modify, price, new]; with any discount permission other than "0" [modify2,
        // price, new, discounts], which replaces the previous list whatever the price permission.
        // The click handler below maps the indexes back to actions.
        arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_nuevo)};

//        Si tiene permiso de modificar el precio
        if(usuario.getPermisos().isP_main_modifprecio()){
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_precio), getString(R.string.dialog_opcio_producto_nuevo)};
        }

        if(!usuario.getPermisos().isP_pedidos_descuento().equals("0"))
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_precio),getString(R.string.dialog_opcio_producto_nuevo), getString(R.string.dialog_opcio_producto_descuentos)};

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this,null,0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int opcion) {

                        // 3 abrir descuentos
                        if(!usuario.getPermisos().isP_pedidos_descuento().equals("0") && opcion == 3){
                            // Index 3 exists only in the discount-permission list, where it opens
                            // the discount table.
                            showDescuentos(grupo,identificador, name, codigoalfa, preciolista, cant);
                        }else if(usuario.getPermisos().isP_main_modifprecio() || !usuario.getPermisos().isP_pedidos_descuento().equals("0")) {

                            // With either permission, index 1 opens the price dialog and index 2
                            // ("new") is passed on as opcion 1, the value that makes
                            // onPossitiveButtonClick duplicate the product. Example: price
                            // permission, tap "new" at index 2 → opcion 1. Index 0 passes opcion
                            // 0, a plain quantity change.
                            if (opcion == 1){
                                showModifPrecio(preciolista, identificador, name);
                            } else {
                                int i =opcion;
                                if(i == 2) i =1;
                                showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, i, isnew, grupo);
                            }

                        }else{
                            // Without permissions the two-item list already has "new" at index 1,
                            // so the index is passed on unchanged.
                            showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew, grupo);
                        }

                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Shows a price-entry dialog for the long-pressed product; only the code before "_" is
     * displayed, so "A100_12" appears as "(A100) name". changePriceList applies the new price
     * after a second confirmation.
     */
    public void showModifPrecio(double txt_preciolista, String codigo, String descipcion){
        LayoutInflater li = LayoutInflater.from(this);
        View textenter = li.inflate(R.layout.dialog_ingresarprecio, null);

        final TextView desc = (TextView)textenter.findViewById(R.id.descripcion);

        String cod;

        if (codigo.contains("_")) {
            cod = codigo.substring(0, codigo.indexOf("_"));
        }else cod = codigo;

        desc.setText("("+cod+") "+descipcion);

        TextView preciolista = (TextView) textenter.findViewById(R.id.card_preciolista);
        final EditText nuevoprecio = (EditText) textenter.findViewById(R.id.nuevoprecio);

        preciolista.setText("$"+HelperApp.getFormatMonto(txt_preciolista));
        nuevoprecio.setText(String.valueOf(txt_preciolista));
        nuevoprecio.requestFocus();
        nuevoprecio.selectAll();
        // count tracks decimals typed after the point; -1 means no point yet.
        count = -1;

        nuevoprecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nuevoprecio.requestFocus();
                    nuevoprecio.selectAll();
                }
            }
        });

        nuevoprecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Limits the price to two decimals. Typing "." sets count to 0 and the increment makes
            // it 1; the first decimal digit moves it to 2; the second decimal digit finds 2, locks
            // the field length at the current text length and moves it to 3. Example: "12." →
            // "12.5" → "12.50", after which no further character fits.
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = nuevoprecio.getText().toString();
                    if (str.charAt(arg0.length()-1) == '.'){
                        count = 0;
                    }
                    if(count >=0){
                        if(str.contains(".")) {
                            if (count == 2) {
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                                nuevoprecio.setFilters(FilterArray);
                            }
                            count++;
                        }
                    }
                }

            }
        });

        nuevoprecio.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete relaxes the length lock (getMaxEms becomes the new length limit) and
                // steps count back; text ending in "." sets count to 1. Returning false lets the
                // EditText still perform the deletion.
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!nuevoprecio.getText().toString().isEmpty()) {
                        count--;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(nuevoprecio.getMaxEms());
                        nuevoprecio.setFilters(FilterArray);

                        String str = nuevoprecio.getText().toString();

                        if (str.charAt(str.length()-1) == '.'){
                            count = 1;
                        }

                    }
                }
                return false;
            }
        });

        AlertDialog.Builder builder;

        if(Build.VERSION.SDK_INT >= 21){
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(this);
        }

        builder.setView(textenter)
                .setTitle("Modificar Precio");
        // Placeholder only; onShow replaces the button's click listener so a bad price keeps the
        // dialog open.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                hideKeyboard();
            }
        });


        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final String inputvalue;
                        inputvalue = nuevoprecio.getText().toString();

                        // Texto no numérico (p. ej. ".") se trata como precio inválido
                        boolean invalido;
                        try {
                            invalido = inputvalue.isEmpty() || Double.parseDouble(inputvalue) < 0;
                        } catch (NumberFormatException e) {
                            invalido = true;
                        }

                        // An empty, negative or unparseable price keeps the dialog open with an
                        // error on the field.
                        if (invalido) {
                            nuevoprecio.setError("Debe ingresar una cantidad válida");
                            nuevoprecio.requestFocus();
                        } else {
                            /** Pop-up de confirmación del nuevo precio **/
                            android.app.AlertDialog.Builder alertDialogBuilder;

                            if(Build.VERSION.SDK_INT >= 21){
                                alertDialogBuilder = new android.app.AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                            }else{
                                alertDialogBuilder = new android.app.AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
                            }

                            alertDialogBuilder.setMessage("¿Confirma el nuevo precio establecido?");

                            alertDialogBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // changePriceList recalculates and stores the price; dialog
                                    // here is the price dialog held in the shared field.
                                    changePriceList(inputvalue);
                                    dialog.dismiss();
                                    hideKeyboard();
                                }
                            });

                            alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.cancel();
                                    hideKeyboard();
                                }
                            });

                            android.app.AlertDialog d = alertDialogBuilder.create();
                            d.show();
                        }
                    }
                });
            }
        });

        // show it
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The dialog ignores back and outside touches; only its buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Quantity dialog with three discount fields. opcion says what confirming will do in
     * onPossitiveButtonClick (1 duplicates the product, -1 and 0 edit it), and isnew or opcion 1
     * shows the duplicate label. The dto fields are class fields, so verificar100_v2 and the
     * watchers always work on the dialog opened last.
     */
    public void showSetCantidad(String cantanterior,String codigo,String descipcion, String descu,final String descu2,final String descu3, final int opcion,final boolean isnew,final String grupo){
        LayoutInflater layoutInflater = LayoutInflater.from(Wizard_presupuesto_2_pro.this);
        final View textenter = layoutInflater.inflate(R.layout.dialog_ingresarcantidad, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);

        String cod;
        // The "_" suffix of duplicates is hidden in the title.
        if (codigo.contains("_"))
            cod = codigo.substring(0,codigo.indexOf("_"));
        else
            cod= codigo;
        desc.setText("("+cod+") "+descipcion);

        dto = (EditText)textenter.findViewById(R.id.dto);
        dto2 = (EditText)textenter.findViewById(R.id.dto2);
        dto3 = (EditText)textenter.findViewById(R.id.dto3);
        final TextView tipo = (TextView)textenter.findViewById(R.id.tipo);
        final EditText userinput = (EditText) textenter.findViewById(R.id.cantidad);
        userinput.setText(cantanterior);
        userinput.requestFocus();
        userinput.selectAll();
        // Duplicates show a label, marked as a gift when any discount text contains "100", as
        // "100.0" does.
        if (isnew || opcion==1){
            tipo.setVisibility(View.VISIBLE);
            if (descu.contains("100") || descu2.contains("100") || descu3.contains("100"))
                tipo.setText("Producto Duplicado | REGALO");
        }
        // Each discount field accepts only values from 0 to 100.
        dto.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto2.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto3.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        // Filled before the watchers below are attached, so these starting values trigger neither
        // the 100% locking nor the decimal counters.
        dto.setText(descu);
        dto2.setText(descu2);
        dto3.setText(descu3);

        userinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    userinput.requestFocus();
                    userinput.selectAll();
                }
            }
        });

        dto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dto.requestFocus();
                    dto.selectAll();
                }
            }
        });
        dto2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dto2.requestFocus();
                    dto2.selectAll();
                }
            }
        });
        dto3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dto3.requestFocus();
                    dto3.selectAll();
                }
            }
        });

        // Permission "1" locks fields according to the shown discounts without reloading them (ini
        // true); "0" hides the discounts. Any other value leaves the fields editable without this
        // check.
        if (usuario.getPermisos().isP_pedidos_descuento().equals("1")) {
            verificar100_v2(true,cantanterior,grupo);
        }else if(usuario.getPermisos().isP_pedidos_descuento().equals("0")){
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }

        // The decimal counters restart with each dialog because they are shared fields.
        count =-1;
        countdto =-1;
        countdto2 =-1;
        countdto3 =-1;
        userinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                // Same two-decimal lock as the price dialog. After each edit verificar100_v2
                // reloads the automatic discounts for the new quantity, so manual discount values
                // are replaced whenever the quantity changes; an emptied field counts as 0, which
                // zeroes and disables the discounts.
                if (text.length()>0) {

                    String str = userinput.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count>=0 && str.contains(".")) {
                        if (count==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            userinput.setFilters(filters);
                        }
                        count++;
                    }
                    verificar100_v2(false,str,grupo);
                }else
                {
                    verificar100_v2(false,"0",grupo);
                }
            }
        });

        userinput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key listener runs before the EditText applies the key, so str is the text
                // before this keystroke; afterTextChanged then runs with the new text and has the
                // final say.
                String str = userinput.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !userinput.getText().toString().isEmpty()) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(userinput.getMaxEms());
                    userinput.setFilters(fArray);
                    if  (str.charAt(str.length() - 1) == '.') {
                        count = 1;
                    }
                }

                verificar100_v2(false,str,grupo);

                return false;
            }
        });

        // Discount 1 watcher: same two-decimal lock with countdto. A value over 100 loses its last
        // character, and a value over 99.99 (that is, 100) makes the product a gift, zeroing and
        // disabling the other two fields.
        dto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count1, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count1) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length()>0) {
                    String str = dto.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        countdto = 0;
                    }
                    if (countdto>=0 && str.contains(".")) {
                        if (countdto==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            dto.setFilters(filters);
                        }
                        countdto++;
                    }
                    String txt = dto.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    // Example: a text of "100.5" would be cut to "100."; the cut goes through
                    // setText, which runs this watcher again with the shorter value.
                    if (Double.parseDouble(txt)>100.0){
                        dto.setText(txt.substring(0,dto.length()-1));
                        dto.selectAll();
                        txt = dto.getText().toString();
                    }
                    if (Double.parseDouble(txt)>99.99){
                        // The setText calls come first because each runs that field's own watcher,
                        // which re-enables fields and resets the label; the setEnabled and label
                        // calls after them have the last word.
                        dto2.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto2.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        // Below 100 the other two fields open again and the label loses its gift
                        // mark.
                        dto2.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });
        // Delete relaxes the length lock and steps countdto back, as in the quantity field;
        // returning false lets the deletion happen.
        dto.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str = dto.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !dto.getText().toString().isEmpty()) {
                    countdto--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto.getMaxEms());
                    dto.setFilters(fArray);
                    str = dto.getText().toString();
                    if  (str.charAt(str.length() - 1) == '.') {
                        countdto = 1;
                    }
                }

                return false;
            }
        });

        // Discount 2 watcher: mirror of discount 1 with countdto2; a 100 here zeroes and locks dto
        // and dto3.
        dto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length()>0) {
                    String str = dto2.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        countdto2 = 0;
                    }
                    if (countdto2>=0 && str.contains(".")) {
                        if (countdto2==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            dto2.setFilters(filters);
                        }
                        countdto2++;
                    }
                    String txt = dto2.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if (Double.parseDouble(txt)>100.0){
                        dto2.setText(txt.substring(0,dto2.length()-1));
                        dto2.selectAll();
                        txt = dto2.getText().toString();
                    }
                    if (Double.parseDouble(txt)>99.99){
                        dto.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        dto2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str =dto2.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !dto2.getText().toString().isEmpty()) {
                    countdto2--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto2.getMaxEms());
                    dto2.setFilters(fArray);
                    str =dto2.getText().toString();
                    if  (str.charAt(str.length() - 1) == '.') {
                        countdto2 = 1;
                    }
                }
                return false;
            }
        });

        // Discount 3 watcher: mirror of discount 1 with countdto3; a 100 here zeroes and locks dto
        // and dto2.
        dto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.length()>0) {
                    String str = dto3.getText().toString();
                    if (str.charAt(text.length() - 1) == '.') {
                        countdto3 = 0;
                    }
                    if (countdto3>=0 && str.contains(".")) {
                        if (countdto3==2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(text.length());
                            dto3.setFilters(filters);
                        }
                        countdto3++;
                    }
                    String txt = dto3.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if (Double.parseDouble(txt)>100.0){
                        dto3.setText(txt.substring(0,dto3.length()-1));
                        dto3.selectAll();
                        txt = dto3.getText().toString();
                    }
                    if (Double.parseDouble(txt)>99.99){
                        dto.setText(String.valueOf(0));
                        dto2.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto2.setEnabled(false);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto.setEnabled(true);
                        dto2.setEnabled(true);
                        if (isnew || opcion==1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        dto3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str =dto3.getText().toString();
                if ( keyCode == KeyEvent.KEYCODE_DEL && !dto3.getText().toString().isEmpty()) {
                    countdto3--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto3.getMaxEms());
                    dto3.setFilters(fArray);
                    str =dto3.getText().toString();
                    if  (str.charAt(str.length() - 1) == '.') {
                        countdto3 = 1;
                    }
                }
                return false;
            }
        });

        AlertDialog.Builder alertDialogBuilder;

        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
        }

        alertDialogBuilder
                .setView(textenter)
                .setTitle("Ingresar Cantidad");

        // the positive button gets its real listener in onShow so the dialog stays open on invalid input
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog and, in the barcode flow, reopens the scanner for the
                // next code.
                dialog.dismiss();
                hideKeyboard();
                if (pedircodigo) {
                    showCodeBar();
                }
            }
        });
        // create alert dialog
        dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                // Replaces the placeholder listener so invalid input keeps the dialog open.
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored in a field so the nested confirmation dialog can read it later.
                        inputvalue = userinput.getText().toString();
                        boolean show = true;
                        boolean valido;
                        try {
                            // Valid means non-empty, numeric and not negative; "." or "abc" fail
                            // through NumberFormatException.
                            valido = !inputvalue.isEmpty() && !(Double.parseDouble(inputvalue) < 0);
                        } catch (NumberFormatException e) {
                            valido = false;
                        }
                        if (valido) {
                            show=false;
                            try {
                                if (Double.parseDouble(inputvalue) != 0) {
                                    // Unchanged discounts apply at once, changed ones need a
                                    // second confirmation. The test compares text, so a field
                                    // rewritten from "10" to "10.0" counts as changed.
                                    if (descu.equals(dto.getText().toString()) && descu2.equals(dto2.getText().toString()) && descu3.equals(dto3.getText().toString())) {
                                        // The opening values are passed, which equal the field
                                        // texts in this branch.
                                        onPossitiveButtonClick(inputvalue,descu,descu2,descu3,opcion);
                                        dialog.dismiss();
                                        hideKeyboard();
                                        if (pedircodigo) {
                                            showCodeBar();
                                        }
                                    }else{
                                        AlertDialog.Builder alertDialogBuilder;

                                        if (Build.VERSION.SDK_INT >= 21) {
                                            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                                        }else{
                                            alertDialogBuilder = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
                                        }

                                        alertDialogBuilder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                                        alertDialogBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(),opcion);
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo) {
                                                    showCodeBar();
                                                }
                                            }
                                        });
                                        // Declining closes the quantity dialog too, so neither the
                                        // quantity nor the discounts are applied.
                                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo) {
                                                    showCodeBar();
                                                }
                                            }
                                        });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();

                                    }
                                } else {
                                    // Quantity zero: verificar100_v2 has already set the discounts
                                    // to 0.0, and onPossitiveButtonClick resets the product to its
                                    // starting discounts.
                                    onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(),opcion);
                                    dialog.dismiss();
                                    hideKeyboard();
                                    if (pedircodigo) {
                                        showCodeBar();
                                    }
                                }
                            }catch (Exception e){
                                // A failure inside the apply path is only logged; the dialog stays
                                // open and no toast appears because show is already false.
                                Log.e("Wizard2","No se pudo convertir a entero");
                            }
                        }else{
                            userinput.setError("Debe ingresar una cantidad válida");
                            userinput.requestFocus();
                        }
                        // show stays true only for invalid input.
                        if (show){
                            Toast.makeText(Wizard_presupuesto_2_pro.this,"Verifique los datos ingresados",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Keyboard forced visible so the selected quantity can be typed over at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Keeps the three discount fields consistent with the quantity. Quantity 0 zeroes and disables
     * all three. Otherwise ini true keeps the shown values, while ini false replaces them with the
     * automatic discounts DatabaseHelper.getDescuentos returns for this client, group and
     * quantity. Example: quantity "3" with {10, 0, 0} from the database leaves "10.0", "0.0",
     * "0.0" and all three fields enabled.
     */
    public void verificar100_v2(boolean ini,String cant,String grupo){
        try {
            double cantidad = Double.parseDouble(cant);
            if (cantidad == 0.0) {
                dto.setEnabled(false);
                dto2.setEnabled(false);
                dto3.setEnabled(false);
                dto.setText((String.valueOf(0.0)));
                dto2.setText((String.valueOf(0.0)));
                dto3.setText((String.valueOf(0.0)));
            } else {
                double d1 = Double.parseDouble(dto.getText().toString());
                double d2 = Double.parseDouble(dto2.getText().toString());
                double d3 = Double.parseDouble(dto3.getText().toString());

                if (!ini) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                    double[] desc = databaseHelper.getDescuentos(cliente, grupo, cantidad);

                    // The database values overwrite the fields; each setText runs that field's
                    // watcher, and the enable block below runs afterwards so its choice is final.
                    d1 = desc[0];
                    d2 = desc[1];
                    d3 = desc[2];
                    dto.setText((String.valueOf(d1)));
                    dto2.setText((String.valueOf(d2)));
                    dto3.setText((String.valueOf(d3)));
                }

                // a 100% discount in one field locks the other two
                if (d1 == 100.0) {
                    // Only an exact 100.0 locks, checked in field order, so d1 wins over d2 and d2
                    // over d3.
                    dto.setEnabled(true);
                    dto2.setEnabled(false);
                    dto3.setEnabled(false);
                } else if (d2 == 100.0) {
                    dto.setEnabled(false);
                    dto2.setEnabled(true);
                    dto3.setEnabled(false);
                } else if (d3 == 100.0) {
                    dto.setEnabled(false);
                    dto2.setEnabled(false);
                    dto3.setEnabled(true);
                } else {
                    dto.setEnabled(true);
                    dto2.setEnabled(true);
                    dto3.setEnabled(true);
                }
            }
        }catch (Exception e){
            // Any parse failure, such as an empty discount field or a non-numeric quantity, resets
            // the three fields to 0.0 without changing their enabled state.
            Log.e("Wizard2","verificar100_v2: "+e.toString());
            dto.setText((String.valueOf(0.0)));
            dto2.setText((String.valueOf(0.0)));
            dto3.setText((String.valueOf(0.0)));
        }
    }

    /**
     * Hides the keyboard for the dialog in the shared dialog field and for the activity window;
     * since several dialogs assign that field, it acts on the last one assigned.
     */
    public void hideKeyboard() {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Applies a new list price to the long-pressed product and recomputes its net price. The three
     * discounts chain, each applying to what the previous one left. Example: price 100 with 10%
     * and 5% gives 90, then 85.5, so the discount amount is 14.5 and the text is "$", the
     * formatted 14.5, " | ", then 10% and 5% joined by "+" as verificarDecimal formats them.
     */
    public void changePriceList(String preciolista) {
        String s = HelperApp.verificarDecimal(preciolista);
        TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        TextView card_preciolista = (TextView) currentView.findViewById(R.id.preciolista);

        // Skipped when the card's price text already equals the normalized input.
        if (!card_preciolista.getText().toString().equals(s)) {
            String identifierValue = identifier.getText().toString();
            // Counts every row passed, including skipped ones, so it stays the row's index in the
            // adapter list.
            int positionArray = 0;
            for (ProductModel d : adapter.getItems()) {
                if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                    double pre = HelperApp.getRound(Double.parseDouble(s));
                    double descuento = d.getDescuento1();
                    double descuento2 = d.getDescuento2();
                    double descuento3 = d.getDescuento3();
                    double aux = pre - (pre * descuento) / 100;
                    aux = aux - (aux * descuento2) / 100;
                    aux = HelperApp.getRound(aux - (aux * descuento3) / 100);
                    double sumdes = (pre - aux);
                    String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                            (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                            (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + (HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")));
                    double iva_imp = 0;

                    // With no 100% discount, taxes are added on the net: IVA as a percentage of it
                    // and internal taxes as a fixed amount, each only when not -1. Example: net
                    // 85.5 with IVA 21 adds 17.955 before rounding. With any 100% discount the
                    // total stays at the fully discounted 0 and no tax is added.
                    if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                        aux = pre - sumdes;
                        if (d.getIva() != -1) {
                            iva_imp = HelperApp.getRound(((pre - sumdes) * d.getIva()) / 100);
                            aux += iva_imp;
                            ((TextView) currentView.findViewById(R.id.iva)).setText("$" + HelperApp.getFormatMonto(iva_imp));
                        }
                        if (d.getImpinternos() != -1) {
                            aux += d.getImpinternos();
                        }
                    }
                    String precio = String.valueOf(HelperApp.getRound(aux));
                    d.setDescuentos(des);
                    d.setDescription(precio);
                    d.setPrice(s);
                    // Marks the product as price-edited; its card marker is shown below.
                    d.setModifprecio(1);
                    d.setIva_importe(String.valueOf(iva_imp));
                    ((TextView) currentView.findViewById(R.id.preciolista)).setText("$"+HelperApp.getFormatMonto(Double.parseDouble(s)));
                    ((TextView) currentView.findViewById(R.id.card_description)).setText("$" + HelperApp.getFormatMonto(aux));
                    ((TextView) currentView.findViewById(R.id.descuentos)).setText(des);
                    currentView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                    adapter.getItems().set(positionArray, d);
                    // updateItems with update true appends the product to OrderItems when no entry
                    // matches, so a price change alone puts it in the budget.
                    updateItems(OrderItems, d, true);
                    break;
                }
                positionArray++;
            }
        }

    }

    /**
     * Applies the quantity dialog's result to the long-pressed product, or hands it to
     * onPossitiveButtonClickCodeBar in the barcode flow. The product is found by the identifier
     * text on currentView; its quantity, discounts, net price and added state are updated, the
     * card is repainted and the result is written into OrderItems. opcion 1 works on a new
     * duplicate instead of the original.
     */
    public void onPossitiveButtonClick(String newCant, String descu, String descu2, String descu3, int opcion) {
        if (!pedircodigo) {
            boolean isregalo = false;
            String s = HelperApp.verificarDecimal(descu);
            String s1 = HelperApp.verificarDecimal(descu2);
            String s2 = HelperApp.verificarDecimal(descu3);
            TextView cant = (TextView) currentView.findViewById(R.id.card_number);
            TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
            String identifierValue = identifier.getText().toString();
            int positionArray = 0;

            for (ProductModel d : adapter.getItems()) {
                if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                    // Duplicate: a copy marked new, with "_" and the current list size appended to
                    // its identifier. Example: "A100" in a 250-row list becomes "A100_250". Its
                    // price is read again from the client's price list using the code before "_",
                    // or set to "0" when the client has no list.
                    if (opcion == 1) {
                        d = d.getCopy();
                        d.setIsNew(true);
                        d.setIdentificador(d.getIdentificador() + "_" + adapter.getItems().size());
                        String id = identifierValue;

                        if (id.contains("_")) {
                            id = id.substring(0, id.indexOf("_"));
                        }

                        if (cliente.getListaPre().equals("")) {
                            d.setPrice("0");
                        } else {
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                            Cursor cur = databaseHelper.getProductPrice(cliente, id);

                            if (cur != null && cur.moveToNext()) {
                                try {
                                    JSONObject json = new JSONObject(cur.getString(0));

                                    if (json.has("precio")) {
                                        d.setPrice(json.getString("precio"));
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    }

                    double descuento;
                    double descuento2;
                    double descuento3;

                    try {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                        // ModifDto records whether the entered discounts differ from the automatic
                        // ones for this quantity, and the card's marker follows it; a parse
                        // failure leaves both as they were.
                        double desc[] = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));

                        if (desc[0] == Double.parseDouble(s) && desc[1] == Double.parseDouble(s1) && desc[2] == Double.parseDouble(s2)) {
                            d.setModifDto(false);
                            currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        } else {
                            d.setModifDto(true);
                            currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Any discount text containing "100" marks a gift, which changes the duplicate
                    // label.
                    if (s.contains("100") || s1.contains("100") || s2.contains("100")) {
                        isregalo = true;
                    }

                    if (d.getIsNew()) {
                        TextView tipo = (TextView) currentView.findViewById(R.id.card_tipo);
                        String tipo1 = "Producto Duplicado";
                        String tipo2 = "Producto Duplicado | REGALO";
                        tipo.setText(tipo1);

                        if (isregalo) {
                            tipo.setText(tipo2);
                        }
                    }
                    // Starting discounts come from itemsOrigin at the same index, so itemsOrigin
                    // must keep the adapter list's order; page loads and the duplicate insertion
                    // below add to both lists at the same positions.
                    ProductModel paux = itemsOrigin.get(positionArray);
                    descuento = paux.getDescuento1();
                    descuento2 = paux.getDescuento2();
                    descuento3 = paux.getDescuento3();
                    // Only the exact text "0" resets; "0.0" goes through the non-zero branch.
                    boolean pordefecto = newCant.equals("0");

                    // Quantity 0 takes the product out of the budget display: enable returns to
                    // "S", the badge drops once if this identifier was counted, and the card loses
                    // its highlight. The starting discounts are kept.
                    if (pordefecto) {
                        if (!d.getEnable().equals("S")) {
                            if (contador_item != 0 && array_count.contains(d.getIdentificador())) {
                                contador_item--;
                                array_count.remove(d.getIdentificador());
                                setCount();
                            }
                            d.setEnable("S");
                            if (opcion != 1) {
                                ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        }
                    } else {
                        // A non-zero quantity counts each identifier once in the badge, marks the
                        // product added ("N") and highlights the card; the entered discounts
                        // replace the starting ones.
                        if (!array_count.contains(d.getIdentificador())) {
                            contador_item++;
                            array_count.add(d.getIdentificador());
                            setCount();
                        }
                        d.setEnable("N");
                        if (opcion != 1) {
                            ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }

                        try {
                            descuento = Double.parseDouble(s);
                            descuento2 = Double.parseDouble(s1);
                            descuento3 = Double.parseDouble(s2);
                        } catch (Exception e) {
                            Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
                        }
                    }
                    // The stored quantity is normalized by verificarDecimal; the card text is left
                    // alone for duplicates, whose own card is not on screen yet.
                    d.setNumber(HelperApp.verificarDecimal(newCant));
                    if (opcion != 1) {
                        cant.setText(HelperApp.verificarDecimal(newCant));
                    }

                    double aux;
                    String precio;
                    double pre = HelperApp.getRound(Double.parseDouble(d.getPrice()));

                    try {
                        // Totals are rebuilt when resetting or when the discounts differ from the
                        // stored ones, with the same chain and tax rules as changePriceList;
                        // otherwise the stored totals stand.
                        if (pordefecto || d.getDescuento1() != descuento || d.getDescuento2() != descuento2 || d.getDescuento3() != descuento3) {
                            aux = pre - (pre * descuento) / 100;
                            aux = aux - (aux * descuento2) / 100;
                            aux = HelperApp.getRound(aux - (aux * descuento3) / 100);
                            double sumdes = (pre - aux);
                            String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                    (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                    (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + (HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")));
                            double iva_imp = 0;

                            if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                                aux = pre - sumdes;
                                if (d.getIva() != -1) {
                                    iva_imp = HelperApp.getRound(((pre - sumdes) * d.getIva()) / 100);
                                    aux += iva_imp;
                                    ((TextView) currentView.findViewById(R.id.iva)).setText("$" + HelperApp.getFormatMonto(iva_imp));
                                }
                                if (d.getImpinternos() != -1) {
                                    aux += d.getImpinternos();
                                }
                            }
                            precio = String.valueOf(HelperApp.getRound(aux));
                            d.setDescuentos(des);
                            d.setDescription(precio);
                            d.setDescuento1(descuento);
                            d.setDescuento2(descuento2);
                            d.setDescuento3(descuento3);
                            d.setIva_importe(String.valueOf(iva_imp));

                            if (opcion != 1) {
                                ((TextView) currentView.findViewById(R.id.card_description)).setText("$" + HelperApp.getFormatMonto(aux));
                                ((TextView) currentView.findViewById(R.id.descuentos)).setText(des);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.toString());
                    }

                    // The duplicate goes right after the original in both the adapter list and
                    // itemsOrigin, then the adapter is rebuilt around the same list: list or
                    // two-column grid as before, sticky headers and the header observer only when
                    // no filter is active, and a new Paginate only if one existed.
                    if (opcion == 1) {
                        d.setIsNew(true);
                        boolean preview = (adapter.getToggleItemViewType());
                        adapter.getItems().add(positionArray + 1, d);
                        itemsOrigin.add(positionArray + 1, d);
                        if (paginate != null)
                            paginate.unbind();
                        recycler.removeItemDecoration(headersDecor);
                        if (adapter.isRegisterDataObserver()) {
                            adapter.unregisterAdapterDataObserver(observer);
                            adapter.setDataObserver(false);
                        }
                        adapter = new ProductAdapter(-1, adapter.getItems(), mostrarstock, cajaproducto,
                                etiquetas, filtros.size() == 0 ? "1" : "", filtros.size() == 0 ? "11" : "", cliente.getBonifica(), cliente, incrementar,
                                1, modimgprod, false);
                        recycler.removeAllViews();
                        recycler.setAdapter(adapter);
                        adapter.settoggleItemViewType(preview);
                        recycler.setLayoutManager(preview ? new LinearLayoutManager(this) : new GridLayoutManager(this, 2));
                        headersDecor = new StickyRecyclerHeadersDecoration(adapter);
                        if (filtros.size() == 0) {
                            recycler.addItemDecoration(headersDecor);
                            adapter.registerAdapterDataObserver(observer);
                            adapter.setDataObserver(true);
                        }
                        if (paginate != null)
                            paginate = Paginate.with(recycler, this)
                                    .addLoadingListItem(true)
                                    .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                                    .build();
                        adapter.notifyDataSetChanged();
                    } else {
                        // The same object is put back at its index.
                        adapter.getItems().set(positionArray, d);
                    }
                    // OrderItems takes the product in place of an entry with the same identifier,
                    // or appends it when none matches.
                    updateItems(OrderItems, d, true);
                    break;
                }
                positionArray++;
            }
        } else {
            onPossitiveButtonClickCodeBar(newCant, descu, descu2, descu3, opcion);
        }
        // The keyboard is hidden in both branches.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Confirms one category list dialog. The list named by isrubrofilter takes the checked items,
     * its button gets the active colour and tag 1, and its previous selection is kept in the
     * matching bak_* list; the other three backups are cleared, so quitarUltimoFiltro can step
     * back only the latest list. Code "3" stands for all four lists and is added once; mode 3
     * reloads from the first page.
     */
    public void onPossitiveButtonClickFilterSimpleListString(List<String> items, boolean alllistacheckeds) {
        issearchfilter = 3;

        if (!filtros.contains("3")) {
            filtros.add("3");
        }
        bak_rubros_checkeds.clear();
        bak_subrubros_checkeds.clear();
        bak_especie_checkeds.clear();
        bak_subespecies_checkeds.clear();

        switch (isrubrofilter) {
            case 0:
                bak_rubros_checkeds = new ArrayList<>(rubros_checkeds);
                hasfilterrubro = true;
                floatingfilter.setColorNormalResId(R.color.colorPrimary);
                floatingfilter.setTag(1);
                // The same list object becomes both the checked selection and the list sent to the
                // server.
                rubros_checkeds = items;
                allrubroscheckeds = alllistacheckeds;
                sql_rubros = items;
                break;
            case 1:
                bak_subrubros_checkeds = new ArrayList<>(subrubros_checkeds);
                hasfiltersubrubro = true;
                floatingfiltersubrubros.setColorNormalResId(R.color.colorPrimary);
                floatingfiltersubrubros.setTag(1);
                subrubros_checkeds = items;
                allsubrubroscheckeds = alllistacheckeds;
                sql_subrubros = items;

                break;
            case 2:
                bak_especie_checkeds =  new ArrayList<>(especie_checkes);
                hasfilterespecie = true;
                floatingfilterespecie.setColorNormalResId(R.color.colorPrimary);
                floatingfilterespecie.setTag(1);
                especie_checkes = items;
                allespeciescheckeds = alllistacheckeds;
                sql_especies = items;

                break;
            case 3:
                bak_subespecies_checkeds = new ArrayList<>(subespecies_checkes);
                hasfiltersubespecie = true;
                floatingfiltersubespecie.setColorNormalResId(R.color.colorPrimary);
                floatingfiltersubespecie.setTag(1);
                subespecies_checkes = items;
                allsubespeciescheckeds = alllistacheckeds;
                sql_subespecies = items;

                break;

        }
        LIMITEDESDE = 0;
        TOTALPRODUCT=0;
        new AsyncMapperProduct(this).execute(3);
    }

    /**
     * Empty callback; the list dialogs confirm through
     * onPossitiveButtonClickFilterSimpleListString.
     */
    public void onPossitiveButtonClickFilter(List<String> rubros, List<String> subrubros, boolean allrubroscheckeds,
                                             boolean allsubrubroscheckeds) {
    }

    /**
     * Clears filters and reloads with mode num. With filterallcancel set, everything goes: the
     * four lists, their buttons and flags, all codes, the stock state and the star and
     * most-ordered toggles. Otherwise only the list named by isrubrofilter is cleared, and code
     * "3" is removed only when no other list filter remains.
     */
    public void onNegativeButtonClickFilter(int num) {
        actionMenu.close(true);
        // setIconified(true) is called twice: on a SearchView holding text, the first call clears
        // the text and the second collapses it.
        if (!searchView.isIconified()){
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        new ArrayList<>();

        if (filterallcancel) {
            inicio=1;
            hasfilterrubro = false;
            floatingfilter.setColorNormalResId(R.color.colorAccent);
            floatingfilter.setTag(0);
            rubros_checkeds =new ArrayList<>();
            allrubroscheckeds = false;

            hasfiltersubrubro = false;
            floatingfiltersubrubros.setColorNormalResId(R.color.colorAccent);
            floatingfiltersubrubros.setTag(0);
            subrubros_checkeds = new ArrayList<>();
            allsubrubroscheckeds = false;

            hasfilterespecie = false;
            floatingfilterespecie.setColorNormalResId(R.color.colorAccent);
            floatingfilterespecie.setTag(0);
            especie_checkes = new ArrayList<>();
            allespeciescheckeds = false;

            hasfiltersubespecie = false;
            floatingfiltersubespecie.setColorNormalResId(R.color.colorAccent);
            floatingfiltersubespecie.setTag(0);
            subespecies_checkes = new ArrayList<>();
            allsubespeciescheckeds = false;

            issearchfilter = 0;
            filtros.clear();

            floatingfilterstock.setColorNormalResId(R.color.colorAccent);
            floatingfilterstock.setImageResource(R.mipmap.con_stock);
            floatingfilterstock.setLabelText("Filtrar por stock");
            number_stock = 0;
            floatingalphabetic.setColorNormalResId(R.color.colorAccent);
            floatingnumeric.setColorNormalResId(R.color.colorAccent);
            estrella = false;
            maspedidos = false;
        } else {
            inicio=0;
            switch (isrubrofilter) {
                case 0:
                    hasfilterrubro = false;
                    floatingfilter.setColorNormalResId(R.color.colorAccent);
                    floatingfilter.setTag(0);
                    rubros_checkeds = new ArrayList<>();
                    allrubroscheckeds = false;
                    if (!hasfiltersubrubro && !hasfilterespecie && !hasfiltersubespecie) {
                        issearchfilter = 0;
                        filtros.remove("3");
                    }

                    break;
                case 1:
                    hasfiltersubrubro = false;
                    floatingfiltersubrubros.setColorNormalResId(R.color.colorAccent);
                    floatingfiltersubrubros.setTag(0);
                    subrubros_checkeds = new ArrayList<>();
                    allsubrubroscheckeds = false;
                    if (!hasfilterrubro && !hasfilterespecie && !hasfiltersubespecie) {
                        issearchfilter = 0;
                        filtros.remove("3");
                    }

                    break;
                case 2:
                    hasfilterespecie = false;
                    floatingfilterespecie.setColorNormalResId(R.color.colorAccent);
                    floatingfilterespecie.setTag(0);
                    especie_checkes = new ArrayList<>();
                    allespeciescheckeds = false;
                    if (!hasfilterrubro && !hasfiltersubrubro && !hasfiltersubespecie) {
                        issearchfilter = 0;
                        filtros.remove("3");
                    }
                    break;

                case 3:
                    hasfiltersubespecie = false;
                    floatingfiltersubespecie.setColorNormalResId(R.color.colorAccent);
                    floatingfiltersubespecie.setTag(0);
                    subespecies_checkes = new ArrayList<>();
                    allsubespeciescheckeds = false;
                    if (!hasfilterrubro && !hasfiltersubrubro && !hasfilterespecie) {
                        issearchfilter = 0;
                        filtros.remove("3");
                    }
                    break;
            }
        }
        // Mode 4 is the plain reset; mode 6, used by onActivityResult, merges imported products
        // after the reload.
        LIMITEDESDE = 0;
        TOTALPRODUCT=0;
        new AsyncMapperProduct(this).execute(num);
    }

    public void setCount() {
        // The first page can arrive before the menu exists; onCreateOptionsMenu sets the count then.
        if (iconbadge == null) return;
        // Reuses the badge already in the layer when there is one, otherwise creates it; mutate
        // keeps the change from being shared with other uses of the same drawable.
        Drawable reuse = iconbadge.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }

        badge.setCount(String.valueOf(contador_item));
        iconbadge.mutate();
        iconbadge.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Stops the autosave; in "Editar" mode it was never started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!modo.equals("Editar")) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static wizard fields return to their defaults, and the tone generator created by
        // buscarProducto is released.
        bonificacionsave = 0;
        indexempresa = -1;
        indexdomicilio = -1;
        indexcondicion = -1;
        fechaentrega = "-1";
        comentarios = "-1";
        if (toneGen1 != null) {
            toneGen1.release();
            toneGen1 = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the autosave cycle after one countsave delay.
        if (!modo.equals("Editar")) {
            handler.postDelayed(runnable, countsave);
        }
    }

    /**
     * Sets up the toolbar; its back arrow finishes the activity at once, without the data-loss
     * question of back().
     */
    private void SetBack() {
        //TOOLBAR
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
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
     * Supplies the loading row Paginate shows at the end of the list; nothing is bound to it.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_more_recyclerview, parent, false);
            return new Wizard_presupuesto_2_pro.VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /**
     * Confirms each OrderItems entry whose quantity is not "0" and that is not yet added: enable
     * becomes "N", the badge rises, the matching adapter row is replaced by the entry (update
     * false never appends) and, after the loop, the budget is saved. Called when the user accepts
     * leaving with unconfirmed products.
     */
    public void pintarTodo() {

        for (int i = 0; i < Wizard_presupuesto_2_pro.OrderItems.size(); i++) {
            ProductModel product = Wizard_presupuesto_2_pro.OrderItems.get(i);

            if (product.getNumber().equals("0") || product.getEnable().equals("N")) {
                continue;
            } else {
                product.setEnable("N");
                contador_item++;
                array_count.add(Wizard_presupuesto_2_pro.OrderItems.get(i).getIdentificador());
                setCount();
                updateItems(adapter.getItems(), Wizard_presupuesto_2_pro.OrderItems.get(i), false);
            }
        }
        // One full refresh after the loop repaints all changed rows.
        adapter.notifyDataSetChanged();
        guardarReporteManual();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any touch-down closes the floating menu, and its toggle listener then hides it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Runs once the first page has arrived (mode 0). An empty page means the catalogue is missing,
     * so the user is sent back. Otherwise each OrderItems entry is merged into the page: counted
     * in the badge, matched by identifier, given to the row's quantity and added state, and its
     * totals rebuilt when price or discounts differ. Then the list, status line and Paginate are
     * set up.
     */
    public void postFindProduct() {
        issearchfilter = 0;
        // Filter codes from the intent served only the first request.
        this.filtros.clear();
        // items and itemFilter are the same list object as itemsinit, so the inserts below change
        // all three.
        List<ProductModel> items = itemsinit;
        itemFilter = items;

        if (items.size() <= 0) {

            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    // back() decides whether to ask before leaving.
                    back();
                }


            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());
            return;
        } else {
            if (OrderItems != null) {
                int pos2 = 0;
                for (ProductModel p1 : OrderItems) {
                    // Each OrderItems entry is counted in the badge, whether or not its row is on
                    // this page.
                    contador_item++;
                    array_count.add(p1.getIdentificador());
                    int pos = 0;
                    for (ProductModel p2 : itemsinit) {
                        if (!p1.getIdentificador().equals(p2.getIdentificador())) {
                            pos++;
                            continue;
                        } else {
                            // A new entry whose identifier equals the row's gets "_", the row
                            // position, "_" and its own position in OrderItems appended, and takes
                            // the row's categories; from here p2 refers to the entry itself, so
                            // the original row keeps its values and the entry is inserted after it
                            // below. Example: entry 2 matching "A100" at row 5 becomes "A100_5_2".
                            if (p1.getIsNew()) {
                                p1.setIdentificador(p1.getIdentificador() + "_" + pos + "_" + pos2);
                                p1.setRubro(p2.getRubro());
                                p1.setSubRubro(p2.getSubRubro());
                                p1.setEspecie(p2.getEspecie());
                                p1.setSubEspecie(p2.getSubEspecie());
                                p2 = p1;
                            }
                            p2.setNumber(p1.getNumber());
                            p2.setEnable("N");
                            try {
                                double desc1 = p1.getDescuento1();
                                double desc2 = p1.getDescuento2();
                                double desc3 = p1.getDescuento3();
                                // Totals are rebuilt from the entry's price and discounts only
                                // when something differs, with the same chained-discount and tax
                                // rules as onPossitiveButtonClick.
                                if (!p2.getPrice().equals(p1.getPrice()) || p2.getDescuento1() != desc1 ||
                                        p2.getDescuento2() != desc2 || p2.getDescuento3() != desc3) {

                                    double precio = Double.parseDouble(p1.getPrice());
                                    double importe = precio - ((precio * desc1) / 100);
                                    importe = importe - ((importe * desc2) / 100);
                                    importe = importe - ((importe * desc3) / 100);
                                    importe = HelperApp.getRound(importe);

                                    //calcula descuentos
                                    double dto = precio - importe;
                                    String descuentostr = "$" + HelperApp.getFormatMonto(dto) + (desc1 == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(desc1)) + "%")) +
                                            (desc2 == 0 ? "" : ((desc1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(desc2)) + "%")) +
                                            (desc3 == 0 ? "" : ((desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(desc3)) + "%"));

                                    //calcula iva y monto impuestos
                                    double iva_importe = 0;
                                    if (desc1 != 100 && desc2 != 100 && desc3 != 100) {
                                        importe = precio - dto;
                                        //calculo iva
                                        if (p2.getIva() != -1) {
                                            iva_importe = HelperApp.getRound(((precio - dto) * p2.getIva()) / 100);
                                            importe += iva_importe;
                                        }
                                        //calculo impuesto internos
                                        if (p2.getImpinternos() != -1) {
                                            importe += p2.getImpinternos();
                                        }
                                    }
                                    importe = HelperApp.getRound(importe);
                                    String importestr = String.valueOf(importe);
                                    p2.setPrice(p1.getPrice());
                                    p2.setDescuentos(descuentostr);
                                    p2.setDescription(importestr);
                                    p2.setDescuento1(desc1);
                                    p2.setDescuento2(desc2);
                                    p2.setDescuento3(desc3);
                                    p2.setModifDto(p1.getModifDto());
                                    p2.setModifprecio(p1.getModifprecio());
                                    p2.setIva_importe(String.valueOf(iva_importe));
                                }

                            } catch (Exception e) {
                                Log.e("Wizard2", "postfindproduct: no se pudo cargar los descuentos. " + e.toString());
                            }
                            // New entries go right after their original row in items and
                            // itemsOrigin; the contains check stops a second insert of the same
                            // object.
                            if (p1.getIsNew()) {
                                if (!items.contains(p1)) {
                                    items.add(pos + 1, p1);
                                    itemsOrigin.add(pos + 1, p1);
                                }
                            }
                            break;
                        }
                    }
                    pos2++;
                }
            }


            // The first page always uses a single-column list.
            lManager = new LinearLayoutManager(this);
            recycler.setLayoutManager(lManager);
            refresProducts(items);
            this.activateFilter();
            // The previous Paginate is unbound before a new one is bound to the same RecyclerView,
            // and loading is cleared so paging can ask for the next page.
            if (paginate != null)
                paginate.unbind();
            loading = false;
            paginate = Paginate.with(recycler, this)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                    .build();

            // Shows the first-use guide, once per installation.
            showPrimerUso();

        }

    }

    /**
     * Handles results from the detail step (1), the barcode reader (3) and the import screens (4).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {

                // Back from the detail step: OrderItems is replaced by the returned list, the
                // badge count becomes its size, mode 5 rebuilds array_count from it after the
                // reload, and the normal list view returns.
                itemsearch.setVisible(true);
                bol_showadd = true;
                array_count = new ArrayList<>();
                OrderItems = data.getParcelableArrayListExtra("productos");
                contador_item = OrderItems.size();
                LIMITEDESDE = 0;
                TOTALPRODUCT = 0;
                new AsyncMapperProduct(this).execute(5);

            } else if (requestCode == 3 && data != null) {
                // The barcode flow stays on until a scan is cancelled or another result arrives;
                // while it is on, confirming a quantity reopens the scanner.
                pedircodigo = true;
                String code = data.getStringExtra("code");
                buscarProducto(code);
            } else {
                pedircodigo = false;
                if (requestCode == 4 && data != null) {
                    this.productvolcado = data.getParcelableArrayListExtra("productos");
                    // With active filters, all of them are cleared first and mode 6 calls
                    // addProductVolcado after the reload; otherwise the imported products are
                    // merged at once.
                    if (this.estado.getText().toString().contains("Filtros Activos")) {
                        LIMITEDESDE = 0;
                        TOTALPRODUCT = 0;
                        filterallcancel = true;
                        onNegativeButtonClickFilter(6);
                        filterallcancel = false;
                    } else
                        this.addProductVolcado();
                }
            }
        } else {
            if (requestCode == 1 && data != null)
                OrderItems = data.getParcelableArrayListExtra("productos");
            // A cancelled scan ends the barcode loop.
            pedircodigo = false;
        }
    }

    /**
     * Opens the barcode reader; the scanned code comes back as request 3.
     */
    public void showCodeBar() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);

    }

    /**
     * Looks up a scanned code: the database maps it to a product identifier (position 0) and a
     * starting quantity (position 1). The product is searched in the adapter rows, then in
     * OrderItems, then in the database; the last two are appended to the adapter list and
     * itemsOrigin, and currentPosition ends as its adapter index. A hit plays a tone and opens the
     * quantity dialog; a miss plays another tone and shows a message whose OK reopens the scanner.
     */
    public void buscarProducto(String code) {
        // Created on the first scan and kept for later ones.
        if (toneGen1 == null) {
            toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        String[] product = databaseHelper.findProductForCodeBar(code);
        boolean find = false;
        // Counts every row passed, so after a match it is the row's adapter index.
        currentPosition = 0;
        if (product.length != 0) {
            for (ProductModel d : adapter.getItems()) {
                if (d.getIdentificador().equals(product[0])) {
                    currentProduct = d;
                    find = true;
                    break;
                }
                this.currentPosition++;
            }
            if (!find) {
                for (ProductModel d : OrderItems) {
                    if (d.getIdentificador().equals(product[0])) {
                        find = true;
                        currentProduct = d;
                        adapter.getItems().add(d);
                        itemsOrigin.add(d);
                        this.currentPosition = adapter.getItems().size() - 1;
                        break;
                    }
                }
            }
            if (!find) {
                Cursor cu = databaseHelper.getProductId(cliente, product[0], false);
                List<ProductModel> p = ProductModel.mapper(cu, this, cliente.getListaPre());
                if (p.size() > 0) {
                    find = true;
                    currentProduct = p.get(0);
                    adapter.getItems().add(p.get(0));
                    itemsOrigin.add(p.get(0));
                    this.currentPosition = adapter.getItems().size() - 1;
                }
            }
            if (find) {
                toneGen1.startTone(21, 150);
                // With pedircodigo true, confirming this dialog goes to
                // onPossitiveButtonClickCodeBar, which works on currentProduct rather than
                // currentView.
                showSetCantidad(product[1], currentProduct.getIdentificador(), currentProduct.getName(), String.valueOf(currentProduct.getDescuento1()), String.valueOf(currentProduct.getDescuento2()), String.valueOf(currentProduct.getDescuento3()), -1, currentProduct.getIsNew(), currentProduct.getGrupoDto());
            }
        }
        if (!find) {
            toneGen1.startTone(97, 200);
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
            dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
            dialogo1.setMessage("El producto con el código de barras " + code + " no se ha encontrado.");
            dialogo1.setCancelable(false);

            dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    showCodeBar();
                }

            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());

        }
    }

    /**
     * Applies a quantity from the barcode flow to currentProduct. The product is read again from
     * the database for its starting discounts: quantity "0" restores them and clears the added
     * state, while a non-zero quantity marks it added and takes the entered discounts. Totals are
     * rebuilt with the same chain and tax rules as onPossitiveButtonClick, the product goes into
     * OrderItems and every row is refreshed.
     */
    public void onPossitiveButtonClickCodeBar(String newCant, String descu, String descu2, String descu3, int opcion) {
        String desc1 = HelperApp.verificarDecimal(descu);
        String desc2 = HelperApp.verificarDecimal(descu2);
        String desc3 = HelperApp.verificarDecimal(descu3);
        //obteno modelo del producto de la BD
        Cursor cu = DatabaseHelper.getInstance(this).getProductId(cliente, currentProduct.getIdentificador(), false);
        ProductModel paux = ProductModel.mapper(cu, this, cliente.getListaPre()).get(0);
        double dto1 = paux.getDescuento1();
        double dto2 = paux.getDescuento2();
        double dto3 = paux.getDescuento3();
        boolean modf = false;

        boolean pordefecto = newCant.equals("0");
        if (pordefecto) {
            if (!currentProduct.getEnable().equals("S")) {
                if (contador_item != 0) {
                    if (array_count.contains(currentProduct.getIdentificador())) {
                        contador_item--;
                        array_count.remove(currentProduct.getIdentificador());
                        this.setCount();
                    }
                }
                currentProduct.setEnable("S");
                if (opcion != 1) {
                    // The scanned row is found by its adapter position; nothing is recolored when
                    // it is off screen.
                    RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(currentPosition);
                    if (holder != null) {
                        CardView card = (CardView) holder.itemView.findViewById(R.id.cvProducto);
                        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        } else {
            if (!array_count.contains(currentProduct.getIdentificador())) {
                contador_item++;
                array_count.add(currentProduct.getIdentificador());
                this.setCount();
            }
            currentProduct.setEnable("N");
            try {
                dto1 = Double.parseDouble(desc1);
                dto2 = Double.parseDouble(desc2);
                dto3 = Double.parseDouble(desc3);
            } catch (Exception e) {
                Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
            }
            // modf is true for every non-zero quantity, whether or not the discounts differ from
            // the starting ones.
            modf = true;
        }
        currentProduct.setNumber(HelperApp.verificarDecimal(newCant));
        double precio = HelperApp.getRound(Double.parseDouble(currentProduct.getPrice()));
        //Se recalcula si se eligio la cantidad por defecto o si cambiaron los descuentos
        try {
            if (pordefecto || currentProduct.getDescuento1() != dto1 || currentProduct.getDescuento2() != dto2 || currentProduct.getDescuento3() != dto3) {
                //calculo importe x cantidad considerando dto
                double importe = precio - ((precio * dto1) / 100);
                //calculo importe x cantidad considerando dto2
                importe = importe - ((importe * dto2) / 100);
                //calculo importe unidad considerando dto3
                importe = importe - ((importe * dto3) / 100);
                importe = HelperApp.getRound(importe);

                //calcula descuentos
                double dto = precio - importe;
                String descuentostr = "$" + HelperApp.getFormatMonto(dto) + (dto1 == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(dto1)) + "%")) +
                        (dto2 == 0 ? "" : ((dto1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(dto2)) + "%")) +
                        (dto3 == 0 ? "" : ((dto1 == 0 && dto2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(dto3)) + "%"));

                //calcula iva y monto impuestos
                double iva_importe = 0;
                if (dto1 != 100 && dto2 != 100 && dto3 != 100) {
                    importe = precio - dto;
                    //calculo iva
                    if (currentProduct.getIva() != -1) {
                        iva_importe = HelperApp.getRound(((precio - dto) * currentProduct.getIva()) / 100);
                        importe += iva_importe;
                    }
                    //calculo impuesto internos
                    if (currentProduct.getImpinternos() != -1) {
                        importe += currentProduct.getImpinternos();
                    }
                }
                importe = HelperApp.getRound(importe);
                String importestr = String.valueOf(importe);

                currentProduct.setDescuentos(descuentostr);
                currentProduct.setDescription(importestr);
                currentProduct.setDescuento1(dto1);
                currentProduct.setDescuento2(dto2);
                currentProduct.setDescuento3(dto3);
                currentProduct.setModifDto(modf);
                currentProduct.setIva_importe(String.valueOf(iva_importe));
            }
        } catch (Exception e) {
            Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.toString());
        }
        // Appended to OrderItems when no entry matches.
        updateItems(OrderItems, currentProduct, true);

        // The whole list is refreshed because the scanned row's view may not be on screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * Paginate calls this near the end of the list. A page is requested only while the server's
     * total exceeds the rows shown and a connection exists; loading stays true until mode -1
     * appends the page. Example: total 250 with pages of 100 loads again at 100 and 200 rows, then
     * hasLoadedAllItems reports done at 250.
     */
    @Override
    public void onLoadMore() {
        if (this.TOTALPRODUCT > adapter.getItemCount()) {
            if (HelperApp.isOnline(this)) {
                loading = true;
                new AsyncMapperProduct(Wizard_presupuesto_2_pro.this).execute(-1);
            }
        }
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Also true before the first page, while TOTALPRODUCT is still 0.
        return this.TOTALPRODUCT <= adapter.getItemCount();
    }

    /**
     * Maps the server arrays into ProductModel rows, then puts each OrderItems entry in place of
     * the row with the same identifier, at the same position, so reloaded pages show the budget's
     * quantities, prices and discounts.
     */
    public List<ProductModel> getItemsFilter(JSONArray jsonproducto, JSONArray jsondliapr, JSONArray jsonstock, JSONArray jsondtoauto) {

        List<ProductModel> retorno = ProductModel.mapper(jsonproducto, jsondliapr, jsonstock, jsondtoauto, this.cliente.getListaPre(), this.cliente.getVersion());
        //aqui se recorren los productos del original y se leen los pre productos que se tienen de los pedidos.
        //si existe el producto se pisa el mapeado con el PRE si no se deja el mapeado anterior (original)
        for (ProductModel pm : OrderItems) {

            for (int i = 0; i < retorno.size(); i++) {
                String id = pm.getIdentificador();
                boolean guion = retorno.get(i).getIdentificador().contains("_");

                if (retorno.get(i).getIdentificador().equals(id) ||
                        (pm.isnew && guion && retorno.get(i).getIdentificador().equals(id.substring(0, id.indexOf("_"))))) {
                    retorno.remove(retorno.get(i));
                    retorno.add(i, pm);
                }
            }
        }
        return retorno;
    }

    /**
     * Shows a list in the product adapter. The first call creates the adapter with sticky headers
     * and an observer that invalidates the headers on every change. Later calls keep the adapter:
     * the decoration and observer are removed, then added back only when no filter is active,
     * together with the paging arguments "1" and "11", before the rows are replaced.
     */
    public void refresProducts(List<ProductModel> items) {

        boolean hasfilter =false;

        // Si no hay "Filtros activos"
        if(filtros.size()==0){
            // hasfilter is true when no filter is active.
            hasfilter = true;
        }

        if (adapter == null) {

            /**
             * Adapter necesita los siguientes parametros
             *  @int selIndex, @param data, @int stock, @String caja, @String[] etiquetas, @String [] excepciones
             *  @param incrementar = se le agrega un parametro para sumar una unidad boleano
             *  @param fav = indicador de pagina
             */
            this.adapter = new ProductAdapter(-1,items,this.mostrarstock,this.cajaproducto,this.etiquetas,
                    hasfilter ? "1" : "" , hasfilter ? "11" : "",cliente.getBonifica(),
                    cliente,this.incrementar,1,this.modimgprod,false);
            recycler.removeAllViews();
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            recycler.addItemDecoration(headersDecor);
            observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headersDecor.invalidateHeaders();
                }
            };
            adapter.registerAdapterDataObserver(observer);
            adapter.setDataObserver(true);
        } else {

            adapter.setCantidadPaginacionyOrden("", "");
            recycler.removeItemDecoration(headersDecor);
            if (adapter.isRegisterDataObserver()) {
                adapter.unregisterAdapterDataObserver(observer);
                adapter.setDataObserver(false);
            }
            if (hasfilter) {
                adapter.setCantidadPaginacionyOrden("1", "11");
                recycler.addItemDecoration(headersDecor);
                if (!adapter.isRegisterDataObserver()) {
                    adapter.registerAdapterDataObserver(observer);
                    adapter.setDataObserver(true);
                }
            }
            adapter.refreshItems(items);
        }
        
    }

    /**
     * Puts p into lista in place of the first entry with a matching identifier, keeping its
     * position. Without a match p is appended only when update is true: the OrderItems callers
     * pass true, and pintarTodo passes false for the adapter list.
     */
    public void updateItems(List<ProductModel> lista, ProductModel p, boolean update) {
        boolean load = false;
        for (int i = 0; i < lista.size(); i++) {
            String id = p.getIdentificador();
            boolean guion = lista.get(i).getIdentificador().contains("_");

            if (lista.get(i).getIdentificador().equals(id) ||
                    (p.isnew && guion && lista.get(i).getIdentificador().equals(id.substring(0, id.indexOf("_"))))) {
                lista.remove(lista.get(i));
                lista.add(i, p);
                load = true;
                break;
            }
        }
        if (!load && update) {
            lista.add(p);
        }
    }

    /**
     * Offers importing from earlier orders (index 0) or budgets (index 1).
     */
    public void showDialogVolcado(){
        ItemsDialog[] itemsdialog = { new ItemsDialog("Volcar Pedidos", R.mipmap.carrito), new ItemsDialog("Volcar Presupuestos", R.mipmap.presupuesto)};
        AlertDialog.Builder dialogo1;

        if (Build.VERSION.SDK_INT >= 21) {

            dialogo1= new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            dialogo1= new AlertDialog.Builder(this);
        }

        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,null,0));
        dialogo1.setAdapter(HelperApp.getListAdapterDialog(this,itemsdialog,0x20),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opcion) {
                buscarReportesOnDemand(opcion);
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();

    }

    /**
     * Shows a cancellable progress dialog in the shared dialog field and asks HelperSync for the
     * client's recent orders or budgets; the answer arrives in doStuff with the tag given here.
     */
    public void buscarReportesOnDemand(int opcion){

        dialog = new ProgressDialog(this);
        dialog.setTitle("Buscando datos");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
        TextView t = (TextView) dialog.findViewById(android.R.id.message);
        HelperApp du = new HelperApp(this);
        t.setTypeface(du.getFontText());

        if(opcion == 0){
            new HelperSync(this).GetLastPedidosFromClient(this.cliente.getIdentificador(),this.cliente.getIdweb(),this,"buscar_pedidos",isacopio);
        }else {
            new HelperSync(this).GetLastPresupuestoFromClient(this.cliente.getIdentificador(),this.cliente.getIdweb(),this,"buscar_presupuesto");
        }
    }

    /**
     * Callback from HelperSync. The tag selects the list builder; an empty result shows a no-data
     * dialog, otherwise the pending screen opens with request 4, whose chosen products come back
     * to onActivityResult. The progress dialog is dismissed in every case.
     */
    @Override
    public void doStuff(String tag, JSONArray result) {
        switch (tag){
            case "buscar_pedidos":
                PedidoList = new ArrayList<>();
                boolean hasResults = SetPedidosOnDemand(result);
                if(!hasResults){
                    new GenericDialog(this).SinInfo(cliente.getName(),"pedidos",usuario.getRol());
                }else{
                    Intent intent = new Intent(this,Wizard_pending_order_1.class);
                    intent.putExtra("usuario",usuario);
                    intent.putExtra("cliente",cliente);
                    intent.putExtra("pedidos",PedidoList);
                    intent.putExtra("from",CLASE);
                    startActivityForResult(intent,4);
                 }
                break;
            case "buscar_presupuesto":
                PresupuestoList = new ArrayList<>();
                boolean hasResultspresu = SetPresupuestoOnDemand(result);
                if(!hasResultspresu){
                    new GenericDialog(this).SinInfo(cliente.getName(),"presupuestos",usuario.getRol());
                }else{
                    Intent intent = new Intent(this,Wizard_pending_presupuesto_1.class);
                    intent.putExtra("usuario",usuario);
                    intent.putExtra("cliente",cliente);
                    intent.putExtra("presupuesto",PresupuestoList);
                    intent.putExtra("from",CLASE);
                    startActivityForResult(intent,4);
                }
                break;
            default:break;
        }
        if(dialog!=null)
            dialog.dismiss();
    }

    /**
     * True when any order has this date; an entry whose date check throws is skipped.
     */
    private boolean listConteinsP(ArrayList<PedidoModel> list, String name){
        for(PedidoModel item:list){
            try{
                if(item.getDate().equals(name)){
                    return true;
                }
            }catch (Exception e){
                // Se ignora el elemento sin fecha y se sigue buscando
            }
        }
        return false;
    }

    /**
     * Same date search as listConteinsP, over budgets.
     */
    private boolean listConteinsPre(ArrayList<PresupuestoModel> list, String name){
        for(PresupuestoModel item:list){
            try{
                if(item.getDate().equals(name)){
                    return true;
                }
            }catch (Exception e){
                // Se ignora el elemento sin fecha y se sigue buscando
            }
        }
        return false;
    }

    /**
     * Fills PedidoList from the server rows, then from local pending orders. Each server row is a
     * JSON string with "json" (a serialized PedidoModel), "id" and "estado"; rows whose "json" is
     * not valid JSON or that fail to parse are skipped, and the state goes into enable. A local
     * order with no server match by date is added with enable "3"; one with a match is deleted
     * locally and added with "3" only when DeletePendingData returns 0. Returns whether the list
     * has any entry.
     */
    private boolean SetPedidosOnDemand(JSONArray result){

        PedidoModel pedido;
        ArrayList<PedidoModel> PedidotmpList = new ArrayList<>();
        String idpedido="", estadopedido="";
        int iCont;
        for(iCont=0;iCont< result.length();iCont++) {
            pedido = null;
            idpedido=""; estadopedido="";
            try{

                final JSONObject json = new JSONObject(result.getString(iCont));
                if(HelperApp.isJSONValid(json.getString("json"))){
                    pedido = new Gson().fromJson(json.getString("json"), PedidoModel.class);
                    idpedido = json.getString("id");
                    estadopedido = json.getString("estado");
                }


            }catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " +e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(estadopedido);
                pedido.setId(idpedido);

                PedidoList.add(pedido);

            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(Wizard_presupuesto_2_pro.this);
        PedidotmpList = databaseHelper.GetPedidosFromClient(this.cliente,isacopio);

        for(iCont=0;PedidotmpList !=null && iCont < PedidotmpList.size() ;iCont++){//Los temporales

            if(listConteinsP(PedidoList,PedidotmpList.get(iCont).getDate())){
                 // isacopio selects which pending type is deleted.
                 if(   databaseHelper.DeletePendingData(PedidotmpList.get(iCont).getDate(),PedidotmpList.get(iCont).getDate(),isacopio?"isacopio":"PED",false,PedidotmpList.get(iCont).getEnable()) == 0) {
                     PedidotmpList.get(iCont).setEnable("3");
                     PedidoList.add(PedidotmpList.get(iCont));
                 }
            }else {
                PedidotmpList.get(iCont).setEnable("3");
                PedidoList.add(PedidotmpList.get(iCont));
            }

        }



         return (PedidoList.size()>0);
    }

    /**
     * Same as SetPedidosOnDemand for budgets, using GetPresupuestosFromClient and the "PRE"
     * pending type.
     */
    private boolean SetPresupuestoOnDemand(JSONArray result){

        PresupuestoModel pedido;
        ArrayList<PresupuestoModel> PresupuestotmpList = new ArrayList<>();
        String idpedido="", estadopedido="";
        int iCont;
        for(iCont=0;iCont< result.length();iCont++) {
            pedido = null;
            idpedido=""; estadopedido="";
            try{


                final JSONObject json = new JSONObject(result.getString(iCont));
                if(HelperApp.isJSONValid(json.getString("json"))){
                    pedido = new Gson().fromJson(json.getString("json"), PresupuestoModel.class);
                    idpedido = json.getString("id");
                    estadopedido = json.getString("estado");
                }


            }catch (JSONException e) {
                Log.i("SetPresupuestoOnDemand", "Error parseando JSON " +e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(estadopedido);
                pedido.setId(idpedido);
                PresupuestoList.add(pedido);
            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(Wizard_presupuesto_2_pro.this);
        PresupuestotmpList = databaseHelper.GetPresupuestosFromClient(this.cliente);

        for(iCont=0;PresupuestotmpList !=null && iCont < PresupuestotmpList.size() ;iCont++){//Borro los temporales que ya se sincronizaron
            if(listConteinsPre(PresupuestoList,PresupuestotmpList.get(iCont).getDate())){
                 if(databaseHelper.DeletePendingData(PresupuestotmpList.get(iCont).getDate(),PresupuestotmpList.get(iCont).getDate(),"PRE",false,PresupuestotmpList.get(iCont).getEnable()) ==0) {
                     PresupuestotmpList.get(iCont).setEnable("3");
                     PresupuestoList.add(PresupuestotmpList.get(iCont));
                 }
            }else {
                PresupuestotmpList.get(iCont).setEnable("3");
                PresupuestoList.add(PresupuestotmpList.get(iCont));
            }

        }

        return (PresupuestoList.size()>0);
    }

    /**
     * Merges imported products into OrderItems. auxlist is a snapshot for lookups whose indexes
     * match OrderItems, because new products are only appended after the old entries. A match by
     * identifier adds the imported quantity to the existing entry, which then replaces the
     * imported one; others are appended. Example: "A100" with 2 plus an imported "A100" with 3
     * gives 5, as verificarDecimal formats it. Each product also goes into itemFilter, the list is
     * redrawn, the added-products view opens and a summary appears.
     */
    public void addProductVolcado() {
        int add = 0;
        boolean toAdd;
        int update = 0;
        ProductModel p;
        ArrayList<ProductModel> auxlist = new ArrayList<>(OrderItems);
        for (int v = 0; v < productvolcado.size(); v++) {
            toAdd = false;
            String idv = productvolcado.get(v).getIdentificador();
            double cantv = Double.parseDouble(productvolcado.get(v).getNumber());
            productvolcado.get(v).setEnable("N");//Lo habilito para manipular las cantidades
            if(auxlist.size()!=0){
                for (int i = 0; i < auxlist.size(); i++) {
                    if(idv.equals(auxlist.get(i).getIdentificador())){
                        p = auxlist.get(i);
                        p.setNumber(HelperApp.verificarDecimal( String.valueOf(Double.parseDouble(p.getNumber()) + cantv)));
                        productvolcado.remove(v);
                        productvolcado.add(v,p);
                        OrderItems.remove(OrderItems.get(i)); //Eliminar el original
                        OrderItems.add(i,productvolcado.get(v));
                        /*Sumar count de items*/
                        sumCountForProduct(p);
                        toAdd = true;
                        update++;
                        break;
                    }
                }
                if(!toAdd){
                    OrderItems.add(productvolcado.get(v)); //Agregar el nuevo al pedido
                    /*Sumar count de items*/
                    sumCountForProduct(productvolcado.get(v));
                    add++;
                }
            }else {
                OrderItems.add(productvolcado.get(v)); //Agregar el nuevo al pedido
                /*Sumar count de items*/
                sumCountForProduct(productvolcado.get(v));
                add++;
            }

            // Same replace-or-append merge into itemFilter, the list being shown.
            toAdd = false;
            for(int i=0;i<itemFilter.size();i++){
                if(productvolcado.get(v).getIdentificador().equals(itemFilter.get(i).getIdentificador())){
                    itemFilter.remove(i);
                    itemFilter.add(i,productvolcado.get(v));
                    toAdd = true;
                    break;
                }
            }
            if(!toAdd){
                itemFilter.add(productvolcado.get(v));
            }

        }
        refresProducts(itemFilter);


        // Setting bol_showadd to true makes showAdd switch to the added-products view.
        bol_showadd = true;
        showAdd();

        String titulo = "Atenci\u00f3n";
        String msj="",reporte = "presupuesto";
        // Example: 2 added and 1 updated gives "Se agregaron 2 productos y se actualizaron 1
        // producto del actual presupuesto. " followed by the closing sentence.
        String p1 =  add !=0 ? (add==1?" producto" : " productos") : "";
        String p2 =  update !=0? (update==1?" producto" : " productos") : "";
        if(add != 0){
            msj =  msj + "Se agregaron "+add+p1+ (update !=0 ? " " : " al actual "+reporte+". ");
        }
        if(update != 0){
            msj = msj + (add != 0 ? "y se " : "Se ")+"actualizaron "+update +p2 + " del actual " + reporte + ". ";
        }
        msj = msj + "A continuaci\u00f3n visualizar\u00e1 s\u00f3lo los productos que forman parte del "+reporte+".";
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= 21) {

            builder= new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder= new AlertDialog.Builder(this);
        }
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this,titulo,0));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setMessage(msj);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }

        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Counts an identifier once in the badge; the badge is redrawn either way.
     */
    public void sumCountForProduct(ProductModel mp) {

        if (!array_count.contains(mp.getIdentificador())) {
            contador_item++;
            array_count.add(mp.getIdentificador());
        }
        setCount();
    }

    /**
     * Runs on the background thread of AsyncMapperProduct. Builds the search request from the
     * client, user, paging window and active filter codes, opens it with HelperApp and maps the
     * answer, also replacing the category choice lists with the server's. Returns an empty list
     * when the answer is empty, unparseable or has no products.
     */
    public List<ProductModel> buscarProductosOnLine(){
        List<ProductModel> retorno = new ArrayList<>();

        String server = new HelperApp(getApplicationContext()).GetServer();
        String anexo="/apphon/buscarproductos";

        String Uri;
        String authBase64 = HelperApp.GetAuth(getApplicationContext());
        Uri = server  + anexo;
        // inicio is 1 when no filter code is active, otherwise 0; desde and hasta are the offset
        // and the page size.
        Uri = Uri + "?authorization="+authBase64 + "&cliente="+(cliente.getIdentificador().equals("")  ? cliente.getIdweb() :  cliente.getIdentificador())+"&id="+usuario.getidUsuario()+"&inicio="+(filtros.size()==0?1:0)+"&desde="+LIMITEDESDE+"&hasta="+LIMITEHASTA+"&order=codigoasc";

        // Absent codes send 0 for stock, star and most ordered; present codes append their own
        // values in the loop below, in the order they were added.
        if(!filtros.contains("2")){//No hay filtro de stock entonces poner false
            Uri = Uri + "&stock=0";
        }
        if(!filtros.contains("4")){//No hay filtro de estrella entonces poner false
            Uri = Uri + "&estrella=0";
        }
        if(!filtros.contains("5")){//No hay filtro de mas pedidos entonces poner false
            Uri = Uri + "&maspedidos=0";
        }
        for(String fi: filtros){
            switch (fi){
                case "1": Uri = Uri  + "&buscar="+android.net.Uri.encode(this.query);
                    break;
                // With code "2" active, stock=1 asks for products with stock and stock=2 for
                // products without.
                case "2": Uri = Uri  + "&stock="+(withstock?"1":"2");
                    break;
                // Each selected list is sent as quoted upper-case values joined by commas, with
                // "&" written as %26. Example: ["Tools", "A&B"] gives rubro='TOOLS','A%26B'. A
                // list is sent only when its flag is set and its selection is non-empty.
                case "3": String allrubros ="",allsubrubros="";
                    if(hasfilterrubro && sql_rubros.size()>0){
                        allrubros = "";
                        for( String r: sql_rubros){
                            allrubros = allrubros + "'"+r.toUpperCase()+"',";
                        }
                        allrubros = allrubros.substring(0,allrubros.length()-1);
                        Uri = Uri  + "&rubro="+allrubros.replaceAll("&","%26");
                    }
                    if(hasfiltersubrubro && sql_subrubros.size()>0){
                        allsubrubros = "";
                        for(String sr: sql_subrubros){
                            allsubrubros = allsubrubros + "'"+sr.toUpperCase()+"',";
                        }
                        allsubrubros = allsubrubros.substring(0,allsubrubros.length()-1);
                        Uri = Uri  + "&subrubro="+allsubrubros.replaceAll("&","%26");
                    }
                    String allespecies ="",allsubespecies="";
                    if(hasfilterespecie && sql_especies.size()>0){
                        allespecies = "";
                        for( String s: sql_especies){
                            allespecies = allespecies + "'"+s.toUpperCase()+"',";
                        }
                        allespecies = allespecies.substring(0,allespecies.length()-1);
                        Uri = Uri  + "&filtroa="+allespecies.replaceAll("&","%26");
                    }
                    if(hasfiltersubespecie && sql_subespecies.size()>0){
                        allsubespecies = "";
                        for(String ss: sql_subespecies){
                            allsubespecies = allsubespecies + "'"+ss.toUpperCase()+"',";
                        }
                        allsubespecies = allsubespecies.substring(0,allsubespecies.length()-1);
                        Uri = Uri  + "&filtrob="+allsubespecies.replaceAll("&","%26");
                    }

                    break;
                case "4":Uri = Uri  + "&estrella="+(estrella?"1":"0");
                    break;
                case "5":Uri = Uri  + "&maspedidos="+(maspedidos?"1":"0");
                    break;

            }
        }

        URL url =HelperApp.GetUrlFromUri(Uri);

        HttpURLConnection urlConnection;

        urlConnection = HelperApp.OpenConnection(url, "POST");

        String serverResponse = HelperApp.ReadData(urlConnection);

        if (!serverResponse.isEmpty()){
            JSONArray productos,dlistapr,stock;
            JSONArray dtoauto;
            JSONArray rubrosaray,subrubrosaray,filtroaaray,filtrobaray;
            try {
                JSONObject json = new JSONObject(serverResponse);
                rubrosaray = json.getJSONArray("rubros");
                subrubrosaray = json.getJSONArray("subrubros");
                filtroaaray = json.getJSONArray("filtroa");
                filtrobaray = json.getJSONArray("filtrob");

                // An empty server list falls back to the full local list loaded by addFiltros; the
                // species lists exist only when their labels are set.
                if(rubrosaray.length()==0){
                    rubros = new ArrayList<>(rubrosOrigin);
                }else{
                    rubros = HelperApp.getDataForJsonArray(rubrosaray,"rubro");
                }
                if(subrubrosaray.length()== 0){
                    subrubros= new ArrayList<>(subrubrosOrigin);
                }else{
                    subrubros = HelperApp.getDataForJsonArray(subrubrosaray,"subrubro");
                }
                if(!s.equals("")){
                    if(filtroaaray.length() == 0){
                        especie = new ArrayList<>(especieOrigin);

                    }else{
                        especie = HelperApp.getDataForJsonArray(filtroaaray,"filtroa");
                    }
                }
                if(!ss.equals("")){
                    if(filtrobaray.length() == 0){
                        subespecie = new ArrayList<>(subespecieOrigin);

                    }else{
                        subespecie = HelperApp.getDataForJsonArray(filtrobaray,"filtrob");
                    }
                }

                productos = json.getJSONArray("productos");
                dlistapr = json.getJSONArray("dlistapr");
                stock = json.getJSONArray("stock");
                dtoauto = json.getJSONArray("dtoauto");

                // Total and offset change only when the page has products; an empty page leaves
                // both as they were. Example: offset 0 with page size 100 becomes 100 after a
                // first page with products.
                if(productos.length()>0) {
                    retorno = getItemsFilter(productos, dlistapr, stock, dtoauto);
                    TOTALPRODUCT = json.getInt("cantidad");
                    LIMITEDESDE = LIMITEDESDE + LIMITEHASTA;
                }

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        return retorno;
    }

    /**
     * Linear search of P_Originals; returns null when no entry has this identifier.
     */
    public ProductModel findProductById(String id){
        ProductModel p = null;
        for(int i=0; i< P_Originals.size();i++){
            if(P_Originals.get(i).getIdentificador().equals(id)){
                p = P_Originals.get(i);
                break;
            }
        }
        return p;
    }

    /**
     * List of getCopy results, one per product, in the same order.
     */
    public List<ProductModel> getAllCopy(List<ProductModel> p){
        List<ProductModel> retorno = new ArrayList<>();
        for(int i = 0; i<p.size();i++){
            retorno.add(p.get(i).getCopy());
        }
        return retorno;
    }

    /**
     * Appends the getCopy results for a new page to P_Originals.
     */
    public void addAllCopy(List<ProductModel> p){
        for(int i = 0; i<p.size();i++){
            P_Originals.add(p.get(i).getCopy());
        }
    }

    /**
     * Opens a card's options: added products ("N") get the full menu, others the reduced one of
     * showPreviewCantidad2. currentView is set first because those dialogs write into it.
     */
    public void  showOptions(View view, ProductModel d,String cant){
        currentView = view;

        if(d.getEnable().equals("N")){//Mostrar los detalles normales
            showPreviewCantidad(cant,d.getIdentificador(),d.getName(),String.valueOf(d.getDescuento1()),String.valueOf(d.getDescuento2()),String.valueOf(d.getDescuento3()),d.getIsNew(),Double.parseDouble(d.getPrice()),d.getGrupoDto(),d.getCod_alfa());
        }else {                             //Si esta inactivo entonces ver un popmini con detalles
            showPreviewCantidad2(cant,d.getIdentificador(),d.getName(),String.valueOf(d.getDescuento1()),String.valueOf(d.getDescuento2()),String.valueOf(d.getDescuento3()), -1 ,d.getIsNew(),Double.parseDouble(d.getPrice()),d.getGrupoDto(),d.getCod_alfa());
        }

    }

    /**
     * The guide shows once; the flag in the "patron" preferences then stays false.
     */
    public void showPrimerUso(){
        SharedPreferences pref = getSharedPreferences("patron", Context.MODE_PRIVATE);
        if(pref.getBoolean("primeruso_pantalla_v1",true)){
            HelperApp.showDialogPrimerUsoPantalla2(this);
            pref.edit().putBoolean("primeruso_pantalla_v1",false).apply();
        }
    }

    public void showPreviewCantidad2(final String cant, final String identificador, final String name, final String descuento1, final String descuento2, final String descuento3, final int opcion, final boolean isnew, double preciolista, final String grupo, final String codigoalfa) {

        // One option by default; with any discount permission other than "0" a second one opens
        // the discount table. Index 0 opens the quantity dialog with opcion 0, any other index
        // opens the discounts.
        arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar)};

        if (!usuario.getPermisos().isP_pedidos_descuento().equals("0")) {
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_descuentos)};
        }

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int opcion) {

                        if (opcion == 0) {
                            showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew, grupo);
                        } else {
                            showDescuentos(grupo, identificador, name, codigoalfa, preciolista, cant);
                        }
                    }
                });

        android.support.v7.app.AlertDialog diag = alertDialogBuilder.create();
        diag.show();

    }

    /**
     * Undoes the most recently added filter code, the last one in filtros. Paging is reset and
     * lastfilter set so the next activateFilter hides the remove-last text once. Example: with
     * ["1", "4"] the star filter goes, estrella flips off and the list reloads with only the
     * search.
     */
    public void quitarUltimoFiltro() {
        LIMITEDESDE = 0;
        TOTALPRODUCT = 0;

        if (filtros.size() > 0) {


            lastfilter = true;
            switch (filtros.get(filtros.size() - 1)) {
                case "1":
                    issearchfilter = 0;
                    filtros.remove("1");
                    query = "";
                    LIMITEDESDE = 0;
                    TOTALPRODUCT = 0;
                    new AsyncMapperProduct(this).execute(1);


                    break;
                case "2":
                    filtros.remove("2");
                    floatingfilterstock.setImageResource(R.mipmap.con_stock);
                    floatingfilterstock.setColorNormalResId(R.color.colorAccent);
                    floatingfilterstock.setLabelText("Filtrar por stock");
                    number_stock = 0;
                    new AsyncMapperProduct(this).execute(2);
                    break;
                case "3":
                    // Code "3" restores the previous selection of the list named by isrubrofilter.
                    // An empty backup clears that list through onNegativeButtonClickFilter with
                    // mode 4; otherwise mode 3 reloads with the restored selection. Code "3" stays
                    // in filtros either way.
                    inicio = 0;
                    Log.e("wizard2","bak_rubros_checkeds="+bak_rubros_checkeds.size());
                    switch (isrubrofilter) {
                        case 0:
                            rubros_checkeds = new ArrayList<>(bak_rubros_checkeds);
                            sql_rubros = new ArrayList<>(bak_rubros_checkeds);
                            if(bak_rubros_checkeds.size()==0){
                                Log.e("wizard2","ENTRO");
                                onNegativeButtonClickFilter(4);
                                hasfilterrubro = false;
                                
                            }else{
                                new AsyncMapperProduct(this).execute(3);
                            }
                            
                            break;
                        case 1:
                            subrubros_checkeds = new ArrayList<>(bak_subrubros_checkeds);
                            sql_subrubros = new ArrayList<>(bak_subrubros_checkeds);
                            if(bak_subrubros_checkeds.size()==0){
                                onNegativeButtonClickFilter(4);
                                hasfiltersubrubro = false;
                            }else{
                                new AsyncMapperProduct(this).execute(3);
                            }
                            break;
                        case 2:
                            especie_checkes = new ArrayList<>(bak_especie_checkeds);
                            sql_especies = new ArrayList<>(bak_especie_checkeds);
                            if(bak_especie_checkeds.size()==0){
                                onNegativeButtonClickFilter(4);
                                hasfilterespecie = false;
                            }else{
                                new AsyncMapperProduct(this).execute(3);
                            }
                            break;
                        case 3:
                            subespecies_checkes = new ArrayList<>(bak_subespecies_checkeds);
                            sql_subespecies = new ArrayList<>(bak_subespecies_checkeds);
                            if(bak_subespecies_checkeds.size()==0){
                                onNegativeButtonClickFilter(4);
                                hasfiltersubespecie = false;
                            }else{
                                new AsyncMapperProduct(this).execute(3);
                            }
                            break;

                    }


                    break;
                case "4":
                    filtros.remove("4");
                    // The code was present, so the toggle was on and flipping turns it off.
                    estrella = !estrella;
                    floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                    floatingalphabetic.setImageResource(R.mipmap.star_off);
                    new AsyncMapperProduct(this).execute(1);
                    break;
                case "5":
                    filtros.remove("5");
                    maspedidos = !maspedidos;
                    floatingnumeric.setColorNormalResId(R.color.colorAccent);
                    new AsyncMapperProduct(this).execute(1);
                    break;
            }
        } else {
            // No filter to remove: only the status line is refreshed.
            inicio = 0;
            activateFilter();

        }
    }

    /**
     * Shows the discount table helperApp builds for this product. The positive button, wired in
     * onShow, reads four values from helperApp.getDataDescuento and passes them as the quantity
     * and three discounts to onPossitiveButtonClick with opcion -1.
     */
    public void showDescuentos(String grupo, String codigo, String name, String codigoalfa, double preciolista, String cant) {

        View listview = helperApp.showDescuentos(cliente, grupo, codigo, name, codigoalfa, preciolista, cajaproducto, etiquetas, cant);

        android.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }


        builder.setView(listview).setTitle(getString(R.string.dialog_descuentos_titulo));

        builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        final android.app.AlertDialog diag = builder.create();

        // The positive button is overridden so the dialog stays open when no discount was entered
        diag.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = diag.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] descuentos = helperApp.getDataDescuento();
                        // All four empty means nothing was chosen, so the dialog stays open with a
                        // toast.
                        if (descuentos[0].equals("") && descuentos[1].equals("") && descuentos[2].equals("") && descuentos[3].equals("")) {
                            Toast.makeText(Wizard_presupuesto_2_pro.this, getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
                        } else {
                            onPossitiveButtonClick(descuentos[0], descuentos[1], descuentos[2], descuentos[3], -1);
                            diag.dismiss();
                        }

                    }
                });
            }
        });

        diag.show();

    }

    /**
     * Loads a product page in the background and applies it on the UI thread; the integer
     * parameter is a mode telling onPostExecute how. Offline the result is only [-2], otherwise
     * [mode, products].
     */
    private class AsyncMapperProduct extends AsyncTask<Integer, Void, List<Object>> {
        Context context;

        public AsyncMapperProduct(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            // The shared, non-cancellable progress dialog covers the request.
            progressDialog.show();
        }

        @Override
        public List<Object> doInBackground(Integer... param) {
            List<Object> retorno = new ArrayList<>();
            if (HelperApp.isOnline(Wizard_presupuesto_2_pro.this)) {
                retorno.add(param[0]);
                retorno.add(buscarProductosOnLine());

            } else {
                retorno.add(-2);
            }
            return retorno;
        }

        @Override
        public void onPostExecute(List<Object> result) {

            // Modes: -2 offline, -1 next page appended, 0 first load, 1 to 4 a filtered list
            // replacing the current one, 5 return from the detail step, 6 reload before merging
            // imported products.
            switch ((int) result.get(0)) {
                case -2:
                    Toast.makeText(Wizard_presupuesto_2_pro.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // The page is appended to the adapter, itemsOrigin, P_Originals and itemFilter
                    // so their orders stay in step; loading false lets Paginate ask again.
                    List<ProductModel> items2 = (List<ProductModel>) result.get(1);
                    adapter.add(items2);
                    itemsOrigin.addAll(items2);
                    addAllCopy((List<ProductModel>) result.get(1));
                    activateFilter();
                    itemFilter.addAll(items2);
                    loading = false;
                    break;
                case 0:
                    // First page: itemsinit is the page itself and itemsOrigin a separate list
                    // with the same rows.
                    inicio = 1;
                    itemsinit = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    postFindProduct();
                    if (itemsinit.size() != 0) {
                        setCount();
                    }
                    // A non-zero "pantalla" extra jumps straight to the detail step with the
                    // caller's own products and budget in mode "Enviar", started without expecting
                    // a result.
                    int pantalla = i.getIntExtra("pantalla",0);
                    if(pantalla != 0){
                        Intent intent = new Intent(context,Wizard_presupuesto_3_det.class);
                        intent.putParcelableArrayListExtra("productos min",i.getParcelableArrayListExtra("productos min"));
                        intent.putExtra("presupuesto",(Parcelable) i.getParcelableExtra("presupuesto"));
                        intent.putExtra("cliente",cliente);
                        intent.putExtra("usuario",usuario);
                        intent.putExtra("mode","Enviar");
                        intent.putExtra("pantalla",pantalla);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    // Filtered reload: the new page replaces what is shown and becomes itemFilter,
                    // itemsOrigin and the base of P_Originals.
                    refresProducts((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    break;
                case 2:
                    refresProducts((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    if (mostrarstock == 0) {
                        activateFilter();
                    } else {
                        activateFilter();
                    }
                    break;
                case 3:
                    refresProducts((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    activateFilter();
                    break;
                case 4:
                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    refresProducts((List<ProductModel>) result.get(1));
                    activateFilter();
                    break;
                case 5:
                    // After the detail step: OrderItems already holds the returned list and
                    // getItemsFilter has put its entries into the page. Every entry's identifier
                    // is added to array_count, and new (duplicated) entries are appended at the
                    // end so they stay visible.
                    itemsinit = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    for (ProductModel pm : OrderItems) {
                        array_count.add(pm.getIdentificador());
                        if (pm.getIsNew()) {
                            itemsinit.add(pm);
                            itemsOrigin.add(pm);
                        }
                    }
                    refresProducts(itemsinit);
                    setCount();
                    break;
                case 6:
                    // Reload after clearing filters for an import: the state is replaced, then the
                    // imported products are merged.
                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    addProductVolcado();
                    break;
            }

            // Dismissed for every mode, including offline.
            progressDialog.dismiss();

        }
    }

    /**
     * Holder for the loading row; it needs no views of its own.
     */
    static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Turns raw touches on the RecyclerView into tap, long-press and horizontal swipe callbacks
     * for the row under the finger, reported with that row's position.
     */
    public  static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

        public Context _context;
        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            _context = context;
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The row under the finger, if any, gets onClick.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onClick(child, recyclerView.getChildPosition(child));
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // Long presses are ignored in a strip along the right edge,
                    // getPixelofWidth(100) pixels wide.
                    if (child != null && clickListener != null && e.getX() < (recyclerView.getWidth() - new HelperApp(_context).getPixelofWidth(100))) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                    super.onLongPress(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    try {
                        View child = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
                        View child2 = recyclerView.findChildViewUnder(e2.getX(), e2.getY());

                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        // A swipe counts when the horizontal move is larger than the vertical one,
                        // longer than 120 px and faster than 200 px/s. Example: dx 150, dy 20, vx
                        // 400 reports "right"; dx -150 with the same speed reports "left". Errors
                        // are logged and ignored.
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (Math.abs(diffX) > 120 && Math.abs(velocityX) > 200) {
                                // Only report the swipe when it starts and ends on the same row
                                if (diffX > 0) {

                                    int positionChild = recyclerView.getChildPosition(child);
                                    int positionChild2 = recyclerView.getChildPosition(child2);
                                    if(positionChild == positionChild2){
                                    clickListener.onFling(child, positionChild, "right");
                                    }

                                }else{
                                    int positionChild=recyclerView.getChildPosition(child);
                                    int positionChild2=recyclerView.getChildPosition(child2);
                                    if(positionChild==positionChild2){
                                    clickListener.onFling(child, positionChild, "left");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Wizard2",e.toString());
                    }
                    // The detector's default result is returned in every case.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Every event goes through the detector, and when it returns true the row also gets
            // onClick. Returning false leaves scrolling and child touches to the RecyclerView.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        /**
         * Row callbacks; positions come from getChildPosition, and gesture is "left" or "right".
         */
        public interface ClickListener {
            void onClick(View view, int position);

            void onLongClick(View view, int position);

            void onFling(View view, int position, String gesture);
        }

    }

}

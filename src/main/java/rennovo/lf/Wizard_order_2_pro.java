/*
 * Runs one step of an order wizard: the seller browses products fetched from a server page by
 * page, sets quantities, discounts and prices, and builds the order lines held in the static
 * OrderItems. Every product load goes through AsyncMapperProduct. It calls buscarProductosOnLine
 * on a worker thread, using the active filter codes in filtros and the LIMITEDESDE/LIMITEHASTA
 * window, and its onPostExecute picks what to rebuild from the mode number passed to execute. The
 * quantity, price and discount dialogs find the touched product by the identificador text on its
 * card (currentView), recompute its net price, and write it back into both the adapter list and
 * OrderItems through updateItems. While the screen is resumed outside "Editar" mode, a Handler
 * saves the draft every countsave milliseconds. next hands the lines to the detail screen as
 * ProductMinModel objects and takes its reply in onActivityResult.
 */
package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.paginate.recycler.LoadingListItemCreator;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import dialogos.GenericDialog;
import dialogos.SimpleListStringDialog;

import helper.BadgeDrawable;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;
import helper.InputFilterMinMax;
import helper.ItemsDialog;
import helper.Paginate;

import java.net.HttpURLConnection;
import java.net.URL;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the SearchView, click, Paginate and HelperSync listener, so the search
 * box, the floating filter buttons, the paging footer and the report download all call back into
 * this object and share its fields.
 */
public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, Paginate.Callbacks, HelperSync.AsyncOrderListener {
    /**
     * Order lines chosen so far. The list is static, so other code in the process reads the same
     * list; onActivityResult replaces it with the list the detail screen returns. Lines are
     * matched by identificador, and duplicated lines carry an "_" suffix on it.
     */
    public static ArrayList<ProductModel> OrderItems;
    /**
     * Products from the first load (mode 0) or from the reload after the detail screen (mode 5);
     * postFindProduct merges saved order lines into this same list object before showing it.
     */
    List<ProductModel> itemsinit;
    /**
     * Deep copies made with getCopy of the last loaded products, extended on each page, so
     * findProductById can still return a product's values as loaded after the shown object has
     * been edited.
     */
    List<ProductModel> P_Originals;
    List<ProductModel> items;
    /**
     * Shallow copy of the last loaded list. onPossitiveButtonClick looks a row up here by
     * identificador to read the discounts it arrived with, and duplicates are inserted here too.
     */
    List<ProductModel> itemsOrigin;
    /**
     * List behind the current filtered or searched view. Pagination appends to it, and
     * addProductVolcado merges dumped lines into it before refreshing the adapter with it.
     */
    List<ProductModel> itemFilter;
    List<ProductModel> filtersearch;
    /**
     * Current search text, set on every keystroke and sent as the "buscar" parameter only while
     * filtros holds "1".
     */
    private String query = "";
    private ProductAdapter adapter;
    private Intent i;
    private ArrayList<PresupuestoModel> PresupuestoList;
    private RecyclerView.LayoutManager lManager;
    private FastScrollRecyclerView recycler;
    /**
     * Request codes for onActivityResult; the detail screen uses request code 1, and these two
     * mark the barcode scanner and the dump of an earlier order or quote.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 3;
    private static final int VOLCADO_REQUEST_CODE = 4;
    /**
     * True after a barcode scan. It sends the quantity dialog's OK to
     * onPossitiveButtonClickCodeBar instead of the card-based path, and it reopens the scanner
     * each time that dialog closes, so scanning can continue item after item.
     */
    private boolean pedircodigo;
    private ClienteModel cliente;
    /**
     * Draft order passed in by the caller, or created by guardarReporteManual on its first save;
     * its line array is rebuilt from OrderItems on every save.
     */
    private PedidoModel orderList;

    /**
     * Product and adapter position found by buscarProducto, used later by
     * onPossitiveButtonClickCodeBar because a scanned product may have no card on screen.
     */
    private ProductModel currentProduct;
    private int currentPosition;
    private FloatingActionButton floatingActionButton;
    private FloatingActionButton floatingActionButtonNext;
    private FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic;
    private com.github.clans.fab.FloatingActionButton floatingnumeric;
    private com.github.clans.fab.FloatingActionButton floatingfilter;
    private com.github.clans.fab.FloatingActionButton floatingfilterstock;
    private com.github.clans.fab.FloatingActionButton floatingfiltersubespecie;
    private com.github.clans.fab.FloatingActionButton floatingfilterespecie;
    private com.github.clans.fab.FloatingActionButton floatingfiltersubrubros;
    private com.github.clans.fab.FloatingActionButton floatingfiltercancel;
    private com.github.clans.fab.FloatingActionButton floatingfiltercancellast;


    /**
     * Lower-cased short class name, used as the report key in saveReporte and as the "from" extra
     * for the dump screens.
     */
    private static String CLASE;
    private TextView estado;
    private Toolbar toolbar;
    private UsuarioModel usuario;
    /**
     * Wizard mode from the "mode" extra; in "Editar" the autosave runnable is neither scheduled
     * nor removed.
     */
    public String modo = "";
    /**
     * contador_item is the number shown on the badge, and array_count holds the identificadores
     * already counted, so a product confirmed twice adds one to the count only once.
     */
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();

    private String reverse_alf = "ASC";
    private String reverse_num = "";
    /**
     * Labels of the last option dialog; the click handlers map each position back to an action, so
     * the order of entries matters.
     */
    private String[] arrayOptions;
    /**
     * The all*checkeds flags are passed back to each category dialog so it can reopen in the same
     * state. filterallcancel is only true during a call to onNegativeButtonClickFilter that must
     * clear every filter, not just one category.
     */
    private boolean isSwitched, allrubroscheckeds = false, allsubrubroscheckeds = false,
            allespeciescheckeds = false, allsubespeciescheckeds = false, filterallcancel = false;
    /**
     * number_stock steps through the stock button's states: 0 off, 1 with stock, 2 without stock.
     * issearchfilter records which kind of filter was applied last (1 search, 2 stock, 3 category)
     * and goes back to 0 when filters are cleared.
     */
    private int number_stock = 0, issearchfilter = 0;
    /**
     * Autosave period in milliseconds used by runnable, so the draft is saved every 3 seconds
     * while the screen is resumed.
     */
    private static int countsave = 3000;
    /**
     * bol_showadd is true while the catalog is shown and false while showAdd lists only the order
     * lines. incrementar comes from the UNIDADESPACK config row ("1" gives true) and is handed to
     * the adapter.
     */
    private boolean bol_showadd = true, incrementar = false;
    private Menu menu;
    /**
     * mtoggle comes from MOSTRARSTOCK and is handed to the adapter. isrubrofilter records which
     * category dialog was opened last (0 rubros, 1 subrubros, 2 especie, 3 subespecie), so the
     * dialog's result and the undo path know which list to change.
     */
    private int mtoggle = 2, isrubrofilter = 0;
    /**
     * Default for the CAJAPRODUCTO config row; it is passed unchanged to the adapter and to the
     * discount view.
     */
    private String cajaproducto = "111000000";
    /**
     * Parts of the CAJAPETIQUETA config row split on "-"; parts 3, 4, 7 and 8 supply the four
     * category labels, and the whole array goes to the adapter and the discount view.
     */
    private String etiquetas[];
    /**
     * Cycles 1, 2, 3, 4, 1 in guardarReporteManual; saveReporte gets true as its last argument on
     * each call that lands on 4.
     */
    private int countshowmsj = 0;
    /**
     * Customer id used for saving, plus the four category labels shown on the filter buttons;
     * onCreate may replace the labels from CAJAPETIQUETA, and an empty especie or subespecie label
     * hides that filter.
     */
    private String idcliente = "", r = "Rubros", sr = "Subrubros", s = "Especie", ss = "Subespecie";
    /**
     * Total products matching the current query, read from the server's "cantidad"; callers reset
     * it to 0 before each new query, and pagination stops once the adapter holds this many rows.
     */
    private int TOTALPRODUCT = 0;
    private SearchView searchView;
    private AlertDialog dialog;
    Cursor cursor;
    /**
     * Wizard values shared as statics with other screens; onDestroy puts them back to these
     * defaults so the next order starts from them.
     */
    public static double bonificacionsave = 0;
    public static int indexempresa = -1,
            indexdomicilio = -1,
            indexcondicion = -1;

    public static String fechaentrega = "-1";
    public static String comentarios = "-1";
    private StickyRecyclerHeadersDecoration headersDecor;
    /**
     * withstock picks the stock parameter (1 with stock, 2 without). lastfilter makes the next
     * activateFilter call hide the "remove last filter" link. loading is the flag Paginate polls
     * through isLoading. estrella and maspedidos are the star and most-ordered toggles.
     */
    private boolean withstock = false, lastfilter = true, loading = false, isacopio, maspedidos, estrella;
    private HelperApp helperApp;
    private TextView quitarfiltros;
    private TextView quitarultimo;
    private LayerDrawable iconbadge;
    private MenuItem item_count;
    private MenuItem itemsearch;
    private MenuItem action_visual;
    private MenuItem action_barcode;
    private MenuItem action_filtro;
    private MenuItem action_volcado;
    private String modimgprod = "";
    private ArrayList<ProductModel> productvolcado;
    /**
     * Invalidates the sticky headers whenever the adapter data changes; it is registered only
     * while no filter is active, which is also when the header decoration is attached.
     */
    private RecyclerView.AdapterDataObserver observer;
    /**
     * Config switches for the star, most-ordered and stock buttons; each button is shown only when
     * its value is "1".
     */
    private String filtrarestrella = "", filtrarmasped = "", filtrarstock = "";
    /**
     * Category lists for the filter dialogs. Plain lists are what the last server response
     * allowed; bak_* hold the selection before the last change, for undo; sql_* are the values
     * sent in the query.
     */
    private List<String> rubros, subrubros, especie, subespecie, bak_rubros_checkeds, bak_subrubros_checkeds, bak_especie_checkeds, bak_subespecies_checkeds, sql_rubros, sql_subrubros, sql_especies, sql_subespecies;
    /**
     * Current selection of each category dialog; after a confirmation each one is the same list
     * object as its sql_* counterpart.
     */
    private List<String> rubros_checkeds, subrubros_checkeds, especie_checkes, subespecies_checkes;
    /**
     * Full category lists from the local database. Categories are narrowed to what the server
     * returned, but fall back to these lists when the server returns none.
     */
    private List<String> rubrosOrigin, subrubrosOrigin, especieOrigin, subespecieOrigin;
    /**
     * Whether each category filter is active; buscarProductosOnLine sends a category only when its
     * flag is true and its list is not empty.
     */
    private boolean hasfilterrubro, hasfiltersubrubro, hasfilterespecie, hasfiltersubespecie;
    /**
     * Active filter codes in the order they were applied: "1" search, "2" stock, "3" category, "4"
     * star, "5" most ordered. quitarUltimoFiltro undoes the last entry, and an empty list means no
     * filter, which restores headers and paging order.
     */
    private ArrayList<String> filtros;
    private Handler handler2;
    private List<Object> listaObjetos;
    private View currentView;
    private ProgressDialog progressDialog;
    private Paginate paginate;
    /**
     * LIMITEDESDE is the offset of the next page, moved forward by LIMITEHASTA after each
     * non-empty response. LIMITEHASTA is the page size, 100 unless the CANTITEMCONS config row
     * sets it.
     */
    private int inicio = 1, LIMITEDESDE = 0, LIMITEHASTA = 100;
    private ArrayList<PedidoModel> PedidoList;
    private ArrayList<PendingModel> pendingModelsList;
    private LinkedHashMap<String, ArrayList<String>> especieysubespecie;
    private LinkedHashMap<String, ArrayList<String>> rubroysubrubros;


    /**
     * Delegates to checkOrientation, which may hand the wizard over to the other layout and close
     * this screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    /**
     * Asks HelperApp for the display mode from the user's permission and the new configuration.
     * For mode "2", it rebuilds the order lines from the saved draft orderList, not from
     * OrderItems, passes them with the customer, user, mode and filters to Wizard_order_2_pro_p1,
     * and finishes this activity. Modes "1" and "3" leave this screen as it is.
     */
    private void checkOrientation(Configuration mconfig) {
        String visualizacion = HelperApp.getVisualizacion(this, usuario.getPermisos().getP_pedidos_visualizacion(), mconfig);
        switch (visualizacion) {
            case "1":

                break;
            case "2":
                ArrayList<ProductMinModel> OrderItems;
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();

                // Without a saved draft, an empty line list is sent, so the other screen starts
                // with no lines.
                if (orderList != null) {
                    OrderItems = new ArrayList<>();
                    OrderItems.addAll(Arrays.asList(orderList.getProductMinModel()));
                    for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                        OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                    }
                }

                Intent intent = new Intent(Wizard_order_2_pro.this, Wizard_order_2_pro_p1.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", modo);
                intent.putExtra("pedido", orderList);
                intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                intent.putStringArrayListExtra("filtros", filtros);
                startActivity(intent);

                // Finishing here keeps only one of the two layouts in the back stack.
                finish();
                break;
            case "3":

                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro);

        SetBack();
        i = getIntent();

        cliente = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        isacopio = i.getBooleanExtra("isacopio", false);

        CLASE = this.getComponentName().getShortClassName().toLowerCase();
        // Replaces the static list with the lines handed in by the caller; this can be null when
        // no "productos" extra was sent.
        OrderItems = i.getParcelableArrayListExtra("productos");
        orderList = i.getParcelableExtra("pedido");
        pendingModelsList = i.getParcelableArrayListExtra("pending");
        modo = i.getStringExtra("mode");

        // An empty list stands in for a missing one, so every later size check and loop over
        // OrderItems works.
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

        // The customer is identified by identificador, or by idweb when identificador is empty;
        // buscarProductosOnLine applies the same rule.
        idcliente = (cliente.getIdentificador().equals("")) ? cliente.getIdweb() : cliente.getIdentificador();

        estrella = false;
        maspedidos = false;
        productvolcado = new ArrayList<>();
        isSwitched = true;
        P_Originals = new ArrayList<>();


        // The filter codes can come back from the other layout's screen, so an orientation switch
        // keeps the active filters.
        if (i.getStringArrayListExtra("filtros") != null) {
            filtros = i.getStringArrayListExtra("filtros");
        }
        // Defaults are set again here so they hold whenever CAJAPETIQUETA is absent.
        r = "Rubros";
        sr = "Subrubros";
        s = "Especie";
        ss = "Subespecie";

        modimgprod = "";

        handler2 = new Handler();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Each appconfig row keeps a JSON object in column 1 with "campo" and "valor". A
        // recognised campo sets one field, unknown ones are ignored, and a row whose JSON fails to
        // parse is logged and skipped without stopping the loop.
        Cursor cursor = databaseHelper.GetAll("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject json;
                try {
                    json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK"))
                        incrementar = json.getString("valor").equals("1");
                    if (json.getString("campo").equals("MOSTRARSTOCK"))
                        mtoggle = Integer.parseInt(json.getString("valor"));
                    if (json.getString("campo").equals("CAJAPRODUCTO"))
                        cajaproducto = json.getString("valor");
                    if (json.getString("campo").equals("CANTITEMCONS"))
                        LIMITEHASTA = json.getInt("valor");

                    if (json.getString("campo").equals("MODIMGPROD"))
                        modimgprod = json.getString("valor");

                    if (json.getString("campo").equals("FILTRARESTERLLA"))
                        filtrarestrella = json.getString("valor");

                    if (json.getString("campo").equals("FILTRARMASPED"))
                        filtrarmasped = json.getString("valor");
                    if (json.getString("campo").equals("FILTRARSTOCK"))
                        filtrarstock = json.getString("valor");

                    if (json.getString("campo").equals("CAJAPETIQUETA")) {
                        // A limit of -1 keeps trailing empty parts. Parts 3 and 4 change the
                        // labels only when they are not empty, while parts 7 and 8 are copied even
                        // when empty, which hides the especie or subespecie buttons below. With
                        // only 5 parts, r and sr are set, then reading part 7 throws; the
                        // exception is caught, so s and ss keep their defaults.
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

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        // fab2 is hidden from the start and nothing in this class shows it again.
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButtonNext = (FloatingActionButton) findViewById(R.id.fab2);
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
        floatingfiltercancellast.setVisibility(View.GONE);
        floatingfiltersubespecie = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter5);

        floatingfilter.setOnClickListener(this);

        // A tag of 0 marks a category filter as inactive and 1 as active;
        // onPossitiveButtonClickFilterSimpleListString and onNegativeButtonClickFilter set it in
        // step with the button colour.
        floatingfilter.setTag(0);
        floatingfilter.setLabelText("Filtrar por " + r);

        floatingfiltersubrubros.setVisibility(View.VISIBLE);
        floatingfiltersubrubros.setOnClickListener(this);
        floatingfiltersubrubros.setTag(0);
        floatingfiltersubrubros.setLabelText("Filtrar por " + sr);

        // The especie and subespecie buttons are shown and wired only when a label exists for
        // them, and addFiltros loads their lists under the same test.
        if (!s.equals("")) {
            floatingfilterespecie.setVisibility(View.VISIBLE);
            floatingfilterespecie.setOnClickListener(this);
            floatingfilterespecie.setTag(0);
            floatingfilterespecie.setLabelText("Filtrar por " + s);
        }

        if (!ss.equals("")) {
            floatingfiltersubespecie.setVisibility(View.VISIBLE);
            floatingfiltersubespecie.setOnClickListener(this);
            floatingfiltersubespecie.setTag(0);
            floatingfiltersubespecie.setLabelText("Filtrar por " + ss);
        }

        floatingfiltercancel.setOnClickListener(this);
        floatingfiltercancellast.setOnClickListener(this);

        // Each config switch must be exactly "1" for its button to stay. sort_alphabetic and
        // sort_numeric are reused as the star and most-ordered toggles, with labels and icons set
        // here.
        if (!filtrarstock.equals("1")) {
            floatingfilterstock.setVisibility(View.GONE);
        } else {
            floatingfilterstock.setOnClickListener(this);
        }

        if (!filtrarestrella.equals("1")) {
            floatingalphabetic.setVisibility(View.GONE);
        } else {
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
        // When the menu opens, the "remove last filter" button follows the visibility of the
        // quitarultimo link. When it closes, the whole menu is hidden again until action_filtro
        // opens it.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                if (b) {
                    if (quitarultimo.getVisibility() == View.GONE)
                        floatingfiltercancellast.setVisibility(View.GONE);
                    else
                        floatingfiltercancellast.setVisibility(View.VISIBLE);
                } else {
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        // The flag is true only around the call, so onNegativeButtonClickFilter clears every
        // filter and reloads in mode 4, and later single-category removals work as usual.
        quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
        hasfilterrubro = hasfilterespecie = hasfiltersubrubro = hasfiltersubespecie = false;
        addFiltros();
        recycler = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        // Taps and flings do nothing here. A long press reads the identificador shown on the card,
        // finds that product in the adapter list, and opens the option dialog if it is already in
        // the order (enable "N") or the quantity dialog otherwise. The pressed card becomes
        // currentView, which the dialogs' save methods write into.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {
                currentView = view;
                TextView identifier = (TextView) view.findViewById(R.id.identificador);
                String identifierValue = identifier.getText().toString();

                for (ProductModel d : adapter.getItems()) {
                    if (d.getName() != null) {
                        if (d.getIdentificador() != null) {
                            if (d.getIdentificador().equals(identifierValue)) {
                                TextView cant = (TextView) currentView.findViewById(R.id.card_number);
                                // The card's current quantity text is the starting value of both
                                // dialogs; opcion -1 marks a plain quantity entry, not a modify or
                                // duplicate.
                                if (d.getEnable().equals("N"))
                                    showPreviewCantidad(cant.getText().toString(), d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), d.getIsNew(), Double.parseDouble(d.getPrice()), d.getGrupoDto(), d.getCod_alfa());
                                else
                                    showSetCantidad(cant.getText().toString(), d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), -1, d.getIsNew(), d.getGrupoDto());
                                break;
                            }
                        }
                    }
                }

            }

            @Override
            public void onFling(View view, int position, String direccion) {

            }

        }));


        // One shared progress dialog: each AsyncMapperProduct shows it in onPreExecute and
        // dismisses it at the end of onPostExecute, whatever mode ran. Because it cannot be
        // cancelled, the user waits for each load.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Cargando datos...");


        // Mode 0 is the first load; its onPostExecute calls postFindProduct, which merges the
        // handed-in order lines and sets up paging.
        new AsyncMapperProduct(this).execute(0);

    }

    /**
     * Loads the full local lists behind the filter dialogs and keeps a working copy of each. The
     * especie and subespecie lists are loaded only when their labels are not empty, so otherwise
     * they stay null, like their buttons.
     */
    private void addFiltros() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        rubrosOrigin = databaseHelper.getRSRESE("rubros");
        subrubrosOrigin = databaseHelper.getRSRESE("subrubros");
        rubros = new ArrayList<>(rubrosOrigin);
        subrubros = new ArrayList<>(subrubrosOrigin);

        if (!s.equals("")) {
            especieOrigin = databaseHelper.getRSRESE("filtroa");
            especie = new ArrayList<>(especieOrigin);
        }

        if (!ss.equals("")) {
            subespecieOrigin = databaseHelper.getRSRESE("filtrob");
            subespecie = new ArrayList<>(subespecieOrigin);
        }


    }

    /**
     * Shows the usage guide. The rubro and subrubro labels are built into the message, and the
     * message font is set after show, when the view exists.
     */
    private void showInfo() {
        AlertDialog.Builder dialogo1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(this);
        }

        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por código o nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al pedido automáticamente.\nSi el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir el producto al pedido, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por " + r + " y " + sr + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });

        AlertDialog dialog = dialogo1.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTypeface(new HelperApp(this).getFontText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        menu = m;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        itemsearch = menu.findItem(R.id.action_search);
        item_count = menu.findItem(R.id.item_count);
        iconbadge = (LayerDrawable) item_count.getIcon();


        action_barcode = menu.findItem(R.id.action_barcode);
        action_volcado = menu.findItem(R.id.action_volcado);
        action_filtro = menu.findItem(R.id.action_filtro);

        action_barcode.setVisible(false);
        action_volcado.setVisible(false);

        MenuItem action_visual = menu.findItem(R.id.action_visual);
        action_visual.setVisible(false);

        menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());

        setCount();
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            // Closing the search box drops search code "1" and the query, resets paging and
            // reloads in mode 1, so the list goes back to the other active filters.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {

                    issearchfilter = 0;
                    // remove takes a String here, so it removes the first "1" entry by equality,
                    // not an index.
                    filtros.remove("1");
                    query = "";
                    LIMITEDESDE = 0;
                    TOTALPRODUCT = 0;
                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(1);

                    return false;
                }
            });

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filtro:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_cuentacorriente: {
                Intent intent = new Intent(Wizard_order_2_pro.this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
            }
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
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter items as they were before showAdd switched to order lines, restored by the next
     * showAdd call.
     */
    private List<ProductModel> beforItemsClick;



    /**
     * Flips between the catalog and a copy of OrderItems. While only order lines are shown,
     * search, the filter menu and the status line are hidden, since they apply only to the
     * catalog; bol_showadd records which view is on screen.
     */
    public void showAdd() {
        if (bol_showadd) {
            List<ProductModel> filteredModelList = adapter.getItems();
            beforItemsClick = new ArrayList<>(filteredModelList);
            itemsearch.setVisible(false);
            action_filtro.setVisible(false);
            estado.setVisibility(View.GONE);
            refresProducts(new ArrayList<>(OrderItems));

        } else {
            itemsearch.setVisible(true);
            estado.setVisibility(View.VISIBLE);
            action_filtro.setVisible(true);
            refresProducts(beforItemsClick);

        }


        bol_showadd = !bol_showadd;

    }


    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        if (HelperApp.isOnline(this)) {
            switch (view.getId()) {
                case R.id.sort_alphabetic:


                    LIMITEDESDE = 0;
                    TOTALPRODUCT = 0;

                    // Star toggle: on adds code "4", off removes it, so one toggle adds at most
                    // one "4" and the matching toggle off removes it.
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
                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(1);

                    break;
                case R.id.sort_numeric:


                    LIMITEDESDE = 0;
                    TOTALPRODUCT = 0;


                    maspedidos = !maspedidos;
                    if (maspedidos) {
                        filtros.add("5");
                        floatingnumeric.setColorNormalResId(R.color.colorPrimary);

                    } else {
                        filtros.remove("5");
                        floatingnumeric.setColorNormalResId(R.color.colorAccent);
                    }
                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(1);

                    break;
                case R.id.filter_stock:


                    LIMITEDESDE = 0;
                    TOTALPRODUCT = 0;

                    List<ProductModel> zeus = new ArrayList<>();
                    issearchfilter = 2;
                    // The stock code goes in once and stays while the button steps through
                    // with-stock and without-stock; state 2 removes it and turns the filter off.
                    if (!filtros.contains("2"))
                        filtros.add("2");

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
                        // withstock is not reset here, and that is enough: without "2" in filtros
                        // the request sends stock=0.
                        case 2:
                            filtros.remove("2");
                            floatingfilterstock.setImageResource(R.mipmap.con_stock);
                            floatingfilterstock.setColorNormalResId(R.color.colorAccent);
                            floatingfilterstock.setLabelText("Filtrar por stock");
                            number_stock = 0;
                            break;
                    }


                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(2);
                    break;
                case R.id.filter:

                    isrubrofilter = 0;
                    SimpleListStringDialog dialogsimplelist = new SimpleListStringDialog();
                    // The dialog gets a copy of the current selection, so unchecking items there
                    // changes nothing until onPossitiveButtonClickFilterSimpleListString runs with
                    // the result.
                    dialogsimplelist.setArgumentos(0, "Filtros por " + r, r, this, rubros, new ArrayList<>(rubros_checkeds), allrubroscheckeds);
                    dialogsimplelist.setCancelable(false);
                    dialogsimplelist.show(getFragmentManager(), "Filtros por " + r);


                    break;
                case R.id.filter2:

                    isrubrofilter = 1;
                    SimpleListStringDialog dialogsimplelist2 = new SimpleListStringDialog();
                    dialogsimplelist2.setArgumentos(0, "Filtros por " + sr, sr, this, subrubros, new ArrayList<>(subrubros_checkeds), allsubrubroscheckeds);
                    dialogsimplelist2.setCancelable(false);
                    dialogsimplelist2.show(getFragmentManager(), "Filtros por " + sr);

                    break;
                case R.id.filter3:

                    isrubrofilter = 2;
                    SimpleListStringDialog dialogsimplelist3 = new SimpleListStringDialog();
                    dialogsimplelist3.setArgumentos(0, "Filtros por " + s, s, this, especie, new ArrayList<>(especie_checkes), allespeciescheckeds);
                    dialogsimplelist3.setCancelable(false);
                    dialogsimplelist3.show(getFragmentManager(), "Filtros por " + s);

                    break;

                case R.id.filter5:

                    isrubrofilter = 3;
                    SimpleListStringDialog dialogsimplelist4 = new SimpleListStringDialog();
                    dialogsimplelist4.setArgumentos(0, "Filtros por " + ss, ss, this, subespecie, new ArrayList<>(subespecies_checkes), allsubespeciescheckeds);
                    dialogsimplelist4.setCancelable(false);
                    dialogsimplelist4.show(getFragmentManager(), "Filtros por " + ss);

                    break;
                case R.id.filter4:
                    // Acts only when activateFilter has written "Filtros Activos" into the status
                    // line, which it does whenever filtros is not empty.
                    if (estado.getText().toString().contains("Filtros Activos")) {


                        LIMITEDESDE = 0;
                        TOTALPRODUCT = 0;

                        filterallcancel = true;
                        onNegativeButtonClickFilter(4);
                        filterallcancel = false;
                    }
                    break;
                case R.id.filter6:
                    if (estado.getText().toString().contains("Filtros Activos"))
                        quitarUltimoFiltro();
                    break;

            }
        } else {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds the status line from TOTALPRODUCT and filtros, for example 1 with no filter gives
     * "1 Producto" and 25 with a filter gives "25 Productos | Filtros Activos". It also sets the
     * menu colours and the remove links. The "remove last" link appears only when filters are
     * active and lastfilter is false; clearing lastfilter at the end means only the call right
     * after quitarUltimoFiltro hides it.
     */
    public void activateFilter() {
        if (filtros.size() > 0) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(TOTALPRODUCT + (TOTALPRODUCT == 1 ? " Producto" : " Productos") + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
            if (action_filtro != null) action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(TOTALPRODUCT + (TOTALPRODUCT == 1 ? " Producto" : " Productos"));
            quitarfiltros.setVisibility(View.GONE);
            if (action_filtro != null) action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        if (lastfilter || quitarfiltros.getVisibility() == View.GONE) {
            quitarultimo.setVisibility(View.GONE);
        } else {
            quitarultimo.setVisibility(View.VISIBLE);
        }

        lastfilter = false;

    }


    /**
     * Leaves the order-lines view if it is open, then checks the lines. A line with a positive
     * quantity whose enable is not "N" counts as unconfirmed, and the user must agree before
     * pintarTodo confirms all such lines. With no lines, a warning is shown instead. Either path
     * sends ProductMinModel copies as "productos min" to the detail screen with request code 1,
     * and onActivityResult takes the lines back.
     */
    private void next() {
        actionMenu.close(true);

        if (!bol_showadd) {
            showAdd();
        }

        if (OrderItems.size() > 0) {
            int iCont = 0;
            String number;
            String enable;
            boolean note = false;
            while (iCont < OrderItems.size()) {
                number = OrderItems.get(iCont).getNumber();
                enable = OrderItems.get(iCont).getEnable();
                // Lines with an empty quantity are skipped. For example, number "2" with enable
                // "S" stops the loop with note set to true.
                if (!number.isEmpty())
                    if (Float.valueOf(number) > 0 && !enable.equals("N")) {
                        note = true;
                        break;
                    }
                iCont++;
            }

            if (note) {
                AlertDialog.Builder dialogo1;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    dialogo1 = new AlertDialog.Builder(this);
                }

                dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
                dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
                dialogo1.setMessage("Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al pedido.");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        pintarTodo();
                        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();

                        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
                        }
                        Intent intent = new Intent(Wizard_order_2_pro.this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", cliente);
                        intent.putParcelableArrayListExtra("productos min", productsminmodel);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("pedido", orderList);
                        intent.putExtra("mode", modo);
                        intent.putExtra("isacopio", isacopio);
                        startActivityForResult(intent, 1);
                    }
                });
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {

                    }
                });

                AlertDialog dialog = dialogo1.create();
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setTypeface(new HelperApp(this).getFontText());
            } else {
                ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();

                for (iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                    productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
                }

                Intent intent = new Intent(this, Wizard_order_3_det.class);
                intent.putExtra("cliente", cliente);
                intent.putParcelableArrayListExtra("productos min", productsminmodel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("pedido", orderList);
                intent.putExtra("mode", modo);
                intent.putExtra("isacopio", isacopio);
                startActivityForResult(intent, 1);
            }
        } else {
            AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }

            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Debe seleccionar al menos un producto. Recuerde deslizar el producto hacia la derecha para añadirlo al pedido.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {

                }
            });

            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(new HelperApp(this).getFontText());
        }
    }

    /**
     * Asks for confirmation before discarding entered data when lines exist or some product was
     * counted; otherwise it just finishes.
     */
    private void back() {

        if (OrderItems.size() > 0 || contador_item > 0) {
            AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }

            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Atención", 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    Wizard_order_2_pro.this.finish();

                }
            });

            dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {

                }
            });

            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(new HelperApp(this).getFontText());
        } else {
            this.finish();
        }
    }

    /**
     * Debounce handler for the search box: each keystroke cancels the pending search and schedules
     * a new one.
     */
    Handler mHandler = new Handler();

    @Override
    public boolean onQueryTextChange(final String newText) {

        query = newText;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!newText.equals("")) {
                    if (HelperApp.isOnline(Wizard_order_2_pro.this)) {
                        issearchfilter = 1;

                        if (!filtros.contains("1"))
                            filtros.add("1");

                        LIMITEDESDE = 0;
                        TOTALPRODUCT = 0;

                        new AsyncMapperProduct(Wizard_order_2_pro.this).execute(1);
                    } else {
                        Toast.makeText(Wizard_order_2_pro.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                    }
                    // Dropping focus after the search hides the keyboard so the results can be
                    // seen.
                    searchView.clearFocus();

                }
            }
        }, 1000);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        action_filtro.setVisible(true);

        return false;
    }


    /**
     * Option menu for a product already in the order, and the last matching assignment picks the
     * entries. With no permissions: [modify, new]. With price permission: [modify, price, new].
     * With discount permission outside acopio: [modify, price, new, discounts], whatever the price
     * permission. The click handler maps positions back by the same rules, so entries here and
     * branches below must change together.
     */
    public void showPreviewCantidad(final String cant, final String identificador, final String name, final String descuento1,
                                    final String descuento2, final String descuento3, final boolean isnew, final double preciolista, final String grupo, final String codigoalfa) {
        String cancelar = getString(R.string.dialog_opcio_producto_modificar);
        String nuevo = getString(R.string.dialog_opcio_producto_nuevo);
        String precio = getString(R.string.dialog_opcio_producto_precio);
        String edits = getString(R.string.dialog_opcio_producto_modificar2);
        String descuentos = getString(R.string.dialog_opcio_producto_descuentos);
        arrayOptions = new String[]{cancelar, nuevo};
        if (usuario.getPermisos().isP_main_modifprecio()) {
            arrayOptions = new String[]{cancelar, precio, nuevo};
        }
        if (!usuario.getPermisos().isP_pedidos_descuento().equals("0") && !isacopio) {
            arrayOptions = new String[]{edits, precio, nuevo, descuentos};
        }

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = null;
        alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(Wizard_order_2_pro.this, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int opcion) {
                        if (!usuario.getPermisos().isP_pedidos_descuento().equals("0") && opcion == 3 && !isacopio) {
                            //Descuentos
                            showDescuentos(grupo, identificador, name, codigoalfa, preciolista, cant);
                        } else if (usuario.getPermisos().isP_main_modifprecio() || (!usuario.getPermisos().isP_pedidos_descuento().equals("0") && !isacopio)) {
                            if (opcion == 1) {
                                showModifPrecio(preciolista, identificador, name);
                            } else {
                                // La opción 2 (nuevo) se trata como duplicar
                                int o = (opcion == 2) ? 1 : opcion;
                                showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, o, isnew, grupo);
                            }
                        } else
                            showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew, grupo);
                    }
                });

        android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();


    }

    /**
     * Price editor for the pressed card. The code is shown without any "_" duplicate suffix
     * ("A12_3" shows as "A12"), and the field starts with the list price selected so typing
     * replaces it. OK only opens a confirmation, and only "SI" calls changePriceList.
     */
    public void showModifPrecio(final double txt_preciolista, final String codigo, final String descipcion) {
        View textenter = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarprecio, null);
        ((TextView) textenter.findViewById(R.id.descripcion)).setText("(" + (codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo) + ") " + descipcion);
        final TextView preciolista = (TextView) textenter.findViewById(R.id.card_preciolista);
        final EditText nuevoprecio = (EditText) textenter.findViewById(R.id.nuevoprecio);
        preciolista.setText("$" + HelperApp.getFormatMonto(txt_preciolista));
        nuevoprecio.setText(String.valueOf(txt_preciolista));
        nuevoprecio.requestFocus();
        nuevoprecio.selectAll();
        count = -1;


        nuevoprecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nuevoprecio.requestFocus();
                    nuevoprecio.selectAll();
                }
            }
        });

        nuevoprecio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // count tracks edits after the decimal point: typing "." sets it to 0 and then
                // each change increments it. When it reaches 2, a LengthFilter locks the length at
                // the current text. For example "12." gives 1, "12.5" gives 2, and "12.55" locks
                // at 5 characters, so two decimals fit.
                if (arg0.length() > 0) {
                    String str = nuevoprecio.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }

                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                nuevoprecio.setFilters(fArray);
                            }
                            count++;
                        }
                    }
                }


            }
        });

        nuevoprecio.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // A delete key event lowers the counter and swaps the lock for a filter of
                // getMaxEms(), so digits can be typed again after deleting.
                if (i == KeyEvent.KEYCODE_DEL && !nuevoprecio.getText().toString().isEmpty()) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(nuevoprecio.getMaxEms());
                    nuevoprecio.setFilters(fArray);
                    String str = nuevoprecio.getText().toString();
                    if (str.charAt(str.length() - 1) == '.') {
                        count = 1;
                    }
                }
                return false;
            }
        });


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setView(textenter).setTitle("Modificar Precio");
        // An empty placeholder is needed to create the OK button; its real listener is attached in
        // onShow, because a button listener set that way keeps the dialog open when the input is
        // rejected.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                hideKeyboard();
            }
        });

        // Stored in the shared dialog field, which hideKeyboard and the inner confirmation use to
        // dismiss it.
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String inputvalue = nuevoprecio.getText().toString();

                        // An empty or negative price keeps the dialog open with an error on the
                        // field.
                        if (inputvalue.isEmpty() || (Double.parseDouble(inputvalue) < 0)) {
                            nuevoprecio.setError("Debe ingresar una cantidad válida");
                            nuevoprecio.requestFocus();
                        } else {

                            AlertDialog.Builder a;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                a = new AlertDialog.Builder(Wizard_order_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                            } else {
                                a = new AlertDialog.Builder(Wizard_order_2_pro.this);
                            }
                            a.setMessage("¿Confirma el nuevo precio establecido?");
                            a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    changePriceList(inputvalue);
                                    dialog.dismiss();
                                    hideKeyboard();
                                }
                            });
                            a.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.cancel();
                                    hideKeyboard();
                                }
                            });

                            AlertDialog d = a.create();
                            d.show();

                        }

                    }
                });
            }
        });
        Window window = dialog.getWindow();
        // Opens the keyboard together with the dialog, since the field already has focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Decimal counters for the quantity field and the three discount fields, used the same way as
     * in the price editor; each dialog resets them when it opens.
     */
    int count, countdto, countdto2, countdto3;

    /**
     * Quantity and discount editor. opcion -1 is a plain entry, 0 a modify and 1 a duplicate. The
     * three discount fields are stored in members so verificar100_v2 and the watchers can reach
     * them. Changing the quantity reloads the automatic discounts for that quantity, and a
     * discount above 99.99 locks the other two at 0.
     */
    public void showSetCantidad(final String cantanterior, final String codigo, final String descipcion, final String descu, final String descu2, final String descu3, final int opcion, final boolean isnew, final String grupo) {
        View textenter = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);
        ((TextView) textenter.findViewById(R.id.descripcion)).setText("(" + (codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo) + ") " + descipcion);
        dto = (EditText) textenter.findViewById(R.id.dto);
        dto2 = (EditText) textenter.findViewById(R.id.dto2);
        dto3 = (EditText) textenter.findViewById(R.id.dto3);


        final TextView tipo = (TextView) textenter.findViewById(R.id.tipo);

        final EditText userinput = (EditText) textenter.findViewById(R.id.cantidad);
        userinput.setText(cantanterior);
        userinput.requestFocus();
        userinput.selectAll();

        // New and duplicated lines get the type label, marked as gift when any discount text
        // contains "100", e.g. "100.0".
        if (isnew || opcion == 1) {
            tipo.setVisibility(View.VISIBLE);

            if (descu.contains("100") || descu2.contains("100") || descu3.contains("100"))
                tipo.setText("Producto Duplicado | REGALO");
        }

        // Filters and texts are set before any watcher is attached, so filling the fields here
        // triggers none of the logic below.
        dto.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto2.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto3.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto.setText(descu);
        dto2.setText(descu2);
        dto3.setText(descu3);

        userinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    userinput.requestFocus();
                    userinput.selectAll();
                }
            }
        });
        dto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    dto.requestFocus();
                    dto.selectAll();
                }
            }
        });
        dto2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    dto2.requestFocus();
                    dto2.selectAll();
                }
            }
        });
        dto3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    dto3.requestFocus();
                    dto3.selectAll();
                }
            }
        });

        // Permission "1" applies only the 100% field locks to the loaded discounts, without
        // reloading them; permission "0" hides the discount block.
        if (usuario.getPermisos().isP_pedidos_descuento().equals("1")) {
            verificar100_v2(true, cantanterior, grupo);
        } else if (usuario.getPermisos().isP_pedidos_descuento().equals("0")) {
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }

        // Resets the shared counters so a lock left by a previous dialog does not carry over.
        count = -1;
        countdto = countdto2 = countdto3 = -1;

        userinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // After the two-decimal lock, the automatic discounts for the typed quantity are
                // loaded. An emptied field counts as quantity 0, which zeroes and disables all
                // three discounts.
                if (arg0.length() > 0) {
                    String str = userinput.getText().toString();

                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }

                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                userinput.setFilters(fArray);

                            }
                            count++;
                        }
                    }
                    verificar100_v2(false, str, grupo);
                } else {

                    verificar100_v2(false, "0", grupo);
                }
            }
        });

        // Runs for every key event, not only deletes. A delete lowers the counter and lifts the
        // lock, and each key reloads the discounts from the text as it is at that moment.
        userinput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                String str = userinput.getText().toString();
                if (i == KeyEvent.KEYCODE_DEL) {
                    if (!str.isEmpty()) {
                        count--;
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(userinput.getMaxEms());
                        userinput.setFilters(fArray);
                        if (str.charAt(str.length() - 1) == '.') {
                            count = 1;
                        }
                    }
                }


                verificar100_v2(false, str, grupo);


                return false;
            }
        });

        dto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                if (arg0.length() > 0) {
                    String str = dto.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto = 0;
                    }

                    if (countdto >= 0) {
                        if (str.contains(".")) {
                            if (countdto == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                dto.setFilters(fArray);
                            }
                            countdto++;
                        }
                    }

                    // A value above 100 loses its last character and goes through the watcher
                    // again. Typing "101" becomes "10", because this watcher runs once more for
                    // the shortened text.
                    String txt = dto.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if (Double.parseDouble(txt) > 100) {
                        txt = txt.substring(0, dto.length() - 1);
                        dto.setText(txt);
                        dto.selectAll();
                        txt = dto.getText().toString();
                    }
                    // Over 99.99 means 100%, a gift line. The other two fields are set to 0 before
                    // they are disabled, because setText runs their watchers, which re-enable
                    // fields; the setEnabled(false) calls after them are what stay.
                    if (Double.parseDouble(txt) > 99.99) {
                        dto2.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto2.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion == 1)
                            tipo.setText("Producto Duplicado | REGALO");

                    } else {
                        dto2.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion == 1)
                            tipo.setText("Producto Duplicado");

                    }
                }

            }
        });
        dto.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (i == KeyEvent.KEYCODE_DEL && !dto.getText().toString().isEmpty()) {
                    countdto--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto.getMaxEms());
                    dto.setFilters(fArray);
                    String str = dto.getText().toString();
                    if (str.charAt(str.length() - 1) == '.') {
                        countdto = 1;
                    }
                }

                return false;
            }
        });

        dto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Same two-decimal lock and 100% rule as the first discount field, with the roles
                // of the fields exchanged.
                if (arg0.length() > 0) {
                    String str = dto2.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto2 = 0;
                    }

                    if (countdto2 >= 0) {
                        if (str.contains(".")) {
                            if (countdto2 == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                dto2.setFilters(fArray);

                            }
                            countdto2++;
                        }
                    }


                    String txt = dto2.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if (Double.parseDouble(txt) > 100) {
                        txt = txt.substring(0, dto2.length() - 1);
                        dto2.setText(txt);
                        dto2.selectAll();
                        txt = dto2.getText().toString();
                    }
                    if (Double.parseDouble(txt) > 99.99) {
                        dto.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion == 1)
                            tipo.setText("Producto Duplicado | REGALO");
                    } else {
                        dto.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion == 1)
                            tipo.setText("Producto Duplicado");
                    }
                }
            }
        });
        dto2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (i == KeyEvent.KEYCODE_DEL && !dto2.getText().toString().isEmpty()) {
                    countdto2--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto2.getMaxEms());
                    dto2.setFilters(fArray);
                    String str = dto2.getText().toString();
                    if (str.charAt(str.length() - 1) == '.') {
                        countdto2 = 1;
                    }
                }
                return false;
            }
        });

        dto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Same rules again for the third discount field.
                if (arg0.length() > 0) {
                    String str = dto3.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto3 = 0;
                    }

                    if (countdto3 >= 0) {
                        if (str.contains(".")) {
                            if (countdto3 == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                dto3.setFilters(fArray);

                            }
                            countdto3++;
                        }
                    }
                    String txt = dto3.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if (Double.parseDouble(txt) > 100) {
                        txt = txt.substring(0, dto3.length() - 1);
                        dto3.setText(txt);
                        dto3.selectAll();
                        txt = dto3.getText().toString();
                    }
                    if (Double.parseDouble(txt) > 99.99) {
                        dto.setText(String.valueOf(0));
                        dto2.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto2.setEnabled(false);
                        if (isnew || opcion == 1)
                            tipo.setText("Producto Duplicado | REGALO");
                    } else {
                        dto.setEnabled(true);
                        dto2.setEnabled(true);
                        if (isnew || opcion == 1)
                            tipo.setText("Producto Duplicado");
                    }
                }
            }
        });
        dto3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (i == KeyEvent.KEYCODE_DEL && !dto3.getText().toString().isEmpty()) {
                    countdto3--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(dto3.getMaxEms());
                    dto3.setFilters(fArray);
                    String str = dto3.getText().toString();
                    if (str.charAt(str.length() - 1) == '.') {
                        countdto3 = 1;
                    }
                }
                return false;
            }
        });

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setView(textenter).setTitle("Ingresar Cantidad");
        // Placeholder again; onShow attaches the real OK handler so a rejected quantity keeps the
        // dialog open.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            // Cancel also reopens the scanner in barcode mode, so one scan after another
            // continues.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                hideKeyboard();
                if (pedircodigo)
                    showCodeBar();
            }
        });


        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Kept in a field because the confirmation dialog's listener reads it
                        // after this click handler has returned.
                        inputvalue = userinput.getText().toString();
                        boolean show = true;
                        // Empty text, a lone "." or a negative number is rejected with an error on
                        // the field and a toast.
                        if (inputvalue.isEmpty() || inputvalue.equals(".") || (Double.parseDouble(inputvalue) < 0)) {

                            userinput.setError("Debe ingresar una cantidad válida");
                            userinput.requestFocus();

                        } else {
                            show = false;
                            try {
                                // A non-zero quantity with discounts unchanged from what the
                                // dialog opened with is saved right away. Changed discounts need
                                // confirmation, and "No" closes the dialog without saving
                                // anything. A zero quantity is saved with the field values, which
                                // verificar100_v2 has set to zero.
                                if (Double.parseDouble(inputvalue) != 0) {
                                    if (descu.equals(dto.getText().toString()) &&
                                            descu2.equals(dto2.getText().toString()) &&
                                            descu3.equals(dto3.getText().toString())) {

                                        onPossitiveButtonClick(inputvalue, descu, descu2, descu3, opcion);
                                        dialog.dismiss();
                                        hideKeyboard();
                                        if (pedircodigo) {
                                            showCodeBar();
                                        }
                                    } else {
                                        AlertDialog.Builder a;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            a = new AlertDialog.Builder(Wizard_order_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                                        } else {
                                            a = new AlertDialog.Builder(Wizard_order_2_pro.this);
                                        }
                                        a.setMessage("¿Confirma los nuevos descuentos establecidos?");
                                        a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(), opcion);
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo)
                                                    showCodeBar();
                                            }
                                        });
                                        a.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo)
                                                    showCodeBar();
                                            }
                                        });

                                        AlertDialog d = a.create();
                                        d.show();
                                    }
                                } else {
                                    onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(), opcion);
                                    dialog.dismiss();
                                    hideKeyboard();
                                    if (pedircodigo)
                                        showCodeBar();
                                }
                            } catch (Exception e) {
                                // A parse failure is only logged; the dialog stays open and no
                                // toast appears, because show was already false.
                                Log.e("Wizard2", "No se pudo convertir a entero");
                            }
                        }

                        if (show)
                            Toast.makeText(Wizard_order_2_pro.this, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });


        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    String inputvalue;
    EditText dto, dto2, dto3;

    /**
     * Quantity 0 disables the three discount fields and sets them to "0.0". Otherwise, unless ini
     * is true, it loads the automatic discounts for this customer, group and quantity from the
     * database and writes them into the fields. Then the first field equal to 100 stays editable
     * and the rest lock; for example {0, 100, 0} leaves only dto2 editable. Any parse failure,
     * such as an empty field, sets all three to "0.0" and leaves the enable states unchanged.
     */
    public void verificar100_v2(boolean ini, String cant, String grupo) {
        try {

            double cantidad = Double.parseDouble(cant);
            if (cantidad == 0) {
                dto.setEnabled(false);
                dto2.setEnabled(false);
                dto3.setEnabled(false);
                dto.setText(String.valueOf(0.0));
                dto2.setText(String.valueOf(0.0));
                dto3.setText(String.valueOf(0.0));

            } else {
                double d0 = Double.parseDouble(dto.getText().toString());
                double d1 = Double.parseDouble(dto2.getText().toString());
                double d2 = Double.parseDouble(dto3.getText().toString());

                if (!ini) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                    double[] desc = databaseHelper.getDescuentos(cliente, grupo, cantidad);
                    d0 = desc[0];
                    d1 = desc[1];
                    d2 = desc[2];
                    dto.setText(String.valueOf(d0));
                    dto2.setText(String.valueOf(d1));
                    dto3.setText(String.valueOf(d2));
                }


                if (d0 == 100) {
                    dto.setEnabled(true);
                    dto2.setEnabled(false);
                    dto3.setEnabled(false);
                } else if (d1 == 100) {
                    dto.setEnabled(false);
                    dto2.setEnabled(true);
                    dto3.setEnabled(false);
                } else if (d2 == 100) {
                    dto.setEnabled(false);
                    dto2.setEnabled(false);
                    dto3.setEnabled(true);
                } else {
                    dto.setEnabled(true);
                    dto2.setEnabled(true);
                    dto3.setEnabled(true);
                }
            }
        } catch (Exception e) {
            Log.e("Wizard2", "verificar100_v2: " + e.toString());
            dto.setText(String.valueOf(0.0));
            dto2.setText(String.valueOf(0.0));
            dto3.setText(String.valueOf(0.0));
        }
    }

    /**
     * Hides the keyboard for the dialog last stored in the shared field and for the activity
     * window.
     */
    public void hideKeyboard() {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Applies a new list price to the product on the pressed card, and only when the formatted
     * price differs from the card's. The three discounts cascade: price 100 with 10% and 5% gives
     * 90 and then 85.5, a discount amount of 14.5. With no 100% discount, the IVA percentage of
     * the net amount and the internal taxes are added, where -1 means absent. With IVA 21 that
     * adds 17.955 before rounding. Any 100% discount leaves the final price at 0. The product is
     * marked as price-modified and then copied into OrderItems.
     */
    public void changePriceList(String preciolista) {
        String s = HelperApp.verificarDecimal(preciolista);
        TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        final TextView card_preciolista = (TextView) currentView.findViewById(R.id.preciolista);

        if (!card_preciolista.getText().toString().equals("$" + HelperApp.getFormatMonto(Double.parseDouble(s)))) {
            String identifierValue = identifier.getText().toString();

            int positionArray = 0;
            double aux, pre, sumdes, iva_imp;
            for (ProductModel d : adapter.getItems()) {
                if (d.getName() != null) {
                    if (d.getIdentificador() != null) {
                        if (d.getIdentificador().equals(identifierValue)) {
                            pre = HelperApp.getRound(Double.parseDouble(s));
                            double descuento = d.getDescuento1();
                            double descuento2 = d.getDescuento2();
                            double descuento3 = d.getDescuento3();
                            aux = pre - ((pre * descuento) / 100);
                            aux = aux - ((aux * descuento2) / 100);
                            aux = aux - ((aux * descuento3) / 100);
                            aux = HelperApp.getRound(aux);
                            sumdes = pre - aux;

                            // The label holds the discount amount, then " | " before the first
                            // non-zero percentage and "+" between later ones, e.g. "$" + 14.5
                            // formatted + " | 10%+5%".
                            String des = "$" + HelperApp.getFormatMonto(sumdes) +
                                    (descuento == 0 ? "" :
                                            " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                    (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                    (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")
                                    );
                            iva_imp = 0;
                            if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                                aux = pre - sumdes;
                                if (d.getIva() != -1) {
                                    iva_imp = HelperApp.getRound((pre - sumdes) * d.getIva() / 100);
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
                            d.setModifprecio(1);
                            d.setIva_importe(String.valueOf(iva_imp));


                            ((TextView) currentView.findViewById(R.id.preciolista)).setText("$" + HelperApp.getFormatMonto(Double.parseDouble(s)));
                            ((TextView) currentView.findViewById(R.id.card_description)).setText("$" + HelperApp.getFormatMonto(aux));
                            ((TextView) currentView.findViewById(R.id.descuentos)).setText(des);
                            currentView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                            // positionArray counts every row, including those skipped for a null
                            // name, so it stays equal to the list index of d.
                            adapter.getItems().set(positionArray, d);
                            updateItems(OrderItems, d, true);
                            break;
                        }
                    }
                }
                positionArray++;
            }
        }
    }

    /**
     * Saves the quantity dialog for the product on currentView, or hands off to the barcode path
     * while pedircodigo is set. A duplicate (opcion 1) saves a new copy and leaves the original
     * row untouched. Quantity "0" takes the line back out of the count and resets its discounts to
     * the loaded ones. Any other quantity counts and confirms the line with the entered discounts.
     * The row's price is recomputed like in changePriceList, and the line is written into
     * OrderItems, added if it is missing.
     */
    public void onPossitiveButtonClick(String newCant, String descu, String descu2, String descu3, int opcion) {
        if (!pedircodigo) {

            String s = HelperApp.verificarDecimal(descu);
            String s1 = HelperApp.verificarDecimal(descu2);
            String s2 = HelperApp.verificarDecimal(descu3);

            TextView cant = (TextView) currentView.findViewById(R.id.card_number);
            TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
            String identifierValue = identifier.getText().toString();
            ProductModel paux;

            double pre, aux, sumdes, iva_imp;
            int positionArray = 0;
            for (ProductModel d : adapter.getItems()) {
                if (d.getName() != null) {
                    if (d.getIdentificador() != null) {
                        if (d.getIdentificador().equals(identifierValue)) {
                            String precio;
                            if (opcion == 1) {

                                // The copy's identificador gets "_" plus the current row count,
                                // e.g. "A12" in a 40-row list becomes "A12_40". Its price is
                                // re-read from the customer's price list by base code, or set to
                                // "0" when the customer has no list.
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
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (cur != null)
                                        cur.close();
                                }
                            }
                            double[] desc = {0, 0, 0};
                            try {
                                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                                desc = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));
                                // The line is flagged as discount-modified when the entered
                                // discounts differ from the automatic ones for this group and
                                // quantity, and the card's marker follows. A database failure
                                // leaves the flag unchanged.
                                if ((desc[0] == Double.parseDouble(s) && desc[1] == Double.parseDouble(s1) && desc[2] == Double.parseDouble(s2))) {
                                    d.setModifDto(false);
                                    currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                                } else {
                                    d.setModifDto(true);
                                    currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            boolean isregalo;
                            if (s.contains("100") || s1.contains("100") || s2.contains("100"))
                                isregalo = true;
                            else
                                isregalo = false;


                            if (d.getIsNew()) {
                                TextView tipo = (TextView) currentView.findViewById(R.id.card_tipo);
                                String tipo1 = "Producto Duplicado";
                                String tipo2 = "Producto Duplicado | REGALO";
                                tipo.setText(tipo1);

                                if (isregalo)
                                    tipo.setText(tipo2);

                            }

                            // Defaults come from the itemsOrigin entry with the row's identificador,
                            // or from the row itself when itemsOrigin holds no such entry.
                            paux = d;     //Acceso al objeto no modificado del current producto
                            for (ProductModel o : itemsOrigin) {
                                if (identifierValue.equals(o.getIdentificador())) {
                                    paux = o;
                                    break;
                                }
                            }

                            double descuento = paux.getDescuento1();
                            double descuento2 = paux.getDescuento2();
                            double descuento3 = paux.getDescuento3();

                            //Si es 0
                            boolean pordefecto = newCant.equals("0");
                            // pordefecto is true only for the exact text "0". A counted line is
                            // then taken back out of the badge count, and its card is painted
                            // white again unless it is a duplicate, which has no card yet.
                            if (pordefecto) {

                                if (!d.getEnable().equals("S")) {
                                    //Si el producto estaba contado se descuenta
                                    if (contador_item != 0 && array_count.contains(d.getIdentificador())) {
                                        contador_item--;
                                        array_count.remove(d.getIdentificador());
                                        setCount();
                                    }

                                    d.setEnable("S");
                                    if (opcion != 1)
                                        ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                            } else {
                                //Si no se encuentra el producto en el array
                                if (!array_count.contains(d.getIdentificador())) {
                                    contador_item++;
                                    array_count.add(d.getIdentificador());
                                    setCount();
                                }

                                d.setEnable("N");
                                if (opcion != 1)
                                    ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));

                                try {
                                    descuento = Double.parseDouble(s);
                                    descuento2 = Double.parseDouble(s1);
                                    descuento3 = Double.parseDouble(s2);
                                } catch (Exception e) {
                                    Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
                                }
                            }

                            d.setNumber(HelperApp.verificarDecimal(newCant));

                            if (opcion != 1)
                                cant.setText(HelperApp.verificarDecimal(newCant));

                            pre = HelperApp.getRound(Double.parseDouble(d.getPrice()));

                            try {
                                // The price is recomputed only when quantity is zero or a discount
                                // changed, so an unchanged row keeps its stored figures.
                                if (pordefecto || (d.getDescuento1() != descuento) || (d.getDescuento2() != descuento2) || (d.getDescuento3() != descuento3)) {

                                    aux = pre - ((pre * descuento) / 100);
                                    aux = aux - ((aux * descuento2) / 100);
                                    aux = aux - ((aux * descuento3) / 100);
                                    aux = HelperApp.getRound(aux);
                                    sumdes = pre - aux;
                                    String des = "$" + HelperApp.getFormatMonto(sumdes) +
                                            (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                            (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                            (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")
                                            );

                                    iva_imp = 0;
                                    if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                                        aux = pre - sumdes;
                                        if (d.getIva() != -1) {
                                            iva_imp = HelperApp.getRound((pre - sumdes) * d.getIva() / 100);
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
                            // A duplicate goes right after its original. The adapter is then
                            // rebuilt on the same item list: the old header decoration and
                            // observer are removed first and are attached to the new adapter only
                            // when no filter is active. The paging helper is rebuilt only if one
                            // already existed.
                            if (opcion == 1) {
                                d.setIsNew(true);
                                boolean preview = adapter.getToggleItemViewType();

                                adapter.getItems().add(positionArray + 1, d);

                                if (paginate != null)
                                    paginate.unbind();
                                recycler.removeItemDecoration(headersDecor);
                                if (adapter.isRegisterDataObserver()) {
                                    adapter.unregisterAdapterDataObserver(observer);
                                    adapter.setDataObserver(false);
                                }
                                adapter = new ProductAdapter(-1, adapter.getItems(), mtoggle, cajaproducto, etiquetas, filtros.size() == 0 ? "1" : "", filtros.size() == 0 ? "11" : "", cliente.getBonifica(), cliente, incrementar, 1, modimgprod, isacopio);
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
                                // Removing and re-adding the same object at positionArray keeps it
                                // at its index.
                                adapter.getItems().remove(d);
                                adapter.getItems().add(positionArray, d);
                            }
                            // OrderItems gets the changed line, replacing the one with the same
                            // identificador or appended if it is new; a zero quantity stays in the
                            // list as a line with that quantity.
                            updateItems(OrderItems, d, true);
                            break;
                        }
                    }
                }
                positionArray++;
            }

        } else {
            onPossitiveButtonClickCodeBar(newCant, descu, descu2, descu3, opcion);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void onPossitiveButtonClickFilter(List<String> rubros_checkeds, List<String> subrubros_checkeds, boolean allrubroscheckeds, boolean allsubrubroscheckeds) {
    }

    /**
     * Result of a category dialog. The category named by isrubrofilter gets the checked items,
     * both as its selection and as its query values; the old selection is kept for undo, the
     * button is marked active, and code "3" is added once. Then paging restarts and mode 3
     * reloads.
     */
    public void onPossitiveButtonClickFilterSimpleListString(List<String> items, boolean alllistacheckeds) {
        issearchfilter = 3;
        if (!filtros.contains("3"))
            filtros.add("3");

        // Clearing all backups first means only the category just changed can be restored by
        // quitarUltimoFiltro.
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
                bak_especie_checkeds = new ArrayList<>(especie_checkes);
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
        TOTALPRODUCT = 0;

        new AsyncMapperProduct(Wizard_order_2_pro.this).execute(3);
    }

    /**
     * With filterallcancel set, every filter and every button state is cleared. Otherwise only the
     * category in isrubrofilter is cleared, and code "3" is dropped only when no other category is
     * still active; for example, removing rubro while especie stays active keeps "3". Either way
     * paging restarts and the reload uses the given mode.
     */
    public void onNegativeButtonClickFilter(int opcion) {
        actionMenu.close(true);

        // The first call clears the query if any, the second collapses the box.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        List<ProductModel> zeus = new ArrayList<>();

        if (filterallcancel) {
            inicio = 1;
            hasfilterrubro = false;
            floatingfilter.setColorNormalResId(R.color.colorAccent);
            floatingfilter.setTag(0);
            rubros_checkeds = new ArrayList<>();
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

            inicio = 0;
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

        LIMITEDESDE = 0;
        TOTALPRODUCT = 0;

        new AsyncMapperProduct(Wizard_order_2_pro.this).execute(opcion);
    }

    /**
     * Writes contador_item into the badge layer of the count icon, reusing the BadgeDrawable
     * already in the layer when there is one. mutate keeps the change to this icon instead of the
     * drawable state it may share.
     */
    public void setCount() {
        // The first page can arrive before the menu exists; onCreateOptionsMenu sets the count then.
        if (iconbadge == null) return;
        BadgeDrawable badge;

        Drawable reuse = iconbadge.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }

        badge.setCount(String.valueOf(contador_item));
        iconbadge.mutate();
        iconbadge.setDrawableByLayerId(R.id.ic_badge, badge);
    }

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
        bonificacionsave = 0;
        indexempresa = -1;
        indexdomicilio = -1;
        indexcondicion = -1;

        fechaentrega = "-1";
        comentarios = "-1";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!modo.equals("Editar")) {
            handler.postDelayed(runnable, countsave);
        }
    }

    private Handler handler = new Handler();
    /**
     * Saves the draft only when there are order lines, then schedules itself again, so it repeats
     * until onPause removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (OrderItems.size() > 0)
                guardarReporteManual();
            handler.postDelayed(this, countsave);
        }
    };

    /**
     * The toolbar arrow finishes at once, without the data-loss confirmation in back().
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
     * Confirms every line with a non-"0" quantity that is not yet enabled "N": it marks the line,
     * counts it, and copies it into the adapter list (update false, so absent rows are not added).
     * Then it refreshes the list and saves the draft.
     */
    public void pintarTodo() {

        for (int i = 0; i < OrderItems.size(); i++) {
            if (!OrderItems.get(i).getNumber().equals("0") && !OrderItems.get(i).getEnable().equals("N")) {
                OrderItems.get(i).setEnable("N");
                contador_item++;
                array_count.add(OrderItems.get(i).getIdentificador());
                setCount();
                updateItems(adapter.getItems(), OrderItems.get(i), false);
            }
        }

        adapter.notifyDataSetChanged();
        guardarReporteManual();
    }

    /**
     * Copies OrderItems into the draft as ProductMinModel entries with the customer's bonus and
     * the acopio flag, then saves it under "isacopio" or "pedido" for this screen, customer and
     * user. countshowmsj runs 1, 2, 3, 4, 1, ..., so the last argument is true once every four
     * saves.
     */
    public void guardarReporteManual() {
        if (countshowmsj == 4)
            countshowmsj = 1;
        else
            countshowmsj++;

        if (orderList == null) {
            orderList = new PedidoModel();
        }

        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();

        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
        }

        orderList.setBonifica(cliente.getBonifica());
        orderList.setIsacopio(isacopio);
        orderList.setProductMinModel(productsminmodel.toArray(new ProductMinModel[productsminmodel.size()]));

        helperApp.saveReporte((isacopio ? "isacopio" : "pedido"), orderList, CLASE, idcliente, usuario.getIdentificador(), countshowmsj == 4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Runs after the first page loads. It clears filter codes and merges the lines handed in with
     * OrderItems into the loaded list, and it counts every such line for the badge. A matching
     * line gets the line's quantity, is marked "N", and has its price recomputed when the price or
     * a discount differs. A duplicate line is renamed, e.g. "A12" found at index 5 as the second
     * line becomes "A12_5_1", takes the product's categories, and is inserted after the product.
     * Then the list is shown and paging starts.
     */
    public void postFindProduct() {
        issearchfilter = 0;
        filtros.clear();

        // items, itemsinit and itemFilter are the same list object, so the inserts below change
        // all three.
        List<ProductModel> items = itemsinit;
        itemFilter = itemsinit;

        if (items.size() > 0) {
            //Comprabar si hay productos que ya estan en el pedido para que se cargen los datos del mismo
            if (OrderItems != null) {
                int iCont2 = 0;

                for (ProductModel d : OrderItems) {
                    contador_item++;
                    array_count.add(d.getIdentificador());

                    int iCont3 = 0;
                    for (ProductModel all : itemsinit) {
                        if (d.getIdentificador().equals(all.getIdentificador())) {

                            if (d.getIsNew()) {
                                d.setIdentificador(d.getIdentificador() + "_" + iCont3 + "_" + iCont2);
                                d.setRubro(all.getRubro());
                                d.setSubRubro(all.getSubRubro());
                                d.setEspecie(all.getEspecie());
                                d.setSubEspecie(all.getSubEspecie());
                                // This reassignment only changes the loop variable, so the setters
                                // below update the duplicate line, and the loaded product keeps
                                // its own values.
                                all = d;
                            }

                            all.setNumber(d.getNumber());
                            all.setEnable("N");
                            try {
                                double descuento = d.getDescuento1();
                                double descuento2 = d.getDescuento2();
                                double descuento3 = d.getDescuento3();

                                if (!all.getPrice().equals(d.getPrice()) || all.getDescuento1() != descuento || all.getDescuento2() != descuento2 || all.getDescuento3() != descuento3) {

                                    double pre = Double.parseDouble(d.getPrice());
                                    double aux = pre - ((pre * descuento) / 100);
                                    aux = aux - ((aux * descuento2) / 100);
                                    aux = aux - ((aux * descuento3) / 100);
                                    aux = HelperApp.getRound(aux);

                                    double sumdes = pre - aux;

                                    String des = "$" + HelperApp.getFormatMonto(sumdes) +
                                            (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                            (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                            (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")
                                            );

                                    double iva_imp = 0;
                                    if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                                        aux = pre - sumdes;
                                        if (all.getIva() != -1) {
                                            iva_imp = HelperApp.getRound((pre - sumdes) * all.getIva() / 100);
                                            aux += iva_imp;
                                        }
                                        if (all.getImpinternos() != -1) {
                                            aux += all.getImpinternos();
                                        }
                                    }

                                    String precio = String.valueOf(HelperApp.getRound(aux));

                                    all.setPrice(d.getPrice());
                                    all.setDescuentos(des);
                                    all.setDescription(precio);
                                    all.setDescuento1(descuento);
                                    all.setDescuento2(descuento2);
                                    all.setDescuento3(descuento3);

                                    all.setModifDto(d.getModifDto());
                                    all.setModifprecio(d.getModifprecio());
                                    all.setIva_importe(String.valueOf(iva_imp));
                                }
                            } catch (Exception e) {
                                Log.e("Wizard2", "postfindproduct: no se pudo cargar los descuentos. " + e.toString());
                            }

                            // A duplicate goes in right after the product it copies, in both the
                            // shown list and itemsOrigin.
                            if (d.getIsNew() && !items.contains(d)) {

                                items.add(iCont3 + 1, d);
                                itemsOrigin.add(iCont3 + 1, d);
                            }
                            break;
                        }
                        iCont3++;
                    }
                    iCont2++;
                }
            }
            lManager = new LinearLayoutManager(this);
            recycler.setLayoutManager(lManager);

            refresProducts(items);
            activateFilter();

            if (paginate != null)
                paginate.unbind();

            // The paging helper is built after the first list is shown, with loading cleared so
            // the first onLoadMore call can start.
            loading = false;
            paginate = Paginate.with(recycler, this)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                    .build();

            showPrimerUso();
        } else {
            AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }

            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    back();
                }
            });

            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(new HelperApp(this).getFontText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                itemsearch.setVisible(true);
                bol_showadd = true;
                array_count = new ArrayList<>();
                OrderItems = data.getParcelableArrayListExtra("productos");
                contador_item = OrderItems.size();

                LIMITEDESDE = 0;
                TOTALPRODUCT = 0;

                //Al volver de la pantalla siguiente se recargan los productos
                new AsyncMapperProduct(Wizard_order_2_pro.this).execute(5);

            } else if (requestCode == BARCODE_READER_REQUEST_CODE && data != null) {
                pedircodigo = true;
                String code = data.getStringExtra("code");

                buscarProducto(code);
            } else {
                pedircodigo = false;
                if (requestCode == VOLCADO_REQUEST_CODE) {
                    if (data != null) {
                        productvolcado = data.getParcelableArrayListExtra("productos");

                        if (estado.getText().toString().contains("Filtros Activos")) {
                            LIMITEDESDE = 0;
                            TOTALPRODUCT = 0;

                            filterallcancel = true;
                            onNegativeButtonClickFilter(6);
                            filterallcancel = false;
                        } else {
                            addProductVolcado();
                        }
                    }
                }
            }
        } else {
            if (requestCode == 1) {
                if (data != null)
                    OrderItems = data.getParcelableArrayListExtra("productos");
            }
            pedircodigo = false;
        }
    }

    /**
     * Opens the scanner; its reply arrives in onActivityResult under BARCODE_READER_REQUEST_CODE.
     */
    public void showCodeBar() {
        Intent i = new Intent(getApplicationContext(), BarCodeActivity.class);
        i.putExtra("barcode", true);
        startActivityForResult(i, BARCODE_READER_REQUEST_CODE);
    }

    /**
     * Releases the tone generator after the tone's duration, so each scan's generator is freed.
     */
    private void liberarTono(final ToneGenerator tono, int duracion) {
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                tono.release();
            }
        }, duracion);
    }

    /**
     * Looks a scanned code up in the database. The result's first entry is the identificador and
     * the second is passed as the quantity shown first. The product is searched for in the shown
     * rows, then in the order lines, then in the database. Each later hit is appended to the
     * adapter list so currentPosition points at it. A hit beeps and opens the quantity dialog. A
     * miss, or an empty result, beeps differently, shows the code and reopens the scanner.
     */
    public void buscarProducto(final String code) {
        ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        String[] product = databaseHelper.findProductForCodeBar(code);
        boolean find = false;
        currentPosition = 0;

        if (product.length != 0) {
            for (ProductModel d : adapter.getItems()) {
                if (d.getIdentificador().equals(product[0])) {
                    currentProduct = d;
                    find = true;
                    break;
                }
                currentPosition++;
            }

            if (!find) {
                for (ProductModel d : OrderItems) {
                    if (d.getIdentificador().equals(product[0])) {
                        find = true;
                        currentProduct = d;
                        adapter.getItems().add(d);
                        currentPosition = adapter.getItems().size() - 1;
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
                    currentPosition = adapter.getItems().size() - 1;
                }
            }

            if (find) {
                toneGen1.startTone(21, 150);
                liberarTono(toneGen1, 150);
                showSetCantidad(product[1], currentProduct.getIdentificador(), currentProduct.getName(), String.valueOf(currentProduct.getDescuento1()), String.valueOf(currentProduct.getDescuento2()), String.valueOf(currentProduct.getDescuento3()), -1, currentProduct.getIsNew(), currentProduct.getGrupoDto());
            }
        }

        if (!find) {
            toneGen1.startTone(97, 200);
            liberarTono(toneGen1, 200);
            AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }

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
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(new HelperApp(this).getFontText());
        }
    }

    /**
     * Saves the quantity dialog for a scanned product, which may have no card on screen. Defaults
     * come from a fresh database mapping of currentProduct, and the rules for zero and non-zero
     * quantities match onPossitiveButtonClick. The whole list is refreshed at the end because no
     * single card view was updated.
     */
    public void onPossitiveButtonClickCodeBar(String newCant, String descu, String descu2, String descu3, int opcion) {

        String s = HelperApp.verificarDecimal(descu);
        String s1 = HelperApp.verificarDecimal(descu2);
        String s2 = HelperApp.verificarDecimal(descu3);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        Cursor cu = databaseHelper.getProductId(cliente, currentProduct.getIdentificador(), false);
        ProductModel paux = ProductModel.mapper(cu, this, cliente.getListaPre()).get(0);
        boolean modf = false;
        double pre, aux, sumdes, iva_imp;

        double descuento = paux.getDescuento1();
        double descuento2 = paux.getDescuento2();
        double descuento3 = paux.getDescuento3();

        //Si es 0
        boolean pordefecto = newCant.equals("0");
        if (pordefecto) {

            if (!currentProduct.getEnable().equals("S")) {
                //Si el producto estaba contado se descuenta
                if (contador_item != 0 && array_count.contains(currentProduct.getIdentificador())) {
                    contador_item--;
                    array_count.remove(currentProduct.getIdentificador());
                    setCount();
                }

                currentProduct.setEnable("S");
                // The card is looked up by adapter position and is null when scrolled off screen,
                // in which case only the data changes.
                View card = recycler.getLayoutManager().findViewByPosition(currentPosition);
                if (opcion != 1 && card != null)
                    ((CardView) card.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            //Si no se encuentra el producto en el array
            if (!array_count.contains(currentProduct.getIdentificador())) {
                contador_item++;
                array_count.add(currentProduct.getIdentificador());
                setCount();
            }

            currentProduct.setEnable("N");

            try {
                descuento = Double.parseDouble(s);
                descuento2 = Double.parseDouble(s1);
                descuento3 = Double.parseDouble(s2);
            } catch (Exception e) {
                Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
            }
            // A non-zero quantity always marks the line as discount-modified here, unlike the card
            // path, which compares against the automatic discounts.
            modf = true;
        }

        currentProduct.setNumber(HelperApp.verificarDecimal(newCant));

        pre = HelperApp.getRound(Double.parseDouble(currentProduct.getPrice()));

        try {
            if (pordefecto || (currentProduct.getDescuento1() != descuento) || (currentProduct.getDescuento2() != descuento2) || (currentProduct.getDescuento3() != descuento3)) {
                //Aplica descuento 1
                aux = pre - ((pre * descuento) / 100);
                //Aplica descuento 2 sobre el resultado del descuento 1
                aux = aux - ((aux * descuento2) / 100);
                //Aplica descuento 3 sobre el resultado del descuento 1 y 2
                aux = aux - ((aux * descuento3) / 100);
                aux = HelperApp.getRound(aux);


                sumdes = pre - aux;

                String des = "$" + HelperApp.getFormatMonto(sumdes) +
                        (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                        (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                        (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")
                        );

                iva_imp = 0;
                if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                    aux = pre - sumdes;
                    if (currentProduct.getIva() != -1) {
                        iva_imp = HelperApp.getRound((pre - sumdes) * currentProduct.getIva() / 100);
                        aux += iva_imp;
                    }
                    if (currentProduct.getImpinternos() != -1) {
                        aux += currentProduct.getImpinternos();
                    }
                }

                String precio = String.valueOf(HelperApp.getRound(aux));

                currentProduct.setDescuentos(des);
                currentProduct.setDescription(precio);
                currentProduct.setDescuento1(descuento);
                currentProduct.setDescuento2(descuento2);
                currentProduct.setDescuento3(descuento3);
                currentProduct.setModifDto(modf);
                currentProduct.setIva_importe(String.valueOf(iva_imp));

            }
        } catch (Exception e) {
            Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.toString());
        }

        updateItems(OrderItems, currentProduct, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        if (TOTALPRODUCT > adapter.getItemCount() && HelperApp.isOnline(this)) {
            loading = true;

            new AsyncMapperProduct(this).execute(-1);
        }
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        if (TOTALPRODUCT <= adapter.getItemCount()) {
            return true;
        }
        return false;
    }


    /**
     * Maps the server arrays into products for this customer's price list and version. A mapped
     * product whose identificador equals an order line's is replaced in place by that line object,
     * so the line's quantity and prices show on the card.
     */
    public List<ProductModel> getItemsFilter(JSONArray jsonproducto, JSONArray jsondliapr, JSONArray jsonstock, JSONArray jsondtoauto) {

        List<ProductModel> retorno = ProductModel.mapper(jsonproducto, jsondliapr, jsonstock, jsondtoauto, cliente.getListaPre(), cliente.getVersion());

        for (ProductModel pm : OrderItems) {
            for (int i = 0; i < retorno.size(); i++) {

                String id = pm.getIdentificador();
                boolean contains = retorno.get(i).getIdentificador().contains("_");
                if (retorno.get(i).getIdentificador().equals(id) || ((pm.isnew && contains) && retorno.get(i).getIdentificador().equals(id.substring(0, id.indexOf("_"))))) {
                    retorno.remove(retorno.get(i));
                    retorno.add(i, pm);
                }
            }
        }

        return retorno;
    }

    /**
     * The first call creates the adapter, the sticky-header decoration and the observer that
     * invalidates the headers. Later calls keep the adapter and only swap its items. Headers and
     * observer stay attached only while filtros is empty, and the adapter gets "1" and "11" in
     * that case and empty strings otherwise.
     */
    public void refresProducts(List<ProductModel> items) {
        boolean hasfilter = (filtros.size() == 0);

        if (adapter == null) {

            adapter = new ProductAdapter(-1, items, mtoggle, cajaproducto, etiquetas, hasfilter ? "1" : "", hasfilter ? "11" : "", cliente.getBonifica(), cliente, incrementar, 1, modimgprod, isacopio);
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

        } else {//remover la orden de origen
            // Clears the adapter's paging values before deciding whether to restore them.
            adapter.setCantidadPaginacionyOrden("", "");
            recycler.removeItemDecoration(headersDecor);
            if (adapter.isRegisterDataObserver()) {
                adapter.unregisterAdapterDataObserver(observer);
                adapter.setDataObserver(false);
            }
            if (hasfilter) {
                adapter.setCantidadPaginacionyOrden("1", "11");

                //volver a agregar el decorator si se reseto los filtros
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
     * Puts p into the list in place of the entry with the same identificador, or appends it when
     * none matches and update is true. With update false an absent product is left out, which
     * pintarTodo relies on to avoid adding rows to the catalog.
     */
    public void updateItems(List<ProductModel> lista, ProductModel p, boolean update) {
        boolean load = false;
        for (int i = 0; i < lista.size(); i++) {
            String id = p.getIdentificador();

            boolean contains = lista.get(i).getIdentificador().contains("_");
            if (lista.get(i).getIdentificador().equals(id) || ((p.isnew && contains) && lista.get(i).getIdentificador().equals(id.substring(0, id.indexOf("_"))))) {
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
     * Bare holder for the paging footer row.
     */
    static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies the footer row Paginate shows while a page loads; nothing is bound into it.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_more_recyclerview, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }
    }


    /**
     * Minimum horizontal travel and speed for a fling, in the units MotionEvent and
     * GestureDetector report.
     */
    static final int SWIPE_MIN_DISTANCE = 120;
    static final int SWIPE_THRESHOLD_VELOCITY = 200;
    static final String LEFT = "left";
    static final String RIGHT = "right";

    /**
     * Turns touches on the list into tap, long-press and fling callbacks for the row under the
     * finger. onInterceptTouchEvent returns false, so the list keeps scrolling normally.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;
        public Context _context;


        public interface ClickListener {
            void onClick(View view, int position);

            void onLongClick(View view, int position);

            void onFling(View view, int position, String orientacion);
        }


        public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            _context = context;
            this.clickListener = clickListener;
            // A long press in the rightmost band of the list, the width getPixelofWidth(100)
            // returns, is ignored. A fling counts only when horizontal travel beats vertical and
            // passes both thresholds, and when it starts and ends on the same row; it reports
            // RIGHT or LEFT by the sign of the travel.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onClick(child, recyclerView.getChildPosition(child));
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null)
                        if (e.getX() < recyclerView.getWidth() - new HelperApp(_context).getPixelofWidth(100))
                            clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    super.onLongPress(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    try {
                        final View view1 = recyclerView.findChildViewUnder(e1.getX(), e1.getY());
                        final View view2 = recyclerView.findChildViewUnder(e2.getX(), e2.getY());
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                if (diffX > 0) {
                                    int pos1 = recyclerView.getChildPosition(view1);
                                    int pos2 = recyclerView.getChildPosition(view2);
                                    if (pos1 == pos2)
                                        clickListener.onFling(view1, pos1, RIGHT);
                                } else {
                                    int pos1 = recyclerView.getChildPosition(view1);
                                    int pos2 = recyclerView.getChildPosition(view2);
                                    if (pos1 == pos2)
                                        clickListener.onFling(view1, pos1, LEFT);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.e("Wizard2", e.toString());
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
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
    }

    /**
     * Row options entry point: stores the card as currentView, then opens the full menu for
     * products in the order or the short one otherwise.
     */
    public void showOptions(View view, ProductModel d, String cant) {
        currentView = view;
        if (d.getEnable().equals("N"))
            showPreviewCantidad(cant, d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), d.getIsNew(), Double.parseDouble(d.getPrice()), d.getGrupoDto(), d.getCod_alfa());
        else
            showPreviewCantidad2(cant, d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), -1, d.getIsNew(), Double.parseDouble(d.getPrice()), d.getGrupoDto(), d.getCod_alfa());
    }

    /**
     * Shows the first-use guide once, using a flag in the "patron" preferences.
     */
    public void showPrimerUso() {
        SharedPreferences pref = getSharedPreferences("patron", 0);
        if (pref.getBoolean("primeruso_pantalla_v1", true)) {
            HelperApp.showDialogPrimerUsoPantalla2(this);
            pref.edit().putBoolean("primeruso_pantalla_v1", false).apply();
        }
    }


    /**
     * Short menu for products not yet in the order: [modify] alone, or [modify, discounts] with
     * discount permission outside acopio. Position 0 opens the quantity dialog with opcion 0; any
     * other position opens the discount view.
     */
    public void showPreviewCantidad2(final String cant, final String identificador, final String name, final String descuento1,
                                     final String descuento2, final String descuento3, final int opcion, final boolean isnew, final double preciolista, final String grupo, final String codigoalfa) {
        String cancelar = getString(R.string.dialog_opcio_producto_modificar);
        String edits = getString(R.string.dialog_opcio_producto_modificar2);
        String descuentos = getString(R.string.dialog_opcio_producto_descuentos);
        arrayOptions = new String[]{cancelar};
        if (!usuario.getPermisos().isP_pedidos_descuento().equals("0") && !isacopio) {
            arrayOptions = new String[]{edits, descuentos};
        }

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = null;
        alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(Wizard_order_2_pro.this, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int opcion) {
                        if (opcion == 0) {
                            showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew, grupo);
                        } else {
                            //Descuentos
                            showDescuentos(grupo, identificador, name, codigoalfa, preciolista, cant);
                        }
                    }
                });

        android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();


    }

    /**
     * Undoes the most recent filter code in filtros and reloads with that filter's mode. For "3",
     * the last changed category goes back to its backup, or that category is dropped through
     * onNegativeButtonClickFilter when the backup is empty. For "4" and "5", the toggle flips
     * back. lastfilter makes the next activateFilter call hide the link, since only one step can
     * be undone.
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

                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(1);
                    break;

                case "2":
                    filtros.remove("2");
                    floatingfilterstock.setImageResource(R.mipmap.con_stock);
                    floatingfilterstock.setColorNormalResId(R.color.colorAccent);
                    floatingfilterstock.setLabelText("Filtrar por stock");
                    number_stock = 0;
                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(2);
                    break;

                // Code "3" stays in filtros here because a restored selection still filters;
                // onNegativeButtonClickFilter removes it when no category remains.
                case "3":
                    inicio = 0;
                    switch (isrubrofilter) {
                        case 0:
                            rubros_checkeds = new ArrayList<>(bak_rubros_checkeds);
                            sql_rubros = new ArrayList<>(bak_rubros_checkeds);

                            if (bak_rubros_checkeds.size() == 0) {
                                onNegativeButtonClickFilter(4);
                                hasfilterrubro = false;
                            } else
                                new AsyncMapperProduct(Wizard_order_2_pro.this).execute(3);
                            break;

                        case 1:
                            subrubros_checkeds = new ArrayList<>(bak_subrubros_checkeds);
                            sql_subrubros = new ArrayList<>(bak_subrubros_checkeds);

                            if (bak_subrubros_checkeds.size() == 0) {
                                onNegativeButtonClickFilter(4);
                                hasfiltersubrubro = false;
                            } else
                                new AsyncMapperProduct(Wizard_order_2_pro.this).execute(3);

                            break;
                        case 2:
                            especie_checkes = new ArrayList<>(bak_especie_checkeds);
                            sql_especies = new ArrayList<>(bak_especie_checkeds);
                            if (bak_especie_checkeds.size() == 0) {
                                onNegativeButtonClickFilter(4);
                                hasfilterespecie = false;
                            } else
                                new AsyncMapperProduct(Wizard_order_2_pro.this).execute(3);
                            break;

                        case 3:
                            subespecies_checkes = new ArrayList<>(bak_subespecies_checkeds);
                            sql_subespecies = new ArrayList<>(bak_subespecies_checkeds);
                            if (bak_subespecies_checkeds.size() == 0) {
                                onNegativeButtonClickFilter(4);
                                hasfiltersubespecie = false;
                            } else
                                new AsyncMapperProduct(Wizard_order_2_pro.this).execute(3);
                            break;
                    }

                    break;
                case "4":
                    filtros.remove("4");
                    estrella = !estrella;
                    floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                    floatingalphabetic.setImageResource(R.mipmap.star_off);
                    new AsyncMapperProduct(this).execute(1);
                    break;
                case "5":
                    filtros.remove("5");
                    maspedidos = !maspedidos;
                    floatingnumeric.setColorNormalResId(R.color.colorAccent);
                    new AsyncMapperProduct(Wizard_order_2_pro.this).execute(1);
                    break;
            }
        } else {
            // With nothing to remove, only the status line and links are refreshed.
            inicio = 0;
            activateFilter();
        }
    }

    /**
     * Shows the discount view that helperApp builds. On OK, getDataDescuento gives four strings:
     * the quantity and the three discounts. If all four are empty, a toast appears and the dialog
     * stays open; otherwise they are saved through onPossitiveButtonClick as a plain entry.
     */
    public void showDescuentos(String grupo, final String codigo, String name, final String codigoalfa, final double preciolista, final String cant) {

        View listview = helperApp.showDescuentos(cliente, grupo, codigo, name, codigoalfa, preciolista, cajaproducto, etiquetas, cant);


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }


        builder.setView(listview).setTitle(getString(R.string.dialog_descuentos_titulo));
        builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton(getString(R.string.dialog_descuentos_btn2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog diag = builder.create();
        diag.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = diag.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String[] descuentos = helperApp.getDataDescuento();


                        if (descuentos[0].equals("") && descuentos[1].equals("") && descuentos[2].equals("") && descuentos[3].equals("")) {
                            Toast.makeText(Wizard_order_2_pro.this, getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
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
     * Loads one page of products off the UI thread. The result is [mode, products], or [-2] when
     * offline, and onPostExecute decides by the mode what the new list replaces.
     */
    private class AsyncMapperProduct extends AsyncTask<Integer, Void, List<Object>> {

        Context context;

        public AsyncMapperProduct(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public List<Object> doInBackground(Integer... param) {
            List<Object> retorno = new ArrayList<>();
            if (HelperApp.isOnline(Wizard_order_2_pro.this)) {
                // The mode passed to execute is sent back as the first element so onPostExecute
                // knows which branch to run.
                retorno.add(param[0]);
                retorno.add(buscarProductosOnLine());
            } else {
                retorno.add(-2);
            }

            return retorno;
        }

        @Override
        public void onPostExecute(List<Object> result) {
            switch ((int) result.get(0)) {
                case -2:
                    Toast.makeText(Wizard_order_2_pro.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                    break;
                // Next page: appended to the adapter, the origin list, the copies and itemFilter,
                // then loading is cleared so Paginate can ask again.
                case -1: //paginación
                    List<ProductModel> items2 = (List<ProductModel>) result.get(1);

                    adapter.add(items2);
                    itemsOrigin.addAll(items2);
                    addAllCopy((List<ProductModel>) result.get(1));
                    activateFilter();
                    itemFilter.addAll(items2);
                    loading = false;
                    break;
                // First load: the list becomes the base list, postFindProduct merges the handed-in
                // lines, and a non-zero "pantalla" extra skips straight to the detail screen in
                // "Enviar" mode with the caller's data.
                case 0: //primer carga
                    inicio = 1;
                    itemsinit = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    postFindProduct();

                    if (itemsinit.size() != 0)
                        setCount();

                    //Si se pidió otra pantalla se pasa directamente al detalle
                    int pantalla = i.getIntExtra("pantalla", 0);
                    if (pantalla != 0) {

                        Intent intent = new Intent(context, Wizard_order_3_det.class);
                        intent.putParcelableArrayListExtra("productos min", i.getParcelableArrayListExtra("productos min"));
                        intent.putExtra("pedido", (Parcelable) i.getParcelableExtra("pedido"));
                        intent.putExtra("cliente", cliente);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("mode", "Enviar");
                        intent.putExtra("isacopio", isacopio);
                        intent.putExtra("pantalla", pantalla);
                        startActivity(intent);
                    }

                    break;
                // Search, star, most-ordered, stock, category and reset loads all replace the
                // shown list and its snapshots; they differ only in the order of those steps.
                case 1: //Búsqueda, estrella o más pedidos
                    refresProducts((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    //Para poder saber cual producto es el original
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    break;
                case 2: //Filtro por Stock.
                    refresProducts((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);

                    //Para poder saber cual producto es el original
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    if (mtoggle == 0) activateFilter();
                    else
                        activateFilter();
                    break;
                case 3: //Filtro por rubros, subrubros, especies o subespecies
                    refresProducts((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    activateFilter();
                    break;
                case 4:
                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    //Para poder saber cual producto es el original
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));

                    refresProducts((List<ProductModel>) result.get(1));

                    activateFilter();

                    break;
                // Back from the detail screen: array_count is rebuilt from the returned lines,
                // duplicate lines are appended to the base list so they show, and the badge is
                // refreshed.
                case 5: // Al volver de la pantalla siguiente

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

                // Reload after clearing filters for a dump; addProductVolcado then merges the
                // dumped lines into itemFilter and shows them.
                case 6:

                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));

                    activateFilter();
                    addProductVolcado();

                    break;

            }
            progressDialog.dismiss();
        }
    }


    /**
     * Runs on the worker thread. It builds the search URL from the server address, auth, customer,
     * user, page window and a fixed code order. Inactive stock, star and most-ordered filters are
     * sent as 0, and each active code appends its own parameter. The response narrows the category
     * dialog lists, and a non-empty product list sets TOTALPRODUCT and moves LIMITEDESDE one page
     * forward. An empty response or bad JSON gives an empty list.
     */
    public List<ProductModel> buscarProductosOnLine() {
        List<ProductModel> retorno = new ArrayList<>();

        String server = new HelperApp(getApplicationContext()).GetServer();
        String anexo = "/apphon/buscarproductos";
        String authBase64 = HelperApp.GetAuth(getApplicationContext());


        String Uri = server + anexo +
                "?authorization=" + authBase64 +
                "&cliente=" + ((cliente.getIdentificador().equals("")) ? cliente.getIdweb() : cliente.getIdentificador()) +
                "&id=" + usuario.getidUsuario() +
                "&inicio=" + (filtros.size() == 0 ? 1 : 0) +
                "&desde=" + LIMITEDESDE +
                "&hasta=" + LIMITEHASTA +
                "&order=codigoasc";


        if (!filtros.contains("2"))
            Uri += "&stock=0";

        if (!filtros.contains("4"))
            Uri += "&estrella=0";

        if (!filtros.contains("5"))
            Uri += "&maspedidos=0";

        for (String fi : filtros) {
            switch (fi) {
                case "1":
                    // The query text is URI-encoded, so spaces and symbols in a search do not
                    // break the URL.
                    Uri += "&buscar=" + android.net.Uri.encode(query);
                    break;
                case "2":
                    Uri += "&stock=" + (withstock ? 1 : 2);
                    break;

                // Category values are uppercased, quoted and joined with commas, with "&" written
                // as "%26": ["Frutas", "A&B"] is sent as 'FRUTAS','A%26B'.
                case "3":
                    if (hasfilterrubro) {
                        if (sql_rubros.size() > 0) {
                            String allrubros = "";
                            for (String r : sql_rubros) {
                                allrubros += "'" + r.toUpperCase() + "',";
                            }
                            allrubros = allrubros.substring(0, allrubros.length() - 1);
                            Uri += "&rubro=" + allrubros.replaceAll("&", "%26");
                        }
                    }

                    if (hasfiltersubrubro) {
                        if (sql_subrubros.size() > 0) {
                            String allsubrubros = "";
                            for (String sr : sql_subrubros) {
                                allsubrubros += "'" + sr.toUpperCase() + "',";
                            }
                            allsubrubros = allsubrubros.substring(0, allsubrubros.length() - 1);
                            Uri += "&subrubro=" + allsubrubros.replaceAll("&", "%26");
                        }
                    }

                    if (hasfilterespecie) {
                        if (sql_especies.size() > 0) {
                            String allespecies = "";
                            for (String s : sql_especies) {
                                allespecies += "'" + s.toUpperCase() + "',";
                            }
                            allespecies = allespecies.substring(0, allespecies.length() - 1);
                            Uri += "&filtroa=" + allespecies.replaceAll("&", "%26");
                        }
                    }

                    if (hasfiltersubespecie) {
                        if (sql_subespecies.size() > 0) {
                            String allsubespecies = "";
                            for (String ss : sql_subespecies) {
                                allsubespecies += "'" + ss.toUpperCase() + "',";
                            }
                            allsubespecies = allsubespecies.substring(0, allsubespecies.length() - 1);
                            Uri += "&filtrob=" + allsubespecies.replaceAll("&", "%26");
                        }
                    }


                    break;
                case "4":
                    Uri += "&estrella=" + (estrella ? "1" : "0");
                    break;
                case "5":
                    Uri += "&maspedidos=" + (maspedidos ? "1" : "0");
                    break;
            }
        }

        URL myURL = HelperApp.GetUrlFromUri(Uri);
        HttpURLConnection urlConnection = HelperApp.OpenConnection(myURL, "POST");
        String serverResponse = HelperApp.ReadData(urlConnection);

        if (!serverResponse.isEmpty()) {
            try {
                JSONObject json = new JSONObject(serverResponse);


                JSONArray rubrosaray = json.getJSONArray("rubros");
                JSONArray subrubrosaray = json.getJSONArray("subrubros");
                JSONArray filtroaaray = json.getJSONArray("filtroa");
                JSONArray filtrobaray = json.getJSONArray("filtrob");

                // An empty category array from the server brings back the full local list, so the
                // dialog is never left with no choices.
                if (rubrosaray.length() == 0) {
                    rubros = new ArrayList<>(rubrosOrigin);
                } else {
                    rubros = HelperApp.getDataForJsonArray(rubrosaray, "rubro");
                }

                if (subrubrosaray.length() == 0) {
                    subrubros = new ArrayList<>(subrubrosOrigin);
                } else {
                    subrubros = HelperApp.getDataForJsonArray(subrubrosaray, "subrubro");
                }

                if (!s.equals("")) {
                    if (filtroaaray.length() == 0) {
                        especie = new ArrayList<>(especieOrigin);
                    } else {
                        especie = HelperApp.getDataForJsonArray(filtroaaray, "filtroa");
                    }
                }

                if (!ss.equals("")) {
                    if (filtrobaray.length() == 0) {
                        subespecie = new ArrayList<>(subespecieOrigin);
                    } else {
                        subespecie = HelperApp.getDataForJsonArray(filtrobaray, "filtrob");
                    }
                }

                JSONArray productos = json.getJSONArray("productos");
                JSONArray dlistapr = json.getJSONArray("dlistapr");
                JSONArray stock = json.getJSONArray("stock");
                JSONArray dtoauto = json.getJSONArray("dtoauto");

                // Paging moves forward only when products came back, so an empty page leaves
                // LIMITEDESDE where it was.
                if (productos.length() > 0) {
                    retorno = getItemsFilter(productos, dlistapr, stock, dtoauto);
                    TOTALPRODUCT = json.getInt("cantidad");
                    LIMITEDESDE = LIMITEDESDE + LIMITEHASTA;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retorno;
    }

    /**
     * Merges dumped lines into the order. A line already present by identificador gets the
     * quantities added, e.g. 3 plus 2 gives 5; others are appended, and each is marked confirmed
     * and counted once. itemFilter gets the same updates, and the screen switches to showing only
     * order lines. The message reports the counts, e.g. "Se agregaron 2 productos y se
     * actualizaron 1 producto del actual pedido."
     */
    public void addProductVolcado() {
        int added = 0;
        int update = 0;

        // The copy fixes the indexes to search, and they still match OrderItems, since matches are
        // replaced in place and new lines go to the end.
        ArrayList<ProductModel> auxlist = new ArrayList<>(OrderItems);

        for (int v = 0; v < productvolcado.size(); v++) {

            boolean add = false;

            String idv = productvolcado.get(v).getIdentificador();
            double cantv = Double.parseDouble(productvolcado.get(v).getNumber());
            productvolcado.get(v).setEnable("N");

            int i;
            if (auxlist.size() != 0) {

                for (i = 0; i < auxlist.size(); i++) {
                    if (idv.equals(auxlist.get(i).getIdentificador())) {
                        ProductModel p = auxlist.get(i);
                        p.setNumber(HelperApp.verificarDecimal(String.valueOf(Double.parseDouble(p.getNumber()) + cantv)));
                        productvolcado.remove(v);
                        productvolcado.add(v, p);

                        OrderItems.remove(OrderItems.get(i));
                        OrderItems.add(i, productvolcado.get(v));

                        sumCountForProduct(p);
                        add = true;
                        update++;
                        break;
                    }
                }

                if (!add) {
                    OrderItems.add(productvolcado.get(v));
                    sumCountForProduct(productvolcado.get(v));
                    added++;
                }
            } else {
                OrderItems.add(productvolcado.get(v));
                sumCountForProduct(productvolcado.get(v));
                added++;
            }

            add = false;


            for (i = 0; i < itemFilter.size(); i++) {
                if (productvolcado.get(v).getIdentificador().equals(itemFilter.get(i).getIdentificador())) {
                    itemFilter.remove(i);
                    itemFilter.add(i, productvolcado.get(v));

                    add = true;
                    break;
                }
            }

            if (!add) {
                itemFilter.add(productvolcado.get(v));
            }
        }

        refresProducts(itemFilter);
        // Forcing the catalog flag first makes showAdd switch to the order-lines view, whatever
        // was on screen.
        bol_showadd = true;
        showAdd();
        String titulo = "Atención";

        String reporte = "pedido";

        String msj = "";
        msj += (added != 0 ? "Se agregaron " + added + (added == 1 ? " producto" : " productos") + (update != 0 ? " " : " al actual " + reporte + ". ") : "");
        msj += (update != 0 ? (added != 0 ? "y se " : "Se ") + "actualizaron " + update + (update == 1 ? " producto" : " productos") + " del actual " + reporte + ". " : "");
        msj += "A continuación visualizará sólo los productos que forman parte del " + reporte + ".";

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this, titulo, 0));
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
     * Counts a product once per identificador and refreshes the badge either way.
     */
    public void sumCountForProduct(ProductModel mp) {
        if (!array_count.contains(mp.getIdentificador())) {
            contador_item++;
            array_count.add(mp.getIdentificador());
        }
        setCount();
    }

    /**
     * Returns the stored copy of the product as it was loaded, or null when no copy has that
     * identificador.
     */
    public ProductModel findProductById(String id) {
        ProductModel p = null;

        for (int i = 0; i < P_Originals.size(); i++) {
            if (P_Originals.get(i).getIdentificador().equals(id)) {
                p = P_Originals.get(i);
                break;
            }
        }

        return p;
    }


    /**
     * Deep copies through getCopy, so later edits to shown products leave these copies as loaded.
     */
    public List<ProductModel> getAllCopy(List<ProductModel> p) {

        List<ProductModel> retorno = new ArrayList<>();

        for (int i = 0; i < p.size(); i++) {
            retorno.add(p.get(i).getCopy());
        }

        return retorno;
    }

    public void addAllCopy(List<ProductModel> p) {
        for (int i = 0; i < p.size(); i++)
            P_Originals.add(p.get(i).getCopy());

    }

    /**
     * True when any order has the given date; an entry whose date lookup throws is skipped.
     */
    private boolean listConteinsP(ArrayList<PedidoModel> list, String its) {
        for (PedidoModel item : list) {
            try {
                if (item.getDate().equals(its)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private boolean listConteinsPre(ArrayList<PresupuestoModel> list, String its) {
        for (PresupuestoModel item : list) {
            try {
                if (item.getDate().equals(its)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * Position 0 dumps earlier orders and 1 dumps quotes; both go through buscarReportesOnDemand.
     */
    public void showDialogVolcado() {

        ItemsDialog[] itemsdialog = {new ItemsDialog("Volcar Pedidos", R.mipmap.carrito), new ItemsDialog("Volcar Presupuestos", R.mipmap.presupuesto)};

        AlertDialog.Builder dialogo1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(this);
        }


        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0));

        dialogo1.setAdapter(HelperApp.getListAdapterDialog(this, itemsdialog, 32), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion) {
                buscarReportesOnDemand(opcion);
            }
        });

        final AlertDialog dialog = dialogo1.create();

        dialog.show();
    }

    /**
     * Shows a wait dialog in the shared dialog field and starts the download. HelperSync reports
     * back through doStuff with the tag given here, and doStuff dismisses the dialog.
     */
    public void buscarReportesOnDemand(int opcion) {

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
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTypeface(new HelperApp(this).getFontText());

        if (opcion == 0) {
            HelperSync helperSync = new HelperSync(this);
            helperSync.GetLastPedidosFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_pedidos", isacopio);
        } else {
            new HelperSync(this).GetLastPresupuestoFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_presupuesto");
        }
    }


    @Override
    public void doStuff(String tag, JSONArray result) {
        switch (tag) {
            case "buscar_pedidos":
                PedidoList = new ArrayList<>();
                boolean hasResults = SetPedidosOnDemand(result);

                if (!hasResults) {
                    GenericDialog genericDialog = new GenericDialog(this);
                    genericDialog.SinInfo(cliente.getName(), "pedidos", usuario.getRol());

                } else {
                    Intent intent = new Intent(this, Wizard_pending_order_1.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("pedidos", PedidoList);
                    intent.putExtra("from", CLASE);
                    startActivityForResult(intent, VOLCADO_REQUEST_CODE);
                }

                break;
            case "buscar_presupuesto":
                PresupuestoList = new ArrayList<>();
                hasResults = SetPresupuestoOnDemand(result);

                if (!hasResults) {
                    GenericDialog genericDialog = new GenericDialog(this);
                    genericDialog.SinInfo(cliente.getName(), "presupuestos", usuario.getRol());
                } else {
                    Intent intent = new Intent(this, Wizard_pending_presupuesto_1.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("presupuesto", PresupuestoList);
                    intent.putExtra("from", CLASE);

                    startActivityForResult(intent, VOLCADO_REQUEST_CODE);
                }

                break;

        }

        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * Each server entry holds its order JSON plus "id" and "estado"; entries with invalid JSON are
     * skipped. Local pending orders dated like a server order are deleted locally and kept only
     * when nothing was deleted. Local ones with no server match are added. Kept local orders get
     * enable "3".
     */
    private boolean SetPedidosOnDemand(JSONArray result) {
        ArrayList<PedidoModel> PedidotmpList = new ArrayList<>();
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        for (int iCont = 0; iCont < result.length(); iCont++) {
            PedidoModel pedido = null;
            String idPedido = "", estadoPedido = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));

                if (HelperApp.isJSONValid(json.getString("json"))) {
                    pedido = gson.fromJson(json.getString("json"), PedidoModel.class);
                    idPedido = json.getString("id");
                    estadoPedido = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
            }

            if (pedido != null) {
                pedido.setEnable(estadoPedido);
                pedido.setId(idPedido);
                PedidoList.add(pedido);
            }
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        PedidotmpList = databaseHelper.GetPedidosFromClient(cliente, isacopio);

        if (PedidotmpList != null) {
            for (int iCont = 0; iCont < PedidotmpList.size(); iCont++) {
                if (listConteinsP(PedidoList, PedidotmpList.get(iCont).getDate())) {
                    int eliminados = databaseHelper.DeletePendingData(PedidotmpList.get(iCont).getDate(), PedidotmpList.get(iCont).getDate(), ((isacopio) ? "isacopio" : "PED"), false, PedidotmpList.get(iCont).getEnable());

                    if (eliminados == 0) {
                        PedidotmpList.get(iCont).setEnable("3");
                        PedidoList.add(PedidotmpList.get(iCont));
                    }
                } else {
                    PedidotmpList.get(iCont).setEnable("3");
                    PedidoList.add(PedidotmpList.get(iCont));
                }
            }
        }
        return PedidoList.size() > 0;
    }

    /**
     * Same merge as for orders, for quotes, with deletion under "PRE".
     */
    private boolean SetPresupuestoOnDemand(JSONArray result) {
        ArrayList<PresupuestoModel> PresupuestotmpList = new ArrayList<>();
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        for (int iCont = 0; iCont < result.length(); iCont++) {
            PresupuestoModel presupuesto = null;
            String idPedido = "", estadoPedido = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));

                if (HelperApp.isJSONValid(json.getString("json"))) {
                    presupuesto = gson.fromJson(json.getString("json"), PresupuestoModel.class);
                    idPedido = json.getString("id");
                    estadoPedido = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPresupuestoOnDemand", "Error parseando JSON " + e.getMessage());
            }

            if (presupuesto != null) {
                presupuesto.setEnable(estadoPedido);
                presupuesto.setId(idPedido);
                PresupuestoList.add(presupuesto);
            }
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        PresupuestotmpList = databaseHelper.GetPresupuestosFromClient(cliente);

        if (PresupuestotmpList != null) {

            for (int iCont = 0; iCont < PresupuestotmpList.size(); iCont++) {
                if (listConteinsPre(PresupuestoList, PresupuestotmpList.get(iCont).getDate())) {
                    int eliminados = databaseHelper.DeletePendingData(PresupuestotmpList.get(iCont).getDate(), PresupuestotmpList.get(iCont).getDate(), "PRE", false, PresupuestotmpList.get(iCont).getEnable());
                    if (eliminados == 0) {
                        PresupuestotmpList.get(iCont).setEnable("3");
                        PresupuestoList.add(PresupuestotmpList.get(iCont));
                    }
                } else {
                    PresupuestotmpList.get(iCont).setEnable("3");
                    PresupuestoList.add(PresupuestotmpList.get(iCont));
                }
            }
        }

        return PresupuestoList.size() > 0;
    }

}

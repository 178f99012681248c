/*
 * Lets the user pick products and set their quantities for a quote, over a paged product grid.
 * onCreate reads the launching intent and the appconfig rows, then starts AsyncMapperProduct with
 * code 0. The task queries DatabaseHelper using the static filter state (filtros, query,
 * withstock, the sql_* selections and the star and most-ordered flags), and its onPostExecute
 * picks a refresh branch by that code. Quantity, discount and price dialogs edit the ProductModel
 * of the current card and merge it into the static OrderItems. A handler saves OrderItems as a
 * report every countsave ms while the screen is resumed. next() then passes the selection to
 * Wizard_presupuesto_3_det.
 */
package rennovo.lf;

import adaptadores.ProductAdapter;
import adaptadores.Wizard2_p1_Adaper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.paginate.Paginate;

import dialogos.GenericDialog;
import dialogos.RubrosySubrubrosDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;
import helper.InputFilterMinMax;
import helper.ItemsDialog;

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

public class Wizard_presupuesto_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, HelperSync.AsyncOrderListener {


    /**
     * Pager adapter that holds the grouped product pages. refresProducts and showAdd replace it,
     * and each new instance gets the old one's getShiched() value, so the page display mode
     * survives a refresh.
     */
    private static Wizard2_p1_Adaper adapter;
    /**
     * Lines the user has given a quantity to. They come from the intent extra "productos" and are
     * replaced by the detail step's result. Autosave, next() and every merge into the displayed
     * lists read from here.
     */
    public static ArrayList<ProductModel> OrderItems;
    /**
     * Codes of the active filters, kept as strings: "1" search text, "2" stock, "3" category
     * dialog, "4" star products, "5" most ordered. The whole list goes to getProductByFilter on
     * each load.
     */
    public static ArrayList<String> filtros;
    public static String reverse_alf = "ASC";
    public static String reverse_num = "";
    public static boolean bol_showadd = true;
    /**
     * Autosave period in milliseconds, used by the handler loop and by onResume to schedule the
     * next save.
     */
    public static int countsave = 3000;
    /**
     * Total row count returned as element 0 of getProductByFilter; shown in the estado label
     * through activateFilter.
     */
    public static int TOTALPRODUCT = 0;
    /**
     * Current search text. onQueryTextChange writes it, the search close listener clears it, and
     * the background load reads it.
     */
    public static String query = "";
    /**
     * Stock flag sent to getProductByFilter; the stock button sets it true on its first press and
     * false on its second.
     */
    public static boolean withstock = false;
    public static double bonificacionsave = 0;
    public static boolean loading = false;
    public static int index_db = 0;
    /**
     * These delivery and header values are reset to -1 or "-1" in onDestroy, so a later wizard
     * instance in the same process starts without them.
     */
    public static int indexempresa = -1;
    public static int indexdomicilio = -1;
    public static int indexcondicion = -1;
    public static String fechaentrega = "-1";
    public static String comentarios = "-1";
    /**
     * Floating filter menu. It is static and closed on every touch-down and every scroll event, so
     * it never stays open over the grid.
     */
    public static FloatingActionMenu actionMenu;
    /**
     * Whether an especie or a rubro selection is currently applied. When one dialog's filter is
     * removed, "3" leaves filtros only if the other flag is false.
     */
    public static boolean hasfilterespecie;
    public static boolean hasfilterrubro;
    /**
     * Base product list. findOriginByBaseId reads default discounts from it, and new duplicate
     * lines are inserted into it next to their base product.
     */
    public static List<ProductModel> itemsOrigin;
    /**
     * Selections returned by the two category dialogs; they go straight into the SQL filter of the
     * next load.
     */
    public static List<String> sql_rubros;
    public static List<String> sql_subrubros;
    public static List<String> sql_especies;
    public static List<String> sql_subespecies;
    /**
     * Raw result of getProductByFilter. Element 0 is the Integer total and element 1 is the Cursor
     * that getItemsFilter maps.
     */
    public static List<Object> listaObjetos;
    /**
     * Static so that the static getProductAdapter can find the RecyclerView of the visible page.
     */
    private static ViewPager mPager;
    /**
     * Lower-cased short class name. It is the report key for saveReporte and the "from" extra sent
     * to the pending-list screens.
     */
    private static String CLASE;
    private static ClienteModel cliente;
    private static UsuarioModel usuario;
    private static TextView categorias_title;
    /**
     * Deep copies, made with getCopy, of the last loaded list. findProductById searches these, so
     * edits to displayed items do not change them.
     */
    List<ProductModel> P_Originals;
    /**
     * Save counter that cycles 1 to 4. saveReporte gets true only on the save that sets it to 4,
     * which is every fourth save.
     */
    private static int countshowmsj = 0;
    private static String subtitle = "Selecci\u00f6n de productos";
    private static HelperApp helperApp;
    /**
     * Client key for saved reports: the identificador, or the idweb when the identificador is
     * empty.
     */
    private static String idcliente = "";
    private LinkedHashMap<String, List<ProductModel>> mapa;
    Cursor cursor;
    Toolbar toolbar;
    public String modo = "";
    public View currentView;
    /**
     * Number of distinct lines counted in the menu title. array_count holds the identifiers
     * already counted, so the same line is not counted twice.
     */
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();
    List<ProductModel> filtersearch;
    private boolean allrubroscheckeds = false;
    private boolean allsubrubroscheckeds = false;
    private boolean allespeciescheckeds = false;
    private boolean allsubespeciescheckeds = false;
    private boolean filterallcancel = false;
    /**
     * Stock button cycle state: 0 off, 1 with stock, 2 without stock.
     */
    private int number_stock = 0;
    /**
     * Kind of the last filter applied: 0 none, 1 search, 2 stock, 3 category.
     */
    private int issearchfilter = 0;
    /**
     * Default stock display mode; the MOSTRARSTOCK config row overrides it and it is handed to
     * each pager adapter.
     */
    private int mostrarstock = 2;
    /**
     * Card layout setting for the pager adapter; the CAJAPRODUCTO config row replaces this
     * default.
     */
    private String cajaproducto = "111000000";
    List<ProductModel> items;
    List<ProductModel> itemsinit;
    List<ProductModel> itemFilter;
    private static PresupuestoModel orderList;
    /**
     * Grouping saved by the first refresProducts call made with init true, together with
     * cantidadoriginal.
     */
    private LinkedHashMap<String, List<ProductModel>> mapaOriginal;
    /**
     * Copy of the pager map taken when showAdd switches to the order-only view; it restores the
     * full view on the next toggle.
     */
    private LinkedHashMap<String, List<ProductModel>> beforItemsClick;
    private int cantidadoriginal = 0;
    private ArrayList<PedidoModel> pedidoList;
    private ArrayList<PresupuestoModel> presupuestoList;
    private MenuItem action_barcode;
    private MenuItem action_volcado;
    private ArrayList<PendingModel> pendingModels;
    private List<String> rubros_checkeds;
    private List<String> subrubros_checkeds;
    private List<String> especie_checkes;
    private List<String> subespecies_checkes;
    private List<String> rubros;
    private List<String> subrubros;
    private List<String> especie;
    private List<String> subespcie;
    /**
     * Maps each especie or rubro to its sub-entries, as returned by getProductsAllRySRySySS, for
     * the filter dialogs.
     */
    private LinkedHashMap<String, ArrayList<String>> especieysubespecie;
    private LinkedHashMap<String, ArrayList<String>> rubroysubrubros;
    private boolean estrella;
    private boolean maspedidos;
    AlertDialog dialog;
    /**
     * Discount fields of the open quantity dialog. Each has its own count of typed decimals in
     * countdto, countdto2 and countdto3, where -1 means no decimal point has been seen yet.
     */
    EditText dto,dto2,dto3;
    private int countdto,countdto2,countdto3;
    private Menu menu;
    /**
     * Products imported from a past order or quote, delivered by request 4 and merged by
     * addProductVolcado.
     */
    private ArrayList<ProductModel> productvolcado;
    /**
     * Target of the last barcode scan: its position in the page adapter and the product itself.
     * onPossitiveButtonClickCodeBar edits this product.
     */
    private int currentPosition;
    private ProductModel currentProduct;
    private String inputvalue;
    private TextView estado;
    private SearchView searchView;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter, floatingfilterstock, floatingfiltercancel, floatingfilterespecie;
    /**
     * Decimal digit counter shared by the price dialog and the quantity field; -1 means no decimal
     * point has been typed yet.
     */
    private int count;
    private String[] arrayOptions;
    private boolean pedircodigo;
    /**
     * CAJAPETIQUETA value split on "-". Entries 3, 4, 7 and 8 give the rubro, subrubro, especie
     * and subespecie labels.
     */
    private String[] etiquetas;
    private RecyclerView.LayoutManager lManager;
    private AsyncMapperProduct asyncMapperProduct;
    private MenuItem itemsearch;
    private MenuItem item_count;
    private boolean incrementar;
    private Paginate paginate;
    private ProgressDialog progressDialog;
    private FloatingActionButton floatingActionButton;
    private FloatingActionButton floatingActionButtonNext;
    /**
     * Page grouping order as a digit string built from CAMPOSPAGINACION, given to
     * HelperApp.getItemsForGroup and to the pager adapter.
     */
    private String orden;
    private String cantidadpaginacion;
    private String categorias;
    /**
     * Labels for rubro, subrubro, especie and subespecie. These defaults stay when the config row
     * is absent or too short.
     */
    private String r,sr,ss,s;
    /**
     * Launching intent, kept so the first load can check its "pantalla" extra.
     */
    private Intent i;
    /**
     * Which category dialog was opened last: true for rubro, false for especie. The dialog
     * callbacks use it to decide where the selection goes.
     */
    private boolean isrubrofilter;
    private int page = 0;
    private String modimgprod = "";
    /**
     * Used only to release the barcode ToneGenerator after its tone has played.
     */
    private Handler handler2;


    /**
     * Saves OrderItems as a report. Each line is converted to a ProductMinModel, the client's
     * bonifica is copied onto orderList, and saveReporte gets a flag that is true every fourth
     * call. Starting from 0, calls one to four set the counter to 1, 2, 3 and 4, so only the
     * fourth passes true; the fifth wraps back to 1. It relies on cliente, usuario and helperApp,
     * which onCreate sets.
     */
    public static void guardarReporteManual() {
        if (countshowmsj == 4) {
            countshowmsj = 1;
        } else {
            countshowmsj++;
        }

        // The intent may carry no quote, for example on a new one; an empty model is created so
        // the setters below have a target.
        if (orderList == null)
            orderList = new PresupuestoModel();
        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
        }
        orderList.setBonifica(cliente.getBonifica());
        orderList.setProductMinModel(productsminmodel.toArray(new ProductMinModel[productsminmodel.size()]));
        helperApp.saveReporte("presupuesto", orderList, CLASE, idcliente, usuario.getIdentificador(),
                (countshowmsj == 4));
    }


    //<editor-fold desc="Métodos Configuración (onOrientationChanged)">
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    /**
     * Asks HelperApp which display mode applies to this orientation and permission. For "1" it
     * hands the quote to Wizard_presupuesto_2_pro and closes this screen; other values keep this
     * screen. The local OrderItems here shadows the static field, so the products sent are rebuilt
     * from orderList's stored ProductMinModel array.
     */
    private void checkOrientation(Configuration newConfig) {
        String visualizacion = HelperApp.getVisualizacion(this, usuario.getPermisos().getP_presupuesto_visualizacion(), newConfig);
        Intent intent;
        switch (visualizacion) {
            case "1": //lista
                intent = new Intent(Wizard_presupuesto_2_pro_p1.this, Wizard_presupuesto_2_pro.class);
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                if (orderList != null) {
                    ArrayList<ProductMinModel> OrderItems = new ArrayList<>();
                    OrderItems.addAll(Arrays.asList(orderList.getProductMinModel()));
                    for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                        OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                    }
                }
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", modo);
                intent.putExtra("pedido", orderList);
                // Products go as full ProductModel objects, converted back from the min models
                // read above.
                intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                startActivity(intent);
                // Finishing leaves only the list-mode wizard on the back stack.
                finish();
                break;
            default:
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Método onCreate()">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);
        // The toolbar must be the action bar before the options menu is inflated into it.
        SetBack();

        i = getIntent();
        cliente = (ClienteModel) i.getParcelableExtra("cliente");
        usuario = (UsuarioModel) i.getParcelableExtra("usuario");
        // Example: a component short name ".Wizard_presupuesto_2_pro_p1" gives
        // ".wizard_presupuesto_2_pro_p1".
        CLASE = getComponentName().getShortClassName().toLowerCase();
        OrderItems = i.getParcelableArrayListExtra("productos");
        orderList = (PresupuestoModel) i.getParcelableExtra("presupuesto");
        pendingModels = i.getParcelableArrayListExtra("pending");
        modo = i.getStringExtra("mode");
        // Later loops in next(), pintarTodo and the merges iterate OrderItems without a null
        // check, so it must exist.
        if (OrderItems == null) {
            OrderItems = new ArrayList<>();
        }

        // The static lists outlive the activity, so each creation starts them empty; otherwise
        // filters from an earlier quote would apply to the first load.
        rubros_checkeds = new ArrayList<>();
        subrubros_checkeds = new ArrayList<>();
        especie_checkes = new ArrayList<>();
        subespecies_checkes = new ArrayList<>();
        filtersearch = new ArrayList<>();
        filtros = new ArrayList<>();
        sql_rubros = new ArrayList<>();
        sql_subrubros = new ArrayList<>();
        sql_especies = new ArrayList<>();
        sql_subespecies = new ArrayList<>();
        listaObjetos = new ArrayList<>();
        issearchfilter = 0;
        isrubrofilter = false;

        pedircodigo = false;
        helperApp = new HelperApp(this);
        idcliente = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        estrella=maspedidos=false;
        productvolcado = new ArrayList<>();

        // Default labels, used when CAJAPETIQUETA is missing or has too few entries.
        r="Rubros";sr="Subrubros";s="Especie";ss="Subespecie";

        modimgprod = "";
        handler2 = new Handler();

        //<editor-fold desc="OBTENER etiquetas (cliente y producto) DE LA BASE DE DATOS">
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Each appconfig row holds a JSON object in column 1 with "campo" (the key) and "valor"
        // (the value). The loop checks every key against each row.
        Cursor cursor = databaseHelper.GetAll("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            JSONObject json;
            do {
                try {
                    json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK"))
                        incrementar = json.getString("valor").equals("1");
                    if (json.getString("campo").equals("MOSTRARSTOCK"))
                        mostrarstock = Integer.parseInt(json.getString("valor"));

                    if (json.getString("campo").equals("CAJAPRODUCTO"))
                        cajaproducto = json.getString("valor");
                    if (json.getString("campo").equals("MODIMGPROD")) {
                        modimgprod = json.getString("valor");
                    }

                    if (json.getString("campo").equals("CAJAPETIQUETA")) {
                        // The -1 limit keeps trailing empty entries so indices stay in place:
                        // "a-b--" splits into four elements, where a plain split would return two.
                        etiquetas = json.getString("valor").split("-", -1);
                        // A short array throws here and the exception is caught. With five
                        // entries, r and sr are set, then index 7 throws and s and ss keep their
                        // defaults.
                        try {
                            // An empty entry keeps the default rubro or subrubro label. s and ss
                            // take the entry even when it is empty, and both being empty keeps the
                            // especie button hidden.
                            if(!etiquetas[3].equals(""))
                                r = etiquetas[3];
                            if(!etiquetas[4].equals(""))
                                sr = etiquetas[4];
                            s = etiquetas[7];
                            ss = etiquetas[8];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.getString("campo").equals("CAMPOSPAGINACION")) {
                        categorias = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CANTIDADPAGINACION")) {
                        cantidadpaginacion = json.getString("valor");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        //</editor-fold>

        orden = "";
        // This assumes a CAMPOSPAGINACION row was read; categorias has no default.
        String[] cat = categorias.split("-");
        String categoria;
        // Each paging field is matched, ignoring case, against the labels at 3, 4, 7 and 8, and
        // adds "1" to "4" to orden. Example: "Marca-Rubro" with etiquetas[3]="Rubro" and
        // etiquetas[4]="Marca" gives "21". A field that matches no label adds nothing, and a
        // missing label array is caught for each field separately.
        for (String cat1 : cat) {
            categoria = cat1.toLowerCase();
            try {
                if (!etiquetas[3].isEmpty() && etiquetas[3].toLowerCase().equals(categoria)) {
                    orden += "1";
                } else if (!etiquetas[4].isEmpty() && etiquetas[4].toLowerCase().equals(categoria)) {
                    orden += "2";
                } else if (!etiquetas[7].isEmpty() && etiquetas[7].toLowerCase().equals(categoria)) {
                    orden += "3";
                } else if (!etiquetas[8].isEmpty() && etiquetas[8].toLowerCase().equals(categoria)) {
                    orden += "4";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        categorias_title = (TextView) findViewById(R.id.txtcategoria);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButtonNext = (FloatingActionButton) findViewById(R.id.fab2);

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estado = (TextView) findViewById(R.id.estado);
        floatingalphabetic = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingnumeric = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingfilter = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter);
        floatingfilterstock = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter_stock);
        floatingfiltercancel = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter4);
        floatingfilterespecie = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.filter3);

        // The tag is 0 while no selection is applied and 1 after one; the stock branch of
        // onPostExecute reads the rubro button's tag.
        floatingfilter.setOnClickListener(this);
        floatingfilter.setTag(0);
        floatingfilter.setLabelText("Filtrar por "+r+" y "+sr);
        floatingfilterespecie.setOnClickListener(this);
        floatingfilterespecie.setTag(0);
        // When ss is empty the " y " part is dropped, giving "Filtrar por <s>".
        floatingfilterespecie.setLabelText("Filtrar por "+s+(ss.equals("")?ss:" y "+ss));
        floatingfilterstock.setOnClickListener(this);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        floatingfiltercancel.setOnClickListener(this);
        floatingalphabetic.setLabelText("Productos Estrella");
        floatingalphabetic.setImageResource(R.mipmap.ic_action_filter);
        floatingalphabetic.setOnClickListener(this);
        floatingnumeric.setLabelText("Productos Mas Pedidos");
        floatingnumeric.setImageResource(R.mipmap.ic_action_filter);
        floatingnumeric.setOnClickListener(this);

        // The especie button starts hidden in the layout and appears only when at least one of its
        // labels is configured.
        if(!s.equals("")||!ss.equals(""))
            floatingfilterespecie.setVisibility(View.VISIBLE);

        itemsinit = new ArrayList<>();
        itemsOrigin = new ArrayList<>();
        itemFilter = new ArrayList<>();
        hasfilterrubro=false;
        hasfilterespecie=false;
        P_Originals = new ArrayList<>();
        mPager = (ViewPager) findViewById(R.id.pager2);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter records the visible page, and the header shows that page's group
                // title.
                adapter.setLastposition(position);
                categorias_title.setText(adapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        floatingActionButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando datos...");
        // Cancelling a load also closes the screen, because without a finished first load there
        // are no pages to show.
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.dismiss();
                asyncMapperProduct.cancel(true);
                finish();
            }
        });

        final ImageButton leftNav = (ImageButton) findViewById(R.id.left_nav);
        final ImageButton rightNav = (ImageButton) findViewById(R.id.right_nav);

        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Left arrow: stays on page 0 at the first page.
                int tab = mPager.getCurrentItem();

                if (tab > 0) {
                    tab--;
                    mPager.setCurrentItem(tab);
                } else if (tab == 0) {
                    mPager.setCurrentItem(tab);
                }
            }
        });

        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Right arrow: ViewPager clamps an index past the last page, so no upper bound
                // check is needed.
                int tab = mPager.getCurrentItem();
                tab++;
                mPager.setCurrentItem(tab);
            }
        });

        // Code 0 selects the initial branch: full list, merge of the incoming lines, category
        // lists and the optional jump straight to the detail step.
        asyncMapperProduct = new AsyncMapperProduct(this);
        asyncMapperProduct.execute(0);
    }


    /**
     * Loads the rubro and subrubro lists and their map for the rubro dialog, using category
     * indices 0 and 1. postFindProduct calls it only when products exist.
     */
    private void addRubroySubrubros() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        List<Object> lista_objectos = databaseHelper.getProductsAllRySRySySS(cliente, 0, 1);
        rubros = (List<String>) lista_objectos.get(0);
        subrubros = (List<String>) lista_objectos.get(1);
        rubroysubrubros = (LinkedHashMap<String, ArrayList<String>>) lista_objectos.get(2);
    }

    /**
     * Same as the rubro loader but for especie and subespecie, using indices 2 and 3. It runs only
     * when an especie label is configured.
     */
    private void addEspecieySubEspecie() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        List<Object> lista_objectos = databaseHelper.getProductsAllRySRySySS(cliente, 2, 3);
        especie = (List<String>) lista_objectos.get(0);
        subespcie = (List<String>) lista_objectos.get(1);
        especieysubespecie = (LinkedHashMap<String, ArrayList<String>>) lista_objectos.get(2);
    }
    //</editor-fold>

    //<editor-fold desc="Método onCreateOptionsMenu()">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        // The menu items are kept in fields because showAdd hides and shows them and setCount
        // changes the count title.
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        itemsearch = menu.findItem(R.id.action_search);
        item_count = menu.findItem(R.id.item_count);
        action_barcode = menu.findItem(R.id.action_barcode);
        action_volcado = menu.findItem(R.id.action_volcado);
        // The account button is shown only with the client current-account permission.
        menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
        // item_count is null until the menu exists, so the count is written again now.
        setCount();
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search removes only the search filter, clears the text and
                    // reloads with code 1. That branch then turns the "Filtros Activos" state off
                    // if no other filter is left.
                    issearchfilter = 0;
                    filtros.remove("1");
                    query="";
                    asyncMapperProduct = new AsyncMapperProduct(Wizard_presupuesto_2_pro_p1.this);
                    asyncMapperProduct.execute(1);
                    return false;
                }
            });
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Método onOptionsItemSelected()">
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
            case R.id.item_count:
                // The item-count title works as a toggle between all products and only the order's
                // lines.
                showAdd();
                break;
            case R.id.action_barcode:
                showCodeBar();
                break;
            case R.id.action_volcado:
                showDialogVolcado();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    //<editor-fold desc="Método showAdd()">
    public void showAdd() {
        if (bol_showadd) {
            // A copy, so rebuilding the pager for the order view does not alter the map that will
            // be restored.
            beforItemsClick = new LinkedHashMap<>(adapter.getMapa());
            actionMenu.setVisibility(View.GONE);
            itemsearch.setVisible(false);
            action_barcode.setVisible(false);
            action_volcado.setVisible(false);
            estado.setVisibility(View.GONE);
            // A copy, so changes made by the page adapter to its list leave OrderItems unchanged.
            refresProducts(new ArrayList<>(OrderItems), false);

        } else {
            actionMenu.setVisibility(View.VISIBLE);
            itemsearch.setVisible(true);
            action_barcode.setVisible(true);
            action_volcado.setVisible(true);
            estado.setVisibility(View.VISIBLE);
            adapter = new Wizard2_p1_Adaper(this, beforItemsClick, cantidadpaginacion, orden, mostrarstock, cajaproducto, etiquetas, incrementar, cliente, modimgprod,adapter.getShiched(),false);
            // The old adapter's page views are cleared before the new adapter is attached.
            mPager.removeAllViews();
            mPager.setAdapter(adapter);
            categorias_title.setText(adapter.getPageTitle(0));

        }
        // Flips the mode for the next press.
        bol_showadd = bol_showadd ? false : true;
    }
    //</editor-fold>

    //<editor-fold desc="Métodos orden y filtrado">
    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        switch(v.getId()){
            case R.id.sort_alphabetic:
                // Star toggle: "4" is added on and removed off, so filtros holds at most one "4".
                estrella=!estrella;
                if(estrella){
                    floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                    floatingalphabetic.setImageResource(R.mipmap.star_on);
                    filtros.add("4");
                }else {
                    floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                    floatingalphabetic.setImageResource(R.mipmap.star_on);
                    filtros.remove("4");
                }
                asyncMapperProduct = new AsyncMapperProduct(this);
                asyncMapperProduct.execute(1);
                break;
            case R.id.sort_numeric:
                maspedidos=!maspedidos;
                if(maspedidos){
                    filtros.add("5");
                    floatingnumeric.setColorNormalResId(R.color.colorPrimary);
                }else {
                    filtros.remove("5");
                    floatingnumeric.setColorNormalResId(R.color.colorAccent);
                }
                asyncMapperProduct = new AsyncMapperProduct(this);
                asyncMapperProduct.execute(1);
                break;

            // Stock cycle over three presses: with stock (withstock true), without stock
            // (withstock false), then off. "2" is added before the switch, so the third press can
            // remove it.
            case R.id.filter_stock:
                issearchfilter = 2;
                if(!filtros.contains("2")){
                    filtros.add("2");
                }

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
                asyncMapperProduct = new AsyncMapperProduct(this);
                asyncMapperProduct.execute(2);
                break;
            case R.id.filter:
                // Marks the dialog as the rubro one, so onPossitiveButtonClickFilter and
                // onNegativeButtonClickFilter store or reset the rubro selection.
                isrubrofilter=true;
                RubrosySubrubrosDialog rubrodialog = new RubrosySubrubrosDialog();
                // The dialog gets the previous selections and the all-checked flags, so it reopens
                // showing what is applied.
                rubrodialog.setArgumentos(8, "Filtros por " + r + " y " + sr, r, sr, this, rubros, subrubros, rubroysubrubros, rubros_checkeds, subrubros_checkeds, allrubroscheckeds, allsubrubroscheckeds);
                rubrodialog.setCancelable(false);
                rubrodialog.show(getFragmentManager(), "Filtros por " + r + " y " + sr);
                break;
            case R.id.filter3:
                isrubrofilter=false;
                RubrosySubrubrosDialog dialog = new RubrosySubrubrosDialog();
                dialog.setArgumentos(8, "Filtros por " + s + " y "+ss, s, ss, this, especie, subespcie, especieysubespecie, especie_checkes, subespecies_checkes, allespeciescheckeds, allsubespeciescheckeds);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por " + s + " y "+ss);
                break;
            case R.id.filter4:
                // Clearing happens only when the status line shows active filters; activateFilter
                // writes that text.
                if(estado.getText().toString().contains("Filtros Activos")) {
                    // The flag is true only for this call; it makes onNegativeButtonClickFilter
                    // reset every filter, and code 4 reloads without any.
                    filterallcancel = true;
                    onNegativeButtonClickFilter(4);
                    filterallcancel = false;
                }
                break;
        }
    }

    /**
     * Shows the filter state on the menu colour and the status line. Example: cont 1 gives "1
     * Producto | Filtros Activos"; any other count, 0 included, uses "Productos".
     */
    public void activateFilter(boolean activate,int cont) {
        if(activate){
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(cont + ((cont == 1) ? " Producto" : " Productos") + " | Filtros Activos");
        }else{
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(cont + ((cont == 1) ? " Producto" : " Productos"));
        }
    }
    //</editor-fold>

    //<editor-fold desc="Método next() back()">
    private void next() {
        actionMenu.close(true);
        if (OrderItems.size() > 0) {
            boolean note=false;
            String number, enable;
            for (int iCont = 0; iCont < OrderItems.size(); iCont++) {
                number = OrderItems.get(iCont).getNumber();
                enable = OrderItems.get(iCont).getEnable();
                // Example: number "2" with enable "S" counts as unconfirmed; number "0" or enable
                // "N" does not. The number must parse as a float.
                if (!number.isEmpty() && Float.valueOf(number) > 0 && !enable.equals("N")) {
                    note = true;
                    break;
                }
            }
            if(note) {
                AlertDialog.Builder dialogo1;
                if (Build.VERSION.SDK_INT >= 21)
                  dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                else
                    dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
                dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
                dialogo1.setMessage("Su presupuesto tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        // Confirming before the hand-off marks each pending line "N" and saves a
                        // report, so the detail step gets confirmed lines.
                        pintarTodo();
                        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
                        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
                        }
                        Intent intent = new Intent(Wizard_presupuesto_2_pro_p1.this, Wizard_presupuesto_3_det.class);
                        intent.putExtra("cliente", cliente);
                        intent.putParcelableArrayListExtra("productos min", productsminmodel);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("presupuesto", orderList);
                        intent.putExtra("mode", modo);
                        // Request code 1 brings back the edited product list, which
                        // onActivityResult merges.
                        startActivityForResult(intent, 1);
                    }
                });
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                    }
                });
                AlertDialog dialog = dialogo1.create();
                dialog.show();
                ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());

            }else {
                ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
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
        }else {
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(this);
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
     * Discards the quote, asking first if any line exists or anything was counted. It is reached
     * from the no-products dialog of postFindProduct.
     */
    private void back() {
        if (OrderItems.size() > 0 || contador_item>0) {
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
        } else {
            finish();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Métodos de búsqueda (onQueryTextSubmit() y onQueryTextChange())">
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Debounce handler for the search box.
     */
    Handler mHandler = new Handler();
    @Override
    public boolean onQueryTextChange(final String query) {
        // The static query is updated at once even when empty; an empty text starts no search, and
        // clearing is handled by the close listener.
        Wizard_presupuesto_2_pro_p1.query = query;
        // Dropping the pending callback means only the last change within one second runs: typing
        // "a" then "ab" quickly searches once, for "ab".
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable(){
            public void run(){
                if (!query.equals("")) {
                    issearchfilter=1;
                    if(!filtros.contains("1")){
                        filtros.add("1");
                    }
                    asyncMapperProduct = new AsyncMapperProduct(Wizard_presupuesto_2_pro_p1.this);
                    asyncMapperProduct.execute(1);
                    // Clearing focus hides the keyboard once a search has started.
                    searchView.clearFocus();
                }
            }
        }, 1000); // the search runs 1000 ms after the last change of the search string

        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Método showPreviewCantidad(), showModifPrecio() y showSetCantidad()">
    public void showPreviewCantidad(final String cant, final String identificador, final String name, final String descuento1, final String descuento2, final String descuento3,
                                    final boolean isnew, final double preciolista) {
        arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_nuevo)};
        if (usuario.getPermisos().isP_main_modifprecio()) {
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_precio), getString(R.string.dialog_opcio_producto_nuevo)};
        }
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0));
        // set dialog message
        alertDialogBuilder.setItems(arrayOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion) {
                if (usuario.getPermisos().isP_main_modifprecio()) {
                    if (opcion == 1) {
                        showModifPrecio(preciolista, identificador, name);
                    } else {
                        if (opcion == 2) opcion = 1;
                        showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew);
                    }
                } else
                    showSetCantidad(cant, identificador, name, descuento1, descuento2, descuento3, opcion, isnew);
            }
        });
        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Price dialog. It shows the base code and the list price and accepts a new non-negative
     * price. A second dialog confirms, then changePriceList applies it to the current card.
     * Invalid input keeps the dialog open with an error on the field.
     */
    public void showModifPrecio(double txt_preciolista, String codigo, String descipcion) {
        LayoutInflater li = LayoutInflater.from(this);
        View textenter = li.inflate(R.layout.dialog_ingresarprecio, null);
        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        String cod;
        // Duplicate lines carry "_" suffixes; "A12_5" is shown as "(A12)".
        if (codigo.contains("_"))
            cod = codigo.substring(0, codigo.indexOf("_"));
        else
            cod = codigo;
        desc.setText("(" + cod + ") " + descipcion);
        TextView preciolista = (TextView) textenter.findViewById(R.id.card_preciolista);
        final EditText nuevoprecio = (EditText) textenter.findViewById(R.id.nuevoprecio);
        preciolista.setText("$" + HelperApp.getFormatMonto(txt_preciolista));
        nuevoprecio.setText(String.valueOf(txt_preciolista));
        nuevoprecio.requestFocus();
        nuevoprecio.selectAll();
        // -1 marks that no decimal point has been typed yet in this field.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Limits input to two decimals. A trailing "." sets count to 0, and each later
                // change while a "." is present adds one. When count reaches 2 the length is
                // locked. Example: "12." gives count 1, "12.3" gives 2, and "12.34" locks the
                // length at 5.
                if (arg0.length() > 0) {
                    InputFilter[] FilterArray;
                    String str = nuevoprecio.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                FilterArray = new InputFilter[]{new InputFilter.LengthFilter(arg0.length())};
                                nuevoprecio.setFilters(FilterArray);
                            }
                            count++;
                        }
                    }
                }
            }
        });
        // On a delete key event the counter drops by one and the length lock is replaced by a
        // filter of getMaxEms characters, so typing can resume. If the text still ends in ".", the
        // counter is set back to 1.
        nuevoprecio.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((i == KeyEvent.KEYCODE_DEL)) {
                    if (!nuevoprecio.getText().toString().isEmpty()) {
                        InputFilter[] FilterArray;
                        count--;
                        FilterArray = new InputFilter[]{new InputFilter.LengthFilter(nuevoprecio.getMaxEms())};
                        nuevoprecio.setFilters(FilterArray);
                        String str = nuevoprecio.getText().toString();
                        if (str.charAt(str.length() - 1) == '.') {
                            count = 1;
                        }
                    }
                }
                return false;
            }
        });
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        builder.setView(textenter).setTitle("Modificar Precio");
        // The real handler is set in onShow; this placeholder only makes the button appear.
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
        // Replacing the button's click handler after the dialog is shown stops the automatic
        // dismiss, so a failed check leaves the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String inputvalue = nuevoprecio.getText().toString();
                        // Empty or negative prices are rejected with an error on the field.
                        if (inputvalue.isEmpty() || Double.parseDouble(inputvalue) < 0) {
                            nuevoprecio.setError("Debe ingresar una cantidad válida");
                            nuevoprecio.requestFocus();
                        } else {
                            AlertDialog.Builder a;
                            if (Build.VERSION.SDK_INT >= 21)
                                a = new AlertDialog.Builder(Wizard_presupuesto_2_pro_p1.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                            else
                                a = new AlertDialog.Builder(Wizard_presupuesto_2_pro_p1.this);
                            a.setMessage("¿Confirma el nuevo precio establecido?");
                            a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The price is applied only after the second confirmation;
                                    // both dialogs then close and the keyboard is hidden.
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
        // Opens the keyboard together with the dialog so the selected value can be typed over at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Not cancelable, so only the buttons close it and each path runs its keyboard and scanner
        // steps.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Dialog for a line's quantity and its three discounts. opcion 1 (duplicate from the card
     * menu) or isnew shows the duplicate label, with REGALO when any discount reaches 100. The Ok
     * path passes the values to onPossitiveButtonClick, asking again only when the discounts
     * changed. The barcode flow calls this with opcion -1.
     */
    public void showSetCantidad(String cantanterior, String codigo, String descipcion, final String descu, final String descu2, final String descu3, final int opcion, final boolean isnew) {
        LayoutInflater li = LayoutInflater.from(this);
        View textenter = li.inflate(R.layout.dialog_ingresarcantidad, null);
        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        String cod;
        if (codigo.contains("_"))
            cod = codigo.substring(0, codigo.indexOf("_"));
        else
            cod = codigo;
        desc.setText("(" + cod + ") " + descipcion);
        dto = (EditText) textenter.findViewById(R.id.dto);
        dto2 = (EditText) textenter.findViewById(R.id.dto2);
        dto3 = (EditText) textenter.findViewById(R.id.dto3);
        final TextView tipo = (TextView) textenter.findViewById(R.id.tipo);
        final EditText userinput = (EditText) textenter.findViewById(R.id.cantidad);
        userinput.setText(cantanterior);
        userinput.requestFocus();
        userinput.selectAll();
        // The duplicate label is shown only for new or duplicate lines; a discount text containing
        // "100" marks it as a gift.
        if (isnew || opcion == 1) {
            tipo.setVisibility(View.VISIBLE);
            if(descu.contains("100")||descu2.contains("100")||descu3.contains("100"))
                tipo.setText("Producto Duplicado | REGALO");
        }
        // Each discount field accepts only values from 0 to 100.
        dto.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto2.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        dto3.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        // The values are set before the text watchers below are added, so loading them does not
        // run the lock or 100% logic.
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
                if(b) {
                    dto.requestFocus();
                    dto.selectAll();
                }
            }
        });
        dto2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    dto2.requestFocus();
                    dto2.selectAll();
                }
            }
        });
        dto3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    dto3.requestFocus();
                    dto3.selectAll();
                }
            }
        });
        userinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    InputFilter[] FilterArray;
                    String str = userinput.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                FilterArray = new InputFilter[]{new InputFilter.LengthFilter(arg0.length())};
                                userinput.setFilters(FilterArray);
                            }
                            count++;
                        }
                    }
                }
            }
        });
        userinput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((i == KeyEvent.KEYCODE_DEL)) {
                    if (!userinput.getText().toString().isEmpty()) {
                        InputFilter[] FilterArray;
                        count--;
                        FilterArray = new InputFilter[]{new InputFilter.LengthFilter(userinput.getMaxEms())};
                        userinput.setFilters(FilterArray);
                        String str = userinput.getText().toString();
                        if (str.charAt(str.length() - 1) == '.') {
                            count = 1;
                        }
                    }
                }
                return false;
            }
        });
        // Discount permission: "1" applies the 100% enabling rule to the loaded values, "0" hides
        // the discount block, and any other value leaves the fields editable.
        if (usuario.getPermisos().isP_pedidos_descuento().equals("1")) {
            verificar100_v2();
        } else if (usuario.getPermisos().isP_pedidos_descuento().equals("0")) {
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }
        // The counters are reset after all initial setText calls, so preloaded decimals do not
        // count toward the two-decimal lock.
        count = -1;
        countdto=countdto2=countdto3=-1;
        dto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // First applies the same two-decimal lock as the quantity field, then the 100%
                // rule. A value over 100 loses its last character; for example "100.5" becomes
                // "100.". A value above 99.99 zeroes and disables the other two discounts and
                // marks a duplicate as a gift; a lower value re-enables them.
                if (arg0.length() > 0) {
                    InputFilter[] FilterArray;
                    String str = dto.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto = 0;
                    }
                    if (countdto >= 0 ) {
                        if(str.contains(".")){
                            if (countdto == 2) {
                                FilterArray = new InputFilter[]{new InputFilter.LengthFilter(arg0.length())};
                                dto.setFilters(FilterArray);
                            }
                            countdto++;
                        }
                    }
                    String txt = dto.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    // dto.length() is still the old length here, so exactly one character is
                    // removed.
                    if(Double.parseDouble(txt)>100) {
                        dto.setText(txt.substring(0,dto.length()-1));
                        dto.selectAll();
                        txt = dto.getText().toString();
                    }
                    // Setting the other fields to "0" runs their watchers, which re-enable the
                    // fields. The setEnabled(false) calls come afterwards, so the fields end up
                    // disabled; reversing the order would leave them enabled.
                    if(Double.parseDouble(txt)>99.99){
                        dto2.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto2.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto2.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });
        dto.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((i == KeyEvent.KEYCODE_DEL)) {
                    if (!dto.getText().toString().isEmpty()) {
                        InputFilter[] FilterArray;
                        countdto--;
                        FilterArray = new InputFilter[]{new InputFilter.LengthFilter(dto.getMaxEms())};
                        dto.setFilters(FilterArray);
                        String str = dto.getText().toString();
                        if (str.charAt(str.length() - 1) == '.') {
                            countdto = 1;
                        }
                    }
                }
                return false;
            }
        });

        // Mirror of the first discount field's watcher for the second field, zeroing and disabling
        // the first and third.
        dto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    InputFilter[] FilterArray;
                    String str = dto2.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto2 = 0;
                    }
                    if (countdto2 >= 0) {
                        if(str.contains(".")){
                            if (countdto2 == 2) {
                                FilterArray = new InputFilter[]{new InputFilter.LengthFilter(arg0.length())};
                                dto2.setFilters(FilterArray);
                            }
                            countdto2++;
                        }
                    }
                    String txt = dto2.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if(Double.parseDouble(txt)>100) {
                        dto2.setText(txt.substring(0,dto2.length()-1));
                        dto2.selectAll();
                        txt = dto2.getText().toString();
                    }
                    if(Double.parseDouble(txt)>99.99){
                        dto.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto.setEnabled(true);
                        dto3.setEnabled(true);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });
        dto2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((i == KeyEvent.KEYCODE_DEL)) {
                    if (!dto2.getText().toString().isEmpty()) {
                        InputFilter[] FilterArray;
                        countdto2--;
                        FilterArray = new InputFilter[]{new InputFilter.LengthFilter(dto2.getMaxEms())};
                        dto2.setFilters(FilterArray);
                        String str = dto2.getText().toString();
                        if (str.charAt(str.length() - 1) == '.') {
                            countdto2 = 1;
                        }
                    }
                }
                return false;
            }
        });

        // Mirror for the third field, zeroing and disabling the first and second.
        dto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    InputFilter[] FilterArray;
                    String str = dto3.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto3 = 0;
                    }
                    if (countdto3 >= 0) {
                        if(str.contains(".")){
                            if (countdto3 == 2) {
                                FilterArray = new InputFilter[]{new InputFilter.LengthFilter(arg0.length())};
                                dto3.setFilters(FilterArray);
                            }
                            countdto3++;
                        }
                    }
                    String txt = dto3.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    if(Double.parseDouble(txt)>100) {
                        dto3.setText(txt.substring(0,dto3.length()-1));
                        dto3.selectAll();
                        txt = dto3.getText().toString();
                    }
                    if(Double.parseDouble(txt)>99.99){
                        dto.setText(String.valueOf(0));
                        dto2.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto2.setEnabled(false);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    }else{
                        dto.setEnabled(true);
                        dto2.setEnabled(true);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });
        dto3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((i == KeyEvent.KEYCODE_DEL)) {
                    if (!dto3.getText().toString().isEmpty()) {
                        InputFilter[] FilterArray;
                        countdto3--;
                        FilterArray = new InputFilter[]{new InputFilter.LengthFilter(dto3.getMaxEms())};
                        dto3.setFilters(FilterArray);
                        String str = dto3.getText().toString();
                        if (str.charAt(str.length() - 1) == '.') {
                            countdto3 = 1;
                        }
                    }
                }
                return false;
            }
        });
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        builder.setView(textenter).setTitle("Ingresar Cantidad");
        // Placeholder; onShow installs the handler that validates and keeps the dialog open on
        // errors.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                hideKeyboard();
                // In barcode mode, cancelling goes back to the scanner for the next code.
                if (pedircodigo) {
                    showCodeBar();
                }
            }
        });
        dialog = builder.create();
        // As in the price dialog, the positive button's click handler is replaced so invalid input
        // does not close the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputvalue = userinput.getText().toString();
                        boolean show = false;
                        // An empty or negative quantity shows an error on the field and a toast,
                        // and the dialog stays open.
                        if (inputvalue.isEmpty() || Double.parseDouble(inputvalue) < 0) {
                            userinput.setError("Debe ingresar una cantidad válida");
                            userinput.requestFocus();
                            show = true;
                        } else {
                            try {
                                // Quantity zero is applied at once with the typed discounts;
                                // onPossitiveButtonClick then resets the line to its defaults.
                                if(Double.parseDouble(inputvalue)==0) {
                                    onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(), opcion);
                                    dialog.dismiss();
                                    hideKeyboard();
                                    if (pedircodigo) {
                                        showCodeBar();
                                    }
                                }else {
                                    // Unchanged discounts need no confirmation. Changed ones are
                                    // confirmed in a second dialog, where "No" closes without
                                    // saving anything.
                                    if (descu.equals(dto.getText().toString()) && descu2.equals(dto2.getText().toString()) && descu3.equals(dto3.getText().toString())) {
                                        onPossitiveButtonClick(inputvalue, descu, descu2, descu3, opcion);
                                        dialog.dismiss();
                                        hideKeyboard();
                                        if (pedircodigo) {
                                            showCodeBar();
                                        }
                                    } else {
                                        AlertDialog.Builder a;
                                        if (Build.VERSION.SDK_INT >= 21)
                                            a = new AlertDialog.Builder(Wizard_presupuesto_2_pro_p1.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                                        else
                                            a = new AlertDialog.Builder(Wizard_presupuesto_2_pro_p1.this);
                                        a.setMessage("¿Confirma los nuevos descuentos establecidos?");
                                        a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(), opcion);
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo) {
                                                    showCodeBar();
                                                }
                                            }
                                        });
                                        a.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialog.dismiss();
                                                hideKeyboard();
                                                if (pedircodigo) {
                                                    showCodeBar();
                                                }
                                            }
                                        });
                                        AlertDialog d = a.create();
                                        d.show();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo convertir a entero");
                            }
                        }
                        if(show)
                            Toast.makeText(Wizard_presupuesto_2_pro_p1.this, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }
    //</editor-fold>

    //<editor-fold desc="Métodos: onPossitiveButtonClick(),onPossitiveButtonClickCodeBar(), onPossitiveButtonClickFilter() y onNegativeButtonClickFilter()">
    public void verificar100_v2() {
        try {
            double d1 = Double.parseDouble(dto.getText().toString());
            double d2 = Double.parseDouble(dto2.getText().toString());
            double d3 = Double.parseDouble(dto3.getText().toString());
            if (d1 == 100) {
                dto.setEnabled(true);
                dto2.setEnabled(false);
                dto3.setEnabled(false);
            } else if (d2 == 100) {
                dto.setEnabled(false);
                dto2.setEnabled(true);
                dto3.setEnabled(false);
            } else if (d3 == 100) {
                dto.setEnabled(false);
                dto2.setEnabled(false);
                dto3.setEnabled(true);
            } else {
                dto.setEnabled(true);
                dto2.setEnabled(true);
                dto3.setEnabled(true);
            }
        } catch (Exception ex) {
            Log.e("Wizard2", "verificar100_v2: " + ex.toString());
        }
    }
    /**
     * Acts on the dialog field, which holds the most recently created dialog.
     */
    public void hideKeyboard() {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Sets a new list price on the card in currentView and recalculates it. Discounts cascade:
     * price 100 with 10% and 5% gives 90, then 85.5, so 14.5 is shown as the discount. Unless a
     * discount is 100, the IVA percentage of the net and any fixed internal tax are added; -1
     * means absent. Example: 21% IVA on 85.5 adds 17.955 before rounding. The card and OrderItems
     * are then updated.
     */
    public void changePriceList(String preciolista) {
        preciolista = HelperApp.verificarDecimal(preciolista);
        final TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        final TextView card_preciolista = (TextView) currentView.findViewById(R.id.preciolista);
        String txt_preciolista = card_preciolista.getText().toString();
        // Nothing is recalculated when the shown price text already equals the new value.
        if (!txt_preciolista.equals(preciolista)) {
            int positionArray = 0;
            final String identifierValue = identifier.getText().toString();
            String des;
            String precio;
            double pre, descuento, descuento2, descuento3, aux, sumdes, iva_imp;
            for (ProductModel d : getProductAdapter().getItems()) {
                if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                    pre = HelperApp.getRound(Double.parseDouble(preciolista));
                    descuento = d.getDescuento1();
                    descuento2 = d.getDescuento2();
                    descuento3 = d.getDescuento3();
                    aux = pre - ((pre * descuento) / 100);
                    aux = aux - ((aux * descuento2) / 100);
                    aux = HelperApp.getRound(aux - ((aux * descuento3) / 100));
                    sumdes = pre - aux;
                    // The label starts with the amount and puts " | " before the first non-zero
                    // percentage and "+" between later ones.
                    des = "$" + HelperApp.getFormatMonto(sumdes) +
                            (descuento == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%")) +
                            (descuento2 == 0 ? "" : (((descuento == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                            (descuento3 == 0 ? "" : (((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                    iva_imp = 0;
                    // With a 100% discount the net stays 0 and no tax is added.
                    if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                        aux = pre - sumdes;
                        if (d.getIva() != -1) {
                            iva_imp = HelperApp.getRound(((pre - sumdes) * d.getIva()) / 100);
                            aux = aux + iva_imp;
                            ((TextView) currentView.findViewById(R.id.iva)).setText("$" + HelperApp.getFormatMonto(iva_imp));
                        }
                        if (d.getImpinternos() != -1) {
                            aux += d.getImpinternos();
                        }
                    }
                    precio = String.valueOf(HelperApp.getRound(aux));
                    d.setDescuentos(des);
                    d.setDescription(precio);
                    d.setPrice(preciolista);
                    d.setModifprecio(1);
                    d.setIva_importe(String.valueOf(iva_imp));
                    ((TextView) currentView.findViewById(R.id.preciolista)).setText("$" + HelperApp.getFormatMonto(Double.parseDouble(preciolista)));
                    ((TextView) currentView.findViewById(R.id.card_description)).setText("$" + HelperApp.getFormatMonto(aux));
                    ((TextView) currentView.findViewById(R.id.descuentos)).setText(des);
                    currentView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                    // positionArray counts the loop steps, so the edited product is written back
                    // at its own index in the page list.
                    getProductAdapter().getItems().set(positionArray, d);
                    // update true adds the line to OrderItems if it is not already there.
                    updateItems(OrderItems, d, true);
                    break;
                }
                positionArray++;
            }
        }
    }

    /**
     * Looks up the base product of a line in itemsOrigin. The suffix from the first "_" on is
     * removed, so "A12_5_0" looks up "A12". Returns null when no base product matches.
     */
    private ProductModel findOriginByBaseId(String id) {
        if (id.contains("_"))
            id = id.substring(0, id.indexOf("_"));
        for (ProductModel p : itemsOrigin) {
            if (id.equals(p.getIdentificador()))
                return p;
        }
        return null;
    }

    /**
     * Applies the quantity dialog to the card in currentView, or hands off to the barcode variant
     * while pedircodigo is set. The card's product is found in the visible page by identifier;
     * opcion 1 first turns it into a new duplicate line. Quantity "0" resets the line to its base
     * discounts and removes it from the count. Any other quantity confirms the line with the typed
     * discounts. The price is recalculated if anything changed, and the line is stored in the page
     * and in OrderItems.
     */
    public void onPossitiveButtonClick(String newCant, String descu, String descu2, String descu3, int opcion) {
        if (!pedircodigo) {
            final String s = HelperApp.verificarDecimal(descu);
            final String s1 = HelperApp.verificarDecimal(descu2);
            final String s2 = HelperApp.verificarDecimal(descu3);
            Cursor cu;
            TextView cant = (TextView) currentView.findViewById(R.id.card_number);
            TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
            final String identifierValue = identifier.getText().toString();
            ProductModel paux;
            String des;
            String precio;
            int positionArray = 0;
            double pre, descuento, descuento2, descuento3, aux, sumdes;
            boolean modf;
            for (ProductModel d : getProductAdapter().getItems()) {
                if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                    if (opcion == 1) {
                        d = d.getCopy();
                        d.setIsNew(true);
                        // Example: with 40 items in the page, "A12" becomes "A12_40".
                        d.setIdentificador(d.getIdentificador() + "_" + getProductAdapter().getItems().size());
                        String id = identifierValue;
                        if (id.contains("_")) {
                            id = id.substring(0, id.indexOf("_"));
                        }
                        // A duplicate takes the price from the client's price list; with no list
                        // it gets price "0".
                        if (cliente.getListaPre().equals("")) {
                            d.setPrice("0");
                        } else {
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                            cu = databaseHelper.getProductPrice(cliente, id);
                            if (cu != null && cu.moveToNext()) {
                                JSONObject json;
                                try {
                                    json = new JSONObject(cu.getString(0));
                                    if (json.has("precio"))
                                        d.setPrice(json.getString("precio"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (cu != null)
                                cu.close();
                        }
                    }
                    try {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                        // The database default discounts for this group and quantity are compared
                        // exactly with the typed ones to set the modified-discount marker. A parse
                        // failure on an empty discount skips the marker.
                        double[] desc = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));
                        if (desc[0] == Double.parseDouble(s) && desc[1] == Double.parseDouble(s1) && desc[2] == Double.parseDouble(s2)) {
                            d.setModifDto(false);
                            (currentView.findViewById(R.id.card_modifdescuento)).setVisibility(View.GONE);
                        } else {
                            d.setModifDto(true);
                            (currentView.findViewById(R.id.card_modifdescuento)).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is a text check: "100" or "100.0" counts as a gift.
                    boolean isregalo = s.contains("100") || s1.contains("100") || s2.contains("100");
                    if (d.getIsNew()) {
                        TextView tipo = (TextView) currentView.findViewById(R.id.card_tipo);
                        String tipo1 = "Producto Duplicado";
                        String tipo2 = "Producto Duplicado | REGALO";
                        tipo.setText(tipo1);
                        if (isregalo)
                            tipo.setText(tipo2);
                    }
                    // Base discounts are read from the itemsOrigin entry with the base code of
                    // the card's identifier, or from the line itself if there is none.
                    paux = findOriginByBaseId(identifierValue);
                    // A line whose base is not in itemsOrigin uses its own stored discounts as the
                    // base.
                    if (paux == null)
                        paux = d;
                    descuento = paux.getDescuento1();
                    descuento2 = paux.getDescuento2();
                    descuento3 = paux.getDescuento3();
                    modf = false;
                    // Only the exact text "0" counts as a reset.
                    boolean pordefecto = newCant.equals("0");
                    if (pordefecto) {
                        if (!d.getEnable().equals("S")) {
                            // The count drops only for a line counted before, so resetting twice
                            // cannot go below the real number.
                            if (contador_item != 0 && array_count.contains(d.getIdentificador())) {
                                contador_item--;
                                array_count.remove(d.getIdentificador());
                                setCount();
                            }
                            d.setEnable("S");
                            // A duplicate does not change this card's colour, because the card
                            // still shows the original line.
                            if (opcion != 1)
                                ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    } else {
                        if (!array_count.contains(d.getIdentificador())) {
                            contador_item++;
                            array_count.add(d.getIdentificador());
                            setCount();
                        }
                        d.setEnable("N");
                        if (opcion != 1)
                            ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        // If a typed discount does not parse, the base discounts are used.
                        try {
                            descuento = Double.parseDouble(s);
                            descuento2 = Double.parseDouble(s1);
                            descuento3 = Double.parseDouble(s2);
                        } catch (Exception e) {
                            Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
                        }
                        modf = true;
                    }
                    d.setNumber(HelperApp.verificarDecimal(newCant));
                    if (opcion != 1)
                        cant.setText(HelperApp.verificarDecimal(newCant));
                    pre = HelperApp.getRound(Double.parseDouble(d.getPrice()));
                    try {
                        // Recalculated on a reset, to restore the base discounts, or when any
                        // discount differs from the stored one; otherwise the stored price text
                        // stays.
                        if (pordefecto || d.getDescuento1() != descuento || d.getDescuento2() != descuento2 || d.getDescuento3() != descuento3) {
                            aux = pre - ((pre * descuento) / 100);
                            aux = aux - ((aux * descuento2) / 100);
                            aux = HelperApp.getRound(aux - ((aux * descuento3) / 100));
                            sumdes = pre - aux;
                            des = "$" + HelperApp.getFormatMonto(sumdes) +
                                    (descuento == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%")) +
                                    (descuento2 == 0 ? "" : (((descuento == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                                    (descuento3 == 0 ? "" : (((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                            double iva_imp = 0.;
                            if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                                aux = pre - sumdes;
                                if (d.getIva() != -1) {
                                    iva_imp = HelperApp.getRound(((pre - sumdes) * d.getIva()) / 100);
                                    aux = aux + iva_imp;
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
                            d.setModifDto(modf);
                            d.setIva_importe(String.valueOf(iva_imp));
                            if (opcion != 1) {
                                ((TextView) currentView.findViewById(R.id.card_description)).setText("$" + HelperApp.getFormatMonto(aux));
                                ((TextView) currentView.findViewById(R.id.descuentos)).setText(des);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.toString());
                    }
                    // A duplicate is inserted just after the original in the page; otherwise the
                    // line is replaced at its index.
                    if (opcion == 1) {
                        d.setIsNew(true);
                        addProductAdapter(positionArray+1, d);
                    }else
                        getProductAdapter().getItems().set(positionArray, d);
                    updateItems(OrderItems, d, true);

                    break;
                }
                positionArray++;
            }
        } else {
            onPossitiveButtonClickCodeBar(newCant, descu, descu2, descu3, opcion);
        }
    }

    /**
     * Callback from the category dialog with the checked lists. The selection is stored as rubro
     * or especie according to isrubrofilter, and "3" is added to filtros once. A reload with code
     * 3 starts. The stock button is shown as off and its cycle restarts from "with stock".
     */
    public void onPossitiveButtonClickFilter(List<String> rubros, List<String> subrubros, boolean allrubroscheckeds, boolean allsubrubroscheckeds) {
        issearchfilter=3;
        if(!filtros.contains("3")){
            filtros.add("3");
        }
        DatabaseHelper.getInstance(this);
        List<ProductModel> temporal = getProductAdapter().getItems();
        if(isrubrofilter) {
            hasfilterrubro = true;
            floatingfilter.setColorNormalResId(R.color.colorPrimary);
            floatingfilter.setTag(1);
            this.rubros_checkeds = rubros;
            this.subrubros_checkeds = subrubros;
            this.allrubroscheckeds = allrubroscheckeds;
            this.allsubrubroscheckeds = allsubrubroscheckeds;
            sql_rubros=rubros;
            sql_subrubros=subrubros;
        }else {
            hasfilterespecie = true;
            floatingfilterespecie.setColorNormalResId(R.color.colorPrimary);
            floatingfilterespecie.setTag(1);
            this.especie_checkes = rubros;
            this.subespecies_checkes = subrubros;
            this.allespeciescheckeds = allrubroscheckeds;
            this.allsubespeciescheckeds = allsubrubroscheckeds;
            sql_especies=rubros;
            sql_subespecies=subrubros;
        }
        asyncMapperProduct = new AsyncMapperProduct(this);
        asyncMapperProduct.execute(3);
        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
        floatingfilterstock.setImageResource(R.mipmap.con_stock);
        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
        floatingfilterstock.setLabelText("Filtrar por stock");
        number_stock = 0;
    }

    /**
     * Removes a category filter, or every filter while filterallcancel is set, then reloads with
     * num: 4 for a plain reset, 6 before an import. When removing a single category filter, "3"
     * stays in filtros if the other kind of selection is still applied.
     */
    public void onNegativeButtonClickFilter(int num) {
        actionMenu.close(true);
        if (!searchView.isIconified()) {
            // On a SearchView with text, the first setIconified(true) only clears the text; the
            // second collapses the view.
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        List<ProductModel> temporal = new ArrayList<>();

        if (filterallcancel) {
            hasfilterrubro = false;
            floatingfilter.setColorNormalResId(R.color.colorAccent);
            floatingfilter.setTag(0);
            rubros_checkeds = new ArrayList<>();
            subrubros_checkeds = new ArrayList<>();
            allrubroscheckeds = false;
            allsubrubroscheckeds = false;
            hasfilterespecie = false;
            floatingfilterespecie.setColorNormalResId(R.color.colorAccent);
            floatingfilterespecie.setTag(0);
            especie_checkes = new ArrayList<>();
            subespecies_checkes = new ArrayList<>();
            allespeciescheckeds = false;
            allsubespeciescheckeds = false;
            issearchfilter=0;
            // Clearing the whole list also drops the search, stock, star and most-ordered codes,
            // so the next query has no filter.
            filtros.clear();
            floatingfilterstock.setColorNormalResId(R.color.colorAccent);
            floatingfilterstock.setImageResource(R.mipmap.con_stock);
            floatingfilterstock.setLabelText("Filtrar por stock");
            number_stock = 0;
            floatingalphabetic.setColorNormalResId(R.color.colorAccent);
            floatingnumeric.setColorNormalResId(R.color.colorAccent);
            estrella=maspedidos=false;
        }else {
            if (isrubrofilter) {
                hasfilterrubro = false;
                floatingfilter.setColorNormalResId(R.color.colorAccent);
                floatingfilter.setTag(0);
                rubros_checkeds = new ArrayList<>();
                subrubros_checkeds = new ArrayList<>();
                allrubroscheckeds = false;
                allsubrubroscheckeds = false;
                if (!hasfilterespecie) {
                    issearchfilter = 0;
                    filtros.remove("3");
                }
            } else {
                hasfilterespecie = false;
                floatingfilterespecie.setColorNormalResId(R.color.colorAccent);
                floatingfilterespecie.setTag(0);
                especie_checkes = new ArrayList<>();
                subespecies_checkes = new ArrayList<>();
                allespeciescheckeds = false;
                allsubespeciescheckeds = false;
                if (!hasfilterrubro) {
                    issearchfilter = 0;
                    filtros.remove("3");
                }
            }
        }
        asyncMapperProduct = new AsyncMapperProduct(this);
        asyncMapperProduct.execute(num);
    }
    //</editor-fold>

    //<editor-fold desc="Método setCount()">
    public void setCount() {
        if (item_count != null) {
            String s = contador_item != 1 ? " ITEMS" : " ITEM";
            item_count.setTitleCondensed(String.valueOf(contador_item) + s);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Métodos relacionados con el onKeyDown, onPause y onResume">
    @Override
    protected void onPause() {
        // The autosave loop runs only outside "Editar" mode; onResume starts it again.
        super.onPause();
        if (!modo.equals("Editar"))
            handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics outlive the activity, so these values are cleared for the next wizard.
        bonificacionsave = 0;
        indexempresa=indexdomicilio=indexcondicion=-1;
        fechaentrega=comentarios="-1";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!modo.equals("Editar"))
            handler.postDelayed(runnable, countsave);
    }

    /**
     * Sets the toolbar as action bar with a back arrow that closes the screen directly, without
     * back()'s confirmation.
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
     * Confirms every OrderItems line with a non-"0" quantity that is not already "N". Each one is
     * counted, shown in the visible page (update false only replaces an existing line), and the
     * pager is redrawn. A report is saved at once.
     */
    public void pintarTodo() {
        for (int i = 0; i < OrderItems.size(); i++) {
            if (!OrderItems.get(i).getNumber().equals("0") && !OrderItems.get(i).getEnable().equals("N")) {
                OrderItems.get(i).setEnable("N");
                contador_item++;
                array_count.add(OrderItems.get(i).getIdentificador());
                setCount();
                updateItems(getProductAdapter().getItems(), OrderItems.get(i), false);
            }
        }
        adapter.notifyDataSetChanged();
        guardarReporteManual();

    }

    /**
     * Autosave loop. Each run saves only if there are lines and no load dialog is showing, then
     * schedules itself again after countsave ms until onPause removes it.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (OrderItems.size() > 0 && !progressDialog.isShowing()) {
                guardarReporteManual();
            }
            handler.postDelayed(this, countsave);
        }
    };

    //</editor-fold>

    //<editor-fold desc="Método onKeyDown">
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    //</editor-fold>

    //<editor-fold desc="Método dispatchTouchEvent">
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Any touch-down closes the floating menu before the event reaches the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }
    //</editor-fold>

    //<editor-fold desc="Classe AsyncMapperProducts (para mapear productos)">
    private class AsyncMapperProduct extends AsyncTask<Integer, Void, List<Object>> {
        Context context;

        public AsyncMapperProduct(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The modal dialog blocks input during the load and pauses autosave, which checks
            // isShowing.
            progressDialog.show();
        }

        @Override
        public List<Object> doInBackground(Integer... param) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            // Reads every static filter field here, so they must be set before execute is called.
            listaObjetos = databaseHelper.getProductByFilter(cliente, 0, filtros, query, withstock, sql_rubros, sql_subrubros, sql_especies, sql_subespecies, hasfilterrubro,hasfilterespecie,false,cantidadpaginacion,orden,estrella,maspedidos, "");
            TOTALPRODUCT = (Integer) listaObjetos.get(0);

            index_db = 100;
            List<Object> retorno = new ArrayList<>();
            retorno.add(param[0]);
            // The mapped list already has the order's lines laid over it.
            retorno.add(getItemsFilter());
            return retorno;
        }

        @Override
        public void onPostExecute(List<Object> result) {


            // Branch codes: 0 first load, 1 search or toggle, 2 stock, 3 category, 4 filters
            // cleared, 5 return from the detail step, 6 filters cleared before an import.
            switch ((Integer) result.get(0)) {
                case 0:
                    //mapear todos los objetos
                    itemsinit = (List<ProductModel>) result.get(1);
                    // itemsOrigin is a separate list, so later inserts into itemsinit do not
                    // change it.
                    itemsOrigin = new ArrayList<>(itemsinit);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    postFindProduct(true);
                    estado.setText((TOTALPRODUCT) + ((TOTALPRODUCT == 1) ? " Producto" : " Productos"));
                    setCount();
                    // A non-zero "pantalla" extra sends the user straight on to the detail step in
                    // "Enviar" mode, using the min products and quote from the launching intent.
                    int pantalla = i.getIntExtra("pantalla",0);
                    if(pantalla!=0){
                        Intent intent = new Intent(context, Wizard_presupuesto_3_det.class);
                        intent.putParcelableArrayListExtra("productos min", i.getParcelableArrayListExtra("productos min"));
                        intent.putExtra("presupuesto", (Parcelable) i.getParcelableExtra("presupuesto"));
                        intent.putExtra("cliente", cliente);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("mode", "Enviar");
                        intent.putExtra("pantalla", pantalla);
                        startActivity(intent);


                    }
                    break;
                case 1:
                    //mapear con filtro de búsqueda
                    refresProducts((List<ProductModel>) result.get(1), false);
                    // The status line is set with the active-filter text first; activateFilter
                    // then rewrites it without that text when no search and no codes "2" to "5"
                    // remain.
                    estado.setText((TOTALPRODUCT) + ((TOTALPRODUCT == 1) ? " Producto" : " Productos")+" | Filtros Activos");
                    itemFilter = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    activateFilter(query.equals("")&&!filtros.contains("2")&&!filtros.contains("3")&&!filtros.contains("4")&&!filtros.contains("5")?false:true,TOTALPRODUCT);
                    break;
                case 2:
                    //lista filtrada por stock
                    refresProducts((List<ProductModel>) result.get(1), false);
                    itemFilter = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    // The first call is overridden: the status ends as active only when the rubro
                    // button's tag is 1.
                    activateFilter(true,TOTALPRODUCT);
                    if((Integer)floatingfilter.getTag()!=1){
                        activateFilter(false,TOTALPRODUCT);
                    }else
                        activateFilter(true,TOTALPRODUCT);
                    break;
                case 3:
                    //lista filtrada por rubros o especies
                    refresProducts((List<ProductModel>) result.get(1), false);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    // Category results become the base list, so findOriginByBaseId looks only
                    // within the filtered products.
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    activateFilter(true,TOTALPRODUCT);
                    break;
                case 4:
                    //lista sin filtros
                    itemFilter= new ArrayList<>((List<ProductModel>) result.get(1));
                    refresProducts((List<ProductModel>) result.get(1), false);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    activateFilter(false,TOTALPRODUCT);
                    break;
                case 5:
                    //todos los objetos con el pedido
                    itemsinit = (List<ProductModel>) result.get(1);
                    itemsOrigin = new ArrayList<>(itemsinit);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    activateFilter(true,TOTALPRODUCT);
                    // Every returned line is counted again. A duplicate line is appended, and any
                    // other line replaces the product with the same identifier in place.
                    for (ProductModel pm : OrderItems) {
                        array_count.add(pm.getIdentificador());
                        if (pm.getIsNew()) {
                            itemsinit.add(pm);
                            itemsOrigin.add(pm);
                        } else {
                            for (int j = 0; j < itemsinit.size(); j++) {
                                if (itemsinit.get(j).getIdentificador().equals(pm.getIdentificador())) {
                                    itemsinit.remove(itemsinit.get(j));
                                    itemsinit.add(j, pm);
                                    break;
                                }
                            }
                        }
                    }
                    refresProducts(itemsinit, false);
                    setCount();
                    break;
                case 6:
                    itemFilter= new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    activateFilter(false,TOTALPRODUCT);
                    // Runs only after the filters are cleared, so the imported lines merge into
                    // the unfiltered list.
                    addProductVolcado();
                    break;
            }
            // Closing the dialog also lets autosave run again.
            progressDialog.dismiss();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Métodos para obtener y actualizar productos en las listas">
    public void postFindProduct(boolean init) {
        issearchfilter=0;
        filtros.clear();

        List<ProductModel> items = itemsinit;
        itemFilter = itemsinit;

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
                    // Leaving from here asks for confirmation only if lines were brought in with
                    // the intent.
                    back();
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
            ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        } else {
            addRubroySubrubros();
            if(!s.equals("")||!ss.equals("")) {
                addEspecieySubEspecie();
            }
        }
        if (OrderItems != null) {
            int pos2 = 0;
            int pos;
            for (ProductModel current : OrderItems) {
                // Every incoming line is counted, whether or not it is found in the product list.
                contador_item++;
                array_count.add(current.getIdentificador());
                pos = 0;
                for (ProductModel all : itemsinit) {
                    if (!current.getIdentificador().equals(all.getIdentificador())) {
                        pos++;
                    } else {
                        if (current.getIsNew()) {
                            // Example: a duplicate at OrderItems index 2 whose base is at position
                            // 7 becomes "A12_7_2". It copies the base product's categories so
                            // filters group it the same way.
                            current.setIdentificador(current.getIdentificador() + "_" + pos + "_" + pos2);
                            current.setRubro(all.getRubro());
                            current.setSubRubro(all.getSubRubro());
                            current.setEspecie(all.getEspecie());
                            current.setSubEspecie(all.getSubEspecie());
                            // From here the updates apply to the duplicate line, not to the base
                            // product.
                            all = current;
                        }
                        all.setNumber(current.getNumber());
                        all.setEnable("N");
                        String des;
                        String precio;
                        double pre, descuento, descuento2, descuento3, aux, sumdes;
                        try {
                            descuento = current.getDescuento1();
                            descuento2 = current.getDescuento2();
                            descuento3 = current.getDescuento3();
                            if (!all.getPrice().equals(current.getPrice()) ||
                                    all.getDescuento1() != descuento || all.getDescuento2() != descuento2 || all.getDescuento3() != descuento3) {
                                // Same cascade as changePriceList, but using the incoming line's
                                // price and discounts.
                                pre = Double.parseDouble(current.getPrice());
                                aux = pre - ((pre * descuento) / 100);
                                aux = aux - ((aux * descuento2) / 100);
                                aux = HelperApp.getRound(aux - ((aux * descuento3) / 100));
                                sumdes = pre - aux;
                                des = "$" + HelperApp.getFormatMonto(sumdes) +
                                        (descuento == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%")) +
                                        (descuento2 == 0 ? "" : (((descuento == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                                        (descuento3 == 0 ? "" : (((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                                double iva_imp = 0.;
                                if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                                    aux = pre - sumdes;
                                    if (all.getIva() != -1) {
                                        iva_imp = HelperApp.getRound(((pre - sumdes) * all.getIva()) / 100);
                                        aux = aux + iva_imp;
                                    }
                                    if (all.getImpinternos() != -1) {
                                        aux = aux + all.getImpinternos();
                                    }
                                }
                                precio = String.valueOf(HelperApp.getRound(aux));
                                all.setPrice(current.getPrice());
                                all.setDescuentos(des);
                                all.setDescription(precio);
                                all.setDescuento1(descuento);
                                all.setDescuento2(descuento2);
                                all.setDescuento3(descuento3);
                                all.setModifDto(current.getModifDto());
                                all.setModifprecio(current.getModifprecio());
                                all.setIva_importe(String.valueOf(iva_imp));
                            }
                        } catch (Exception e) {
                            Log.e("Wizard2", "postfindproduct: no se pudo cargar los descuentos. " + e.toString());
                        }
                        // A duplicate is inserted right after its base in both lists, unless it is
                        // already there.
                        if(current.getIsNew() && !items.contains(current)){
                            items.add(pos+1,current);
                            itemsOrigin.add(pos+1,current);
                        }

                        break;
                    }
                }
                pos2++;
            }
        }
        // init true saves this grouping as mapaOriginal.
        refresProducts(items, init);
        activateFilter(false,TOTALPRODUCT);
        showPrimerUso();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. With OK: request 1 reloads with code 5, request 3 searches the
        // scanned code, request 4 imports the chosen lines, and any other request redraws with the
        // order overlay. Without OK, request 1 with data merges the returned lines into itemsinit
        // without a reload, and request 3 redraws.
        if (resultCode == -1 /* si resultado == ok */) {
            if (requestCode == 1) { /*volver al activity cantidad producto*/
                itemsearch.setVisible(true);
                actionMenu.setVisibility(View.VISIBLE);
                bol_showadd = true;
                // The count is rebuilt from the returned list, and branch 5 refills array_count.
                array_count = new ArrayList<>();
                OrderItems = data.getParcelableArrayListExtra("productos");
                contador_item = OrderItems.size();
                asyncMapperProduct = new AsyncMapperProduct(this);
                asyncMapperProduct.execute(5);
            } else if (requestCode == 3 && data != null) {
                // Marks barcode mode, so the quantity dialog's Ok goes to
                // onPossitiveButtonClickCodeBar and reopens the scanner afterwards.
                pedircodigo = true;
                String code = data.getStringExtra("code");
                buscarProducto(code);
            } else {
                pedircodigo = false;
                if (requestCode == 4 && data != null) {
                    productvolcado=data.getParcelableArrayListExtra("productos");
                    // With filters shown, they are all cleared first and branch 6 performs the
                    // import on the full list.
                    if(estado.getText().toString().contains("Filtros Activos")){
                        filterallcancel=true;
                        onNegativeButtonClickFilter(6);
                        filterallcancel=false;
                    }else
                        addProductVolcado();
                } else {
                    refreshProductForCodeBar();
                }
            }
        } else {/*Si no entregó resultado o resultado != ok*/
            pedircodigo = false;
            if (requestCode == 1/*volver al activity cantidad producto*/ && data != null) {
                OrderItems = data.getParcelableArrayListExtra("productos");
                // Same merge as branch 5, done locally because the detail step returned without
                // OK.
                for (ProductModel pm : OrderItems) {
                    if (pm.getIsNew()) {
                        itemsinit.add(pm);
                        itemsOrigin.add(pm);
                    } else {
                        for (int i = 0; i < itemsinit.size(); i++) {
                            if (itemsinit.get(i).getIdentificador().equals(pm.getIdentificador())) {
                                itemsinit.remove(itemsinit.get(i));
                                itemsinit.add(i, pm);
                                break;
                            }
                        }
                    }
                }
                refresProducts(itemsinit, false);
            } else if(requestCode == 3){
                refreshProductForCodeBar();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Métodos para la búsqueda por código de barras">
    public void showCodeBar() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Handles a scanned code. The database maps it to an identifier in product[0] and a quantity
     * in product[1]. The product is looked up first in the visible page, then in OrderItems and
     * then in the database; the last two are appended to the page. If found, a short tone plays
     * and the quantity dialog opens; if not, a different tone plays and OK reopens the scanner.
     */
    public void buscarProducto(String code) {
        final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

        boolean find = false;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        String[] product = databaseHelper.findProductForCodeBar(code);
        // currentPosition counts the loop steps until the match, or becomes the appended index.
        currentPosition = 0;
        Cursor cu;
        // An empty array means the code is unknown and goes straight to the not-found message.
        if (product.length != 0) {
            for (ProductModel d : getProductAdapter().getItems()) {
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
                        addProductAdapter(getProductAdapter().getItems().size(), d);
                        currentPosition = getProductAdapter().getItems().size() - 1;
                        break;
                    }
                }
            }
            if (!find) {
                cu = databaseHelper.getProductId(cliente, product[0], false);
                List<ProductModel> p = ProductModel.mapper(cu, this, cliente.getListaPre());
                if (p.size() > 0) {
                    find = true;
                    currentProduct = p.get(0);
                    addProductAdapter(getProductAdapter().getItems().size(), p.get(0));
                    currentPosition = getProductAdapter().getItems().size() - 1;
                }
            }
            if (find) {
                toneG.startTone(21, 150);
                // opcion -1 is neither a duplicate nor a price change; the gift label still shows
                // when the product is a new line.
                showSetCantidad(product[1], currentProduct.getIdentificador(),currentProduct.getName(),String.valueOf(currentProduct.getDescuento1()),String.valueOf(currentProduct.getDescuento2()),String.valueOf(currentProduct.getDescuento3()), -1, currentProduct.getIsNew());
            }
        }
        if (!find) {
            toneG.startTone(97, 200);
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
            ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
        // The generator is released after 200 ms, the length of the longer tone.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                toneG.release();
            }
        }, 200);
    }

    /**
     * Barcode version of onPossitiveButtonClick, working on currentProduct instead of the card in
     * currentView. Base discounts come from a fresh database row for the identifier, which must
     * exist. The zero-quantity reset, the counting and the price cascade follow the card version.
     * The line is written into OrderItems and the pager is redrawn.
     */
    public void onPossitiveButtonClickCodeBar(String newCant, String descu, String descu2, String descu3, int opcion) {
        String s = HelperApp.verificarDecimal(descu);
        final String s1 = HelperApp.verificarDecimal(descu2);
        final String s2 = HelperApp.verificarDecimal(descu3);
        Cursor cu;
        cu = DatabaseHelper.getInstance(this).getProductId(cliente, currentProduct.getIdentificador(), false);
        ProductModel paux = ProductModel.mapper(cu, this, cliente.getListaPre()).get(0);
        String des;
        String precio;
        double pre, descuento, descuento2, descuento3, aux, sumdes;
        boolean modf;
        descuento = paux.getDescuento1();
        descuento2 = paux.getDescuento2();
        descuento3 = paux.getDescuento3();
        modf = false;
        boolean pordefecto = newCant.equals("0");
        if (pordefecto) {
            if (!currentProduct.getEnable().equals("S")) {
                if (contador_item != 0 && array_count.contains(currentProduct.getIdentificador())) {
                    contador_item--;
                    array_count.remove(currentProduct.getIdentificador());
                    setCount();
                }
                currentProduct.setEnable("S");
                if (opcion != 1)
                    ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        } else {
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
            modf = true;
        }
        currentProduct.setNumber(HelperApp.verificarDecimal(newCant));
        pre = HelperApp.getRound(Double.parseDouble(currentProduct.getPrice()));
        try {
            if (pordefecto || currentProduct.getDescuento1() != descuento || currentProduct.getDescuento2() != descuento2 || currentProduct.getDescuento3() != descuento3) {
                aux = pre - ((pre * descuento) / 100);
                aux = aux - ((aux * descuento2) / 100);
                aux = HelperApp.getRound(aux - ((aux * descuento3) / 100));
                sumdes = pre - aux;
                des = "$" + HelperApp.getFormatMonto(sumdes) +
                        (descuento == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%")) +
                        (descuento2 == 0 ? "" : (((descuento == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                        (descuento3 == 0 ? "" : (((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                double iva_imp = 0.;
                if (descuento != 100 && descuento2 != 100 && descuento3 != 100) {
                    aux = pre - sumdes;
                    if (currentProduct.getIva() != -1) {
                        iva_imp = HelperApp.getRound(((pre - sumdes) * currentProduct.getIva()) / 100);
                        aux = aux + iva_imp;
                    }
                    if (currentProduct.getImpinternos() != -1) {
                        aux = aux + currentProduct.getImpinternos();
                    }
                }
                precio = String.valueOf(HelperApp.getRound(aux));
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
    //</editor-fold>

    //<editor-fold desc="Métodos para obtener los items para los mosaicos">
    public List<ProductModel> getItemsFilter() {
        List<ProductModel> retorno = new ArrayList<>();
        try {
            retorno = ProductModel.mapper((Cursor) listaObjetos.get(1), this, cliente.getListaPre());
        }catch (Exception e){
            Log.e("Wizard_presupuesto_p1","Error 1");
            e.printStackTrace();
            try {
                retorno = ProductModel.mapper((Cursor) listaObjetos.get(1), this, cliente.getListaPre());
            }catch (Exception e1){
                Log.e("Wizard_presupuesto_p1","Error 2");
                e1.printStackTrace();
            }
        }
        // Changes go to a copy, so indices into the mapped list stay fixed while the loop runs.
        List<ProductModel> retorno2 = new ArrayList<>(retorno);
        for (ProductModel pm:OrderItems) {
            for (int i=0;i<retorno.size();i++){
                String id = pm.getIdentificador();
                boolean guion = id.contains("_");
                if(retorno.get(i).getIdentificador().equals(id)){
                    retorno2.remove(retorno.get(i));
                    retorno2.add(i,pm);
                }
                else if(pm.isnew && guion && retorno.get(i).getIdentificador().equals(id.substring(0,id.indexOf("_")))){
                    retorno2.add(i,pm);
                }
            }
        }
        return retorno2;
    }

    /**
     * Regroups items into pages by cantidadpaginacion and orden, and attaches a new pager adapter.
     * init true also saves the grouping and the total. If the first page has no title, the header
     * falls back to "Marca".
     */
    public void refresProducts(List<ProductModel> items, boolean init) {

        mapa = new LinkedHashMap<>();
        mapa = HelperApp.getItemsForGroup(mapa, items, cantidadpaginacion, orden);
        if (init) {
            mapaOriginal = new LinkedHashMap<>(mapa);
            cantidadoriginal = TOTALPRODUCT;
        }
        // The static adapter is null on the first load; pages then start as a list, as in Wizard_presupuesto_2_pro.
        adapter = new Wizard2_p1_Adaper(this,mapa,cantidadpaginacion,orden,mostrarstock,cajaproducto,etiquetas,incrementar,cliente,modimgprod,adapter == null || adapter.getShiched(),false);
        mPager.removeAllViews();
        mPager.setAdapter(adapter);
        try{
            categorias_title.setText(adapter.getPageTitle(0));
        }catch (Exception e){
            categorias_title.setText("Marca");
        }

    }
    //</editor-fold>

    //<editor-fold desc="Métodos para obtener los ProductsViews y ProductAdapter para administrar los datos de los productos en los listados">
    public static ProductAdapter getProductAdapter() {
        return (ProductAdapter) ((RecyclerView) mPager.findViewWithTag( "view" + mPager.getCurrentItem())).getAdapter();
    }

    /**
     * The pager adapter is told first, then the line is inserted into the visible page's list and
     * the page is redrawn.
     */
    public void addProductAdapter(int posicionadapter, ProductModel p) {
        adapter.setProductAdapter(posicionadapter, mPager.getCurrentItem(),p);
        getProductAdapter().getItems().add(posicionadapter,p);
        getProductAdapter().notifyDataSetChanged();
    }
    //</editor-fold>

    //<editor-fold desc="Método updateItems()">
    public void updateItems(List<ProductModel> lista, ProductModel p, boolean update) {
        boolean load = false;
        String id;
        boolean guion;
        for (int i=0;i<lista.size();i++){
            id = p.getIdentificador();
            guion = lista.get(i).getIdentificador().contains("_");
            if(lista.get(i).getIdentificador().equals(id)) {
                lista.remove(lista.get(i));
                lista.add(i,p);
                load=true;
                break;
            }else if(p.isnew && guion && lista.get(i).getIdentificador().equals(id.substring(0,id.indexOf("_")))){
                lista.remove(lista.get(i));
                lista.add(i,p);
                load=true;
                break;
            }
        }
        if (!load) {
            if (update)
                lista.add(p);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Métodos sobre las listas (copiar, añadir)">
    public List<ProductModel> getAllCopy(List<ProductModel> p) {

        List<ProductModel> retorno = new ArrayList<>();

        for (int i = 0; i < p.size(); i++) {
            retorno.add(p.get(i).getCopy());
        }
        return retorno;
    }

    /**
     * Appends deep copies to P_Originals instead of replacing it.
     */
    public void addAllCopy(List<ProductModel> p) {
        for (int i = 0; i < p.size(); i++) {
            P_Originals.add(p.get(i).getCopy());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Método para ocultar los botones flotantes al hacer scroll">
    public RecyclerView.OnScrollListener getRecyclerScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any downward scroll, or an upward one while the menu is visible, hides both
                // floating controls; they return when scrolling stops.
                if (dy > 0 || dy < 0 && actionMenu.isShown()) {
                    actionMenu.hideMenuButton(true);
                    floatingActionButtonNext.hide();
                }
                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                    floatingActionButtonNext.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }
    //</editor-fold>

    //<editor-fold desc="Métodos para refrescar productos">
    public void refreshProductForCodeBar() {
        for (ProductModel pm : OrderItems) {
            for (int i = 0; i < itemFilter.size(); i++) {
                if (itemFilter.get(i).getIdentificador().equals(pm.getIdentificador())) {
                    itemFilter.remove(itemFilter.get(i));
                    itemFilter.add(i, pm);
                    break;
                }
            }
        }
        refresProducts(itemFilter, false);
    }

    /**
     * Choice of import source: index 0 is past orders, index 1 is past quotes.
     */
    public void showDialogVolcado(){
        ItemsDialog[] itemsdialog = {new ItemsDialog("Volcar Pedidos", R.mipmap.carrito),
                new ItemsDialog("Volcar Presupuestos", R.mipmap.presupuesto)};
        AlertDialog.Builder dialogo1;
        if (Build.VERSION.SDK_INT >= 21)
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0));
        dialogo1.setAdapter(HelperApp.getListAdapterDialog(this, itemsdialog, 32), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int opcion) {
                buscarReportesOnDemand(opcion);
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();
    }

    /**
     * Shows a progress dialog and asks HelperSync for the client's past orders or quotes.
     * HelperSync answers through doStuff with the method name given here, and doStuff closes the
     * dialog.
     */
    public void buscarReportesOnDemand(int opcion){

        dialog = new ProgressDialog(this);
        dialog.setTitle("Buscando datos");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(true);
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        };
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        if(opcion==0) {
            new HelperSync(this).GetLastPedidosFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_pedidos",false);
        }else {
            new HelperSync(this).GetLastPresupuestoFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_presupuesto");
        }
    }

    @Override
    public void doStuff(String method, JSONArray result) {

        switch (method){
            case "buscar_pedidos": {
                boolean hasResults;
                pedidoList = new ArrayList<>();
                hasResults = SetPedidosOnDemand(result);
                if (!hasResults) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "pedidos", usuario.getRol());
                } else {

                    Intent intent = new Intent(this, Wizard_pending_order_1.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("pedidos", pedidoList);
                    intent.putExtra("from", CLASE);
                    startActivityForResult(intent, 4);
                    if (usuario.getRol().equals("2")) {
                        finish();
                    }
                }
                break;
            }
            case "buscar_presupuesto": {
                boolean hasResults;
                presupuestoList = new ArrayList<>();
                hasResults = SetPresupuestoOnDemand(result);
                if (!hasResults) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "presupuestos", usuario.getRol());
                } else {

                    Intent intent = new Intent(this, Wizard_pending_presupuesto_1.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("presupuesto", presupuestoList);
                    intent.putExtra("from", CLASE);
                    startActivityForResult(intent, 4);
                    if (usuario.getRol().equals("2")) {
                        finish();
                    }
                }
                break;
            }
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Matches by date text; an item whose date lookup throws is skipped.
     */
    private boolean listConteinsP(ArrayList<PedidoModel> list, String name) {
        for (PedidoModel item : list) {
            try {
                if (item.getDate().equals(name)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private boolean listConteinsPre(ArrayList<PresupuestoModel> list, String name) {
        for (PresupuestoModel item : list) {
            try {
                if (item.getDate().equals(name)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Collects server orders and local ones into pedidoList. Each server entry must have valid
     * JSON in "json", plus "id" and "estado". Invalid entries are skipped. A local order with the
     * same date as a server one is kept only if DeletePendingData returns 0; others are always
     * kept. Every local order kept gets enable "3". Returns whether the list has entries.
     */
    private boolean SetPedidosOnDemand(JSONArray result){
        PedidoModel pedido;
        String idPedido;
        String estadoPedido;
        boolean bolean = false;
        List<String> id = new ArrayList<>();
        for (int iCont = 0; iCont < result.length(); iCont++) {
            pedido = null;
            idPedido = "";
            estadoPedido = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));
                if (HelperApp.isJSONValid(json.getString("json"))) {
                    pedido = new Gson().fromJson(json.getString("json"), PedidoModel.class);
                    idPedido = json.getString("id");
                    estadoPedido = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(estadoPedido);
                pedido.setId(idPedido);
                pedidoList.add(pedido);
            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        ArrayList<PedidoModel> PedidotmpList = databaseHelper.GetPedidosFromClient(cliente, false);
        for (int iCont = 0; PedidotmpList != null && iCont < PedidotmpList.size(); iCont++) {
            if (listConteinsP(pedidoList, PedidotmpList.get(iCont).getDate())) {
                if (databaseHelper.DeletePendingData(PedidotmpList.get(iCont).getDate(), PedidotmpList.get(iCont).getDate(), "PED", false, PedidotmpList.get(iCont).getEnable()) == 0) {
                    PedidotmpList.get(iCont).setEnable("3");
                    pedidoList.add(PedidotmpList.get(iCont));
                }
            } else {
                PedidotmpList.get(iCont).setEnable("3");
                pedidoList.add(PedidotmpList.get(iCont));
            }
        }
        if (pedidoList.size() > 0)
            bolean = true;
        return bolean;
    }

    /**
     * Quote version of SetPedidosOnDemand, with the same rules, type "PRE" and presupuestoList.
     */
    private boolean SetPresupuestoOnDemand(JSONArray result){
        PresupuestoModel presupuesto;
        String idPedido;
        String estadoPedido;
        boolean bolean = false;
        List<String> id = new ArrayList<>();
        for (int iCont = 0; iCont < result.length(); iCont++) {
            presupuesto = null;
            idPedido = "";
            estadoPedido = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));
                if (HelperApp.isJSONValid(json.getString("json"))) {
                    presupuesto = new Gson().fromJson(json.getString("json"), PresupuestoModel.class);
                    idPedido = json.getString("id");
                    estadoPedido = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPresupuestoOnDemand", "Error parseando JSON " + e.getMessage());
            }
            if (presupuesto != null) {
                presupuesto.setEnable(estadoPedido);
                presupuesto.setId(idPedido);
                presupuestoList.add(presupuesto);
            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        ArrayList<PresupuestoModel> PresupuestotmpList = databaseHelper.GetPresupuestosFromClient(cliente);
        for (int iCont = 0; PresupuestotmpList != null && iCont < PresupuestotmpList.size(); iCont++) {
            if (listConteinsPre(presupuestoList, PresupuestotmpList.get(iCont).getDate())) {
                if (databaseHelper.DeletePendingData(PresupuestotmpList.get(iCont).getDate(), PresupuestotmpList.get(iCont).getDate(), "PRE", false, PresupuestotmpList.get(iCont).getEnable()) == 0) {
                    PresupuestotmpList.get(iCont).setEnable("3");
                    presupuestoList.add(PresupuestotmpList.get(iCont));
                }
            } else {
                PresupuestotmpList.get(iCont).setEnable("3");
                presupuestoList.add(PresupuestotmpList.get(iCont));
            }
        }
        if (presupuestoList.size() > 0)
            bolean = true;
        return bolean;
    }

    /**
     * Returns the first snapshot copy with this identifier, or null if none matches.
     */
    public ProductModel findProductById(String id){
        ProductModel retorno = null;
        for(int i=0;i<P_Originals.size();i++){
            if(P_Originals.get(i).getIdentificador().equals(id)){
                retorno = P_Originals.get(i);
                break;
            }
        }
        return retorno;
    }

    /**
     * Merges imported lines into the quote. A line with the same identifier as an order line adds
     * its quantity, for example 2 plus 3 gives 5; other lines are appended. Each is marked
     * confirmed, counted once and laid over the filtered list. The grid then switches to the
     * order-only view, and a summary such as "Se agregaron 2 productos y se actualizaron 1
     * producto del actual presupuesto." is shown.
     */
    public void addProductVolcado() {
        int update=0, added=0;
        String reporte = "presupuesto";
        // Matches are searched in a snapshot, so lines appended during the loop are not matched
        // against later imports.
        ArrayList<ProductModel> auxlist = new ArrayList<>(OrderItems);
        boolean add;
        String idv;
        double cantv;
        for(int v=0;v<productvolcado.size();v++) {
            add=false;
            idv = productvolcado.get(v).getIdentificador();
            cantv = Double.parseDouble(productvolcado.get(v).getNumber());
            productvolcado.get(v).setEnable("N");
            if(auxlist.size()!=0) {
                for (int i = 0; i < auxlist.size(); i++) {
                    if (idv.equals(auxlist.get(i).getIdentificador())) {
                        ProductModel p = auxlist.get(i);
                        p.setNumber(HelperApp.verificarDecimal(String.valueOf((Double.parseDouble(p.getNumber())+cantv))));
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
            }else {
                OrderItems.add(productvolcado.get(v));
                sumCountForProduct(productvolcado.get(v));
                added++;
            }
            add=false;
            for (int i = 0; i < itemFilter.size(); i++) {
                if (productvolcado.get(v).getIdentificador().equals(itemFilter.get(i).getIdentificador())) {
                    itemFilter.remove(i);
                    itemFilter.add(i, productvolcado.get(v));
                    add=true;
                    break;
                }
            }
            if(!add)
                itemFilter.add(productvolcado.get(v));
        }
        refresProducts(itemFilter,false);
        bol_showadd=true;
        showAdd();

        String titulo = "Atención";
        String msj="";
        // With additions and updates the first sentence ends in a space and the update clause
        // starts with "y se"; with additions only it ends with " al actual presupuesto. ".
        if(added!=0)
            msj = "Se agregaron "+added+(added==1?" producto":" productos")+(update!=0?" ":" al actual "+reporte+". ");
        msj+=update!=0?(((added!=0?"y se ":"Se ")+"actualizaron "+update+(update==1?" producto":" productos")+" del actual "+reporte+". ")):"";
        msj+="A continuación visualizará sólo los productos que forman parte del "+reporte+". " +
                "Presione sobre el icono \"" +contador_item+(contador_item==1 ? " ITEM" : " ITEMS") +"\", ubicado en la Barra de Menú, " +
                "para visualizar todos los productos y continuar con el "+reporte+".";
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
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
     * Counts a line only the first time its identifier is seen, then refreshes the title.
     */
    public void sumCountForProduct(ProductModel mp){
        if(!array_count.contains(mp.getIdentificador())){
            contador_item++;
            array_count.add(mp.getIdentificador());
        }
        setCount();
    }

    //</editor-fold>

    public void showPrimerUso(){
        SharedPreferences pref = getSharedPreferences("patron", Context.MODE_PRIVATE);
        boolean primeruso = pref.getBoolean("primeruso_pantalla", true);
        if(primeruso) {
            HelperApp.showDialogPrimerUsoPantalla(this);
            pref.edit().putBoolean("primeruso_pantalla", false).apply();
        }
    }

    /**
     * Static usage guide. Its text includes the configured rubro and subrubro labels.
     */
    private void showInfo(){
        AlertDialog.Builder dialogo1;
        if (Build.VERSION.SDK_INT >= 21)
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por código o nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al presupuesto automáticamente.\nSi el producto ya esta añadio al presupuesto se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir el producto al presupuesto, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por "
                + r + " y " + sr
                + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para visualiar todos los productos agregados al presupuesto, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }
}

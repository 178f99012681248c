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

/**
 * Serves as its own click listener, search-query listener and HelperSync order listener, so the
 * floating filter buttons, the toolbar SearchView and the remote pedido and presupuesto lookups
 * all call back into this instance.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, HelperSync.AsyncOrderListener {

    public static String reverse_alf = "ASC";
    public static String reverse_num = "";
    private static String subtitle = "Selecciön de productos";
    /**
     * Pager adapter for the current set of pages. refresProducts and showAdd replace it, and
     * refresProducts reads the old adapter's getShiched() before building the new one, so it is
     * null only until the first load.
     */
    private static Wizard2_p1_Adaper adapter;
    /**
     * Static so that the static guardarReporteManual can read the client's bonifica, and so
     * checkOrientation and next() can forward it; onCreate sets it from the "cliente" extra.
     */
    private static ClienteModel cliente;
    /**
     * Set from the "usuario" extra. Its permissions decide the layout switch, the account menu
     * item, price editing and discount editing, and its identificador goes into every autosave.
     */
    private static UsuarioModel usuario;
    /**
     * Order sent on to the next screens. guardarReporteManual creates it when the Intent carried
     * none and overwrites its product array on each save, and checkOrientation rebuilds the
     * product list from it.
     */
    private static PedidoModel orderList;
    /**
     * Decides what the next showAdd call does: true shows only the order's items, false restores
     * the full catalog. showAdd flips it after each call, and onActivityResult and
     * addProductVolcado set it back to true.
     */
    public static boolean bol_showadd = true;
    /**
     * Products currently in the order. It is replaced wholesale by onActivityResult and extended
     * by onPossitiveButtonClick, onPossitiveButtonClickCodeBar and addProductVolcado through
     * updateItems or direct adds.
     */
    public static ArrayList<ProductModel> OrderItems;
    /**
     * Delay in milliseconds between autosave runs of runnable; it is passed straight to
     * Handler.postDelayed.
     */
    public static int countsave = 3000;
    private static String CLASE;
    /**
     * Cycles through 1, 2, 3, 4 across calls to guardarReporteManual. The last saveReporte
     * argument is true only on the call that reaches 4, so starting from 0 the fourth save, then
     * the eighth, and so on pass true.
     */
    private static int countshowmsj = 0;
    private static String idcliente = "";
    /**
     * Total match count, taken from element 0 of the getProductByFilter result in doInBackground
     * and shown in the status text through activateFilter.
     */
    public static int TOTALPRODUCT = 0;
    /**
     * Current search text, updated on every keystroke and cleared by the SearchView close
     * listener; doInBackground passes it to the query.
     */
    public static String query = "";
    /**
     * Passed to the query as the stock condition. The stock button sets it true in its first state
     * and false in its second, and it keeps its last value when the button returns to its third
     * state.
     */
    public static boolean withstock = false;
    public static double bonificacionsave = 0;
    public static boolean loading = false;
    public static int index_db = 0;
    /**
     * These order-level values are put back to -1 or "-1" in onDestroy, so the next order starts
     * from them again.
     */
    public static int indexempresa = -1;
    public static int indexdomicilio = -1;
    public static int indexcondicion = -1;
    public static String fechaentrega = "-1";
    public static String comentarios = "-1";
    /**
     * Static floating menu holding the sort and filter buttons. The scroll listener hides it while
     * the list scrolls, and dispatchTouchEvent closes it on any touch.
     */
    public static FloatingActionMenu actionMenu;
    /**
     * Category values picked in the filter dialogs. They are passed unchanged to
     * getProductByFilter, so an empty list means no restriction only if the database side treats
     * it that way.
     */
    public static List<String> sql_rubros, sql_subrubros, sql_especies, sql_subespecies;
    /**
     * Tell the query whether the rubro or the especie selections apply.
     * onPossitiveButtonClickFilter sets one of them and onNegativeButtonClickFilter clears it.
     */
    public static boolean hasfilterespecie, hasfilterrubro;
    /**
     * Base product list kept beside itemsinit. onPossitiveButtonClick looks up the default
     * discounts here, and duplicated items are inserted into it next to their source.
     */
    public static List<ProductModel> itemsOrigin;
    /**
     * Codes of the active filters: "1" search, "2" stock, "3" category dialogs, "4" star products,
     * "5" most ordered. onPostExecute mode 1 reads "2" to "5" to decide whether filters show as
     * active.
     */
    public static ArrayList<String> filtros;
    /**
     * Raw result of the last getProductByFilter call: element 0 is the total count and element 1
     * is a Cursor that getItemsFilter maps into products.
     */
    public static List<Object> listaObjetos;
    /**
     * Static because getProductAdapter is static and must reach the pager to find the RecyclerView
     * of the current page.
     */
    private static TextView categorias_title;
    private static ViewPager mPager;

    /**
     * Static so the static guardarReporteManual can call saveReporte; onCreate creates a new one
     * for each instance.
     */
    private static HelperApp helperApp;
    /**
     * Copies, made with each element's getCopy(), of the last loaded list. findProductById
     * searches these, so edits made to the visible items do not show up here.
     */
    List<ProductModel> P_Originals;
    /**
     * Mode string from the Intent. "Editar" turns off the autosave runnable in onResume and
     * onPause, and it is forwarded to the next screens.
     */
    public String modo = "";
    /**
     * Number of distinct products counted as in the order, shown on the menu by setCount.
     * array_count holds their identifiers so the same product is not counted twice by
     * onPossitiveButtonClick or sumCountForProduct.
     */
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();
    Cursor cursor;
    Toolbar toolbar;
    private MenuItem itemsearch;
    private SearchView searchView;
    private MenuItem item_count;
    private Handler handler2;
    private FloatingActionButton floatingActionButton, floatingActionButtonNext;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingfilter, floatingfilterstock, floatingfiltercancel, floatingfilterespecie, floatingnumeric;
    private TextView quitarfiltros, estado;
    /**
     * Star-product and most-ordered toggles, passed to the query and flipped by their floating
     * buttons; a full filter clear sets both back to false.
     */
    private boolean estrella, maspedidos;
    private Intent i;
    private int page;
    /**
     * Category names and the selections made in the two filter dialogs. The *_checkeds lists are
     * handed back into the dialog so it reopens with the previous choices.
     */
    private List<String> subrubros, rubros, especie, subespcie, rubros_checkeds, subrubros_checkeds, especie_checkes, subespecies_checkes;
    /**
     * r, sr, s and ss hold the labels of the two category families, defaulted in onCreate and
     * overridden from CAJAPETIQUETA. orden is the digit sequence built from CAMPOSPAGINACION, and
     * cantidadpaginacion comes from CANTIDADPAGINACION; both are passed to the query and to the
     * page grouping.
     */
    private String s, r, ss, sr, cantidadpaginacion, orden, categorias, modimgprod;
    /**
     * filterallcancel is true only for the span of an onNegativeButtonClickFilter call, which then
     * clears every filter instead of a single category family.
     */
    private boolean allrubroscheckeds = false, allsubrubroscheckeds = false, allespeciescheckeds = false, allsubespeciescheckeds = false, filterallcancel = false;

    /**
     * cajaproducto keeps this default unless the CAJAPRODUCTO config row replaces it; it goes
     * straight to the pager adapter.
     */
    private String inputvalue, cajaproducto = "111000000";
    private String[] etiquetas;
    /**
     * count and countdto to countdto3 track digits typed after a decimal point in the dialog
     * fields. number_stock is the stock button's state (0, 1 or 2). mostrarstock defaults to 2
     * unless MOSTRARSTOCK overrides it.
     */
    private int count, countdto, countdto2, countdto3, currentPosition, number_stock = 0, issearchfilter = 0, mostrarstock = 2, cantidadoriginal = 0;
    /**
     * Maps from each category to its subcategories, filled by addRubroySubrubros and
     * addEspecieySubEspecie and passed to the filter dialogs.
     */
    private LinkedHashMap<String, ArrayList<String>> rubroysubrubros, especieysubespecie;
    /**
     * isrubrofilter records which filter dialog is open. incrementar comes from UNIDADESPACK.
     * pedircodigo is true after a barcode scan, so dialog results go to
     * onPossitiveButtonClickCodeBar and the scanner reopens afterwards.
     */
    private boolean isrubrofilter, incrementar, pedircodigo;
    private Paginate paginate;
    /**
     * mapa is the current page grouping and mapaOriginal the grouping from the first load.
     * beforItemsClick is the grouping saved by showAdd before it switched to order-only view.
     */
    private LinkedHashMap<String, List<ProductModel>> mapaOriginal, mapa, beforItemsClick;
    private String[] arrayOptions;
    /**
     * Shown in onPreExecute of every load and dismissed at the end of onPostExecute. Its cancel
     * button also cancels the running task and closes the activity.
     */
    private ProgressDialog progressDialog;
    private AsyncMapperProduct asyncMapperProduct;
    private RecyclerView.LayoutManager lManager;

    /**
     * Product located by the last barcode lookup; onPossitiveButtonClickCodeBar edits this object
     * directly.
     */
    private ProductModel currentProduct;
    /**
     * Created on the first barcode lookup and released in onDestroy.
     */
    private ToneGenerator toneGen1;
    public Handler handler = new Handler();
    /**
     * Autosave loop. Each run saves only when the order has items and no load is showing the
     * progress dialog, then schedules itself again countsave milliseconds later. onResume starts
     * it and onPause removes it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (OrderItems.size() > 0 && !progressDialog.isShowing())
                guardarReporteManual();
            handler.postDelayed(this, countsave);
        }
    };

    /**
     * itemsinit is the base list from the first load (mode 0) or from returning with mode 5.
     * itemFilter is the last filtered result, which the barcode and import flows overlay with
     * order items.
     */
    List<ProductModel> items, itemsinit, filtersearch, itemFilter;
    private ArrayList<PedidoModel> PedidoList;
    private ArrayList<PresupuestoModel> PresupuestoList;
    /**
     * Card whose identificador, quantity, price and discount views onPossitiveButtonClick and
     * changePriceList read and rewrite. It must point at the tapped card before those dialogs are
     * confirmed.
     */
    public View currentView;

    /**
     * Converts OrderItems to ProductMinModel, stores them with the client's bonifica on orderList,
     * and hands orderList to saveReporte as a "pedido" keyed by class name, client id and user id.
     * cliente, usuario and helperApp must already be set by onCreate.
     */
    public static void guardarReporteManual() {
        if (countshowmsj == 4) {
            countshowmsj = 1;
        } else {
            countshowmsj++;
        }
        // Creates an empty order here when the Intent brought no "pedido", so the first save still
        // has an object to fill.
        if (orderList == null) {
            orderList = new PedidoModel();
        }
        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
        // The null test on OrderItems makes the loop produce an empty array instead of failing.
        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
        }
        orderList.setBonifica(cliente.getBonifica());
        orderList.setProductMinModel(productsminmodel.toArray(new ProductMinModel[productsminmodel.size()]));
        // The last argument is true only when countshowmsj has just become 4, so only every fourth
        // save passes true.
        helperApp.saveReporte("pedido", orderList, CLASE, idcliente, usuario.getIdentificador(), countshowmsj != 4 ? false : true);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    private void checkOrientation(Configuration newConfig) {
        // HelperApp.getVisualizacion picks the layout from the user's permission and the new
        // configuration. Only the value "1" is handled; any other value keeps this screen.
        String visualizacion = HelperApp.getVisualizacion(this, usuario.getPermisos().getP_pedidos_visualizacion(), newConfig);
        switch (visualizacion) {
            case "1":
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                // The product list is rebuilt from orderList's saved ProductMinModel array, not
                // from OrderItems, so it carries what the last guardarReporteManual stored. With
                // no orderList an empty list is sent.
                if (orderList != null) {
                    ArrayList<ProductMinModel> OrderItems = new ArrayList<>();
                    OrderItems.addAll(Arrays.asList(orderList.getProductMinModel()));
                    for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                        OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                    }
                }
                Intent intent = new Intent(this, Wizard_order_2_pro.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("mode", modo);
                intent.putExtra("pedido", orderList);
                intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                // Filters travel with the switch so the other screen can restore the same filter
                // codes.
                intent.putStringArrayListExtra("filtros", filtros);
                startActivity(intent);
                // finish() drops this screen so it does not stay on the back stack under the
                // replacement.
                finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);

        // Sets up the toolbar before anything else, because later menu callbacks rely on the
        // support action bar.
        SetBack();
        i = getIntent();
        cliente = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        CLASE = getComponentName().getShortClassName().toLowerCase();
        // Items carried over from an earlier step; the extra can be missing, and that case is
        // handled just below.
        OrderItems = i.getParcelableArrayListExtra("productos");
        orderList = i.getParcelableExtra("pedido");
        pendingModelsList = i.getParcelableArrayListExtra("pending");
        modo = i.getStringExtra("mode");

        if (OrderItems == null) {
            OrderItems = new ArrayList<>();
        }
        // Statics survive from a previous instance, so each creation starts these filter lists and
        // flags fresh to avoid reusing old selections.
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

        // Falls back to the client's idweb when its identificador is empty; the result keys the
        // autosaved report.
        idcliente = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        estrella = false;
        maspedidos = false;
        productvolcado = new ArrayList<>();
        if (i.getStringArrayListExtra("filtros") != null) {
            filtros = i.getStringArrayListExtra("filtros");
        }
        // Default family labels, used when the CAJAPETIQUETA config row is missing or leaves those
        // positions empty.
        r = "Rubros";
        sr = "Subrubros";
        s = "Especie";
        ss = "Subespecie";
        modimgprod = "";
        handler2 = new Handler();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Reads every appconfig row. Column 1 holds a JSON object with "campo" and "valor", each
        // campo is matched on its own, unknown campos are ignored, and a row with malformed JSON
        // is logged and skipped.
        Cursor cursor = databaseHelper.GetAll("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK")) {
                        // UNIDADESPACK turns incrementar on only for "1"; any other valor turns it
                        // off.
                        incrementar = json.getString("valor").equals("1");
                    }
                    if (json.getString("campo").equals("MOSTRARSTOCK")) {
                        mostrarstock = Integer.parseInt(json.getString("valor"));
                    }
                    if (json.getString("campo").equals("CAJAPRODUCTO")) {
                        cajaproducto = json.getString("valor");
                    }
                    if (json.getString("campo").equals("MODIMGPROD")) {
                        modimgprod = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CAJAPETIQUETA")) {
                        // The -1 limit keeps trailing empty pieces, so positions 7 and 8 exist
                        // even when the string ends in dashes. If there are fewer pieces, the
                        // catch leaves the remaining defaults in place.
                        etiquetas = json.getString("valor").split("-", -1);
                        try {
                            // Rubro and subrubro labels replace the defaults only when their piece
                            // is non-empty. For example, if piece 3 is "Marca" and piece 4 is
                            // empty, r becomes "Marca" and sr stays "Subrubros".
                            if (!etiquetas[3].equals(""))
                                r = etiquetas[3];
                            if (!etiquetas[4].equals(""))
                                sr = etiquetas[4];
                            // Especie labels are taken even when empty, and empty s and ss leave
                            // the especie filter button hidden (see the visibility check further
                            // down).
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
        if (cursor != null) {
            cursor.close();
        }
        orden = "";
        // Turns the dash-separated category names into a digit sequence using the label each one
        // matches (3 gives 1, 4 gives 2, 7 gives 3, 8 gives 4). For example, categorias
        // "Marca-Linea" with etiquetas[3] "marca" and etiquetas[4] "linea" yields orden "12"; a
        // name matching no label adds nothing.
        for (String cat : categorias.split("-")) {
            cat = cat.toLowerCase();
            try {
                if (!etiquetas[3].isEmpty() && etiquetas[3].toLowerCase().equals(cat)) {
                    orden += "1";
                } else if (!etiquetas[4].isEmpty() && etiquetas[4].toLowerCase().equals(cat)) {
                    orden += "2";
                } else if (!etiquetas[7].isEmpty() && etiquetas[7].toLowerCase().equals(cat)) {
                    orden += "3";
                } else if (!etiquetas[8].isEmpty() && etiquetas[8].toLowerCase().equals(cat)) {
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
        floatingfilter.setOnClickListener(this);
        // The tag records whether the rubro filter is applied (1) or not (0).
        // onPossitiveButtonClickFilter and onNegativeButtonClickFilter maintain it, and
        // onPostExecute mode 2 reads it.
        floatingfilter.setTag(0);
        floatingfilter.setLabelText("Filtrar por " + this.r + " y " + this.sr);

        floatingfilterespecie.setOnClickListener(this);
        floatingfilterespecie.setTag(0);
        // The " y " part is left out when the subespecie label is empty.
        floatingfilterespecie.setLabelText("Filtrar por " + this.s + (ss.equals("") ? ss : (" y " + ss)));

        floatingfilterstock.setOnClickListener(this);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        floatingfiltercancel.setOnClickListener(this);
        // This button toggles the star-product filter (code "4") and the numeric one toggles
        // most-ordered (code "5"); both show a filter icon until first pressed.
        floatingalphabetic.setLabelText("Productos Estrella");
        floatingalphabetic.setImageResource(R.mipmap.ic_action_filter);
        floatingalphabetic.setOnClickListener(this);

        floatingnumeric.setLabelText("Productos Mas Pedidos");
        floatingnumeric.setImageResource(R.mipmap.ic_action_filter);
        floatingnumeric.setOnClickListener(this);

        // The especie filter stays hidden unless at least one especie label exists.
        if (!this.s.equals("") || !this.ss.equals("")) {
            floatingfilterespecie.setVisibility(View.VISIBLE);
        }
        itemsinit = new ArrayList<>();
        itemsOrigin = new ArrayList<>();
        itemFilter = new ArrayList<>();
        hasfilterrubro = false;
        hasfilterespecie = false;
        P_Originals = new ArrayList<>();
        quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
        // Clears every filter by raising filterallcancel around a mode-4 reload, then lowers it so
        // later single-dialog cancels work per family.
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterallcancel = true;
                onNegativeButtonClickFilter(4);
                filterallcancel = false;
            }
        });
        mPager = (ViewPager) findViewById(R.id.pager2);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the adapter's remembered page and the category title in step with swipes
                // as well as with the arrow buttons.
                adapter.setLastposition(arg0);
                categorias_title.setText(adapter.getPageTitle(arg0));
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
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                // Cancelling the first load leaves no product data, so the screen closes instead
                // of staying empty.
                asyncMapperProduct.cancel(true);
                finish();
            }
        });

        ImageButton leftNav = (ImageButton) findViewById(R.id.left_nav);
        ImageButton rightNav = (ImageButton) findViewById(R.id.right_nav);
        leftNav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the first page the index stays 0, so the left arrow never moves below the
                // first category.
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
            public void onClick(View v) {
                int tab = mPager.getCurrentItem();
                // No upper check is needed here because ViewPager clamps an index past the last
                // page.
                tab++;
                mPager.setCurrentItem(tab);
            }
        });

        this.asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
        // Mode 0 is the initial load: onPostExecute then sets up itemsinit, the category lists and
        // the order overlay through postFindProduct.
        this.asyncMapperProduct.execute(0);
    }

    Handler mHandler = new Handler();

    /**
     * getProductsAllRySRySySS with columns 0 and 1 returns the rubro list, the subrubro list and a
     * map from rubro to its subrubros, in that order.
     */
    private void addRubroySubrubros() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        List<Object> lista_objectos = db.getProductsAllRySRySySS(this.cliente, 0, 1);
        rubros = (List) lista_objectos.get(0);
        subrubros = (List) lista_objectos.get(1);
        rubroysubrubros = (LinkedHashMap) lista_objectos.get(2);
    }

    private void addEspecieySubEspecie() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        // Same query with columns 2 and 3, yielding the especie lists and map; it is called only
        // when an especie label exists.
        List<Object> lista_objectos = db.getProductsAllRySRySySS(this.cliente, 2, 3);
        especie = (List) lista_objectos.get(0);
        subespcie = (List) lista_objectos.get(1);
        especieysubespecie = (LinkedHashMap) lista_objectos.get(2);
    }

    /**
     * Listener handed to each page's RecyclerView. It hides the floating controls while the user
     * scrolls and brings them back when scrolling stops.
     */
    public RecyclerView.OnScrollListener getRecyclerScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides on any downward scroll, and on upward scroll only while the menu is still
                // visible. The menu is closed on every scroll event either way.
                if (dy > 0 || (dy < 0 && actionMenu.isShown())) {
                    actionMenu.hideMenuButton(true);
                    floatingActionButtonNext.hide();
                }
                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Showing the buttons only at SCROLL_STATE_IDLE keeps them from flickering during
                // a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                    floatingActionButtonNext.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }

    private void showInfo() {
        AlertDialog.Builder dialogo1;
        // Material dialog theme on Lollipop and newer; older releases use the default builder
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\n" +
                "Los criterios de búsqueda pueden ser: por código o nombre.\n\n" +
                "- Para añadir una unidad al producto, tocar sobre el mismo\n\n" +
                "- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al pedido automáticamente.\n" +
                "Si el producto ya esta añadio al pedido se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n" +
                "- Para añadir el producto al pedido, deslizar hacía la derecha.\n\n" +
                "- Para descartar un producto, deslizar hacia la izquierda.\n\n" +
                "- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n" +
                "- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n" +
                "- Para filtrar los items por " + r + " y " + sr + " utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n" +
                "- Para visualiar todos los productos agregados al pedido, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n" +
                "- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });
        AlertDialog dialog = dialogo1.create();

        dialog.show();
        // The message TextView exists only after show(), so the custom font is applied after the
        // dialog appears.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setTypeface(new HelperApp(this).getFontText());
    }


    Menu menu;
    private MenuItem action_barcode;
    private MenuItem action_volcado;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        itemsearch = menu.findItem(R.id.action_search);
        item_count = menu.findItem(R.id.item_count);
        action_barcode = menu.findItem(R.id.action_barcode);
        action_volcado = menu.findItem(R.id.action_volcado);
        MenuItem action_cuentacorriente = menu.findItem(R.id.action_cuentacorriente);
        // The current-account entry appears only for users with that permission.
        action_cuentacorriente.setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
        // item_count was null until now, so the count set during the first load appears once the
        // menu exists.
        setCount();
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);
        if (searchView != null) {
            searchView.setOnClickListener(this);
            searchView.setOnQueryTextListener(this);
            // Closing the search drops the search filter code "1", empties query and reloads in
            // mode 1, so the list returns to the other active filters.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    issearchfilter = 0;
                    filtros.remove("1");
                    query = "";
                    asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
                    asyncMapperProduct.execute(1);
                    // Passing false hides the menu button without animation, and the next button
                    // is shown again.
                    actionMenu.hideMenuButton(false);
                    floatingActionButtonNext.show();
                    return false;
                }
            });
        }
        return true;
    }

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
                showAdd();
                break;
            case R.id.action_barcode:
                showCodeBar();
                break;
            case R.id.action_volcado:
                showDialogVolcado();
                break;
        }
        // Delegates to super for every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches between the full catalog and a view of only the order's items. The first call
     * snapshots the current pages and hides search, barcode, import and filter controls; the next
     * call restores the snapshot and the controls.
     */
    public void showAdd() {
        if (bol_showadd) {
            // The LinkedHashMap copy duplicates only the map, so the page lists inside are the
            // same objects and later edits to them show up when the snapshot is restored.
            beforItemsClick = new LinkedHashMap<>(adapter.getMapa());
            actionMenu.setVisibility(View.GONE);
            itemsearch.setVisible(false);
            action_barcode.setVisible(false);
            action_volcado.setVisible(false);
            estado.setVisibility(View.GONE);
            // A copy of OrderItems is grouped, so the page lists do not share the list object with
            // OrderItems.
            refresProducts(new ArrayList<>(OrderItems), false);
        } else {
            actionMenu.setVisibility(View.VISIBLE);
            itemsearch.setVisible(true);
            action_barcode.setVisible(true);
            action_volcado.setVisible(true);
            estado.setVisibility(View.VISIBLE);
            // Rebuilds from the snapshot and carries the current adapter's getShiched() so the
            // layout choice survives the switch.
            adapter = new Wizard2_p1_Adaper(this, beforItemsClick, cantidadpaginacion, orden, mostrarstock, cajaproducto, etiquetas, incrementar, cliente, modimgprod, adapter.getShiched(), false);
            mPager.removeAllViews();
            mPager.setAdapter(adapter);
            categorias_title.setText(adapter.getPageTitle(0));
        }
        // Flips the flag so the next call takes the other branch.
        bol_showadd = !bol_showadd ? true : false;
    }

    @Override
    public void onClick(View v) {
        // Closes the floating menu first so it never stays open behind a dialog or a reload.
        actionMenu.close(true);
        switch (v.getId()) {
            case R.id.sort_alphabetic:
                // Toggles code "4" and the button color. The image is the same in both branches,
                // so only the color shows the state.
                estrella = !estrella;
                if (estrella) {
                    floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                    floatingalphabetic.setImageResource(R.mipmap.star_on);
                    filtros.add("4");
                } else {
                    floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                    floatingalphabetic.setImageResource(R.mipmap.star_on);
                    filtros.remove("4");
                }
                // Each filter button starts a new task, because an AsyncTask instance can run only
                // once.
                asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
                asyncMapperProduct.execute(1);
                break;
            case R.id.sort_numeric:
                maspedidos = !maspedidos;
                if (maspedidos) {
                    filtros.add("5");
                    floatingnumeric.setColorNormalResId(R.color.colorPrimary);
                } else {
                    filtros.remove("5");
                    floatingnumeric.setColorNormalResId(R.color.colorAccent);
                }
                asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
                asyncMapperProduct.execute(1);
                break;
            case R.id.filter_stock:
                ArrayList<String> sql = new ArrayList<>();
                // Cycles number_stock 0 to 1 to 2 to 0. State 0 becomes "Con stock" with withstock
                // true, state 1 becomes "Sin stock" with withstock false, and state 2 drops code
                // "2" and restores the neutral label.
                issearchfilter = 2;
                if (!filtros.contains("2")) {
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
                        // Only the filter code is removed here; withstock keeps its last value
                        // (false).
                        filtros.remove("2");
                        floatingfilterstock.setImageResource(R.mipmap.con_stock);
                        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
                        floatingfilterstock.setLabelText("Filtrar por stock");
                        number_stock = 0;
                        break;
                }
                asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
                // Mode 2 reloads and then sets the active look from the rubro button's tag.
                asyncMapperProduct.execute(2);
                break;
            case R.id.filter:
                // Tells onPossitiveButtonClickFilter and onNegativeButtonClickFilter which family
                // the dialog edits.
                isrubrofilter = true;
                RubrosySubrubrosDialog dialog = new RubrosySubrubrosDialog();
                // The current selections and "all checked" flags are passed in so the dialog
                // reopens with them; the result comes back through onPossitiveButtonClickFilter or
                // onNegativeButtonClickFilter.
                dialog.setArgumentos(8, "Filtros por " + r + " y " + sr, this.r, this.sr, this, this.rubros, this.subrubros, this.rubroysubrubros, this.rubros_checkeds, this.subrubros_checkeds, this.allrubroscheckeds, this.allsubrubroscheckeds);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "Filtros por " + r + " y " + sr);
                break;
            case R.id.filter3:
                // Same dialog class as the rubro filter, but fed especie data; isrubrofilter false
                // routes its result to the especie branch.
                isrubrofilter = false;
                RubrosySubrubrosDialog dialog3 = new RubrosySubrubrosDialog();
                dialog3.setArgumentos(8, "Filtros por " + s + " y " + ss, this.s, this.ss, this, this.especie, this.subespcie, this.especieysubespecie, this.especie_checkes, this.subespecies_checkes, this.allespeciescheckeds, this.allsubespeciescheckeds);
                dialog3.setCancelable(false);
                dialog3.show(getFragmentManager(), "Filtros por " + s + " y " + ss);
                break;
            case R.id.filter4:
                // Clears filters only while the status text shows them as active, which
                // activateFilter(true) sets.
                if (estado.getText().toString().contains("Filtros Activos")) {
                    filterallcancel = true;
                    onNegativeButtonClickFilter(4);
                    filterallcancel = false;
                }
                break;
        }
    }

    /**
     * Sets the menu color, the status text with the product count and the visibility of the
     * remove-filters link. For example, cont 1 gives "1 Producto | Filtros Activos" when active.
     */
    public void activateFilter(boolean activate, int cont) {
        if (activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(cont + (cont == 1 ? " Producto" : " Productos") + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(cont + (cont == 1 ? " Producto" : " Productos"));
            quitarfiltros.setVisibility(View.GONE);
        }
    }

    private void next() {
        actionMenu.close(true);
        // An empty order only shows a warning and stays on this screen.
        if (OrderItems.size() > 0) {
            boolean note = false;
            // Looks for an item with a positive quantity whose enable flag is not "N" (pintarTodo
            // sets "N"). For example, number "2" with enable "S" triggers the warning.
            for (int iCont = 0; iCont < OrderItems.size(); iCont++) {
                String number = OrderItems.get(iCont).getNumber();
                String enable = OrderItems.get(iCont).getEnable();
                if (!number.isEmpty() && Float.valueOf(number) > 0 && !enable.equals("N")) {
                    note = true;
                    break;
                }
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
                dialogo1.setMessage("Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\n" +
                        "Recuerde deslizar el producto hacia la derecha para añadirlo al pedido.");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        // On "Sí", pintarTodo marks every pending item before the list is built,
                        // so the next screen gets them all as confirmed.
                        pintarTodo();
                        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
                        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
                        }
                        final Intent intent = new Intent(Wizard_order_2_pro_p1.this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", cliente);
                        intent.putParcelableArrayListExtra("productos min", productsminmodel);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("pedido", orderList);
                        intent.putExtra("mode", modo);
                        // Request code 1 is handled in onActivityResult, which reloads with mode 5
                        // on RESULT_OK.
                        startActivityForResult(intent, 1);
                    }
                });
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {

                    }
                });
                AlertDialog dialog = dialogo1.create();
                dialog.show();
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                messageText.setTypeface(new HelperApp(this).getFontText());
            } else {
                ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
                for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
                    productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
                }
                final Intent intent = new Intent(Wizard_order_2_pro_p1.this, Wizard_order_3_det.class);
                intent.putExtra("cliente", cliente);
                intent.putParcelableArrayListExtra("productos min", productsminmodel);
                intent.putExtra("usuario", usuario);
                intent.putExtra("pedido", orderList);
                intent.putExtra("mode", modo);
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
            dialogo1.setMessage("Debe seleccionar al menos un producto. Recuerde agregar una cantidad distinta de 0 para añadirlo al pedido.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {

                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());
        }
    }

    private void back() {
        // Asks for confirmation whenever items exist or were counted; with neither, the screen
        // simply closes.
        if ((OrderItems.size() > 0 || contador_item > 0)) {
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
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    finish();
                }
            });
            dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {

                }
            });

            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());
        } else {
            finish();
        }
    }

    /**
     * Debounces typing. query is updated at once, earlier pending searches are cancelled, and a
     * search runs only once the text has stayed unchanged for 1000 ms. For example, typing "ab"
     * quickly runs one search for "ab".
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        query = newText;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Empty text starts no reload; clearing is handled by the SearchView close
                // listener.
                if (!newText.equals("")) {
                    issearchfilter = 1;
                    if (!filtros.contains("1")) {
                        filtros.add("1");
                    }
                    asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
                    asyncMapperProduct.execute(1);
                    // Drops focus from the search field once the search has started.
                    searchView.clearFocus();
                }
            }
        }, 1000);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; searches run only from
        // the debounced text change.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the tone generator created by buscarProducto.
        if (toneGen1 != null) {
            toneGen1.release();
            toneGen1 = null;
        }
        // Resets statics that a later order would otherwise inherit from this one.
        bonificacionsave = 0;
        Wizard_order_2_pro_p1.indexempresa = -1;
        Wizard_order_2_pro_p1.indexdomicilio = -1;
        Wizard_order_2_pro_p1.indexcondicion = -1;
        Wizard_order_2_pro_p1.fechaentrega = "-1";
        Wizard_order_2_pro_p1.comentarios = "-1";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In "Editar" mode no draft autosave is scheduled; onPause skips the matching removal.
        if(!modo.equals("Editar"))
            handler.postDelayed(runnable, countsave);
    }

    /**
     * The toolbar's back arrow finishes at once, without the confirmation that back() shows.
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
     * Marks every item with a non-"0" quantity that is not yet "N" as "N", counts it, and mirrors
     * the change into the current page's list, then redraws and saves.
     */
    public void pintarTodo() {
        int iCont = 0;
        for (iCont = 0; iCont < OrderItems.size(); iCont++) {
            if (!OrderItems.get(iCont).getNumber().equals("0") && !OrderItems.get(iCont).getEnable().equals("N")) {
                OrderItems.get(iCont).setEnable("N");
                contador_item++;
                array_count.add(OrderItems.get(iCont).getIdentificador());
                setCount();
                // Passing false replaces a matching page entry but never appends, so items from
                // other pages are not added to this page.
                updateItems(getProductAdapter().getItems(), OrderItems.get(iCont), false);
            }
        }
        adapter.notifyDataSetChanged();
        // Saves right away so the confirmed state is stored before moving on.
        guardarReporteManual();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down anywhere closes the floating menu before the event is dispatched
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs the product query off the main thread. The single Integer parameter is a mode that
     * onPostExecute uses to decide how the result replaces the lists and pages.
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
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            listaObjetos = databaseHelper.getProductByFilter(cliente, 0, filtros, query, withstock, sql_rubros, sql_subrubros, sql_especies, sql_subespecies, hasfilterrubro, hasfilterespecie, false, cantidadpaginacion, orden, estrella, maspedidos, "");
            // The count is taken before mapping; getItemsFilter then maps the cursor and overlays
            // the order items, also in the background.
            TOTALPRODUCT = (int) listaObjetos.get(0);
            index_db = 100;
            List<Object> retorno = new ArrayList<>();
            // The result is [mode, product list].
            retorno.add(param[0]);
            retorno.add(getItemsFilter());
            return retorno;
        }

        @Override
        public void onPostExecute(List<Object> result) {
            switch ((int) result.get(0)) {
                // Mode 0 (first load) keeps the base lists and a copy set, merges the order items
                // through postFindProduct, and shows the plain count.
                case 0:
                    itemsinit = (List<ProductModel>) result.get(1);
                    itemsOrigin = new ArrayList<>(itemsinit);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    postFindProduct(true);
                    estado.setText(TOTALPRODUCT + (TOTALPRODUCT == 1 ? " Producto" : " Productos"));
                    quitarfiltros.setVisibility(View.GONE);
                    setCount();
                    // A non-zero "pantalla" extra skips straight to the detail screen with the
                    // Intent's saved items in "Enviar" mode, after the catalog is loaded.
                    int pantalla = i.getIntExtra("pantalla", 0);
                    if (pantalla != 0) {
                        final Intent intent = new Intent(context, Wizard_order_3_det.class);
                        intent.putParcelableArrayListExtra("productos min", i.getParcelableArrayListExtra("productos min"));
                        intent.putExtra("pedido", (Parcelable) i.getParcelableExtra("pedido"));
                        intent.putExtra("cliente", cliente);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("mode", "Enviar");
                        intent.putExtra("pantalla", pantalla);
                        startActivity(intent);
                    }
                    break;
                // Mode 1 (search, star, most ordered, search closed) shows filters as active when
                // there is a query or any of codes "2" to "5".
                case 1:
                    refresProducts((List<ProductModel>) result.get(1), false);
                    itemFilter = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    quitarfiltros.setVisibility(View.VISIBLE);
                    activateFilter(!query.equals("") || filtros.contains("2") || filtros.contains("3") || filtros.contains("4") || filtros.contains("5") ? true : false, TOTALPRODUCT);
                    break;
                case 2:
                    refresProducts((List<ProductModel>) result.get(1), false);
                    itemFilter = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    // The final look comes from floatingfilter's tag: 1 shows filters active,
                    // otherwise inactive, whatever the stock state.
                    activateFilter(true, TOTALPRODUCT);
                    if ((int) floatingfilter.getTag() == 1) {
                        activateFilter(true, TOTALPRODUCT);
                    } else {
                        activateFilter(false, TOTALPRODUCT);
                    }
                    break;
                // Mode 3 (category dialog applied) also resets itemsOrigin to the filtered list,
                // so default discounts are then looked up among these products.
                case 3:
                    refresProducts((List<ProductModel>) result.get(1), false);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    itemFilter = (List<ProductModel>) result.get(1);
                    activateFilter(true, TOTALPRODUCT);
                    break;
                // Mode 4 (all filters cleared) shows the filtered list as inactive.
                case 4:
                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    refresProducts((List<ProductModel>) result.get(1), false);
                    activateFilter(false, TOTALPRODUCT);
                    break;
                // Mode 5 (return from the detail screen) replaces matching base products with the
                // returned items and appends duplicated (isNew) ones at the end.
                case 5:
                    itemsinit = (List<ProductModel>) result.get(1);
                    itemsOrigin = new ArrayList<>(itemsinit);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    activateFilter(true, TOTALPRODUCT);
                    for (ProductModel pm : OrderItems) {
                        array_count.add(pm.getIdentificador());
                        if (pm.getIsNew()) {
                            itemsinit.add(pm);
                            itemsOrigin.add(pm);
                            continue;
                        }
                        // This local i shadows the Intent field i only inside the loop.
                        for (int i = 0; i < itemsinit.size(); i++) {
                            if (itemsinit.get(i).getIdentificador().equals(pm.getIdentificador())) {
                                itemsinit.remove(itemsinit.get(i));
                                itemsinit.add(i, pm);
                                break;
                            }
                        }
                    }
                    refresProducts(itemsinit, false);
                    setCount();
                    break;
                // Mode 6 clears the filters and then merges the imported products, so the import
                // is shown against the unfiltered list.
                case 6:
                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    activateFilter(false, TOTALPRODUCT);
                    addProductVolcado();
                    break;
            }
            // Dismissed for every mode, including ones with no case.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops autosaves while paused; matches the scheduling in onResume.
        if(!modo.equals("Editar"))
            handler.removeCallbacks(runnable);
    }

    /**
     * Prepares the first display. It empties filtros, stops with a sync warning when there are no
     * products, loads the category data, and merges OrderItems into itemsinit with their
     * quantities, discounts and prices before building the pages.
     */
    public void postFindProduct(boolean init) {
        issearchfilter = 0;
        filtros.clear();
        // items and itemFilter are the same list object as itemsinit, so inserts through items
        // change itemsinit too.
        List<ProductModel> items = itemsinit;
        itemFilter = itemsinit;
        if (items.size() <= 0) {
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
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    // Leaving through back() lets the user confirm dropping any carried-over
                    // items.
                    back();
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTypeface(new HelperApp(this).getFontText());
        } else {
            addRubroySubrubros();
            // Especie data is queried only when an especie label exists.
            if (!s.equals("") || !ss.equals("")) {
                addEspecieySubEspecie();
            }
        }
        // pos is the base product's index inside itemsinit, and pos2 is the order item's index;
        // both go into the id of a duplicated item.
        int pos = 0, pos2 = 0;
        if (OrderItems != null) {
            for (ProductModel mp : OrderItems) {
                // Each carried-over item adds to the menu count and to array_count.
                contador_item++;
                array_count.add(mp.getIdentificador());
                pos = 0;
                for (ProductModel pro : itemsinit) {
                    if (mp.getIdentificador().equals(pro.getIdentificador())) {
                        if (mp.getIsNew()) {
                            // Gives a duplicated item a unique id, for example "A100" at base
                            // index 5 from order item 2 becomes "A100_5_2". Its categories are
                            // copied from the base so it lands on the same page.
                            mp.setIdentificador(mp.getIdentificador() + "_" + pos + "_" + pos2);
                            mp.setRubro(pro.getRubro());
                            mp.setSubRubro(pro.getSubRubro());
                            mp.setEspecie(pro.getEspecie());
                            mp.setSubEspecie(pro.getSubEspecie());
                            // Reassigning the loop variable makes the following edits apply to the
                            // duplicate itself instead of the base product.
                            pro = mp;
                        }
                        pro.setNumber(mp.getNumber());
                        pro.setEnable("N");
                        try {
                            double descuento1 = mp.getDescuento1();
                            double descuento2 = mp.getDescuento2();
                            double descuento3 = mp.getDescuento3();
                            // Recomputes only when the saved price or any discount differs from
                            // the catalog entry.
                            if (!pro.getPrice().equals(mp.getPrice()) || pro.getDescuento1() != descuento1 || pro.getDescuento2() != descuento2 || pro.getDescuento3() != descuento3) {
                                double pre = Double.parseDouble(mp.getPrice());
                                // Discounts chain on the remaining amount. Price 100 with 10% and
                                // 5% gives 90, then 85.5, so sumdes is 14.5 and des reads "$" plus
                                // the formatted 14.5 and " | 10%+5%" (as formatted by
                                // verificarDecimal).
                                double aux = pre - pre * descuento1 / 100;
                                aux = aux - aux * descuento2 / 100;
                                aux = HelperApp.getRound(aux - aux * descuento3 / 100);
                                double sumdes = pre - aux;
                                String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento1 == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento1)) + "%") +
                                        (descuento2 == 0 ? "" : ((descuento1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                                        (descuento3 == 0 ? "" : ((descuento1 == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                                double iva_imp = 0;
                                // Tax and internal taxes are added only when no discount is a full
                                // 100%. With IVA 21 on 85.5 the tax is getRound(17.955), added to
                                // 85.5 together with impinternos when that is not -1.
                                if (descuento1 != 100 && descuento2 != 100 && descuento3 != 100) {
                                    aux = pre - sumdes;
                                    if (pro.getIva() != -1) {
                                        iva_imp = HelperApp.getRound(((pre - sumdes) * pro.getIva()) / 100);
                                        aux += iva_imp;
                                    }
                                    if (pro.getImpinternos() != -1) {
                                        aux += pro.getImpinternos();
                                    }
                                }
                                String precio = String.valueOf(HelperApp.getRound(aux));

                                pro.setPrice(mp.getPrice());
                                pro.setDescuentos(des);
                                // The computed final price is stored in the description field,
                                // which the cards show as the line price.
                                pro.setDescription(precio);
                                pro.setDescuento1(descuento1);
                                pro.setDescuento2(descuento2);
                                pro.setDescuento3(descuento3);
                                pro.setModifDto(mp.getModifDto());
                                pro.setModifprecio(mp.getModifprecio());
                                pro.setIva_importe(String.valueOf(iva_imp));
                            }
                        } catch (Exception e) {
                            Log.e("Wizard2", "postfindproduct: no se pudo cargar los descuentos. " + e.toString());
                        }
                        // The duplicate is inserted right after its base. The break that follows
                        // is needed because items is the list being iterated, and continuing after
                        // the insert would throw ConcurrentModificationException.
                        if (mp.getIsNew()) {
                            if (!items.contains(mp)) {
                                items.add(pos + 1, mp);
                                itemsOrigin.add(pos + 1, mp);
                            }
                        }
                        break;
                    }
                    pos++;
                }
                pos2++;
            }
        }
        // Passing init marks this grouping as the original one, and the count reads as unfiltered.
        refresProducts(items, init);
        activateFilter(false, TOTALPRODUCT);
        showPrimerUso();
    }

    /**
     * Applies a filter dialog's result. The parameters are named for rubros but carry the especie
     * selections when isrubrofilter is false.
     */
    public void onPossitiveButtonClickFilter(List<String> rubros_checkeds, List<String> subrubros_checkeds, boolean allrubroscheckeds, boolean allsubrubroscheckeds) {
        issearchfilter = 3;
        // The single code "3" covers both families; onNegativeButtonClickFilter removes it only
        // when neither family is active.
        if (!filtros.contains("3")) {
            filtros.add("3");
        }
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        List<ProductModel> productadapters = getProductAdapter().getItems();
        if (isrubrofilter) {
            hasfilterrubro = true;
            floatingfilter.setColorNormalResId(R.color.colorPrimary);
            floatingfilter.setTag(1);
            this.rubros_checkeds = rubros_checkeds;
            this.subrubros_checkeds = subrubros_checkeds;
            this.allrubroscheckeds = allrubroscheckeds;
            this.allsubrubroscheckeds = allsubrubroscheckeds;
            // The sql_* lists are the same objects as the dialog's selection lists, not copies.
            sql_rubros = rubros_checkeds;
            sql_subrubros = subrubros_checkeds;
        } else {
            hasfilterespecie = true;
            floatingfilterespecie.setColorNormalResId(R.color.colorPrimary);
            floatingfilterespecie.setTag(1);
            this.especie_checkes = rubros_checkeds;
            this.subespecies_checkes = subrubros_checkeds;
            this.allespeciescheckeds = allrubroscheckeds;
            this.allsubespeciescheckeds = allsubrubroscheckeds;
            sql_especies = rubros_checkeds;
            sql_subespecies = subrubros_checkeds;
        }
        asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
        // Mode 3 reloads with the new selections and marks filters as active.
        asyncMapperProduct.execute(3);

        // The stock button's look and number_stock return to the first state after a category
        // filter is applied.
        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
        floatingfilterstock.setImageResource(R.mipmap.con_stock);
        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
        floatingfilterstock.setLabelText("Filtrar por stock");
        number_stock = 0;
    }

    /**
     * Removes one category family's filter, or every filter while filterallcancel is true, then
     * reloads with the given mode: 4 from the remove-filters controls, 6 from the import flow, or
     * the dialog's own value.
     */
    public void onNegativeButtonClickFilter(int num) {
        actionMenu.close(true);
        // Collapses an open search so its text is gone once filters are cleared.
        if (!searchView.isIconified()) {
            // The first call may only clear the query text, the second one closes the view
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        ArrayList<String> sql = new ArrayList<>();
        // The full clear resets both families, code lists, the stock cycle, and the star and
        // most-ordered toggles.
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
        } else if (isrubrofilter) {
            hasfilterrubro = false;
            floatingfilter.setColorNormalResId(R.color.colorAccent);
            floatingfilter.setTag(0);
            rubros_checkeds = new ArrayList<>();
            subrubros_checkeds = new ArrayList<>();
            allrubroscheckeds = false;
            allsubrubroscheckeds = false;
            // Code "3" and issearchfilter are cleared only if the especie filter is not still
            // active.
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
            // Same rule for the other family: code "3" stays while the rubro filter is active.
            if (!hasfilterrubro) {
                issearchfilter = 0;
                filtros.remove("3");
            }
        }
        asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
        asyncMapperProduct.execute(num);
    }

    /**
     * Offers actions for an item already in the order. Without price permission, option 0 edits
     * the quantity and option 1 adds a duplicate. With permission, the middle option edits the
     * price and option 2 is mapped to 1 (duplicate).
     */
    public void showPreviewCantidad(final String cant, final String identificador, final String name, final String descuento, final String descuento2, final String descuento3, final boolean isnew, final double preciolista) {
        arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_nuevo)};
        if (usuario.getPermisos().isP_main_modifprecio())
            arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_precio), getString(R.string.dialog_opcio_producto_nuevo)};
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int opcion) {
                        if (usuario.getPermisos().isP_main_modifprecio()) {
                            if (opcion == 1) {
                                showModifPrecio(preciolista, identificador, name);
                            } else {
                                // Remaps the third choice so showSetCantidad always receives 1 for
                                // "new duplicate".
                                opcion = opcion == 2 ? 1 : opcion;
                                showSetCantidad(cant, identificador, name, descuento, descuento2, descuento3, opcion, isnew);
                            }
                        } else {
                            showSetCantidad(cant, identificador, name, descuento, descuento2, descuento3, opcion, isnew);
                        }
                    }
                });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Discount fields of the open quantity dialog, kept in fields so verificar100_v2 and the
     * watchers can reach them. dialog is the last dialog created by any of the methods that assign
     * it.
     */
    EditText dto, dto2, dto3;
    AlertDialog dialog;

    /**
     * Lets the user enter a new list price for a card. On confirmation, changePriceList recomputes
     * the discounts and final price.
     */
    public void showModifPrecio(final double txt_preciolista, final String codigo, final String descipcion) {
        LayoutInflater li = LayoutInflater.from(this);
        View textenter = li.inflate(R.layout.dialog_ingresarprecio, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        String cod;
        // Shows only the part before the first "_", so a duplicate such as "A100_12" is shown as
        // "A100".
        if (codigo.contains("_")) {
            cod = codigo.substring(0, codigo.indexOf("_"));
        } else {
            cod = codigo;
        }
        desc.setText("(" + cod + ") " + descipcion);

        final TextView preciolista = (TextView) textenter.findViewById(R.id.card_preciolista);
        final EditText nuevoprecio = (EditText) textenter.findViewById(R.id.nuevoprecio);
        preciolista.setText("$" + HelperApp.getFormatMonto(txt_preciolista));
        nuevoprecio.setText(String.valueOf(txt_preciolista));
        nuevoprecio.requestFocus();
        nuevoprecio.selectAll();

        // -1 means no decimal point has been typed yet, so the watcher does nothing until one
        // appears.
        count = -1;

        nuevoprecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    nuevoprecio.requestFocus();
                    nuevoprecio.selectAll();
                }
            }
        });
        nuevoprecio.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Locks the length at two decimals. "12." sets count to 0, and the watcher itself
                // raises it to 1. "12.5" raises it to 2. "12.50" sees 2, fixes the maximum length
                // at 5, and raises it to 3.
                if (arg0.length() > 0) {
                    String str = nuevoprecio.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0 && str.contains(".")) {
                        if (count == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                            nuevoprecio.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });
        nuevoprecio.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete key event lowers the counter and lifts the length lock. If the text
                // still ends in "." the counter goes back to 1.
                if (keyCode == KeyEvent.KEYCODE_DEL && !nuevoprecio.getText().toString().isEmpty()) {
                    count--;
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(nuevoprecio.getMaxEms());
                    nuevoprecio.setFilters(FilterArray);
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
        // The real handler is installed in onShow, because a listener set here would close the
        // dialog even on invalid input.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
                hideKeyboard();
            }
        });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                // Replacing the positive button's click listener after show keeps the dialog open
                // until the input is valid.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final String inputvalue = nuevoprecio.getText().toString();
                        // An empty or negative price shows a field error. A valid one asks for
                        // confirmation before changePriceList runs.
                        if (!inputvalue.isEmpty() && !(Double.parseDouble(inputvalue) < 0)) {
                            AlertDialog.Builder a;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                a = new AlertDialog.Builder(Wizard_order_2_pro_p1.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                            } else {
                                a = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                            }
                            a.setMessage("¿Confirma el nuevo precio establecido?");
                            a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    changePriceList(inputvalue);
                                    dialog.dismiss();
                                    hideKeyboard();
                                }
                            });
                            a.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.cancel();
                                    hideKeyboard();
                                }
                            });
                            AlertDialog d = a.create();
                            d.show();
                        } else {
                            nuevoprecio.setError("Debe ingresar una cantidad válida");
                            nuevoprecio.requestFocus();
                        }
                    }
                });
            }
        });
        // Keeps the soft keyboard open while the dialog is shown; hideKeyboard reverses this.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Quantity and discount dialog. opcion 1 creates a duplicate, other values edit the item.
     * Confirmed values go to onPossitiveButtonClick, or to the barcode handler when pedircodigo is
     * set.
     */
    public void showSetCantidad(final String cantanterior, final String codigo, final String descipcion, final String descu, final String descu2, final String descu3, final int opcion, final boolean isnew) {
        LayoutInflater li = LayoutInflater.from(this);
        final View textenter = li.inflate(R.layout.dialog_ingresarcantidad, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        String cod;
        if (codigo.contains("_")) {
            cod = codigo.substring(0, codigo.indexOf("_"));
        } else {
            cod = codigo;
        }
        desc.setText("(" + cod + ") " + descipcion);
        dto = (EditText) textenter.findViewById(R.id.dto);
        dto2 = (EditText) textenter.findViewById(R.id.dto2);
        dto3 = (EditText) textenter.findViewById(R.id.dto3);
        final TextView tipo = (TextView) textenter.findViewById(R.id.tipo);
        final EditText userinput = (EditText) textenter.findViewById(R.id.cantidad);
        userinput.setText(cantanterior);
        userinput.requestFocus();
        userinput.selectAll();

        // The type label appears for duplicates and for the duplicate option. It reads REGALO when
        // an incoming discount string contains "100".
        if (isnew || opcion == 1) {
            tipo.setVisibility(View.VISIBLE);
            if (descu.contains("100") || descu2.contains("100") || descu3.contains("100")) {
                tipo.setText("Producto Duplicado | REGALO");
            }
        }

        // Keeps each discount field between 0 and 100.
        InputFilterMinMax minmax = new InputFilterMinMax(0.0, 100.0);
        InputFilter[] filters = {minmax};
        dto.setFilters(filters);
        dto2.setFilters(filters);
        dto3.setFilters(filters);
        dto.setText(descu);
        dto2.setText(descu2);
        dto3.setText(descu3);
        userinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userinput.requestFocus();
                    userinput.selectAll();
                }
            }
        });
        dto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dto.requestFocus();
                    dto.selectAll();
                }
            }
        });
        dto2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dto2.requestFocus();
                    dto2.selectAll();
                }
            }
        });
        dto3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dto3.requestFocus();
                    dto3.selectAll();
                }
            }
        });
        // Permission "1" applies the one-field-at-100 lock, and "0" hides the discount block. Any
        // other value leaves the fields shown without that lock.
        if (usuario.getPermisos().isP_pedidos_descuento().equals("1")) {
            verificar100_v2();
        } else if (usuario.getPermisos().isP_pedidos_descuento().equals("0")) {
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }
        // Each field starts with no decimal point seen.
        count = -1;
        countdto = -1;
        countdto2 = -1;
        countdto3 = -1;
        userinput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Same two-decimal lock as in the price dialog, applied to the quantity.
                if (arg0.length() > 0) {
                    String str = userinput.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0 && str.contains(".")) {
                        if (count == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                            userinput.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });
        userinput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && !userinput.getText().toString().isEmpty()) {
                    count--;
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(userinput.getMaxEms());
                    userinput.setFilters(FilterArray);
                    String str = userinput.getText().toString();
                    if (str.charAt(str.length() - 1) == '.') {
                        count = 1;
                    }
                }
                return false;
            }
        });
        dto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = dto.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto = 0;
                    }
                    if (countdto >= 0 && str.contains(".")) {
                        if (countdto == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                            dto.setFilters(FilterArray);
                        }
                        countdto++;
                    }
                    String txt = dto.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    // A value above 100 loses its last typed character, for example "1005" becomes
                    // "100".
                    if (Double.parseDouble(txt) > 100) {
                        dto.setText(txt.substring(0, dto.length() - 1));
                        dto.selectAll();
                        txt = dto.getText().toString();
                    }
                    // A value above 99.99, meaning 100, makes the line a gift. The other two
                    // discounts are set to 0 and disabled, and duplicates get the REGALO label.
                    if (Double.parseDouble(txt) > 99.99) {
                        dto2.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto2.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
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
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && !dto.getText().toString().isEmpty()) {
                    countdto--;
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(dto.getMaxEms());
                    dto.setFilters(FilterArray);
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
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = dto2.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto2 = 0;
                    }
                    if (countdto2 >= 0 && str.contains(".")) {
                        if (countdto2 == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                            dto2.setFilters(FilterArray);
                        }
                        countdto2++;
                    }
                    String txt = dto2.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    // Same trimming and gift rule for the second discount, zeroing and locking the
                    // first and third.
                    if (Double.parseDouble(txt) > 100) {
                        dto2.setText(txt.substring(0, dto2.length() - 1));
                        dto2.selectAll();
                        txt = dto2.getText().toString();
                    }
                    if (Double.parseDouble(txt) > 99.99) {
                        dto.setText(String.valueOf(0));
                        dto3.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto3.setEnabled(false);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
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
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && !dto2.getText().toString().isEmpty()) {
                    countdto2--;
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(dto2.getMaxEms());
                    dto2.setFilters(FilterArray);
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
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = dto3.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        countdto3 = 0;
                    }
                    if (countdto3 >= 0 && str.contains(".")) {
                        if (countdto3 == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(arg0.length());
                            dto3.setFilters(FilterArray);
                        }
                        countdto3++;
                    }
                    String txt = dto3.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    // Same trimming and gift rule for the third discount, zeroing and locking the
                    // first two.
                    if (Double.parseDouble(txt) > 100) {
                        dto3.setText(txt.substring(0, dto3.length() - 1));
                        dto3.selectAll();
                        txt = dto3.getText().toString();
                    }
                    if (Double.parseDouble(txt) > 99.99) {
                        dto.setText(String.valueOf(0));
                        dto2.setText(String.valueOf(0));
                        dto.setEnabled(false);
                        dto2.setEnabled(false);
                        if (isnew || opcion == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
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
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && !dto3.getText().toString().isEmpty()) {
                    countdto3--;
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(dto3.getMaxEms());
                    dto3.setFilters(FilterArray);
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
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            // Cancelling during a barcode session reopens the scanner so scanning can continue.
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                hideKeyboard();
                if (pedircodigo) {
                    showCodeBar();
                }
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
                        // Stored in a field so the confirmation callback below still reads the
                        // entered quantity.
                        inputvalue = userinput.getText().toString();
                        boolean show = true;
                        // An empty or negative quantity leaves show true, and the toast below
                        // fires after the field error.
                        if (!inputvalue.isEmpty() && !(Double.parseDouble(inputvalue) < 0)) {
                            try {
                                show = false;
                                if (!(Double.parseDouble(inputvalue) == 0)) {
                                    // With a non-zero quantity and unchanged discounts, the values
                                    // are applied without asking. Changed discounts need an extra
                                    // confirmation, and "No" closes the dialog without applying
                                    // anything.
                                    if (descu.equals(dto.getText().toString()) && descu2.equals(dto2.getText().toString()) && descu3.equals(dto3.getText().toString())) {
                                        onPossitiveButtonClick(inputvalue, descu, descu2, descu3, opcion);
                                        dialog.dismiss();
                                        hideKeyboard();
                                        if (pedircodigo) {
                                            showCodeBar();
                                        }
                                    } else {
                                        AlertDialog.Builder a;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            a = new AlertDialog.Builder(Wizard_order_2_pro_p1.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                                        } else {
                                            a = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                                        }
                                        a.setMessage("¿Confirma los nuevos descuentos establecidos?");
                                        a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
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
                                } else {
                                    // A zero quantity is applied straight away with the field
                                    // values, which removes the item from the count in
                                    // onPossitiveButtonClick.
                                    onPossitiveButtonClick(inputvalue, dto.getText().toString(), dto2.getText().toString(), dto3.getText().toString(), opcion);
                                    dialog.dismiss();
                                    hideKeyboard();
                                    if (pedircodigo) {
                                        showCodeBar();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo convertir a entero");
                            }
                        } else {
                            userinput.setError("Debe ingresar una cantidad válida");
                            userinput.requestFocus();
                        }
                        if (show) {
                            Toast.makeText(Wizard_order_2_pro_p1.this, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * When exactly one discount field holds 100, only that field stays editable; otherwise all
     * three are enabled. A field that does not parse (for example an empty one) is logged and
     * leaves the enabled states as they were.
     */
    public void verificar100_v2() {
        try {
            double d1 = Double.parseDouble(dto.getText().toString());
            double d2 = Double.parseDouble(dto2.getText().toString());
            double d3 = Double.parseDouble(dto3.getText().toString());
            if (d1 == 100) {
                this.dto.setEnabled(true);
                this.dto2.setEnabled(false);
                this.dto3.setEnabled(false);
            } else if (d2 == 100) {
                this.dto.setEnabled(false);
                this.dto2.setEnabled(true);
                this.dto3.setEnabled(false);
            } else if (d3 == 100) {
                this.dto.setEnabled(false);
                this.dto2.setEnabled(false);
                this.dto3.setEnabled(true);
            } else {
                this.dto.setEnabled(true);
                this.dto2.setEnabled(true);
                this.dto3.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("Wizard2", "verificar100_v2: " + e.toString());
        }
    }

    public void hideKeyboard() {
        // Acts on the dialog field, so it affects whichever dialog was assigned last.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Applies a confirmed new list price to the item shown in currentView. It finds the item in
     * the current page by identificador, recomputes discounts, tax and final price with the item's
     * own discounts, updates the card, and mirrors the item into OrderItems.
     */
    public void changePriceList(final String preciolista) {
        String s = HelperApp.verificarDecimal(preciolista);
        TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        TextView card_preciolista = (TextView) currentView.findViewById(R.id.preciolista);
        // Skips everything when the card's list-price text already equals the normalized input.
        if (!card_preciolista.getText().toString().equals(s)) {
            String identifierValue = identifier.getText().toString();
            int positionArray = 0;
            for (ProductModel d : getProductAdapter().getItems()) {
                // Entries without a name or identificador are skipped, and positionArray keeps the
                // matched item's index in the page list.
                if (d.getName() == null || d.getIdentificador() == null || !d.getIdentificador().equals(identifierValue)) {
                    positionArray++;
                    continue;
                }
                // Same chain as elsewhere. A new price of 200 with 10% gives aux 180 and sumdes
                // 20, and tax is then added to 180 unless a discount is 100.
                double pre = HelperApp.getRound(Double.parseDouble(s));
                double descuento1 = d.getDescuento1();
                double descuento2 = d.getDescuento2();
                double descuento3 = d.getDescuento3();

                double aux = pre - pre * descuento1 / 100;
                aux = aux - aux * descuento2 / 100;
                aux = HelperApp.getRound(aux - aux * descuento3 / 100);
                double sumdes = pre - aux;
                String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento1 == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento1)) + "%") +
                        (descuento2 == 0 ? "" : ((descuento1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                        (descuento3 == 0 ? "" : ((descuento1 == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                double iva_imp = 0;
                if (descuento1 != 100 && descuento2 != 100 && descuento3 != 100) {
                    aux = pre - sumdes;
                    if (d.getIva() != -1) {
                        iva_imp = HelperApp.getRound(((pre - sumdes) * d.getIva()) / 100);
                        aux += iva_imp;
                        TextView iva = (TextView) currentView.findViewById(R.id.iva);
                        iva.setText("$" + HelperApp.getFormatMonto(iva_imp));
                    }
                    if (d.getImpinternos() != -1) {
                        aux += d.getImpinternos();
                    }
                }
                String precio = String.valueOf(HelperApp.getRound(aux));

                d.setDescuentos(des);
                d.setDescription(precio);
                d.setPrice(s);
                // Flags the price as changed by hand; the card's modified-price badge is shown
                // below.
                d.setModifprecio(1);
                d.setIva_importe(String.valueOf(iva_imp));
                TextView t = (TextView) currentView.findViewById(R.id.preciolista), d_card_description = (TextView) currentView.findViewById(R.id.card_description),
                        d_descuentos = (TextView) currentView.findViewById(R.id.descuentos);
                t.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(s)));
                d_card_description.setText("$" + HelperApp.getFormatMonto(aux));
                d_descuentos.setText(des);
                View v = currentView.findViewById(R.id.card_modifprecio);
                v.setVisibility(View.VISIBLE);

                getProductAdapter().getItems().set(positionArray, d);
                // update true appends the item to OrderItems when it is not there yet.
                updateItems(OrderItems, d, true);
                break;
            }
        }
    }

    /**
     * Applies a confirmed quantity and discounts to the item in currentView. opcion 1 makes a
     * priced duplicate inserted after it; other values edit it in place. It then updates the
     * count, card colors, discounts and final price, and stores the item in OrderItems.
     */
    public void onPossitiveButtonClick(final String newCant, final String descu, final String descu2, final String descu3, final int opcion) {
        if (!pedircodigo) {
            String s = HelperApp.verificarDecimal(descu);
            String s1 = HelperApp.verificarDecimal(descu2);
            String s2 = HelperApp.verificarDecimal(descu3);

            TextView cant = (TextView) currentView.findViewById(R.id.card_number);
            TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
            String identifierValue = identifier.getText().toString();
            int positionArray = 0;

            for (ProductModel d : getProductAdapter().getItems()) {
                if (d.getName() == null || d.getIdentificador() == null || !d.getIdentificador().equals(identifierValue)) {
                    positionArray++;
                    continue;
                }
                String id = identifierValue;
                if (opcion == 1) {
                    d = d.getCopy();
                    d.setIsNew(true);
                    // Duplicate ids append the current page size. For example, "A100" on a page of
                    // 12 items becomes "A100_12", while id keeps the base code for the price
                    // lookup.
                    d.setIdentificador(d.getIdentificador() + "_" + getProductAdapter().getItems().size());
                    if (id.contains("_")) {
                        id = id.substring(0, id.indexOf("_"));
                    }
                    // A client with no price list gets 0 for the duplicate. Otherwise the price
                    // comes from the "precio" field of the client's price row, and without one the
                    // copied price stays.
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
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }
                try {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                    // Compares the entered discounts with the database discounts for this quantity
                    // and group, to set the modified-discount flag and badge. A failure is only
                    // printed, leaving the flag as it was.
                    double[] desc = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));
                    if (desc[0] == Double.parseDouble(s) && desc[1] == Double.parseDouble(s1) && desc[2] == Double.parseDouble(s2)) {
                        d.setModifDto(false);
                        View v = currentView.findViewById(R.id.card_modifdescuento);
                        v.setVisibility(View.GONE);
                    } else {
                        d.setModifDto(true);
                        View v = currentView.findViewById(R.id.card_modifdescuento);
                        v.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isregalo = false;
                // A discount string containing "100" marks the line as a gift for the type label.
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
                // Takes the default discounts from itemsOrigin, matched by the card's
                // identificador, and falls back to the item itself.
                ProductModel paux = d;
                for (ProductModel o : itemsOrigin) {
                    if (identifierValue.equals(o.getIdentificador())) {
                        paux = o;
                        break;
                    }
                }
                double descuento1 = paux.getDescuento1();
                double descuento2 = paux.getDescuento2();
                double descuento3 = paux.getDescuento3();

                boolean modf = false, pordefecto = newCant.equals("0");
                CardView cvProducto = (CardView) currentView.findViewById(R.id.cvProducto);
                // A zero quantity returns the item to "S", uncounts it and keeps the default
                // discounts, so its price is recomputed without the edited ones. A card is
                // repainted only when editing in place.
                if (pordefecto) {
                    if (!d.getEnable().equals("S")) {
                        if (contador_item != 0 && array_count.contains(d.getIdentificador())) {
                            contador_item--;
                            array_count.remove(d.getIdentificador());
                            setCount();
                        }
                        d.setEnable("S");
                        if (opcion != 1) {
                            cvProducto.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                } else {
                    // A non-zero quantity marks the item "N", counts it once, and takes the
                    // entered discounts. A parse failure keeps the defaults.
                    if (!array_count.contains(d.getIdentificador())) {
                        contador_item++;
                        array_count.add(d.getIdentificador());
                        setCount();
                    }
                    d.setEnable("N");
                    if (opcion != 1) {
                        cvProducto.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    }
                    try {
                        descuento1 = Double.parseDouble(s);
                        descuento2 = Double.parseDouble(s1);
                        descuento3 = Double.parseDouble(s2);
                    } catch (Exception e) {
                        Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
                    }
                    modf = true;
                }
                // The quantity is stored even when zero, so a removed item stays in OrderItems
                // with that quantity.
                d.setNumber(HelperApp.verificarDecimal(newCant));
                if (opcion != 1) {
                    cant.setText(HelperApp.verificarDecimal(newCant));
                }

                double pre = HelperApp.getRound(Double.parseDouble(d.getPrice()));
                try {
                    // Recomputes when clearing to zero or when any discount changed; otherwise the
                    // stored price and description stay as they are.
                    if (pordefecto || d.getDescuento1() != descuento1 || d.getDescuento2() != descuento2 || d.getDescuento3() != descuento3) {
                        double aux = pre - pre * descuento1 / 100;
                        aux = aux - aux * descuento2 / 100;
                        aux = HelperApp.getRound(aux - aux * descuento3 / 100);
                        double sumdes = pre - aux;
                        String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento1 == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento1)) + "%") +
                                (descuento2 == 0 ? "" : ((descuento1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                                (descuento3 == 0 ? "" : ((descuento1 == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                        double iva_imp = 0;
                        if (descuento1 != 100 && descuento2 != 100 && descuento3 != 100) {
                            aux = pre - sumdes;
                            if (d.getIva() != -1) {
                                iva_imp = HelperApp.getRound(((pre - sumdes) * d.getIva()) / 100);
                                aux += iva_imp;
                                TextView iva = (TextView) currentView.findViewById(R.id.iva);
                                iva.setText("$" + HelperApp.getFormatMonto(iva_imp));
                            }
                            if (d.getImpinternos() != -1) {
                                aux += d.getImpinternos();
                            }
                        }
                        String precio = String.valueOf(HelperApp.getRound(aux));
                        d.setDescuentos(des);
                        d.setDescription(precio);
                        d.setDescuento1(descuento1);
                        d.setDescuento2(descuento2);
                        d.setDescuento3(descuento3);
                        d.setModifDto(modf);
                        d.setIva_importe(String.valueOf(iva_imp));
                        // A duplicate's values are not written onto the tapped card, which still
                        // shows the source item.
                        if (opcion != 1) {
                            TextView t = (TextView) currentView.findViewById(R.id.card_description), d_descuentos = (TextView) currentView.findViewById(R.id.descuentos);
                            t.setText("$" + HelperApp.getFormatMonto(aux));
                            d_descuentos.setText(des);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.toString());
                }

                // Duplicates are inserted just after the source in both the pager adapter and the
                // page list; edits replace the source at its index.
                if (opcion == 1) {
                    d.setIsNew(true);
                    addProductAdapter(positionArray + 1, d);
                } else {
                    getProductAdapter().getItems().set(positionArray, d);
                    Log.e("TAG", "entro");
                }

                updateItems(OrderItems, d, true);
                break;
            }
        } else {
            onPossitiveButtonClickCodeBar(newCant, descu, descu2, descu3, opcion);
        }
    }

    /**
     * Maps the query cursor into products and overlays the order's items. A matching product is
     * replaced by the order item at the same index, and duplicates are inserted at their base
     * product's index.
     */
    public List<ProductModel> getItemsFilter() {
        List<ProductModel> retorno = new ArrayList<>();

        try {
            retorno = ProductModel.mapper((Cursor) listaObjetos.get(1), this, cliente.getListaPre());
        } catch (Exception e) {
            Log.e("Wizard_order_p1", "Error 1");
            e.printStackTrace();
            // One retry with the same cursor; if that also fails, the result is an empty list,
            // logged twice.
            try {
                retorno = ProductModel.mapper((Cursor) listaObjetos.get(1), this, cliente.getListaPre());
            } catch (Exception ex) {
                Log.e("Wizard_order_p1", "Error 2");
                ex.printStackTrace();
            }
        }

        // Works on a copy so indexes from retorno stay fixed while retorno2 is edited.
        List<ProductModel> retorno2 = new ArrayList<>(retorno);
        for (ProductModel pm : OrderItems) {
            for (int i = 0; i < retorno.size(); i++) {
                String id = pm.getIdentificador();
                boolean guion = id.contains("_");
                if (retorno.get(i).getIdentificador().equals(id)) {
                    retorno2.remove(retorno.get(i));
                    retorno2.add(i, pm);
                } else if (pm.isnew && guion && retorno.get(i).getIdentificador().equals(id.substring(0, id.indexOf("_")))) {
                    retorno2.add(i, pm);
                }
            }
        }

        return retorno2;
    }

    /**
     * Groups items into category pages with HelperApp.getItemsForGroup using cantidadpaginacion
     * and orden, then installs a new pager adapter. With init true the grouping and count are kept
     * as the original ones.
     */
    public void refresProducts(List<ProductModel> items, boolean init) {
        mapa = new LinkedHashMap<>();
        mapa = HelperApp.getItemsForGroup(mapa, items, cantidadpaginacion, orden);
        if (init) {
            mapaOriginal = new LinkedHashMap<>(mapa);
            cantidadoriginal = TOTALPRODUCT;
        }
        // The static adapter is null on the first load; pages then start as a list, as in Wizard_order_2_pro.
        adapter = new Wizard2_p1_Adaper(this, mapa, cantidadpaginacion, orden, mostrarstock, cajaproducto, etiquetas, incrementar, cliente, modimgprod, adapter == null || adapter.getShiched(), false);
        // Removing the old page views first keeps pages of the previous adapter from staying in
        // the pager.
        mPager.removeAllViews();
        mPager.setAdapter(adapter);
        try {
            categorias_title.setText(adapter.getPageTitle(0));
        } catch (Exception e) {
            categorias_title.setText("Marca");
        }
    }

    /**
     * Replaces, at the same index, the first entry in lista whose identificador matches p, so list
     * order is kept. When nothing matches, p is appended only if update is true.
     */
    public void updateItems(List<ProductModel> lista, ProductModel p, boolean update) {
        boolean load = false;
        for (int i = 0; i < lista.size(); i++) {
            String id = p.getIdentificador();
            boolean guion = lista.get(i).getIdentificador().contains("_");
            if (lista.get(i).getIdentificador().equals(id) || (p.isnew && guion && lista.get(i).getIdentificador().equals(id.substring(0, id.indexOf("_"))))) {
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
     * Finds the RecyclerView of the visible page by its "view" plus index tag. The pager adapter
     * must tag its pages that way for this to find one.
     */
    public static ProductAdapter getProductAdapter() {
        return (ProductAdapter) ((RecyclerView) mPager.findViewWithTag("view" + mPager.getCurrentItem())).getAdapter();
    }

    /**
     * Tells the pager adapter about the insert and then inserts into the visible page's list, so
     * both views of the data stay aligned.
     */
    public void addProductAdapter(int posicionadapter, ProductModel p) {
        adapter.setProductAdapter(posicionadapter, mPager.getCurrentItem(), p);
        getProductAdapter().getItems().add(posicionadapter, p);
        getProductAdapter().notifyDataSetChanged();
    }

    /**
     * Overlays order items onto the last filtered list by identificador and rebuilds the pages, so
     * quantities changed during scanning become visible.
     */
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

    public void showCodeBar() {
        // Request code 3 matches BARCODE_READER_REQUEST_CODE in onActivityResult.
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);
    }

    private static final int BARCODE_READER_REQUEST_CODE = 3;

    /**
     * Dispatches the results of the detail screen (1), the scanner (3) and the pending order or
     * budget list (4).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                itemsearch.setVisible(true);
                actionMenu.setVisibility(View.VISIBLE);
                // On RESULT_OK from the detail screen the count is rebuilt from the returned
                // items, and mode 5 merges them into a fresh load.
                bol_showadd = true;
                array_count = new ArrayList<>();
                OrderItems = data.getParcelableArrayListExtra("productos");
                contador_item = OrderItems.size();
                asyncMapperProduct = new AsyncMapperProduct(Wizard_order_2_pro_p1.this);
                asyncMapperProduct.execute(5);
            } else if (requestCode == BARCODE_READER_REQUEST_CODE && data != null) {
                // Setting pedircodigo routes the quantity dialog to the barcode handler and
                // reopens the scanner after each product.
                pedircodigo = true;
                String code = data.getStringExtra("code");
                buscarProducto(code);
            } else {
                // Any other successful result ends the barcode session.
                pedircodigo = false;
                if (requestCode == 4 && data != null) {
                    productvolcado = data.getParcelableArrayListExtra("productos");
                    // Imported items are merged after clearing active filters (mode 6 calls
                    // addProductVolcado after the reload), or at once when no filter is active.
                    if (estado.getText().toString().contains("Filtros Activos")) {
                        filterallcancel = true;
                        onNegativeButtonClickFilter(6);
                        filterallcancel = false;
                    } else {
                        addProductVolcado();
                    }
                } else {
                    refreshProductForCodeBar();
                }
            }
        } else {
            // Any non-OK result also ends the barcode session.
            pedircodigo = false;
            // Backing out of the detail screen still returns its items, which are merged into
            // itemsinit as in mode 5 but without a new query.
            if (requestCode == 1 && data != null) {
                OrderItems = data.getParcelableArrayListExtra("productos");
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
            } else if (requestCode == BARCODE_READER_REQUEST_CODE) {
                refreshProductForCodeBar();
            }
        }
    }

    /**
     * Looks a scanned code up in the database. It finds the product on the current page, then in
     * OrderItems, then in the catalog by id, adding it to the page when it came from the last two,
     * and opens the quantity dialog with the code's quantity.
     */
    public void buscarProducto(String code) {
        if (toneGen1 == null) {
            toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        String[] product = databaseHelper.findProductForCodeBar(code);
        boolean find = false;
        currentPosition = 0;
        // An empty result means the code is unknown, and the not-found dialog below is shown.
        if (product.length != 0) {
            for (ProductModel p : getProductAdapter().getItems()) {
                if (p.getIdentificador().equals(product[0])) {
                    find = true;
                    currentProduct = p;
                    break;
                } else {
                    currentPosition++;
                }
            }
            // Not on the visible page: an order item with the same id is appended to the page so
            // the quantity dialog has a card to work with.
            if (!find) {
                for (ProductModel p : OrderItems) {
                    if (p.getIdentificador().equals(product[0])) {
                        find = true;
                        currentProduct = p;
                        break;
                    }
                }
                if (find) {
                    addProductAdapter(getProductAdapter().getItems().size(), currentProduct);
                    currentPosition = getProductAdapter().getItems().size() - 1;
                }
            }
            if (!find) {
                // Otherwise the product is loaded by id with the client's price list and appended
                // to the page.
                Cursor cu = databaseHelper.getProductId(cliente, product[0], false);
                List<ProductModel> p = ProductModel.mapper(cu, this, cliente.getListaPre());
                if (p.size() > 0) {
                    find = true;
                    currentProduct = p.get(0);
                    addProductAdapter(getProductAdapter().getItems().size(), p.get(0));
                    currentPosition = getProductAdapter().getItems().size() - 1;
                }
            }
            if (find) {
                // Found and not-found use different tones and durations.
                toneGen1.startTone(21, 150);
                // opcion -1 is neither a duplicate nor a plain edit from the menu, so the dialog
                // edits currentProduct.
                showSetCantidad(product[1], currentProduct.getIdentificador(), currentProduct.getName(), String.valueOf(currentProduct.getDescuento1()), String.valueOf(currentProduct.getDescuento2()), String.valueOf(currentProduct.getDescuento3()), -1, currentProduct.getIsNew());
            }
        }
        // The OK button reopens the scanner so the user can try another code.
        if (!find) {
            toneGen1.startTone(97, 200);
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
                @Override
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
     * Applies the quantity dialog to currentProduct during a barcode session. It follows the rules
     * of onPossitiveButtonClick, but takes the default discounts fresh from the database and
     * leaves the card text alone.
     */
    public void onPossitiveButtonClickCodeBar(final String newCant, final String descu, final String descu2, final String descu3, final int opcion) {
        String s = HelperApp.verificarDecimal(descu);
        String s1 = HelperApp.verificarDecimal(descu2);
        String s2 = HelperApp.verificarDecimal(descu3);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        Cursor cu = databaseHelper.getProductId(cliente, currentProduct.getIdentificador(), false);
        // Default discounts come from a fresh catalog row, so earlier edits to currentProduct do
        // not count as defaults.
        ProductModel paux = (ProductModel) ProductModel.mapper(cu, this, cliente.getListaPre()).get(0);

        double descuento1 = paux.getDescuento1();
        double descuento2 = paux.getDescuento2();
        double descuento3 = paux.getDescuento3();
        boolean modf = false, pordefecto = newCant.equals("0");
        // Zero uncounts the item and paints its card white; non-zero counts it once and uses the
        // entered discounts.
        if (pordefecto) {
            if (!currentProduct.getEnable().equals("S")) {
                if (contador_item != 0 && array_count.contains(currentProduct.getIdentificador())) {
                    contador_item--;
                    array_count.remove(currentProduct.getIdentificador());
                    setCount();
                }
                currentProduct.setEnable("S");
                if (opcion != 1) {
                    CardView cvProducto = (CardView) currentView.findViewById(R.id.cvProducto);
                    cvProducto.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        } else {
            if (!array_count.contains(currentProduct.getIdentificador())) {
                contador_item++;
                array_count.add(currentProduct.getIdentificador());
                setCount();
            }
            currentProduct.setEnable("N");
            try {
                descuento1 = Double.parseDouble(s);
                descuento2 = Double.parseDouble(s1);
                descuento3 = Double.parseDouble(s2);
            } catch (Exception e) {
                Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
            }
            modf = true;
        }
        currentProduct.setNumber(HelperApp.verificarDecimal(newCant));

        double pre = HelperApp.getRound(Double.parseDouble(currentProduct.getPrice()));
        try {
            // Same recompute rule as for card edits: only on zero or changed discounts.
            if (pordefecto || currentProduct.getDescuento1() != descuento1 || currentProduct.getDescuento2() != descuento2 || currentProduct.getDescuento3() != descuento3) {
                double aux = pre - pre * descuento1 / 100;
                aux = aux - aux * descuento2 / 100;
                aux = HelperApp.getRound(aux - aux * descuento3 / 100);
                double sumdes = pre - aux;
                String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento1 == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento1)) + "%") +
                        (descuento2 == 0 ? "" : ((descuento1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%")) +
                        (descuento3 == 0 ? "" : ((descuento1 == 0 && descuento2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%"));
                double iva_imp = 0;
                if (descuento1 != 100 && descuento2 != 100 && descuento3 != 100) {
                    aux = pre - sumdes;
                    if (currentProduct.getIva() != -1) {
                        iva_imp = HelperApp.getRound(((pre - sumdes) * currentProduct.getIva()) / 100);
                        aux += iva_imp;
                    }
                    if (currentProduct.getImpinternos() != -1) {
                        aux += currentProduct.getImpinternos();
                    }
                }
                String precio = String.valueOf(HelperApp.getRound(aux));
                currentProduct.setDescuentos(des);
                currentProduct.setDescription(precio);
                currentProduct.setDescuento1(descuento1);
                currentProduct.setDescuento2(descuento2);
                currentProduct.setDescuento3(descuento3);
                currentProduct.setModifDto(modf);
                currentProduct.setIva_importe(String.valueOf(iva_imp));
            }
        } catch (Exception e) {
            Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + e.toString());
        }

        // The item goes into OrderItems, appended if new, and the pager adapter is told to redraw.
        updateItems(OrderItems, currentProduct, true);
        adapter.notifyDataSetChanged();
    }

    private ArrayList<ProductModel> productvolcado;
    private ArrayList<PendingModel> pendingModelsList;

    /**
     * Offers to import a previous pedido (option 0) or presupuesto (option 1) of this client.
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
        AlertDialog dialog = dialogo1.create();
        dialog.show();
    }

    public void buscarReportesOnDemand(int opcion) {
        // The progress dialog is kept in the dialog field so doStuff can dismiss it when the
        // lookup answers.
        dialog = new ProgressDialog(this);
        dialog.setTitle("Buscando datos");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        dialog.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setTypeface(new HelperApp(this).getFontText());
        // HelperSync answers through doStuff with the tag given here.
        if (opcion == 0) {
            new HelperSync(this).GetLastPedidosFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_pedidos", false);
        } else {
            new HelperSync(this).GetLastPresupuestoFromClient(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_presupuesto");
        }
    }

    /**
     * Receives the lookup result. It merges remote and local entries, shows a no-data dialog when
     * there are none, or opens the matching pending list with request code 4.
     */
    @Override
    public void doStuff(String tag, JSONArray result) {
        switch (tag) {
            case "buscar_pedidos":
                PedidoList = new ArrayList<>();
                boolean ok = SetPedidosOnDemand(result);
                if (!ok) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "pedidos", usuario.getRol());
                } else {
                    final Intent in = new Intent(this, Wizard_pending_order_1.class);
                    in.putExtra("usuario", usuario);
                    in.putExtra("cliente", cliente);
                    in.putExtra("pedidos", PedidoList);
                    in.putExtra("from", CLASE);
                    startActivityForResult(in, 4);
                    // For role "2" this screen finishes right after starting the list, so no
                    // request-4 result is delivered back here.
                    if (usuario.getRol().equals("2")) {
                        finish();
                    }
                }
                break;
            case "buscar_presupuesto":
                PresupuestoList = new ArrayList<>();
                boolean ok2 = SetPresupuestoOnDemand(result);
                if (!ok2) {
                    new GenericDialog(this).SinInfo(cliente.getName(), "presupuestos", usuario.getRol());
                } else {
                    final Intent in = new Intent(this, Wizard_pending_presupuesto_1.class);
                    in.putExtra("usuario", usuario);
                    in.putExtra("cliente", cliente);
                    in.putExtra("presupuesto", PresupuestoList);
                    in.putExtra("from", CLASE);
                    startActivityForResult(in, 4);
                    if (usuario.getRol().equals("2")) {
                        finish();
                    }
                }
                break;
        }
        // Dismisses the progress dialog on both paths.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * True when any pedido has this date. An entry whose date cannot be compared (for example a
     * null date) is skipped.
     */
    private boolean listConteinsP(ArrayList<PedidoModel> list, String name) {
        for (PedidoModel item : list) {
            try {
                if (item.getDate().equals(name)) {
                    return true;
                }
            } catch (Exception e) {
                continue;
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
            } catch (Exception e) {
                continue;
            }
        }
        return false;
    }

    /**
     * Builds PedidoList from the server rows, then adds the local ones. Each row holds "json",
     * "id" and "estado", and rows with invalid JSON are left out.
     */
    private boolean SetPedidosOnDemand(JSONArray result) {
        ArrayList<PedidoModel> PedidotmpList;
        ArrayList<String> local_pedidos = new ArrayList<>();
        for (int iCont = 0; iCont < result.length(); iCont++) {
            PedidoModel pedido = null;
            String id = "", estado = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));
                if (HelperApp.isJSONValid(json.getString("json"))) {
                    pedido = new Gson().fromJson(json.getString("json"), PedidoModel.class);
                    id = json.getString("id");
                    estado = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(estado);
                pedido.setId(id);
                PedidoList.add(pedido);
            }
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        PedidotmpList = databaseHelper.GetPedidosFromClient(cliente, false);
        // A local pedido whose date the server already lists is kept only when DeletePendingData
        // removes nothing; pedidos the server lacks are always added. Both get enable "3".
        for (int iCont = 0; PedidotmpList != null && iCont < PedidotmpList.size(); iCont++) {
            if (listConteinsP(PedidoList, PedidotmpList.get(iCont).getDate())) {
                if (databaseHelper.DeletePendingData(PedidotmpList.get(iCont).getDate(), PedidotmpList.get(iCont).getDate(), "PED", false, PedidotmpList.get(iCont).getEnable()) == 0) {
                    PedidotmpList.get(iCont).setEnable("3");
                    PedidoList.add(PedidotmpList.get(iCont));
                }
            } else {
                PedidotmpList.get(iCont).setEnable("3");
                PedidoList.add(PedidotmpList.get(iCont));
            }
        }
        // True when at least one pedido, remote or local, was found.
        return PedidoList.size() > 0 ? true : false;
    }

    /**
     * Same merge for presupuestos, using type "PRE" when deleting local entries.
     */
    private boolean SetPresupuestoOnDemand(JSONArray result) {
        ArrayList<PresupuestoModel> PresupuestotmpList;
        for (int iCont = 0; iCont < result.length(); iCont++) {
            PresupuestoModel presupuesto = null;
            String id = "", estado = "";
            try {
                JSONObject json = new JSONObject(result.getString(iCont));
                if (HelperApp.isJSONValid(json.getString("json"))) {
                    presupuesto = new Gson().fromJson(json.getString("json"), PresupuestoModel.class);
                    id = json.getString("id");
                    estado = json.getString("estado");
                }
            } catch (JSONException e) {
                Log.i("SetPresupuestoOnDemand", "Error parseando JSON " + e.getMessage());
            }
            if (presupuesto != null) {
                presupuesto.setEnable(estado);
                presupuesto.setId(id);
                PresupuestoList.add(presupuesto);
            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        PresupuestotmpList = databaseHelper.GetPresupuestosFromClient(cliente);
        for (int iCont = 0; PresupuestotmpList != null && iCont < PresupuestotmpList.size(); iCont++) {
            if (listConteinsPre(PresupuestoList, PresupuestotmpList.get(iCont).getDate())) {
                if (databaseHelper.DeletePendingData(PresupuestotmpList.get(iCont).getDate(), PresupuestotmpList.get(iCont).getDate(), "PRE", false, PresupuestotmpList.get(iCont).getEnable()) == 0) {
                    PresupuestotmpList.get(iCont).setEnable("3");
                    PresupuestoList.add(PresupuestotmpList.get(iCont));
                }
            } else {
                PresupuestotmpList.get(iCont).setEnable("3");
                PresupuestoList.add(PresupuestotmpList.get(iCont));
            }
        }
        return PresupuestoList.size() > 0 ? true : false;
    }

    /**
     * Merges imported products into the order. A product already in the order gets the imported
     * quantity added, others are appended, every one is marked "N" and counted, and the result
     * switches to the order-only view with a summary dialog.
     */
    public void addProductVolcado() {
        // The snapshot keeps the indexes of existing items fixed, so auxlist index i is also the
        // item's index in OrderItems while new items are appended at the end.
        ArrayList<ProductModel> auxlist = new ArrayList<>(OrderItems);
        int update = 0, added = 0, i;
        for (int v = 0; v < productvolcado.size(); v++) {
            boolean add = false;
            String idv = productvolcado.get(v).getIdentificador();
            double cantv = Double.parseDouble(productvolcado.get(v).getNumber());
            productvolcado.get(v).setEnable("N");
            if (auxlist.size() != 0) {
                for (i = 0; i < auxlist.size(); i++) {
                    if (idv.equals(auxlist.get(i).getIdentificador())) {
                        ProductModel p = auxlist.get(i);
                        // Quantities add up, for example 2 in the order plus 3 imported gives 5 on
                        // the existing item.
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
            // The merged item also replaces or joins the filtered list so the pages show it.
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

        refresProducts(itemFilter, false);
        // Setting the flag to true makes showAdd switch to the order-only view.
        bol_showadd = true;
        showAdd();
        String titulo = "Atención", reporte = "pedido";
        // Builds the summary from the counts. Two added and one updated read "Se agregaron 2
        // productos y se actualizaron 1 producto del actual pedido." followed by the instruction
        // text.
        String msj = added != 0 ? "Se agregaron " + added + (added == 1 ? " producto" : " productos") + (update != 0 ? " " : " al actual " + reporte + ". ") : "";
        msj += update != 0 ? ((added != 0 ? "y se " : "Se ") + "actualizaron " + update + (update == 1 ? " producto" : " productos") + " del actual " + reporte + ". ") : "";
        msj += "A continuación visualizará sólo los productos que forman parte del " + reporte + ". Presione sobre el icono \"" + contador_item + (contador_item == 1 ? " ITEM" : " ITEMS") + "\", ubicado en la Barra de Menú, para visualizar todos los productos y continuar con el " + reporte + ".";

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this, titulo, 0));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCancelable(false);
        builder.setMessage(msj);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Counts a product only the first time its identificador appears, then refreshes the menu
     * label.
     */
    public void sumCountForProduct(ProductModel mp) {
        if (!array_count.contains(mp.getIdentificador())) {
            contador_item++;
            array_count.add(mp.getIdentificador());
        }
        setCount();
    }

    public void setCount() {
        // Before the menu is created item_count is null and only the counter changes;
        // onCreateOptionsMenu shows it later.
        if (item_count != null) {
            String s = contador_item == 1 ? " ITEM" : " ITEMS";
            item_count.setTitleCondensed(String.valueOf(contador_item) + s);
        }
    }

    /**
     * Shows the first-use guide once per installation data, then stores the flag so it is not
     * shown again.
     */
    public void showPrimerUso() {
        SharedPreferences pref = getSharedPreferences("patron", Context.MODE_PRIVATE);
        if (pref.getBoolean("primeruso_pantalla", true)) {
            HelperApp.showDialogPrimerUsoPantalla(this);
            pref.edit().putBoolean("primeruso_pantalla", false).apply();
        }
    }

    /**
     * Searches the copies from the last load by identificador and returns null when none matches.
     */
    public ProductModel findProductById(String id) {
        ProductModel p = null;
        for (int i = 0; i < this.P_Originals.size(); i++) {
            if (this.P_Originals.get(i).getIdentificador().equals(id)) {
                p = this.P_Originals.get(i);
                break;
            }
        }
        return p;
    }

    /**
     * Builds a new list of getCopy() results, so changes to the returned items do not touch the
     * list passed in.
     */
    public List<ProductModel> getAllCopy(List<ProductModel> p) {
        List<ProductModel> retorno = new ArrayList<>();
        for (int i = 0; i < p.size(); i++) {
            retorno.add(p.get(i).getCopy());
        }
        return retorno;
    }

    /**
     * Appends getCopy() results to P_Originals without clearing it first.
     */
    public void addAllCopy(List<ProductModel> p) {
        for (int i = 0; i < p.size(); i++) {
            P_Originals.add(p.get(i).getCopy());
        }
    }
}

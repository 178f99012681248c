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

/**
 * Product selection step of the quote wizard.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, Paginate.Callbacks,
        HelperSync.AsyncOrderListener {
    public static ArrayList<ProductModel> OrderItems;
    public static double bonificacionsave = 0;
    public static int indexempresa = -1, indexdomicilio = -1, indexcondicion = -1;
    public static String fechaentrega = "-1", comentarios = "-1";
    public String modo = "";
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();
    Handler mHandler = new Handler();
    private static String subtitle = "Selecci\u00f6n de productos";
    private static String CLASE;
    private static final int VOLCADO_REQUEST_CODE = 4;
    private static final int BARCODE_READER_REQUEST_CODE = 3;
    static final String LEFT = "left";
    static final String RIGHT = "right";
    static final int SWIPE_MIN_DISTANCE = 120;
    static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Intent i;
    private Handler handler = new Handler();
    private static int countsave = 3000;
    Toolbar toolbar;
    AlertDialog dialog;
    EditText dto, dto2, dto3;
    View currentView;
    private String reverse_alf = "ASC", reverse_num = "";
    private boolean allrubroscheckeds = false, allsubrubroscheckeds = false, allespeciescheckeds = false, allsubespeciescheckeds = false, filterallcancel = false;
    private FloatingActionMenu actionMenu;
    private TextView estado, quitarfiltros, quitarultimo;
    private List<ProductModel> beforItemsClick;
    List<ProductModel> filtersearch;
    private List<String> rubros, rubros_checkeds, subrubros, subrubros_checkeds, rubrosOrigin,
            subrubrosOrigin;
    private List<String> especie, especie_checkes, subespecie, subespecies_checkes, especieOrigin, subespecieOrigin;
    private List<String> bak_rubros_checkeds, bak_subrubros_checkeds, bak_especie_checkeds, bak_subespecies_checkeds;
    private List<String> sql_rubros, sql_subrubros, sql_especies, sql_subespecies;
    private ArrayList<String> filtros;
    private String[] arrayOptions;
    private String[] etiquetas;
    private int currentPosition, issearchfilter = 0, isrubrofilter = 0;
    private LayerDrawable iconbadge;
    private LinkedHashMap<String, ArrayList<String>> rubroysubrubros, especieysubespecie;
    Cursor cursor;
    private ProductModel currentProduct;
    private ClienteModel cliente;
    private ProductAdapter adapter;
    private boolean pedircodigo, lastfilter = true;
    private boolean hasfilterrubro, hasfiltersubrubro, hasfilterespecie, hasfiltersubespecie;
    private UsuarioModel usuario;
    private FloatingActionButton floatingActionButton, floatingActionButtonNext;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter, floatingfiltersubrubros, floatingfilterstock, floatingfiltercancel, floatingfilterespecie, floatingfiltersubespecie, floatingfiltercancellast;
    private SearchView searchView;
    private String inputvalue, r, sr, s, ss, modimgprod = "";
    private String cajaproducto = "111000000";
    private int count, countdto, countdto2, countdto3, number_stock = 0, mostrarstock = 2, countshowmsj = 0;
    private MenuItem item_count, itemsearch, action_filtro, action_visual, action_volcado, action_barcode;
    private boolean estrella, maspedidos, bol_showadd = true, isacopio, incrementar = false;
    private ArrayList<PedidoModel> PedidoList;
    private ArrayList<PendingModel> pendingModelsList;
    private ArrayList<PresupuestoModel> PresupuestoList;
    private ArrayList<ProductModel> productvolcado;
    private ProgressDialog progressDialog;
    private FastScrollRecyclerView recycler;
    private RecyclerView.AdapterDataObserver observer;
    private RecyclerView.LayoutManager lManager;
    private Paginate paginate;
    List<ProductModel> items, itemsinit, itemsOrigin, P_Originals, itemFilter;
    private HelperApp helperApp;
    private Handler handler2;
    private List<Object> listaObjetos;
    private Menu menu;
    private PresupuestoModel orderList;
    private String idcliente = "";
    private int TOTALPRODUCT = 0;
    private boolean loading = false;
    private int inicio = 1,
            LIMITEDESDE = 0,
            LIMITEHASTA = 100;
    private String query = "", filtrarestrella = "", filtrarmasped = "", filtrarstock = "";
    private boolean isSwitched, withstock = false;
    private StickyRecyclerHeadersDecoration headersDecor;

    public void guardarReporteManual() {
        // The counter wraps from 4 back to 1, never to 0, so after the first cycle it stays within
        // 1 to 4.
        if (countshowmsj == 4) {
            countshowmsj = 1;
        } else {
            countshowmsj = countshowmsj + 1;
        }

        if (orderList == null) {
            orderList = new PresupuestoModel();
        }
        //CONVERTIMOS OrderItems a ProductMinModel
        ArrayList<ProductMinModel> productsminmodel = new ArrayList<>();
        for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
            productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
        }
        // This needs cliente and usuario to be non-null; both come only from the launching Intent
        // in onCreate.
        orderList.setBonifica(cliente.getBonifica());
        // The product list in orderList is replaced as a whole on every save, so it always mirrors
        // the current OrderItems and never accumulates old entries.
        orderList.setProductMinModel(productsminmodel.toArray(new ProductMinModel[productsminmodel.size()]));
        helperApp.saveReporte("presupuesto", orderList, CLASE, idcliente, usuario.getIdentificador(),
                (countshowmsj != 4) ? false : true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity declares it handles;
        // otherwise the activity is recreated and onCreate runs again.
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    private void checkOrientation(Configuration newConfig) {
        // With "2", the screen hands over to Wizard_presupuesto_2_pro_p1 along with the current
        // client, user, mode, quote and filters, then finishes itself. With "1", or any other
        // value, nothing happens.
        switch (HelperApp.getVisualizacion(this, usuario.getPermisos().getP_presupuesto_visualizacion(), newConfig)) {
            case "2":
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                if (orderList != null) {
                    // This local list shadows the static OrderItems. The products sent on are
                    // rebuilt from orderList, so they reflect the last guardarReporteManual call
                    // rather than the live static list.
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
        public void run() {
            // OrderItems must not be null here; onCreate replaces a missing "productos" extra with
            // an empty list for this reason.
            if (OrderItems.size() > 0) {
                guardarReporteManual();
            }
            // This reposts itself every countsave ms whether or not anything was saved. The loop
            // keeps running until its callbacks are removed from handler.
            handler.postDelayed(this, countsave);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro);
        SetBack();
        i = getIntent();
        cliente = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        isacopio = i.getBooleanExtra("isacopio", false);
        CLASE = getComponentName().getShortClassName().toLowerCase();
        // OrderItems is static, so every new instance overwrites it with whatever the Intent
        // carries.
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
        // Falls back to the web id when the local identifier is an empty string.
        // getIdentificador() must not return null here.
        idcliente = cliente.getIdentificador().equals("") ?
                cliente.getIdweb() :
                cliente.getIdentificador();
        estrella = false;
        maspedidos = false;
        productvolcado = new ArrayList<>();
        isSwitched = true;
        P_Originals = new ArrayList<>();
        // Filters are taken over only when the extra exists; otherwise the empty list created
        // above stays.
        if (i.getStringArrayListExtra("filtros") != null) {
            filtros = i.getStringArrayListExtra("filtros");
        }
        // These defaults must be set before the config loop, because a CAJAPETIQUETA row may
        // override them.
        r = "Rubros";
        sr = "Subrubros";
        s = "Especie";
        ss = "Subespecie";
        modimgprod = "";
        handler2 = new Handler();
        DatabaseHelper con = DatabaseHelper.getInstance(this);
        //OBTENCIÓN DE DATOS DE LA BASE DE DATOS
        final Cursor cursor = con.GetAll("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject json = null;
                try {
                    // Each appconfig row keeps a JSON object with "campo" and "valor" in column 1.
                    // A row that fails to parse is skipped and the loop moves on.
                    json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("UNIDADESPACK")) {
                        incrementar = json.getString("valor").equals("1");
                    }
                    if (json.getString("campo").equals("MOSTRARSTOCK")) {
                        mostrarstock = Integer.parseInt(json.getString("valor"));
                    }
                    if (json.getString("campo").equals("CAJAPRODUCTO")) {
                        cajaproducto = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CANTITEMCONS")) {
                        // Sets the page size. org.json's getInt also accepts a numeric string such
                        // as "100".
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
                        // A limit of -1 keeps trailing empty parts, so "a-b-c-d-e-f-g-h-" gives 9
                        // entries with the last one "".
                        etiquetas = json.getString("valor").split("-", -1);
                        try {
                            // Labels 3 and 4 replace the defaults only when non-empty. Labels 7
                            // and 8 are always taken, so an empty part there hides that filter.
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
        floatingfilter.setTag(0);
        floatingfilter.setLabelText("Filtrar por " + r); //se configura el titulo
        floatingfiltersubrubros.setVisibility(View.VISIBLE);
        floatingfiltersubrubros.setOnClickListener(this);
        floatingfiltersubrubros.setTag(0);
        floatingfiltersubrubros.setLabelText("Filtrar por " + sr); //se configura el titulo
        // An empty label leaves this button with no listener, tag or label. addFiltros then also
        // skips loading its list.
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
        // Only the value "1" enables this button; any other value, including an unset "", hides
        // it.
        if (!filtrarstock.equals("1")) {
            floatingfilterstock.setVisibility(View.GONE);
        } else {
            floatingfilterstock.setOnClickListener(this);
        }
        if (!filtrarestrella.equals("1")) {
            floatingalphabetic.setVisibility(View.GONE);
        } else {
            // When enabled, this button serves the "Productos Estrella" filter rather than
            // sorting.
            floatingalphabetic.setLabelText("Productos Estrella");
            floatingalphabetic.setImageResource(R.mipmap.star_off);
            floatingalphabetic.setOnClickListener(this);
        }
        if (!filtrarmasped.equals("1")) {
            floatingnumeric.setVisibility(View.GONE);
        } else {
            // When enabled, this button serves the "Productos Mas Pedidos" filter rather than
            // sorting.
            floatingnumeric.setLabelText("Productos Mas Pedidos");
            floatingnumeric.setImageResource(R.mipmap.ic_action_filter);
            floatingnumeric.setOnClickListener(this);
        }
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    // quitarultimo is assigned further down, but this listener runs only on a
                    // toggle, after onCreate has finished. Opening the menu mirrors its visibility
                    // onto the cancel-last button.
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
                // The flag is true only for the duration of this one call, then reset.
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
        // Must run after the config loop, since it checks whether s and ss ended up empty.
        addFiltros();
        recycler = (FastScrollRecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }

            @Override
            public void onFling(View view, final int position, String direccion) {
            }

            @Override
            public void onLongClick(View view, final int position) {
                currentView = view;
                TextView identifier = ((TextView) view.findViewById(R.id.identificador));
                String subtitle = identifier.getText().toString();
                // The tapped row is matched by the text of its identificador view; only the first
                // matching product is used. Items lacking a name or identifier are skipped.
                for (ProductModel d : adapter.getItems()) {
                    if (d.getName() == null || d.getIdentificador() == null) {
                        continue;
                    }
                    if (d.getIdentificador().equals(subtitle)) {
                        TextView cant = (TextView) currentView.findViewById(R.id.card_number);
                        // Products with enable "N" open the preview dialog; every other value
                        // opens the quantity editor with -1.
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
        // The dialog cannot be dismissed by the user, so it stays until code closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Cargando datos...");
        new AsyncMapperProduct(this).execute(0);
    }

    private void addFiltros() {
        final DatabaseHelper con = DatabaseHelper.getInstance(this);
        //OBTENCIÓN DE LA LISTA DE RUBROS
        rubrosOrigin = con.getRSRESE("rubros");
        subrubrosOrigin = con.getRSRESE("subrubros");
        // Working lists are copies, so narrowing them leaves the Origin lists intact for
        // restoring.
        rubros = new ArrayList<>(rubrosOrigin);
        subrubros = new ArrayList<>(subrubrosOrigin);
        if (!s.equals("")) {
            // When s or ss is empty, especie and subespecie stay null.
            especieOrigin = con.getRSRESE("filtroa");
            especie = new ArrayList<>(especieOrigin);
        }
        if (!ss.equals("")) {
            subespecieOrigin = con.getRSRESE("filtrob");
            subespecie = new ArrayList<>(subespecieOrigin);
        }
    }

}

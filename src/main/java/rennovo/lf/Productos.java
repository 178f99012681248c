/*
 * Shows a product catalogue from the local database in one of the modes passed in the launching
 * intent (0 to 3 get their own titles and buttons). The list can be filtered by search text,
 * stock, rubro and especie groups, star or most-ordered toggles, clients and scanned barcodes.
 * Filter changes edit the shared filtros code list and related fields, then start an
 * AsyncMapperProduct that fetches the first page and the total count; its onPostExecute refreshes
 * the adapter and the status line. Paginate then appends 100-row pages through fakeCallback at
 * index_db. The export path runs next, then showDialogOpcion, then postNext, and ends in
 * AsyncAllProduct, which reruns the query for the whole selection and opens ProductosPreview; mode
 * 3 also draws bar and pie charts of the current list.
 */
package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.paginate.recycler.LoadingListItemCreator;

import dialogos.RubrosySubrubrosDialog;
import dialogos.SimpleListDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.ItemsDialog;
import helper.Paginate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the search listener, the click handler for the floating filter buttons and the
 * Paginate callback source. The public onPossitive... and onNegative... methods take filter
 * selections and apply them, and the activity itself is passed to the filter dialogs opened in
 * onClick.
 */
public class Productos extends AppCompatActivity implements SearchView.OnQueryTextListener,View.OnClickListener,Paginate.Callbacks{
    private ClienteModel cliente;
    private UsuarioModel usuario;
    Toolbar toolbar;
    private RecyclerView recycler;
    private AsyncAllProduct asyncAllProduct;
    private boolean allrubroscheckeds=false;
    private boolean allsubrubroscheckeds=false;
    private boolean allespeciescheckeds=false;
    private boolean allsubespeciescheckeds=false;
    /**
     * Three-state stock filter cycled by the stock button: 0 is off, 1 is labelled 'Con stock'
     * with withstock true, and 2 is labelled 'Sin stock' with withstock false while code '2' stays
     * in filtros.
     */
    private int number_stock=0;
    /**
     * Selections last accepted in the group filter dialogs. They are passed back into the dialog
     * each time it opens and replaced with new empty lists when filters are cleared.
     */
    private List<String> subrubros_checkeds,subespecies_checkes;
    private List<String> rubros_checkeds,especie_checkes;
    private SearchView searchView;
    List<ProductModel> itemsinit;
    /**
     * Maps each rubro name to its subrubro names, as loaded by addRubroySubrubros. loadMapRySR
     * sorts these lists in place, and AsyncAllProduct sends the map to the preview as 'rysr'.
     */
    private LinkedHashMap<String, ArrayList<String>> rubroysubrubros;
    private LinkedHashMap<String, ArrayList<String>> especieysubespecie;
    private int modoproducto;
    /**
     * Total row count from the last AsyncMapperProduct query (element 0 of its result). Being
     * static, it is shared by every instance of this activity. It drives the status text, the
     * end-of-paging test and the over-limit warning.
     */
    private static int TOTALPRODUCT =0;
    public String modo="";
    /**
     * Above this many products, postNext asks for confirmation before building the full list: 4000
     * goes straight through, while 4001 gets the warning.
     */
    public static int LIMITEITEMS=4000;
    private boolean isrubrofilter;
    private boolean hasfilterespecie;
    private boolean hasfilterrubro;
    private int issearchfilter=0;
    List<ProductModel> itemfilterrubro;
    List<ProductModel> itemfilterespecie;
    private AsyncMapperProduct asyncMapperProduct;
    List<ProductModel> items;
    private MenuItem itemsearch,itembarcode;
    private String sr,ss;
    Handler mHandler=new Handler();
    private boolean inicio;
    private ProgressDialog progressDialog;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView.Adapter adapter;

    private FloatingActionButton floatingActionButton,floatingActionButtonNext;
    private FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic,floatingnumeric,floatingfilter,floatingfilterstock
            ,floatingfiltercancel,floatingfilterespecie,floatingclientes;
    private TextView quitarfiltros,estado;
    /**
     * Codes of the active filters, sent with every query: '1' search text, '2' stock, '3' group
     * selection, '4' star products (re-added before each query in mode 2), '5' most ordered, '6'
     * re-added before each query in mode 3, '7' clients. onPostExecute reads them to decide
     * whether the status shows active filters.
     */
    private List<String> filtros;
    /**
     * Option numbers already prepared. AsyncAllProduct skips its reload for an option listed here,
     * and each AsyncMapperProduct run empties the list so that new filters force a rebuild.
     */
    public static List<String> generado;
    private String cajaproducto="1110000";
    /**
     * Stock display setting from the appconfig row MOSTRARSTOCK, passed to the adapter and the
     * preview; it stays 2 when that row is absent.
     */
    private int mostrarstock=2;
    private Handler handler2;
    AlertDialog dialog;
    Cursor cursor;
    private Intent i;
    private LinearLayout cirularprogressbarli;
    /**
     * The filtered list last produced. It is static, replaced by every full query, and replaced by
     * AsyncAllProduct with the complete selection before the preview opens; loadMapRySR groups its
     * contents.
     */
    public static List<ProductModel> itemFilter;
    public static List<ProductModel> itemsAll;
    private String query="";
    private boolean withstock=false;
    private boolean loading=false;
    private int page=0;
    List<ProductModel> filtersearch;
    /**
     * The sql_ lists hold the rubro/subrubro and especie/subespecie selections sent to the query
     * alongside hasfilterrubro and hasfilterespecie. Clearing filters turns those flags off but
     * leaves these lists as they were.
     */
    private List<String> rubros,rubrosFilter,subrubros,especie,subespcie,sql_rubros,sql_subrubros,sql_especies,sql_subespecies;
    /**
     * Starting index passed to the next paged query. AsyncMapperProduct loads from 0 and then sets
     * 100, and each fakeCallback page reads here and adds 100, so pages start at 0, 100, 200 and
     * so on.
     */
    private int index_db=0;
    /**
     * Raw result of the last getProductByFilter call: element 0 is the total count as an Integer,
     * and element 1 is a Cursor that getItemsFilter maps into models.
     */
    private List<Object> listaObjetos;
    /**
     * True only while a clear-all call to onNegativeButtonClickFilter runs; the caller sets it
     * before the call and resets it right after.
     */
    private boolean filterallcancel;
    /**
     * Built by loadMapRySR for the grouped listing. Each key is 'rubro-subrubro', with 'VACIO'
     * standing for an empty part, and each value holds the products in that pair.
     */
    public static LinkedHashMap<String,ArrayList<ProductModel>> rubroysubrubrosproducts;
    /**
     * True from opening the scanner until the next AsyncMapperProduct finishes. While it is set,
     * hasLoadedAllItems reports true, so paging stops.
     */
    private boolean incodebar;
    private Paginate paginate;
    /**
     * Products collected during one scanning session, with no duplicate identifiers. The list is
     * cleared when the barcode action starts and shown when the scanner returns without a result.
     */
    private List<ProductModel> productosCodbarra;
    private static final int BARCODE_READER_REQUEST_CODE = 3;
    private ToneGenerator toneGen1;
    private PieChart piechart;
    private HorizontalBarChart barchart;
    private boolean estrella,maspedidos;
    private String[]etiquetas;
    private List<ClienteModel> clienteslist,clientes_checkeds;
    private boolean allclientescheckeds;
    private String codclientes;
    private String r,s;
    private String modimgprod="";
    private String reverse_alf="ASC";
    private String reverse_num="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro);
        if(!this.getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final Intent i = getIntent();
        this.modoproducto= i.getIntExtra("mode", 0);
        this.cliente=i.getParcelableExtra("cliente");
        this.usuario=i.getParcelableExtra("usuario");
        SetBack();
        // Default group labels. The CAJAPETIQUETA setting below can replace them, and they appear
        // in button labels, dialog titles and the option list built in next.
        r="Rubros";sr="Subrubros";s="Especie";ss="Subespecie";
        rubros_checkeds=new ArrayList<String>();subrubros_checkeds=new ArrayList<String>();especie_checkes=new ArrayList<String>();subespecies_checkes=new ArrayList<String>();
        filtersearch=new ArrayList<ProductModel>();
        productosCodbarra=new ArrayList<ProductModel>();
        issearchfilter=0;
        pedircodigo=false;
        sql_rubros=new ArrayList<String>(); sql_subrubros=new ArrayList<String>(); sql_especies=new ArrayList<String>(); sql_subespecies=new ArrayList<String>();
        listaObjetos=new ArrayList<Object>();
        handler2=new Handler();
        filtros=new ArrayList<String>();
        generado=new ArrayList<String>();
        clienteslist=new ArrayList<ClienteModel>();clientes_checkeds=new ArrayList<>();
        incodebar=false;
        estrella=false;maspedidos=false;allclientescheckeds=false;codclientes="";
        modimgprod="";
        // Each appconfig row holds, in column 1, a JSON object whose 'campo' names the setting and
        // whose 'valor' holds its value. Rows with other names are ignored, and a row whose JSON
        // fails to parse is logged and skipped.
        DatabaseHelper db=DatabaseHelper.getInstance(this);
        Cursor cursor=db.GetAll("appconfig");
        if (cursor!=null&&cursor.moveToFirst()){
            do {
                try {
                    JSONObject jsonObject=new JSONObject(cursor.getString(1));
                    if(jsonObject.getString("campo").equals("MOSTRARSTOCK")){
                        mostrarstock=Integer.parseInt( jsonObject.getString("valor"));
                    }
                    if(jsonObject.getString("campo").equals("CAJAPRODUCTO")){
                        cajaproducto=jsonObject.getString("valor");
                    }
                    if(jsonObject.getString("campo").equals("MODIMGPROD")){
                        modimgprod=jsonObject.getString("valor");
                    }
                    if(jsonObject.getString("campo").equals("CAJAPETIQUETA")){
                        // Limit -1 keeps trailing empty fields, so 'a-b-c-d-e-f-g-h-' still yields
                        // nine entries, the last of them empty.
                        etiquetas=jsonObject.getString("valor").split("-",-1);
                        try {
                            // For example, 'a-b-c-R-S-f-g-E-T' sets r='R', sr='S', s='E' and
                            // ss='T'. An empty fourth or fifth field keeps the default rubro
                            // labels, but the especie labels always take fields 7 and 8, even when
                            // those are empty. With only five fields, index 7 throws and the catch
                            // logs it: r and sr are already set, while s and ss keep their
                            // defaults.
                            if(!etiquetas[3].equals("")){
                                //rubros
                                r=etiquetas[3];
                            }
                            if(!etiquetas[4].equals("")){
                                //sub rubros
                                sr=etiquetas[4];
                            }
                            //Especie
                            s=etiquetas[7];
                            ss=etiquetas[8];
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor!=null){
            cursor.close();
        }

        floatingActionButton =(FloatingActionButton) findViewById(R.id.fab);
        floatingActionButtonNext=(FloatingActionButton)findViewById(R.id.fab2);
        actionMenu=(FloatingActionMenu)findViewById(R.id.action_menu);
        estado=(TextView)findViewById(R.id.estado);
        floatingalphabetic=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.sort_alphabetic);
        floatingnumeric=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.sort_numeric);

        floatingfilter=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter);
        floatingfilterstock=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter_stock);
        floatingfiltercancel=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter4);
        floatingfilterespecie=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter3);
        // Mode 3 adds the client filter button; in other modes floatingclientes stays null.
        if(modoproducto==3){//productos mas pedidos
            floatingclientes=(com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter5);
            floatingclientes.setVisibility(View.VISIBLE);
            floatingclientes.setOnClickListener(this);
        }
        floatingfilter.setOnClickListener(this);
        // The tag is 1 while a selection from this dialog is applied and 0 otherwise.
        // onPossitiveButtonClickFilter and onNegativeButtonClickFilter keep it in step with the
        // button colour.
        floatingfilter.setTag(0);
        floatingfilter.setLabelText("Filtrar por "+r+" y " +sr);
        floatingfilterespecie.setOnClickListener(this);
        floatingfilterespecie.setTag(0);
        // When the subespecie label is empty, the text is just 'Filtrar por ' followed by the
        // especie label.
        floatingfilterespecie.setLabelText("Filtrar por "+s+(ss.equals("")?ss:" y "+ss));
        floatingfilterstock.setOnClickListener(this);
        floatingActionButton.setVisibility(View.GONE);
        floatingfiltercancel.setOnClickListener(this);
        // Mode 2 always queries with code '4' and mode 3 with '6', so both hide the star and
        // most-ordered buttons. Modes 0 and 1 turn those buttons into toggles, and mode 0 also
        // hides the most-ordered one.
        if(modoproducto==2){
            filtros.add("4");
            floatingalphabetic.setVisibility(View.GONE);
            floatingnumeric.setVisibility(View.GONE);
        }else  if(modoproducto==3){
            // The charts are set up only in mode 3, so barchart and piechart stay null otherwise;
            // each later use of them sits behind a mode-3 check.
            barchart=(HorizontalBarChart)findViewById(R.id.chart);
            barchart.animateY(5000);
            barchart.setDescription("");
            barchart.setExtraRightOffset(-50f);
            XAxis xAxis = barchart.getXAxis();
            xAxis.setTextSize(8f);
            xAxis.setXOffset(30);
            barchart.getLegend().setEnabled(false);
            piechart=(PieChart)findViewById(R.id.piechart);
            piechart.animateY(5000);
            piechart.setDescription("");
            piechart.setCenterText("Rubros Mas Pedidos");
            piechart.setCenterTextSize(12f);
            filtros.add("6");
            floatingalphabetic.setVisibility(View.GONE);
            floatingnumeric.setVisibility(View.GONE);
            // The three icons switch between the list, the bar chart and the pie chart through
            // botonera.
            findViewById(R.id.li_botonera).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_lista).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    botonera(R.id.icon_lista);
                }
            });
            findViewById(R.id.icon_grafico).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    botonera(R.id.icon_grafico);
                }
            });
            findViewById(R.id.icon_grafico2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    botonera(R.id.icon_grafico2);
                }
            });
        }else{
            floatingalphabetic.setLabelText("Productos Estrella");
            floatingalphabetic.setImageResource(R.mipmap.star_off);
            floatingalphabetic.setOnClickListener(this);
            floatingnumeric.setLabelText("Productos Mas Pedidos");
            floatingnumeric.setImageResource(R.mipmap.ic_action_filter);
            floatingnumeric.setOnClickListener(this);
            if(modoproducto==0){
                floatingnumeric.setVisibility(View.GONE);
            }


        }
        quitarfiltros=(TextView)findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets filterallcancel around the call so that onNegativeButtonClickFilter resets
                // every filter, not only the group of the last opened dialog.
                filterallcancel=true;
                onNegativeButtonClickFilter();
                filterallcancel=false;
            }
        });

        // The especie button appears when either especie label is non-empty, the same test
        // postFindProduct uses before loading the especie lists.
        if(!s.equals("")|| !ss.equals("")){
            floatingfilterespecie.setVisibility(View.VISIBLE);
        }
        itemsAll=new ArrayList<ProductModel>();
        itemFilter=new ArrayList<ProductModel>();
        itemfilterrubro=new ArrayList<ProductModel>();
        itemfilterespecie=new ArrayList<ProductModel>();
        hasfilterrubro=false;
        hasfilterespecie=false;
        recycler=(RecyclerView)findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);

        floatingActionButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               next();
            }
        });

        // Because && binds tighter than ||, any downward scroll (dy 5) hides the buttons, while an
        // upward scroll (dy -5) hides them only if the menu is showing. Every scroll event also
        // closes an open menu, and the buttons return once scrolling stops.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0  || dy <0 && actionMenu.isShown())
                {
                    actionMenu.hideMenuButton(true);
                    floatingActionButtonNext.hide();
                }
                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    actionMenu.showMenuButton(true);
                    floatingActionButtonNext.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        inicio=true;
        // Shared by every AsyncMapperProduct, which shows it in onPreExecute and dismisses it in
        // onPostExecute. Its Cancel button cancels the running query, and while inicio is still
        // true (the first load has not finished) it also closes the activity.
        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Cargando datos...");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                asyncMapperProduct.cancel(true);
                if(inicio) {

                    finish();
                }
            }
        });

        // Code 0 marks the initial load; onPostExecute routes it to postFindProduct, which creates
        // the adapter and the paging.
        asyncMapperProduct=new AsyncMapperProduct(this);
        asyncMapperProduct.execute(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        itemsearch=menu.findItem(R.id.action_search);
        menu.findItem(R.id.item_count).setVisible(false);
        menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        menu.findItem(R.id.action_volcado).setVisible(false);
        itembarcode=menu.findItem(R.id.action_barcode);
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);
        if(searchView !=null){
            searchView.setOnQueryTextListener(this);
            // Closing the search drops the text filter: it removes code '1', empties query and
            // reruns with code 1. The status set here uses the total from the previous query until
            // that rerun finishes and recomputes it.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    estado.setText(TOTALPRODUCT+(TOTALPRODUCT ==1 ?" Producto":" Productos"));
                    quitarfiltros.setVisibility(View.GONE);
                    issearchfilter=0;
                    filtros.remove("1");
                    query="";
                    asyncMapperProduct=new AsyncMapperProduct(Productos.this);
                    asyncMapperProduct.execute(1);
                    return false;
                }
            });

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts a new scanning session with an empty collection.
        if (id == R.id.action_barcode) {
            productosCodbarra.clear();
            showCodeBar();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the menu first, then handles the button. Each toggle updates filtros and runs
     * AsyncMapperProduct with a code that onPostExecute uses to decide whether filters count as
     * active.
     */
    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        switch (v.getId()){
            case R.id.sort_alphabetic:
                // The star toggle adds or removes '4' and reruns with code 1; under code 1, any
                // '4' makes the status show active filters.
                estrella=!estrella;
                if(estrella) {
                    floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                    floatingalphabetic.setImageResource(R.mipmap.star_on);
                    filtros.add("4");
                }else{
                    floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                    floatingalphabetic.setImageResource(R.mipmap.star_off);
                    filtros.remove("4");

                }
                asyncMapperProduct=new AsyncMapperProduct(Productos.this);
                asyncMapperProduct.execute(1);
                break;
            case R.id.sort_numeric:
                maspedidos=!maspedidos;
                if(maspedidos) {
                    filtros.add("5");
                    floatingnumeric.setColorNormalResId(R.color.colorPrimary);
                }else{
                    filtros.remove("5");
                    floatingnumeric.setColorNormalResId(R.color.colorAccent);
                }
                asyncMapperProduct=new AsyncMapperProduct(Productos.this);
                asyncMapperProduct.execute(1);
                break;
            case R.id.filter_stock:
                List<ProductModel> filtrostock=new ArrayList<>();
                issearchfilter=2;
                // '2' is added before the switch, so states 0 and 1 keep it and state 2 removes it
                // again. Starting from 0, successive presses give 'Con stock' (withstock true),
                // then 'Sin stock' (withstock false), then off.
                if(!filtros.contains("2")) {
                    filtros.add("2");
                }
                switch (number_stock){
                    case 0:
                        withstock=true;
                        floatingfilterstock.setImageResource(R.mipmap.con_stock);
                        floatingfilterstock.setColorNormalResId(R.color.colorPrimary);
                        floatingfilterstock.setLabelText("Con stock");
                        number_stock=1;
                        break;
                    case 1:
                        withstock=false;
                        floatingfilterstock.setImageResource(R.mipmap.sin_stock);
                        floatingfilterstock.setColorNormalResId(R.color.colorPrimary);
                        floatingfilterstock.setLabelText("Sin stock");
                        number_stock=2;
                        break;
                    case 2:
                        filtros.remove("2");
                        floatingfilterstock.setImageResource(R.mipmap.con_stock);
                        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
                        floatingfilterstock.setLabelText("Filtrar por stock");
                        number_stock=0;
                        break;
                }
                asyncMapperProduct=new AsyncMapperProduct(Productos.this);
                // Code 2 marks filters as active only while number_stock is non-zero, that is,
                // after the first and second presses of the cycle.
                asyncMapperProduct.execute(2);
                break;
            case R.id.filter:
                // isrubrofilter tells the shared dialog callbacks which group, rubro or especie,
                // the result belongs to.
                isrubrofilter =true;
                RubrosySubrubrosDialog dialog=new RubrosySubrubrosDialog();
                dialog.setArgumentos(6,"Filtros por "+r+" y "+sr
                        ,r,sr,Productos.this,rubros,subrubros
                        ,rubroysubrubros,rubros_checkeds
                        ,subrubros_checkeds,allrubroscheckeds,allsubrubroscheckeds);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(),"Filtros por "+r+" y "+sr);
                break;
            case R.id.filter3:
                isrubrofilter =false;
                RubrosySubrubrosDialog dialog4=new RubrosySubrubrosDialog();
                dialog4.setArgumentos(6,"Filtros por "+s+" y "+ss
                        ,s,ss,Productos.this,especie,subespcie
                        ,especieysubespecie,especie_checkes
                        ,subespecies_checkes,allespeciescheckeds,allsubespeciescheckeds);
                dialog4.setCancelable(false);
                dialog4.show(getFragmentManager(),"Filtros por "+s+" y "+ss);
                break;
            case R.id.filter5:
                // With no clients loaded by addClientes there is nothing to choose, so only a
                // notice is shown and filtros is left unchanged. Otherwise '7' is added before the
                // dialog opens, and codclientes is filled only when the selection is accepted.
                if(clienteslist.size()==0){
                    createDialog("No existen Clientes para filtrar.");
                    return;
                }else{
                    if(!filtros.contains("7")){
                        filtros.add("7");
                    }
                    floatingclientes.setColorNormal(getResources().getColor(R.color.colorPrimary));
                    SimpleListDialog dialogsimplelist=new SimpleListDialog();
                    dialogsimplelist.setArgumentos(6,"Filtros por Clientes","Clientes",Productos.this,clienteslist,clientes_checkeds,allclientescheckeds);
                    dialogsimplelist.setCancelable(false);
                    dialogsimplelist.show(getFragmentManager(),"Filtros por Empresas y Comprobantes");
                }
                break;
            case R.id.filter4:
                filterallcancel=true;
                onNegativeButtonClickFilter();
                filterallcancel=false;
                break;
        }
    }


    /**
     * For example, activateFilter(true, 1) shows '1 Producto | Filtros Activos' along with the
     * clear link, and activateFilter(false, 0) shows '0 Productos'. AsyncAllProduct later checks
     * this text for 'Filtro' to tell the preview whether filters were on.
     */
    public void activateFilter(boolean activate,int cont){
        if(activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(cont+ (cont ==1 ?" Producto":" Productos")+" | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
        }else{
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(cont+ (cont ==1 ?" Producto":" Productos"));
            quitarfiltros.setVisibility(View.GONE);
        }
    }

    /**
     * Groups itemFilter by rubro and subrubro for the grouped listing. Rubros come in reverse
     * rubrosFilter order, and within each rubro its subrubros are sorted then reversed
     * (descending); only pairs with products are kept. For example, rubrosFilter [A,B] with B
     * mapped to [x,y] gives keys 'B-y' and 'B-x' before A's pairs. This runs on the
     * AsyncAllProduct background thread when option 1 is chosen.
     */
    private void loadMapRySR(){
        rubroysubrubrosproducts=new LinkedHashMap<>();
        // Reverses a copy, so rubrosFilter and the lists it can share (rubros or the dialog's
        // selection) keep their order.
        List<String> rubrosOrden=new ArrayList<>(rubrosFilter);
        Collections.reverse(rubrosOrden);
        for (String r:rubrosOrden) {
            ArrayList<String> auxsub=rubroysubrubros.get(r);
            // Sorts the map's own subrubro lists in place, so rubroysubrubros is left in
            // descending order afterwards.
            Collections.sort(auxsub);Collections.reverse(auxsub);
            for (String sub: auxsub){
                ArrayList<ProductModel> prod=new ArrayList<>();

                // Product fields holding 'VACIO' are turned into '' so they match an empty rubro
                // or subrubro key. Matched products get 'VACIO' back before being stored, so a
                // product with both parts empty lands under 'VACIO-VACIO'.
                for (ProductModel p:itemFilter) {
                    if(p.getRubro().equals("VACIO")){
                        p.setRubro("");
                    }
                    if(p.getSubRubro().equals("VACIO")){
                       p.setSubRubro("");
                    }
                    if(p.getRubro().equals(r) && p.getSubRubro().equals(sub)){
                        if(r.equals("")){
                            p.setRubro("VACIO");
                        }if(sub.equals("")){
                            p.setSubRubro("VACIO");
                        }
                        prod.add(p);
                    }
                }
                if(prod.size()!=0) {
                    rubroysubrubrosproducts.put((r.equals("")?"VACIO":r)+"-"+(sub.equals("")?"VACIO":sub), prod);
                }
            }

        }
    }
    /**
     * First step of the export flow. The user picks option 0 (the plain list) or 1 (grouped by
     * rubro and subrubro, which makes AsyncAllProduct build rubroysubrubrosproducts), and the
     * index goes to showDialogOpcion. Title and icon follow the mode, and modes 2 and 3 replace
     * the 'Listado de' prefix.
     */
    private void next(){
        actionMenu.close(true);
        String tit="Listado de ";
        int icon= R.mipmap.stock;
        switch (modoproducto){
            case 0:
                tit+="Productos";
                break;
            case 1:
                tit+="Precios";
                icon=R.mipmap.listaprecio;
                break;
            case 2:
                tit="Productos Estrella";
                icon=R.mipmap.stock_estrella;
                break;
            case 3:
                tit="Productos mas Pedidos";
                icon=R.mipmap.stock_mas_pedidos;
                break;
        }


        ItemsDialog[]itemsdialog=new ItemsDialog[]{
                new ItemsDialog(tit,icon),
                new ItemsDialog(tit+" por "+r+" y "+sr,icon)};
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))

                .setAdapter(HelperApp.getListAdapterDialog(this,itemsdialog, 32),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int opcion) {
                               showDialogOpcion(opcion);
                            }
                        })

                .setCancelable(false)
                .setPositiveButton("CANCELAR",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    private  boolean pedircodigo;
    /**
     * Second step: option 0 'Generar PDF y compartir' or option 1 'Generar Preview' becomes
     * opcion2, and both options go to postNext. In mode 3 the bar chart view is shown here;
     * postNext then saves it and switches to the pie chart, and AsyncAllProduct saves the pie
     * after its query.
     */
    private void showDialogOpcion(final int opcion1){
        if(modoproducto==3){
            botonera(R.id.icon_grafico);
        }
        ItemsDialog[] itemsdialog=new ItemsDialog[]{new ItemsDialog("Generar PDF y compartir",R.mipmap.ic_pdf),
                new ItemsDialog("Generar Preview",R.mipmap.ic_preview)};
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setAdapter(HelperApp.getListAdapterDialog(this,itemsdialog, 32),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int opcion2) {
                               postNext(opcion1,opcion2);
                            }
                        })

                .setCancelable(false)
                .setPositiveButton("CANCELAR",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Reruns the current query for the export and then opens ProductosPreview. dialog1 is the
     * listing option from next and dialog2 the output option from showDialogOpcion, and both are
     * forwarded as extras. Its own progress dialog can cancel it.
     */
    private class AsyncAllProduct extends AsyncTask<Void,Void,Void> {
        private int dialog1,dialog2;
        private ProgressDialog progressdiaog;
        public AsyncAllProduct(int dialog1,int dialog2){
            this.dialog1=dialog1;
            this.dialog2=dialog2;
        }

        @Override
        protected void onPreExecute() {
            progressdiaog=new ProgressDialog(Productos.this);
            progressdiaog.setMessage("Preparando datos");
            progressdiaog.setCancelable(true);
            progressdiaog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressdiaog.dismiss();
                    asyncAllProduct.cancel(true);
                }
            });
            progressdiaog.show();

        }

        @Override
        public Void doInBackground(Void... params) {
            // Skips the query when generado already lists this option. Otherwise it restores the
            // mode's fixed code (clear-all empties filtros), and the result replaces the static
            // itemFilter.
            if(!generado.contains(String.valueOf(dialog1))){
                if(modoproducto==2&&!filtros.contains("4")){
                    filtros.add("4");
                }else{
                    if(modoproducto==3&&!filtros.contains("6")){
                        filtros.add("6");
                    }
                }
                DatabaseHelper db = DatabaseHelper.getInstance(Productos.this);
                // Passes false where the first-page and paging calls pass true; the other
                // arguments carry the current filter state.
                listaObjetos = db.getProductByFilter(cliente, index_db, filtros, query, withstock, sql_rubros, sql_subrubros, sql_especies, sql_subespecies, hasfilterrubro, hasfilterespecie, false, "","",(modoproducto==2?true:estrella),maspedidos,codclientes);
                itemFilter=getItemsFilter();
                // Option 1 needs the grouped map, which is built from the new itemFilter.
                if(dialog1==1){
                    loadMapRySR();
                }
            }
            return null;
        }
        @Override
        public void onPostExecute(Void s)  {
            // In mode 3 the pie chart image is saved before the preview starts.
            if(modoproducto==3){
                piechart.saveToGallery("pie",90);
            }
            Intent intent=new Intent(Productos.this,ProductosPreview.class);
            intent.putExtra("usuario",usuario);
            intent.putExtra("cliente",cliente);
            intent.putExtra("mode",modoproducto);
            // Sends 'SI' when the status line written by activateFilter shows active filters.
            intent.putExtra("filtros",estado.getText().toString().contains("Filtro")?"SI":"NO");
            intent.putExtra("rysr",rubroysubrubros);
            intent.putExtra("opcion",dialog1);
            intent.putExtra("opcion2",dialog2);
            intent.putExtra("mostrarstock",mostrarstock);
            intent.putExtra("cajaproducto",cajaproducto);
            intent.putExtra("etiquetas",etiquetas);
            startActivity(intent);
            progressdiaog.dismiss();
        }
    }


    private void back(){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the tone generator that the first scan created.
        if(toneGen1!=null){
            toneGen1.release();
            toneGen1=null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.query=query;
        String finalQuery = query;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(!finalQuery.equals("")){
                    issearchfilter=1;
                    if(!filtros.contains("1")) {
                        filtros.add("1");
                    }
                    asyncMapperProduct=new AsyncMapperProduct(Productos.this);
                    asyncMapperProduct.execute(1);
                    searchView.clearFocus();
                }

            }
        }, 1000);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==-1){
            if (requestCode == BARCODE_READER_REQUEST_CODE&& data!=null) {
                pedircodigo=true;
                String code=data.getStringExtra("code");
                buscarProducto(code);
            }else{
                // An OK result without data, or one for another request code, ends the scanning
                // state.
                incodebar=false;
            }

        }else{
            pedircodigo=true;
            if(productosCodbarra.size()!=0) {
                ((ProductAdapter)adapter).animateTo(productosCodbarra);
                recycler.scrollToPosition(0);
                if(modoproducto==3){
                    barchart.clear();piechart.clear();
                    barchart.setData(HelperApp.getDataBar(new ArrayList<>(productosCodbarra.subList(0,(productosCodbarra.size()>10?10:productosCodbarra.size())))));
                    piechart.setData(HelperApp.getDataPie(productosCodbarra,piechart));

                    barchart.invalidate();piechart.invalidate();
                }

                activateFilter(true,productosCodbarra.size());
            }
        }

    }

    /**
     * Sets incodebar so paging stops while scanning, then opens the scanner with request code 3,
     * which onActivityResult checks.
     */
    public void showCodeBar(){
        incodebar=true;
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode",true);
        startActivityForResult(intent, BARCODE_READER_REQUEST_CODE);
    }

    /**
     * Resolves a scanned code to a product; an empty array from findProductForCodeBar means the
     * code is unknown. It looks first in the adapter's current items, then loads the product by
     * identifier according to the mode. A hit plays a tone, adds the product once and reopens the
     * scanner; a miss plays a different tone and shows a dialog whose OK also reopens it.
     */
    public void buscarProducto(String code) {
        if(toneGen1==null){
            toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }
        DatabaseHelper db_sqlite=DatabaseHelper.getInstance(this);
        String []product = db_sqlite.findProductForCodeBar(code);//Obtengo el producto por codigo de barra
        boolean find =false;
        if(product.length!=0)
        {
            for (ProductModel d: ((ProductAdapter)adapter).getItems()) {//Recorro la lista del recycler
                if (d.getIdentificador().equals(product[0])) {  //Busco el producto dentro del recycler
                    toneGen1.startTone(21, 150);
                    if(!contieneP(productosCodbarra,d.getIdentificador())){
                        productosCodbarra.add(d);
                    }
                    find=true;
                    showCodeBar();
                    break;
                }
            }
            if(!find){//Si no SE HA ENCONTRADO EN EL RECYCLER ENTONCES VOY PEDIR LA LISTA CON TODOS LOS DATOS
                List<ProductModel> p = null;
                Cursor cu;
                // Mode 1 passes the client and its price list, modes 0 and 2 pass no client, and
                // mode 3 passes true as the third argument. Any other mode passes no client but
                // maps with the client's price list.
                switch (modoproducto) {
                    case 1:
                        cu = db_sqlite.getProductId(cliente, product[0],false);
                        p = ProductModel.mapper(cu, this, cliente.getListaPre());
                        break;
                    case 0:
                    case 2:
                        cu = db_sqlite.getProductId(null, product[0],false);
                        p = ProductModel.mapper(cu, this, "");
                        break;
                    case 3:
                        cu = db_sqlite.getProductId(null, product[0],true);
                        p = ProductModel.mapper(cu, this, "");
                        break;
                    default:
                        cu = db_sqlite.getProductId(null, product[0],false);
                        p = ProductModel.mapper(cu, this, cliente.getListaPre());
                        break;
                }
                if (p.size()>0) {
                    // Only the first mapped product is taken, because the loop breaks after one
                    // pass.
                    for (ProductModel d : p) {
                        toneGen1.startTone(21, 150);
                        if(!contieneP(productosCodbarra,d.getIdentificador())){
                            productosCodbarra.add(d);
                        }
                        find=true;
                        showCodeBar();
                        break;
                    }
                }

            }
        }
        if(!find){
            toneGen1.startTone(97, 200);
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,"Información", 0));
            dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
            dialogo1.setMessage("El producto con el código de barras "+code+" no se ha encontrado.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    showCodeBar();
                }
            });
            AlertDialog dialog=dialogo1.create();

            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
    }
    /**
     * Linear search by identificador that returns true on the first match and false for an empty
     * list.
     */
    public boolean contieneP(List<ProductModel> lista, String code){
        boolean ret=false;
        for (int i=0;i<lista.size();i++) {
           if(lista.get(i).getIdentificador().equals(code)){
                ret=true;
                break;
           }
        }
        return ret;
    }
    @Override
    public void onLoadMore() {

        if(this.actionMenu.getVisibility()==View.VISIBLE) {
            loading = true;
            handler2.postDelayed(fakeCallback, 2000);
        }
    }

    /**
     * Loads the next page at index_db and appends it to the adapter. If a full query is still
     * running, the page is dropped and loading is cleared, because that query resets index_db and
     * replaces the list.
     */
    private Runnable fakeCallback = new Runnable() {
      @Override
      public void run() {
            if (asyncMapperProduct != null && asyncMapperProduct.getStatus() != AsyncTask.Status.FINISHED) {
                loading = false;
                return;
            }
            DatabaseHelper db = DatabaseHelper.getInstance(Productos.this);
            listaObjetos = db.getProductByFilter(cliente, index_db, filtros, query, withstock, sql_rubros, sql_subrubros, sql_especies, sql_subespecies, hasfilterrubro, hasfilterespecie, true, "", "",modoproducto==2?true:estrella,maspedidos,codclientes);
            // Advances by 100 rows per page, giving offsets 100, 200 and 300 after the first page.
            index_db = index_db + 100;
            List<ProductModel> items = getItemsFilter();
            ((ProductAdapter) adapter).add(items);
          loading = false;
      }
      };



    @Override
    public synchronized boolean isLoading() {
        if (loading && cirularprogressbarli!=null) {
            cirularprogressbarli.setVisibility(View.VISIBLE);
        }else{
            if(cirularprogressbarli!=null){
                cirularprogressbarli.setVisibility(View.GONE);
            }
        }
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        boolean valida=false;
        if(this.actionMenu.getVisibility()==View.GONE){
            valida=true;
        }else{
            if(TOTALPRODUCT <=adapter.getItemCount()){
                valida=true;
            }else{
                if(incodebar){
                    valida=true;
                }
            }
        }
        return  valida;
    }

    /**
     * Maps the Cursor in element 1 of listaObjetos into models using the client's price list. It
     * needs listaObjetos from a prior getProductByFilter call and a non-null cliente, and it is
     * called from the background tasks and from fakeCallback.
     */
    public List<ProductModel> getItemsFilter(){
        return ProductModel.mapper((Cursor)listaObjetos.get(1),this,cliente.getListaPre());
    }

    /**
     * Bare holder for the loading row; it binds nothing.
     */
    static class VH extends RecyclerView.ViewHolder{
        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives quantity and discount values but does nothing with them on this screen.
     */
    public void onPossitiveButtonClick(String newCant, String descu, String descu2,String descu3,int opcion) {
    }

    /**
     * Applies an accepted group selection. The parameters are named for rubros but carry especie
     * lists when isrubrofilter is false. The lists are stored by reference in both the checked and
     * the sql_ fields, and rubrosFilter follows the rubro choice so loadMapRySR groups only the
     * selected rubros. The stock filter is reset because the rerun query (code 3, always shown as
     * active) drops '2'.
     */
    public void onPossitiveButtonClickFilter(List<String> rubros, List<String> subrubros, boolean allrubroscheckeds, boolean allsubrubroscheckeds) {
        issearchfilter=3;
        if(!filtros.contains("3")){
            filtros.add("3");
        }
        DatabaseHelper.getInstance(this);
        ((ProductAdapter)adapter).getItems();
        if(isrubrofilter){
            hasfilterrubro=true;
            floatingfilter.setColorNormalResId(R.color.colorPrimary);
            floatingfilter.setTag(1);
            rubros_checkeds=rubros;
            subrubros_checkeds=subrubros;
            this.allrubroscheckeds=allrubroscheckeds;
            this.allsubrubroscheckeds=allsubrubroscheckeds;
            sql_rubros=rubros;
            sql_subrubros=subrubros;
            rubrosFilter=rubros;
        }else{
            hasfilterespecie=true;
            floatingfilterespecie.setColorNormalResId(R.color.colorPrimary);
            floatingfilterespecie.setTag(1);
            especie_checkes=rubros;
            subespecies_checkes=subrubros;
            allespeciescheckeds=allrubroscheckeds;
            allsubespeciescheckeds=allsubrubroscheckeds;
            sql_especies=rubros;
            sql_subespecies=subrubros;
        }
        filtros.remove("2");
        withstock=false;
        asyncMapperProduct=new AsyncMapperProduct(this);
        asyncMapperProduct.execute(3);
        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
        floatingfilterstock.setImageResource(R.mipmap.con_stock);
        floatingfilterstock.setColorNormalResId(R.color.colorAccent);
        floatingfilterstock.setLabelText("Filtrar por stock");
        number_stock=0;
    }

    /**
     * Runs the first page of the current filtered query and hands the models to the UI together
     * with the code it was started with: 0 initial load, 1 search and toggles, 2 stock, 3 group
     * selection, 4 clearing, 5 clients. In onPostExecute the code decides how the result is shown
     * and whether filters count as active.
     */
    private class AsyncMapperProduct extends AsyncTask<Integer,Void,List<Object>> {
        Context context;
        public AsyncMapperProduct(Context context) {
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            // Clearing generado makes the next export rerun its query with the new filters.
            generado.clear();
            progressDialog.show();
        }

        @Override
        public List<Object> doInBackground(Integer... param){
            DatabaseHelper db=DatabaseHelper.getInstance(context);
            // Clear-all empties filtros, so the mode's fixed code is put back before every query.
            if(modoproducto==2&&!filtros.contains("4")){
                filtros.add("4");
            }else{
                if(modoproducto==3&&!filtros.contains("6")){
                    filtros.add("6");
                }
            }
            listaObjetos=db.getProductByFilter(cliente,0,filtros,query,withstock,sql_rubros,sql_subrubros,sql_especies,sql_subespecies,hasfilterrubro,hasfilterespecie,true,"","",modoproducto==2?true:estrella,maspedidos,codclientes);
            // Element 0 is the total row count. TOTALPRODUCT and index_db are reset here so that
            // paging restarts after this first page.
            TOTALPRODUCT=(int) listaObjetos.get(0);
            index_db=100;
            List<Object> retorno=new ArrayList<>();
            retorno.add(param[0]);
            retorno.add(getItemsFilter());
            return retorno;
        }

        @Override
        public void onPostExecute(List<Object> result) {
            boolean activate=false;
            // For example, code 1 with query 'abc' shows active filters, while an empty query with
            // only '6' in filtros (mode 3) shows none, since '6' is not among the codes checked.
            // Code 4 keeps itemFilter as a separate list from the one given to the adapter.
            switch ((int)result.get(0)){
                case 0:
                    itemsinit=(List<ProductModel>) result.get(1);
                    postFindProduct();
                    activate=false;
                    break;
                case 1://search
                    itemFilter=(List<ProductModel>) result.get(1);
                    refresProducts((List<ProductModel>) result.get(1));
                    if(!query.equals("")||filtros.contains("2")||filtros.contains("3")||filtros.contains("4")||filtros.contains("5")||filtros.contains("7")){
                        activate=true;
                    }else{
                        activate=false;
                    }
                    break;
                case 2:
                    itemFilter=(List<ProductModel>) result.get(1);
                    refresProducts((List<ProductModel>) result.get(1));
                    if(number_stock==0){
                        activate=false;
                    }else{
                        activate=true;
                    }
                    break;
                case 3:
                case 5:
                    itemFilter=(List<ProductModel>) result.get(1);
                    refresProducts((List<ProductModel>) result.get(1));
                    activate=true;
                    break;
                case 4:
                    itemFilter=new ArrayList<>((List<ProductModel>) result.get(1));
                    refresProducts((List<ProductModel>) result.get(1));
                    activate=false;
                    break;
            }
            // Any finished query ends the scanning state and marks the first load as done, so a
            // later Cancel in the progress dialog no longer closes the activity.
            incodebar=false;
            activateFilter(activate,TOTALPRODUCT);
            progressDialog.dismiss();
            inicio=false;
        }
    }

    /**
     * Removes filters and reruns with code 4, which shows no active filters. With filterallcancel
     * set it resets every group, toggle and the stock state. Otherwise it clears only the group
     * named by isrubrofilter and removes '3' only if the other group has no selection either. In
     * both cases rubrosFilter returns to all rubros.
     */
    public void onNegativeButtonClickFilter() {
        actionMenu.close(true);
        if(!searchView.isIconified()){
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        List<ProductModel> items=new ArrayList<>();

        if(filterallcancel){
            hasfilterrubro=false;
            floatingfilter.setColorNormalResId(R.color.colorAccent);
            floatingfilter.setTag(0);
            rubros_checkeds=new ArrayList<String>();
            subrubros_checkeds=new ArrayList<String>();
            allrubroscheckeds=false;
            allsubrubroscheckeds=false;
            hasfilterespecie=false;
            floatingfilterespecie.setColorNormalResId(R.color.colorAccent);
            floatingfilterespecie.setTag(0);
            especie_checkes=new ArrayList<>();
            subespecies_checkes=new ArrayList<>();
            allespeciescheckeds=false;
            allsubespeciescheckeds=false;
            issearchfilter=0;
            // This also removes the mode's fixed '4' or '6', which AsyncMapperProduct restores
            // before querying. The sql_ lists keep their values while both has-filter flags are
            // false.
            filtros.clear();
            floatingnumeric.setColorNormalResId(R.color.colorAccent);
            floatingfilterstock.setColorNormalResId(R.color.colorAccent);
            floatingfilterstock.setImageResource(R.mipmap.con_stock);
            floatingfilterstock.setColorNormalResId(R.color.colorAccent);
            floatingfilterstock.setLabelText("Filtrar por stock");
            number_stock=0;
            floatingalphabetic.setColorNormalResId(R.color.colorAccent);
            floatingalphabetic.setImageResource(R.mipmap.star_off);
            floatingnumeric.setColorNormalResId(R.color.colorAccent);
            estrella=false;maspedidos=false;
            if(modoproducto==3){
                floatingclientes.setColorNormalResId(R.color.colorAccent);
            }

        }
        else{
            if(isrubrofilter){
                hasfilterrubro=false;
                floatingfilter.setColorNormalResId(R.color.colorAccent);
                floatingfilter.setTag(0);
                rubros_checkeds=new ArrayList<String>();
                subrubros_checkeds=new ArrayList<String>();
                allrubroscheckeds=false;
                allsubrubroscheckeds=false;
                if(!hasfilterespecie){
                    issearchfilter=0;
                    filtros.remove("3");
                }
            }else{
                hasfilterespecie=false;
                floatingfilterespecie.setColorNormalResId(R.color.colorAccent);
                floatingfilterespecie.setTag(0);
                especie_checkes=new ArrayList<String>();
                subespecies_checkes=new ArrayList<String>();
                allespeciescheckeds=false;
                allsubespeciescheckeds=false;
                if(!hasfilterrubro){
                    issearchfilter=0;
                    filtros.remove("3");
                }
            }
        }
       rubrosFilter=rubros;
        asyncMapperProduct=new AsyncMapperProduct(this);
        asyncMapperProduct.execute(4);
    }
    private void addEspecieySubEspecie(){
       DatabaseHelper db= DatabaseHelper.getInstance(this);
        // Element 0 holds especie names, element 1 subespecie names, and element 2 the
        // especie-to-subespecies map; the integer pair picks this group, as 0,1 does for rubros.
        List<Object> lista=db.getProductsAllRySRySySS(cliente,2,3);
        especie=(List<String>)lista.get(0);
        subespcie=(List<String>)lista.get(1);
        especieysubespecie=(LinkedHashMap<String, ArrayList<String>>)lista.get(2);
    }

    private void addRubroySubrubros(){
        DatabaseHelper db=DatabaseHelper.getInstance(this);
        List<Object> lista=db.getProductsAllRySRySySS(cliente,0,1);
        rubros=(List<String>)lista.get(0);
        subrubros=(List<String>)lista.get(1);
        rubroysubrubros=(LinkedHashMap<String, ArrayList<String>>)lista.get(2);
        // rubrosFilter starts as the same list as rubros, so every rubro is included.
        rubrosFilter=rubros;
    }
    /**
     * Finishes the initial load. If no products were found, a warning asks the user to sync, and
     * its button closes the activity. Otherwise the rubro lists are loaded, plus the especie lists
     * when labelled. The adapter is then filled, the status set, and Paginate rebuilt, and mode 3
     * also loads the client list.
     */
    public void postFindProduct(){
        issearchfilter=0;
        filtros.clear();
        // filtros is emptied here; the mode 2 and 3 codes return with the next query.
        List<ProductModel> items=itemsinit;
        itemFilter=itemsinit;
        if(items.size()<=0){
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,getString(R.string.dialog_pago_tit), 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Los productos no se han sincronizado. Por favor sincronice los productos: [menu --> Sincronizar]");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    back();
                }
            });
            AlertDialog dialog=dialogo1.create();

            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
        else{
            addRubroySubrubros();
            if(!s.equals("")||!ss.equals("")){
                addEspecieySubEspecie();
            }
        }
        lManager=new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);
        refresProducts(items);
        activateFilter(false, TOTALPRODUCT);
            if (paginate != null) {
                paginate.unbind();
            }
        // A page that onLoadMore scheduled for the old list is dropped, so it cannot append to the
        // new one.
        handler2.removeCallbacks(fakeCallback);
        loading=false;
        page = 0;
        paginate = Paginate.with(recycler, this).addLoadingListItem(true).setLoadingListItemCreator(new CustomLoadingListItemCreator()).build();
        if(modoproducto==3){ addClientes(); }
    }
    /**
     * Builds the loading row and keeps its progress layout so that isLoading can show or hide it.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_more_recyclerview, parent, false);
            cirularprogressbarli=(LinearLayout)view.findViewById(R.id.circularprogressli);
            return  new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }
    }
    /**
     * Creates the adapter on first use and refreshes its items on later calls; the first call
     * needs a non-null cliente for its bonus value. In mode 3 both charts are cleared and redrawn,
     * so an empty list leaves them blank.
     */
    public void refresProducts(List<ProductModel> items){
        if(adapter==null){
            adapter=new ProductAdapter(modoproducto,items,mostrarstock,cajaproducto,etiquetas,"","",cliente.getBonifica(),cliente,false,1,modimgprod,false);
            recycler.removeAllViews();
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else{
            ((ProductAdapter)adapter).refreshItems(items);
        }

        if(modoproducto==3){
            barchart.clear();piechart.clear();
            if(items.size()!=0) {
                // The bar chart takes at most the first 10 items: 25 items give subList(0,10), 4
                // items give all 4. The pie uses the whole list.
                // getDataBar sorts what it gets, so it takes a copy and the list keeps its order.
                barchart.setData(HelperApp.getDataBar(new ArrayList<>(items.subList(0, (items.size() > 10 ? 10 : items.size())))));
                piechart.setData(HelperApp.getDataPie(items,piechart));
            }
            barchart.invalidate();piechart.invalidate();
        }

    }

    /**
     * Sets the toolbar title from the mode and makes its back arrow finish the activity.
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String tit="Productos";
        switch (modoproducto){
            case 1:
                    tit="Precios";
                break;
            case 2:
                tit="Productos Estrella";
                break;
            case 3:
                tit="Mas Pedidos";
                break;
        }
        toolbar.setTitle(tit);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Above LIMITEITEMS products the user must confirm first; otherwise AsyncAllProduct starts
     * directly with both options.
     */
    private void postNext(int opcion1 ,int opcion2){
        if(modoproducto==3){
            barchart.saveToGallery("bar",90);
            botonera(R.id.icon_grafico2);
        }
        if (TOTALPRODUCT >LIMITEITEMS){
            showDialogSuperaItems(opcion1,opcion2);
        }
        else {
            asyncAllProduct = new AsyncAllProduct(opcion1, opcion2);
            asyncAllProduct.execute();
        }

    }
    private void showDialogSuperaItems(final int opcion1 ,final int opcion2){
        // The estimate uses integer arithmetic: 5000 products give 5000*384/120000 = 16 seconds
        // for the preview option, and 5000*629/120000 = 26 (26.2 truncated) when opcion2 is 0, the
        // PDF option.
        int segundos= (TOTALPRODUCT *384)/120000;
        if(opcion2==0){
            segundos= (TOTALPRODUCT *629)/120000;
        }
        AlertDialog.Builder dialogo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo = new AlertDialog.Builder(this);
        }
        dialogo.setCustomTitle(HelperApp.getViewTitleDialog(this,"Atención", 0));
        dialogo.setMessage("Realizar esta acción con "+HelperApp.getFormatMonto(TOTALPRODUCT) +" artículos demorará aproximadamente "+segundos+" segundos."+
                "\nPuede aplicar filtros para agilizar el proceso."+
                "\n\n¿Confirma el proceso?");
        dialogo.setCancelable(false);
        // SI starts the same AsyncAllProduct that postNext would start; NO drops the request.
        dialogo.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                asyncAllProduct = new AsyncAllProduct(opcion1, opcion2);
                asyncAllProduct.execute();
            }
        });
        dialogo.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });
        AlertDialog dialog=dialogo.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }
    /**
     * Shows exactly one of the list, the bar chart and the pie chart, with the search and barcode
     * actions visible only alongside the list. It uses the menu items from onCreateOptionsMenu, so
     * the menu must already exist.
     */
    public void botonera(int id){
        switch (id){
            case R.id.icon_lista:
                findViewById(R.id.reciclador).setVisibility(View.VISIBLE);
                findViewById(R.id.li_barchart).setVisibility(View.GONE);
                findViewById(R.id.piechart).setVisibility(View.GONE);
                itemsearch.setVisible(true);itembarcode.setVisible(true);
                break;
            case R.id.icon_grafico:
                findViewById(R.id.reciclador).setVisibility(View.GONE);
                findViewById(R.id.li_barchart).setVisibility(View.VISIBLE);
                findViewById(R.id.piechart).setVisibility(View.GONE);
                itemsearch.setVisible(false);itembarcode.setVisible(false);
                break;
            case R.id.icon_grafico2:
                findViewById(R.id.reciclador).setVisibility(View.GONE);
                findViewById(R.id.li_barchart).setVisibility(View.GONE);
                findViewById(R.id.piechart).setVisibility(View.VISIBLE);
                itemsearch.setVisible(false);itembarcode.setVisible(false);
                break;
        }
    }
    /**
     * Builds the client filter list from the estprodped rows. Column 1 holds a client identifier
     * that is looked up in the client table; the first match is added once and the list is sorted
     * by ClienteModel's natural order. Rows whose client is not found are skipped.
     */
    private void addClientes(){
        clienteslist=new ArrayList<>();List<ClienteModel> allclientes;
        List<String> codclientes=new ArrayList<String>();
        DatabaseHelper db=DatabaseHelper.getInstance(this);
        Cursor cur=db.GetAll("estprodped");
        if (cur != null && cur.moveToFirst()) {
            do {
                Cursor curcli=db.Get(cur.getString(1),"client");
                allclientes=ClienteModel.mapper(curcli,"",false);
                if(curcli!=null){
                    curcli.close();
                }
                if(allclientes.size()>0&&!contiene(clienteslist,allclientes.get(0).getIdentificador())){
                    clienteslist.add(allclientes.get(0));
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        Collections.sort(clienteslist);
    }
    /**
     * Linear search by identificador over the clients, as contieneP does for products.
     */
    public boolean contiene(List<ClienteModel>lista,String id){
        boolean retorno=false;
        for (int i=0;i<lista.size();i++) {
            if(lista.get(i).getIdentificador().equals(id)){
                retorno=true;
                break;
            }
        }
        return retorno;
    }
    /**
     * Warning dialog with one button that only closes it; the message font is set after show(),
     * once the message view exists.
     */
    public void createDialog(String msj){
        AlertDialog.Builder dialogo1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,getString(R.string.dialog_pago_tit), 0));
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setMessage(msj);
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog=dialogo1.create();

        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Drops the client filter and reruns with code 5, which onPostExecute treats as active
     * filters.
     */
    public void onNegativeButtonClickFilterSimpleList() {
        codclientes="";
        filtros.remove("7");
        floatingclientes.setColorNormalResId(R.color.colorAccent);
        asyncMapperProduct=new AsyncMapperProduct(this);
        asyncMapperProduct.execute(5);
    }

    public void onPossitiveButtonClickFilterSimpleList(List<ClienteModel> items,boolean alllistacheckeds) {
        // For example, clients A1, B2 and C3 give 'A1,B2,C3', and an empty selection gives ''.
        // onClick already put '7' into filtros.
        codclientes="";
        // identificadores de clientes separados por coma
        for (int i=0;i<items.size();i++) {
            codclientes+=items.get(i).getIdentificador();
            if(i!=items.size()-1) {
                codclientes+=",";
            }
        }
        asyncMapperProduct=new AsyncMapperProduct(this);
        asyncMapperProduct.execute(5);
        // The selection is stored after the query starts and is handed back to the dialog the next
        // time it opens.
        clientes_checkeds=items;allclientescheckeds=alllistacheckeds;
    }
}

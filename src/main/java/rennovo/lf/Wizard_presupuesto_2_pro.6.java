package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.paginate.recycler.LoadingListItemCreator;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;
import helper.Paginate;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;

import org.json.JSONArray;

/**
 * Product-selection step of the budget wizard; chosen products live in the static OrderItems, and
 * the list pages its rows through Paginate via onLoadMore, isLoading and hasLoadedAllItems.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements HelperSync.AsyncOrderListener, Paginate.Callbacks, SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Static, so it outlives this activity; onActivityResult replaces it with the "productos" list
     * returned for request 1, even when that result is cancelled.
     */
    public static ArrayList<ProductModel> OrderItems;
    private Intent i;
    public int contador_item = 0;
    /**
     * Identifiers already counted in contador_item; onPossitiveButtonClickCodeBar checks it before
     * incrementing or decrementing, so a product is counted only once there.
     */
    public ArrayList<String> array_count = new ArrayList<>();
    Toolbar toolbar;
    AlertDialog dialog;
    private FloatingActionMenu actionMenu;
    private ProductAdapter adapter;
    private FastScrollRecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView.AdapterDataObserver observer;
    private TextView estado;
    private MenuItem itemsearch;
    List<ProductModel> items;
    List<ProductModel> itemFilter;
    List<ProductModel> itemsinit;
    List<ProductModel> itemsOrigin;
    View currentView;
    private ArrayList<String> filtros;
    private String[] etiquetas;
    private StickyRecyclerHeadersDecoration headersDecor;
    private boolean filterallcancel = false;
    private int issearchfilter = 0;
    private ProductModel currentProduct;
    private int currentPosition;

    private boolean bol_showadd = true;
    private boolean pedircodigo;
    private boolean incrementar = false;
    private int mostrarstock = 2;
    private String cajaproducto = "111000000";

    private ClienteModel cliente;
    private Paginate paginate;
    private int TOTALPRODUCT = 0;
    private boolean loading = false;
    private int LIMITEDESDE = 0;
    private ArrayList<ProductModel> productvolcado;
    private String modimgprod = "";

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
     * Footer row that Paginate shows while a page is loading; bind does nothing because the layout
     * has no data.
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
     * Marks every ordered product with a non-zero quantity as selected, counts it and swaps it
     * into the adapter list in place (update false, so nothing is appended), then refreshes once.
     */
    public void pintarTodo() {

        for (int i = 0; i < Wizard_presupuesto_2_pro.OrderItems.size(); i++) {
            ProductModel product = Wizard_presupuesto_2_pro.OrderItems.get(i);

            // Enable "N" means already selected, so rerunning this never counts a product twice.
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
        adapter.notifyDataSetChanged();
        guardarReporteManual();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down first closes the floating menu; the event is still passed on so the
        // touched view gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Rebuilds the list from itemsinit, merging in the products already in the order; with no
     * synced products it only shows a warning whose button goes back.
     */
    public void postFindProduct() {
        issearchfilter = 0;
        this.filtros.clear();
        // items is the same list object as itemsinit, not a copy, so the inserts below also change
        // itemsinit.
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
                    contador_item++;
                    array_count.add(p1.getIdentificador());
                    int pos = 0;
                    // pos ends as the index of the first product in itemsinit with the same
                    // identifier.
                    for (ProductModel p2 : itemsinit) {
                        if (!p1.getIdentificador().equals(p2.getIdentificador())) {
                            pos++;
                            continue;
                        } else {
                            if (p1.getIsNew()) {
                                // Makes a new product's identifier unique per position and order
                                // index, e.g. "A12" at pos 3, order index 0 becomes "A12_3_0".
                                p1.setIdentificador(p1.getIdentificador() + "_" + pos + "_" + pos2);
                                p1.setRubro(p2.getRubro());
                                p1.setSubRubro(p2.getSubRubro());
                                p1.setEspecie(p2.getEspecie());
                                p1.setSubEspecie(p2.getSubEspecie());
                                // From here on p2 is the order entry, so the setters below change
                                // p1 and leave the catalogue entry untouched.
                                p2 = p1;
                            }
                            p2.setNumber(p1.getNumber());
                            p2.setEnable("N");
                            try {
                                double desc1 = p1.getDescuento1();
                                double desc2 = p1.getDescuento2();
                                double desc3 = p1.getDescuento3();
                                // Price and discounts are recomputed only when the order entry
                                // differs from the catalogue entry.
                                if (!p2.getPrice().equals(p1.getPrice()) || p2.getDescuento1() != desc1 ||
                                        p2.getDescuento2() != desc2 || p2.getDescuento3() != desc3) {

                                    double precio = Double.parseDouble(p1.getPrice());
                                    // Discounts cascade, each applied to the previous result: 100
                                    // with 10%, 5%, 0% gives 90, then 85.5, then 85.5, so dto is
                                    // 14.5.
                                    double importe = precio - ((precio * desc1) / 100);
                                    importe = importe - ((importe * desc2) / 100);
                                    importe = importe - ((importe * desc3) / 100);
                                    importe = HelperApp.getRound(importe);

                                    //calcula descuentos
                                    double dto = precio - importe;
                                    // The label lists only the non-zero percentages; the first one
                                    // follows " | ", later ones follow "+".
                                    String descuentostr = "$" + HelperApp.getFormatMonto(dto) + (desc1 == 0 ? "" : (" | " + HelperApp.verificarDecimal(String.valueOf(desc1)) + "%")) +
                                            (desc2 == 0 ? "" : ((desc1 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(desc2)) + "%")) +
                                            (desc3 == 0 ? "" : ((desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(desc3)) + "%"));

                                    //calcula iva y monto impuestos
                                    double iva_importe = 0;
                                    // With any discount at 100% the taxes are skipped and importe
                                    // stays the fully discounted amount, 0.
                                    if (desc1 != 100 && desc2 != 100 && desc3 != 100) {
                                        importe = precio - dto;
                                        //calculo iva
                                        if (p2.getIva() != -1) {
                                            // An IVA of -1 means no IVA; otherwise it is a
                                            // percentage of the discounted price, e.g. 21% of
                                            // 85.5.
                                            iva_importe = HelperApp.getRound(((precio - dto) * p2.getIva()) / 100);
                                            importe += iva_importe;
                                        }
                                        //calculo impuesto internos
                                        if (p2.getImpinternos() != -1) {
                                            // Internal taxes are added as a fixed amount, not as a
                                            // percentage.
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
                            if (p1.getIsNew()) {
                                // The new product goes right after its catalogue entry in both
                                // lists, and is skipped when already present so repeated runs do
                                // not duplicate it.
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


            lManager = new LinearLayoutManager(this);
            recycler.setLayoutManager(lManager);
            refresProducts(items);
            this.activateFilter();
            if (paginate != null)
                paginate.unbind();
            // Cleared so the new Paginate may request the next page.
            loading = false;
            paginate = Paginate.with(recycler, this)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                    .build();

            showPrimerUso();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            // Request 1 returns the whole order: the count becomes its size and paging restarts
            // from zero.
            if (requestCode == 1) {

                itemsearch.setVisible(true);
                bol_showadd = true;
                array_count = new ArrayList<>();
                OrderItems = data.getParcelableArrayListExtra("productos");
                contador_item = OrderItems.size();
                LIMITEDESDE = 0;
                TOTALPRODUCT = 0;
                new AsyncMapperProduct(this).execute(5);

            } else if (requestCode == 3 && data != null) {
                // Request 3 returns a scanned barcode; pedircodigo stays true only on this path.
                pedircodigo = true;
                String code = data.getStringExtra("code");
                buscarProducto(code);
            } else {
                pedircodigo = false;
                if (requestCode == 4 && data != null) {
                    this.productvolcado = data.getParcelableArrayListExtra("productos");
                    // The status text serves as the flag for active filters; filters are cancelled
                    // with filterallcancel set only for that call, with paging reset to zero.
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
            pedircodigo = false;
        }
    }

    /**
     * The result arrives in onActivityResult as request 3.
     */
    public void showCodeBar() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);

    }

    public void buscarProducto(String code) {
        ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // product[0] is matched against product identifiers; product[1] is passed unchanged to
        // showSetCantidad.
        String[] product = databaseHelper.findProductForCodeBar(code);
        boolean find = false;
        currentPosition = 0;
        if (product.length != 0) {
            // Lookup order is the shown list, then the order, then the database; the last two
            // append the product to the shown list so currentPosition can point at it.
            for (ProductModel d : adapter.getItems()) {
                if (d.getIdentificador().equals(product[0])) {
                    currentProduct = d;
                    find = true;
                    break;
                }
                // Incremented only past non-matching rows, so on a match it is the row's index.
                this.currentPosition++;
            }
            if (!find) {
                for (ProductModel d : OrderItems) {
                    if (d.getIdentificador().equals(product[0])) {
                        find = true;
                        currentProduct = d;
                        adapter.getItems().add(d);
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
                    this.currentPosition = adapter.getItems().size() - 1;
                }
            }
            if (find) {
                toneGen1.startTone(21, 150);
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
                    // Confirming the not-found message reopens the scanner, so scanning continues.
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
     * Applies the quantity and discounts entered for currentProduct; a quantity of "0" deselects
     * it and restores the discounts stored in the database.
     */
    public void onPossitiveButtonClickCodeBar(String newCant, String descu, String descu2, String descu3, int opcion) {
        String desc1 = HelperApp.verificarDecimal(descu);
        String desc2 = HelperApp.verificarDecimal(descu2);
        String desc3 = HelperApp.verificarDecimal(descu3);
        //obteno modelo del producto de la BD
        Cursor cu = DatabaseHelper.getInstance(this).getProductId(cliente, currentProduct.getIdentificador(), false);
        // The database discounts are the defaults; typed discounts replace them only for a
        // non-zero quantity.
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
                    // currentView is used only when opcion is not 1.
                    CardView card = (CardView) currentView.findViewById(R.id.cvProducto);
                    card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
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
                // On a parse failure, values parsed before it are kept and the rest stay at the
                // database defaults.
                dto1 = Double.parseDouble(desc1);
                dto2 = Double.parseDouble(desc2);
                dto3 = Double.parseDouble(desc3);
            } catch (Exception e) {
                Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
            }
            modf = true;
        }
        currentProduct.setNumber(HelperApp.verificarDecimal(newCant));
        double precio = HelperApp.getRound(Double.parseDouble(currentProduct.getPrice()));
        //Se recalcula si se eligio la cantidad por defecto o si cambiaron los descuentos
        try {
            // A quantity-only change keeps the stored amount; the amount is recomputed when
            // deselecting or when any discount differs, using the same cascade as postFindProduct.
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
        // update true appends the product to the order when it is not there yet.
        updateItems(OrderItems, currentProduct, true);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Loads another page only when the total exceeds the rows shown and the device is online;
        // loading stays true until cleared elsewhere.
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
        // Rows appended by barcode lookup count here too, so they can make paging end early.
        return this.TOTALPRODUCT <= adapter.getItemCount();
    }

    /**
     * Maps the downloaded JSON into products, then puts the order entries in place of the mapped
     * ones.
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
                    // Removing and re-adding at i keeps the row position; the loop does not stop,
                    // so every match is replaced.
                    retorno.remove(retorno.get(i));
                    retorno.add(i, pm);
                }
            }
        }
        return retorno;
    }


    public void refresProducts(List<ProductModel> items) {

        // Despite the name, true means no filters are active; only then does the adapter get
        // paging and order "1"/"11" and sticky headers.
        boolean hasfilter =false;

        // Si no hay "Filtros activos"
        if(filtros.size()==0){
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
            // The adapter is built only on the first call; later calls reuse it through
            // refreshItems.
            recycler.removeAllViews();
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            recycler.addItemDecoration(headersDecor);
            // Header positions are cached, so they are invalidated on every data change to match
            // the new rows.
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
            // The decoration and observer are always removed first and re-added only without
            // filters, so neither is ever attached twice.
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
     * Replaces the first entry with the same identifier in place; with no match the product is
     * appended only when update is true, so update false never grows the list.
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

}

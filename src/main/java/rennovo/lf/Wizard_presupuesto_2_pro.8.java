package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import com.paginate.recycler.LoadingListItemCreator;
import helper.HelperApp;
import helper.HelperSync;
import helper.Paginate;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

// Product selection step of the quote wizard: quantity and discount dialogs, removal of the
// last applied filter, asynchronous product loading and a touch listener for the product list.
public class Wizard_presupuesto_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener,
         Paginate.Callbacks, HelperSync.AsyncOrderListener {
    private boolean loading = false;
    List<ProductModel> P_Originals;
    private boolean maspedidos;
    public  ArrayList<String> array_count = new ArrayList<>();

    private boolean estrella;


    private com.github.clans.fab.FloatingActionButton floatingalphabetic;
    private com.github.clans.fab.FloatingActionButton floatingfilterstock;
    private com.github.clans.fab.FloatingActionButton floatingnumeric;

    private ProgressDialog progressDialog;


    /**
     * Static, so the order lines outlive this activity instance and are shared with any other
     * instance; case 5 reads them.
     */
    public static ArrayList<ProductModel> OrderItems;
    private Intent i;

    private String[] arrayOptions;
    private String[] etiquetas;

    private int number_stock = 0;

    private int issearchfilter = 0;


    private int mostrarstock= 2;


    private List<String> sql_rubros;
    private List<String> sql_subrubros;
    private List<String> sql_especies;
    private List<String> sql_subespecies;

    private int isrubrofilter = 0;


    private HelperApp helperApp;


    private UsuarioModel usuario;
    private ClienteModel cliente;
  
    private String cajaproducto = "111000000";
    private ProductAdapter adapter;

    /**
     * Stack of applied filter codes "1" to "5" (search, stock, category lists, estrella,
     * maspedidos); quitarUltimoFiltro reads its last entry.
     */
    private ArrayList<String> filtros;

    private int TOTALPRODUCT = 0;
    private String query = "";

    private boolean lastfilter = true;
    private int inicio = 1;


    List<ProductModel> itemsOrigin, itemsinit, itemFilter;


    private boolean hasfilterespecie = false;
    private boolean hasfilterrubro = false;
    private boolean hasfiltersubespecie = false;
    private boolean hasfiltersubrubro = false;
    private List<String> especie_checkes, subespecies_checkes, rubros_checkeds, subrubros_checkeds;
    /**
     * Copies of the previous category selections, restored when quitarUltimoFiltro undoes code
     * "3".
     */
    private List<String> bak_especie_checkeds, bak_subespecies_checkeds, bak_rubros_checkeds, bak_subrubros_checkeds;


    private int LIMITEDESDE = 0;


    /**
     * Lets the user either change the quantity or, with the discount permission, open the discount
     * dialog for one product line.
     */
    public void showPreviewCantidad2(final String cant, final String identificador, final String name, final String descuento1, final String descuento2, final String descuento3, final int opcion, final boolean isnew, double preciolista, final String grupo, final String codigoalfa) {

        arrayOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar)};

        // The discount option exists only when the user's p_pedidos_descuento permission is not
        // "0". Otherwise the list has a single entry, so index 1 can never be clicked.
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


    public void quitarUltimoFiltro() {
        // Both counters are reset before any reload, so the new query starts from the beginning
        // rather than continuing the previous paging.
        LIMITEDESDE = 0;
        TOTALPRODUCT = 0;

        if (filtros.size() > 0) {


            lastfilter = true;
            // Only the most recent filter code is undone. Since filtros holds Strings, remove("1")
            // and the like drop the first equal entry rather than a position.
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
                    inicio = 0;
                    Log.e("wizard2","bak_rubros_checkeds="+bak_rubros_checkeds.size());
                    // isrubrofilter picks which list is restored: 0 rubros, 1 subrubros, 2
                    // especies, 3 subespecies. The backups are copied, so later edits to the
                    // working lists leave them intact.
                    switch (isrubrofilter) {
                        case 0:
                            rubros_checkeds = new ArrayList<>(bak_rubros_checkeds);
                            sql_rubros = new ArrayList<>(bak_rubros_checkeds);
                            // An empty backup means nothing was checked before, so
                            // onNegativeButtonClickFilter(4) is called instead of reloading with
                            // an empty selection.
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
                    // Toggled rather than set to false, so this relies on estrella being true
                    // while code "4" is on the stack; the same holds for maspedidos under "5".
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
            // With no filter left to undo, the list is rebuilt through activateFilter with inicio
            // at 0.
            inicio = 0;
            activateFilter();

        }
    }

    public void showDescuentos(String grupo, String codigo, String name, String codigoalfa, double preciolista, String cant) {

        View listview = helperApp.showDescuentos(cliente, grupo, codigo, name, codigoalfa, preciolista, cajaproducto, etiquetas, cant);

        android.app.AlertDialog.Builder builder;
        // The Material alert theme is only available from API 21; older devices get the default
        // dialog theme.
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
                        // getDataDescuento is expected to return at least four fields. All four
                        // empty counts as no discount entered.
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
     * The Integer passed to execute() selects how onPostExecute merges the fetched products into
     * the lists. An unknown code only closes the progress dialog.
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
            // Connectivity is checked on the worker thread; when offline no product query runs at
            // all.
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

            // Element 0 is the code passed to execute(), or -2 when offline. In the offline case
            // the list holds only that one element, so case -2 must never read element 1.
            switch ((int) result.get(0)) {
                case -2:
                    Toast.makeText(Wizard_presupuesto_2_pro.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                    break;
                // Paging append: new rows are added to the adapter and to itemsOrigin and
                // itemFilter. Clearing loading lets the next page be requested.
                case -1:
                    List<ProductModel> items2 = (List<ProductModel>) result.get(1);
                    adapter.add(items2);
                    itemsOrigin.addAll(items2);
                    addAllCopy((List<ProductModel>) result.get(1));
                    activateFilter();
                    itemFilter.addAll(items2);
                    loading = false;
                    break;
                case 0:
                    // Initial load. A nonzero "pantalla" extra forwards straight to
                    // Wizard_presupuesto_3_det with the received presupuesto and product list.
                    // getIntExtra falls back to 0 when the extra is absent.
                    inicio = 1;
                    itemsinit = (List<ProductModel>) result.get(1);
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    postFindProduct();
                    if (itemsinit.size() != 0) {
                        setCount();
                    }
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
                    refresProducts((List<ProductModel>) result.get(1));
                    // itemFilter keeps the fetched list itself, while itemsOrigin gets its own
                    // ArrayList, so adding to one does not change the other.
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
                    // Restores an existing order. Every OrderItems identifier goes into
                    // array_count, and only items flagged new are appended, since the others are
                    // expected in the fetched list.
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
                    itemFilter = new ArrayList<>((List<ProductModel>) result.get(1));
                    P_Originals = getAllCopy((List<ProductModel>) result.get(1));
                    itemsOrigin = new ArrayList<>((List<ProductModel>) result.get(1));
                    activateFilter();
                    addProductVolcado();
                    break;
            }

            // Reached for every code, including the offline toast, so the dialog shown in
            // onPreExecute is always closed.
            progressDialog.dismiss();

        }
    }

    static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies the "loading more" row that the paginated list shows while the next page is
     * fetched. The row is static, so binding does nothing.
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
     * Turns raw touches on the product list into click, long-press and left/right swipe callbacks
     * with the adapter position of the touched row.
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
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onClick(child, recyclerView.getChildPosition(child));
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // Long presses within the rightmost getPixelofWidth(100) of the list are
                    // ignored, leaving that strip of the row to other handling.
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
                        // A swipe counts only when it is mostly horizontal, covers more than 120
                        // px and moves faster than 200 px/s. For example, diffX 150 with diffY 40
                        // at 300 px/s fires, while diffX 100 does not.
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
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The gesture detector sees every event before the click check, so flings and long
            // presses are detected even though nothing is intercepted.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }

            // Always false, so the RecyclerView keeps handling scrolling; this listener only
            // watches the events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public interface ClickListener {
            void onClick(View view, int position);

            void onLongClick(View view, int position);

            void onFling(View view, int position, String gesture);
        }

    }
}

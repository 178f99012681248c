/*
 * Builds a ViewPager page for each entry of an ordered map from keys to product lists; each page
 * holds a RecyclerView of products shown either as a list or as a two-column grid. instantiateItem
 * finds the position-th map entry, records its key in keysmaps and stores the page's
 * ProductAdapter and RecyclerView by position. For that reason, getPageTitle, setProductAdapter
 * and changeManager work only for positions already instantiated. A long press on a product looks
 * it up in that page's adapter by the identifier shown on the card and calls the hosting activity
 * to show or set its quantity. RecyclerTouchListener turns raw touches into click and long-press
 * callbacks.
 */
package adaptadores;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import rennovo.lf.R;
import rennovo.lf.Wizard_order_2_pro_p1;
import rennovo.lf.Wizard_presupuesto_2_pro_p1;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ProductModel;

public class Wizard2_p1_Adaper extends PagerAdapter {
    static final String LEFT = "left";
    static final String RIGHT = "right";
    static final int SWIPE_MIN_DISTANCE = 120;
    static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Context context;
    /**
     * The insertion order of this map defines page order: getCount is its size, and the
     * position-th entry backs page position.
     */
    private LinkedHashMap<String, List<ProductModel>> mapa;
    private String cantidadpaginacion;
    private int mostrarstock;
    private String orden;
    private String cajaproducto;
    private String[] etiquetas;
    private boolean incrementar = false;
    private ClienteModel cliente;
    private Context activity;
    private String modimgprod;
    private boolean isacopio;
    /**
     * Stores the options passed on to each page's ProductAdapter and creates the empty
     * per-position maps; activity and context refer to the same object.
     */
    public Wizard2_p1_Adaper(Context context, LinkedHashMap<String, List<ProductModel>> mapa, String cantidadpaginacion,
                             String orden, int mostrarstock, String cajaproducto, String[] etiquetas,
                             boolean incrementar,ClienteModel cliente,String modimgprod,boolean isSwitchedCurrent,boolean isacopio) {
        this.context = context;
        this.mapa = mapa;
        this.cantidadpaginacion = cantidadpaginacion;
        this.orden = orden;
        this.mostrarstock = mostrarstock;
        this.cajaproducto = cajaproducto;
        this.etiquetas = etiquetas;
        this.incrementar=incrementar;
        this.cliente=cliente;
        activity=context;
        this.modimgprod=modimgprod;
        keysmaps=new LinkedHashMap<Integer, String>();
        mapaadapters=new LinkedHashMap<>();
        mapaarecyler=new LinkedHashMap<>();
        inflater = LayoutInflater.from(context);
        handler2=new Handler();
        this.isSwitchedCurrent=isSwitchedCurrent;
        this.isacopio=isacopio;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the page view; its adapter and RecyclerView stay in mapaadapters and
        // mapaarecyler, so changeManager still updates pages the pager has dropped.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return (mapa.size());
    }
    private LayoutInflater inflater;
    /**
     * Maps each page position to its map key, filled by instantiateItem; other methods turn a
     * position back into a product list through it.
     */
    private LinkedHashMap<Integer,String> keysmaps;
    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        final View frame;
        frame = inflater.inflate(R.layout.activity_wizard_order_2_pro_aux, view, false);
        frame.setTag("view"+position);
        List<ProductModel> items=new ArrayList<ProductModel>();
        int cont=0;
        // LinkedHashMap has no indexed access, so entries are walked in insertion order until the
        // position-th one; if position is past the end, items stays an empty list and no key is
        // recorded.
        Iterator<Map.Entry<String, List<ProductModel>>> it = mapa.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<ProductModel>> entry = it.next();
            if(cont==position){
                items=entry.getValue();
                keysmaps.put(position,entry.getKey());
                break;
            }
            cont++;
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // cliente must be non-null, since getBonifica is called on it. The adapter is stored by
        // page position so that the long-press handler and changeManager can reach it later;
        // building a page again replaces its earlier entry.
        adapter=new ProductAdapter(-1, items, mostrarstock, cajaproducto, etiquetas, cantidadpaginacion, orden,
                cliente.getBonifica(), cliente,incrementar,2,modimgprod,isacopio);
        adapter.settoggleItemViewType(isSwitchedCurrent);
        mapaadapters.put(position, adapter);
        // recycler and adapter are fields overwritten on every call, so after the pager builds
        // neighbouring pages they refer to the most recently built page, not necessarily the
        // visible one.
        recycler = (RecyclerView) frame.findViewById(R.id.reciclador);

        // A fixed size lets RecyclerView skip measuring itself again when the adapter contents
        // change.
        recycler.setHasFixedSize(true);

        // The layout follows isSwitchedCurrent at build time, the same flag given to the adapter
        // just above: a vertical list when true, a two-column grid when false.
        recycler.setLayoutManager(isSwitchedCurrent? new LinearLayoutManager(context) :gridLayoutManager);
        recycler.addOnItemTouchListener(new RecyclerTouchListener(context, recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }
            @Override
            public void onLongClick(final View view, final int pos) {
                // pos is the row within the RecyclerView, while position below is the page
                // position captured from instantiateItem and selects that page's adapter. The
                // context must be a Wizard_order_2_pro_p1 or a Wizard_presupuesto_2_pro_p1; any
                // other type goes to the second branch and its cast.
                if (context instanceof Wizard_order_2_pro_p1) {
                    ((Wizard_order_2_pro_p1) context).currentView = view;
                    TextView identifier = (TextView) view.findViewById(R.id.identificador);
                    // The product is matched by equals against the identifier text on the pressed
                    // card; entries without a name or identifier are skipped, and the loop stops
                    // at the first match.
                    String identifierValue = identifier.getText().toString();

                    for (ProductModel d : mapaadapters.get(position).getItems()) {
                        if (d.getName() == null || d.getIdentificador() == null) {
                            continue;
                        } else if (d.getIdentificador().equals(identifierValue)) {
                            EditText cant = (EditText) ((Wizard_order_2_pro_p1) context).currentView.findViewById(R.id.card_number);
                            // getEnable must be non-null. "N" calls showPreviewCantidad with the
                            // price parsed by Double.parseDouble, which throws on a non-numeric
                            // price; any other value calls showSetCantidad with -1 as its extra
                            // argument.
                            if (d.getEnable().equals("N")) {
                                ((Wizard_order_2_pro_p1) context).showPreviewCantidad(cant.getText().toString(), d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), d.getIsNew(), Double.parseDouble(d.getPrice()));
                            } else {
                                ((Wizard_order_2_pro_p1) context).showSetCantidad(cant.getText().toString(), d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), -1, d.getIsNew());
                            }
                            break;
                        }
                    }
                } else {
                    ((Wizard_presupuesto_2_pro_p1) context).currentView = view;
                    TextView identifier = (TextView) view.findViewById(R.id.identificador);
                    String identifierValue = identifier.getText().toString();

                    for (ProductModel d : mapaadapters.get(position).getItems()) {
                        if (d.getName() == null || d.getIdentificador() == null) {
                            continue;
                        } else if (d.getIdentificador().equals(identifierValue)) {
                            EditText cant = (EditText) ((Wizard_presupuesto_2_pro_p1) context).currentView.findViewById(R.id.card_number);
                            if (d.getEnable().equals("N")) {
                                ((Wizard_presupuesto_2_pro_p1) context).showPreviewCantidad(cant.getText().toString(), d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), d.getIsNew(), Double.parseDouble(d.getPrice()));
                            } else {
                                ((Wizard_presupuesto_2_pro_p1) context).showSetCantidad(cant.getText().toString(), d.getIdentificador(), d.getName(), String.valueOf(d.getDescuento1()), String.valueOf(d.getDescuento2()), String.valueOf(d.getDescuento3()), -1, d.getIsNew());
                            }
                           break;
                        }
                    }
                }
            }
            @Override
            public void onFling(View v, int position, String fling) {
            }
        }));
        recycler.setAdapter(this.adapter);
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(this.adapter);
        recycler.addItemDecoration(headersDecor);
        // Sticky headers cache their views, so they are invalidated whenever the adapter reports a
        // full data change, such as the notifyDataSetChanged in changeManager.
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        if(!isSwitchedCurrent){
            // Each item takes one of the grid's two columns.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
        mapaarecyler.put(position,recycler);
        // The frame is added to the pager and returned as the page key, which isViewFromObject
        // compares with equals against the page view.
        view.addView(frame, 0);
        return frame;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader loader) {
    }

    /**
     * No state is kept for the pager across save and restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
    private RecyclerView recycler;
    private ProductAdapter adapter;
    /**
     * Inserts p at index posicionadapter of the list stored in mapa under the page's recorded key,
     * so the page must already have been instantiated; no adapter is notified here.
     */
    public void setProductAdapter(int posicionadapter,int posicionpage, ProductModel p) {
        List<ProductModel> productModelList = mapa.get(keysmaps.get(posicionpage));
        productModelList.add(posicionadapter,p);
    }
    public LinkedHashMap<Integer, ProductAdapter> mapaadapters;
    public LinkedHashMap<Integer, RecyclerView> mapaarecyler;
    private Handler handler2;
    /**
     * Returns the map itself, not a copy, so changes made through it reach the lists the pages are
     * built from.
     */
    public LinkedHashMap<String, List<ProductModel>> getMapa() {
        return mapa;
    }

    public int lastposition=0;
    public void setLastposition(int lastposition) {
        this.lastposition = lastposition;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String categoria="";
        if(mapa.size()>0) {
            // The title is HelperApp.getAttrForOrden applied to the first product of the page's
            // list, so that list must be non-empty and the page already instantiated; an empty map
            // gives an empty title.
            categoria = HelperApp.getAttrForOrden(mapa.get(keysmaps.get(position)).get(0), cantidadpaginacion, orden);
        }
        return categoria.toUpperCase();
    }
    private boolean isSwitchedCurrent;
    /**
     * Flips the layout on every page and rebinds each one, using every key recorded in the
     * maps. The return value is only the negation of compare.
     */
    public boolean changeManager(boolean compare){
            // The flag is flipped once before the loop, so every recorded page gets the same new
            // layout, and pages built later read the new value in instantiateItem.
            isSwitchedCurrent = !isSwitchedCurrent;
            for(Integer i : mapaarecyler.keySet()){
                mapaadapters.get(i).toggleItemViewType();
                // A fresh layout manager is created on each switch, and notifyDataSetChanged then
                // rebinds every row with the toggled item view type.
                mapaarecyler.get(i).setLayoutManager(isSwitchedCurrent ? new LinearLayoutManager(context) : new GridLayoutManager(context, 2));
                mapaadapters.get(i).notifyDataSetChanged();
            }
            return compare ?false:true;
    }
    public boolean getShiched(){
        return isSwitchedCurrent;
    }
    /**
     * Feeds intercepted touches to a GestureDetector: a single tap calls onClick and a long press
     * calls onLongClick, each with the child under the finger and its adapter position;
     * ClickListener.onFling is not called from this class.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public Context _context;
        private Wizard2_p1_Adaper.RecyclerTouchListener.ClickListener clickListener;
        private GestureDetector gestureDetector;
        public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final Wizard2_p1_Adaper.RecyclerTouchListener.ClickListener clickListener) {
            this._context = context;
            this.clickListener = clickListener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // findChildViewUnder returns null over empty space, and then no callback is
                    // made.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onClick(child, recyclerView.getChildPosition(child));
                    }
                    return super.onSingleTapUp(e);
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // Long presses near the right edge are ignored
                        if(e.getX() < recyclerView.getWidth()-new HelperApp(context).getPixelofWidth(100)){
                            clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                        }

                    }
                    super.onLongPress(e);
                }
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // onClick is called from here only when the detector reports the event handled, in
            // addition to the call in onSingleTapUp. Returning false never claims the gesture, so
            // the RecyclerView keeps scrolling and its children still receive touches.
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
         * Each callback receives the child view and its adapter position; the implementation in
         * instantiateItem acts only in onLongClick.
         */
        public interface ClickListener {
            void onClick(View view, int position);
            void onLongClick(View view, int position);
            void onFling(View view, int position, String fling);
        }
    }
}

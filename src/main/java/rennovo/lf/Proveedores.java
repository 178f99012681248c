/*
 * Lets the user pick one supplier from the "proveedores" table and returns it to the caller as a
 * RESULT_OK extra named "proveedores"; the toolbar arrow or back key returns RESULT_CANCELED
 * instead. All rows are loaded once into itemsAll, items holds the list on screen after a province
 * and locality selection made in RubrosySubrubrosDialog, and filtershearch holds the further
 * narrowing from the search box. The issearchfilter flag decides which of those two lists the sort
 * buttons reorder. A backup of the previous selection lets quitarUltimoFiltro undo only the latest
 * dialog filter, while clearing filters restores the full list in ascending natural order.
 */
package rennovo.lf;

import adaptadores.ProveedorAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogos.RubrosySubrubrosDialog;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import modelos.ProveedorModel;

/**
 * Implements both listener interfaces itself: search text changes feed onQueryTextChange and
 * floating button clicks are routed by view id in onClick.
 */
public class Proveedores extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    public static final String TAG = "ProveedoresLista";

    private FloatingActionMenu actionMenu;

    private TextView estado;
    private TextView quitarfiltros;
    private TextView quitarultimo;
    private FloatingActionButton floatingalphabetic;
    private FloatingActionButton floatingnumeric;
    private FloatingActionButton floatingfilter;
    private FloatingActionButton floatingfiltercancel;
    private FloatingActionButton floatingfiltercancellast;

    ProgressDialog dialog;

    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView.Adapter adapter;

    private Toolbar toolbar;
    private MenuItem action_filtro;

    /**
     * Direction flags for the next alphabetic and numeric sort tap, where true means the next tap
     * sorts descending; both start true because onCreate shows the list already ascending.
     */
    private boolean reverse;
    private boolean reverse_num = true;

    /**
     * Province and locality values currently selected in the filter dialog, handed back to it so
     * it reopens with them checked.
     */
    private List<String> provincias_checkeds;
    private List<String> localidades_checkeds;
    /**
     * Copies of the selection that was active before the latest one, restored by
     * quitarUltimoFiltro.
     */
    private List<String> bak_rubros_checkeds;
    private List<String> bak_subrubros_checkeds;

    /**
     * True while the search box has narrowed the list; sorting then acts on filtershearch instead
     * of items.
     */
    private boolean issearchfilter;
    private boolean allprovinciascheckeds = false;
    private boolean alllocalidadescheckeds = false;

    /**
     * Distinct lowercase provinces and localities, plus each province's localities, offered as
     * choices in the filter dialog.
     */
    private List<String> provincias;
    private List<String> localidades;
    private LinkedHashMap<String,ArrayList<String>> provyloc;

    /**
     * items is the list on screen. itemsAll starts as the very same list object, so sorting items
     * while no filter is applied also reorders itemsAll; applying a filter replaces items with a
     * new list.
     */
    List items;
    List filtershearch;
    List<ProveedorModel> itemsAll;
    List itemsToRemove;

    ProveedorModel proveedor;
    /**
     * Set by quitarUltimoFiltro so the next activateFilter hides the remove-last link;
     * activateFilter resets it.
     */
    private boolean lastfilter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_lista_act);
        SetBack();

        // Phones are locked to portrait; devices whose isTablet resource is true keep free
        // rotation.
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        reverse = true;
        issearchfilter = false;

        items = new ArrayList<>();
        itemsToRemove = new ArrayList<>();
        filtershearch = new ArrayList<>();

        DatabaseHelper dbh = DatabaseHelper.getInstance(this);

        provincias_checkeds = new ArrayList<>();
        localidades_checkeds = new ArrayList<>();
        bak_rubros_checkeds = new ArrayList<>();
        bak_subrubros_checkeds = new ArrayList<>();

        // Every row is read once; search and province filters later work on these in-memory
        // models, not on the database.
        items = ProveedorModel.mapper(dbh.GetAll("proveedores"));
        itemsAll = items;
        // Must run after items is loaded, since the filter choices are derived from these rows.
        addProvYLoc();

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estado = (TextView) findViewById(R.id.estado);
        floatingalphabetic = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingnumeric = (FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingfilter = (FloatingActionButton)findViewById(R.id.filter);
        floatingfiltercancel = (FloatingActionButton)findViewById(R.id.filter4);
        final FloatingActionButton floatingfilterStock =
                (FloatingActionButton)findViewById(R.id.filter_stock);

        floatingfilter.setLabelText("Filtrar por provincia y localidad");

        // The stock filter button is hidden here, and the remove-last-filter button stays hidden
        // until the menu toggle listener shows it.
        floatingfilterStock.setVisibility(View.GONE);
        floatingfiltercancellast = (FloatingActionButton)findViewById(R.id.filter6);
        floatingfiltercancellast.setVisibility(View.GONE);

        // The alphabetic button starts highlighted to match the ascending sort applied below.
        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingalphabetic.setOnClickListener(this);
        floatingnumeric.setOnClickListener(this);
        floatingfilter.setOnClickListener(this);
        floatingfiltercancel.setOnClickListener(this);

        quitarfiltros = (TextView)findViewById(R.id.quitarfiltros);
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClickFilter();
            }
        });

        quitarultimo = (TextView)findViewById(R.id.quitaultimo);
        quitarultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitarUltimoFiltro();
            }
        });

        // On opening, the remove-last-filter button mirrors the visibility of the quitarultimo
        // link; on closing, the whole menu is hidden until the toolbar filter item reopens it.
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
        // Only a plain tap matters, returning the tapped supplier through next(); long press and
        // fling do nothing.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                next(view);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void onFling(View view, int position) {

            }
        }));

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so the button hides on any downward scroll, or on an
                // upward scroll while it is shown; an open menu closes on every scroll.
                if (dy > 0 || dy < 0 && actionMenu.isShown()) {
                    actionMenu.hideMenuButton(true);
                }
                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        // Uses ProveedorModel's natural ordering; itemsAll is the same list, so it is sorted too.
        Collections.sort(items);

        adapter = new ProveedorAdapter(items);
        recycler.setAdapter(adapter);

        // One row gives "1 Proveedor", three give "3 Proveedores".
        estado.setText(items.size() + (items.size() == 1 ? " Proveedor" : " Proveedores"));

        quitarfiltros.setVisibility(View.GONE);
    }

    /**
     * Walks items once, lowercasing each province and locality. provyloc maps each province to its
     * distinct localities in order of first appearance, so rows (a,x), (a,y), (a,x), (b,x) give
     * a→[x,y] and b→[x]. The flat lists keep repeats until removeDuplicate collapses them. Every
     * supplier needs a non-null province and location, since both are lowercased.
     */
    private void addProvYLoc(){
        provincias = new ArrayList<>();
        localidades = new ArrayList<>();
        provyloc = new LinkedHashMap<>();

        ArrayList<String> aux = new ArrayList<>();
        for (Object p : items) {
            ProveedorModel c = (ProveedorModel) p;

            String str_prov = c.getProvince().toLowerCase();
            String str_loc = (c.getLocation()).toLowerCase();

            provincias.add(str_prov);
            localidades.add(str_loc);

            if (provyloc.containsKey(str_prov)) {
                aux = provyloc.get(str_prov);
                // aux is the list already stored in the map, so the add alone updates it; the put
                // rewrites the same entry.
                if (!aux.contains(str_loc)) {
                    aux.add(str_loc);
                    provyloc.put(str_prov, aux);
                }
            } else {
                aux = new ArrayList<>();
                aux.add(str_loc);
                provyloc.put(str_prov, aux);
            }
        }

        provincias = removeDuplicate(provincias);
        localidades = removeDuplicate(localidades);
    }

    /**
     * The case-insensitive TreeSet drops entries that differ only in case, keeping the first
     * added, and the final sort reorders by plain String order; ["b","a","b"] becomes ["a","b"].
     */
    private List<String> removeDuplicate(List<String> list) {
        Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(list);
        List<String> l = new ArrayList<String>(set);
        Collections.sort(l);
        return l;
    }

    /**
     * Uses the identifier text shown in the tapped row rather than the adapter position, so the
     * lookup stays correct after filtering or re-sorting. The model is rebuilt from a fresh
     * database read, returned under the extra "proveedores", and the activity finishes.
     */
    private void next(View view){
        TextView identifier = (TextView) view.findViewById(R.id.identificador);
        String idClient = identifier.getText().toString();

        Cursor cursor = DatabaseHelper.getInstance(this).Get(idClient, "proveedores");

        proveedor = ProveedorModel.GetProveedor(cursor);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("proveedores", proveedor);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Ends the screen without a selection, so the caller sees RESULT_CANCELED.
     */
    private void back(){
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cliente, menu);
        // action_filtro is set only here and activateFilter calls setIcon on it, so filters must
        // not be applied before the menu exists.
        action_filtro = menu.findItem(R.id.action_filtro);
        // The QR, map and home entries of menu_cliente are hidden on this screen.
        MenuItem item = menu.findItem(R.id.action_qr);
        item.setVisible(false);
        menu.findItem(R.id.action_map).setVisible(false);
        menu.findItem(R.id.action_home).setVisible(false);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        if (null != searchView) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Only while the province/locality button is not highlighted, meaning no
                    // dialog filter is applied, does closing the search reset the count text and
                    // the search flag; returning false keeps the SearchView's default close
                    // behaviour.
                    if(floatingfilter.getColorNormal() != getResources().getColor(R.color.colorPrimary)){
                        estado.setText(items.size() + (items.size() == 1 ? " Proveedor" : " Proveedores"));
                        quitarfiltros.setVisibility(View.GONE);
                        issearchfilter = false;
                    }
                    return false;
                }
            });
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Shows the hidden floating menu already opened.
            case R.id.action_filtro:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already runs on every keystroke, so submit adds nothing and false leaves it to
        // the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Searches within items, so it narrows whatever province/locality filter is active rather
        // than the full list; the result is kept in filtershearch so the sort buttons reorder what
        // is on screen.
        issearchfilter = true;
        final List<ProveedorModel> filteredModelList = filter(items, newText);
        ((ProveedorAdapter)adapter).animateTo(filteredModelList);
        recycler.scrollToPosition(0);

        estado.setText(filteredModelList.size() + (filteredModelList.size() == 1 ? " Proveedor" : " Proveedores") + " | Filtros Activos");
        quitarfiltros.setVisibility(View.VISIBLE);

        filtershearch = filteredModelList;
        return true;

    }

    /**
     * Name, address and identifier match case-insensitively. An empty
     * query keeps every model, because contains("") is true. Returns a new list and leaves models
     * untouched.
     */
    public List<ProveedorModel> filter(List<ProveedorModel> models, String query) {
        query = query.toLowerCase();

        final List<ProveedorModel> filteredModelList = new ArrayList<>();
        for (ProveedorModel model : models) {
            // Name, address and identifier must each be non-null, since each is lowercased before
            // the test.
            final String name = model.getName().toLowerCase();
            final String dir = model.getAddress().toLowerCase();
            final String code = model.getIdentificador().toLowerCase();
            if (name.contains(query) || dir.contains(query) || code.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * The toolbar back arrow behaves like the back key and cancels through back().
     */
    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Proveedores");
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
    public void onClick(View view) {
        // Any menu button closes the menu first, then acts by view id.
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.sort_alphabetic:
                floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                floatingnumeric.setColorNormalResId(R.color.colorAccent);
                floatingnumeric.setImageResource(R.mipmap.sort_numeric);
                // The flag alternates. When true, the list is sorted ascending and then
                // reversed, so it ends in descending order whatever order it had before.
                if(reverse){
                    floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    // Sorts the same list object the new adapter receives below, so the adapter
                    // shows the new order.
                    Collections.sort(issearchfilter? filtershearch: items);
                    Collections.reverse(issearchfilter? filtershearch: items);
                }else{
                    floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(issearchfilter? filtershearch: items);
                }

                // A new adapter over the sorted list replaces the old one, so later animateTo
                // calls from filters act on this one.
                adapter = new ProveedorAdapter(issearchfilter? filtershearch: items);
                recycler.removeAllViews();
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Flipped so the next tap sorts the other way.
                reverse = !reverse;
                break;
            case R.id.sort_numeric:
                floatingnumeric.setColorNormalResId(R.color.colorPrimary);
                // Only one sort button is highlighted at a time; the other reverts to its neutral
                // icon.
                floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic);
                // CODIGO orders identifiers descending and CODIGO2 ascending, both by integer
                // value.
                if(reverse_num){
                    floatingnumeric.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(issearchfilter? filtershearch: items, CODIGO);
                }else{
                    floatingnumeric.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(issearchfilter? filtershearch: items, CODIGO2);
                }

                adapter = new ProveedorAdapter(issearchfilter? filtershearch: items);
                recycler.removeAllViews();
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                reverse_num = !reverse_num;
                break;

            case R.id.filter:
                RubrosySubrubrosDialog rs = new RubrosySubrubrosDialog();

                // The current selections and their all-checked flags are passed so the dialog
                // reopens as the user left it, together with the province list, locality list and
                // province-to-localities map built by addProvYLoc.
                rs.setArgumentos(3,
                        "Filtros por Provincia y Localidad",
                        "Provincias",
                        "Localidades", this,
                        provincias, localidades, provyloc,
                        provincias_checkeds, localidades_checkeds,
                        allprovinciascheckeds, alllocalidadescheckeds);
                // setCancelable(false) blocks dismissal by back key or outside touch, so the
                // dialog closes only through its own buttons.
                rs.setCancelable(false);
                rs.show(getFragmentManager(), "Filtros por Provincia y Localidad");
                break;

            case R.id.filter4:
                onNegativeButtonClickFilter();
                break;
        }
    }

    /**
     * Applies a province/locality selection. Filtering always starts from itemsAll, so a new
     * selection replaces the previous one rather than stacking on it. The selection active before
     * this call is copied into the bak lists first, which is what quitarUltimoFiltro later
     * restores. The sort buttons go neutral because the result keeps itemsAll's current order.
     */
    public void onPossitiveButtonClickFilter(List<String> provincias, List<String> localidades,
                                             boolean allrubroscheckeds, boolean allsubrubroscheckeds) {

        floatingfilter.setColorNormal(getResources().getColor(R.color.colorPrimary));

        //Guardo los filtros anteriores para poder eliminar el ultimo aplicado
        bak_rubros_checkeds.clear();
        bak_subrubros_checkeds.clear();
        // Copies, so later changes to the lists held as the current selection cannot alter the
        // backup.
        bak_rubros_checkeds = new ArrayList<>(provincias_checkeds);
        bak_subrubros_checkeds = new ArrayList<>(localidades_checkeds);

        // A dialog filter replaces any search result as the list that sorting acts on.
        issearchfilter = false;

        // The caller's lists are stored as given, not copied.
        provincias_checkeds = provincias;
        localidades_checkeds = localidades;
        allprovinciascheckeds = allrubroscheckeds;
        alllocalidadescheckeds = allsubrubroscheckeds;

        items = filterRyS(itemsAll, provincias, localidades);
        ((ProveedorAdapter)adapter).animateTo(items);
        recycler.scrollToPosition(0);

        activateFilter(true);
        floatingalphabetic.setColorNormalResId(R.color.colorAccent);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic);
        floatingnumeric.setImageResource(R.mipmap.sort_numeric);
    }

    /**
     * A model passes when its lowercase province is in rubros and, if subrubros is non-empty, its
     * lowercase locality is in subrubros too. With rubros [p1] and subrubros [] every supplier in
     * p1 is kept; with subrubros [l1] only p1 suppliers in l1 are kept. An empty rubros keeps
     * nothing. Matching is exact, so selections must be lowercase like the lists addProvYLoc
     * builds.
     */
    private List<ProveedorModel> filterRyS(List<ProveedorModel> models, List<String> rubros, List<String> subrubros) {
        final List<ProveedorModel> filteredModelList = new ArrayList<>();

        for (ProveedorModel model : models) {
            final String prov = model.getProvince().toLowerCase();
            final String loc = model.getLocation().toLowerCase();

            if (rubros.contains(prov)){
                if (subrubros.size() > 0){
                    if (subrubros.contains(loc))
                        filteredModelList.add(model);
                }else{
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Clears the dialog filter and any search: items returns to the full list sorted ascending,
     * the alphabetic button is highlighted to match, and the stored selections and flags are
     * emptied.
     */
    public void onNegativeButtonClickFilter() {
        issearchfilter = false;
        items = itemsAll;
        Collections.sort(items);
        ((ProveedorAdapter)adapter).animateTo(items);
        recycler.scrollToPosition(0);

        activateFilter(false);
        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingfilter.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.sort_alphabetic);
        floatingnumeric.setImageResource(R.mipmap.sort_numeric);
        provincias_checkeds = new ArrayList<>();
        localidades_checkeds = new ArrayList<>();
        allprovinciascheckeds = false;
        alllocalidadescheckeds = false;
    }

    /**
     * Updates the count text, the remove-filters link and the toolbar icon for the current items.
     * The remove-last link then shows only when filters are visible and the call does not come
     * from quitarUltimoFiltro, so just one step can be undone: after an undo the link hides until
     * a new filter is applied.
     */
    public void activateFilter(boolean activate) {
        if (activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(items.size() + (items.size() == 1 ? " Proveedor" : " Proveedores") + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
            action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(items.size() + (items.size() == 1 ? " Proveedor" : " Proveedores"));
            quitarfiltros.setVisibility(View.GONE);
            action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        if (!lastfilter && quitarfiltros.getVisibility() != View.GONE)
            quitarultimo.setVisibility(View.VISIBLE);
        else
            quitarultimo.setVisibility(View.GONE);
        // Reset so the next ordinary filter shows the link again.
        lastfilter = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down anywhere closes the menu before the event reaches its target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key cancels the selection through back(); the default key handling still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes only the latest dialog filter. With no backup, the one filter applied so far is
     * cleared entirely; otherwise the previous selection is re-applied through
     * onPossitiveButtonClickFilter, which in turn moves the removed selection into the backup. The
     * all-checked flags passed are the current ones, not restored ones.
     */
    public void quitarUltimoFiltro() {
        // Set before either branch so the activateFilter call that follows hides the remove-last
        // link.
        lastfilter = true;
        if (bak_rubros_checkeds.size() == 0) { //queda el primer filtro
            onNegativeButtonClickFilter();
        } else {
            provincias_checkeds = new ArrayList<>(bak_rubros_checkeds);
            localidades_checkeds = new ArrayList<>(bak_subrubros_checkeds);
            onPossitiveButtonClickFilter(provincias_checkeds,
                    localidades_checkeds,
                    allprovinciascheckeds,
                    alllocalidadescheckeds);
        }
    }

    /**
     * Descending by integer identifier: compare(item "7", item "12") gives 12 - 7 = 5, so "12"
     * comes first. Identifiers that are not whole numbers make parseInt throw
     * NumberFormatException.
     */
    static final Comparator<ProveedorModel> CODIGO = new Comparator<ProveedorModel>() {
        @Override
        public int compare(ProveedorModel e1, ProveedorModel e2) {
            return Integer.parseInt(e2.getIdentificador()) - Integer.parseInt(e1.getIdentificador());
        }
    };
    /**
     * Same parsing in the opposite order, so "7" comes before "12".
     */
    static final Comparator<ProveedorModel> CODIGO2 = new Comparator<ProveedorModel>() {
        @Override
        public int compare(ProveedorModel e1, ProveedorModel e2) {
            return Integer.parseInt(e1.getIdentificador()) - Integer.parseInt(e2.getIdentificador());
        }
    };

}

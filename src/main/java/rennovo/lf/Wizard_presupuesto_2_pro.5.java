package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import helper.BadgeDrawable;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;
import helper.Paginate;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import org.json.JSONObject;

public class Wizard_presupuesto_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener, Paginate.Callbacks,HelperSync.AsyncOrderListener {
    private SearchView searchView;
    private FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton floatingfilter, floatingalphabetic, floatingnumeric,
            floatingfilterespecie, floatingfiltersubespecie, floatingfiltersubrubros, floatingfilterstock;
    private FastScrollRecyclerView recycler;

    /**
     * Delay in milliseconds before the runnable is posted from onResume.
     */
    private static int countsave = 3000;
    /**
     * These statics outlive the activity instance. onDestroy puts them back to 0, -1 and "-1",
     * which mean "not set".
     */
    public static double bonificacionsave = 0.0;
    public static int indexempresa = -1;
    public static int indexdomicilio = -1;
    public static int indexcondicion = -1;
    public static String fechaentrega = "-1";
    public static String comentarios = "-1";
    public static ArrayList<ProductModel> OrderItems;
    private boolean allrubroscheckeds = false, allsubrubroscheckeds = false, allespeciescheckeds = false, allsubespeciescheckeds = false;
    private String[] etiquetas;
    private int mostrarstock = 2;
    private int TOTALPRODUCT = 0;
    private int LIMITEDESDE = 0;
    private String modimgprod = "";
    private ProductAdapter adapter;
    private ClienteModel cliente;
    List<ProductModel> items;
    List<ProductModel> itemsOrigin;
    private List<String> bak_especie_checkeds;
    private List<String> bak_rubros_checkeds;
    private List<String> bak_subespecies_checkeds;
    private List<String> bak_subrubros_checkeds;
    View currentView;
    AlertDialog dialog;
    private List<String> especie_checkes;
    private boolean estrella;
    private ArrayList<String> filtros;
    private boolean hasfilterespecie;
    private boolean hasfilterrubro;
    private boolean hasfiltersubespecie;
    private boolean hasfiltersubrubro;
    private LayerDrawable iconbadge;
    private boolean maspedidos;
    private boolean pedircodigo;
    private List<String> rubros;
    private List<String> rubros_checkeds;
    private String s;
    private List<String> sql_especies;
    private List<String> sql_rubros;
    private List<String> sql_subespecies;
    private List<String> sql_subrubros;
    private List<String> subespecies_checkes;
    private List<String> subrubros;
    private List<String> subrubros_checkeds;
    public String modo = "";
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();
    private boolean filterallcancel = false;
    private int number_stock = 0;
    private int issearchfilter = 0;
    private boolean incrementar = false;
    private int isrubrofilter = 0;
    private String cajaproducto = "111000000";
    private Handler handler = new Handler();
    private int inicio = 1;

    /**
     * Needs dialog to be non-null. Hides the keyboard for both the dialog and the activity window.
     */
    public void hideKeyboard() {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Recomputes one product's net price, IVA and discount label from a new list price. The
     * product is matched by the identifier on the card in currentView, and only the first match is
     * updated.
     */
    public void changePriceList(String preciolista) {
        String s = HelperApp.verificarDecimal(preciolista);
        TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        TextView card_preciolista = (TextView) currentView.findViewById(R.id.preciolista);

        // Nothing is recalculated when the card already shows this list price.
        if (!card_preciolista.getText().toString().equals(s)) {
            String identifierValue = identifier.getText().toString();
            int positionArray = 0;
            for (ProductModel d : adapter.getItems()) {
                if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                    double pre = HelperApp.getRound(Double.parseDouble(s));
                    double descuento = d.getDescuento1();
                    double descuento2 = d.getDescuento2();
                    double descuento3 = d.getDescuento3();
                    // Discounts compound rather than add. For a list price of 100 with 10, 5 and
                    // 0: 100 - 10 = 90, 90 - 4.5 = 85.5, so sumdes is 14.5 and the label reads
                    // "$<14.5 formatted> | 10%+5%".
                    double aux = pre - (pre * descuento) / 100;
                    aux = aux - (aux * descuento2) / 100;
                    aux = HelperApp.getRound(aux - (aux * descuento3) / 100);
                    double sumdes = (pre - aux);
                    String des = "$" + HelperApp.getFormatMonto(sumdes) + (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                            (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                            (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0 ? " | " : "+") + (HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%")));
                    double iva_imp = 0;

                    // A discount of exactly 100 makes the line a gift. The price stays at the
                    // discounted value, which is 0, and no IVA or internal tax is added. Otherwise
                    // IVA is taken on the discounted price, and -1 in getIva or getImpinternos
                    // means that charge is not applied.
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
                    d.setModifprecio(1);
                    d.setIva_importe(String.valueOf(iva_imp));
                    ((TextView) currentView.findViewById(R.id.preciolista)).setText("$"+HelperApp.getFormatMonto(Double.parseDouble(s)));
                    ((TextView) currentView.findViewById(R.id.card_description)).setText("$" + HelperApp.getFormatMonto(aux));
                    ((TextView) currentView.findViewById(R.id.descuentos)).setText(des);
                    currentView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                    // positionArray tracks the index of d in the adapter list so the updated model
                    // is written back in place before the order list is synced.
                    adapter.getItems().set(positionArray, d);
                    updateItems(OrderItems, d, true);
                    break;
                }
                positionArray++;
            }
        }

    }

    public void onPossitiveButtonClick(String newCant, String descu, String descu2, String descu3, int opcion) {
        // In barcode mode all handling is delegated, and only the keyboard hiding below is shared.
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
                    // Option 1 duplicates the row instead of editing it. The copy gets the
                    // identifier plus "_" and the current list size, so repeated duplicates get
                    // distinct identifiers.
                    if (opcion == 1) {
                        d = d.getCopy();
                        d.setIsNew(true);
                        d.setIdentificador(d.getIdentificador() + "_" + adapter.getItems().size());
                        String id = identifierValue;

                        // Duplicate identifiers carry a "_" suffix. Only the part before it is the
                        // product id used for the price lookup.
                        if (id.contains("_")) {
                            id = id.substring(0, id.indexOf("_"));
                        }

                        // A client without a price list gets a price of "0" on the duplicate. If
                        // the price lookup fails or has no "precio", the copied price is kept.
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
                        }
                    }

                    double descuento;
                    double descuento2;
                    double descuento3;

                    try {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                        double desc[] = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));

                        // The modified-discount marker shows only when all three entered discounts
                        // differ in some way from the client's defaults for this group and
                        // quantity. If the lookup or parsing throws, the marker is left as it was.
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

                    // Any discount text containing "100" labels a duplicated row as a gift.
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
                    // The defaults are read from itemsOrigin at the same index as the adapter row,
                    // so both lists must stay aligned. Inserting a duplicate only into the adapter
                    // list shifts every later row against itemsOrigin.
                    ProductModel paux = itemsOrigin.get(positionArray);
                    descuento = paux.getDescuento1();
                    descuento2 = paux.getDescuento2();
                    descuento3 = paux.getDescuento3();
                    boolean pordefecto = newCant.equals("0");

                    // A quantity of "0" takes the product out of the order: enable goes to "S" and
                    // the counter drops. Any other quantity puts it in with enable "N".
                    // array_count keeps each identifier counted at most once.
                    if (pordefecto) {
                        if (!d.getEnable().equals("S")) {
                            if (contador_item != 0 && array_count.contains(d.getIdentificador())) {
                                contador_item--;
                                array_count.remove(d.getIdentificador());
                                setCount();
                            }
                            d.setEnable("S");
                            // Cards are only restyled when editing in place. For a duplicate,
                            // currentView still shows the original row.
                            if (opcion != 1) {
                                ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        }
                    } else {
                        if (!array_count.contains(d.getIdentificador())) {
                            contador_item++;
                            array_count.add(d.getIdentificador());
                            setCount();
                        }
                        d.setEnable("N");
                        if (opcion != 1) {
                            ((CardView) currentView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        }

                        // If an entered discount does not parse, the defaults from itemsOrigin
                        // stay in effect.
                        try {
                            descuento = Double.parseDouble(s);
                            descuento2 = Double.parseDouble(s1);
                            descuento3 = Double.parseDouble(s2);
                        } catch (Exception e) {
                            Log.e("Wizard2", "OnPossitiveButton 1: no se pudo cargar los descuentos. " + e.toString());
                        }
                    }
                    d.setNumber(HelperApp.verificarDecimal(newCant));
                    if (opcion != 1) {
                        cant.setText(HelperApp.verificarDecimal(newCant));
                    }

                    double aux;
                    String precio;
                    double pre = HelperApp.getRound(Double.parseDouble(d.getPrice()));

                    try {
                        // The price is rebuilt when the quantity goes back to 0 (defaults
                        // restored) or when any entered discount differs from the stored one.
                        // Otherwise the stored price and label are kept.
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

                    // After inserting the copy just below the original, the adapter is rebuilt
                    // over the same list. The list-versus-grid choice is carried over, and the
                    // matching layout manager is set so the toggle and layout agree.
                    if (opcion == 1) {
                        d.setIsNew(true);
                        boolean preview = (adapter.getToggleItemViewType());
                        adapter.getItems().add(positionArray + 1, d);
                        adapter = new ProductAdapter(-1, adapter.getItems(), mostrarstock, cajaproducto,
                                etiquetas, filtros.size() == 0 ? "1" : "", filtros.size() == 0 ? "11" : "", cliente.getBonifica(), cliente, incrementar,
                                1, modimgprod, false);
                        recycler.removeAllViews();
                        recycler.setAdapter(adapter);
                        adapter.settoggleItemViewType(preview);
                        recycler.setLayoutManager(preview ? new LinearLayoutManager(this) : new GridLayoutManager(this, 2));
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.getItems().set(positionArray, d);
                    }
                    updateItems(OrderItems, d, true);
                    break;
                }
                positionArray++;
            }
        } else {
            onPossitiveButtonClickCodeBar(newCant, descu, descu2, descu3, opcion);
        }
        // Keeps the keyboard hidden once the quantity dialog has been handled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void onPossitiveButtonClickFilterSimpleListString(List<String> items, boolean alllistacheckeds) {
        issearchfilter = 3;

        if (!filtros.contains("3")) {
            filtros.add("3");
        }
        // Only one backup survives: all four are emptied, and only the category being filtered
        // gets a copy of its previous selection.
        bak_rubros_checkeds.clear();
        bak_subrubros_checkeds.clear();
        bak_especie_checkeds.clear();
        bak_subespecies_checkeds.clear();

        // isrubrofilter selects the category: 0 rubros, 1 subrubros, 2 especies, 3 subespecies.
        // Tag 1 on a button marks its filter as active.
        switch (isrubrofilter) {
            case 0:
                bak_rubros_checkeds = new ArrayList<>(rubros_checkeds);
                hasfilterrubro = true;
                floatingfilter.setColorNormalResId(R.color.colorPrimary);
                floatingfilter.setTag(1);
                // The caller's list is stored as-is, so the selection and the SQL filter share one
                // list.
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
        // Paging restarts from the first row because the filter changed the result set.
        LIMITEDESDE = 0;
        TOTALPRODUCT=0;
        new AsyncMapperProduct(this).execute(3);
    }

    public void onPossitiveButtonClickFilter(List<String> rubros, List<String> subrubros, boolean allrubroscheckeds,
                                             boolean allsubrubroscheckeds) {
    }

    public void onNegativeButtonClickFilter(int num) {
        actionMenu.close(true);
        // The first setIconified(true) only clears a non-empty query, and the second collapses the
        // search view.
        if (!searchView.isIconified()){
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        new ArrayList<>();

        // When filterallcancel is set, every filter, the stock filter, the sort buttons and the
        // flags are reset. Otherwise only the category picked by isrubrofilter is cleared.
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
                    // The "3" marker and issearchfilter are dropped only when no other category
                    // filter is still active.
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
        // Paging restarts before reloading with the filters that remain.
        LIMITEDESDE = 0;
        TOTALPRODUCT=0;
        new AsyncMapperProduct(this).execute(num);
    }

    /**
     * Shows contador_item on the badge layer of iconbadge, reusing the existing BadgeDrawable when
     * there is one.
     */
    public void setCount() {
        Drawable reuse = iconbadge.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }

        badge.setCount(String.valueOf(contador_item));
        // Mutating first keeps the badge change from spreading to other users of the same drawable
        // resource.
        iconbadge.mutate();
        iconbadge.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * The runnable is never scheduled in "Editar" mode, so there is nothing to remove there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!modo.equals("Editar")) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Clears the shared wizard state so the next order does not inherit this one's choices.
     */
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

    /**
     * Schedules the runnable countsave ms after each resume, except in "Editar" mode. onPause
     * cancels it, so only one is pending at a time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!modo.equals("Editar")) {
            handler.postDelayed(runnable, countsave);
        }
    }

}

/*
 * Runs the product-summary step of an order: it receives the client, user, product lines and an
 * optional existing order through the Intent, lists the lines in a RecyclerView and computes
 * subtotal, bonus, IVA, internal taxes and total. The user can change a line's quantity and
 * discounts, delete one line or a selected set, change the global bonus percentage, search, and
 * sort by detail, code, price or quantity. Each such change goes through recalcularTotal, which
 * reruns calcularTotal, updates the totals views and rebuilds the adapter with refreshdata. Unless
 * the mode is "Editar", a Handler runnable saves a draft report every countsave milliseconds while
 * the activity is resumed. next() checks the required extra fields and opens Wizard_order_4_fin,
 * while back() hands the lines back to the caller and finishes.
 */
package rennovo.lf;

import adaptadores.ProductMinAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogos.PrecieDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.InputFilterMinMax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own search listener, quantity-dialog listener, adapter callback (setDataItem,
 * setVal, showOptions, onClickContent) and click listener for the four floating sort buttons, so
 * all of these paths share the fields below, above all the items list.
 */
public class Wizard_order_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener,
        PrecieDialog.OnSimpleDialogListener, ProductMinAdapter.Wizard3Interface, View.OnClickListener {

    /**
     * Set in onCreate to the lower-cased short class name and passed to saveReporte as the source
     * tag of each draft.
     */
    private static String CLASE;
    /**
     * Delay in milliseconds between two draft saves by the runnable, used both for the first post
     * in onResume and for each re-post.
     */
    private static int countsave = 3000;

    /**
     * Descending by name, since it compares e2 to e1; DETALLE2 below is the same comparison with
     * the operands swapped, so it sorts ascending.
     */
    static final Comparator<ProductMinModel> DETALLE = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            return e2.getName().compareTo(e1.getName());
        }
    };
    static final Comparator<ProductMinModel> DETALLE2 = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            return e1.getName().compareTo(e2.getName());
        }
    };

    /**
     * Descending by quantity, parsed from the string number field as a double; a quantity that is
     * not numeric makes the sort throw NumberFormatException.
     */
    static final Comparator<ProductMinModel> CANTIDAD = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            return Double.compare(Double.parseDouble(e2.getNumber()), Double.parseDouble(e1.getNumber()));
        }
    };
    static final Comparator<ProductMinModel> CANTIDAD2 = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            return Double.compare(Double.parseDouble(e1.getNumber()), Double.parseDouble(e2.getNumber()));
        }
    };
    private FloatingActionMenu actionMenu;
    private FloatingActionButton floatingdetalle;
    private FloatingActionButton floatingcodigo;
    private FloatingActionButton floatingprecio;
    private FloatingActionButton floatingcantidad;
    private VelocityTracker mVelocityTracker = null;
    private AlertDialog adialog;
    private EditText userinput;

    /**
     * The three discount fields of the quantity dialog, kept as fields so verificar100_v2 can
     * overwrite them while the quantity is being typed.
     */
    private EditText dto;
    private EditText dto2;
    private EditText dto3;

    /**
     * Set by the adapter through setVal (tipo 0, 1 and 2); next() only demands the matching extra
     * field when its flag is true and the adicproduc config marks the field as required.
     */
    private boolean valadicional;
    private boolean valposicion;
    private boolean valfechaentrega;
    /**
     * Becomes true once a quantity is saved or a line is removed; back() then returns RESULT_OK
     * instead of RESULT_CANCELED.
     */
    private boolean haschanges;

    private UsuarioModel usuario;
    private PedidoModel orderList;
    private ClienteModel cliente;
    /**
     * The order lines shared by the adapter, the totals, the sort comparators, the autosave
     * runnable and both result intents; each of these reads or changes this same list in place.
     */
    ArrayList<ProductMinModel> items;

    /**
     * True while at least one line is selected; long-click options are blocked then, and
     * modoEliminar swaps the menu to the delete actions.
     */
    private boolean modoeliminar;
    /**
     * Stockpile-order mode from the Intent: it hides the bonus amount and total rows and the code
     * sort button, changes titles and messages, and picks the report type the runnable saves.
     */
    private boolean isacopio;

    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private TextView tvTotal;
    private TextView vbonificacion;
    private TextView vbonificacion2;

    /**
     * The line and row view that the current options dialog acts on; onPossitiveButtonClick2 reads
     * the identifier back from currentView, so these must be set before showSetCantidad is opened.
     */
    private ProductMinModel individualproduct;
    private View currentView;
    private String modo;
    /**
     * True when the configured server address contains one of the two substrings checked in
     * onCreate; only then are internal taxes added to the totals.
     */
    private boolean endpoint;

    /**
     * Running sums filled by the onCreate loop and by calcularTotal; each must be reset to zero
     * before a new pass, as calcularTotal does.
     */
    private double iva;
    private double subtotal;
    private double bonificaprice;
    private double impinternos;

    /**
     * Grand total, impinternos + (subtotal - bonificaprice) + iva; it is sent to the next step and
     * shown as the total in showInfoTotal.
     */
    double totalPrecie = 0;

    ProgressDialog dialog;
    /**
     * Read from the order being edited and set to 1 once the user confirms a new bonus; it is
     * saved with drafts and passed to the next step.
     */
    private int modifbonifica = 0;
    /**
     * Direction flags for the sort buttons: each click sorts by the flag, then flips it, so clicks
     * on one button alternate between directions.
     */
    private boolean reverse_cod;
    private boolean reverse_pre;
    private boolean reverse_cant;
    /**
     * Global bonus percentage, 0 to 100, applied to every non-gift line after its own discounts.
     */
    private double bonifica;
    /**
     * adicproduc rows keyed by column 0, each holding columns 1 to 6 as a list; next() treats
     * index 4 equal to "1" as marking the field required.
     */
    private HashMap<String, List<String>> mapaadicproduct;
    private String[] etiquetas;
    private String inputvalue;
    private HelperApp helperApp;
    /**
     * Decimal-digit tracker shared by the bonus and quantity dialogs; each dialog resets it to -1
     * when opened, meaning no decimal point typed yet.
     */
    private int count;
    private SearchView searchView;

    /**
     * Counts quantity edits saved in this activity; count_items is rewritten from it on each save.
     */
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();

    /**
     * Flag string from the CAJAPRODUCTO config row, which replaces this default; the characters at
     * indexes 9 and 10 decide which code sort is offered and how CODIGO compares.
     */
    private String cajaproducto = "11100";

    private MenuItem itemchackall;
    private MenuItem itemclose;
    private MenuItem itemdelete;
    private MenuItem itemnext;
    private MenuItem itemsearch;
    private MenuItem itemcuentacorriente;
    private MenuItem sort_action;
    /**
     * Copy of the total taken once in onCreate, used only for the first display of the total.
     */
    double totalPrecie_aux;

    /**
     * Cycles 1, 2, 3, 4, 1 on each save that has lines; saveReporte receives true on every fourth
     * save.
     */
    private int countshowmsj = 0;
    /**
     * The client's identificador, or its idweb when identificador is empty; used as the client key
     * of the drafts.
     */
    private String idcliente = "";
    private String tipocliente = "";

    private String count_items;
    /**
     * Starts true, so the first detail sort is descending (DETALLE) while the other buttons start
     * ascending.
     */
    private boolean reverse_det = true;

    private Handler handler = new Handler();
    /**
     * Autosave task: it posts itself again on each run, so one post in onResume keeps it running
     * until onPause removes the callbacks.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // An empty list is not saved, but the task is still re-posted below.
            if (items.size() != 0) {
                countshowmsj = countshowmsj == 4 ? 1 : countshowmsj + 1;

                if (orderList == null) {
                    // A new order gets a fresh PedidoModel so the draft has a container to fill.
                    orderList = new PedidoModel();
                }
                // Copies the current lines and bonus state into the order on every run, so each
                // draft reflects the list at that moment.
                orderList.setProductMinModel(items.toArray(new ProductMinModel[items.size()]));
                orderList.setBonifica(String.valueOf(bonifica));
                orderList.setModifbonifica(modifbonifica);
                orderList.setIsacopio(isacopio);
                helperApp.saveReporte(isacopio ? "isacopio" : "pedido", orderList, CLASE, idcliente, usuario.getIdentificador(),
                        countshowmsj == 4);
            }
            handler.postDelayed(this, countsave);
        }
    };

    /**
     * Descending by line total from getTotalItems, which reads the current bonus; gift lines score
     * 0 and go last.
     */
    Comparator<ProductMinModel> PRECIO = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            double p1 = getTotalItems(e1);
            double p2 = getTotalItems(e2);
            return Double.compare(p2, p1);
        }
    };

    Comparator<ProductMinModel> PRECIO2 = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            double p1 = getTotalItems(e1);
            double p2 = getTotalItems(e2);
            return Double.compare(p1, p2);
        }
    };

    /**
     * Descending by the numeric part of identificador before the first underscore, e.g. "125_3"
     * gives 125, via subtraction of the two values.
     */
    Comparator<ProductMinModel> CODIGO = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            int comprComparison = Integer.parseInt(e2.getIdentificador().split("_")[0]) - Integer.parseInt(e1.getIdentificador().split("_")[0]);
            // When the flag character at index 10 is "1", the alphabetic code comparison replaces
            // the numeric one.
            if (cajaproducto.substring(10, 11).equals("1")) {
                comprComparison = ((e2.getCod_alfa()).compareTo(e1.getCod_alfa()));
            }
            return comprComparison;
        }
    };

    /**
     * Ascending counterpart of CODIGO, with the same underscore prefix rule and the same switch to
     * cod_alfa.
     */
    Comparator<ProductMinModel> CODIGO2 = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            int comprComparison = Integer.parseInt(e1.getIdentificador().split("_")[0]) - Integer.parseInt(e2.getIdentificador().split("_")[0]);
            if (cajaproducto.substring(10, 11).equals("1")) {
                comprComparison = ((e1.getCod_alfa()).compareTo(e2.getCod_alfa()));
            }
            return comprComparison;
        }
    };


    /**
     * Order of setup matters here: the extras and helpers come first, then the config rows that
     * set cajaproducto and etiquetas, then the bonus and totals, and only then the adapter, which
     * needs all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_3_det);

        // CLASE is static, so the last activity of this class to be created sets it for all
        // instances.
        CLASE = getComponentName().getShortClassName().toLowerCase();

        Intent i = getIntent();
        cliente = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        modo = i.getStringExtra("mode");
        items = i.getParcelableArrayListExtra("productos min");
        orderList = i.getParcelableExtra("pedido");
        isacopio = i.getBooleanExtra("isacopio", false);

        helperApp = new HelperApp(this);

        // Throws if the Intent has no client, since the client is read without a null check.
        idcliente = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        // Needs setContentView first because it looks up the toolbar, and needs isacopio already
        // read for the title.
        SetBack();

        valadicional = false;
        valposicion = false;
        valfechaentrega = false;
        haschanges = false;
        modoeliminar = false;

        TextView mensaje = (TextView) findViewById(R.id.mensaje);

        if (isacopio) {
            findViewById(R.id.pipe).setVisibility(View.GONE);
            findViewById(R.id.bonificacion2).setVisibility(View.GONE);
            findViewById(R.id.li_total).setVisibility(View.GONE);
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Each appconfig row holds a JSON object in column 1 with "campo" and "valor"; a row that
        // is not valid JSON is logged and skipped.
        Cursor cursor = databaseHelper.GetAll("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject json = new JSONObject(cursor.getString(1));
                    if (json.getString("campo").equals("CAJAPRODUCTO")) {
                        cajaproducto = json.getString("valor");
                    }
                    if (json.getString("campo").equals("CAJAPETIQUETA")) {
                        etiquetas = json.getString("valor").split("-");
                    }
                    if (json.getString("campo").equals("CLIENTE")) {
                        tipocliente = json.getString("valor").toLowerCase();
                    }
                    // Only the message matching the order type is shown; if no such row exists the
                    // message view keeps its layout visibility.
                    if (isacopio) {
                        if (json.getString("campo").equals("MJEPEDIDOACOPIO")) {
                            mensaje.setVisibility(View.VISIBLE);
                            mensaje.setText(json.getString("valor"));
                        }
                    } else {
                        if (json.getString("campo").equals("MJEPEDIDO")) {
                            mensaje.setVisibility(View.VISIBLE);
                            mensaje.setText(json.getString("valor"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        floatingcodigo = (FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingdetalle = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingprecio = (FloatingActionButton) findViewById(R.id.sort_importe);
        floatingcantidad = (FloatingActionButton) findViewById(R.id.sort_comprobante);

        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);

        // The code sort is hidden unless one of the two code flags in cajaproducto is set.
        if (!cajaproducto.substring(9, 10).equals("1") && !cajaproducto.substring(10, 11).equals("1")) {
            floatingcodigo.setVisibility(View.GONE);
        }

        if (isacopio) {
            floatingcodigo.setVisibility(View.GONE);
        }

        floatingprecio.setVisibility(View.VISIBLE);
        floatingcantidad.setVisibility(View.VISIBLE);

        floatingcodigo.setOnClickListener(this);
        floatingdetalle.setOnClickListener(this);
        floatingprecio.setOnClickListener(this);
        floatingcantidad.setOnClickListener(this);

        floatingcodigo.setImageResource(R.mipmap.sort_numeric);
        floatingdetalle.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingprecio.setImageResource(R.mipmap.sort_numeric);
        floatingcantidad.setImageResource(R.mipmap.sort_numeric);
        floatingdetalle.setColorNormalResId(R.color.colorPrimary);

        // The index 9 flag selects the numeric code label; otherwise the alphabetic code label is
        // shown, matching what CODIGO sorts by.
        floatingcodigo.setLabelText(cajaproducto.substring(9, 10).equals("1") ? "Ordenar por código" : "Ordenar por código alfa");
        floatingdetalle.setLabelText("Ordenar por detalle");
        floatingprecio.setLabelText("Ordenar por precio");
        floatingcantidad.setLabelText("Ordenar por cantidad");

        // The floating menu is shown only through the sort menu action; closing it, by toggle or
        // by any touch, hides it again.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (!opened)
                    actionMenu.setVisibility(View.GONE);
            }
        });

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        vbonificacion = (TextView) findViewById(R.id.bonificacion);
        vbonificacion2 = (TextView) findViewById(R.id.bonificacion2);
        ImageView ic_editar = (ImageView) findViewById(R.id.ic_editar);
        ImageView ic_info = (ImageView) findViewById(R.id.ic_info);
        ImageView ic_info2 = (ImageView) findViewById(R.id.ic_info2);
        ic_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoBonificacion();
            }
        });
        ic_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoTotal();
            }
        });
        // Users without the bonus permission ("0") do not see the bonus row at all.
        if (usuario.getPermisos().isP_pedidos_bonificacion().equals("0")) {
            findViewById(R.id.lboni1).setVisibility(View.GONE);
        }

        // Bonus defaults to 0 and stays 0 if any of the parses below throws.
        bonifica = 0;
        try {
            // A non-zero saved value from the previous step takes priority over the order's and
            // the client's bonus.
            if (Wizard_order_2_pro.bonificacionsave != 0) //Si la bonificación a sido modificada
            {
                bonifica = Wizard_order_2_pro.bonificacionsave;
                if (orderList != null) {
                    modifbonifica = orderList.getModifbonifica();
                }
            } else {
                if (orderList != null) //Si estoy editando
                {
                    bonifica = Double.parseDouble(orderList.getBonifica());
                    modifbonifica = orderList.getModifbonifica();
                } else {
                    bonifica = Double.parseDouble(cliente.getBonifica());
                }
                // Stores the chosen bonus back so later screens read the same value; skipped if
                // the parse above threw.
                Wizard_order_2_pro.bonificacionsave = bonifica;
            }
        } catch (Exception e) {
            Log.e("Wizard3", "No se pudo convertir a interger bonifica");
        }
        impinternos = 0;
        iva = 0;
        subtotal = 0;
        bonificaprice = 0;
        // Two server lookups are done here; the result fixes whether internal taxes count for the
        // whole activity.
        endpoint = new HelperApp(this).GetServer().contains("clientealfa") || new HelperApp(this).GetServer().contains("rwsdemo");

        mapaadicproduct = new HashMap<>();

        // The same cursor variable is reused for the extra-field config; a row that throws while
        // being read is skipped silently.
        cursor = databaseHelper.GetAll("adicproduc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    List<String> lista = new ArrayList<>();
                    lista.add(cursor.getString(1));
                    lista.add(cursor.getString(2));
                    lista.add(cursor.getString(3));
                    lista.add(cursor.getString(4));
                    lista.add(cursor.getString(5));
                    lista.add(cursor.getString(6));
                    mapaadicproduct.put(cursor.getString(0), lista);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Same formula as calcularTotal, inlined here, except that the discount labels are not
        // built.
        for (ProductMinModel p : items) {
            // A line with any discount equal to 100 is treated as a gift and adds nothing to any
            // total.
            if (p.getDescuento1() != 100.0 && p.getDescuento2() != 100.0 && p.getDescuento3() != 100.0) {
                double pre = HelperApp.getRound(Double.parseDouble(p.getPrice()));
                double dto = HelperApp.getDescuento(pre, p.getDescuento1(), p.getDescuento2(), p.getDescuento3());
                double c = Double.parseDouble(p.getNumber());
                // Bonus per unit applies to the price after discounts. Example with values that
                // rounding leaves unchanged: pre 100, dto 20, bonus 10% gives bon 8; IVA 25% gives
                // (100 - 20 - 8) * 25 / 100 = 18 per unit; quantity 2 adds subtotal 160, bonus 16
                // and IVA 36, so neto 144 and total 180.
                double bon = HelperApp.getRound((pre - dto) * (bonifica / 100));

                // Internal taxes are a per-unit amount multiplied by quantity; -1 means none.
                if (endpoint && p.getImpinternos() != -1) {
                    impinternos += p.getImpinternos() * c;
                }

                if (p.getIva() != -1) {
                    // IVA is worked out on the bonus-reduced unit price and rounded per unit
                    // before multiplying by quantity.
                    double iva_imp = HelperApp.getRound(((pre - dto - bon) * p.getIva()) / 100);
                    iva += iva_imp * c;
                }

                this.subtotal += (pre - dto) * c;
                this.bonificaprice += bon * c;
            }
        }
        double neto = this.subtotal - this.bonificaprice;
        totalPrecie = impinternos + neto + iva;
        totalPrecie_aux = totalPrecie;

        vbonificacion.setText(HelperApp.verificarDecimal(String.valueOf(bonifica)) + "%");
        vbonificacion2.setText("$" + HelperApp.getFormatMonto(bonificaprice));
        tvTotal.setText("$" + HelperApp.getFormatMonto(totalPrecie_aux));

        // count_items holds the number of lines here, but quantity saves later overwrite it with
        // the edit counter.
        count_items = String.valueOf(items.size());

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        // Long press on a row opens a two-choice menu: change quantity or delete.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, final int position) {
                // Long press is ignored while lines are selected.
                if (modoeliminar) {
                    return;
                }
                currentView = view;
                individualproduct = null;

                final TextView identifier = (TextView) view.findViewById(R.id.identificador);
                final String identifierValue = identifier.getText().toString();

                // Finds the line by the identifier text shown in the row; if none matches,
                // individualproduct stays null.
                for (ProductMinModel d : items) {
                    if (d.getName() != null && d.getIdentificador() != null) {
                        if (d.getIdentificador().equals(identifierValue)) {
                            individualproduct = d;
                            break;
                        }
                    }
                }

                final String[] arrayOptions = new String[]{getString(R.string.dialog_resumen_productos_item1), getString(R.string.dialog_resumen_productos_item2)};

                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Wizard_order_3_det.this);
                alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(Wizard_order_3_det.this, null, 0))
                        .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichSup) {

                                switch (whichSup) {
                                    case 0: //Mofificar Cantidad
                                        TextView cant = (TextView) currentView.findViewById(R.id.card_number);

                                        String c = cant.getText().toString();
                                        // Takes the text between the first character and the first
                                        // ')', so a quantity text starting "(12)" yields "12".
                                        c = c.substring(1, c.indexOf(")"));

                                        showSetCantidad(c, individualproduct.getIdentificador(), individualproduct.getName(),
                                                String.valueOf(individualproduct.getDescuento1()), String.valueOf(individualproduct.getDescuento2()), String.valueOf(individualproduct.getDescuento3()),
                                                individualproduct.getIsNew(), individualproduct.getGrupoDto());
                                        break;
                                    case 1: //Eliminar
                                        showEliminar(individualproduct, position);
                                        break;
                                }
                            }
                        });
                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onFling(View view, int position) {

            }
        }));
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The last row gets 200 dp of extra space below it and the first row 10 px above
                // it; with a single row the second rule runs last and sets the bottom back to 0.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                    outRect.top = 0;
                }
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 10;
                    outRect.bottom = 0;
                }
            }
        });

        // First adapter build, after totals and config are ready.
        refreshdata();

        ic_editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users whose bonus permission is "1" may edit; the current bonus is read
                // from the label by dropping everything from "%".
                if (usuario.getPermisos().isP_pedidos_bonificacion().equals("1")) {
                    showDialogBonificacion(vbonificacion.getText().toString().split("%")[0]);
                } else {
                    Toast.makeText(Wizard_order_3_det.this, "No posee los permisos para modificar la bonificación", Toast.LENGTH_LONG).show();
                }
            }
        });

        // When the caller passes pantalla 2 the summary is skipped and next() runs at once, still
        // subject to its required-field check.
        if (i.getIntExtra("pantalla", 0) == 2) {
            next();
        }
    }

    /**
     * Recomputes every total from scratch over items with the current bonus and also rebuilds each
     * non-gift line's discount label; gift lines keep their old label.
     */
    public void calcularTotal() {
        bonificaprice = 0;
        totalPrecie = 0;
        iva = 0;
        subtotal = 0;
        bonificaprice = 0;
        impinternos = 0;
        int positionArray = 0;
        // positionArray follows the loop so items.set writes the updated line back at the same
        // index.
        for (ProductMinModel p : items) {
            if (p.getDescuento1() != 100.0 && p.getDescuento2() != 100.0 && p.getDescuento3() != 100.0) {
                double pre = HelperApp.getRound(Double.parseDouble(p.getPrice()));
                double dto = HelperApp.getDescuento(pre, p.getDescuento1(), p.getDescuento2(), p.getDescuento3());
                double c = Double.parseDouble(p.getNumber());
                double bon = HelperApp.getRound((pre - dto) * (bonifica / 100));
                if (p.getIva() != -1) {
                    double iva_imp = HelperApp.getRound(((pre - dto - bon) * p.getIva()) / 100);
                    iva += iva_imp * c;
                }
                if (endpoint && p.getImpinternos() != -1) {
                    impinternos += p.getImpinternos() * c;
                }
                subtotal += (pre - dto) * c;
                bonificaprice += bon * c;

                // Builds a label of the form "$amount | d1%+d2%+d3%", leaving out zero
                // percentages; with d1 = 0, d2 = 5 and d3 = 3 the tail is " | 5%+3%", with each
                // value formatted by getFormatMonto.
                String descu = "$" + HelperApp.getFormatMonto(dto) +
                        (p.getDescuento1() == 0 ? "" : " | " + HelperApp.getFormatMonto(p.getDescuento1()) + "%") +
                        (p.getDescuento2() == 0 ? "" : (p.getDescuento1() == 0 ? " | " : "+") + HelperApp.getFormatMonto(p.getDescuento2()) + "%") +
                        (p.getDescuento3() == 0 ? "" : (p.getDescuento1() == 0 && p.getDescuento2() == 0 ? " | " : "+") + HelperApp.getFormatMonto(p.getDescuento3()) + "%");

                p.setDescuentos(descu);
                items.set(positionArray, p);
            }
            positionArray++;
        }
        // Net is subtotal minus bonus, and the total adds internal taxes and IVA to it.
        double neto = this.subtotal - this.bonificaprice;

        totalPrecie = impinternos + neto + iva;
    }

    /**
     * The parameter bonifica shadows the field and holds the text shown when the dialog opened; it
     * is compared with the new input to skip confirmation when nothing changed.
     */
    public void showDialogBonificacion(String bonifica) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View textenter = layoutInflaterAndroid.inflate(R.layout.dialog_ingresarbonificacion, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        // Shows the client as "(key) name", using idweb when identificador is empty.
        desc.setText("(" + ((cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador())) + ") " + cliente.getName());
        final EditText boni = (EditText) textenter.findViewById(R.id.boni);

        // Starts with the min-max filter only; the decimal logic below replaces the filter array
        // with length filters.
        boni.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});

        boni.setText(bonifica);
        boni.selectAll();
        // -1 means no decimal point has been seen yet in this dialog.
        count = -1;
        boni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Two decimals are allowed: typing "12." sets count to 0 and then 1, "12.5" makes
                // it 2, and "12.50" finds count 2 and fixes the length at 5, so later characters
                // are refused.
                if (arg0.length() > 0) {

                    String str = boni.getText().toString();

                    char verificador = str.charAt(arg0.length() - 1);
                    if (verificador == '.') {
                        count = 0;
                    }

                    // Only counts while a point is present and has been seen since the last reset.
                    if (count >= 0 && str.contains(".")) {
                        if (count == 2) {
                            InputFilter[] fArray = new InputFilter[1];
                            fArray[0] = new InputFilter.LengthFilter(arg0.length());
                            boni.setFilters(fArray);
                        }
                        count++;
                    }

                    String txt = boni.getText().toString();

                    try {
                        // A value above 100 loses its last character and is selected; a text that
                        // does not parse, such as ".", is left alone.
                        if (Double.parseDouble(txt) > 100) {
                            boni.setText(txt.substring(0, boni.length() - 1));
                            boni.selectAll();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
        boni.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On delete the length limit is replaced by one based on getMaxEms and the digit
                // count goes back one; a text ending in "." sets count to 1.
                if (keyCode == KeyEvent.KEYCODE_DEL && !boni.getText().toString().isEmpty()) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(boni.getMaxEms());
                    boni.setFilters(fArray);

                    String str = boni.getText().toString();
                    char verificador = str.charAt(str.length() - 1);
                    if (verificador == '.') {
                        count = 1;
                    }
                }
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(textenter)
                .setTitle("Ingresar Bonificación");
        // The no-op listener only creates the button; its real handler is attached in onShow so a
        // bad value does not close the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                hideKeyboard();
            }
        });

        adialog = builder.create();
        // A click listener set on the button after show replaces the dialog's own handler, so the
        // dialog stays open until dismiss is called.
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = adialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean show = true;
                        try {
                            final double b = Double.parseDouble(boni.getText().toString());
                            show = false;
                            // Unchanged text closes without confirmation; a changed value asks
                            // first and applies only on "SI".
                            if (bonifica.equals(boni.getText().toString())) {
                                adialog.dismiss();
                                hideKeyboard();
                            } else {
                                AlertDialog.Builder a = new AlertDialog.Builder(Wizard_order_3_det.this);
                                a.setMessage("¿Confirma la nueva bonificación establecida?");
                                a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Applies the bonus, marks it as user-modified and then
                                        // clears any selection through despintar.
                                        recalcularTotal(b, true);
                                        adialog.dismiss();
                                        hideKeyboard();
                                        despintar();
                                    }
                                });
                                a.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        adialog.cancel();
                                        hideKeyboard();
                                    }
                                });
                                AlertDialog d = a.create();
                                d.show();
                            }
                        } catch (Exception e) {
                            // A value that does not parse leaves show true, so the toast tells the
                            // user to check the input.
                            Log.e("Wizard3", "No se pudo convertir a entero");
                        }
                        if (show) {
                            Toast.makeText(Wizard_order_3_det.this, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        adialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The dialog cannot be cancelled by back or outside touch; only its buttons close it.
        adialog.setCancelable(false);
        adialog.show();

        ((TextView) adialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Acts on adialog, the most recently built bonus or quantity dialog, by asking its window to
     * keep the soft keyboard hidden.
     */
    public void hideKeyboard() {
        adialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * With fromchange true the new bonus replaces the current one and is marked as modified; with
     * false it only refreshes totals, and callers then pass the current bonus.
     */
    public void recalcularTotal(double bonificacionnueva, boolean fromchange) {

        if (fromchange) {
            bonifica = bonificacionnueva;
            modifbonifica = 1;
        }
        calcularTotal();

        // The bonus label uses the argument, so callers with fromchange false must pass the
        // current bonus for the label to stay correct.
        vbonificacion.setText(HelperApp.verificarDecimal(String.valueOf(bonificacionnueva)) + "%");
        vbonificacion2.setText("$" + HelperApp.getFormatMonto(bonificaprice));
        tvTotal.setText("$" + HelperApp.getFormatMonto(totalPrecie));

        // The adapter is rebuilt with the new bonus so rows show updated amounts.
        refreshdata();

        // Keeps the shared saved bonus in step so the previous step and a new instance of this
        // screen reuse it.
        Wizard_order_2_pro.bonificacionsave = bonificacionnueva;
    }

    /**
     * A field is required only when the adapter reported its flag and the config row's index 4 is
     * "1"; one line missing any required field blocks the move with a toast.
     */
    private void next() {
        boolean checkadicional = this.valadicional && mapaadicproduct.containsKey("adicional1") && mapaadicproduct.get("adicional1").get(4).equals("1");
        boolean checkposicion = this.valposicion && mapaadicproduct.containsKey("posicion") && mapaadicproduct.get("posicion").get(4).equals("1");
        boolean checkfechaentrega = this.valfechaentrega && mapaadicproduct.containsKey("fechaentrega") && mapaadicproduct.get("fechaentrega").get(4).equals("1");
        boolean showmsj = false;

        // Stops at the first line with a missing required field.
        for (int i = 0; i < items.size(); i++) {
            if (checkadicional && items.get(i).getAdicional1().equals("")) {
                showmsj = true;
                break;
            } else if (checkposicion && items.get(i).getPosicion().equals("")) {
                showmsj = true;
                break;
            } else if (checkfechaentrega && items.get(i).getFechaentrega().equals("")) {
                showmsj = true;
                break;
            }
        }
        if (showmsj) {
            Toast.makeText(this, "Debe completar los datos marcados como obligatorios, identificados mediante un asterisco (*)", Toast.LENGTH_LONG).show();
        } else {
            // Passes the lines and the computed totals; the total is already formatted as text,
            // while bonus and bonus amount go as doubles.
            Intent intent = new Intent(this, Wizard_order_4_fin.class);
            intent.putParcelableArrayListExtra("productsMin", items);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("mode", modo);
            intent.putExtra("pedido", orderList);
            intent.putExtra("total", HelperApp.getFormatMonto(totalPrecie));
            intent.putExtra("items", String.valueOf(items.size()));
            intent.putExtra("bonifica", bonifica);
            intent.putExtra("bonificaprice", bonificaprice);
            intent.putExtra("modifbonifica", modifbonifica);
            intent.putExtra("isacopio", isacopio);
            // Forwards the pantalla value so the next screen knows how this one was entered.
            intent.putExtra("pantalla", getIntent().getIntExtra("pantalla", 0));
            startActivity(intent);
        }
    }

    /**
     * Returns the lines converted to ProductModel in both cases; RESULT_OK only when a quantity
     * was saved or a line was removed, then finishes.
     */
    private void back() {
        Intent i = new Intent();
        ArrayList<ProductModel> aux = new ArrayList<>();
        for (int iCont = 0; items != null && iCont < items.size(); iCont++) {
            aux.add(ProductMinModel.ConvertToProductModel(items.get(iCont)));
        }
        i.putParcelableArrayListExtra("productos", aux);
        // The caller can tell from the result code whether the returned list differs from what it
        // sent.
        if (haschanges) {
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_CANCELED, i);
        }
        finish();
    }

    /**
     * Back is handled by back(), which sets the result and finishes before the default key
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listener for the price dialog: it writes the given text into the total view in blue.
     */
    @Override
    public void onPossitiveButtonClick(String newCant) {
        TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTotal.setText(newCant);
        tvTotal.setTextColor(Color.BLUE);
    }

    @Override
    public void onNegativeButtonClick() {
    }

    /**
     * The menu item fields are only set here, so modoEliminar must not run before the options menu
     * is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        // The current-account item follows the user's permission.
        itemcuentacorriente = menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());

        itemsearch = menu.findItem(R.id.action_search);
        itemnext = menu.findItem(R.id.action_next);
        itemdelete = menu.findItem(R.id.action_delete);
        itemclose = menu.findItem(R.id.action_close);
        itemchackall = menu.findItem(R.id.action_checkall);
        sort_action = menu.findItem(R.id.action_sort).setVisible(true);

        // The search view is kept so refreshdata can collapse it after each rebuild.
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    /**
     * Filters items on every keystroke and animates the current adapter to the result without
     * changing items itself.
     */
    @Override
    public boolean onQueryTextChange(String query) {

        final List<ProductMinModel> filteredModelList = filterSearch(items, query);
        adapter.animateTo(filteredModelList);
        recycler.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on name or identifier; an empty query matches every line.
     */
    public List<ProductMinModel> filterSearch(List<ProductMinModel> models, String query) {
        query = query.toLowerCase();

        final List<ProductMinModel> filteredModelList = new ArrayList<>();
        for (ProductMinModel model : models) {
            final String name = model.getName().toLowerCase();
            final String code = model.getIdentificador().toLowerCase();
            if (name.contains(query) || code.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Returns false so submit keeps the default behaviour; filtering already happens on each
     * change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Routes the toolbar actions; delete, close and select-all are only visible while lines are
     * selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Shows the floating sort menu and opens it animated; it hides again once closed.
            case R.id.action_sort:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
            case R.id.action_close:
                despintar();
                break;
            case R.id.action_next:
                next();
                break;
            case R.id.action_delete:
                eliminarSeleccionados();
                break;
            case R.id.action_checkall:
                pintar();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    Toolbar toolbar;

    /**
     * Sets up the toolbar, titled by order type, with a back arrow that calls back().
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isacopio ? "Pedido Acopio" : "Pedido");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Opens the quantity and discount editor for one line; grupo is the line's discount group,
     * used to look up the default discounts for the typed quantity.
     */
    public void showSetCantidad(String cantanterior, String codigo, String descipcion, String descu, String descu2, String descu3, boolean isnew, final String grupo) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View textenter = layoutInflaterAndroid.inflate(R.layout.dialog_ingresarcantidad, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        // Shows only the code part before the first underscore, e.g. "125_3" shows as "125".
        String cod = codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo;
        desc.setText("(" + cod + ") " + descipcion);
        userinput = (EditText) textenter.findViewById(R.id.cantidad);
        dto = (EditText) textenter.findViewById(R.id.dto);
        dto2 = (EditText) textenter.findViewById(R.id.dto2);
        dto3 = (EditText) textenter.findViewById(R.id.dto3);
        TextView tipo = (TextView) textenter.findViewById(R.id.tipo);

        userinput.setText(cantanterior);
        // Duplicated lines get a notice, marked as a gift when any of the discount texts contains
        // "100".
        if (isnew) {
            tipo.setVisibility(View.VISIBLE);
            tipo.setText("Producto Duplicado");
            // The check is a text match on the discount values as strings.
            if (descu.contains("100") || descu2.contains("100") || descu3.contains("100")) {
                tipo.setText("Producto Duplicado | REGALO");
            }
        }

        userinput.requestFocus();
        userinput.selectAll();
        dto.setText(descu);
        dto2.setText(descu2);
        dto3.setText(descu3);

        // Without the discount permission the discount fields are hidden but still filled and
        // still saved.
        if (usuario.getPermisos().isP_pedidos_descuento().equals("0")) {
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }

        // Resets the shared decimal tracker for this dialog, which allows up to two decimals as in
        // the bonus dialog.
        count = -1;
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

                    String str = userinput.getText().toString();

                    char verificador = str.charAt(arg0.length() - 1);
                    if (verificador == '.') {
                        count = 0;
                    }

                    if (count >= 0 && str.contains(".")) {
                        if (count == 2) {
                            InputFilter[] fArray = new InputFilter[1];
                            fArray[0] = new InputFilter.LengthFilter(arg0.length());
                            userinput.setFilters(fArray);
                        }
                        count++;
                    }
                    // Each text change reloads the default discounts for the typed quantity,
                    // overwriting what was in the discount fields.
                    verificar100_v2(false, str, grupo);
                } else {
                    // An empty quantity is treated as 0, which sets all three discounts to 0.
                    verificar100_v2(false, "0", grupo);
                }

            }
        });

        userinput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str = userinput.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_DEL && !str.isEmpty()) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(userinput.getMaxEms());
                    userinput.setFilters(fArray);

                    char verificador = str.charAt(str.length() - 1);
                    if (verificador == '.') {
                        count = 1;
                    }
                }
                // Runs on every key event, not only delete, with the text as it was before the key
                // takes effect.
                verificar100_v2(false, str, grupo);
                return false;
            }
        });

        AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the Material light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setView(textenter)
                .setTitle("Ingresar Cantidad");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                hideKeyboard();
            }
        });

        // Replaces adialog, so hideKeyboard now acts on this dialog.
        adialog = builder.create();
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = adialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        inputvalue = userinput.getText().toString();
                        // The quantity must be at least 0.1. If a filled discount field fails to
                        // parse, nothing is saved and the dialog stays open.
                        double cantidadingresada = -1;
                        try {
                            cantidadingresada = Double.parseDouble(inputvalue);
                        } catch (NumberFormatException e) {
                        }
                        // An empty or unparsable quantity stays at -1 and fails the check, as does
                        // any value below 0.1.
                        if (!inputvalue.isEmpty() && !(cantidadingresada < 0.1)) {
                            double desc1 = 0;
                            double desc2 = 0;
                            double desc3 = 0;
                            try {
                                // An empty field is no discount.
                                desc1 = dto.getText().toString().isEmpty() ? 0 : Double.parseDouble(dto.getText().toString());
                                desc2 = dto2.getText().toString().isEmpty() ? 0 : Double.parseDouble(dto2.getText().toString());
                                desc3 = dto3.getText().toString().isEmpty() ? 0 : Double.parseDouble(dto3.getText().toString());
                            } catch (Exception e) {
                                Toast.makeText(Wizard_order_3_det.this, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Marks the order as changed before applying, so back() reports
                            // RESULT_OK.
                            haschanges = true;
                            onPossitiveButtonClick2(inputvalue, desc1, desc2, desc3);
                            adialog.dismiss();
                            hideKeyboard();
                        } else {
                            userinput.setError("Debe ingresar una cantidad válida");
                            userinput.requestFocus();
                        }
                    }
                });
            }
        });

        adialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        adialog.setCancelable(false);
        adialog.show();

        ((TextView) adialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Sets the three discount fields for a quantity: 0 for a zero quantity, otherwise the database
     * defaults for the client, group and quantity unless ini is true; a parse or lookup failure
     * also gives 0.
     */
    public void verificar100_v2(boolean ini, String cant, String grupo) {
        try {
            double cantidad = Double.parseDouble(cant);
            // A zero quantity always clears the discounts, even with ini true.
            if (cantidad == 0) {
                dto.setText(String.valueOf(0.0));
                dto2.setText(String.valueOf(0.0));
                dto3.setText(String.valueOf(0.0));
            } else if (!ini) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                double[] desc = databaseHelper.getDescuentos(cliente, grupo, cantidad);
                dto.setText(String.valueOf(desc[0]));
                dto2.setText(String.valueOf(desc[1]));
                dto3.setText(String.valueOf(desc[2]));
            }
        } catch (Exception e) {
            Log.e("Wizard2", "verificar100_v2: " + e.toString());
            dto.setText(String.valueOf(0.0));
            dto2.setText(String.valueOf(0.0));
            dto3.setText(String.valueOf(0.0));
        }
    }

    /**
     * Applies the dialog's quantity and discounts to the line whose identifier is shown in
     * currentView, then refreshes totals and the list.
     */
    public void onPossitiveButtonClick2(String newCant, final double dto1, final double dto2, final double dto3) {
        // Relies on currentView from the options or long-press path; the row view decides which
        // line is updated.
        final TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        final String identifierValue = identifier.getText().toString();
        int positionArray = 0;

        for (ProductMinModel d : items) {
            if (d.getName() != null && d.getIdentificador() != null) {
                if (d.getIdentificador().equals(identifierValue)) {
                    try {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);

                        // Compares the entered discounts with the defaults for the new quantity to
                        // flag the line as manually changed or not.
                        double[] desc = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));

                        // Exact double comparison; any difference shows the modified-discount
                        // badge on the row.
                        if (desc[0] == dto1 && desc[1] == dto2 && desc[2] == dto3) {
                            d.setModifDto(0);
                            currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                        } else {
                            d.setModifDto(1);
                            currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // count_items is overwritten with the edit count, not the line count.
                    contador_item++;
                    count_items = String.valueOf(contador_item);

                    d.setNumber(newCant);
                    d.setDescuento1(dto1);
                    d.setDescuento2(dto2);
                    d.setDescuento3(dto3);
                    // Delivery date depends on whether stock covers the new quantity, e.g. stock 5
                    // and quantity 6 passes false.
                    boolean z = Double.parseDouble(d.getStock()) >= Double.parseDouble(newCant);
                    d.setFechaentrega(HelperApp.getFechaEntrega(tipocliente, d.getTiempo_rep(), z));
                    items.set(positionArray, d);
                    // Recalculates with the current bonus, without marking the bonus as modified,
                    // and returns after the first match.
                    recalcularTotal(bonifica, false);
                    return;
                }
            }
            positionArray++;
        }
    }


    /**
     * Asks for confirmation, then removes the given line; emptying the list leaves the screen
     * through back().
     */
    public void showEliminar(final ProductMinModel p, final int pos) {

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Confirmación", 0));
        dialogo1.setMessage("¿Desea eliminar este producto del " + (isacopio ? "Pedido Acopio" : "Pedido") + "?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                haschanges = true;
                // Removal uses the line object, not the position.
                items.remove(p);
                // With no lines left the activity returns to the caller, since there is nothing to
                // summarise.
                if (items.size() == 0) {
                    back();
                } else {
                    recalcularTotal(bonifica, false);
                }
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();

        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Rebuilt by each refreshdata; search filtering animates the current instance.
     */
    private ProductMinAdapter adapter;

    /**
     * Builds a fresh adapter from items and the current config and bonus, so any change to them
     * shows only after this runs.
     */
    public void refreshdata() {
        adapter = new ProductMinAdapter(this, items, cajaproducto, etiquetas, bonifica, endpoint, mapaadicproduct, tipocliente, usuario, cliente, isacopio);
        // Old child views are cleared before the new adapter is attached.
        recycler.removeAllViews();
        recycler.setAdapter(adapter);
        // An open search is collapsed so the full rebuilt list is shown.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
    }

    /**
     * Autosave stops while paused; in "Editar" mode it is never started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!modo.equals("Editar")) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Starts the autosave loop after one countsave delay each time the activity resumes outside
     * "Editar" mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!modo.equals("Editar")) {
            handler.postDelayed(runnable, countsave);
        }
    }

    /**
     * Adapter callback that stores an extra field value on the line at pos: tipo 0 is adicional1,
     * 1 is posicion, 2 is fecha entrega; other values are ignored.
     */
    @Override
    public void setDataItem(int pos, int tipo, String data) {
        switch (tipo) {
            case 0:
                items.get(pos).setAdicional1(data);
                break;
            case 1:
                items.get(pos).setPosicion(data);
                break;
            case 2:
                items.get(pos).setFechaentrega(data);
                break;
        }
    }

    /**
     * Adapter callback that records whether an extra field is in use, with the same tipo codes as
     * setDataItem.
     */
    @Override
    public void setVal(boolean val, int tipo) {
        switch (tipo) {
            case 0:
                this.valadicional = val;
                break;
            case 1:
                this.valposicion = val;
                break;
            case 2:
                this.valfechaentrega = val;
                break;
        }
    }

    /**
     * Adapter's options menu for a line: select toggle, change quantity, or delete.
     */
    @Override
    public void showOptions(View view, final ProductMinModel p, final int position) {
        currentView = view;
        individualproduct = p;

        final String[] arrayOptions = new String[]{getString(R.string.dialog_resumen_productos_item0), getString(R.string.dialog_resumen_productos_item1), getString(R.string.dialog_resumen_productos_item2)};

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichSup) {
                        switch (whichSup) {
                            case 0: //Seleccionar
                                // Toggling selection switches the delete mode on or off depending
                                // on whether any line is still selected.
                                p.setSeleccionado(p.isSeleccionado() ? false : true);
                                adapter.notifyDataSetChanged();
                                modoEliminar(isSelects());
                                break;
                            case 1: //Mofificar Cantidad
                                TextView cant = (TextView) currentView.findViewById(R.id.card_number);

                                String c = cant.getText().toString();
                                c = c.substring(1, c.indexOf(")"));

                                showSetCantidad(c, individualproduct.getIdentificador(), individualproduct.getName(),
                                        String.valueOf(individualproduct.getDescuento1()), String.valueOf(individualproduct.getDescuento2()), String.valueOf(individualproduct.getDescuento3()),
                                        individualproduct.getIsNew(), individualproduct.getGrupoDto());
                                break;
                            case 2: //Eliminar
                                showEliminar(individualproduct, position);
                                break;
                        }
                    }
                });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Swaps the toolbar between the normal actions and the delete actions (delete, close, select
     * all).
     */
    public void modoEliminar(boolean eliminar) {
        modoeliminar = eliminar;
        itemcuentacorriente.setVisible(!eliminar);
        itemnext.setVisible(!eliminar);
        itemsearch.setVisible(!eliminar);
        itemdelete.setVisible(eliminar);
        itemclose.setVisible(eliminar);
        itemchackall.setVisible(eliminar);
        sort_action.setVisible(!eliminar);
    }

    /**
     * Selects every line and redraws without rebuilding the adapter or changing the menu mode.
     */
    private void pintar() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSeleccionado(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every selection, rebuilds the list and leaves delete mode.
     */
    private void despintar() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSeleccionado(false);
        }

        refreshdata();
        modoEliminar(false);
    }

    /**
     * Asks for confirmation, then removes every selected line; an empty result leaves the screen
     * through back().
     */
    public void eliminarSeleccionados() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Confirmación", 0));
        dialogo1.setMessage("¿Desea eliminar los productos selecionados?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                haschanges = true;
                // Iterates over a copy so removing from items does not disturb the loop.
                ArrayList<ProductMinModel> aux = new ArrayList<>(items);
                for (int j = 0; j < aux.size(); j++) {
                    if (aux.get(j).isSeleccionado()) {
                        items.remove(aux.get(j));
                    }
                }
                // Delete mode is only left when lines remain; back() finishes the activity
                // otherwise.
                if (items.size() == 0) {
                    back();
                } else {
                    recalcularTotal(bonifica, false);
                    modoEliminar(false);
                }
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Tapping a row toggles the selection of the line with that identifier, then updates the menu
     * mode and rebuilds the list.
     */
    @Override
    public void onClickContent(View view) {
        final TextView identifier = (TextView) view.findViewById(R.id.identificador);
        final String identifierValue = identifier.getText().toString();

        for (ProductMinModel d : items) {
            if (d.getName() != null && d.getIdentificador() != null) {
                if (d.getIdentificador().equals(identifierValue)) {
                    d.setSeleccionado(!d.isSeleccionado());
                    break;
                }
            }
        }
        modoEliminar(isSelects());
        refreshdata();
    }

    /**
     * True if at least one line is selected; stops at the first one found.
     */
    public boolean isSelects() {
        boolean ret = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSeleccionado()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Shows the fixed bonus explanation text in a dialog that closes only through its button.
     */
    public void showInfoBonificacion() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.txt_bonificacion_info_titulo), 0));
        dialogo1.setMessage(getString(R.string.txt_bonificacion_info));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }


    /**
     * Breakdown dialog. These figures are recomputed here with their own rules: gift lines (label
     * contains "100%") count toward subtotal, bonus and IVA and are excluded only from internal
     * taxes, and lines with IVA -1 add no IVA. The total line shows totalPrecie.
     */
    public void showInfoTotal() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_infototal, null);

        TextView preview_total = (TextView) layout.findViewById(R.id.preview_total);
        TextView preview_bonificaporc = (TextView) layout.findViewById(R.id.bonificaporc_txt);
        TextView preview_bonifica = (TextView) layout.findViewById(R.id.preview_bonificaporc);
        TextView preview_items = (TextView) layout.findViewById(R.id.preview_items);
        TextView preview_subtotal = (TextView) layout.findViewById(R.id.preview_subtotal);
        TextView preview_neto = (TextView) layout.findViewById(R.id.preview_neto);
        TextView preview_impinternos = (TextView) layout.findViewById(R.id.preview_impinternos);
        TextView preview_iva_imp = (TextView) layout.findViewById(R.id.preview_iva21_imp);

        double boni = 0;
        // This local endpoint shadows the field: 1 for the first server substring, 2 for two
        // others, 0 otherwise.
        int endpoint = 0;

        String ep = new HelperApp(this).GetServer();

        // For server type 2 the bonus and IVA rows are hidden.
        if (ep.contains("clientealfa")) {
            endpoint = 1;
        } else if (ep.contains("clientebeta") || ep.contains("clientegamma")) {
            endpoint = 2;
            layout.findViewById(R.id.libon).setVisibility(View.GONE);
            layout.findViewById(R.id.li_iva).setVisibility(View.GONE);
        }

        double boni2 = bonifica;
        double subtotal = 0;
        double iva = 0;
        double iminterno = 0;

        for (ProductMinModel producto : items) {

            // A line counts as a gift when its discount label contains "100%".
            boolean isregalo = producto.getDescuentos().contains("100%");
            // Quantity is rounded here, unlike in calcularTotal.
            double c = HelperApp.getRound(Double.parseDouble(producto.getNumber()));
            double p = HelperApp.getRound(Double.parseDouble(producto.getPrice()));
            double dto = HelperApp.getDescuento(p, producto.getDescuento1(), producto.getDescuento2(), producto.getDescuento3());
            subtotal += (p - dto) * c;
            double bon = HelperApp.getRound((p - dto) * (boni2 / 100));
            boni += bon * c;
            // Internal taxes are added only for server type 1 or the demo server, and not for gift
            // lines.
            if ((endpoint == 1 || ep.contains("rwsdemo")) && !isregalo && producto.getImpinternos() != -1) {
                iminterno += HelperApp.getRound(producto.getImpinternos()) * c;
            }
            if (producto.getIva() != -1) {
                iva += HelperApp.getRound(((p - dto - bon) * (producto.getIva() / 100))) * c;
            }
        }
        layout.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);

        // The internal-tax row is shown only when there is a non-zero amount to display.
        if ((endpoint == 1 || ep.contains("rwsdemo")) && (iminterno != 0)) {
            layout.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
            preview_impinternos.setText("$" + HelperApp.getFormatMonto(iminterno));
        }
        double neto = subtotal - boni;

        preview_subtotal.setText("$" + HelperApp.getFormatMonto(subtotal));
        preview_neto.setText("$" + HelperApp.getFormatMonto(neto));
        preview_iva_imp.setText("$" + HelperApp.getFormatMonto(iva));
        preview_items.setText(String.valueOf(items.size()));

        // A zero bonus hides its row; otherwise "%s" in the label is replaced by the percentage.
        if (boni2 == 0) {
            layout.findViewById(R.id.libon).setVisibility(View.GONE);
        } else {
            preview_bonificaporc.setText(preview_bonificaporc.getText().toString().replace("%s", HelperApp.getFormatMonto(boni2)));
            preview_bonifica.setText("$" + HelperApp.getFormatMonto(boni));
        }
        // The total shown is totalPrecie from calcularTotal, not a sum of the rows above.
        preview_total.setText("$" + HelperApp.getFormatMonto(totalPrecie));

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setView(layout);
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Total of one line under the same rules as calcularTotal, using the current bonus; a gift
     * line returns 0. Used by the price comparators.
     */
    public double getTotalItems(ProductMinModel p) {

        double iva = 0;
        double impinternos = 0;
        double subtotal = 0;
        double bonificaprice = 0;

        // With the earlier example, pre 100, dto 20, bonus 10%, IVA 25% and quantity 2, this
        // returns 144 + 36 = 180 when rounding leaves the values unchanged.
        if (p.getDescuento1() != 100.0 && p.getDescuento2() != 100.0 && p.getDescuento3() != 100.0) {
            double pre = HelperApp.getRound(Double.parseDouble(p.getPrice()));
            double dto = HelperApp.getDescuento(pre, p.getDescuento1(), p.getDescuento2(), p.getDescuento3());
            double c = Double.parseDouble(p.getNumber());
            double bon = HelperApp.getRound((pre - dto) * (bonifica / 100));
            if (p.getIva() != -1) {
                double iva_imp = HelperApp.getRound(((pre - dto - bon) * p.getIva()) / 100);
                iva += iva_imp * c;
            }
            if (endpoint && p.getImpinternos() != -1) {
                impinternos += p.getImpinternos() * c;
            }
            subtotal += (pre - dto) * c;
            bonificaprice += bon * c;
        }
        double neto = subtotal - bonificaprice;
        return impinternos + neto + iva;
    }

    /**
     * Any touch on the screen closes the floating sort menu before the event is dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles the four sort buttons: it highlights the pressed one, resets the others' colour and
     * icon, sorts items in place, rebuilds the list and flips that button's direction flag.
     */
    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.sort_numeric:
                floatingcodigo.setColorNormalResId(R.color.colorPrimary);
                floatingdetalle.setColorNormalResId(R.color.colorAccent);
                floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                floatingprecio.setColorNormalResId(R.color.colorAccent);
                floatingprecio.setImageResource(R.mipmap.sort_numeric);
                floatingcantidad.setColorNormalResId(R.color.colorAccent);
                floatingcantidad.setImageResource(R.mipmap.sort_numeric);

                // With reverse_cod false the first click sorts ascending with CODIGO2 and the next
                // click descending with CODIGO.
                if (reverse_cod) {
                    floatingcodigo.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, CODIGO);
                } else {
                    floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, CODIGO2);
                }
                refreshdata();
                // The flag flips after sorting, so the icon set here shows the direction just
                // applied.
                reverse_cod = reverse_cod ? false : true;
                break;
            case R.id.sort_comprobante:
                floatingcantidad.setColorNormalResId(R.color.colorPrimary);
                floatingcodigo.setColorNormalResId(R.color.colorAccent);
                floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                floatingdetalle.setColorNormalResId(R.color.colorAccent);
                floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                floatingprecio.setColorNormalResId(R.color.colorAccent);
                floatingprecio.setImageResource(R.mipmap.sort_numeric);

                if (reverse_cant) {
                    floatingcantidad.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, CANTIDAD);
                } else {
                    floatingcantidad.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, CANTIDAD2);
                }
                refreshdata();
                reverse_cant = reverse_cant ? false : true;
                break;
            case R.id.sort_alphabetic:
                floatingdetalle.setColorNormalResId(R.color.colorPrimary);
                floatingcodigo.setColorNormalResId(R.color.colorAccent);
                floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                floatingprecio.setColorNormalResId(R.color.colorAccent);
                floatingprecio.setImageResource(R.mipmap.sort_numeric);
                floatingcantidad.setColorNormalResId(R.color.colorAccent);
                floatingcantidad.setImageResource(R.mipmap.sort_numeric);

                // reverse_det starts true, so the first detail click sorts descending.
                if (reverse_det) {
                    floatingdetalle.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(items, DETALLE);
                } else {

                    floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(items, DETALLE2);
                }
                refreshdata();
                reverse_det = reverse_det ? false : true;
                break;
            case R.id.sort_importe:
                floatingprecio.setColorNormalResId(R.color.colorPrimary);
                floatingcodigo.setColorNormalResId(R.color.colorAccent);
                floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                floatingdetalle.setColorNormalResId(R.color.colorAccent);
                floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                floatingcantidad.setColorNormalResId(R.color.colorAccent);
                floatingcantidad.setImageResource(R.mipmap.sort_numeric);
                // Price order uses getTotalItems, so the order depends on the bonus at the moment
                // of the click.
                if (reverse_pre) {
                    floatingprecio.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, PRECIO);
                } else {
                    floatingprecio.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, PRECIO2);
                }
                refreshdata();
                reverse_pre = reverse_pre ? false : true;
                break;
        }
    }
}

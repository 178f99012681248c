/*
 * Runs the third screen of the budget wizard. It lists the products handed over by the previous
 * screen and lets the user change each line's quantity and discounts, delete lines, change the
 * global bonification percentage, search and sort, then moves on to Wizard_presupuesto_4_fin or
 * returns the list to the caller. onCreate reads intent extras and local configuration tables,
 * computes the totals and builds the list. Most edits then go through recalcularTotal, which calls
 * calcularTotal and refreshdata to rebuild the adapter. The items list, bonifica and the static
 * Wizard_presupuesto_2_pro.bonificacionsave are the shared state. A timer autosaves the budget
 * while the mode is not "Editar".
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
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives SearchView query callbacks, PrecieDialog button callbacks, per-row callbacks from
 * ProductMinAdapter (setDataItem, setVal, showOptions, onClickContent) and clicks from the four
 * floating sort buttons.
 */
public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, PrecieDialog.OnSimpleDialogListener, ProductMinAdapter.Wizard3Interface, View.OnClickListener {
    private VelocityTracker mVelocityTracker = null;
    /**
     * Counts decimal digits while typing, and is shared by the text watchers of the bonification
     * and quantity dialogs. Each dialog resets it to -1, meaning no decimal point has been seen
     * yet.
     */
    private int count;
    private String inputvalue;
    private ProductMinModel individualproduct;
    /**
     * Grand total: internal taxes plus net plus IVA. calcularTotal recomputes it. totalPrecie_aux
     * keeps the onCreate value, which feeds only the first total label.
     */
    double totalPrecie = 0;
    Toolbar toolbar;
    private EditText userinput;
    private EditText dto;
    private EditText dto2;
    private EditText dto3;
    /**
     * True while selection/delete mode is on. Long presses on rows are ignored while it is set.
     */
    private boolean modoeliminar;
    private View currentView;
    private MenuItem itemsearch;
    private MenuItem itemnext;
    private MenuItem itemdelete;
    private MenuItem itemchackall;
    private MenuItem itemclose;
    private MenuItem itemcuentacorriente;
    /**
     * Set by a confirmed quantity edit or deletion. back() uses it to choose RESULT_OK over
     * RESULT_CANCELED.
     */
    private boolean haschanges;
    /**
     * Holds the most recently created input dialog (bonification or quantity). hideKeyboard works
     * on whichever one this currently points to.
     */
    private AlertDialog adialog;

    private ProductMinAdapter adapter;
    ArrayList<ProductMinModel> items;
    ProgressDialog dialog;
    private UsuarioModel usuario;
    private ClienteModel cliente;
    private PresupuestoModel orderList;
    private String modo;
    /**
     * Global bonification percentage, applied per unit to every non-gift line after its three
     * discounts have been subtracted.
     */
    private double bonifica;
    /**
     * Set by the adapter through setVal. next() enforces the matching mandatory field only when
     * its flag is true and the configuration marks it as required.
     */
    private boolean valadicional;
    private boolean valposicion;
    private boolean valfechaentrega;

    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private boolean isacopio;
    private TextView vbonificacion;
    private TextView vbonificacion2;
    private TextView tvTotal;
    /**
     * True when the server address contains one of two markers. Only then are per-product internal
     * taxes added into the totals.
     */
    private boolean endpoint;
    /**
     * Rows of the "adicproduc" table keyed by column 0, each holding columns 1 to 6 as strings.
     * next() compares element 4 of a row with "1" to decide whether that field is required.
     */
    private HashMap<String, List<String>> mapaadicproduct;
    /**
     * Sum over counted lines of quantity times the per-unit bonification amount. It is shown in
     * vbonificacion2 and passed on to the next screen.
     */
    private double bonificaprice;
    private double subtotal;
    private com.github.clans.fab.FloatingActionButton floatingcodigo;
    private com.github.clans.fab.FloatingActionButton floatingdetalle;
    private com.github.clans.fab.FloatingActionButton floatingprecio;
    private com.github.clans.fab.FloatingActionButton floatingcantidad;
    private com.github.clans.fab.FloatingActionMenu actionMenu;
    /**
     * Per-button sort direction toggles, flipped after each sort. reverse_det starts true, so the
     * first tap on the detail button uses the descending DETALLE comparator, while the other
     * buttons start ascending.
     */
    private boolean reverse_cod;
    private boolean reverse_det = true;
    private boolean reverse_pre;
    private boolean reverse_cant;
    private double iva;
    private double impinternos;
    private HelperApp helperApp;
    private static String CLASE;
    /**
     * Autosave delay in milliseconds, used both for the first post in onResume and for each
     * reschedule inside the runnable.
     */
    private static int countsave = 3000;
    private String count_items;
    double totalPrecie_aux;
    /**
     * Becomes 1 once the user confirms a new bonification. Otherwise it is copied from the loaded
     * budget, or stays 0 for a new one.
     */
    private int modifbonifica = 0;
    /**
     * Incremented on each confirmed quantity edit. count_items holds its text form after the first
     * edit and the item count before that.
     */
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<String>();
    /**
     * Flag string whose characters at positions 9 and 10 are compared with "1". The default has
     * five characters, so the code-sort button stays hidden unless the CAJAPRODUCTO setting
     * supplies at least 11.
     */
    private String cajaproducto = "11100";
    /**
     * Filled from the CAJAPETIQUETA setting by splitting on "-" and passed to the adapter. It
     * stays null when that setting is absent.
     */
    private String etiquetas[];
    private SearchView searchView;
    private MenuItem sort_action;

    /**
     * Cycles through 1 to 4 inside the autosave runnable. The value 4 turns on the last argument
     * of saveReporte.
     */
    private int countshowmsj = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_3_det);

        // Lowercased short class name, stored statically and passed to saveReporte to tag
        // autosaved reports.
        CLASE = getComponentName().getShortClassName().toLowerCase();

        Intent i = getIntent();
        // The caller must supply "cliente", "usuario", "mode" and "productos min". "presupuesto"
        // may be absent, leaving orderList null for a new budget.
        cliente = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        modo = i.getStringExtra("mode");

        items = i.getParcelableArrayListExtra("productos min");
        orderList = i.getParcelableExtra("presupuesto");

        this.helperApp = new HelperApp(Wizard_presupuesto_3_det.this);
        // Identifies the client for autosave: the identificador, or the idweb when the
        // identificador is the empty string.
        this.idcliente = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        // Installs the toolbar as the action bar so the options menu inflated in
        // onCreateOptionsMenu appears on it.
        SetBack();
        this.valadicional = false;
        this.valposicion = false;
        this.valfechaentrega = false;
        this.haschanges = false;
        this.modoeliminar = false;

        TextView mensaje = (TextView) findViewById(R.id.mensaje);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Each appconfig row carries a JSON object in column 1 with "campo" and "valor". Four keys
        // are recognised here. A row with bad JSON or a missing key throws JSONException and is
        // skipped after its stack trace is printed.
        Cursor cursor = databaseHelper.GetAll("appconfig");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject json = new JSONObject(cursor.getString(1));
                        if (json.getString("campo").equals("CAJAPRODUCTO")) {
                            cajaproducto = json.getString("valor");
                        }
                        if (json.getString("campo").equals("CAJAPETIQUETA")) {
                            this.etiquetas = json.getString("valor").split("-");
                        }
                        if (json.getString("campo").equals("CLIENTE")) {
                            // Stored lowercased and later passed to the adapter and to
                            // HelperApp.getFechaEntrega when a quantity changes.
                            tipocliente = json.getString("valor").toLowerCase();
                        }
                        if (json.getString("campo").equals("MJEPRESUPUESTO")) {
                            // The message banner is shown only when the MJEPRESUPUESTO setting
                            // exists. Otherwise it keeps its layout visibility.
                            mensaje.setVisibility(View.VISIBLE);
                            mensaje.setText(json.getString("valor"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        floatingcodigo = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingdetalle = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingprecio = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_importe);
        floatingcantidad = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.sort_comprobante);

        // Hides all seven filter views. On this screen the list is narrowed only by the search box
        // and reordered only by the sort buttons.
        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);

        // The code-sort button stays only if cajaproducto has 11 or more characters and position 9
        // or position 10 is "1". Shorter strings, including the default, hide it.
        if (cajaproducto.length() < 11 || (!cajaproducto.substring(9, 10).equals("1") && !cajaproducto.substring(10, 11).equals("1"))) {
            floatingcodigo.setVisibility(View.GONE);
        }
        // Price and quantity sorting are offered regardless of configuration.
        floatingprecio.setVisibility(View.VISIBLE);
        floatingcantidad.setVisibility(View.VISIBLE);

        floatingcodigo.setOnClickListener(this);
        floatingdetalle.setOnClickListener(this);
        floatingprecio.setOnClickListener(this);
        floatingcantidad.setOnClickListener(this);

        // Detail sorting starts highlighted with colorPrimary and an ascending icon. The other
        // buttons keep their layout colours until one is tapped.
        floatingcodigo.setImageResource(R.mipmap.sort_numeric);
        floatingdetalle.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingprecio.setImageResource(R.mipmap.sort_numeric);
        floatingcantidad.setImageResource(R.mipmap.sort_numeric);
        floatingdetalle.setColorNormalResId(R.color.colorPrimary);
        // With "1" at position 9 the label reads "Ordenar por código"; otherwise it reads "código
        // alfa". The default "11100" is too short, so it gets the alfa label while its button
        // stays hidden.
        floatingcodigo.setLabelText(cajaproducto.length() > 9 && cajaproducto.substring(9, 10).equals("1") ? "Ordenar por código" : "Ordenar por código alfa");
        floatingdetalle.setLabelText("Ordenar por detalle");
        floatingprecio.setLabelText("Ordenar por precio");
        floatingcantidad.setLabelText("Ordenar por cantidad");

        // Closing the floating menu also hides it. The sort action in onOptionsItemSelected makes
        // it visible and opens it again.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (!opened) {
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        tvTotal = (TextView) findViewById(R.id.tvTotal);

        this.vbonificacion = (TextView) findViewById(R.id.bonificacion);
        this.vbonificacion2 = (TextView) findViewById(R.id.bonificacion2);
        ImageView ic_editar = (ImageView) findViewById(R.id.ic_editar);
        ImageView ic_info = (ImageView) findViewById(R.id.ic_info);
        ImageView ic_info2 = (ImageView) findViewById(R.id.ic_info2);

        ic_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoBonificacion();
            }
        });

        ic_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoTotal();
            }
        });

        // A bonification permission of "0" hides the whole bonification row. The edit icon
        // listener separately demands "1" before opening the dialog.
        if (usuario.getPermisos().isP_pedidos_bonificacion().equals("0")) {
            findViewById(R.id.lboni1).setVisibility(View.GONE);
        }
        this.bonifica = 0;
        // Priority for the starting percentage: a nonzero value saved statically by the previous
        // screen, then the loaded budget's value, then the client's. The chosen value is written
        // back to the static field only in the second case.
        try {
            if (Wizard_presupuesto_2_pro.bonificacionsave != 0) {
                this.bonifica = Wizard_presupuesto_2_pro.bonificacionsave;
                if (orderList != null) {
                    modifbonifica = orderList.getModifbonifica();
                }
            } else {
                if (orderList != null) {
                    this.bonifica = Double.parseDouble(orderList.getBonifica());
                    modifbonifica = orderList.getModifbonifica();
                } else {
                    this.bonifica = Double.parseDouble(cliente.getBonifica());
                }
                Wizard_presupuesto_2_pro.bonificacionsave = this.bonifica;
            }
        } catch (Exception e) {
            Log.e("Wizard3", "No se pudo convertir a interger bonifica");
        }
        this.impinternos = 0;
        this.iva = 0;
        this.subtotal = 0;
        this.bonificaprice = 0;
        // Both HelperApp instances read the same server setting. The flag decides whether internal
        // taxes count in every total computed by this class.
        this.endpoint = new HelperApp(Wizard_presupuesto_3_det.this).GetServer().contains("clienteuno") || new HelperApp(this).GetServer().contains("rwsdemo");

        mapaadicproduct = new HashMap<String, List<String>>();
        // Loads the per-product extra field configuration. A row that throws while being read is
        // dropped silently, so a missing key later makes next() treat that field as not required.
        cursor = databaseHelper.GetAll("adicproduc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        List<String> lista = new ArrayList<String>();
                        lista.add(cursor.getString(1));
                        lista.add(cursor.getString(2));
                        lista.add(cursor.getString(3));
                        lista.add(cursor.getString(4));
                        lista.add(cursor.getString(5));
                        lista.add(cursor.getString(6));
                        mapaadicproduct.put(cursor.getString(0), lista);
                    } catch (Exception ex) {
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Skips any line with a discount of exactly 100 (a gift). Worked case: price 100, discount
        // amount 20, bonifica 10, IVA 25, quantity 2 gives bon = 8 and iva_imp = (100 − 20 − 8) ×
        // 25 / 100 = 18. The line then adds subtotal 160, bonification 16 and IVA 36, so neto =
        // 144 and total = 180 before internal taxes.
        for (ProductMinModel p : items) {
            if (p.getDescuento1() != 100 && p.getDescuento2() != 100 && p.getDescuento3() != 100) {
                // The unit price is rounded first. The value from getDescuento is treated as an
                // amount subtracted from that price, not as a percentage.
                double pre = HelperApp.getRound(Double.parseDouble(p.getPrice()));
                double dto = HelperApp.getDescuento(pre, p.getDescuento1(), p.getDescuento2(), p.getDescuento3());
                double c = Double.parseDouble(p.getNumber());
                double bon = HelperApp.getRound((pre - dto) * ((bonifica) / 100));
                // Internal taxes are a per-unit amount multiplied by quantity, without rounding.
                // The value -1 means the product has none.
                if (endpoint) {
                    if (p.getImpinternos() != -1) {
                        impinternos += c * p.getImpinternos();
                    }
                }
                // IVA is computed per unit on the price left after discount and bonification,
                // rounded, and then multiplied by quantity. The value -1 means no IVA.
                if (p.getIva() != -1) {
                    double iva_imp = HelperApp.getRound((pre - dto - bon) * p.getIva() / 100);
                    this.iva += c * iva_imp;
                }
                subtotal += c * (pre - dto);
                bonificaprice += c * bon;
            }
        }
        // Bonification is subtracted before taxes, so neto already excludes it. Internal taxes and
        // IVA are added on top.
        double neto = subtotal - bonificaprice;
        totalPrecie = impinternos + neto + iva;
        totalPrecie_aux = totalPrecie;
        // Labels use the values from this first pass. Later changes refresh them through
        // recalcularTotal.
        vbonificacion.setText(HelperApp.verificarDecimal(String.valueOf(bonifica)) + "%");
        vbonificacion2.setText("$" + HelperApp.getFormatMonto(bonificaprice));
        tvTotal.setText("$" + HelperApp.getFormatMonto(totalPrecie_aux));
        this.count_items = String.valueOf(items.size());

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        // Only long press does anything here; tap and fling are empty. Taps and row options are
        // handled through the adapter callbacks onClickContent and showOptions.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
                // Ignored in delete mode, so the quantity/delete menu cannot open while rows are
                // being selected.
                if (!modoeliminar) {
                    currentView = view;
                    individualproduct = null;
                    TextView identifier = (TextView) view.findViewById(R.id.identificador);

                    // Matches the row by the text of its identificador view against each product's
                    // identificador. It takes the first product whose name and identifier are
                    // non-null. individualproduct stays null when nothing matches.
                    String identifierValue = identifier.getText().toString();
                    for (ProductMinModel d : items) {
                        if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                            individualproduct = d;
                            break;
                        }
                    }

                    // Two options, edit quantity and delete. The second label has "Pedido"
                    // replaced so it refers to the budget.
                    String[] arrayOptions = new String[]{
                            getString(R.string.dialog_resumen_productos_item1),
                            getString(R.string.dialog_resumen_productos_item2).replace("Pedido", "Presupuesto")};

                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Wizard_presupuesto_3_det.this);
                    alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(Wizard_presupuesto_3_det.this, null, 0))
                            .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichSup) {
                                    switch (whichSup) {
                                        case 0: {
                                            TextView cant = (TextView) currentView.findViewById(R.id.card_number);
                                            String c = cant.getText().toString();
                                            // The quantity label is expected to start with "(" and
                                            // contain ")". The text between them is taken, so
                                            // "(2.5) ..." yields "2.5".
                                            c = c.substring(1, c.indexOf(")"));
                                            showSetCantidad(c, individualproduct.getIdentificador(), individualproduct.getName(), String.valueOf(individualproduct.getDescuento1()), String.valueOf(individualproduct.getDescuento2()), String.valueOf(individualproduct.getDescuento3()), individualproduct.getIsNew(), individualproduct.getGrupoDto());
                                            break;
                                        }
                                        default: {
                                            showEliminar(individualproduct, position);
                                            break;
                                        }
                                    }
                                }
                            });

                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }

            @Override
            public void onFling(View view, int position) {
            }

        }));
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);
        // The last row gets a 200 dp bottom gap and the first row a 10 px top gap. With a single
        // row both checks match, and the second wins: top 10, bottom 0.
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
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

        // Builds the first adapter over items. Later refreshes replace it rather than updating it.
        refreshdata();

        ic_editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current label text without its "%" suffix as the starting value. For
                // example, "12.5%" becomes "12.5".
                if (usuario.getPermisos().isP_pedidos_bonificacion().equals("1")) {
                    showDialogBonificacion(vbonificacion.getText().toString().split("%")[0]);
                } else {
                    Toast.makeText(Wizard_presupuesto_3_det.this, "No posee los permisos para modificar la bonificación", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A "pantalla" extra of 2 skips straight to the final screen once setup is done, subject
        // to the mandatory field check in next().
        if (i.getIntExtra("pantalla", 0) == 2) {
            this.next();
        }
    }

    /**
     * Recomputes subtotal, bonification, IVA, internal taxes and total from items and bonifica,
     * using the same rules as the loop in onCreate. It also rebuilds each counted line's discount
     * label. Gift lines are skipped and keep their previous label. It does not touch any view.
     */
    public void calcularTotal() {
        this.bonificaprice = 0;
        this.totalPrecie = 0;
        this.iva = 0;
        this.subtotal = 0;
        this.bonificaprice = 0;
        this.impinternos = 0;
        // Advanced for every item, skipped ones included, so items.set writes back to the same
        // index the loop is visiting.
        Integer positionArray = 0;
        for (ProductMinModel p : items) {
            if (p.getDescuento1() != 100 && p.getDescuento2() != 100 && p.getDescuento3() != 100) {
                double pre = HelperApp.getRound(Double.parseDouble(p.getPrice()));
                double dto = HelperApp.getDescuento(pre, p.getDescuento1(), p.getDescuento2(), p.getDescuento3());
                double c = Double.parseDouble(p.getNumber());
                double bon = HelperApp.getRound((pre - dto) * ((bonifica) / 100));
                if (p.getIva() != -1) {
                    double iva_imp = HelperApp.getRound((pre - dto - bon) * p.getIva() / 100);
                    this.iva += c * iva_imp;
                }

                if (endpoint) {
                    if (p.getImpinternos() != -1) {
                        impinternos += c * p.getImpinternos();
                    }
                }

                subtotal += c * (pre - dto);
                bonificaprice += c * bon;

                // The label starts with the discount amount. The first nonzero percentage follows
                // " | " and each later one follows "+". Discounts 10, 0, 5 give "$amount |
                // 10%+5%", and 0, 0, 7 give "$amount | 7%".
                String descu = "$" + HelperApp.getFormatMonto(dto) +
                        (p.getDescuento1() == 0 ? "" : " | " + HelperApp.getFormatMonto(p.getDescuento1()) + "%") +
                        (p.getDescuento2() == 0 ? "" : (p.getDescuento1() == 0 ? " | " : "+") + HelperApp.getFormatMonto(p.getDescuento2()) + "%") +
                        (p.getDescuento3() == 0 ? "" : ((p.getDescuento1() == 0
                                && p.getDescuento2() == 0) ? " | " : "+") + HelperApp.getFormatMonto(p.getDescuento3()) + "%");
                p.setDescuentos(descu);
                items.set(positionArray, p);
            }
            positionArray++;
        }
        double neto = subtotal - bonificaprice;
        totalPrecie = impinternos + neto + iva;
    }

    /**
     * Asks for a new global bonification between 0 and 100, starting from the given text. The
     * positive button is rewired after the dialog shows, so invalid input keeps the dialog open. A
     * changed value needs a second confirmation before recalcularTotal applies it.
     */
    public void showDialogBonificacion(String bonifica) {
        final AlertDialog.Builder builder;
        View textenter = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarbonificacion, null);

        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        desc.setText("(" + (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + ") " + cliente.getName());
        final EditText boni = (EditText) textenter.findViewById(R.id.boni);
        TextView info = (TextView) textenter.findViewById(R.id.info);
        info.setText(getString(R.string.txt_bonificacion).replace("pedido", "presupuesto"));

        // The min/max filter caps the field at 100. A later setFilters call in either listener
        // replaces this whole filter array.
        boni.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        boni.setText(bonifica);
        boni.selectAll();

        builder = new AlertDialog.Builder(this);
        final Wizard_presupuesto_3_det b = this;
        // Starts the shared decimal counter as "no point yet" for this dialog's watcher.
        count = -1;
        boni.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Locks the length once two decimals exist. Trace: "5." sets count to 0 then 1, "5.2"
            // raises it to 2, and "5.25" sees 2, fixes the max length at 4 and raises it to 3.
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = boni.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                // This array holds only the length filter, so from here on the 0
                                // to 100 limit depends on the check below.
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                boni.setFilters(fArray);
                            }
                            count++;
                        }
                    }
                    String txt = boni.getText().toString();
                    // A lone "." (typed into a field emptied after the length lock) reads as 0.
                    if (txt.equals(".")) txt = "0";
                    // Drops the last character when the value passes 100. Typing "101" leaves
                    // "10", selected for overwrite.
                    if (Double.parseDouble(txt) > 100) {
                        boni.setText(txt.substring(0, boni.length() - 1));
                        boni.selectAll();
                    }
                }
            }
        });

        // On delete, the counter steps back and the length lock becomes getMaxEms(). If the
        // current text ends with ".", the counter is set to 1 so the next digit continues the
        // decimal count.
        boni.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((keyCode == KeyEvent.KEYCODE_DEL) && !(boni.getText().toString().isEmpty())) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(boni.getMaxEms());
                    boni.setFilters(fArray);
                    String str = boni.getText().toString();
                    if (str.charAt(str.length() - 1) == '.') {
                        count = 1;
                    }
                }
                return false;
            }
        });

        builder.setView(textenter).setTitle("Ingresar Bonificación");
        // Left empty because the real handler is installed in onShow. A listener set here would
        // dismiss the dialog on any click.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                b.hideKeyboard();
            }
        });

        adialog = builder.create();
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = adialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stays true only if parsing throws, for example on empty text, so the
                        // toast appears only for unparseable input.
                        boolean show = true;
                        try {
                            double b = Double.parseDouble(boni.getText().toString());

                            show = false;
                            // Compares text, not numbers. Unchanged text just closes the dialog,
                            // while "10" against an original "10.0" counts as a change and asks
                            // for confirmation.
                            if (bonifica.equals(boni.getText().toString())) {
                                adialog.dismiss();
                                hideKeyboard();
                            } else {
                                AlertDialog.Builder a = new AlertDialog.Builder(Wizard_presupuesto_3_det.this);
                                a.setMessage("¿Confirma la nueva bonificación establecida?");
                                a.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Applies the value as a user change (modifbonifica
                                        // becomes 1). despintar then clears any selection and
                                        // leaves delete mode.
                                        recalcularTotal(b, true);
                                        adialog.dismiss();
                                        hideKeyboard();
                                        despintar();
                                    }
                                });
                                a.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Declining closes the input dialog as well, discarding
                                        // the typed value.
                                        adialog.cancel();
                                        hideKeyboard();
                                    }
                                });
                                AlertDialog d = a.create();
                                d.show();
                            }
                        } catch (Exception e) {
                            Log.e("Wizard3", "No se pudo convertir a entero");
                        }

                        if (show) {
                            Toast.makeText(Wizard_presupuesto_3_det.this, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Forces the soft keyboard open. Being non-cancelable, the dialog closes only through its
        // buttons.
        adialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        adialog.setCancelable(false);
        adialog.show();
        TextView message = (TextView) adialog.findViewById(android.R.id.message);
        message.setTypeface(new HelperApp(Wizard_presupuesto_3_det.this).getFontText());
    }

    /**
     * Acts on adialog, so it must run after a dialog has been created. It affects whichever dialog
     * was created last.
     */
    public void hideKeyboard() {
        adialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * With fromchange true it adopts the new percentage and marks it as modified. In every case it
     * recomputes totals, refreshes the labels, rebuilds the adapter and stores the percentage
     * statically for the previous screen.
     */
    public void recalcularTotal(double bonificacionnueva, boolean fromchange) {

        if (fromchange) {
            this.bonifica = bonificacionnueva;
            modifbonifica = 1;
        }
        calcularTotal();
        // Shows the argument rather than the field. Callers passing fromchange false hand in
        // this.bonifica, so the two agree.
        vbonificacion.setText(HelperApp.verificarDecimal(String.valueOf(bonificacionnueva)) + "%");
        vbonificacion2.setText("$" + HelperApp.getFormatMonto(this.bonificaprice));
        tvTotal.setText("$" + HelperApp.getFormatMonto(totalPrecie));
        // A new adapter is needed because the adapter receives bonifica as a constructor argument.
        refreshdata();
        Wizard_presupuesto_2_pro.bonificacionsave = bonificacionnueva;
    }

    /**
     * Blocks navigation if any product lacks a field that is both reported as validated by the
     * adapter and flagged "1" in the configuration. Otherwise it starts the final screen with the
     * items, totals and bonification data.
     */
    private void next() {
        boolean checkadicional = valadicional && mapaadicproduct.containsKey("adicional1") && mapaadicproduct.get("adicional1").get(4).equals("1");
        boolean checkposicion = valposicion && mapaadicproduct.containsKey("posicion") && mapaadicproduct.get("posicion").get(4).equals("1");
        boolean checkfechaentrega = valfechaentrega && mapaadicproduct.containsKey("fechaentrega") && mapaadicproduct.get("fechaentrega").get(4).equals("1");
        boolean showmsj = false;
        // Stops at the first offending product, because one missing field is enough to block
        // navigation.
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
            // The product list goes out under "productsMin", not the "productos min" key read in
            // onCreate. The total is sent as formatted text, not as a number.
            Intent intent = new Intent(this, Wizard_presupuesto_4_fin.class);
            intent.putParcelableArrayListExtra("productsMin", items);
            intent.putExtra("cliente", this.cliente);
            intent.putExtra("usuario", this.usuario);
            intent.putExtra("mode", modo);
            intent.putExtra("presupuesto", orderList);
            intent.putExtra("total", HelperApp.getFormatMonto(totalPrecie));
            intent.putExtra("items", String.valueOf(items.size()));
            intent.putExtra("bonifica", this.bonifica);
            intent.putExtra("bonificaprice", this.bonificaprice);
            intent.putExtra("modifbonifica", modifbonifica);
            // Forwards the incoming "pantalla" value, defaulting to 0, so the final screen sees
            // the same entry mode.
            intent.putExtra("pantalla", this.getIntent().getIntExtra("pantalla", 0));
            startActivity(intent);
        }
    }

    /**
     * Returns the current lines converted to ProductModel whether or not anything changed. Only
     * the result code tells the caller if edits happened. A null items list yields an empty list.
     */
    private void back() {
        Intent i = new Intent();
        ArrayList<ProductModel> aux = new ArrayList<ProductModel>();
        for (int iCont = 0; (items != null && iCont < items.size()); iCont++) {
            aux.add(ProductMinModel.ConvertToProductModel(items.get(iCont)));
        }
        i.putParcelableArrayListExtra("productos", aux);
        if (haschanges) {
            setResult(android.app.Activity.RESULT_OK, i);
        } else {
            setResult(android.app.Activity.RESULT_CANCELED, i);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPossitiveButtonClick(String newCant) {
        TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTotal.setText(newCant);
        tvTotal.setTextColor(Color.BLUE);
    }

    @Override
    public void onNegativeButtonClick() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        // The current-account entry is visible only with that permission.
        this.itemcuentacorriente = menu.findItem(R.id.action_cuentacorriente).setVisible(this.usuario.getPermisos().isP_eclientes_cuentacorriente());
        this.itemsearch = menu.findItem(R.id.action_search);
        this.itemnext = menu.findItem(R.id.action_next);
        this.itemdelete = menu.findItem(R.id.action_delete);
        this.itemclose = menu.findItem(R.id.action_close);
        this.itemchackall = menu.findItem(R.id.action_checkall);
        this.sort_action = menu.findItem(R.id.action_sort).setVisible(true);
        this.searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        final List<ProductMinModel> filteredModelList = filterSearch(items, query);
        adapter.animateTo(filteredModelList);
        recycler.scrollToPosition(0);
        return true;
    }

    /**
     * The query, the name and the code are lowercased, so the match ignores case.
     */
    public List<ProductMinModel> filterSearch(List<ProductMinModel> models, String query) {
        query = query.toLowerCase();

        final List<ProductMinModel> filteredModelList = new ArrayList<>();
        for (ProductMinModel model : models) {
            final String name = model.getName().toLowerCase();
            final String code = model.getIdentificador().toLowerCase();
            // An empty query matches every product, because any string contains "".
            if (name.contains(query) || code.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort: {
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            }
            case R.id.action_cuentacorriente: {
                Intent intent = new Intent(Wizard_presupuesto_3_det.this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", this.cliente);
                intent.putExtra("usuario", this.usuario);
                startActivity(intent);
                break;
            }
            case R.id.action_close: {
                despintar();
                break;
            }
            case R.id.action_delete: {
                eliminarSeleccionados();
                break;
            }
            case R.id.action_next: {
                next();
                break;
            }
            case R.id.action_checkall: {
                pintar();
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The navigation arrow runs the same back() as the hardware back key, so both return the
     * product list to the caller.
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Presup.");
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
     * Opens the quantity dialog for one product, prefilled with its current quantity and three
     * discounts. Changing the quantity refills the discounts from the database. The positive
     * button accepts only quantities of 0.1 or more and passes the values to
     * onPossitiveButtonClick2.
     */
    public void showSetCantidad(String cantanterior, String codigo, String descipcion, String descu, String descu2, String descu3, boolean isnew, final String grupo) {

        final AlertDialog.Builder builder;
        View textenter = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);
        String cod;
        TextView desc = (TextView) textenter.findViewById(R.id.descripcion);
        // Shows only the part of the identifier before the first underscore. "1234_2" is shown as
        // "1234".
        if (codigo.contains("_")) {
            cod = codigo.substring(0, codigo.indexOf("_"));
        } else {
            cod = codigo;
        }
        desc.setText("(" + cod + ") " + descipcion);
        userinput = (EditText) textenter.findViewById(R.id.cantidad);
        dto = (EditText) textenter.findViewById(R.id.dto);
        dto2 = (EditText) textenter.findViewById(R.id.dto2);
        dto3 = (EditText) textenter.findViewById(R.id.dto3);
        TextView tipo = (TextView) textenter.findViewById(R.id.tipo);
        userinput.setText(cantanterior);
        if (isnew) {
            tipo.setVisibility(View.VISIBLE);
            tipo.setText("Producto Duplicado");
            // Checks the discount text for the substring "100", so "100.0" marks the duplicate as
            // a gift.
            if (descu.contains("100") || descu2.contains("100") || descu3.contains("100")) {
                tipo.setText("Producto Duplicado | REGALO");
            }
        }
        userinput.requestFocus();
        userinput.selectAll();
        dto.setText(descu);
        dto2.setText(descu2);
        dto3.setText(descu3);

        // Without discount permission the discount fields are hidden, but their contents are still
        // read when the dialog is confirmed.
        if (usuario.getPermisos().isP_pedidos_descuento().equals("0")) {
            textenter.findViewById(R.id.descuentos_view).setVisibility(View.GONE);
        }

        // Resets the shared decimal counter for this dialog's watcher.
        count = -1;
        userinput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Uses the same two-decimal lock as the bonification dialog. Every change then reloads
            // the three discount fields for the new quantity, which overwrites any manual edits
            // made before it.
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = userinput.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                userinput.setFilters(fArray);
                            }
                            count++;
                        }
                    }
                    verificar100_v2(false, str, grupo);
                } else {
                    // Empty text is treated as quantity 0, which sets all three discount fields to
                    // 0.0.
                    verificar100_v2(false, "0", grupo);
                }
            }
        });
        // Every key event, not only delete, triggers a discount reload from the text present when
        // the event arrives.
        userinput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String str = userinput.getText().toString();
                if ((keyCode == KeyEvent.KEYCODE_DEL) && !(str.isEmpty())) {
                    count--;
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(userinput.getMaxEms());
                    userinput.setFilters(fArray);
                    if (str.charAt(str.length() - 1) == '.') {
                        count = 1;
                    }
                }
                verificar100_v2(false, str, grupo);
                return false;
            }
        });

        // From Lollipop onward the dialog uses the platform Material light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setView(textenter).setTitle("Ingresar Cantidad");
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
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = adialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Text that does not parse leaves valor at 0, so it fails the same check
                        // as an empty field or a quantity below 0.1. For example, "0.05" is
                        // rejected.
                        inputvalue = userinput.getText().toString();
                        double valor = 0;
                        try {
                            valor = Double.parseDouble(inputvalue);
                        } catch (NumberFormatException e) {
                        }
                        if (!(inputvalue.isEmpty()) && !(valor < 0.1)) {

                            double desc1 = 0;
                            double desc2 = 0;
                            double desc3 = 0;

                            // Parses the discounts in order. If one fails, the ones before it keep
                            // their values and the rest stay 0.
                            try {
                                desc1 = Double.parseDouble(dto.getText().toString());
                                desc2 = Double.parseDouble(dto2.getText().toString());
                                desc3 = Double.parseDouble(dto3.getText().toString());
                            } catch (Exception ex) {

                            }
                            // Recorded before applying, so back() will report RESULT_OK
                            // afterwards.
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
        TextView message = (TextView) adialog.findViewById(android.R.id.message);
        message.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Fills the three discount fields for a quantity. Zero gives all zeros. Otherwise, unless ini
     * is true, it uses the client/group/quantity lookup from DatabaseHelper.getDescuentos. Text
     * that does not parse, or a lookup that fails, also zeroes them.
     */
    public void verificar100_v2(boolean ini, String cant, String grupo) {
        try {
            double cantidad = Double.parseDouble(cant);
            if (cantidad == 0) {
                dto.setText(String.valueOf(0.0));
                dto2.setText(String.valueOf(0.0));
                dto3.setText(String.valueOf(0.0));
            } else {
                if (!ini) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                    double desc[] = databaseHelper.getDescuentos(cliente, grupo, cantidad);
                    dto.setText(String.valueOf(desc[0]));
                    dto2.setText(String.valueOf(desc[1]));
                    dto3.setText(String.valueOf(desc[2]));
                }
            }

        } catch (Exception ex) {
            Log.e("Wizard2", "verificar100_v2: " + ex.toString());
            dto.setText(String.valueOf(0.0));
            dto2.setText(String.valueOf(0.0));
            dto3.setText(String.valueOf(0.0));
        }
    }

    /**
     * Applies a confirmed quantity and discounts to the product shown in currentView, found by
     * identifier. It updates the product's manual-discount marker and delivery date, then
     * recalculates and redraws. Nothing changes if no product matches.
     */
    public void onPossitiveButtonClick2(String newCant, double dto1, double dto2, double dto3) {
        TextView identifier = (TextView) currentView.findViewById(R.id.identificador);
        String identifierValue = identifier.getText().toString();

        Integer positionArray = 0;
        for (ProductMinModel d : items) {
            if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                try {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
                    // Looks up the discounts the database would give for the new quantity. If they
                    // equal the entered ones, the line counts as not manually discounted and its
                    // marker is hidden.
                    double desc[] = databaseHelper.getDescuentos(cliente, d.getGrupoDto(), Double.parseDouble(newCant));
                    if (desc[0] == dto1 && desc[1] == dto2 && desc[2] == dto3) {
                        d.setModifDto(0);
                        currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    } else {
                        d.setModifDto(1);
                        currentView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                contador_item++;
                count_items = String.valueOf(contador_item);
                // Compares stock with the new quantity before it is stored. Stock "5" with
                // quantity "3" gives true. The result, the client type and the replenishment time
                // feed getFechaEntrega.
                boolean z = (Double.parseDouble(d.getStock()) >= Double.parseDouble(newCant));
                d.setNumber(newCant);
                d.setDescuento1(dto1);
                d.setDescuento2(dto2);
                d.setDescuento3(dto3);
                d.setFechaentrega(HelperApp.getFechaEntrega(tipocliente, d.getTiempo_rep(), z));
                items.set(positionArray, d);
                // Recalculates with the unchanged bonification, which also rebuilds the adapter so
                // the edited row is redrawn.
                recalcularTotal(this.bonifica, false);
                break;
            }

            positionArray++;
        }
    }

    /**
     * Asks for confirmation, then removes the product object from items. Removing the last line
     * leaves the screen through back(), which reports RESULT_OK because haschanges is already set.
     */
    public void showEliminar(final ProductMinModel p, final int pos) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Confirmación", 0));
        dialogo1.setMessage("¿Desea eliminar este producto del presupuesto?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                haschanges = true;
                items.remove(p);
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
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Replaces the adapter with a new one built from the current items and settings, then
     * collapses an expanded search box. Any active filter is dropped along with it.
     */
    public void refreshdata() {
        this.adapter = new ProductMinAdapter(this, this.items, cajaproducto, this.etiquetas, bonifica, this.endpoint, this.mapaadicproduct, this.tipocliente, usuario, cliente, false);
        recycler.removeAllViews();
        recycler.setAdapter(adapter);

        // setIconified(true) is called twice because a single call on a search box with text only
        // clears the query.
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                searchView.setIconified(true);
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so the autosave runnable runs on that same
     * thread.
     */
    private Handler handler = new Handler();
    // Autosaves the budget periodically while not in edit mode
    private Runnable runnable = new Runnable() {
        public void run() {
            // With no lines nothing is saved, but the runnable still reschedules itself at the
            // end.
            if (items.size() != 0) {
                // The counter runs 1, 2, 3, 4 and then wraps to 1, so the flag passed to
                // saveReporte is true on every fourth save.
                if (countshowmsj == 4) {
                    countshowmsj = 1;
                } else {
                    countshowmsj++;
                }
                // Creates a budget model if none was supplied, then copies in the current lines,
                // bonification and modification flag before each save.
                if (orderList == null) {
                    orderList = new PresupuestoModel();
                }
                orderList.setProductMinModel(items.toArray(new ProductMinModel[items.size()]));
                orderList.setBonifica(String.valueOf(bonifica));
                orderList.setModifbonifica(modifbonifica);
                helperApp.saveReporte("presupuesto", orderList, CLASE, idcliente, usuario.getIdentificador(), (countshowmsj == 4));
            }
            // Reschedules itself, so saving continues every countsave milliseconds until onPause
            // removes the callback.
            handler.postDelayed(this, countsave);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (!modo.equals("Editar")) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!modo.equals("Editar")) {
            handler.postDelayed(runnable, countsave);
        }
    }

    @Override
    public void setDataItem(int pos, int tipo, String data) {
        switch (tipo) {
            case 0: {
                items.get(pos).setAdicional1(data);
                break;
            }
            case 1: {
                items.get(pos).setPosicion(data);
                break;
            }
            case 2: {
                items.get(pos).setFechaentrega(data);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setVal(boolean val, int tipo) {
        switch (tipo) {
            case 0: {
                this.valadicional = val;
                break;
            }
            case 1: {
                this.valposicion = val;
                break;
            }
            case 2: {
                this.valfechaentrega = val;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showOptions(View view, final ProductMinModel p, final int position) {
        currentView = view;
        individualproduct = p;

        String[] arrayOptions = new String[]{
                getString(R.string.dialog_resumen_productos_item0),
                getString(R.string.dialog_resumen_productos_item1),
                getString(R.string.dialog_resumen_productos_item2)
        };

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(this, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichSup) {
                        switch (whichSup) {
                            case 0: {
                                // Delete mode follows this product's new selection state. The
                                // adapter is notified in place rather than rebuilt.
                                p.setSeleccionado(p.isSeleccionado() ? false : true);
                                adapter.notifyDataSetChanged();
                                modoEliminar(p.isSeleccionado());
                                break;
                            }
                            case 1: {
                                TextView cant = (TextView) currentView.findViewById(R.id.card_number);
                                String c = cant.getText().toString();
                                c = c.substring(1, c.indexOf(")"));
                                showSetCantidad(c, individualproduct.getIdentificador(), individualproduct.getName(), String.valueOf(individualproduct.getDescuento1()), String.valueOf(individualproduct.getDescuento2()), String.valueOf(individualproduct.getDescuento3()), individualproduct.getIsNew(), individualproduct.getGrupoDto());
                                break;
                            }
                            case 2: {
                                showEliminar(individualproduct, position);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Swaps the toolbar between normal actions and delete/close/check-all. It needs the menu items
     * stored by onCreateOptionsMenu.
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
     * Marks every line selected and redraws in place, without changing the delete mode state.
     */
    private void pintar() {
        for (int i = 0; i < this.items.size(); i++) {
            items.get(i).setSeleccionado(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every selection, rebuilds the adapter and restores the normal toolbar.
     */
    private void despintar() {
        for (int i = 0; i < this.items.size(); i++) {
            items.get(i).setSeleccionado(false);
        }
        refreshdata();
        modoEliminar(false);
    }

    /**
     * After confirmation, deletes every selected line. An emptied list leaves the screen through
     * back(); otherwise the totals are recalculated and delete mode ends.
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
                // Iterates over a copy so lines can be removed from items without breaking the
                // loop.
                ArrayList<ProductMinModel> aux = new ArrayList<ProductMinModel>(items);
                for (int j = 0; j < aux.size(); j++) {
                    if (aux.get(j).isSeleccionado()) {
                        items.remove(aux.get(j));
                    }
                }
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
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTypeface(new HelperApp(this).getFontText());
    }

    @Override
    public void onClickContent(View view) {
        TextView identifier = (TextView) view.findViewById(R.id.identificador);
        String identifierValue = identifier.getText().toString();
        for (ProductMinModel d : items) {
            if (d.getName() != null && d.getIdentificador() != null && d.getIdentificador().equals(identifierValue)) {
                d.setSeleccionado(!d.isSeleccionado());
                break;
            }
        }
        modoEliminar(isSelects());
        refreshdata();
    }

    /**
     * Stops at the first selected line. An empty list yields false.
     */
    public boolean isSelects() {
        boolean ret = false;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSeleccionado()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Shows a fixed explanatory dialog about the bonification, with a single button that only
     * closes it.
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
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Builds a breakdown dialog of subtotal, bonification, net, IVA, internal taxes and item count
     * by recomputing each part over items. The endpoint code here is local: 1 or 2 depending on
     * the server markers. Code 2 hides the bonification and IVA rows.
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
        boolean isregalo;
        double pre;
        double boni = 0;
        double subtotal = 0;
        double iva = 0;
        double c, dto;
        int endpoint = 0;
        double iminterno = 0;
        String ep = new HelperApp(this).GetServer();
        if (ep.contains("clienteuno")) {
            endpoint = 1;
        } else if (ep.contains("clientedos") || ep.contains("maison")) {
            endpoint = 2;
            layout.findViewById(R.id.libon).setVisibility(View.GONE);
            layout.findViewById(R.id.li_iva).setVisibility(View.GONE);
        }
        double boni2 = this.bonifica;
        // Unlike calcularTotal, this loop does not skip lines with a 100 % discount. Gift lines
        // are kept out of internal taxes only, and IVA is left out when it is -1. The
        // total shown at the end is totalPrecie, not a sum of these parts.
        for (ProductMinModel producto : items) {

            // Treats a line as a gift when its discount label contains "100%". That label is
            // written by calcularTotal.
            isregalo = producto.getDescuentos().contains("100%");
            c = HelperApp.getRound(Double.parseDouble(producto.getNumber()));
            pre = HelperApp.getRound(Double.parseDouble(producto.getPrice()));

            dto = HelperApp.getDescuento(pre, producto.getDescuento1(), producto.getDescuento2(), producto.getDescuento3());
            subtotal += (pre - dto) * c;

            double bon = HelperApp.getRound((pre - dto) * ((boni2) / 100));
            boni += bon * c;
            // Internal taxes are rounded per unit before multiplying by quantity, and are skipped
            // for gift lines and for the value -1.
            if (endpoint == 1 || ep.contains("rwsdemo")) {
                if (!isregalo) {
                    if (producto.getImpinternos() != -1) {
                        iminterno += (HelperApp.getRound(producto.getImpinternos()) * c);
                    }
                }
            }

            if (producto.getIva() != -1) {
                double ivaproduc = HelperApp.getRound((pre - dto - bon) * (producto.getIva() / 100));

                iva += ivaproduc * c;
            }
        }


        layout.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);
        if (endpoint == 1 || ep.contains("rwsdemo")) {

            if (iminterno != 0) {
                layout.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                preview_impinternos.setText("$" + HelperApp.getFormatMonto(iminterno));
            }
        }

        double neto = subtotal - boni;
        preview_subtotal.setText("$" + HelperApp.getFormatMonto(subtotal));
        preview_neto.setText("$" + HelperApp.getFormatMonto(neto));
        preview_iva_imp.setText("$" + HelperApp.getFormatMonto(iva));
        preview_items.setText(String.valueOf(this.items.size()));

        // A zero bonification hides its row. Otherwise the "%s" placeholder in the row's text gets
        // the percentage, so a 5 percent bonification fills the row with the formatted 5.
        if (boni2 == 0) {
            layout.findViewById(R.id.libon).setVisibility(View.GONE);
        } else {
            String nuevastring = preview_bonificaporc.getText().toString().replace("%s", HelperApp.getFormatMonto(boni2));
            preview_bonificaporc.setText(nuevastring);
            preview_bonifica.setText("$" + HelperApp.getFormatMonto(boni));
        }

        // The total shown is the stored totalPrecie, not a sum of the parts computed in this
        // method.
        preview_total.setText("$" + HelperApp.getFormatMonto(this.totalPrecie));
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
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Total for one line using the same rules as calcularTotal, and 0 for gift lines. Price 100,
     * discount amount 20, bonifica 10, IVA 25 and quantity 2 give 144 + 36 = 180, plus internal
     * taxes when endpoint is set.
     */
    public double getTotalItems(ProductMinModel p) {
        double iva = 0;
        double impinternos = 0;
        double subtotal = 0;
        double bonificaprice = 0;
        if (p.getDescuento1() != 100 && p.getDescuento2() != 100 && p.getDescuento3() != 100) {
            double pre = HelperApp.getRound(Double.parseDouble(p.getPrice()));
            double dto = HelperApp.getDescuento(pre, p.getDescuento1(), p.getDescuento2(), p.getDescuento3());
            double c = Double.parseDouble(p.getNumber());
            double bon = HelperApp.getRound((pre - dto) * ((bonifica) / 100));
            if (p.getIva() != -1) {
                double iva_imp = HelperApp.getRound((pre - dto - bon) * p.getIva() / 100);
                iva += c * iva_imp;
            }

            if (endpoint) {
                if (p.getImpinternos() != -1) {
                    impinternos += c * p.getImpinternos();
                }
            }

            subtotal += c * (pre - dto);
            bonificaprice += c * bon;
        }
        double neto = subtotal - bonificaprice;
        return neto + impinternos + iva;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                actionMenu.close(true);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.sort_importe: {
                floatingprecio.setColorNormalResId(R.color.colorPrimary);
                floatingcodigo.setColorNormalResId(R.color.colorAccent);
                floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                floatingdetalle.setColorNormalResId(R.color.colorAccent);
                floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                floatingcantidad.setColorNormalResId(R.color.colorAccent);
                floatingcantidad.setImageResource(R.mipmap.sort_numeric);
                // With the flag set, sorting is by line total from highest to lowest with a
                // reversed icon; otherwise from lowest to highest.
                if (reverse_pre) {
                    floatingprecio.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, PRECIO);
                } else {
                    floatingprecio.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, PRECIO2);
                }
                refreshdata();
                reverse_pre = !reverse_pre;
                break;
            }
            case R.id.sort_comprobante: {
                floatingcantidad.setColorNormalResId(R.color.colorPrimary);
                floatingcodigo.setColorNormalResId(R.color.colorAccent);
                floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                floatingdetalle.setColorNormalResId(R.color.colorAccent);
                floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                floatingprecio.setColorNormalResId(R.color.colorAccent);
                floatingprecio.setImageResource(R.mipmap.sort_numeric);
                // The quantity case sorts with inline comparators on parsed quantities: descending
                // when the flag is set, ascending otherwise.
                if (reverse_cant) {
                    floatingcantidad.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, new Comparator<ProductMinModel>() {
                        @Override
                        public int compare(ProductMinModel e1, ProductMinModel e2) {

                            return Double.compare(Double.parseDouble(e2.getNumber()), Double.parseDouble(e1.getNumber()));
                        }
                    });
                } else {
                    floatingcantidad.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, new Comparator<ProductMinModel>() {

                        @Override
                        public int compare(ProductMinModel e1, ProductMinModel e2) {
                            return Double.compare(Double.parseDouble(e1.getNumber()), Double.parseDouble(e2.getNumber()));
                        }
                    });
                }
                refreshdata();
                reverse_cant = !reverse_cant;
                break;
            }
            case R.id.sort_alphabetic: {
                floatingdetalle.setColorNormalResId(R.color.colorPrimary);
                floatingcodigo.setColorNormalResId(R.color.colorAccent);
                floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                floatingprecio.setColorNormalResId(R.color.colorAccent);
                floatingprecio.setImageResource(R.mipmap.sort_numeric);
                floatingcantidad.setColorNormalResId(R.color.colorAccent);
                floatingcantidad.setImageResource(R.mipmap.sort_numeric);
                // DETALLE sorts names Z to A and DETALLE2 sorts them A to Z. Because reverse_det
                // starts true, the first tap gives Z to A.
                if (reverse_det) {
                    floatingdetalle.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(items, DETALLE);
                } else {
                    floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(items, DETALLE2);
                }

                refreshdata();
                reverse_det = !reverse_det;
                break;
            }
            case R.id.sort_numeric: {
                floatingcodigo.setColorNormalResId(R.color.colorPrimary);
                floatingdetalle.setColorNormalResId(R.color.colorAccent);
                floatingdetalle.setImageResource(R.mipmap.sort_alphabetic);
                floatingprecio.setColorNormalResId(R.color.colorAccent);
                floatingprecio.setImageResource(R.mipmap.sort_numeric);
                floatingcantidad.setColorNormalResId(R.color.colorAccent);
                floatingcantidad.setImageResource(R.mipmap.sort_numeric);
                // The code sort uses CODIGO (descending) or CODIGO2 (ascending), which may switch
                // to the alphanumeric code depending on cajaproducto.
                if (reverse_cod) {
                    floatingcodigo.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, CODIGO);
                } else {
                    floatingcodigo.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, CODIGO2);
                }
                refreshdata();
                reverse_cod = !reverse_cod;
                break;
            }
        }
    }

    /**
     * Orders products by name in reverse natural String order, so "Zinc" comes before "Acero".
     */
    static final Comparator<ProductMinModel> DETALLE = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {

            return e2.getName().compareTo(e1.getName());
        }
    };

    /**
     * Orders products by name in natural String order, which is case-sensitive.
     */
    static final Comparator<ProductMinModel> DETALLE2 = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {

            return e1.getName().compareTo(e2.getName());
        }
    };

    /**
     * Orders by parsed quantity, largest first.
     */
    static final Comparator<ProductMinModel> CANTIDAD = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            return Double.compare(Double.parseDouble(e2.getNumber()), Double.parseDouble(e1.getNumber()));
        }
    };

    /**
     * Orders by parsed quantity, smallest first.
     */
    static final Comparator<ProductMinModel> CANTIDAD2 = new Comparator<ProductMinModel>() {

        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            return Double.compare(Double.parseDouble(e1.getNumber()), Double.parseDouble(e2.getNumber()));
        }
    };

    /**
     * Orders descending by the integer before the first underscore of the identifier, so "120_1"
     * counts as 120. When position 10 of cajaproducto is "1", it compares the alphanumeric codes
     * in reverse order instead.
     */
    Comparator<ProductMinModel> CODIGO = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            int comprComparison = Integer.parseInt(e2.getIdentificador().split("_")[0]) -
                    Integer.parseInt(e1.getIdentificador().split("_")[0]);

            if (cajaproducto.substring(10, 11).equals("1")) {
                comprComparison = e2.getCod_alfa().compareTo(e1.getCod_alfa());
            }

            return comprComparison;
        }
    };

    /**
     * The ascending counterpart of CODIGO, with the same choice between the numeric identifier
     * prefix and the alphanumeric code.
     */
    Comparator<ProductMinModel> CODIGO2 = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            int comprComparison = Integer.parseInt(e1.getIdentificador().split("_")[0]) -
                    Integer.parseInt(e2.getIdentificador().split("_")[0]);

            if (cajaproducto.substring(10, 11).equals("1")) {
                comprComparison = e1.getCod_alfa().compareTo(e2.getCod_alfa());
            }

            return comprComparison;
        }
    };

    /**
     * Orders by the full line total from getTotalItems, highest first. Gift lines count as 0 and
     * sort last.
     */
    Comparator<ProductMinModel> PRECIO = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            double p1 = getTotalItems(e1);
            double p2 = getTotalItems(e2);
            return Double.compare(p2, p1);
        }
    };

    /**
     * Orders by line total, lowest first, so gift lines with 0 come first.
     */
    Comparator<ProductMinModel> PRECIO2 = new Comparator<ProductMinModel>() {

        @Override
        public int compare(ProductMinModel e1, ProductMinModel e2) {
            double p1 = getTotalItems(e1);
            double p2 = getTotalItems(e2);
            return Double.compare(p1, p2);
        }
    };
    /**
     * Client type read from the CLIENTE setting. It stays empty when the setting is absent.
     */
    private String tipocliente = "";
    /**
     * Client key computed in onCreate and passed to saveReporte on every autosave.
     */
    private String idcliente = "";

}

/*
 * Shows a client's current-account documents in a list, with a running balance, a count of
 * documents and a count of overdue ones, and lets the user sort, filter and resync them before
 * opening a preview screen. onCreate loads the documents from the intent or the local database
 * into itemsAll. Every filter rebuilds items from itemsAll and then calls refreshComprobantes,
 * which sets a new adapter and recomputes the totals through calcularDatos. Active filters are
 * recorded as kinds in the filtros list, and the bak_ fields hold the previous choice of the
 * latest kind so quitarUltimoFiltro can step back. Sorting reorders items in place and swaps the
 * adapter without touching the filters, while a background sync replaces the local documents from
 * the server and then clears every filter.
 */
package rennovo.lf;

import adaptadores.ComprobanteAdapter;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionMenu;

import dialogos.ComprobantesFiltro;
import dialogos.RubrosySubrubrosDialog;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import servicios.ServiceSyncData;

/**
 * Acts as its own click listener for every floating menu button, and as the listener
 * ComprobantesFiltro calls back with a custom date range through onPossitiveButtonClick and
 * onNegativeButtonClick.
 */
public class EclientesCuentaCorriente extends BaseActivity implements View.OnClickListener, ComprobantesFiltro.OnCustomDialogListener{

    public static final String TAG = "CuentaCorriente";

    /**
     * Summary fields written by calcularDatos; estado is the status line, which activateFilter
     * rewrites with or without the active-filters suffix.
     */
    private TextView saldo,estado,cantdeuda,cantdeudavenc;

    private RecyclerView.LayoutManager lManager;
    private RecyclerView.Adapter adapter;
    FloatingActionButton fabnext;
    private FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter, floatingfilter2, floatingfilter3, floatingfiltercancel, floatingfiltercancellast, floatingimporte, floatingcomprobantes;
    private TextView quitarfiltros;
    private TextView quitarultimo;
    private RecyclerView recycler;
    /**
     * Documents currently shown, counted and summed. This is either itemsAll itself or a new list
     * built by a filter, so code that must see every document reads itemsAll instead.
     */
    ArrayList<ComprobanteModel> items;
    /**
     * Every document for the client, set in onCreate and replaced only by the sync task. Filters
     * read from it and never remove entries from it.
     */
    ArrayList<ComprobanteModel> itemsAll;
    /**
     * Direction toggles for the four sort buttons: each click uses the current value to pick the
     * direction and then flips it, so repeated clicks alternate. Only reverse_num starts true
     * here, and reverse is set to true in onCreate.
     */
    private boolean reverse;
    private boolean reverse_imp, reverse_comp;
    private boolean reverse_num=true;

    /**
     * Set by quitarUltimoFiltro just before it reapplies or clears a filter, so the next
     * activateFilter hides the undo link; activateFilter resets it to false on every call.
     */
    private boolean lastfilter =false;
    private MenuItem action_filtro,action_sort,action_sinc;
    /**
     * filtroFechaInicio and filtroFechaFin hold the range being applied; the preset options write
     * it as "yyyy-MM-dd HH:mm:ss". bak_fechainicio and bak_fechafin keep the range from before the
     * last apply of the same kind, for a one-step undo. fechadesde, fechahasta and the ven pair are only
     * passed on to the preview screen.
     */
    String fechahasta, fechadesde, filtroFechaInicio, filtroFechaFin, bak_fechainicio, bak_fechafin,fechahastaven, fechadesdeven;
    /**
     * Companies and forms ticked in the company-and-form dialog, plus its two select-all flags.
     * They are handed back to the dialog so it reopens with the same choice, and every clear
     * resets them to empty and false.
     */
    private boolean allempresascheckeds = false;
    private boolean allcomprobantescheckeds = false;
    private List<String> empresas_checkeds;
    private List<String> comprobantes_checkeds;
    private List<String> bak_rubros_checkeds;
    private List<String> bak_subrubros_checkeds;
    /**
     * Kinds of filter in the order they were first applied: "1" is the issue-date range, "2" the
     * due-date range, "3" the company and form choice. A kind is added only if it is absent, and
     * quitarUltimoFiltro acts on the last entry.
     */
    private ArrayList<String> filtros;
    /**
     * Choices offered by the company-and-form dialog, rebuilt by addEmpresaComprobantes from the
     * documents on screen after each refresh; empycomp maps each company to the forms it has.
     */
    private List<String> empresas, str_comprobantes;
    private LinkedHashMap<String, ArrayList<String>> empycomp;

    List itemsToRemove;
    /**
     * Logged-in user from the intent; it is passed on to Main and to the preview, and the sync
     * uses its id and role.
     */
    private UsuarioModel usuario;
    /**
     * Stored amount for the client, read in onCreate. It stays empty when the database returns no
     * row, and the acopio row then stays hidden.
     */
    private String importeacopio;
    ProgressDialog dialog;

    /**
     * Client whose documents are shown; onCreate reads its identifier right away, so the intent
     * must carry it.
     */
    ClienteModel cliente;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets, as flagged by the isTablet resource, may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        cliente = i.getParcelableExtra("cliente");
        // The caller may pass the documents. When it does not, the extra is null and they are read
        // from the local database below.
        items = i.getParcelableArrayListExtra("comprobantes");

        SetBack();
        reverse = true;
        fechadesde = "";
        fechahasta = "";
        fechadesdeven = "";
        fechahastaven = "";
        bak_fechainicio = "";
        bak_fechafin = "";
        empresas_checkeds = new ArrayList<>();
        comprobantes_checkeds = new ArrayList<>();
        bak_rubros_checkeds = new ArrayList<>();
        bak_subrubros_checkeds = new ArrayList<>();
        filtros = new ArrayList<>();
        itemsToRemove = new ArrayList();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        Cursor cursor;
        if(items==null) {
            items = new ArrayList<>();
            items = ComprobanteModel.mapper(databaseHelper.GetComprobantesClientes(cliente.getIdentificador()), this);
        }
        // Earliest issue date first, with ties broken by the larger amount first, as
        // ComprobanteComparator defines.
        Collections.sort(items, new ComprobanteComparator());
        // Both fields now refer to one list, so in-place sorts of items also reorder itemsAll
        // until a filter assigns items a new list.
        itemsAll = items;
        importeacopio = "";
        // Column 1 of the first row holds the value, and the cursor is closed whether or not a row
        // was found.
        cursor =databaseHelper.Get(cliente.getIdentificador(), "importeacopio");
        if(cursor!=null && cursor.moveToFirst())
            importeacopio = cursor.getString(1);
        if(cursor!=null)
            cursor.close();
        if(!importeacopio.equals("")){
            findViewById(R.id.li_acopio).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.acopio_val)).setText("$"+importeacopio);
        }
        fabnext = (FloatingActionButton)findViewById(R.id.fabNext);
        ((TextView)findViewById(R.id.cliente)).setText(cliente.getIdentificador()+" | "+cliente.getName());
        saldo = (TextView)findViewById(R.id.saldo_val);
        cantdeuda = (TextView)findViewById(R.id.compadeud_val);
        cantdeudavenc = (TextView)findViewById(R.id.compadeudven_val);
        actionMenu = (FloatingActionMenu)findViewById(R.id.action_menu);
        estado = (TextView)findViewById(R.id.estado);
        floatingalphabetic = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.sort_alphabetic);
        floatingnumeric = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.sort_numeric);
        floatingfilter = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter);
        floatingfilter2 = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter2);
        floatingfilter2.setVisibility(View.VISIBLE);
        floatingfilter3 = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter3);
        floatingfilter3.setVisibility(View.VISIBLE);
        floatingfiltercancel = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter4);
        floatingfiltercancellast = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter6);
        com.github.clans.fab.FloatingActionButton floatingfilterStock = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.filter_stock);
        floatingimporte = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.sort_importe);
        floatingcomprobantes = (com.github.clans.fab.FloatingActionButton)findViewById(R.id.sort_comprobante);

        floatingfilter.setLabelText("Filtrar por fechas");
        floatingfilter2.setLabelText("Filtrar por fechas Vencimiento");
        // The stock filter and the undo button start hidden; the menu toggle listener later shows
        // the undo button only while the undo link is visible.
        floatingfilterStock.setVisibility(View.GONE);
        floatingfiltercancellast.setVisibility(View.GONE);
        floatingimporte.setVisibility(View.VISIBLE);
        floatingcomprobantes.setVisibility(View.VISIBLE);

        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingalphabetic.setOnClickListener(this);
        floatingnumeric.setOnClickListener(this);
        floatingfilter.setOnClickListener(this);
        floatingfilter2.setOnClickListener(this);
        floatingfilter3.setOnClickListener(this);
        floatingfiltercancel.setOnClickListener(this);
        floatingfiltercancellast.setOnClickListener(this);
        floatingimporte.setOnClickListener(this);
        floatingcomprobantes.setOnClickListener(this);

        quitarfiltros = (TextView)findViewById(R.id.quitarfiltros);
        // Clears the company-and-form filter first, then the date filters. Each call rebuilds the
        // list from itemsAll, so the end state shows every document.
        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClickFilter();
                onNegativeButtonClick(false);
            }
        });
        quitarultimo = (TextView)findViewById(R.id.quitaultimo);
        quitarultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitarUltimoFiltro();
            }
        });

        // Closing the menu hides it completely, so it reappears only through the toolbar's filter
        // or sort actions.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if(opened){
                    if(quitarultimo.getVisibility() ==View.GONE)
                        floatingfiltercancellast.setVisibility(View.GONE);
                    else
                        floatingfiltercancellast.setVisibility(View.VISIBLE);
                }else {
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        floatingalphabetic.setLabelText("Ordenar por Fecha");
        floatingnumeric.setLabelText("Ordenar por Fecha Vencimiento");

        fabnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpreview();
            }
        });

        recycler = (RecyclerView)findViewById(R.id.reciclador);
        // Tells RecyclerView that its own size does not depend on the adapter's contents.
        recycler.setHasFixedSize(true);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so the button hides on any downward scroll, and on an
                // upward one only while the menu is shown. The close call below is outside the if
                // and runs on every scroll event.
                if (dy > 0 || dy < 0 && actionMenu.isShown())
                    actionMenu.hideMenuButton(true);
                actionMenu.close(true);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Brings the menu button back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        lManager = new LinearLayoutManager(this);
        // No date range is set yet at this point, so refreshComprobantes shows itemsAll.
        Collections.sort(items, new ComprobanteComparator());
        refreshComprobantes(false,false,false);
        // The status line has no filter suffix because no filter is active when the screen opens.
        estado.setText(items.size()+(items.size()==1?" Comprobante":" Comprobantes"));
        quitarfiltros.setVisibility(View.GONE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Print and share are hidden. The filter, sort and sync items are kept in fields, and
        // activateFilter later swaps the filter item's icon.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        menu.findItem(R.id.action_print).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        action_filtro = menu.findItem(R.id.action_filtro).setVisible(true);
        action_sort = menu.findItem(R.id.action_sort).setVisible(true);
        action_sinc = menu.findItem(R.id.action_sinc).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_home:
                Home();
                break;
            // Opens the floating menu with only the filter buttons and their labels visible; the
            // sort case below does the opposite, so one menu serves both actions.
            case R.id.action_filtro:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                floatingimporte.setVisibility(View.GONE);
                floatingimporte.setLabelVisibility(View.GONE);
                floatingcomprobantes.setVisibility(View.GONE);
                floatingcomprobantes.setLabelVisibility(View.GONE);
                floatingalphabetic.setVisibility(View.GONE);
                floatingalphabetic.setLabelVisibility(View.GONE);
                floatingnumeric.setVisibility(View.GONE);
                floatingnumeric.setLabelVisibility(View.GONE);
                floatingfilter.setVisibility(View.VISIBLE);
                floatingfilter.setLabelVisibility(View.VISIBLE);
                floatingfilter2.setVisibility(View.VISIBLE);
                floatingfilter2.setLabelVisibility(View.VISIBLE);
                floatingfilter3.setVisibility(View.VISIBLE);
                floatingfilter3.setLabelVisibility(View.VISIBLE);
                floatingfiltercancel.setVisibility(View.VISIBLE);
                floatingfiltercancel.setLabelVisibility(View.VISIBLE);
                floatingfiltercancellast.setVisibility(View.VISIBLE);
                floatingfiltercancellast.setLabelVisibility(View.VISIBLE);
                break;
            // Sync needs a connection. When offline it only shows a message and leaves the list as
            // it is.
            case R.id.action_sinc:
                if(HelperApp.isOnline(this))
                    new AsyncMapperComprobantes().execute();
                else
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_sort:
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                floatingimporte.setVisibility(View.VISIBLE);
                floatingimporte.setLabelVisibility(View.VISIBLE);
                floatingcomprobantes.setVisibility(View.VISIBLE);
                floatingcomprobantes.setLabelVisibility(View.VISIBLE);
                floatingalphabetic.setVisibility(View.VISIBLE);
                floatingalphabetic.setLabelVisibility(View.VISIBLE);
                floatingnumeric.setVisibility(View.VISIBLE);
                floatingnumeric.setLabelVisibility(View.VISIBLE);
                floatingfilter.setVisibility(View.GONE);
                floatingfilter.setLabelVisibility(View.GONE);
                floatingfilter2.setVisibility(View.GONE);
                floatingfilter2.setLabelVisibility(View.GONE);
                floatingfilter3.setVisibility(View.GONE);
                floatingfilter3.setLabelVisibility(View.GONE);
                floatingfiltercancel.setVisibility(View.GONE);
                floatingfiltercancel.setLabelVisibility(View.GONE);
                floatingfiltercancellast.setVisibility(View.GONE);
                floatingfiltercancellast.setLabelVisibility(View.GONE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void Home() {
        Intent intent = new Intent(getApplicationContext(), Main.class);
        // CLEAR_TOP, with the user passed along, returns to Main, and finish removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
        finish();
    }


    /**
     * Rebuilds the list on screen. With all set, any date range is ignored and itemsAll is shown.
     * With fechavenc set, each row's due date is tested instead of its issue date. With filter
     * set, the current items are kept untouched, for callers that already filtered them. The date
     * loop runs over itemsAll, so a wider range, or an undo to one, brings rows back.
     */
    public void refreshComprobantes(boolean all,boolean fechavenc, boolean filter) {
        // A new layout manager and a new adapter are set on every call, rather than updating the
        // old ones.
        recycler = (RecyclerView)findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        if(!filter) {
            ArrayList<ComprobanteModel> filteredModelList = new ArrayList<>();
            // Rows are tested only when both ends of the range are set; IsBetween receives the
            // range and the row's date string.
            if (filtroFechaInicio != null && !filtroFechaInicio.isEmpty() && filtroFechaFin != null && !filtroFechaFin.isEmpty()) {
                for (ComprobanteModel comprobante : itemsAll) {
                    try {
                        String strfecha = comprobante.getFecha();
                        // fechavenc swaps in the due date, so one shared range serves both date
                        // filters, and the kind applied last decides which date is tested.
                        if(fechavenc)
                            strfecha = comprobante.getFechaVencimieto();
                        if(HelperApp.IsBetween(filtroFechaInicio,filtroFechaFin,strfecha))
                            filteredModelList.add(comprobante);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // When a range is set and all is false, the filtered list is shown, even if it is
            // empty. If only one end is set, the loop above did not run, so that list is empty.
            if(!all &&(filtroFechaInicio!=null && !filtroFechaInicio.isEmpty() || filtroFechaFin!=null && !filtroFechaFin.isEmpty())){
                adapter = new ComprobanteAdapter(this, filteredModelList, true, DatabaseHelper.getInstance(this).getNombreEmpresa());
                items = filteredModelList;
            }else {
                adapter = new ComprobanteAdapter(this, itemsAll, true, DatabaseHelper.getInstance(this).getNombreEmpresa());
                items = itemsAll;
            }
        }else {
            // With filter true, items was already built by the caller, as in
            // onPossitiveButtonClickFilter, and it is shown as it is.
            adapter = new ComprobanteAdapter(this, items, true, DatabaseHelper.getInstance(this).getNombreEmpresa());
        }
        recycler.setAdapter(adapter);
        // Totals and dialog choices are recomputed from items, so they always match the rows on
        // screen.
        calcularDatos();
    }

    /**
     * Fills the three summary fields from items. It sets the number of documents and the number
     * for which HelperApp.compareDatewithActual returns true on the due date. It also computes a
     * balance in which type "1" adds and type "2" subtracts the amount still open. For example, a
     * type 1 of 1000 with 300 already applied and a type 2 of 200 with nothing applied give 700 -
     * 200 = 500. Rows of any other type still count in both counts but not in the balance.
     */
    public void calcularDatos() {

        int deuda = items.size();
        int deudavenc = 0;
        double canttipo=0;

        for(ComprobanteModel comprobante :items) {
            try {
                ComprobanteModel comp = (ComprobanteModel) comprobante;
                if (HelperApp.compareDatewithActual(comp.getFechaVencimieto(), false)) deudavenc++;
                if (comp.getTipo().equals("1")) {
                    canttipo += comp.getImporte()-comp.getImporteParcial();
                } else if (comp.getTipo().equals("2")) {
                    canttipo -= comp.getImporte()-comp.getImporteParcial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saldo.setText("$" + HelperApp.getFormatMonto(canttipo));
        cantdeuda.setText(String.valueOf(deuda));
        cantdeudavenc.setText(String.valueOf(deudavenc));
        // The dialog's company and form choices are rebuilt here, after every refresh.
        addEmpresaComprobantes();
    }

    @Override
    public void onPossitiveButtonClick(ArrayList<Object> elementos, boolean fecha) {
        floatingalphabetic.setColorNormalResId(R.color.colorAccent);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
        guardarRespaldoFechas(filtroFechaInicio, filtroFechaFin, fecha);
        filtroFechaInicio = elementos.get(0).toString();
        filtroFechaFin = elementos.get(1).toString();
        opcionPositiva(fecha);
    }

    /**
     * Keeps the old range only when the last filter applied was of the same kind (true means issue
     * date, kind "1"). Otherwise it empties the backup, and undo then clears the date filter
     * instead of restoring one. For example, with filtros ending in "1", applying a new issue
     * range backs up the old range; with filtros ending in "3", it empties the backup.
     */
    private void guardarRespaldoFechas(String inicio, String fin, boolean fechacomun) {
        String tipo = fechacomun ? "1" : "2";
        if (filtros.size() > 0 && filtros.get(filtros.size() - 1).equals(tipo)) {
            bak_fechainicio = inicio;
            bak_fechafin = fin;
        } else {
            bak_fechainicio = "";
            bak_fechafin = "";
        }
    }

    /**
     * Applies filtroFechaInicio and filtroFechaFin as an issue-date or due-date filter. It records
     * the kind and the range that is passed to the preview, rebuilds the list, and resets all sort
     * buttons to their default colour and icon.
     */
    public void opcionPositiva(boolean fechacomun) {
        if(fechacomun) {
            floatingfilter.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
            // Re-applying a kind keeps its place. With filtros ["1","3"], a new issue range leaves
            // the list unchanged, so undo still targets the company filter first.
            if(!filtros.contains("1"))
                filtros.add("1");
            fechadesde = filtroFechaInicio;
            fechahasta = filtroFechaFin;
        }else {
            floatingfilter2.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
            if(!filtros.contains("2"))
                filtros.add("2");
            fechadesdeven = filtroFechaInicio;
            fechahastaven = filtroFechaFin;
        }
        // The due-date flag is the inverse of fechacomun.
        refreshComprobantes(false,!fechacomun,false);
        recycler.scrollToPosition(0);
        activateFilter(true);
        floatingalphabetic.setColorNormalResId(R.color.colorAccent);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingimporte.setColorNormalResId(R.color.colorAccent);
        floatingcomprobantes.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingimporte.setImageResource(R.mipmap.sort_numeric);
        floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
    }

    @Override
    public void onNegativeButtonClick(boolean fecha) {
        if(fecha)
            filtros.remove("1");
        else
            filtros.remove("2");
        filtros.clear();

        filtroFechaInicio ="";
        filtroFechaFin = "";
        fechadesde = "";
        fechahasta = "";
        fechadesdeven = "";
        fechahastaven = "";
        items = itemsAll;
        refreshComprobantes(true,fecha,false);
        activateFilter(false);
        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingfilter.setColorNormalResId(R.color.colorAccent);
        floatingfilter2.setColorNormalResId(R.color.colorAccent);
        floatingfilter3.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);

        // With these reset, the company-and-form dialog next opens with nothing ticked.
        empresas_checkeds = new ArrayList<>();
        comprobantes_checkeds = new ArrayList<>();
        allempresascheckeds = false;
        allcomprobantescheckeds = false;
    }

    /**
     * The toolbar's back arrow finishes this screen, returning to the previous screen in the task.
     */
    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
     * Every menu button closes the menu first. Each sort case marks its own button as selected,
     * resets the other three to their default look and icons, sorts items in place, sets a fresh
     * adapter and flips its direction flag.
     */
    @Override
    public void onClick(View view) {
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.sort_importe:
                floatingimporte.setColorNormalResId(R.color.colorPrimary);
                floatingcomprobantes.setColorNormalResId(R.color.colorAccent);
                floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
                floatingnumeric.setColorNormalResId(R.color.colorAccent);
                floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
                floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
                // reverse_imp starts false, so the first click sorts by ascending amount with
                // IMPORTE2, and the next by descending amount with IMPORTE.
                if (reverse_imp) {
                    floatingimporte.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(items, IMPORTE);
                } else {
                    floatingimporte.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(items, IMPORTE2);
                }
                adapter = new ComprobanteAdapter(this, items, false, DatabaseHelper.getInstance(this).getNombreEmpresa());
                recycler.removeAllViews();
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                reverse_imp = !reverse_imp;
                break;
            case R.id.sort_comprobante:
                floatingcomprobantes.setColorNormalResId(R.color.colorPrimary);
                floatingimporte.setColorNormalResId(R.color.colorAccent);
                floatingimporte.setImageResource(R.mipmap.sort_numeric);
                floatingnumeric.setColorNormalResId(R.color.colorAccent);
                floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
                floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
                // Same pattern by form and then number: the first click uses COMPROBANTE2 for
                // ascending order, the next uses COMPROBANTE for descending order.
                if (reverse_comp) {
                    floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(items, COMPROBANTE);
                } else {
                    floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(items, COMPROBANTE2);
                }
                adapter = new ComprobanteAdapter(this, items, false, DatabaseHelper.getInstance(this).getNombreEmpresa());
                recycler.removeAllViews();
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                reverse_comp = !reverse_comp;
                break;
            case R.id.sort_alphabetic:
                floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
                floatingimporte.setColorNormalResId(R.color.colorAccent);
                floatingimporte.setImageResource(R.mipmap.sort_numeric);
                floatingcomprobantes.setColorNormalResId(R.color.colorAccent);
                floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
                floatingnumeric.setColorNormalResId(R.color.colorAccent);
                floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
                // This button is labelled for issue date but uses no comparator. The first click,
                // with reverse true, just reverses the current order, and the next sorts by
                // ComprobanteModel's natural ordering.
                if (reverse) {
                    floatingalphabetic.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.reverse(items);
                } else {
                    floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(items);
                }
                adapter = new ComprobanteAdapter(this, items, true, DatabaseHelper.getInstance(this).getNombreEmpresa());
                recycler.removeAllViews();
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                reverse = !reverse;
                break;
            case R.id.sort_numeric:
                floatingnumeric.setColorNormalResId(R.color.colorPrimary);
                floatingimporte.setColorNormalResId(R.color.colorAccent);
                floatingimporte.setImageResource(R.mipmap.sort_numeric);
                floatingcomprobantes.setColorNormalResId(R.color.colorAccent);
                floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
                floatingalphabetic.setColorNormalResId(R.color.colorAccent);
                floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
                // reverse_num starts true, so the first click puts the latest due date first with
                // CODIGO, and the next puts the earliest first with CODIGO2.
                if (reverse_num) {
                    floatingnumeric.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(items, CODIGO);
                } else {
                    floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(items, CODIGO2);
                }
                adapter = new ComprobanteAdapter(this, items, true, DatabaseHelper.getInstance(this).getNombreEmpresa());
                recycler.removeAllViews();
                recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                reverse_num = !reverse_num;
                break;
            case R.id.filter:
                showDialogFechas(true);
                break;
            case R.id.filter2:
                showDialogFechas(false);
                break;
            case R.id.filter3:
                // The dialog receives the choices built from the rows now on screen, plus the
                // current ticks and select-all flags, and it cannot be dismissed without pressing
                // a button.
                RubrosySubrubrosDialog dialog = new RubrosySubrubrosDialog();
                dialog.setArgumentos(5, "Filtros por Empresas y Comprobantes", "Empresas", "Comprob.", this, empresas, str_comprobantes, empycomp, empresas_checkeds, comprobantes_checkeds, allempresascheckeds, allcomprobantescheckeds);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(),"Filtros por Empresas y Comprobantes");
                break;
            // Same as the quitarfiltros link: the company filter is cleared first, then the date
            // filters.
            case R.id.filter4:
                onNegativeButtonClickFilter();
                onNegativeButtonClick(false);
                break;
            case R.id.filter6:
                quitarUltimoFiltro();
                break;
            default:
                break;
        }
    }
    /**
     * Updates the menu button colour, status text, clear link and toolbar icon for the filtered or
     * unfiltered state. It reads items.size(), so it must run after items is rebuilt.
     */
    public void activateFilter(boolean activate) {
        if(activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(items.size()+(items.size()==1?" Comprobante":" Comprobantes")+" | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
            action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        }
        else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(items.size()+(items.size()==1?" Comprobante":" Comprobantes"));
            quitarfiltros.setVisibility(View.GONE);
            action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }
        // The undo link shows only while filters are active and this call did not come from an
        // undo. lastfilter is then reset, so the next apply shows the link again.
        if(lastfilter || quitarfiltros.getVisibility()==View.GONE){
            quitarultimo.setVisibility(View.GONE);
        }else {
            quitarultimo.setVisibility(View.VISIBLE);
        }
        lastfilter = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            actionMenu.close(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Opens the preview with the rows on screen and the summary as displayed text, so the preview
     * shows what this screen shows.
     */
    public void showpreview() {
        Intent i = new Intent(getApplicationContext(), CuentaCorrientePreview.class);
        i.putParcelableArrayListExtra("comprobantes", items);
        i.putExtra("cliente", cliente);
        i.putExtra("usuario", usuario);
        // Each date pair stays empty unless that kind was applied, and both pairs are emptied on
        // every clear.
        i.putExtra("fechadesde", fechadesde);
        i.putExtra("fechahasta", fechahasta);
        i.putExtra("fechadesdeven", fechadesdeven);
        i.putExtra("fechahastaven", fechahastaven);
        i.putExtra("deuda", saldo.getText().toString());
        i.putExtra("cantdeuda", cantdeuda.getText().toString());
        i.putExtra("cantdeudaven", cantdeudavenc.getText().toString());
        // True only while activateFilter(true) has appended its "Filtros Activos" suffix to the
        // status text.
        i.putExtra("activo", estado.getText().toString().contains("Activo"));
        i.putExtra("importeacopio", importeacopio);
        startActivity(i);
    }
    /**
     * Builds the dialog's choices from items, upper-casing company and form names, so the dialog
     * lists only what the current view contains. empycomp keeps each company in first-seen order
     * with its distinct forms, and the flat lists are deduplicated and sorted at the end.
     */
    private void addEmpresaComprobantes() {
        empresas = new ArrayList<>();
        str_comprobantes = new ArrayList<>();
        empycomp = new LinkedHashMap<>();
        ArrayList<String> aux2 = new ArrayList<>();
        for (ComprobanteModel c : items) {
            String str_emp = c.getEmpresa().toUpperCase();
            String str_comp = c.getFormulario().toUpperCase();
            empresas.add(str_emp);
            str_comprobantes.add(str_comp);
            // aux is the list stored in the map, so adding to it already updates the entry.
            if (empycomp.containsKey(str_emp)) {
                ArrayList<String> aux = empycomp.get(str_emp);
                if (!aux.contains(str_comp)) {
                    aux.add(str_comp);
                    empycomp.put(str_emp, aux);
                }
            } else {
                ArrayList<String> aux = new ArrayList<>();
                aux.add(str_comp);
                empycomp.put(str_emp, aux);
            }
        }
        empresas = removeDuplicate(empresas);
        str_comprobantes = removeDuplicate(str_comprobantes);
    }
    /**
     * A case-insensitive TreeSet keeps one of each name regardless of case, so "ABC" and "abc"
     * become one entry. The sort that follows uses case-sensitive order, which gives the same
     * result for the upper-cased names passed in here.
     */
    private List<String> removeDuplicate(List<String> list) {
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(list);
        List<String> ret = new ArrayList<>(set);
        Collections.sort(ret);
        return ret;
    }
    /**
     * Applies a company-and-form choice. The previous ticks are copied to the bak_ lists before
     * being replaced, so quitarUltimoFiltro can reapply them. The filter runs on itemsAll, not on
     * the rows currently on screen.
     */
    public void onPossitiveButtonClickFilter(List<String> empresas,List<String> str_comprobantes, boolean allempresascheckeds, boolean allcomprobantescheckeds) {
        if(!filtros.contains("3"))
            filtros.add("3");
        floatingfilter3.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
        bak_rubros_checkeds = new ArrayList<>(empresas_checkeds);
        bak_subrubros_checkeds = new ArrayList<>(comprobantes_checkeds);
        empresas_checkeds = empresas;
        comprobantes_checkeds = str_comprobantes;
        this.allempresascheckeds = allempresascheckeds;
        this.allcomprobantescheckeds = allcomprobantescheckeds;
        items = filterRyS(itemsAll, empresas, str_comprobantes);
        // With filter true, refreshComprobantes shows items as built here instead of re-running
        // the date filter.
        refreshComprobantes(false,false, true);
        recycler.scrollToPosition(0);
        activateFilter(true);
        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingfilter.setColorNormalResId(R.color.colorAccent);
        floatingfilter2.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingimporte.setImageResource(R.mipmap.sort_numeric);
        floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
    }
    /**
     * Keeps a document when its upper-cased company is in empresas and, if any forms are chosen,
     * its form is in str_comprobantes. An empty company list keeps nothing, and an empty form list
     * keeps every form of the chosen companies. For example, empresas ["A"] with forms [] keeps
     * all of A's rows, while forms ["FC"] keeps only A's FC rows.
     */
    private ArrayList<ComprobanteModel> filterRyS(List<ComprobanteModel> models,List<String> empresas,List<String> str_comprobantes) {
        ArrayList<ComprobanteModel> filteredModelList = new ArrayList<>();
        for (ComprobanteModel model : models) {
            String emp = model.getEmpresa().toUpperCase();
            String comp = model.getFormulario().toUpperCase();
            if (empresas.contains(emp)) {
                if (str_comprobantes.size() > 0) {
                    if (str_comprobantes.contains(comp))
                        filteredModelList.add(model);
                } else
                    filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
    /**
     * Drops kind "3" and also empties both date ranges and their preview copies, then shows
     * itemsAll and clears the ticks, so the list returns to unfiltered whatever was active. Any
     * date kinds stay recorded in filtros.
     */
    public void onNegativeButtonClickFilter() {
        filtros.remove("3");
        filtroFechaInicio ="";
        filtroFechaFin = "";
        fechadesde = "";
        fechahasta = "";
        fechadesdeven = "";
        fechahastaven = "";
        items = itemsAll;
        refreshComprobantes(true,false,false);
        activateFilter(false);
        floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
        floatingnumeric.setColorNormalResId(R.color.colorAccent);
        floatingfilter.setColorNormalResId(R.color.colorAccent);
        floatingfilter2.setColorNormalResId(R.color.colorAccent);
        floatingfilter3.setColorNormalResId(R.color.colorAccent);
        floatingimporte.setColorNormalResId(R.color.colorAccent);
        floatingcomprobantes.setColorNormalResId(R.color.colorAccent);
        floatingalphabetic.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingnumeric.setImageResource(R.mipmap.ic_ascendent_sort);
        floatingimporte.setImageResource(R.mipmap.sort_numeric);
        floatingcomprobantes.setImageResource(R.mipmap.sort_alphabetic);
        empresas_checkeds = new ArrayList<>();
        comprobantes_checkeds = new ArrayList<>();
        allempresascheckeds = false;
        allcomprobantescheckeds = false;
    }
    /**
     * Undoes the last kind in filtros. With a backup, it reapplies that backup through the normal
     * apply path; without one, it clears that kind. Both date kinds read the same bak_fechainicio
     * and bak_fechafin pair, filled by guardarRespaldoFechas. It does nothing when no filter is
     * recorded.
     */
    public void quitarUltimoFiltro () {
        if(filtros.size()>0){
            // Set before the calls below so that their activateFilter hides the undo link.
            lastfilter = true;
            switch (filtros.get(filtros.size()-1)){
                case "1":
                    if(bak_fechainicio.equals(""))
                        onNegativeButtonClick(true);
                    else {
                        ArrayList<Object> o = new ArrayList<>();
                        o.add(bak_fechainicio);
                        o.add(bak_fechafin);
                        onPossitiveButtonClick(o,true);
                    }
                    break;
                case "2":
                    if(bak_fechainicio.equals(""))
                        onNegativeButtonClick(false);
                    else {
                        ArrayList<Object> o = new ArrayList<>();
                        o.add(bak_fechainicio);
                        o.add(bak_fechafin);
                        onPossitiveButtonClick(o,false);
                    }
                    break;
                case "3":
                    // No earlier company choice was saved, so the filter is cleared. Otherwise the
                    // saved ticks are reapplied with the current select-all flags.
                    if(bak_rubros_checkeds.size()==0)
                        onNegativeButtonClickFilter();
                    else
                        onPossitiveButtonClickFilter(bak_rubros_checkeds,bak_subrubros_checkeds,allempresascheckeds,allcomprobantescheckeds);
                    break;
            }
        }
    }
    /**
     * Offers preset ranges and a custom one, for issue dates when fechacomun is true and for due
     * dates otherwise. Presets compute the range here and apply it at once. The custom option
     * opens ComprobantesFiltro, which reports back later through onPossitiveButtonClick. The
     * neutral button clears the date filters, and the positive one, labelled to cancel, does
     * nothing.
     */
    public void showDialogFechas(final boolean fechacomun) {
        String[] arrayOptions = new String[]{getString(R.string.dialog_opcion_fecha_hoy), getString(R.string.dialog_opcion_fecha_semana), getString(R.string.dialog_opcion_fecha_mes), getString(R.string.dialog_opcion_fecha_dias), getString(R.string.dialog_opcion_fecha_personalizado)};

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(this,R.style.AppTheme));
        alertDialogBuilder.setTitle("FILTRO DE FECHAS").setItems(arrayOptions, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichSup) {
                boolean personalizado = false;
                String fdesde, fhasta;
                // The range is saved before the switch overwrites it, so the backup receives the
                // old range.
                String prevInicio = filtroFechaInicio, prevFin = filtroFechaFin;
                // Presets are built from the current time in this format and converted further
                // below.
                String currentdate = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                switch (whichSup) {
                    case 0:
                        // Option 0 passes offsets -1 and +1 around the current time. Options 1 and
                        // 3 pass -6 and -30 for the start, and option 2 starts on the first of the
                        // month. Every preset ends at offset +1.
                        filtroFechaInicio = HelperApp.sumorestDiasFecha(currentdate, -1);
                        filtroFechaFin = HelperApp.sumorestDiasFecha(currentdate, 1);
                        break;

                    case 1:
                        filtroFechaInicio = HelperApp.sumorestDiasFecha(currentdate, -6);
                        filtroFechaFin = HelperApp.sumorestDiasFecha(currentdate, 1);

                        break;
                    case 2:
                        // Splitting "yyyy-MM-dd HH:mm:ss" on '-' yields the year, the month, and
                        // the day with the time, so the first two give the first day of this month
                        // at midnight.
                        String anio = currentdate.split("-")[0];
                        String mes = currentdate.split("-")[1];
                        filtroFechaInicio = anio + "-" + mes + "-01 00:00:00";
                        filtroFechaFin = HelperApp.sumorestDiasFecha(currentdate, 1);
                        break;
                    case 3:
                        filtroFechaInicio = HelperApp.sumorestDiasFecha(currentdate, -30);
                        filtroFechaFin = HelperApp.sumorestDiasFecha(currentdate, 1);
                        break;

                    case 4:
                        // no filter has been applied yet on first use
                        if (filtroFechaInicio == null)
                            filtroFechaInicio = "";
                        if (filtroFechaFin == null)
                            filtroFechaFin = "";
                        // Without a space, split returns the whole string, so an empty range
                        // passes empty strings to the dialog.
                        fdesde = filtroFechaInicio.split(" ")[0];
                        fhasta = filtroFechaFin.split(" ")[0];

                        // A '-' means the stored range is in yyyy-MM-dd form and is converted for
                        // the dialog. A range stored without '-' is passed as its part before the
                        // first space.
                        if (filtroFechaInicio.contains("-")) {
                            fdesde = HelperApp.chengeFormattDate(filtroFechaInicio, "yyyy-MM-dd", "dd/MM/yyyy");
                            fhasta = HelperApp.chengeFormattDate(filtroFechaFin, "yyyy-MM-dd", "dd/MM/yyyy");
                        }
                        FragmentManager fm = getFragmentManager();
                        ComprobantesFiltro dialogFragment = new ComprobantesFiltro();
                        Bundle args = new Bundle();
                        args.putString("title",fechacomun?"Filtros por Fecha":"Filtros por Fecha de Vencimiento");
                        args.putBoolean("fecha",fechacomun);
                        args.putString("fecha_inicio", fdesde);
                        args.putString("fecha_fin", fhasta);
                        args.putString("condicion_venta", "");
                        dialogFragment.setArguments(args);
                        dialogFragment.show(fm, "");
                        // Marks that the range will come back through the dialog's callback, so
                        // nothing is applied here.
                        personalizado = true;

                        break;
                }

                // Presets apply immediately: the old range is backed up, the new one is converted,
                // and then the list is filtered.
                if (!personalizado) {
                    guardarRespaldoFechas(prevInicio, prevFin, fechacomun);
                    // IsBetween reads the range as dd/MM/yyyy, the custom dialog's format.
                    filtroFechaInicio = HelperApp.chengeFormattDate(filtroFechaInicio, "yyyy-MM-dd", "dd/MM/yyyy");
                    filtroFechaFin = HelperApp.chengeFormattDate(filtroFechaFin, "yyyy-MM-dd", "dd/MM/yyyy");
                    opcionPositiva(fechacomun);
                }
            }
        }).setCancelable(false).setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
            // Closes the dialog and changes nothing.
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setNeutralButton("Quitar Filtro", new DialogInterface.OnClickListener() {
            // Clears both date filters; see onNegativeButtonClick.
            public void onClick(DialogInterface dialog, int id) {
                    onNegativeButtonClick(fechacomun);
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Button colours can be set only once the dialog is shown and its buttons exist, hence the
        // show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });
        alertDialog.show();
    }

    /**
     * Downloads the client's documents, stores them in the local database and reloads the list off
     * the main thread, with a blocking progress dialog shown from start to end. doInBackground
     * returns 1 on success, and 0 when the response is empty or its JSON fails to parse;
     * onPostExecute then reacts on the main thread.
     */
    private class AsyncMapperComprobantes extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EclientesCuentaCorriente.this);
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sincronizando...");
            progressDialog.show();
        }

        @Override
        public Integer doInBackground(Void... param) {

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getBaseContext());
                String date = "1900-00-00+00:00:00";
                String auth = HelperApp.GetAuth(getApplicationContext());
                String server = new HelperApp<>(getApplicationContext()).GetServer();
                // The query carries the auth value, the device MAC, the company code, the client
                // id, fecha and the user id, and the connection is opened as POST through
                // HelperApp.
                URL url = HelperApp.GetUrlFromUri(String.format("%s%s?authorization=%s&mac=%s&empresa=%s&cliente=%s&fecha=%s&id=%s", server, ServiceSyncData.SYNC_URL + "/comprobantes", auth, HelperApp.getMacAddr(), databaseHelper.getCodeEmpresa(),cliente.getIdentificador(), date, usuario.getidUsuario()));
                HttpURLConnection urlConnection = HelperApp.OpenConnection(url, "POST");
                String serverResponse = HelperApp.ReadData(urlConnection);

                // An empty response skips the database work and returns 0.
                if (!serverResponse.isEmpty()) {
                    String Json = serverResponse;
                    String signo = "?";
                    String iden = "id_rws";
                    // One statement with three placeholders is compiled once and reused for every
                    // row; INSERT OR REPLACE overwrites any row that conflicts on a unique key.
                    String sql = "INSERT OR REPLACE INTO comprobantes VALUES (" + signo + "," + signo + "," + signo + ")";
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    SQLiteStatement stmt = db.compileStatement(sql);

                    try {
                        JSONObject javaObject = new JSONObject(Json);
                        JSONArray jsonArray;
                        jsonArray = javaObject.getJSONArray("comprobantes");
                        String formattedDate = databaseHelper.getCurrentDate();
                        // Each element of the comprobantes array is parsed again as an object, so
                        // its id_rws field can be passed first, together with the raw text.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String strValue = jsonArray.getString(i);
                            JSONObject jsonObject = new JSONObject(strValue);
                            databaseHelper.InsertData(jsonObject.getString(iden), strValue, "comprobantes", stmt, jsonObject, formattedDate);
                        }
                        items = new ArrayList();
                        Cursor cursor;
                        // Users with role "6" reload through getComprobanteGira for themselves and
                        // this client; other users read every document of the client.
                        if (usuario.getRol().equals("6")) {
                            cursor = databaseHelper.getComprobanteGira(usuario.getidUsuario(), cliente.getIdentificador());
                        } else {
                            cursor = databaseHelper.GetComprobantesClientes(cliente.getIdentificador());
                        }
                        items = ComprobanteModel.mapper(cursor, EclientesCuentaCorriente.this);
                        // A null mapping becomes an empty list, so the refresh and the totals
                        // still work.
                        items = items != null ? items : new ArrayList<ComprobanteModel>();
                        // Both fields are replaced here, before onPostExecute rebuilds the
                        // adapter.
                        itemsAll = items;
                        return 1;
                    } catch (JSONException e) {
                        Log.e(TAG, "ClienteGeneracionRecibo " + e.toString());
                        e.printStackTrace();
                    } finally {
                        stmt.close();
                    }
                }

                return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // A result of 0 shows a retry message. In both cases the progress dialog is dismissed.
            if (result == 0) {
                Toast.makeText(EclientesCuentaCorriente.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
            } else {
                // Shows the full reloaded list and clears any active date or company filter.
                refreshComprobantes(true,false,false);
                onNegativeButtonClick(false);
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Latest due date first: the second document's date is parsed into fecha1, so compareTo runs
     * in reverse. Dates must be in dd-MM-yyyy form, and if either fails to parse, the pair is
     * treated as equal.
     */
    static final Comparator<ComprobanteModel> CODIGO = new Comparator<ComprobanteModel>() {
        public int compare(ComprobanteModel e1, ComprobanteModel e2) {
            int dateComparison = 0;
            String comp1 = e1.getFechaVencimieto();
            String comp2 = e2.getFechaVencimieto();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date fecha1 = dateFormat.parse(comp2);
                Date fecha2 = dateFormat.parse(comp1);
                dateComparison = fecha1.compareTo(fecha2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateComparison;
        }
    };
    /**
     * Uses the same parsing as CODIGO, with the earliest due date first.
     */
    static final Comparator<ComprobanteModel> CODIGO2 = new Comparator<ComprobanteModel>() {
        public int compare(ComprobanteModel e1, ComprobanteModel e2) {
            int dateComparison=0;
            String comp1 = e1.getFechaVencimieto();
            String comp2 = e2.getFechaVencimieto();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date fecha1 = dateFormat.parse(comp1);
                Date fecha2 = dateFormat.parse(comp2);
                dateComparison = fecha1.compareTo(fecha2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateComparison;
        }
    };
    /**
     * Larger amount first; IMPORTE2 below is the ascending form.
     */
    static final Comparator<ComprobanteModel> IMPORTE = new Comparator<ComprobanteModel>() {
        public int compare(ComprobanteModel e1, ComprobanteModel e2) {
            return e2.getImporte().compareTo(e1.getImporte());
        }
    };
    static final Comparator<ComprobanteModel> IMPORTE2 = new Comparator<ComprobanteModel>() {
        public int compare(ComprobanteModel e1, ComprobanteModel e2) {
            return e1.getImporte().compareTo(e2.getImporte());
        }
    };

    /**
     * Descending by the formulario field in case-sensitive String order, then by number read as an
     * integer. When a number does not parse, the exception is swallowed and the pair stays equal.
     */
    static final Comparator<ComprobanteModel> COMPROBANTE = new Comparator<ComprobanteModel>() {
        public int compare(ComprobanteModel e1, ComprobanteModel e2) {
            int ret, compr;
            compr = e2.formulario.compareTo(e1.formulario);
            ret = compr;
            if(compr==0) {
                try {
                    // For the same form with numbers "12" and "3", this gives 3 - 12 = -9, which
                    // places 12 first.
                    ret = Integer.parseInt(e2.getNro()) - Integer.parseInt(e1.getNro());
                } catch (Exception e) { }
            }
            return ret;
        }
    };
    /**
     * Mirror of COMPROBANTE: ascending by form, then ascending by number.
     */
    static final Comparator<ComprobanteModel> COMPROBANTE2 = new Comparator<ComprobanteModel>() {
        public int compare(ComprobanteModel e1, ComprobanteModel e2) {
            int ret, compr;
            compr = e1.formulario.compareTo(e2.formulario);
            ret = compr;
            if(compr==0) {
                // As in COMPROBANTE: numbers such as "0003-00000011" are not integers.
                try {
                    ret = Integer.parseInt(e1.getNro())-Integer.parseInt(e2.getNro());
                } catch (Exception e) { }
            }
            return ret;
        }
    };

    /**
     * Default order, applied in onCreate: earliest issue date first, parsed as dd-MM-yyyy, and the
     * larger amount first on equal dates.
     */
    public class ComprobanteComparator implements Comparator<ComprobanteModel> {

        @Override
        public int compare(ComprobanteModel a, ComprobanteModel b) {
            int dateComparison=0;
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date fecha1 = formatter.parse(a.getFecha());
                Date fecha2 = formatter.parse(b.getFecha());
                dateComparison = fecha1.compareTo(fecha2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date that fails to parse leaves the result at 0, so that pair falls back to amount
            // order.
            if(dateComparison==0)
                dateComparison = b.getImporte().compareTo(a.getImporte());
            return dateComparison;
        }

    }
}

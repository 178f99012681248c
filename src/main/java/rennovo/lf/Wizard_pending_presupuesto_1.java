/*
 * Lists the presupuestos handed in through the launching Intent in a RecyclerView and lets the
 * user edit, delete, send, preview or import one of them, or narrow the list to a date range.
 * presupuestos is the master list: actions and reloads change it, and RefreshData redraws from
 * whatever list it is given. itemsFilter holds the date-filtered view. A local broadcast or a
 * network reply goes through buscarPresupuestoOnDemand and doStuff into SetPresupuestoOnDemand,
 * which merges server entries with rows from the local database and replaces presupuestos. Tapping
 * a card body asks for confirmation and returns that presupuesto's products to the caller through
 * setResult before finishing.
 */
package rennovo.lf;

import adaptadores.PresupuestoAdapter;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogos.ComprobantesFiltro;
import dialogos.GenericDialog;
import dialogos.PendingDialog;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_pending_presupuesto_1 extends BaseActivity implements PendingDialog.OnSimpleDialogListener, HelperSync.AsyncOrderListener, View.OnClickListener, ComprobantesFiltro.OnCustomDialogListener, PresupuestoAdapter.WizardConsultInterface {

    /**
     * Floating menu that is made visible only from the toolbar filter action; its toggle listener
     * hides it again as soon as it closes.
     */
    private FloatingActionMenu actionMenu;
    private TextView estado;
    private UsuarioModel usuario;
    private FloatingActionButton floatingalphabetic, floatingnumeric, floatingfilter,floatingfiltercancel;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private VelocityTracker mVelocityTracker = null;
    private ClienteModel cliente;
    private boolean fromClient = true;
    /**
     * fechadesde and fechahasta are exclusive bounds in "yyyy-MM-dd HH:mm:ss" and sit one day
     * outside the chosen range. They are empty until a filter is picked, and filterDate compares
     * against them.
     */
    private String fechadesde,fechahasta,from = "";
    /**
     * True when the screen was opened from one of the four order or presupuesto wizard screens. It
     * hides navigation menu items, and the adapter and preview receive it.
     */
    private boolean fromreporte;
    /**
     * The list currently on screen after date filtering. It is rebuilt from the full presupuestos
     * list each time, so filters never stack.
     */
    ArrayList<PresupuestoModel> itemsFilter;
    private ProgressDialog dialog;

    // Presupuestos del cliente
    ArrayList<PresupuestoModel> presupuestos;
    private TextView quitarfiltros;
    /**
     * Set in onCreateOptionsMenu and used by activateFilter to swap the filter icon, so
     * activateFilter depends on the menu having been created first.
     */
    private MenuItem action_filtro;
    Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Intent must carry a "presupuesto" list, because itemsFilter is copied from it at the
        // end of this method.
        super.onCreate(savedInstanceState);

        SetBack();
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        presupuestos = i.getParcelableArrayListExtra("presupuesto");
        cliente = i.getParcelableExtra("cliente");
        from = i.getStringExtra("from");
        fechadesde = "";
        fechahasta ="";
        // The null check comes first so that a missing "from" extra gives false instead of failing
        // on equals.
        fromreporte = (from !=  null) && (from.equals(".wizard_order_2_pro") || from.equals(".wizard_presupuesto_2_pro") || from.equals(".wizard_order_2_pro_p1") || from.equals(".wizard_presupuesto_2_pro_p1"));


        actionMenu = (FloatingActionMenu)findViewById(R.id.action_menu);
        estado = (TextView)findViewById(R.id.estado);

        floatingalphabetic = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        floatingnumeric = (FloatingActionButton) findViewById(R.id.sort_numeric);
        floatingfilter = (FloatingActionButton) findViewById(R.id.filter);
        floatingfiltercancel = (FloatingActionButton) findViewById(R.id.filter4);
        FloatingActionButton floatingfilterStock = (FloatingActionButton) findViewById(R.id.filter_stock);

        floatingfilter.setLabelText("Filtrar por fecha");

        // Activo solo el filtro
        floatingfilterStock.setVisibility(View.GONE);
        floatingalphabetic.setVisibility(View.GONE);
        floatingnumeric.setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);


        floatingfilter.setOnClickListener(this);
        floatingfiltercancel.setOnClickListener(this);


        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if(!opened) actionMenu.setVisibility(View.GONE);
            }
        });
        quitarfiltros = (TextView)findViewById(R.id.quitarfiltros);

        quitarfiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClickFilteraux();
            }
        });

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // scroll hides it only while the menu is shown.
                if(dy > 0  || dy < 0 && actionMenu.isShown()) //hide while scrolling
                {
                    actionMenu.hideMenuButton(true);
                }
                // The menu is closed on every scroll event whatever the direction, and the button
                // comes back once scrolling goes idle.
                actionMenu.close(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) actionMenu.showMenuButton(true);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // A copy, so that later filtering cannot change the list received from the Intent.
        itemsFilter = new ArrayList<>(presupuestos);
        RefreshData(presupuestos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_consulta, menu);
        action_filtro = menu.findItem(R.id.action_filtro);
        // From a report flow the account and home items are always hidden; otherwise the account
        // item depends on the user's current-account permission.
        if(fromreporte){
            MenuItem home = menu.findItem(R.id.action_cuentacorriente);
            home.setVisible(false);
            MenuItem menu_home = menu.findItem(R.id.action_home);
            menu_home.setVisible(false);
        }else {
            MenuItem home = menu.findItem(R.id.action_cuentacorriente);
            home.setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_filtro:
                // The menu must be made visible before open, because its toggle listener sets it
                // to GONE each time it closes.
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente",cliente);
                intent.putExtra("usuario",usuario);
                startActivity(intent);
                break;
            case R.id.action_home:
                Home();
                break;
        }
        // Always passes on to the superclass, even for the items handled here.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void Home() {
        // Finishes this screen and brings Main to the top with CLEAR_TOP, passing the user along
        // so Main can rebuild its state.
        finish();
        Intent i = new Intent(getApplicationContext(), Main.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("usuario",usuario);
        startActivity(i);
    }
    @Override
    public void onPossitiveButtonClick(String opcion,  Object o, boolean ispedido) {

        // Dialog callback for a single presupuesto; o is always treated as a PresupuestoModel.
        // Whatever the option, the final RefreshData redraws the full unfiltered list.
        PresupuestoModel presupuesto = (PresupuestoModel) o;
        new HelperApp<PresupuestoModel>(this);

        switch (opcion){
            case "Editar":
                ArrayList<ProductMinModel> OrderItems = new ArrayList<>();
                ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                // Converts each stored ProductMinModel into a ProductModel, because the edit
                // screen receives the products as a ProductModel list.
                OrderItems.addAll(Arrays.asList(presupuesto.getProductMinModel()));
                for (int iCont = 0; (OrderItems != null) && (iCont < OrderItems.size()); iCont++) {
                    OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                }
                Intent intent = new Intent(this, Wizard_presupuesto_2_pro.class);
                String visualizacion = HelperApp.getVisualizacion(this, usuario.getPermisos().getP_presupuesto_visualizacion(), getResources().getConfiguration());
                // The layout chosen from the user's visualization permission decides the target:
                // "2" opens the _p1 edit screen, and any other value keeps
                // Wizard_presupuesto_2_pro.
                switch (visualizacion){
                    case "2":
                        intent = new Intent(this, Wizard_presupuesto_2_pro_p1.class);
                        break;
                }
                intent.putExtra("cliente",cliente);
                intent.putExtra("usuario",usuario);
                intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                intent.putExtra("presupuesto",presupuesto);
                intent.putExtra("mode", "Editar");
                startActivity(intent);
                break;
            case "Borrar":

                // Enable "3" marks rows that exist only in the local database, which
                // SetPresupuestoOnDemand assigns. Those are deleted locally, with the date passed
                // as both range bounds, and leave the list only when at least one row was removed.
                if(presupuesto.getEnable().equals("3")){
                    int idBorrado = DatabaseHelper.getInstance(getBaseContext()).DeletePendingData(presupuesto.getDate(), presupuesto.getDate(), "PRE", true,presupuesto.getEnable());

                    int idNumber = HelperApp.getIdNotification(presupuesto.getNroPresupuesto());
                    // Without a number the title falls back to the "(XXXX-XXXXXXXX)" placeholder,
                    // while the notification id still comes from getIdNotification on that number.
                    String title = String.format("Presupuesto | %s", presupuesto.getNroPresupuesto() != null && !presupuesto.getNroPresupuesto().equals("") ? presupuesto.getNroPresupuesto() : "(XXXX-XXXXXXXX)");
                    if(idBorrado > 0){
                        HelperApp.showNotification(getApplicationContext(),title, String.format("%s | Borrado", presupuesto.getDate()),idNumber, R.color.noti_verde);
                        presupuestos.remove(presupuesto);
                    }
                    else HelperApp.showNotification(getApplicationContext(),title, String.format("%s | Error al borrar", presupuesto.getDate()),idNumber, R.color.noti_rojo);

                }else {
                    // Other rows are sent to the server as JSON with the "Borrar" action and
                    // removed from the list right away, without waiting for the reply.
                    String json = new HelperApp<PresupuestoModel>(getApplicationContext()).convertToJson(presupuesto);
                    new HelperSync(this).SendPresupuesto(presupuesto, "Borrar", json);
                    presupuestos.remove(presupuesto);
                }
                break;
            case "Enviar":
                // Sending needs a connection. When offline, only a toast is shown and the list is
                // left unchanged.
                if(HelperApp.isOnline(this)) {
                    String json = new HelperApp<PresupuestoModel>(getApplicationContext()).convertToJson(presupuesto);
                    new HelperSync(this).SendPresupuesto(presupuesto, "onlyServer", json);
                }
                else Toast.makeText(this,getString(R.string.conexion),Toast.LENGTH_LONG).show();
                break;
            case "Detalle":
                // Only rows held locally (enable "3") are opened with sharing turned off.
                boolean share = !presupuesto.getEnable().equals("3");
                Intent i = new Intent(getApplicationContext(), PresupuestoPreview.class);
                i.putExtra("presupuesto", presupuesto);
                i.putExtra("cliente",cliente);
                i.putExtra("usuario",usuario);
                i.putExtra("from",fromreporte);
                i.putExtra("share",share);
                i.putExtra("home", false);
                startActivity(i);
                break;
        }
        RefreshData(presupuestos);
    }
    @Override
    public void onNegativeButtonClick() {
    }
    public void showNot(String msj){
        Toast.makeText(this,msj,Toast.LENGTH_LONG).show();
    }
    /**
     * Always creates a new adapter. The counter text uses the size of presupuestos, not of items,
     * so filtered views must call activateFilter afterwards to show the filtered count.
     */
    public void RefreshData(ArrayList<PresupuestoModel> items){
        //Generar un nuevo adaptador
        adapter = new PresupuestoAdapter(items,this,fromreporte);
        recycler.setAdapter(adapter);
        // Example: one presupuesto shows "1 Presupuesto"; zero or several use the plural.
        estado.setText(String.valueOf(presupuestos.size()) + (presupuestos.size()==1?" Presupuesto":" Presupuestos"));
        quitarfiltros.setVisibility(View.GONE);
    }
    /**
     * Installs the toolbar as the action bar with a back arrow that simply finishes this activity.
     */
    private void SetBack(){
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
     * When online, any earlier progress dialog is dismissed before a new one is shown. The request
     * is then made with this activity as listener and the tag "buscar_presupuesto", so the reply
     * arrives in doStuff.
     */
    public void  buscarPresupuestoOnDemand(){
        if(HelperApp.isOnline(this)) {
            if(dialog != null)dialog.dismiss();
            dialog = new ProgressDialog(this);
            dialog.setTitle("Buscando presupuesos");
            dialog.setMessage("Espere por favor...");
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {}
            });
            dialog.show();
            TextView v = (TextView) dialog.findViewById(android.R.id.message);
            HelperApp helper = new HelperApp<ProductModel>(this);
            // The message view can be looked up only after show has built the dialog's layout.
            v.setTypeface(helper.getFontText());

            HelperSync helperSync = new HelperSync(this);
            helperSync.GetLastPresupuestoFromClient(cliente.getIdentificador(),cliente.getIdweb(),this,"buscar_presupuesto");
        }
        else doStuff("buscar_presupuesto",null);
    }
    @Override
    public void doStuff(String tag, JSONArray result) {
        // Only the "buscar_presupuesto" tag is handled; replies with other tags are ignored.
        if(tag.equals("buscar_presupuesto")){
            if(dialog != null) dialog.dismiss();
            boolean hasResults = SetPresupuestoOnDemand(result);
            // An empty merge leaves presupuestos unchanged and shows a no-information dialog
            // instead of redrawing.
            if(!hasResults) new GenericDialog(this).SinInfo(cliente.getName(), "presupuestos",usuario.getRol());
            else RefreshData(presupuestos);
        }
    }
    /**
     * Rebuilds the list from the server result merged with the local database. Each server entry
     * is a JSON string holding "json", "id" and "estado". Local rows that stay in the list are
     * marked "3". The merged list replaces presupuestos when it is not empty, and the method
     * returns false when it ends up empty.
     */
    private boolean SetPresupuestoOnDemand(JSONArray result){

        ArrayList<PresupuestoModel> cuentacorrienteList = new ArrayList<>();
        ArrayList<PresupuestoModel> PresupuestoList = new ArrayList<>();

        for (int iCont = 0; (result != null) && (iCont < result.length()); iCont++) {
            PresupuestoModel presupuesto = null;
            String idPresupuesto = "";
            String estadoPresupuesto = "";
            try {
                // Each array element is itself a JSON string, so it is parsed a second time into
                // an object.
                JSONObject json = new JSONObject(result.getString(iCont));
                // Setear datos de comprobante
                if(HelperApp.isJSONValid(json.getString("json"))) {
                    presupuesto = new Gson().fromJson(json.getString("json"), PresupuestoModel.class);
                    idPresupuesto = json.getString("id");
                    estadoPresupuesto = json.getString("estado");
                }

            } catch (JSONException e) {
                Log.i("SetPresupuestoOnDemand","Error parseando JSON " + e.getMessage());
            }
            if(presupuesto != null) {
                presupuesto.setEnable(estadoPresupuesto);
                presupuesto.setId(idPresupuesto);
                PresupuestoList.add(presupuesto);
            }
        }

        // Búsqueda en la base de datos
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        ArrayList<PresupuestoModel> PresupuestotmpList = databaseHelper.GetPresupuestosFromClient(cliente);
        for (int iCont = 0; (PresupuestotmpList != null) && (iCont < PresupuestotmpList.size()); iCont++) {
            // A local row is matched to a server entry by exact date string. When the server
            // already has it, the local copy is deleted.
            if(listConteinsPre( PresupuestoList, PresupuestotmpList.get(iCont).getDate())) {
                int regafec = databaseHelper.DeletePendingData(PresupuestotmpList.get(iCont).getDate(), PresupuestotmpList.get(iCont).getDate(), "PRE",false, PresupuestotmpList.get(iCont).getEnable());
                // If that delete affected no rows, the local row is kept as well, marked "3".
                if(regafec == 0) {
                    PresupuestotmpList.get(iCont).setEnable("3");
                    PresupuestoList.add(PresupuestotmpList.get(iCont));
                }
            }else{
                PresupuestotmpList.get(iCont).setEnable("3");
                PresupuestoList.add(PresupuestotmpList.get(iCont));
            }
        }
        if (PresupuestoList.size() > 0)
            presupuestos = PresupuestoList;
        return PresupuestoList.size() > 0;
    }
    /**
     * Linear search by exact date equality; an empty list returns false.
     */
    private boolean listConteinsPre(ArrayList<PresupuestoModel> list, String name) {
        for (PresupuestoModel item : list) {
            if (item.getDate().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads from the server or the database whenever the local "Prsupuesto pendientes" broadcast
     * arrives, first showing any "msj" extra as an error dialog.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            //refrescar lista
            if(intent.hasExtra("msj")) HelperApp.showDialogError(Wizard_pending_presupuesto_1.this, intent.getStringExtra("msj"));
            buscarPresupuestoOnDemand();
        }
    };

    @Override public void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Registered in onResume and removed in onPause, so reloads happen only while this screen
        // is in the foreground.
        manager.registerReceiver(broadcastReceiver, new IntentFilter("Prsupuesto pendientes"));
    }

    // If onPause() is not included the receiver will be registered when the Activity is paused
    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // The floating menu is closed before the clicked action runs, whichever button was
        // pressed.
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.filter:
                showDialogFechas();
                break;
            case R.id.filter4:
                onNegativeButtonClickFilteraux();
                break;
        }
    }
    /**
     * Clears the date filter. itemsFilter goes back to the same list object as presupuestos, the
     * full list is redrawn, and activateFilter(false) resets the counter, colours and icon.
     */
    public void onNegativeButtonClickFilteraux() {
        itemsFilter = presupuestos;
        RefreshData(presupuestos);
        activateFilter(false, presupuestos.size());
        floatingfilter.setColorNormalResId(R.color.colorAccent);
    }
    /**
     * The filtered count is passed in because RefreshData always writes the full count. Calling
     * this after RefreshData overwrites that text.
     */
    public void activateFilter(boolean activate, int size){
        if(activate) {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            estado.setText(String.valueOf(size) + (size==1?" Presupuesto":" Presupuestos") + " | Filtros Activos");
            quitarfiltros.setVisibility(View.VISIBLE);
            action_filtro.setIcon(ContextCompat.getDrawable(this,R.mipmap.ic_action_filter_active));
        }else{

            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(String.valueOf(size) + (size==1?" Presupuesto":" Presupuestos"));
            quitarfiltros.setVisibility(View.GONE);
            action_filtro.setIcon(ContextCompat.getDrawable(this,R.mipmap.ic_action_filter));
        }
    }
    @Override
    public void onPossitiveButtonClick(ArrayList<Object> elementos, boolean fecha) {
        // Index 0 is the start date and index 1 the end date, both in dd/MM/yyyy. They are stored
        // one day outside the chosen range, since filterDate excludes both bounds.
        String filtroFechaInicio = elementos.get(0).toString();
        String filtroFechaFin = elementos.get(1).toString();

        // Example: choosing the 5th through the 9th of a month stores the 4th and the 10th, so
        // filterDate keeps the 5th through the 9th.
        fechadesde = HelperApp.sumorestDiasFecha(HelperApp.chengeFormattDate(filtroFechaInicio,"dd/MM/yyyy","yyyy-MM-dd HH:mm:ss"), -1);
        fechahasta = HelperApp.sumorestDiasFecha(HelperApp.chengeFormattDate(filtroFechaFin,"dd/MM/yyyy","yyyy-MM-dd HH:mm:ss"), 1);
        opcionPositiva();
    }
    /**
     * Always filters the full presupuestos list rather than the current view. The order
     * RefreshData then activateFilter matters, because activateFilter corrects the counter text.
     */
    public void opcionPositiva(){
        floatingfilter.setColorNormalResId(R.color.colorPrimary);
        itemsFilter = filterDate(presupuestos);
        RefreshData(itemsFilter);
        recycler.scrollToPosition(0);
        activateFilter(true, itemsFilter.size());
    }
    @Override
    public void onNegativeButtonClick(boolean fecha) {
    }

    /**
     * Each preset writes exclusive bounds and applies them at once. The custom option opens
     * ComprobantesFiltro, and its result later arrives in onPossitiveButtonClick with the element
     * list.
     */
    public void showDialogFechas(){
        String[] arrayOptions = {
                getString(R.string.dialog_opcion_fecha_hoy),
                getString(R.string.dialog_opcion_fecha_semana),
                getString(R.string.dialog_opcion_fecha_mes),
                getString(R.string.dialog_opcion_fecha_dias),
                getString(R.string.dialog_opcion_fecha_personalizado)
        };

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        alertDialogBuilder.setTitle("FILTRO DE FECHAS")
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichSup) {
                        boolean personalizado = false;
                        String currentdate = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                        switch (whichSup) {
                            case 0:
                                // Today only: the bounds are yesterday and tomorrow.
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -1);
                                fechahasta = HelperApp.sumorestDiasFecha(currentdate, 1);
                                break;
                            case 1:
                                // Today minus six up to tomorrow, exclusive at both ends, keeps
                                // six days: today and the five days before it.
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -6);
                                fechahasta = HelperApp.sumorestDiasFecha(currentdate, 1);
                                break;
                            case 2:
                                String anio = currentdate.split("-")[0];
                                String mes = currentdate.split("-")[1];
                                // The first of the month minus one day is the last day of the
                                // previous month, so the range runs from the 1st through today.
                                fechadesde = HelperApp.sumorestDiasFecha(anio+"-"+mes+"-"+"01 00:00:00", -1);
                                fechahasta = HelperApp.sumorestDiasFecha(currentdate, 1);
                                break;
                            case 3:
                                // Today minus thirty, exclusive, keeps thirty days ending today.
                                fechadesde = HelperApp.sumorestDiasFecha(currentdate, -30);
                                fechahasta = HelperApp.sumorestDiasFecha(currentdate, 1);
                                break;
                            case 4:
                                // Prefills the custom dialog from the stored bounds, converted to
                                // dd/MM/yyyy when they have been set. They are the exclusive
                                // bounds, one day outside the last range. Before any filter both
                                // are empty, and empty strings are passed.
                                String fdesde = fechadesde.split(" ")[0];
                                String fhasta = fechahasta.split(" ")[0];
                                if(fechadesde.contains("-")){
                                    fdesde = HelperApp.chengeFormattDate(fechadesde,"yyyy-MM-dd","dd/MM/yyyy");
                                    fhasta = HelperApp.chengeFormattDate(fechahasta,"yyyy-MM-dd","dd/MM/yyyy");
                                }
                                FragmentManager fm = getFragmentManager();
                                ComprobantesFiltro dialogFragment = new ComprobantesFiltro();
                                Bundle args = new Bundle();
                                args.putString("title", "Filtros por Fecha");
                                args.putString("fecha_inicio",fdesde );
                                args.putString("fecha_fin",fhasta );
                                args.putString("condicion_venta","");
                                dialogFragment.setArguments(args);
                                dialogFragment.show(fm, "");
                                personalizado = true;
                                break;
                            default:
                                break;
                        }
                        // The custom option filters only after its dialog returns, so the
                        // immediate filter is skipped for it.
                        if(!personalizado) opcionPositiva();
                    }
                })
                .setCancelable(false)
                .setPositiveButton("CANCELAR",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNeutralButton("Quitar Filtro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        floatingfilter.setColorNormalResId(R.color.colorAccent);
                        onNegativeButtonClickFilteraux();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The neutral button exists only once the dialog is shown, so its colour is set in the
        // show listener.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });
        alertDialog.show();
    }

    /**
     * Keeps rows whose day is strictly after fechadesde and strictly before fechahasta. Parsing
     * with "yyyy-MM-dd" ignores the time part, so the comparison is by whole days. Rows whose
     * dates fail to parse are logged and left out.
     */
    public ArrayList<PresupuestoModel> filterDate(List<PresupuestoModel> lista) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<PresupuestoModel> listret = new ArrayList<>();
        for (PresupuestoModel o : lista)
        {
            try {
                String d = HelperApp.chengeFormattDate(o.getDate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
                // Date.compareTo returns 1 only when strictly later, so == 1 makes both bounds
                // exclusive.
                if(dateFormat.parse(d).compareTo(dateFormat.parse(fechadesde)) == 1 &&
                        dateFormat.parse(fechahasta).compareTo(dateFormat.parse(d)) == 1){
                    listret.add(o);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return listret;
    }
    @Override
    public void onClickContent(View view) {

        // The number shown in the prompt is the card title's text after "| ". If that fails for
        // any reason, the placeholder stays.
        String numero = "(XXXX-XXXXXXXX)";
        try {
            TextView title = (TextView) view.findViewById(R.id.card_title);
            numero = title.getText().toString().split("\\| ")[1];
        }catch (Exception ex){}

        android.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this,"Atención", 0));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setMessage("¿Desea realizar el vuelco del pedido "+numero+"? Se importarán todos los productos con sus cantidades. Los precios serán actualizados según la lista de precios actual y vigente.");
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int ide) {
                // The card's identificador text is matched against number + "-" + date, and only
                // the first matching presupuesto is used. When none matches, nothing is returned
                // and the screen stays open.
                String id = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
                for (PresupuestoModel pre:presupuestos) {
                    if(id.equals(pre.getNroPresupuesto()+"-"+pre.getDate())){

                        ArrayList<ProductMinModel> OrderItems = new ArrayList<>();
                        ArrayList<ProductModel> OrderItemsPm = new ArrayList<>();
                        OrderItems.addAll(Arrays.asList(pre.getProductMinModel()));
                        for (int iCont = 0; (OrderItems != null) && (iCont < OrderItems.size()); iCont++) {
                            // New products get "_" plus their list index appended so their
                            // identifiers are distinct; for example "ABC" at index 2 becomes
                            // "ABC_2".
                            if(OrderItems.get(iCont).getIsNew()) {
                                String iden = OrderItems.get(iCont).getIdentificador() + "_" + iCont;
                                OrderItems.get(iCont).setIdentificador(iden);
                            }
                            OrderItemsPm.add(ProductMinModel.ConvertToProductModel(OrderItems.get(iCont)));
                        }
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("productos", OrderItemsPm);
                        // The products go back to the calling activity with RESULT_OK, and this
                        // screen finishes.
                        setResult(RESULT_OK,intent);
                        finish();
                        break;

                    }
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}

/*
 * Builds one receipt from the customer's comprobantes and the payment lists, checks it, then sends
 * it online or queues it offline. onCreate fills each list from the intent extras first, then from
 * the receipt passed in, then from the database. It hands those same list objects to the tab
 * pages, and Confirmar reads the selection flags back from the comprobante models. Leaving the
 * first tab rebuilds the other two pages. Confirmar leads to Enviar, which packs the lists into
 * the ReciboModel; online, broadcastReceiver handles the reply and opens the preview, goes home or
 * shows an error.
 */
package rennovo.lf;

import adaptadores.ComprobanteAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dialogos.RubrosySubrubrosDialog;

import helper.AppConstant;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.EfectivoModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

/**
 * Emits a receipt, or edits one when opened from ClienteConsultarRecibosActivity (from =
 * cliente_crecibo_act). The tabs COMPROBANTES / PAGO / FINALIZAR come from TabsPagerAdapter; the
 * payment screens come back here with CLEAR_TOP, every list and tab=1.
 */
public class ClienteGeneracionReciboActivity extends AppCompatActivity {

    /**
     * The open receipt screen; ClienteEreciboMediopago*Ver finish it after starting a new one.
     */
    public static ClienteGeneracionReciboActivity instance;
    /**
     * One entry per selected comprobante (ComprobanteAdapter adds and removes one at a time), so
     * every selected comprobante belongs to the empresa held here. Reset for each receipt.
     */
    public static ArrayList<String> mismamepresa = new ArrayList<>();

    private ViewPager viewPager;
    private TabsPagerAdapter adapter;
    private RecyclerView recycler;
    /**
     * Progress dialog shown while an online send is in flight; broadcastReceiver or onDestroy
     * closes it.
     */
    private ProgressDialog dialog;
    private MenuItem action_filtro;

    private ArrayList<ComprobanteModel> comprobantes;
    private ArrayList<ChequeModel> cheques;
    private ArrayList<TransferenciasModel> transferencias;
    private ArrayList<RetencionModel> retenciones;
    private EfectivoModel efectivo;
    private UsuarioModel usuario;
    private ClienteModel cliente;
    private ReciboModel recibo;
    /**
     * Layout id of the calling screen; it alone decides modo.
     */
    private int from;
    /**
     * Either "Editar" or "Enviar"; it goes to HelperSync.SendRecibo and to the offline pending
     * row.
     */
    private String modo;
    /**
     * Counts the times the COMPROBANTES page was left, so each rebuild of pages 1 and 2 gets item
     * ids it has not used before.
     */
    private int generacion = 0;
    /**
     * Page shown before the latest page change; it starts at the "tab" extra.
     */
    private int paginaActual;

    /**
     * Filter dialog state, kept between openings so the dialog reopens with the last checks.
     */
    private List<String> empresas, str_comprobantes;
    private LinkedHashMap<String, ArrayList<String>> empycomp;
    private List<String> empresas_checkeds = new ArrayList<>(), comprobantes_checkeds = new ArrayList<>();
    private boolean allempresascheckeds = false, allcomprobantescheckeds = false;

    /**
     * Result of HelperSync.SendRecibo (ServiceSendRecibo), registered between onResume and onPause.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog from Enviar closes whatever the outcome.
            if (dialog != null) dialog.dismiss();

            // An absent "preview" extra counts as true, so a reply without it still opens the
            // preview.
            if (intent.getBooleanExtra("preview", true)) {
                String numero = intent.getStringExtra("numero");
                // The number from the reply only fills a receipt that has none yet; an edited
                // receipt keeps its own number.
                if ((recibo.getNroRecibo() == null || recibo.getNroRecibo().equals("")) && numero != null && !numero.equals(""))
                    recibo.setNroRecibo(numero);
                showPreview(intent.getBooleanExtra("share", true));
            } else if (!intent.hasExtra("msj") || intent.getStringExtra("msj").equals("")) {
                // With no preview and no message, the send ended without anything to show, and the
                // screen goes back to Main.
                Home();
            } else {
                // "res" 9 closes the stored session and the dialog button then ends the task.
                final boolean closesesion = "9".equals(intent.getStringExtra("res"));
                if (closesesion)
                    context.getSharedPreferences("sesion", 0).edit().putBoolean("open", false).apply();
                final AlertDialog ad = HelperApp.showDialogError(ClienteGeneracionReciboActivity.this, intent.getStringExtra("msj"));
                // The positive button's listener is replaced once the dialog is shown. A tap then
                // runs this code instead of the default, either calling finishAffinity or only
                // dismissing.
                ad.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface d) {
                        Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                if (closesesion) finishAffinity();
                                else ad.dismiss();
                            } }); } });
                ad.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_act);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set before anything else so the payment screens can reach and finish this screen.
        instance = this;

        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        from = i.getIntExtra("from", 0);
        modo = (from == R.layout.cliente_crecibo_act) ? "Editar" : "Enviar";
        recibo = i.getParcelableExtra("recibo");
        if (recibo == null) recibo = new ReciboModel();
        // ReciboModel parcels imorteTotal unboxed, so it must never stay null.
        if (recibo.getImorteTotal() == null) recibo.setImorteTotal(0.0);
        // A non-null "enable" extra overrides the state stored in the receipt.
        if (i.getStringExtra("enable") != null) recibo.setEnable(i.getStringExtra("enable"));
        cliente = i.getParcelableExtra("cliente");
        // cliente must be set before cargarComprobantes, which reads it for the database query.
        if (cliente == null) cliente = recibo.getCliente();

        // The extras hold the state while the payment screens go back and forth; on the first
        // opening of an edit the receipt's own arrays are used, and for a new receipt the DB.
        comprobantes = i.getParcelableArrayListExtra("comprobantes");
        if (comprobantes == null)
            comprobantes = recibo.getComprobantes() != null ? lista(null, recibo.getComprobantes()) : cargarComprobantes();
        cheques = lista(i.<ChequeModel>getParcelableArrayListExtra("cheques"), recibo.getCheques());
        transferencias = lista(i.<TransferenciasModel>getParcelableArrayListExtra("transferencias"), recibo.getTransferencias());
        retenciones = lista(i.<RetencionModel>getParcelableArrayListExtra("retenciones"), recibo.getRetenciones());
        efectivo = i.getParcelableExtra("efectivo");
        if (efectivo == null) efectivo = recibo.getEfectivo() != null ? recibo.getEfectivo() : new EfectivoModel();

        // ComprobanteAdapter fills it again as it binds the selected comprobantes.
        mismamepresa = new ArrayList<>();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(modo.equals("Editar") ? "Editar Recibo" : "Recibo");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The PAGO and FINALIZAR pages compute their totals once, when created. Leaving the
        // COMPROBANTES page therefore replaces them with new pages (new item ids), while the
        // COMPROBANTES page itself is kept.
        adapter = new TabsPagerAdapter(getSupportFragmentManager(), comprobantes, cheques, retenciones,
                transferencias, efectivo, usuario, cliente, recibo, from) {
            @Override
            public long getItemId(int position) {
                // Page 0 always keeps id 0. With generacion 0 the other pages get ids 1 and 2;
                // after leaving page 0 once (generacion 1) they get 4 and 5, so they are never
                // matched to the old fragments.
                return position == 0 ? 0 : generacion * 3 + position;
            }

            // "section_number" is the page argument TabsPagerAdapter gives each fragment.
            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the ViewPager drop pages 1 and 2 on notifyDataSetChanged and
                // ask the adapter for them again, while page 0 keeps its list and selections.
                return ((Fragment) object).getArguments().getInt("section_number") == 0 ? POSITION_UNCHANGED : POSITION_NONE;
            }
        };
        viewPager = (ViewPager) findViewById(R.id.container);
        // With three pages, a limit of 2 keeps every page alive, so the COMPROBANTES list and the
        // observaciones field stay attached while another tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        paginaActual = i.getIntExtra("tab", 0);
        viewPager.setCurrentItem(paginaActual);
        // The listener is added after setCurrentItem, so the first jump to the "tab" page neither
        // saves observations nor rebuilds pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Observations are saved whenever the page being left is not page 1. This runs
                // before the rebuild below, which may replace the view holding the text.
                if (paginaActual != 1) guardarObservaciones();
                if (paginaActual == 0) {
                    // Only leaving page 0 bumps the counter. For example, going 0→1 rebuilds pages
                    // 1 and 2 with ids 4 and 5, while going 1→2 changes nothing.
                    generacion++;
                    adapter.notifyDataSetChanged();
                }
                paginaActual = position;
            }
        });
    }

    private static <T> ArrayList<T> lista(ArrayList<T> extra, T[] delRecibo) {
        // The extra wins even when empty. Otherwise the receipt's array is copied into a
        // modifiable list, and with neither the result is an empty list.
        if (extra != null) return extra;
        return delRecibo != null ? new ArrayList<>(Arrays.asList(delRecibo)) : new ArrayList<T>();
    }

    /**
     * The customer's comprobantes; users with role "6" only see them when the customer is on one
     * of their giras.
     */
    private ArrayList<ComprobanteModel> cargarComprobantes() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        Cursor cursor;
        // Role "6" asks for the comprobantes of the user's giras with this customer, and every
        // other role asks for all of the customer's comprobantes.
        if ("6".equals(usuario.getRol())) {
            cursor = databaseHelper.getComprobanteGira(usuario.getidUsuario(), cliente.getIdentificador());
        } else {
            cursor = databaseHelper.GetComprobantesClientes(cliente.getIdentificador());
        }
        ArrayList<ComprobanteModel> items = ComprobanteModel.mapper(cursor, this);
        // A null mapper result becomes an empty list, so the later loops over comprobantes can
        // run.
        return items != null ? items : new ArrayList<ComprobanteModel>();
    }

    /**
     * Called by TabsPagerAdapter once the COMPROBANTES page has its list.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    private void guardarObservaciones() {
        EditText observaciones = (EditText) findViewById(R.id.resumen_observaciones);
        // The field is null until the page holding it exists; the receipt then keeps its earlier
        // observations.
        if (observaciones != null) recibo.setObservaciones(observaciones.getText().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_consulta, menu);
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        action_filtro = menu.findItem(R.id.action_filtro);
        // The cuenta corriente action shows only with that permission.
        menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_ver_foto).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filtro:
                // Switches to page 0 first, so the filtered list is the one on screen.
                viewPager.setCurrentItem(0);
                // The lists are rebuilt from the full comprobantes each time, so the dialog offers
                // every company and form, not only those the current filter shows.
                addEmpresaComprobantes();
                RubrosySubrubrosDialog filtro = new RubrosySubrubrosDialog();
                filtro.setArgumentos(4, "Filtros por Empresas y Comprobantes", "Empresas", "Comprob.", this, empresas, str_comprobantes, empycomp, empresas_checkeds, comprobantes_checkeds, allempresascheckeds, allcomprobantescheckeds);
                filtro.setCancelable(false);
                filtro.show(getFragmentManager(), "Filtros por Empresas y Comprobantes");
                break;
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, EclientesCuentaCorriente.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                startActivity(intent);
                break;
            case R.id.action_home:
                Home();
                break;
            case R.id.action_check:
                Confirmar();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void Home() {
        Intent intent = new Intent(getApplicationContext(), Main.class);
        // CLEAR_TOP brings back an existing Main and removes the screens above it, and finish
        // closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
        finish();
    }

    /**
     * Companies, forms and each company's forms, upper-cased, for the filter dialog.
     */
    private void addEmpresaComprobantes() {
        empresas = new ArrayList<>();
        str_comprobantes = new ArrayList<>();
        empycomp = new LinkedHashMap<>();
        for (ComprobanteModel c : comprobantes) {
            // String.valueOf turns a null empresa into "null", so every comprobante gets a key;
            // the dialog and the filter both compare upper-cased text.
            String str_emp = String.valueOf(c.getEmpresa()).toUpperCase();
            String str_comp = String.valueOf(c.getFormulario()).toUpperCase();
            empresas.add(str_emp);
            str_comprobantes.add(str_comp);
            // For example, comprobantes (A,FC), (A,NC), (A,FC), (B,FC) give empycomp {A:[FC,NC],
            // B:[FC]}, empresas [A,B] and forms [FC,NC].
            if (!empycomp.containsKey(str_emp)) empycomp.put(str_emp, new ArrayList<String>());
            if (!empycomp.get(str_emp).contains(str_comp)) empycomp.get(str_emp).add(str_comp);
        }
        empresas = removeDuplicate(empresas);
        str_comprobantes = removeDuplicate(str_comprobantes);
    }

    private List<String> removeDuplicate(List<String> list) {
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(list);
        List<String> ret = new ArrayList<>(set);
        Collections.sort(ret);
        return ret;
    }

    /**
     * RubrosySubrubrosDialog code 4: shows the comprobantes of the checked companies (and forms,
     * when any is checked). Selection lives in the models, so it survives the filter.
     */
    public void onPossitiveButtonClickFilter(List<String> empresas, List<String> str_comprobantes, boolean allempresascheckeds, boolean allcomprobantescheckeds) {
        empresas_checkeds = empresas;
        comprobantes_checkeds = str_comprobantes;
        this.allempresascheckeds = allempresascheckeds;
        this.allcomprobantescheckeds = allcomprobantescheckeds;
        ArrayList<ComprobanteModel> filtrados = new ArrayList<>();
        for (ComprobanteModel c : comprobantes) {
            // An empty company list shows nothing, and an empty form list lets every form of the
            // checked companies through. For example, companies [A] with no forms keep A's FC and
            // NC.
            if (empresas.contains(String.valueOf(c.getEmpresa()).toUpperCase())
                    && (str_comprobantes.size() == 0 || str_comprobantes.contains(String.valueOf(c.getFormulario()).toUpperCase())))
                filtrados.add(c);
        }
        mostrarComprobantes(filtrados, true);
    }

    /**
     * Code 4 of RubrosySubrubrosDialog, SimpleListDialog and SimpleListStringDialog: clears the
     * filter.
     */
    public void onNegativeButtonClickFilter() {
        empresas_checkeds = new ArrayList<>();
        comprobantes_checkeds = new ArrayList<>();
        allempresascheckeds = false;
        allcomprobantescheckeds = false;
        mostrarComprobantes(comprobantes, false);
    }

    private void mostrarComprobantes(List<ComprobanteModel> items, boolean filtro) {
        // recycler stays null until the COMPROBANTES page registers it; until then only the icon
        // changes.
        if (recycler != null)
            recycler.setAdapter(new ComprobanteAdapter(this, items, false, DatabaseHelper.getInstance(this).getNombreEmpresa()));
        if (action_filtro != null)
            action_filtro.setIcon(filtro ? R.mipmap.ic_action_filter_active : R.mipmap.ic_action_filter);
    }

    /**
     * Checks the receipt and asks for confirmation: at least one comprobante, all of one empresa,
     * and some amount entered.
     */
    private void Confirmar() {
        guardarObservaciones();
        final ArrayList<ComprobanteModel> seleccionados = new ArrayList<>();
        for (ComprobanteModel c : comprobantes) {
            if (c.seleccionado) seleccionados.add(c);
        }
        // Multiplying by 100, rounding and dividing keeps two decimals. For example, a total of
        // 1234.567 becomes 123456.7, rounds to 123457 and ends as 1234.57.
        final Double importe = (double) Math.round((HelperApp.CalcularTotalCheques(cheques)
                + HelperApp.CalcularTotalTransferencias(transferencias)
                + HelperApp.GetMontoRetenciones(retenciones) + efectivo.getImporte()) * 100) / 100;

        // The checks run in order and stop at the first failure. Each failure opens the tab where
        // it can be corrected, except a mixed company, which shows its own dialog.
        if (seleccionados.size() == 0) {
            Toast.makeText(this, "Debe seleccionar al menos un comprobante.", Toast.LENGTH_LONG).show();
            viewPager.setCurrentItem(0);
            return;
        }
        for (ComprobanteModel c : seleccionados) {
            // Every selected comprobante is compared with the first one through its string value,
            // so two null companies count as equal.
            if (!String.valueOf(c.getEmpresa()).equals(String.valueOf(seleccionados.get(0).getEmpresa()))) {
                new HelperApp<>(this).showDialogEmpresa();
                return;
            }
        }
        if (importe <= 0) {
            Toast.makeText(this, "Debe ingresar al menos un medio de pago.", Toast.LENGTH_LONG).show();
            viewPager.setCurrentItem(1);
            return;
        }

        AlertDialog.Builder dialogo1;
        // Lollipop and newer get the Material light alert theme, and older versions get the
        // default one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Confirmación", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage(String.format("¿Desea enviar el recibo por $%s?", HelperApp.getFormatMonto(importe)));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                // The listener sends the selection and amount captured when the dialog was built.
                Enviar(seleccionados, importe);
            }
        });
        dialogo1.setNegativeButton("Cancelar", null);
        AlertDialog confirmacion = dialogo1.create();
        confirmacion.show();
        // The message view only exists after show, so the font is set after it.
        TextView textView = (TextView) confirmacion.findViewById(android.R.id.message);
        textView.setTypeface(new HelperApp(this).getFontText());
    }

    /**
     * Online the result comes back through broadcastReceiver; offline the receipt is queued as a
     * REC pending row keyed by its date and the preview opens at once.
     */
    private void Enviar(ArrayList<ComprobanteModel> seleccionados, Double importe) {
        recibo.setCliente(cliente);
        recibo.setUsuario(usuario);
        // Only the selected comprobantes are stored in the receipt.
        recibo.setComprobantes(seleccionados.toArray(new ComprobanteModel[seleccionados.size()]));
        recibo.setCheques(cheques.toArray(new ChequeModel[cheques.size()]));
        recibo.setTransferencias(transferencias.toArray(new TransferenciasModel[transferencias.size()]));
        recibo.setRetenciones(retenciones.toArray(new RetencionModel[retenciones.size()]));
        recibo.setEfectivo(efectivo);
        recibo.setImorteTotal(importe);
        // Confirmar has already checked that all selected comprobantes share one company, so the
        // first one's company stands for all.
        recibo.setEmpresa(seleccionados.get(0).getEmpresa());
        // An edited receipt keeps its date: it is the key of its pending rows.
        if (recibo.getFechaRecibo() == null || recibo.getFechaRecibo().equals(""))
            recibo.setFechaRecibo(HelperApp.getCurrentDate(AppConstant.FormatoFechaDefecto));

        // The JSON is built after every setter, so it carries the final lists, amount and date.
        String json = new HelperApp<ReciboModel>(getApplicationContext()).convertToJson(recibo);

        if (HelperApp.isOnline(this)) {
            dialog = new ProgressDialog(this);
            dialog.setTitle("Enviando recibo");
            dialog.setMessage("Espere por favor...");
            dialog.setCancelable(false);
            dialog.show();
            // The outcome arrives later as a BROADCAST_GENERAR_RECIBO broadcast, handled by
            // broadcastReceiver.
            new HelperSync(getApplicationContext()).SendRecibo(recibo, modo, json);
        } else {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            // The REC row stored under this date is cleared before the new one is inserted, so
            // sending the same receipt offline again replaces its queued copy.
            db.DeletePendingData(recibo.getFechaRecibo(), "", "REC", true, recibo.getEnable());
            db.InsertPendingData(recibo.getFechaRecibo(), json, "REC", recibo.getFechaRecibo(), modo);
            String title = String.format("Recibo | %s", recibo.getNroRecibo() != null && !recibo.getNroRecibo().equals("") ? recibo.getNroRecibo() : AppConstant.NUMERO);
            HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Pendiente", recibo.getFechaRecibo()),
                    HelperApp.getIdNotification(recibo.getNroRecibo()), R.color.noti_amarillo);
            // Offline, the preview opens without sharing.
            showPreview(false);
        }
    }

    public void showPreview(boolean share) {
        Intent i = new Intent(getApplicationContext(), ReciboPreview.class);
        // CLEAR_TOP plus finish means the preview replaces this screen rather than stacking on it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("recibo", recibo);
        i.putExtra("cliente", cliente);
        i.putExtra("usuario", usuario);
        i.putExtra("share", share);
        i.putExtra("home", true);
        startActivity(i);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reply is only received while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(AppConstant.BROADCAST_GENERAR_RECIBO));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is closed so it does not outlive the activity's window.
        if (dialog != null) dialog.dismiss();
        // A newer receipt screen may already have taken the place.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}

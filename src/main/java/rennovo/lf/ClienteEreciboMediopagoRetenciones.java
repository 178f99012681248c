/*
 * Collects one withholding certificate, with its type, province, number, date and amount, and
 * merges it into the receipt's retention list. onCreate reads every payment list, the client, the
 * user, the origin value and the receipt from the intent. It fills the type and province spinners
 * from the label arrays of RetencionModel and, in edit mode, prefills the form through init.
 * Saving takes two steps, validar and then action_menu_check. action_menu_check turns the spinner
 * positions back into keys, replaces the selected retention or appends, and reopens the receipt
 * screen on tab 1. Cheques, transfers, cash and comprobantes pass through untouched.
 */
package rennovo.lf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import dialogos.DateDialog;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;

import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.EfectivoModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

/**
 * Adds a withholding certificate to the receipt, or replaces the selected one when started with
 * editar=true and the "retencion" extra (from ClienteEreciboMediopagoRetencionesVer).
 */
public class ClienteEreciboMediopagoRetenciones extends AppCompatActivity implements DateDialog.OnSimpleDialogListener {

    Spinner cardViewRetencionTipo;

    Spinner cardViewRetencionProvincia;

    EditText cardViewRetencionNro;

    EditText cardViewRetencionFecha;

    EditText cardViewRetencionImporte;

    /**
     * The retention being edited or a new one; the form is copied into this object, which then
     * goes into retencionesModel.
     */
    RetencionModel retencionModel;

    EfectivoModel efectivoModel;

    ArrayList<ChequeModel> chequesModel;

    ArrayList<TransferenciasModel> transferenciasModels;

    ArrayList<RetencionModel> retencionesModel;

    ClienteModel cliente;

    UsuarioModel usuario;

    /**
     * Set only when editar is true and a "retencion" extra exists; otherwise the form starts empty
     * and the save appends.
     */
    Boolean modoEdicion;

    ArrayList<ComprobanteModel> comprobantes;

    /**
     * Origin value forwarded unchanged; 0 when absent from the intent.
     */
    int from;

    /**
     * May be null; when present, its retention array is replaced after the list changes.
     */
    ReciboModel recibo;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_ver_foto).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save step runs only when every validar check passes; super is still called
        // afterwards.
        if (item.getItemId() == R.id.action_check && validar())
            action_menu_check();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_retenciones_act);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        retencionesModel = intent.getParcelableArrayListExtra("retenciones");
        efectivoModel = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        chequesModel = intent.getParcelableArrayListExtra("cheques");
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        transferenciasModels = intent.getParcelableArrayListExtra("transferencias");
        chequesModel = chequesModel != null ? chequesModel : new ArrayList<ChequeModel>();
        transferenciasModels = transferenciasModels != null ? transferenciasModels : new ArrayList<TransferenciasModel>();
        // Cheques, transfers and retentions default to empty lists so later loops and add calls
        // need no null test; comprobantes may stay null and is forwarded as is.
        retencionesModel = retencionesModel != null ? retencionesModel : new ArrayList<RetencionModel>();
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        modoEdicion = intent.getBooleanExtra("editar", false) && intent.hasExtra("retencion");
        // A new model in add mode means the list is only touched when the user saves.
        retencionModel = modoEdicion ? (RetencionModel) intent.getParcelableExtra("retencion") : new RetencionModel();
        from = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Retención");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardViewRetencionTipo = (Spinner) findViewById(R.id.add_retencion_tipo);
        cardViewRetencionProvincia = (Spinner) findViewById(R.id.add_retencion_provincia);
        cardViewRetencionNro = (EditText) findViewById(R.id.add_retencion_nro);
        cardViewRetencionFecha = (EditText) findViewById(R.id.add_retencion_fecha);
        cardViewRetencionImporte = (EditText) findViewById(R.id.add_retencion_importe);

        // Labels and keys are parallel arrays, so a spinner position indexes the key array.
        ArrayAdapter<String> adapterTipo = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, RetencionModel.RETENCION);
        adapterTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardViewRetencionTipo.setAdapter(adapterTipo);
        ArrayAdapter<String> adapterProvincia = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, RetencionModel.PROVINCIA);
        adapterProvincia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardViewRetencionProvincia.setAdapter(adapterProvincia);

        cardViewRetencionFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.SetDate(getFragmentManager());
            }
        });

        init(retencionModel);
    }

    /**
     * Maps stored keys back to spinner positions: a type equal to RETENCION_KEY[2] selects
     * position 2, which shows RETENCION[2]. A key found in neither key array leaves that spinner
     * where it is.
     */
    private void init(RetencionModel retencionModel) {
        if (modoEdicion) {
            int posicion = Arrays.asList(RetencionModel.RETENCION_KEY).indexOf(retencionModel.getTipoRetencion());
            if (posicion >= 0) cardViewRetencionTipo.setSelection(posicion);
            posicion = Arrays.asList(RetencionModel.PROVINCIA_KEY).indexOf(retencionModel.getProvincia());
            if (posicion >= 0) cardViewRetencionProvincia.setSelection(posicion);
            cardViewRetencionNro.setText(retencionModel.getNroCertificado());
            cardViewRetencionFecha.setText(retencionModel.getFechaCertificado());
            // Two decimals in the default locale with commas replaced by dots, so 250.0 reads
            // "250.00" on every device locale.
            cardViewRetencionImporte.setText(String.format("%.2f", retencionModel.getImporteRetencion()).replace(",", "."));
        }
    }

    @Override
    public void onPossitiveButtonClick(String newDate, boolean val) {
        if (val) {
            cardViewRetencionFecha.setText(newDate);
            cardViewRetencionFecha.setError(null);
        }
    }

    @Override
    public void onNegativeButtonClick() {

    }

    private void action_menu_check() {
        // The selected positions index the key arrays, the reverse of the lookup in init, so the
        // model stores keys rather than the labels shown.
        retencionModel.setTipoRetencion(RetencionModel.RETENCION_KEY[cardViewRetencionTipo.getSelectedItemPosition()]);
        retencionModel.setProvincia(RetencionModel.PROVINCIA_KEY[cardViewRetencionProvincia.getSelectedItemPosition()]);
        retencionModel.setNroCertificado(cardViewRetencionNro.getText().toString());
        retencionModel.setFechaCertificado(cardViewRetencionFecha.getText().toString());
        retencionModel.setImporteRetencion(HelperApp.getDouble(cardViewRetencionImporte));
        // Stored unselected, so a replaced entry no longer counts as the selected retention.
        retencionModel.setSeleccionado(false);

        // In edit mode the retention marked as selected in the list is the one replaced.
        int posicion = -1;
        for (int iCont = 0; modoEdicion && iCont < retencionesModel.size(); iCont++) {
            if (retencionesModel.get(iCont).isSeleccionado()) {
                posicion = iCont;
                break;
            }
        }
        // Edit mode with no marked retention still appends; a list of 3 with nothing selected ends
        // with 4.
        if (posicion >= 0) retencionesModel.set(posicion, retencionModel);
        else retencionesModel.add(retencionModel);

        if (recibo != null) {
            recibo.setRetenciones(retencionesModel.toArray(new RetencionModel[retencionesModel.size()]));
        }

        Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        // An existing receipt screen in the task is brought back with this intent, and the
        // activities above it are cleared instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("efectivo", efectivoModel);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putParcelableArrayListExtra("cheques", chequesModel);
        intent.putParcelableArrayListExtra("transferencias", transferenciasModels);
        intent.putParcelableArrayListExtra("retenciones", retencionesModel);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putExtra("from", from);
        intent.putExtra("tab", 1);
        intent.putExtra("recibo", recibo);
        // An empty string is sent as the enable value when there is no receipt.
        intent.putExtra("enable", (recibo != null) ? recibo.getEnable() : "");

        startActivity(intent);
        finish();
    }

    /**
     * All checks run before the result is returned, so every failing field is marked at once. Only
     * the certificate number is trimmed; the date just has to be non-empty, and the amount must be
     * present and greater than zero. The two spinners are not checked.
     */
    private boolean validar() {
        boolean salida = true;
        if (cardViewRetencionNro.getText().toString().trim().length() == 0) {
            cardViewRetencionNro.setError("Debe ingresar el número de certificado");
            salida = false;
        }
        if (cardViewRetencionFecha.getText().toString().length() == 0) {
            cardViewRetencionFecha.setError("Debe ingresar la fecha del certificado");
            salida = false;
        }
        if (cardViewRetencionImporte.getText().toString().length() == 0 || HelperApp.getDouble(cardViewRetencionImporte) <= 0) {
            cardViewRetencionImporte.setError("Debe ingresar un importe");
            salida = false;
        }
        return salida;
    }
}

/*
 * Collects one bank transfer, with its account, date, reference, concept, control number and
 * amount, and merges it into the receipt's transfer list. onCreate unpacks the payment lists,
 * client, user, origin value and receipt from the intent. It then loads the account spinner
 * through a HelperApp instance and, in edit mode, prefills the form via init. The check action
 * calls validar and, only if it passes, action_menu_check. That step converts the chosen account
 * line to its code, replaces the selected transfer or appends, and reopens the receipt screen on
 * tab 1. Cheques, retentions, cash and comprobantes are carried through unchanged.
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
import android.widget.Toast;

import dialogos.DateDialog;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.EfectivoModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

/**
 * Adds a transfer to the receipt, or replaces the selected one when started with editar=true and
 * the "transferencia" extra (from ClienteEreciboMedioPagoTransferenciasVer).
 */
public class ClienteEreciboMediopagoTransferencias extends AppCompatActivity implements DateDialog.OnSimpleDialogListener {

    Spinner cardViewTransferenciaCuenta;

    EditText cardViewTransferenciaFecha;

    EditText cardViewTransferenciaReferencia;

    EditText cardViewTransferenciaConcepto;

    EditText cardViewTransferenciaNroControl;

    EditText cardViewTransferenciaImporte;

    /**
     * The transfer received for editing or a new one; the form writes into it and it is then
     * stored in transferenciasModels.
     */
    TransferenciasModel transferenciaModel;

    EfectivoModel efectivoModel;

    ArrayList<ChequeModel> chequesModel;

    ArrayList<TransferenciasModel> transferenciasModels;

    ArrayList<RetencionModel> retencionesModel;

    /**
     * Display lines for the spinner; the stored value is an account code, converted in both
     * directions through helperApp.
     */
    ArrayList<String> cuentas;

    /**
     * Kept as a field because init and action_menu_check both need it for the conversions between
     * code and display line.
     */
    HelperApp helperApp;

    ClienteModel cliente;

    UsuarioModel usuario;

    /**
     * True only with editar true plus a "transferencia" extra; editar alone gives an empty form
     * that appends on save.
     */
    Boolean modoEdicion;

    ArrayList<ComprobanteModel> comprobantes;

    int from;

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
        // Saving needs a passing validar; super runs whether or not anything was saved.
        if (item.getItemId() == R.id.action_check && validar())
            action_menu_check();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_transferencias_act);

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
        // Cheques, transfers and retentions become empty lists when missing, so loops and add
        // calls never see null; comprobantes is forwarded as received and may be null.
        retencionesModel = retencionesModel != null ? retencionesModel : new ArrayList<RetencionModel>();
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        modoEdicion = intent.getBooleanExtra("editar", false) && intent.hasExtra("transferencia");
        // In add mode a fresh model is used, so the list is unchanged until the save step.
        transferenciaModel = modoEdicion ? (TransferenciasModel) intent.getParcelableExtra("transferencia") : new TransferenciasModel();
        from = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Transferencia");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardViewTransferenciaCuenta = (Spinner) findViewById(R.id.add_transferencia_cuenta);
        cardViewTransferenciaFecha = (EditText) findViewById(R.id.add_transferencia_fecha);
        cardViewTransferenciaReferencia = (EditText) findViewById(R.id.add_transferencia_referencia);
        cardViewTransferenciaConcepto = (EditText) findViewById(R.id.add_transferencia_concepto);
        cardViewTransferenciaNroControl = (EditText) findViewById(R.id.add_transferencia_nrocontrol);
        cardViewTransferenciaImporte = (EditText) findViewById(R.id.add_transferencia_importe);

        // Accounts of the synced cuentasc table as "nombre | numero | titular"; the model keeps
        // the account code.
        helperApp = new HelperApp(this);
        // If no accounts are synced this list is empty; the spinner then has no items and validar
        // refuses to save.
        cuentas = helperApp.getCuentas();
        ArrayAdapter<String> adapterCuentas = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cuentas);
        adapterCuentas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardViewTransferenciaCuenta.setAdapter(adapterCuentas);

        cardViewTransferenciaFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.SetDate(getFragmentManager());
            }
        });

        init(transferenciaModel);
    }

    private void init(TransferenciasModel transferenciaModel) {
        if (modoEdicion) {
            // The stored code is first turned into its display line and then searched in cuentas;
            // when either lookup gives nothing that matches, indexOf returns -1 and the selection
            // is left alone.
            int posicion = cuentas.indexOf(helperApp.getCuentaFromCodigo(transferenciaModel.getCuentasc()));
            if (posicion >= 0) cardViewTransferenciaCuenta.setSelection(posicion);
            cardViewTransferenciaFecha.setText(transferenciaModel.getFecha());
            cardViewTransferenciaReferencia.setText(transferenciaModel.getReferencia());
            cardViewTransferenciaConcepto.setText(transferenciaModel.getConcepto());
            cardViewTransferenciaNroControl.setText(transferenciaModel.getNrocontrol());
            // The amount is shown with two decimals and commas turned into dots, so 980.5 appears
            // as "980.50" whatever the device locale.
            cardViewTransferenciaImporte.setText(String.format("%.2f", transferenciaModel.getImporte()).replace(",", "."));
        }
    }

    @Override
    public void onPossitiveButtonClick(String newDate, boolean val) {
        if (val) {
            cardViewTransferenciaFecha.setText(newDate);
            cardViewTransferenciaFecha.setError(null);
        }
    }

    @Override
    public void onNegativeButtonClick() {

    }

    private void action_menu_check() {
        // getSelectedItem is non-null here because validar has already rejected an empty account
        // list; the line is mapped back to its code before storing.
        transferenciaModel.setCuentasc(helperApp.getCodigoFromCuenta((String) cardViewTransferenciaCuenta.getSelectedItem()));
        transferenciaModel.setFecha(cardViewTransferenciaFecha.getText().toString());
        transferenciaModel.setReferencia(cardViewTransferenciaReferencia.getText().toString());
        transferenciaModel.setConcepto(cardViewTransferenciaConcepto.getText().toString());
        transferenciaModel.setNrocontrol(cardViewTransferenciaNroControl.getText().toString());
        transferenciaModel.setImporte(HelperApp.getDouble(cardViewTransferenciaImporte));
        // The saved transfer is unmarked, so the list has no selected item once the replacement is
        // done.
        transferenciaModel.setSeleccionado(false);

        // In edit mode the transfer marked as selected in the list is the one replaced.
        int posicion = -1;
        for (int iCont = 0; modoEdicion && iCont < transferenciasModels.size(); iCont++) {
            if (transferenciasModels.get(iCont).isSeleccionado()) {
                posicion = iCont;
                break;
            }
        }
        // With nothing marked, edit mode still appends: a list of 2 with no selection grows to 3.
        if (posicion >= 0) transferenciasModels.set(posicion, transferenciaModel);
        else transferenciasModels.add(transferenciaModel);

        if (recibo != null) {
            recibo.setTransferencias(transferenciasModels.toArray(new TransferenciasModel[transferenciasModels.size()]));
        }

        Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        // If the receipt screen already sits in the task, everything above it is cleared and that
        // screen gets this intent instead of a second copy being stacked.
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
        // An empty string goes as the enable value when there is no receipt.
        intent.putExtra("enable", (recibo != null) ? recibo.getEnable() : "");

        startActivity(intent);
        finish();
    }

    /**
     * All checks run before returning, so every missing value is flagged in one pass. Date and
     * amount are required, and the amount must be greater than zero. Reference, concept and
     * control number may stay empty, and none of the fields are trimmed.
     */
    private boolean validar() {
        boolean salida = true;
        // Without accounts there is no selected line to convert into a code, so saving is refused
        // with a toast.
        if (cuentas.size() == 0) {
            Toast.makeText(this, "No hay cuentas sincronizadas.", Toast.LENGTH_LONG).show();
            salida = false;
        }
        if (cardViewTransferenciaFecha.getText().toString().length() == 0) {
            cardViewTransferenciaFecha.setError("Debe ingresar la fecha");
            salida = false;
        }
        if (cardViewTransferenciaImporte.getText().toString().length() == 0 || HelperApp.getDouble(cardViewTransferenciaImporte) <= 0) {
            cardViewTransferenciaImporte.setError("Debe ingresar un importe");
            salida = false;
        }
        return salida;
    }
}

/*
 * Collects one cheque's bank, branch, number, due date and amount in a form and merges it into the
 * receipt's cheque list. onCreate unpacks every payment list, the client, the user, the origin
 * value and the receipt from the launching intent. It then fills the bank spinner from the local
 * database and, in edit mode, prefills the form through init. The check action runs validar first
 * and only then action_menu_check. That step copies the form into the model, replaces the selected
 * cheque or appends a new one, and reopens the receipt screen on tab 1 with all lists. Cash,
 * transfers, retentions and comprobantes are not changed here; they are only carried through.
 */
package rennovo.lf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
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

import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.BancoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.EfectivoModel;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

/**
 * Adds a cheque to the receipt, or replaces the selected one when started with editar=true and
 * the "cheque" extra (from ClienteEreciboMedioPagoChequeVer).
 */
public class ClienteEreciboMediopagoCheque extends AppCompatActivity implements DateDialog.OnSimpleDialogListener {

    Spinner cardViewChequeBanco;

    EditText cardViewChequeSucursal;

    EditText cardViewChequeNumero;

    EditText cardViewChequeFecha;

    EditText cardViewChequeImporte;

    /**
     * Either the cheque received for editing or a new one; this same object is filled from the
     * form and placed into chequesModel.
     */
    ChequeModel chequeModel;

    EfectivoModel efectivoModel;

    ArrayList<ChequeModel> chequesModel;

    ArrayList<TransferenciasModel> transferenciasModels;

    ArrayList<RetencionModel> retencionesModel;

    /**
     * Bank codes in spinner order, so the selected position gives the code to store. It is empty
     * when no banks are synced, a case validar rejects before any get call.
     */
    ArrayList<String> bancosNro;

    ClienteModel cliente;

    UsuarioModel usuario;

    /**
     * True only when editar is true and a "cheque" extra is present; editar alone still opens an
     * empty form that appends.
     */
    Boolean modoEdicion;

    ArrayList<ComprobanteModel> comprobantes;

    /**
     * Origin value handed on unchanged to the receipt screen; 0 when the intent carries none.
     */
    int from;

    /**
     * May be null; when present, its cheque array is rebuilt after each save so that it matches
     * chequesModel.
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
        // validar marks every invalid field, and the save step runs only when it returns true. The
        // call to super happens in both cases.
        if (item.getItemId() == R.id.action_check && validar())
            action_menu_check();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_act);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        retencionesModel = intent.getParcelableArrayListExtra("retenciones");
        efectivoModel = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        chequesModel = intent.getParcelableArrayListExtra("cheques");
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        transferenciasModels = intent.getParcelableArrayListExtra("transferencias");
        // The three lists that are looped over or added to fall back to empty lists; comprobantes
        // is kept as received and may be null.
        chequesModel = chequesModel != null ? chequesModel : new ArrayList<ChequeModel>();
        transferenciasModels = transferenciasModels != null ? transferenciasModels : new ArrayList<TransferenciasModel>();
        retencionesModel = retencionesModel != null ? retencionesModel : new ArrayList<RetencionModel>();
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        modoEdicion = intent.getBooleanExtra("editar", false) && intent.hasExtra("cheque");
        // In add mode a fresh model is created, so nothing in the list changes until the save
        // step.
        chequeModel = modoEdicion ? (ChequeModel) intent.getParcelableExtra("cheque") : new ChequeModel();
        from = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cheque");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardViewChequeBanco = (Spinner) findViewById(R.id.add_cheque_banco);
        cardViewChequeSucursal = (EditText) findViewById(R.id.add_cheque_sucursal);
        cardViewChequeNumero = (EditText) findViewById(R.id.add_cheque_numero);
        cardViewChequeFecha = (EditText) findViewById(R.id.add_cheque_fecha);
        cardViewChequeImporte = (EditText) findViewById(R.id.add_cheque_importe);

        // Both lists come from the same cursor, so a spinner position is also an index of
        // bancosNro.
        Cursor cursor = DatabaseHelper.getInstance(this).GetAll("bancos");
        ArrayList<String> bancosNombres = BancoModel.GetBancosNombres(cursor);
        bancosNro = BancoModel.GetBancosNro(cursor);
        // The cursor is closed only after both name and code lists have been read from it.
        if (cursor != null) cursor.close();
        ArrayAdapter<String> adapterBancos = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, bancosNombres);
        adapterBancos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardViewChequeBanco.setAdapter(adapterBancos);

        cardViewChequeFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date reaches the field through onPossitiveButtonClick, the DateDialog
                // listener method this activity implements.
                HelperApp.SetDate(getFragmentManager());
            }
        });

        init(chequeModel);
    }

    /**
     * Does nothing in add mode, so the fields keep their layout defaults. If the cheque's bank
     * code is not in bancosNro, the spinner keeps its current selection.
     */
    private void init(ChequeModel chequeModel) {
        if (modoEdicion) {
            int posicion = bancosNro.indexOf(chequeModel.getCodigoEntidadBanco());
            if (posicion >= 0) cardViewChequeBanco.setSelection(posicion);
            cardViewChequeSucursal.setText(chequeModel.getSucursalEntidadBanco());
            cardViewChequeNumero.setText(chequeModel.getNumeroCheque());
            cardViewChequeFecha.setText(chequeModel.getFechaVencimiento());
            // The amount gets two decimals in the default locale, and any comma becomes a dot, so
            // 1500.5 shows as "1500.50" even where the locale writes "1500,50".
            cardViewChequeImporte.setText(String.format("%.2f", chequeModel.getImporte()).replace(",", "."));
        }
    }

    @Override
    public void onPossitiveButtonClick(String newDate, boolean val) {
        if (val) {
            cardViewChequeFecha.setText(newDate);
            cardViewChequeFecha.setError(null);
        }
    }

    @Override
    public void onNegativeButtonClick() {

    }

    private void action_menu_check() {
        // The spinner position indexes bancosNro directly; validar has already rejected an empty
        // bank list, so this get has an element.
        chequeModel.setCodigoEntidadBanco(bancosNro.get(cardViewChequeBanco.getSelectedItemPosition()));
        chequeModel.setSucursalEntidadBanco(cardViewChequeSucursal.getText().toString());
        chequeModel.setNumeroCheque(cardViewChequeNumero.getText().toString());
        chequeModel.setFechaVencimiento(cardViewChequeFecha.getText().toString());
        chequeModel.setImporte(HelperApp.getDouble(cardViewChequeImporte));
        // The saved cheque is stored unselected, so after a replacement the list no longer has a
        // marked item.
        chequeModel.setSeleccionado(false);

        // In edit mode the cheque marked as selected in the list is the one replaced.
        int posicion = -1;
        for (int iCont = 0; modoEdicion && iCont < chequesModel.size(); iCont++) {
            if (chequesModel.get(iCont).isSeleccionado()) {
                posicion = iCont;
                break;
            }
        }
        // When no cheque is marked, even edit mode appends: a list of 2 with nothing selected
        // grows to 3.
        if (posicion >= 0) chequesModel.set(posicion, chequeModel);
        else chequesModel.add(chequeModel);

        if (recibo != null) {
            recibo.setCheques(chequesModel.toArray(new ChequeModel[chequesModel.size()]));
        }

        Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        // If the receipt screen is already in the task, the activities above it are cleared and it
        // is brought back with this intent rather than a second copy being stacked.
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
        // Without a receipt the enable extra is an empty string.
        intent.putExtra("enable", (recibo != null) ? recibo.getEnable() : "");

        startActivity(intent);
        finish();
    }

    /**
     * All checks run with no early return, so every invalid field shows its error in one pass. The
     * number is trimmed before the empty test, the date is not, and the amount must be non-empty
     * and above zero; the branch is not checked.
     */
    private boolean validar() {
        boolean salida = true;
        // An empty bank list would make the spinner position unusable in action_menu_check, so
        // saving is refused with a toast.
        if (bancosNro.size() == 0) {
            Toast.makeText(this, "No hay bancos sincronizados.", Toast.LENGTH_LONG).show();
            salida = false;
        }
        if (cardViewChequeNumero.getText().toString().trim().length() == 0) {
            cardViewChequeNumero.setError("Debe ingresar el número de cheque");
            salida = false;
        }
        if (cardViewChequeFecha.getText().toString().length() == 0) {
            cardViewChequeFecha.setError("Debe ingresar la fecha de vencimiento");
            salida = false;
        }
        if (cardViewChequeImporte.getText().toString().length() == 0 || HelperApp.getDouble(cardViewChequeImporte) <= 0) {
            cardViewChequeImporte.setError("Debe ingresar un importe");
            salida = false;
        }
        return salida;
    }
}

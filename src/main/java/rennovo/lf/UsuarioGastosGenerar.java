package rennovo.lf;

import adaptadores.KeyValueArrayAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dialogos.DateTimeDialog;

import helper.AppConstant;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import modelos.ExpenseModel;
import modelos.GenericModel;
import modelos.ProveedorModel;
import modelos.UsuarioModel;

/**
 * Expense form. Extras: usuario, mode ("Enviar" or "Editar"); in Editar also gasto, enable and
 * from (UsuarioGastosConsultar). It sends through HelperSync.SendExpense, or queues the expense
 * as pending "EXP" when offline.
 */
public class UsuarioGastosGenerar extends AppCompatActivity implements DateTimeDialog.OnSimpleDialogListener {

    public final int REQUEST_PROVEEDORES = 5555;

    private Toolbar toolbar;
    private UsuarioModel usuario;
    private ExpenseModel gasto;
    private String modo;
    private ProgressDialog dialog;

    EditText etproveedor, etproveedorcode, etNroComprobante, etImporteNeto, etImporteIva, etImporteNoGravado, etMonto, tvComment;
    TextView tvDateValue, tvHourValue;
    Spinner spinnerFormaPago, spinnerTipoComprobante, spinnerAlicuota, spinnerCentroDeCosto;
    Button btn_enviar;

    /**
     * Result of HelperSync.SendExpense ("Generar Gasto"), registered between onResume and onPause.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null) { dialog.dismiss(); }
            btn_enviar.setEnabled(true);

            if (intent.getBooleanExtra("preview", true)) {
                Toast.makeText(context, intent.getBooleanExtra("share", true) ? "Gasto enviado." : "Gasto pendiente de envío.", Toast.LENGTH_LONG).show();
                finish();
            } else if (!intent.hasExtra("msj") || intent.getStringExtra("msj").equals("")) {
                finish();
            } else {
                final boolean closesesion = intent.hasExtra("res") && "9".equals(intent.getStringExtra("res"));
                if (closesesion) {
                    SharedPreferences sesions = context.getSharedPreferences("sesion", 0);
                    sesions.edit().putBoolean("open", false).apply();
                }
                final AlertDialog ad = HelperApp.showDialogError(UsuarioGastosGenerar.this, intent.getStringExtra("msj"));
                ad.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface d) {
                        ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                if (closesesion) { finishAffinity(); } else { ad.dismiss(); }
                            } }); } });
                ad.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_gastos_generar);

        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        modo = AppConstant.EDITAR.equals(i.getStringExtra(AppConstant.I_MODO)) ? AppConstant.EDITAR : AppConstant.ENVIAR;
        gasto = i.getParcelableExtra("gasto");
        if (gasto == null) { gasto = new ExpenseModel(); }
        if (i.hasExtra("enable")) { gasto.setEnable(i.getStringExtra("enable")); }
        SetBack();

        HelperApp helperApp = new HelperApp(this);

        //PROVEEDOR
        etproveedor = findViewById(R.id.etproveedor);
        etproveedorcode = findViewById(R.id.etproveedorcode);
        etproveedorcode.setText(gasto.getProveedor() == null ? "0" : gasto.getProveedor());
        etproveedor.setText(helperApp.GetProveedor(etproveedorcode.getText().toString()));
        Cursor c = DatabaseHelper.getInstance(getApplicationContext()).GetAll("proveedores");
        if (c == null || c.getCount() == 0) {
            findViewById(R.id.layout_proveedor).setVisibility(View.GONE);
        }
        if (c != null) { c.close(); }
        etproveedor.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivityForResult(new Intent(UsuarioGastosGenerar.this, Proveedores.class), REQUEST_PROVEEDORES);
            }
        });

        //SPINNERS
        spinnerFormaPago = findViewById(R.id.spinnerFormaPago);
        setSpinner(spinnerFormaPago, helperApp.GetFormaPago(), gasto.getFormapago());
        spinnerTipoComprobante = findViewById(R.id.spinnerTipoComprobante);
        setSpinner(spinnerTipoComprobante, helperApp.GetTipoComprobante(), gasto.getTipoComprobante());
        spinnerAlicuota = findViewById(R.id.spinnerAlicuota);
        setSpinner(spinnerAlicuota, helperApp.GetAlicuotaIva(), gasto.getAlicuotaDelIva());

        spinnerCentroDeCosto = findViewById(R.id.spinnerCentroDeCosto);
        ArrayList<GenericModel> centros = helperApp.GetCentroDeGastos();
        KeyValueArrayAdapter adapterCentro = new KeyValueArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapterCentro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterCentro.setKeyValue(helperApp.GetCentroDeGastosKeys(centros, false), helperApp.GetCentroDeGastosValues(centros, false));
        spinnerCentroDeCosto.setAdapter(adapterCentro);
        spinnerCentroDeCosto.setSelection(getIndex(spinnerCentroDeCosto, gasto.getCentroGastos()));

        //TEXTOS
        etNroComprobante = findViewById(R.id.etNroComprobante);
        etImporteNeto = findViewById(R.id.etImporteNeto);
        etImporteIva = findViewById(R.id.etImporteIva);
        etImporteNoGravado = findViewById(R.id.etImporteNoGravado);
        etMonto = findViewById(R.id.etMonto);
        tvComment = findViewById(R.id.tvComment);
        etNroComprobante.setText(gasto.getNroComprobante());
        etImporteNeto.setText(gasto.getImporteNetoSinIva());
        etImporteIva.setText(gasto.getImporteDelIva());
        etImporteNoGravado.setText(gasto.getImporteNoGravado());
        etMonto.setText(gasto.getMonto());
        tvComment.setText(gasto.getComment());

        //IMPORTES: el IVA sale del neto y la alícuota (a mano con "OTRO"); total = neto + IVA + no gravado
        etMonto.setKeyListener(null);
        TextWatcher importes = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { calcularImportes(); }
        };
        etImporteNeto.addTextChangedListener(importes);
        etImporteIva.addTextChangedListener(importes);
        etImporteNoGravado.addTextChangedListener(importes);
        spinnerAlicuota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { calcularImportes(); }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        //FECHA DEL GASTO (dd/MM/yyyy y HH:mm en pantalla, yyyy/MM/dd HH:mm en el modelo, como la leen MisActividades y la consulta)
        tvDateValue = findViewById(R.id.tvDateValue);
        tvHourValue = findViewById(R.id.tvHourValue);
        if (gasto.getFechaGasto() != null && !gasto.getFechaGasto().equals("")) {
            tvDateValue.setText(HelperApp.chengeFormattDate(gasto.getFechaGasto(), "yyyy/MM/dd HH:mm", "dd/MM/yyyy"));
            tvHourValue.setText(HelperApp.chengeFormattDate(gasto.getFechaGasto(), "yyyy/MM/dd HH:mm", "HH:mm"));
        } else {
            tvDateValue.setText(getCurrentDate("dd/MM/yyyy"));
            tvHourValue.setText(getCurrentDate("HH:mm"));
        }
        View.OnClickListener fecha = new View.OnClickListener() {
            @Override public void onClick(View view) { SetDateTime(true, "tvDateValue"); }
        };
        View.OnClickListener hora = new View.OnClickListener() {
            @Override public void onClick(View view) { SetDateTime(false, "tvHourValue"); }
        };
        findViewById(R.id.ivDate).setOnClickListener(fecha);
        tvDateValue.setOnClickListener(fecha);
        findViewById(R.id.ivHour).setOnClickListener(hora);
        tvHourValue.setOnClickListener(hora);

        btn_enviar = findViewById(R.id.btn_enviar);
        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { Confirm(); }
        });
    }

    private void SetBack() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(modo.equals(AppConstant.EDITAR) ? "Editar Gasto" : "Cargar Gasto");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });
    }

    private void setSpinner(Spinner spinner, ArrayList<GenericModel> lista, String valor) {
        HelperApp helperApp = new HelperApp(this);
        KeyValueArrayAdapter adapter = new KeyValueArrayAdapter(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setKeyValue(helperApp.GetSpinnerKeys(lista), helperApp.GetSpinnerValues(lista));
        spinner.setAdapter(adapter);
        spinner.setSelection(getIndex(spinner, valor));
    }

    /**
     * Position of the entry whose key equals key, or 0 when none matches.
     */
    private int getIndex(Spinner spinner, String key) {
        KeyValueArrayAdapter adapter = (KeyValueArrayAdapter) spinner.getAdapter();
        for (int i = 0; key != null && i < spinner.getCount(); i++) {
            if (adapter.getKey(i).equals(key)) { return i; }
        }
        return 0;
    }

    private String getKey(Spinner spinner) {
        if (spinner.getCount() == 0) { return ""; }
        return ((KeyValueArrayAdapter) spinner.getAdapter()).getKey(spinner.getSelectedItemPosition());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PROVEEDORES && resultCode == Activity.RESULT_OK) {
            ProveedorModel proveedor = data.getParcelableExtra("proveedores");
            etproveedor.setText(proveedor.getName());
            etproveedorcode.setText(proveedor.getIdentificador());
        }
    }

    private boolean calculando;

    /**
     * IVA = neto × alícuota (salvo "OTRO") y total = neto + IVA + no gravado, con el formato de
     * importes que leen las listas ("1.234,50"). Sin importes cargados no toca el total.
     */
    private void calcularImportes() {
        if (calculando || etImporteNeto.length() + etImporteIva.length() + etImporteNoGravado.length() == 0) { return; }
        calculando = true;
        double neto = importe(etImporteNeto);
        String alicuota = ((KeyValueArrayAdapter) spinnerAlicuota.getAdapter()).getValue(spinnerAlicuota.getSelectedItemPosition());
        if (!alicuota.equals("OTRO") && etImporteNeto.length() > 0) {
            etImporteIva.setText(String.format(Locale.US, "%.2f", neto * Double.parseDouble(alicuota.replace(",", ".")) / 100));
        }
        etMonto.setText(HelperApp.getFormatMonto(neto + importe(etImporteIva) + importe(etImporteNoGravado)));
        calculando = false;
    }

    private static double importe(EditText et) {
        try { return Double.parseDouble(et.getText().toString().replace(",", ".")); } catch (NumberFormatException e) { return 0; }
    }

    private String getCurrentDate(String format) {
        return new SimpleDateFormat(format).format(Calendar.getInstance().getTime());
    }

    private void SetDateTime(boolean date, String filtro) {
        FragmentManager fm = getFragmentManager();
        DateTimeDialog dialogFragment = new DateTimeDialog();
        Bundle args = new Bundle();
        args.putBoolean("date", date);
        args.putString("filtro", filtro);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "");
    }

    @Override
    public void onPossitiveButtonClick(String fecha, String componente) {
        if (componente.equals("tvDateValue")) { tvDateValue.setText(fecha); }
        else if (componente.equals("tvHourValue")) { tvHourValue.setText(fecha); }
    }

    @Override
    public void onNegativeButtonClick() {

    }

    /**
     * Checks the total, asks for confirmation and then sends the expense, or queues it as pending
     * "EXP" (keyed by its date) when offline.
     */
    private void Confirm() {
        if (etMonto.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Debe ingresar el total del gasto.", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder dialogo1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogo1 = new AlertDialog.Builder(this);
        }
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Confirmación", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage("¿Desea enviar el gasto?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int id) { Enviar(); }
        });
        dialogo1.setNegativeButton("Cancelar", null);
        AlertDialog dialog = dialogo1.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTypeface(new HelperApp(this).getFontText());
    }

    private void Enviar() {
        gasto.setProveedor(etproveedorcode.getText().toString());
        gasto.setFormapago(getKey(spinnerFormaPago));
        gasto.setTipoComprobante(getKey(spinnerTipoComprobante));
        gasto.setNroComprobante(etNroComprobante.getText().toString());
        gasto.setImporteNetoSinIva(etImporteNeto.getText().toString());
        gasto.setAlicuotaDelIva(getKey(spinnerAlicuota));
        gasto.setImporteDelIva(etImporteIva.getText().toString());
        gasto.setImporteNoGravado(etImporteNoGravado.getText().toString());
        gasto.setMonto(etMonto.getText().toString());
        gasto.setFechaGasto(HelperApp.chengeFormattDate(tvDateValue.getText().toString() + " " + tvHourValue.getText().toString(),
                "dd/MM/yyyy HH:mm", "yyyy/MM/dd HH:mm"));
        gasto.setCentroGastos(getKey(spinnerCentroDeCosto));
        gasto.setComment(tvComment.getText().toString());
        gasto.setUsuario(usuario);
        // The date is the key of the pending rows, so an edited expense keeps its own.
        if (gasto.getDate() == null || gasto.getDate().equals("")) {
            gasto.setDate(getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        }

        String json = new HelperApp(getApplicationContext()).convertToJson(gasto);

        if (HelperApp.isOnline(this)) {
            btn_enviar.setEnabled(false);
            showPendingDialog();
            new HelperSync(getApplicationContext()).SendExpense(gasto, modo, json);
        } else {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            String title = String.format("Gasto | %s", gasto.getNroGasto() != null && !gasto.getNroGasto().equals("") ? gasto.getNroGasto() : "(XXXX-XXXXXXXX)");
            db.DeletePendingData(gasto.getDate(), "", "EXP", true, gasto.getEnable());
            db.InsertPendingData(gasto.getDate(), json, "EXP", gasto.getDate(), modo);
            HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Pendiente", gasto.getDate()),
                    HelperApp.getIdNotification(gasto.getNroGasto()), R.color.noti_amarillo);
            finish();
        }
    }

    public void showPendingDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Enviando gasto");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(false);
        dialog.show();

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTypeface(new HelperApp(this).getFontText());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("Generar Gasto"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}

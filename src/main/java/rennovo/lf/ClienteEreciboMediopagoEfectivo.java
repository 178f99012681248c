/*
 * Lets the user enter the cash amount of a payment receipt and passes it back to the
 * receipt-generation screen. onCreate reads the receipt state from the launching Intent into
 * fields. init pre-fills the amount, either with an existing cash amount or with the balance still
 * pending. When the check action passes validar, action_menu_check stores the typed amount in the
 * cash model and receipt, forwards every field to ClienteGeneracionReciboActivity, and finishes
 * this screen.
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
import android.widget.EditText;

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

public class ClienteEreciboMediopagoEfectivo extends AppCompatActivity {

    EditText cardViewEfectivoImporte;

    EfectivoModel efectivoModel;

    ArrayList<ChequeModel> chequesModel;

    ArrayList<TransferenciasModel> transferenciasModels;

    ArrayList<RetencionModel> retencionesModel;

    ClienteModel cliente;

    UsuarioModel usuario;

    Boolean modoEdicion;

    ArrayList<ComprobanteModel> comprobantes;

    int from;

    ReciboModel recibo;

    Double reciboTotal;

    Double reciboParcial;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        // The menu layout is shared with another screen, so the photo actions it declares are
        // hidden here.
        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_ver_foto).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_check:
                // validar only rejects an empty field; it does not check that the text is a number
                // or that it is positive.
                if (validar())
                    action_menu_check();
                break;
            default:
                break;
        }


        // The superclass is still called after the check action is handled, so the event is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_efectivo_act);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        retencionesModel = intent.getParcelableArrayListExtra("retenciones");
        efectivoModel = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        chequesModel = intent.getParcelableArrayListExtra("cheques");
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        transferenciasModels = intent.getParcelableArrayListExtra("transferencias");
        // Cheques and transfers fall back to empty lists when the extras are absent. Retentions
        // and vouchers keep a possible null and are forwarded unchanged.
        chequesModel = chequesModel != null ? chequesModel : new ArrayList<>();
        transferenciasModels = transferenciasModels != null ? transferenciasModels : new ArrayList<>();
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        // Edit mode depends only on a positive stored amount, so a cash model passed in with an
        // amount of 0 is treated as a new entry.
        modoEdicion = (efectivoModel.getImporte() > 0);
        from = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");
        // Both totals default to 0 when the extras are missing, which makes init suggest 0.00.
        reciboTotal = intent.getDoubleExtra("recibo_total", 0d);
        reciboParcial = intent.getDoubleExtra("recibo_parcial", 0d);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Efectivo");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cardViewEfectivoImporte = (EditText) findViewById(R.id.add_efectivo_importe);

        init(efectivoModel);
    }

    private void init(EfectivoModel efectivoModel) {
        if (efectivoModel != null && modoEdicion) {
            // String.format uses the default locale, which may write a comma as the decimal
            // separator. The replace turns, for example, "1234,50" into "1234.50".
            cardViewEfectivoImporte.setText(String.format("%.2f", efectivoModel.getImporte()).replace(",", "."));
        } else {
            // Suggest the amount still pending on the receipt, never negative
            Double importeDefault = (this.reciboTotal - this.reciboParcial);
            // For example, a total of 1000 with 1200 already covered gives -200, so the field
            // shows "0.00".
            cardViewEfectivoImporte.setText(String.format("%.2f", (importeDefault > 0) ? importeDefault : 0d).replace(",", "."));
        }
        // Selecting the pre-filled text lets the first keystroke replace it.
        cardViewEfectivoImporte.selectAll();
    }

    private void action_menu_check() {

        // The model read in onCreate is reused, so in edit mode the same object is updated and
        // then sent back.
        efectivoModel.setImporte(HelperApp.getDouble(cardViewEfectivoImporte));

        if (recibo != null) {
            recibo.setEfectivo(efectivoModel);
        }

        Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        // If the receipt screen is already in the back stack, the activities above it are removed
        // instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("efectivo", efectivoModel);
        intent.putExtra("cliente", cliente);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putParcelableArrayListExtra("cheques", chequesModel);
        intent.putParcelableArrayListExtra("transferencias", transferenciasModels);
        intent.putParcelableArrayListExtra("retenciones", retencionesModel);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putExtra("from", from);
        intent.putExtra("tab", 1);
        intent.putExtra("recibo", recibo);
        // When there is no receipt, an empty string is sent so the extra is always present.
        intent.putExtra("enable", (recibo != null) ? recibo.getEnable() : "");

        startActivity(intent);
        // Finishing removes this screen, so the back button does not return to the entry form.
        finish();
    }

    private boolean validar() {

        boolean salida = true;
        if (cardViewEfectivoImporte.getText().toString().length() == 0) {
            cardViewEfectivoImporte.setError("Debe ingresar un importe");
            salida = false;
        }

        return salida;
    }
}

/*
 * Lists the bank transfers of a receipt that is being built and lets the user delete or edit the
 * first transfer flagged as selected. It follows the same flow as the cheque list: onCreate loads
 * every payment list, the cash amount, client, user, receipt and origin code from intent extras,
 * and the edit action and the back arrow hand them all on to the next screen. A confirmed delete
 * changes the transfer list, copies the remaining transfers into the receipt's array when a
 * receipt exists, and rebuilds the list. The menu resource and layout are shared with the cheque
 * and retention screens.
 */
package rennovo.lf;

import adaptadores.TransferenciasAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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

public class ClienteEreciboMedioPagoTransferenciasVer extends AppCompatActivity {

    /**
     * Recreated on each ListarTransferencias call.
     */
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    EfectivoModel efectivo;

    /**
     * All four lists move between screens as extras; only transferenciasModels is edited here, and
     * the rest are passed through.
     */
    ArrayList<RetencionModel> retenciones;
    ArrayList<ChequeModel> cheques;
    ArrayList<TransferenciasModel> transferenciasModels;
    ArrayList<ComprobanteModel> comprobantes;

    /**
     * Origin code, 0 when the "from" extra is absent, sent unchanged to whichever screen this one
     * opens.
     */
    int from;
    ClienteModel cliente;
    UsuarioModel usuario;
    ReciboModel recibo;
    MenuItem borrar;
    MenuItem editar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cheque_acciones, menu);
        // Chosen by index, so they depend on the order of items in menu_cheque_acciones.
        borrar = menu.getItem(0);
        editar = menu.getItem(1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Null when no item is marked as selected; both actions then do nothing.
        final TransferenciasModel seleccionado = GetTransferenciaSeleccionada();

        switch (id) {
            case R.id.action_borrar:
                if (seleccionado != null) {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                    dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
                    dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Confirmación", 0));
                    dialogo1.setMessage("¿Está seguro que desea borrar la transferencia?");
                    dialogo1.setCancelable(false);
                    // The selection is looked up again at confirm time; remove(Object) deletes the
                    // first equal element and leaves the list as it is when the lookup returns
                    // null.
                    dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            transferenciasModels.remove(GetTransferenciaSeleccionada());

                            // A receipt is updated with a fresh array of the remaining transfers
                            // so that the ReciboModel sent on later agrees with the list.
                            if (recibo != null) {
                                recibo.setTransferencias(transferenciasModels.toArray(new TransferenciasModel[transferenciasModels.size()]));
                            }
                            ListarTransferencias();
                        }
                    });

                    dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {

                        }
                    });
                    AlertDialog dialog = dialogo1.create();
                    dialog.show();

                    // The message TextView is only available once the dialog has been shown, hence
                    // this order.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setTypeface(new HelperApp(this).getFontText());

                }

                break;
            case R.id.action_editar:
                if (seleccionado != null) {
                    // The edit screen gets the chosen transfer under "transferencia", "editar"
                    // true and all the other lists, so it can return the full receipt state.
                    Intent intent = new Intent(this, ClienteEreciboMediopagoTransferencias.class);

                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferenciasModels);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);

                    intent.putExtra("transferencia", seleccionado);
                    intent.putExtra("editar", true);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("from", from);

                    intent.putExtra("usuario", usuario);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("recibo", recibo);
                    startActivity(intent);

                    // This screen ends once the editor starts, so its copy of the lists does not
                    // stay behind on the back stack.
                    this.finish();

                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_retenciones_ver_act);
        // Portrait is enforced only on phones.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Lista de Transferencias");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back arrow: returns to the receipt screen on tab 1 with every list as it is now,
                // so deleted transfers stay deleted there; "enable" comes from the receipt, or is
                // "" without one.
                Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
                intent.putParcelableArrayListExtra("cheques", cheques);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putParcelableArrayListExtra("retenciones", retenciones);
                intent.putParcelableArrayListExtra("transferencias", transferenciasModels);
                intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                intent.putExtra("efectivo", efectivo);
                intent.putExtra("tab", 1);
                intent.putExtra("from", from);
                intent.putExtra("recibo", recibo);
                intent.putExtra("enable", (recibo != null) ? recibo.getEnable() : "");
                startActivity(intent);


                // Closes the previous receipt screen through its static instance; failures are
                // printed and ignored so finish() below is always reached.
                try {
                    ClienteGeneracionReciboActivity.instance.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
            }
        });


        Intent i = getIntent();

        this.retenciones = i.getParcelableArrayListExtra("retenciones");
        // Absent lists default to empty, so size(), remove() and the adapter always have a list to
        // work on.
        this.retenciones = (this.retenciones != null) ? this.retenciones : new ArrayList<RetencionModel>();

        this.cheques = i.getParcelableArrayListExtra("cheques");
        this.cheques = (this.cheques != null) ? this.cheques : new ArrayList<ChequeModel>();

        this.transferenciasModels = i.getParcelableArrayListExtra("transferencias");
        this.transferenciasModels = (transferenciasModels != null) ? this.transferenciasModels : new ArrayList<TransferenciasModel>();

        // No empty default here: comprobantes is only forwarded, so a null extra stays null.
        this.comprobantes = i.getParcelableArrayListExtra("comprobantes");


        // Without an "efectivo" extra a new EfectivoModel is used.
        this.efectivo = (i.hasExtra("efectivo") ? (EfectivoModel) i.getExtras().get("efectivo") : new EfectivoModel());

        this.cliente = i.getParcelableExtra("cliente");
        this.usuario = i.getParcelableExtra("usuario");
        this.from = i.getIntExtra("from", 0);
        this.recibo = i.getParcelableExtra("recibo");


        // Must come after the extras are read, since the adapter takes transferenciasModels.
        ListarTransferencias();

        // GenericDialog has no help text for this list yet.
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public void ListarTransferencias() {

        // Every call builds a new layout manager and a new TransferenciasAdapter, which also gets
        // this activity, over the current list; that rebuild is what refreshes the screen after a
        // delete.
        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);

        lManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lManager);

        adapter = new TransferenciasAdapter(this.transferenciasModels, this);
        recycler.setAdapter(adapter);


    }

    /**
     * Returns the first selected item, or null when the list is empty or nothing is selected.
     */
    private TransferenciasModel GetTransferenciaSeleccionada() {
        TransferenciasModel item = null;

        // Example: with selection flags [true, false, true] index 0 is returned at once; any other
        // selected transfer is ignored by delete and edit.
        for (int iCont = 0; iCont < transferenciasModels.size(); iCont++) {
            if (transferenciasModels.get(iCont).isSeleccionado()) {
                item = transferenciasModels.get(iCont);
                break;
            }
        }
        return item;
    }
}

/*
 * Shows a client's delivery addresses as a sorted list, or, when the client has none, a warning
 * whose only button closes the screen. The client comes from the static ClienteLista.clienteStatic
 * rather than from the intent, so it must be set before this screen starts. The user model arrives
 * as the "usuario" extra and is used only to hand it back to Main through Home. The toolbar arrow
 * and the warning's button both just finish the activity.
 */
package rennovo.lf;

import adaptadores.DomiciliosAdapterPreview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import helper.HelperApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

public class DomiciliosdeEntregaPreview extends BaseActivity {
    public static final String TAG = "DomiciliosEntrega";

    private UsuarioModel usuario;

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;

    private ClienteModel cliente;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        Intent i = getIntent();
        // Read from static state shared with ClienteLista, not from the intent extras.
        cliente = ClienteLista.clienteStatic;
        usuario = i.getParcelableExtra("usuario");
        SetBack();
        // Only a null array counts as having no addresses; a non-null empty array takes the list
        // branch and shows an empty list.
        if(cliente.getDomicilioEntrega() == null) { //No tiene domicilios de entrega
            //Advertencia
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,getString(R.string.dialog_pago_tit),0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("El cliente seleccionado no posee domicilios de entrega.");
            // Not cancelable, so the back key cannot dismiss the warning, and the user can only
            // leave through Aceptar, which finishes the activity.
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    finish();
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();

            // The platform message view exists only once the dialog has been shown, so the custom
            // font can be applied only after show().
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            Typeface tf = new HelperApp(this).getFontText();
            message.setTypeface(tf);

        } else {

            // Arrays.asList wraps the array without copying, so the sort below reorders the
            // client's own array in place.
            List<DomicilioEntregaModel> domicilios = Arrays.asList(cliente.getDomicilioEntrega());
            // Uses DomicilioEntregaModel's natural ordering. The header set next shows
            // identificador, or idweb when identificador is empty: for example, idweb W7 and name
            // Cliente give "W7 | Cliente".
            Collections.sort(domicilios);
            ((TextView) findViewById(R.id.cliente)).setText(((cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador())+" | "+cliente.getName()));
            recycler = (RecyclerView) findViewById(R.id.reciclador);
            lManager = new LinearLayoutManager(this);
            // Lets RecyclerView skip re-measuring itself when adapter contents change.
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(lManager);
            adapter = new DomiciliosAdapterPreview(domicilios);
            recycler.setAdapter(adapter);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // The menu resource is shared with other screens, and print and share are hidden here so
        // they do not appear for this list.
        menu.findItem(R.id.action_print).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_home: Home(); break;
        }

        // After Home() runs, a home selection still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void Home() {
        // CLEAR_TOP brings back an existing Main and drops the screens above it. The user is
        // passed again because Main reads its permissions from the intent.
        Intent intent = new Intent(getApplicationContext(), Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
        finish();
    }

    /**
     * Makes the toolbar the action bar, with a back arrow that only finishes this activity and
     * returns to whatever started it.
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
}

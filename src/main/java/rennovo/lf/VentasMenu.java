/*
 * Sales menu screen: it reads the incoming user, removes the buttons that user lacks permission
 * for, and forwards each remaining choice to another activity with the same user attached.
 * onCreate reads the user before the permission checks dereference it, and looks up the views
 * before removing any or attaching listeners. Each click handler builds an intent carrying
 * I_USUARIO and, for pedidos and presupuestos, I_FROM set to "principal".
 */
package rennovo.lf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import base.BaseActivity;

import helper.AppConstant;
import modelos.UsuarioModel;

public class VentasMenu extends BaseActivity {

    Toolbar toolbar;
    private UsuarioModel usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; when the isTablet resource is true the default
        // orientation is kept.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Starters must supply a UsuarioModel under I_USUARIO; if it is absent this is null and
        // the permission checks below throw NullPointerException.
        usuario = getIntent().getParcelableExtra(AppConstant.I_USUARIO);

        // Needs a layout holding R.id.toolbar already attached, since this class never calls
        // setContentView.
        SetBack();

        View btRecibos = findViewById(R.id.btn_recibos);
        View btPedidos = findViewById(R.id.btn_pedidos);
        View btPedidos_acopio = findViewById(R.id.btn_pedidos_acopio);
        View btPresupuesto = findViewById(R.id.btn_presupuesto);

        // Buttons the user has no permission for are removed from the layout
        if (!usuario.getPermisos().isP_main_recibos()) ((ViewGroup) btRecibos.getParent()).removeView(btRecibos);
        if (!usuario.getPermisos().isP_main_pedidos()) ((ViewGroup) btPedidos.getParent()).removeView(btPedidos);
        if (!usuario.getPermisos().isP_main_pedidos_acopio()) ((ViewGroup) btPedidos_acopio.getParent()).removeView(btPedidos_acopio);
        if (!usuario.getPermisos().isP_main_presupuestos()) ((ViewGroup) btPresupuesto.getParent()).removeView(btPresupuesto);

        // Listeners are set even on removed buttons; a removed view is no longer in the layout, so
        // users cannot reach its handler.
        btRecibos.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { btRecibos_onClick(); } });
        btPedidos.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { btPedidos_onClick(false); } });
        btPedidos_acopio.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { btPedidos_onClick(true); } });
        btPresupuesto.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { btPresupuesto_onClick(); } });
    }

    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });
    }

    private void btRecibos_onClick(){
        Intent intent = new Intent(this, ReciboMenu.class);
        intent.putExtra(AppConstant.I_USUARIO, usuario);
        startActivity(intent);
    }

    private void btPedidos_onClick(boolean acopio){
        Intent intent = new Intent(this, PedidoMenu.class);

        // The acopio flag only swaps the target class; both paths get the same extras, so the
        // acopio button opens PedidoAcopioMenu with I_FROM "principal".
        if (acopio) {
            intent = new Intent(this, PedidoAcopioMenu.class);
        }

        intent.putExtra(AppConstant.I_USUARIO, usuario);
        intent.putExtra(AppConstant.I_FROM, "principal");
        startActivity(intent);
    }

    private void btPresupuesto_onClick(){
        Intent intent = new Intent(this, PresupuestoMenu.class);
        intent.putExtra(AppConstant.I_USUARIO, usuario);
        intent.putExtra(AppConstant.I_FROM, "principal");
        startActivity(intent);
    }

}

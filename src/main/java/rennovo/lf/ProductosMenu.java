package rennovo.lf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import base.BaseActivity;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.UsuarioModel;

/**
 * Products menu (layout productos_menu_act). Each button opens Productos with "mode" 0 (stock),
 * 1 (price list), 2 (estrella) or 3 (más pedidos), the user and a blank customer carrying the
 * eventual price list, since Productos needs a non-null "cliente".
 */
public class ProductosMenu extends BaseActivity {

    private UsuarioModel usuario;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetBack();

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The "usuario" extra is required; its permissions decide which buttons stay.
        this.usuario = (UsuarioModel)(getIntent().getParcelableExtra("usuario"));

        setBoton(R.id.btn_cstock, usuario.getPermisos().isP_main_c_productos_stock(), 0);
        setBoton(R.id.btn_clistaprecios, usuario.getPermisos().isP_main_c_productos_listaprecios(), 1);
        setBoton(R.id.btn_estrella, usuario.getPermisos().isP_main_c_estrella(), 2);
        setBoton(R.id.btn_maspedidos, usuario.getPermisos().isP_main_c_masped(), 3);
    }

    private void setBoton(int id, boolean permiso, final int mode){
        View boton = findViewById(id);
        if(!permiso) {
            ViewGroup vg = (ViewGroup) boton.getParent();
            vg.removeView(boton);
            return;
        }
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirProductos(mode);
            }
        });
    }

    private void abrirProductos(int mode){
        // The price list comes from LISTAEVENTUAL in appconfig, or the first synced list.
        ClienteModel cliente = new ClienteModel();
        HelperApp<String> helperApp = new HelperApp<String>(this);
        ArrayList<String> listas = helperApp.getListaList();
        if(listas.size() > 1) {
            cliente.setListaPre(listas.get(1));
            cliente.setVersion(helperApp.getVersionFromListapr(listas.get(1)));
        }

        Intent intent = new Intent(this, Productos.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("cliente", cliente);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Productos");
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

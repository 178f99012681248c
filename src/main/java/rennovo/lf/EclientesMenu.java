/*
 * Client management menu: it shows one button for each client action the user's permissions allow
 * and opens the matching screen, always forwarding the user model. Buttons without permission are
 * removed from their parent layout in onCreate before any listener is set. The user model must
 * arrive as the "usuario" extra, because every check reads it. Creation opens AMClientesActivity
 * in new-record mode. Modification, consultation and current account all open ClienteLista and
 * differ only in the redirect value they pass.
 */
package rennovo.lf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import base.BaseActivity;

import modelos.UsuarioModel;

public class EclientesMenu extends BaseActivity {

    //Views
    Toolbar toolbar;


    //Variables
    private UsuarioModel usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetBack();
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        usuario = getIntent().getParcelableExtra("usuario");

        View btn_altacliente = findViewById(R.id.btn_altacliente);
        View btn_modificacioncliente = findViewById(R.id.btn_modificacioncliente);
        View btn_consultacliente = findViewById(R.id.btn_consultacliente);
        View btn_cuentacorriente = findViewById(R.id.btn_cuentacorriente);

        // Removing a view detaches it from the layout, but the local reference stays valid, so the
        // setOnClickListener calls below still run on removed buttons, which simply never appear.
        if (!usuario.getPermisos().isP_eclientes_altacliente())
            ((ViewGroup) btn_altacliente.getParent()).removeView(btn_altacliente);

        if (!usuario.getPermisos().isP_eclientes_modificacioncliente())
            ((ViewGroup) btn_modificacioncliente.getParent()).removeView(btn_modificacioncliente);

        if (!usuario.getPermisos().isP_eclientes_consultarcliente())
            ((ViewGroup) btn_consultacliente.getParent()).removeView(btn_consultacliente);

        if (!usuario.getPermisos().isP_eclientes_cuentacorriente())
            ((ViewGroup) btn_cuentacorriente.getParent()).removeView(btn_cuentacorriente);

        btn_altacliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_altacliente_onClick();
            }
        });

        btn_modificacioncliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_modificacion_onClick();
            }
        });

        btn_consultacliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_consultar_onClick();
            }
        });

        btn_cuentacorriente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_cuentacorriente_onClick();
            }
        });
    }


    /**
     * Opens the client form in creation mode ("nuevo" true), with this menu's layout id as the
     * redirect value.
     */
    private void btn_altacliente_onClick(){
        Intent intent = new Intent(this, AMClientesActivity.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("nuevo", true);
        intent.putExtra("redirect", R.layout.eclientes_menu_act);
        startActivity(intent);
    }

    private void btn_modificacion_onClick(){
        Intent intent = new Intent(this, ClienteLista.class);
        intent.putExtra("usuario", usuario);
        // The redirect number is the only difference between modification (60) and consultation
        // (61) when ClienteLista is opened.
        intent.putExtra("redirect", 60);
        startActivity(intent);
    }

    private void btn_consultar_onClick(){
       Intent intent = new Intent(this, ClienteLista.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("redirect", 61);
        startActivity(intent);
    }

    private void btn_cuentacorriente_onClick(){
        Intent intent = new Intent(this, ClienteLista.class);
        intent.putExtra("usuario", usuario);
        // Passes this menu's layout id as redirect, the same value creation uses, rather than a
        // numeric code.
        intent.putExtra("redirect", R.layout.eclientes_menu_act);
        startActivity(intent);
    }

    /**
     * Makes the toolbar the action bar titled "Clientes", with a back arrow that finishes this
     * menu.
     */
    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Clientes");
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

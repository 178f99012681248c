/*
 * Expenses screen with a toolbar titled "Gastos" whose back arrow finishes the activity, plus two
 * buttons, each opening another activity with the incoming user forwarded under the "usuario" key.
 */
package rennovo.lf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import base.BaseActivity;

import helper.AppConstant;
import modelos.UsuarioModel;

public class Wizard_expenses_inter extends BaseActivity {

    ProgressDialog dialog;
    Toolbar toolbar;
    private UsuarioModel usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SetBack needs a layout holding R.id.toolbar already set, as this class never calls
        // setContentView.
        SetBack();
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The literal "usuario" equals AppConstant.I_USUARIO, so senders using that constant are
        // read here; a missing user is simply passed on as null.
        usuario = getIntent().getParcelableExtra("usuario");
        View btConsultarGasto = findViewById(R.id.btn_consultar);
        View btCargarGasto = findViewById(R.id.btn_cargar);

        btConsultarGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { btConsultarGasto_onClick(); }
        });

        btCargarGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { btCargarGasto_onClick(); }
        });
    }

    private void btCargarGasto_onClick() {
        Intent intent = new Intent(this, UsuarioGastosGenerar.class);
        intent.putExtra("usuario", usuario);
        // Only the load path sets a mode: I_MODO ("mode") carries ENVIAR ("Enviar"), while the
        // query path sends no mode extra.
        intent.putExtra(AppConstant.I_MODO, AppConstant.ENVIAR);
        startActivity(intent);
    }

    private void btConsultarGasto_onClick() {
        Intent intent = new Intent(this, UsuarioGastosConsultar.class);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Gastos");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });
    }

}

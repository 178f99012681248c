/*
 * Shows the receipts menu with two entries, issuing and consulting receipts, each removed from the
 * layout when the user lacks the matching permission. Both entries open ClienteLista with the
 * user, a "redirect" layout id that differs per entry, and a "from" id naming this menu's layout.
 * The user must arrive as the "usuario" extra, since its permissions are read without a null
 * check.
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

public class ReciboMenu extends BaseActivity {

    private UsuarioModel usuario;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetBack();

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.usuario = (UsuarioModel)(getIntent().getParcelableExtra("usuario"));

        View btn_erecibos = findViewById(R.id.btn_erecibos);
        View btn_crecibos = findViewById(R.id.btn_crecibos);

        // Removing the view from its parent hides the entry without leaving an empty slot; the
        // listener set below still goes on the detached view.
        if(!usuario.getPermisos().isP_main_recibos_emitir()) {
            ViewGroup vg = (ViewGroup) btn_erecibos.getParent();
            vg.removeView(btn_erecibos);
        }

        if(!usuario.getPermisos().isP_main_recibos_consultar()) {
            ViewGroup vg = (ViewGroup) btn_crecibos.getParent();
            vg.removeView(btn_crecibos);
        }

        btn_erecibos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_erecibos_onClick();
            }
        });

        btn_crecibos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_crecibos_onClick();
            }
        });
    }

    private void btn_erecibos_onClick(){
        Intent intent = new Intent(this, ClienteLista.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("redirect", R.layout.cliente_erecibo_act);
        intent.putExtra("from", R.layout.recibo_menu_act);
        startActivity(intent);
    }

    private void btn_crecibos_onClick(){
        Intent intent = new Intent(this, ClienteLista.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("redirect", R.layout.cliente_crecibo_act);
        intent.putExtra("from", R.layout.recibo_menu_act);
        startActivity(intent);
    }

    /**
     * The toolbar arrow simply finishes, returning to the previous screen.
     */
    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Recibos");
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

/*
 * Shows the order menu. It keeps or removes its two buttons by permission and opens the customer
 * list with a redirect code. The fields emitir, consultar, titulo and isacopio are set by subclass
 * instance initializers, which run at construction, before onCreate reads them. Subclasses also
 * override the two permission methods.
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

/**
 * Orders menu (layout pedido_menu_act). Each button opens ClienteLista with the user, a "redirect"
 * code, this layout as "from" and "isacopio". PedidoAcopioMenu and PresupuestoMenu only change the
 * codes, the flag, the title and the permissions.
 */
public class PedidoMenu extends BaseActivity {

    // "redirect" codes ClienteLista dispatches on once the customer is chosen.
    public static final int EMITIR_PEDIDO = 70;
    public static final int CONSULTAR_PEDIDO = 71;
    public static final int EMITIR_PRESUPUESTO = 72;
    public static final int CONSULTAR_PRESUPUESTO = 73;

    /**
     * These fields are protected so subclasses can set them in initializers instead of repeating
     * onCreate.
     */
    protected UsuarioModel usuario;
    protected String titulo = "Pedidos";
    protected int emitir = EMITIR_PEDIDO;
    protected int consultar = CONSULTAR_PEDIDO;
    protected boolean isacopio = false;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SetBack looks up R.id.toolbar in the content view after super.onCreate. titulo already
        // holds any subclass value.
        SetBack();

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The "usuario" extra is required; its permissions decide which buttons stay.
        this.usuario = (UsuarioModel)(getIntent().getParcelableExtra("usuario"));

        View btn_epedidos = findViewById(R.id.btn_epedidos);
        View btn_cpedidos = findViewById(R.id.btn_cpedidos);

        // puedeEmitir and puedeConsultar can be overridden, so each subclass swaps in its own
        // permission flags. A refused button is detached from its parent layout.
        if(!puedeEmitir()) {
            ViewGroup vg = (ViewGroup) btn_epedidos.getParent();
            vg.removeView(btn_epedidos);
        }

        if(!puedeConsultar()) {
            ViewGroup vg = (ViewGroup) btn_cpedidos.getParent();
            vg.removeView(btn_cpedidos);
        }

        // The listeners read emitir and consultar when clicked, so they use the values the
        // subclass set.
        btn_epedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirClienteLista(emitir);
            }
        });

        btn_cpedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirClienteLista(consultar);
            }
        });
    }

    protected boolean puedeEmitir(){
        return usuario.getPermisos().isP_main_clientes_e_pedidos();
    }

    protected boolean puedeConsultar(){
        return usuario.getPermisos().isP_main_clientes_c_pedidos();
    }

    /**
     * The "from" extra carries this layout id so ClienteLista knows which menu opened it. The
     * redirect code and the acopio flag decide what happens after a customer is picked.
     */
    private void abrirClienteLista(int redirect){
        Intent intent = new Intent(this, ClienteLista.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("redirect", redirect);
        intent.putExtra("from", R.layout.pedido_menu_act);
        intent.putExtra("isacopio", isacopio);
        startActivity(intent);
    }

    /**
     * Sets up the toolbar with titulo; its back arrow only finishes the activity.
     */
    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(titulo);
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

package rennovo.lf;

/**
 * Acopio orders menu: PedidoMenu with "isacopio"=true and the acopio permissions. BaseActivity
 * labels the buttons "acopio" by this class name.
 */
public class PedidoAcopioMenu extends PedidoMenu {

    {
        titulo = "Pedidos Acopio";
        isacopio = true;
    }

    @Override
    protected boolean puedeEmitir(){
        return usuario.getPermisos().isP_main_clientes_e_pedidos_acopio();
    }

    @Override
    protected boolean puedeConsultar(){
        return usuario.getPermisos().isP_main_clientes_c_pedidos_acopio();
    }
}

package rennovo.lf;

/**
 * Quotes menu: PedidoMenu with the presupuesto codes and permissions. BaseActivity labels the
 * buttons through setComponentes(50, ...).
 */
public class PresupuestoMenu extends PedidoMenu {

    {
        titulo = "Presupuestos";
        emitir = EMITIR_PRESUPUESTO;
        consultar = CONSULTAR_PRESUPUESTO;
    }

    @Override
    protected boolean puedeEmitir(){
        return usuario.getPermisos().isP_main_clientes_e_presupuesto();
    }

    @Override
    protected boolean puedeConsultar(){
        return usuario.getPermisos().isP_main_clientes_c_presupuesto();
    }
}

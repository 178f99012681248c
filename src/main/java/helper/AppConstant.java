/*
 * Central table of shared literals: intent extra keys, short record status codes, comma-joined
 * menu option lists, colour hex strings, date patterns and printf-style templates. Every field is
 * static except SWIPE_MAX_OFF_PATH, and every field is final except CHANNEL_ID and CHANNEL_NAME,
 * so most values are read as AppConstant.NAME with no object. Several groups are built by
 * concatenating earlier constants, so changing a base label such as ENVIAR changes every list that
 * contains it. The activities here use these keys to name the extras they put on intents, so
 * sender and receiver must share the same constant.
 */
package helper;

import rennovo.lf.R;

import java.text.SimpleDateFormat;

public class AppConstant {

    /**
     * Key under which activities put and read the UsuarioModel parcelable; Wizard_expenses_inter
     * writes the same text as a bare "usuario" literal, so changing this value would break that
     * pairing.
     */
    public static final String I_USUARIO = "usuario";
    public static final String PARAM_ID = "ID";
    public static final String I_OPCIONES = "opciones";

    public static final String I_CLIENTE = "cliente";
    public static final String I_ENABLE = "enable";
    /**
     * Wizard_expenses_inter sends ENVIAR ("Enviar") under this key, while I_MODO_EDITAR is
     * lowercase "editar" and EDITAR is "Editar"; under String.equals these spellings do not match
     * each other.
     */
    public static final String I_MODO = "mode";
    public static final String I_MODO_EDITAR = "editar";
    /**
     * VentasMenu puts the literal "principal" under this key, so that value lives only at the call
     * sites, not here.
     */
    public static final String I_FROM = "from";
    public static final String I_REDIRECT = "redirect";
    public static final String I_TAB = "tab";
    public static final String I_DATA = "data";
    public static final String I_ID = "id";

    public static final String I_IMAGENES = "imagenes";
    public static final String I_IMAGEN = "imagen";
    public static final String I_RECIBO = "recibo";
    public static final String I_PEDIDO = "pedido";
    public static final String I_PENDIENTES = "pendientes";

    /**
     * The second value contains a space ("isacopio enviado"), so any lookup must use the exact
     * text, not a trimmed or underscored form.
     */
    public static final String I_ACOPIO = "isacopio";
    public static final String I_ACOPIO_ENVIADO = "isacopio enviado";
    public static final String I_PRESUPUESTO = "presupuesto";
    public static final String I_GASTO = "gasto";

    public static final String I_EFECTIVO = "efectivo";
    public static final String I_CHEQUE = "cheque";
    public static final String I_CHEQUES = "cheques";
    public static final String I_TRANSFERENCIA = "transferencia";
    public static final String I_TRANSFERENCIAS = "transferencias";
    public static final String I_RETENCION = "retencion";
    public static final String I_RETENCIONES = "retenciones";
    public static final String I_MEDIOCOBROE = "mediocobroe";
    public static final String I_FECHA = "fecha";

    public static final String I_COMPROBANTES = "comprobantes";
    public static final String I_RECIBO_TOTAL = "recibo_total";
    public static final String I_RECIBO_PARCIAL = "recibo_parcial";

    public static final String I_PROVEEDORES = "proveedores";
    public static final String I_PRODUCTOS = "productos";
    public static final String I_PRODUCTOS_MIN = "productos min";

    public static final String I_PEDIDOS = "pedidos";
    public static final String I_RECIBOS = "recibos";

    /**
     * These hold generated resource identifiers from R, not image data; the matching mipmap
     * resources must exist for the class to compile.
     */
    public static final int ICON_HEADER = R.mipmap.lf_logo;
    public static final int ICON_LOGO = R.mipmap.logo_lf;

    public static final String FILTRO_COND_VENTA = "condicion_venta";
    public static final String FILTRO_FECHA_INICIO = "fecha_inicio";
    public static final String FILTRO_FECHA_FIN = "fecha_fin";

    /**
     * Menu labels reused below to build the OPS_ lists, so editing one label here renames that
     * option in every list that concatenates it.
     */
    public static final String BORRAR = "Borrar";
    public static final String REHACER = "Rehacer";
    public static final String EDITAR = "Editar";
    public static final String DETALLE = "Detalle";
    public static final String ENVIAR = "Enviar";
    public static final String NINGUNO = "";
    public static final String IMAGEN = "IMAGEN";
    /**
     * Short status codes; an _ENV suffix pairs a base code with its ENVIADO counterpart, for
     * example GASTOS "EXP" and GASTOS_ENVIADO "EXP_ENV".
     */
    public static final String GASTOS = "EXP";
    public static final String CLIENTE = "CLI";

    public static final String FINISH = "finalizado";

    public static final String PEDIDOS = "PED";
    public static final String GASTOS_ENVIADO = "EXP_ENV";
    public static final String PEDIDOS_ENVIADO = "PED_ENV";
    public static final String PEDIDOS_SERVER = "PED_SERVER";

    public static final String RECIBO = "REC";
    public static final String RECIBO_ENVIADO = "REC_ENV";
    public static final String PRESUPUESTO = "PRE";
    public static final String PRESUPUESTO_ENVIADO = "PRE_ENV";
    public static final String LOCALIZACION = "GEO";

    /**
     * Templates for String.format: %.2f needs a floating value and rounds to two places, so
     * PREVIEW_MONTO with 12.5 gives "$12.50.-", while the %s templates expect text already
     * formatted; the decimal separator follows the default locale.
     */
    public static final String PREVIEW_NRO = "Nro.: %s";
    public static final String PREVIEW_FECHA = "Fecha: %s";
    public static final String PREVIEW_IVA = "%s";
    public static final String PREVIEW_CLIENTE = "%s";
    public static final String PREVIEW_CUIT = "%s";
    public static final String PREVIEW_DIRECCION = "%s";
    /**
     * Takes three arguments in order: ("A", "B", "C") gives "(A) - B - C".
     */
    public static final String PREVIEW_LOCALIDAD = "(%s) - %s - %s";
    public static final String PREVIEW_CANTIDAD = "%.2f";
    public static final String PREVIEW_DETALLES = "%s x %s";
    public static final String PREVIEW_MONTO = "$%.2f.-";
    public static final String PREVIEW_SUBTOTAL = "$%s.-";
    public static final String PREVIEW_TOTAL = "$%s.-";
    public static final String PREVIEW_OBSERVACIONES = "%s";

    /**
     * The _FAVOR variant differs only by the trailing " (a favor)"; both take three %s arguments
     * in the same order.
     */
    public static final String PREVIEW_NRO_2 = "%s - %s - $%s.-";
    public static final String PREVIEW_NRO_2_FAVOR = "%s - %s - $%s.- (a favor)";
    public static final String PREVIEW_FECHA_CHEQUES = "%s";
    public static final String PREVIEW_IMPORTE_CHEQUES = "$%s.-";
    public static final String PREVIEW_CHEQUE_DET = "%s  %s  $%s";
    public static final String PREVIEW_FECHA_EFECTIVO = "%s";
    public static final String PREVIEW_IMPORTE_EFECTIVO = "$%s.-";
    public static final String PREVIEW_FECHA_RETENCIONES = "%s";
    public static final String PREVIEW_IMPORTE_RETENCIONES = "$%s.-";

    public static final String ONDEMAND_BUSCAR_RECIBOS = "buscar_recibos";
    public static final String ONDEMAND_BUSCAR_PEDIDOS = "buscar_pedidos";
    public static final String ONDEMAND_BUSCAR_PRESUPUESTO = "buscar_presupuesto";

    public static final String BROADCAST_BASEACTIVITY = "Base Activity";
    public static final String BROADCAST_PRESUPUESTO_PENDIENTES = "Prsupuesto pendientes";
    public static final String BROADCAST_PEDIDOS_PENDIENTES = "Pedidos pendientes";
    public static final String BROADCAST_RECIBO_PENDIENTES = "Recibos pendientes";
    public static final String BROADCAST_MIS_ACTIVIDADES = "Actualizar Mis Actividades";
    public static final String BROADCAST_MIS_ACTIVIDADES_PENDING = "Actualizar Mis Actividades Pendientes";
    public static final String BROADCAST_CLIENTE_LISTACLIENTES = "Clientes pendientes";
    public static final String BROADCAST_GENERAR_PEDIDO = "Generar Pedido";
    public static final String BROADCAST_GENERAR_RECIBO = "Generar Recibo";
    public static final String BROADCAST_GENERAR_PRESUPUESTO = "Generar Presupuesto";
    public static final String BROADCAST_LOGIN_UPDATE = "Mostrar Dialog Update";
    public static final String BROADCAST_LOGIN_DOWNLOAD = "No Mostrar Dialog Download";
    public static final String BROADCAST_GENERAR_GASTO = "Generar Gasto";
    public static final String BROADCAST_GASTO_PENDIENTES = "Gasto pendientes";

    /**
     * Comma-joined option lists; OPS_ACTIVIDADES_ENVIADO evaluates to "Detalle,Borrar". As
     * constant expressions they are copied into each class that uses them at compile time, so
     * those classes must be recompiled after a change here.
     */
    public static final String OPS_ACTIVIDADES_ENVIADO = AppConstant.DETALLE + "," + AppConstant.BORRAR;
    public static final String OPS_ACTIVIDADES_NOENVIADO = AppConstant.ENVIAR + "," + AppConstant.BORRAR;

    public static final String OPS_ACTIVIDADES_ENVIADO_AUX = AppConstant.DETALLE;
    public static final String OPS_ACTIVIDADES_NOENVIADO_AUX = AppConstant.ENVIAR + "," + AppConstant.DETALLE;

    /**
     * OPS_NO_SYNC and OPS_SYNC_PARCIAL both evaluate to "Enviar,Editar,Detalle,Borrar", so the
     * list alone does not tell those two states apart.
     */
    public static final String OPS_NO_SYNC = AppConstant.ENVIAR + "," + AppConstant.EDITAR + "," + AppConstant.DETALLE + "," + AppConstant.BORRAR;
    public static final String OPS_SYNC_NO_PRESEA = AppConstant.EDITAR + "," + AppConstant.DETALLE + "," + AppConstant.BORRAR;
    public static final String OPS_SYNC_PRESEA = AppConstant.DETALLE;
    public static final String OPS_SYNC_PARCIAL = AppConstant.ENVIAR + "," + AppConstant.EDITAR + "," + AppConstant.DETALLE + "," + AppConstant.BORRAR;

    public static final String OPS_PENDIENTES_GASTOS = AppConstant.ENVIAR + "," + AppConstant.BORRAR;
    public static final String OPS_PENDIENTES_PEDIDO = AppConstant.ENVIAR + "," + AppConstant.REHACER + "," + AppConstant.BORRAR;
    public static final String OPS_PENDIENTES_IAMGEN = AppConstant.ENVIAR + "," + AppConstant.BORRAR;
    public static final String OPS_PENDIENTES_LOCALIZACION = AppConstant.ENVIAR + "," + AppConstant.BORRAR;

    public static final String OPS_NO_SYNC_CLI = AppConstant.ENVIAR + "," + AppConstant.EDITAR + "," + AppConstant.BORRAR;
    /**
     * Each of the three _CLI lists on these lines evaluates to the single option "Editar".
     */
    public static final String OPS_SYNC_NO_PRESEA_CLI = AppConstant.EDITAR;
    public static final String OPS_SYNC_PRESEA_CLI = AppConstant.EDITAR;
    public static final String OPS_SYNC_PARCIAL_CLI = AppConstant.EDITAR;

    public static final String OPS_PEDIDOS_PRESEA = AppConstant.REHACER + "," + AppConstant.DETALLE;

    public static final String INTENT_ADD_TASK = "ProductDialog";
    /**
     * Derived from INTENT_ADD_TASK, so it evaluates to "ProductDialog_cant".
     */
    public static final String PARAM_CANT = INTENT_ADD_TASK + "_cant";

    /**
     * COLOR_NO_SYNC and COLOR_SYNC_PRESEA repeat Color.ROJO and Color.VERDE, and
     * COLOR_SYNC_NO_PRESEA equals COLOR_SYNC_PARCIAL, so those two states render in the same
     * colour.
     */
    public static final String COLOR_NO_SYNC = "#FF8A80";
    public static final String COLOR_SYNC_PRESEA = "#CCFF90";
    public static final String COLOR_SYNC_NO_PRESEA = "#FFFF8D";
    public static final String COLOR_SYNC_PARCIAL = "#FFFF8D";
    public static final String SEPARADOR = "|";
    public static final String SEPARADOR_GUION = " - ";
    public static final String NUMERO = "(XXXX-XXXXXXXX)";

    /**
     * SimpleDateFormat patterns: HH is the 24-hour field, so 5 pm prints as 17; the Corta variants
     * drop the time, and FormatoFechaVtoComprobantes and its 2 variant repeat the same two short
     * patterns further down.
     */
    public static final String FormatoFechaDefecto = "dd-MM-yyyy HH:mm:ss";
    public static final String FormatoFechaDefectoCorta = "dd-MM-yyyy";
    public static final String FormatoFechaDefectoCorta2 = "dd/MM/yyyy";
    public static final String FormatoReteFechaCerti = "Fecha Certificado: %s";
    public static final String FormatoReteTipo = "%s";
    public static final String FormatoReteNroCerti = "Nro. Certificado: %s";
    public static final String FormatoReteImporte = "Importe: $%s.-";
    public static final String FormatoReteIVA = "IVA: $%s.-";
    public static final String FormatoReteSUSS = "SUSS: $%s.-";
    public static final String FormatoReteIIBB = "IIBB: $%s.-";
    public static final String FormatoReteGanancia = "Ganancia: $%s.-";
    public static final String FormatoChequeFechaVto = "Fecha Vto: %s";
    public static final String FormatoChequeNro = "%s/%s - %s";
    /**
     * Needs a floating value then an integer: passing an Integer to %.2f or a Double to %d makes
     * String.format throw IllegalFormatConversionException. Example: ("A", 2.5, 3) gives
     * "Ponderación A (2.50/3)".
     */
    public static final String FormatoChequePonderacion = "Ponderación %s (%.2f/%d)";
    public static final String FormatoChequeImporte = "Importe: $%.2f.-";
    public static final String FormatoChequeCantidad = "Cantidad de Cheques: %s";
    public static final String FormatoEfectivoImporte = "Importe: $%s.-";
    public static final String FormatoTotalIngresado = "Imp. Total: $%s.-";
    public static final String FormatoRetencionDefecto = "Certificado de Retención de %s Nro. %s – ClienteOld: %s – Recibo: %s";
    public static final String FormatoMonto = "$%.2f";
    /**
     * A DecimalFormat-style pattern rather than a printf template: 1234.5 becomes "1,234.50", with
     * grouping and decimal symbols taken from the formatter's locale.
     */
    public static final String FormatoMonto2 = "#,##0.00";
    public static final String FormatoFechaVtoComprobantes = "dd-MM-yyyy";
    public static final String FormatoFechaVtoComprobantes2 = "dd/MM/yyyy";
    public static final String FormatoComprobanteTitulo = "%s | %s";
    public static final String FormatoComprobanteFecha = "Fecha: %s";
    public static final String FormatoComprobanteImporte = "Importe: $%.2f";
    public static final String FormatoComprobanteImporteParcial = "Saldado: $%.2f de $%.2f";
    public static final String FormatoComprobanteFechaVenc = "Vencimiento:%s";
    public static final String FormatoComprobanteCondicion = "Condición: %s";
    public static final String FormatoComprobanteFNumero = "Factuta A | %s";
    public static final String FormatoComprobanteNDNumero = "Nota Débto | %s";
    public static final String FormatoComprobanteNCNumero = "Nota Crédito | %s";
    public static final String FormatoComprobanteRENumero = "Remito | %s";
    public static final String FormatoComprobanteSCNumero = "Saldo Contra | %s";
    public static final String FormatoComprobanteSFNumero = "Saldo Favor | %s";
    /**
     * Zero-pads an integer to eight digits after a leading hyphen: 123 gives "-00000123", and a
     * number with more than eight digits prints in full.
     */
    public static final String FormatoNroComprobante = "-%08d";
    public static final String FormatoNroComprobanteExistente = "%s";
    /**
     * Takes one %d count then three %s amounts: (3, "100.00", "40.00", "60.00") produces four
     * lines ending in "Saldo a Cobrar: $60.00". The next two templates take %s, %s, %d, and DeMAs
     * adds a fourth %s for the excess amount.
     */
    public static final String FormatoComprobanteBarra = "Cant. Comprobantes a Cobrar: %d\nImporte Total a Cobrar: $%s\nImporte Total Ingresado: $%s\nSaldo a Cobrar: $%s";
    public static final String FormatoComprobanteBarraIgual = "Importe Total Ingresado: $%s\n sobre un total de $%s. Ha cubierto %d comprobantes";
    public static final String FormatoComprobanteBarraDeMAs = "Importe Total Ingresado: $%s\n sobre un total de $%s. Ha cubierto %d comprobantes, posee un importe a favor de $%s";
    public static final String LOGO_TYPE_NAME = "add_logo_";
    /**
     * Concatenation yields "add_logo_user".
     */
    public static final String LOGO_TYPE_NAME_USER = LOGO_TYPE_NAME + "user";
    public static final String LOGO_DIR = ".image";
    public static final String LOGO_NAME = "_logo.jpg";
    public static final String LOGO_NAME_USER = "_logo_user.jpg";

    public static final String RIGHT = "right";
    public static final String LEFT = "left";

    /**
     * Key strings: data written under one of these is found again only by the same exact text,
     * e.g. PREF_PRIMERLOGIN_FROM_ENDPOINT is spelled "enpoint".
     */
    public static final String PREF_PATRON = "shared_pref_patron";
    public static final String PREF_PRIMERLOGIN = "PrimerLogin";
    public static final String PREF_USUARIO = "pref_usuario";
    public static final String PREF_USUARIO_LAST = "pref_usuario_last";
    public static final String PREF_UPDATE = "update";
    public static final String PREF_ULTIMO_LOGIN = "ultimo_ingreso";
    public static final String PREF_PRIMERLOGIN_FROM_ENDPOINT = "enpoint";
    public static final String PREF_PRIMERLOGIN_MAIL = "mail";
    public static final String PREF_PRIMERLOGIN_PASS = "pass";
    public static final String PREF_PRIMERLOGIN_PROCESSOFF = "processoff";
    public static final String PREF_PRIMERLOGIN_DATE = "date";
    public static final String PREF_PRIMERLOGIN_SECONDS = "seconds";
    public static final String PREF_PRIMERLOGIN_DAY = "day";
    public static final String PREF_PRIMERLOGIN_SHOW = "show";
    public static final String PREF_PRIMERLOGIN_CHANGE_USER = "changeuser";
    public static final String PREF_PRIMERLOGIN_CHANGE_ENDPOINT = "changeendpoint";

    public static final String UPDATEACVIDADES = "update actividades";
    public static final String configuracion = "configuracion";

    public static final String OPS_DOMICILIO = "domicilios";
    public static final String OPS_DOMICILIOS = "Ver Domicilios de Entrega";

    public static final String TIPO_CHEQUE = "cheque";
    public static final String TIPO_RECIBO = "recibo";
    public static final String TIPO_RETENCION = "retencion";

    public static final String MSJSHARE = "No es posible compartir si el pedido no se ha enviado";
    public static final int LIMIT_CONN = 3;
    public static final String TODO = "";
    public static final String MODO_SOLO_ENVIAR = "onlyServer";
    public static final String MODO_INSERTAR_ENVIAR = "all";
    /**
     * Kept as a string, so it matches only the text "2" under equals, never an int 2.
     */
    public static final String ISCLIENTE = "2";

    /**
     * Form names matched by exact text, including hyphens and spaces; each comes in an A and a B
     * variant.
     */
    public static final String FORMULARIO_REMITO_FACTURA_A = "REMITO-FACTURA A";
    public static final String FORMULARIO_REMITO_FACTURA_B = "REMITO-FACTURA B";
    public static final String FORMULARIO_PAGO_A_IMPUTAR_A = "PAGO A IMPUTAR A";
    public static final String FORMULARIO_PAGO_A_IMPUTAR_B = "PAGO A IMPUTAR B";
    public static final String FORMULARIO_NOTA_CREDITO_A = "NOTA DE CREDITO A";
    public static final String FORMULARIO_NOTA_CREDITO_B = "NOTA DE CREDITO B";
    public static final String FORMULARIO_NOTA_DEBITO_CHEQ_A = "NOTA DEBITO CHEQ A";
    public static final String FORMULARIO_NOTA_DEBITO_CHEQ_B = "NOTA DEBITO CHEQ B";
    public static final String FORMULARIO_SALDO_REMITO_FACTURA_A = "SALDO REMITO-FACTURA A";
    public static final String FORMULARIO_SALDO_REMITO_FACTURA_B = "SALDO REMITO-FACTURA B";
    public static final String FORMULARIO_SALDO_PAGO_A_IMPUTAR_A = "SALDO PAGO A IMPUTAR A";
    public static final String FORMULARIO_SALDO_PAGO_A_IMPUTAR_B = "SALDO PAGO A IMPUTAR B";
    public static final String FORMULARIO_SALDO_NOTA_DEBITO_CHEQ_A = "SALDO NOTA DEBITO CHEQ A";
    public static final String FORMULARIO_SALDO_NOTA_DEBITO_CHEQ_B = "SALDO NOTA DEBITO CHEQ B";

    public static final String FORMULARIO_DEVOLUCION_A = "DEVOLUCION A";
    public static final String FORMULARIO_DEVOLUCION_B = "DEVOLUCION B";

    /**
     * Not final: any code can reassign these at runtime, so the literals here are only initial
     * values.
     */
    public static String CHANNEL_ID = "my_id_01";
    public static String CHANNEL_NAME = "Channel Name";

    public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * An instance field, unlike the other swipe values: reading it needs an AppConstant object
     * rather than the class name.
     */
    public final int SWIPE_MAX_OFF_PATH = 250;

    /**
     * One formatter for year-month-day separated by hyphens, created once when the class loads and
     * shared by every caller.
     */
    public static final SimpleDateFormat FormatoFecha = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Inner class whose fields are constant variables, so they are read as AppConstant.Color.ROJO
     * with no instance; ROJO and VERDE hold the same values as COLOR_NO_SYNC and
     * COLOR_SYNC_PRESEA.
     */
    public class Color {
        public static final String ROJO = "#FF8A80";
        public static final String BLANCO = "#FFFFFF";
        public static final String VERDE = "#CCFF90";
    }

}

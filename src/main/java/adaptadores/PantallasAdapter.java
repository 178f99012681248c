/*
 * Builds one read-only preview page, shaped like a printed document, for each inner product list,
 * inside a ViewPager. instantiateItem inflates the page and fills the header from the client and
 * from an order or a quote. It then adds a table with one row per product, giving per-line
 * discount, bonus, internal tax, VAT and total, and sums these into footer totals. The server
 * string from HelperApp selects which columns and footer rows appear. Each page view is added to
 * the container and used as its own key, so isViewFromObject and destroyItem work on that same
 * view. restoreView resets zoom on the last page that was built.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import rennovo.lf.R;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.ZoomLayout;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PantallasAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Decides how pedido is cast: PedidoModel when true, PresupuestoModel otherwise. A mismatch
     * throws ClassCastException in instantiateItem.
     */
    private boolean ispedido;
    private ClienteModel cliente;private int devicewidth;
    private UsuarioModel usuario;
    /**
     * Overwritten by every instantiateItem call, so it refers to the most recently built page,
     * which the pager may have built ahead of the visible one.
     */
    private ZoomLayout zoomlayout;
    private Object pedido;
    /**
     * One inner list per page; getCount returns the outer size, and page n lists only
     * lista.get(n).
     */
    private ArrayList<ArrayList<ProductMinModel>> lista;


    /**
     * Reads the screen width in pixels once, through WindowManager display metrics.
     */
    public PantallasAdapter(Context context, boolean ispedido, ClienteModel cliente, Object pedido, UsuarioModel usuario, ArrayList<ArrayList<ProductMinModel>> lista) {
        this.context = context;
        this.lista = lista;
        this.cliente = cliente;
        this.ispedido = ispedido;
        this.pedido = pedido;
        this.usuario = usuario;
        inflater = LayoutInflater.from(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        devicewidth = displayMetrics.widthPixels;
    }
    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the inflated view itself as the key, so identity of view and key
        // is the whole test.
        return v.equals(o);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView done at the end of instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return lista.size();
    }
    @Override
    public Object instantiateItem(ViewGroup view, int position){

        View itemView = inflater.inflate(R.layout.pedido_preview, view, false);
        // Tags the page with its position, e.g. position 2 gets "view2", so the page can be found
        // with findViewWithTag.
        itemView.setTag("view"+position);
        ImageView logo = (ImageView)itemView.findViewById(R.id.logo);
        // The logo comes from a saved image whose file name is the user identifier followed by
        // "_logo.jpg".
        logo.setImageDrawable(HelperApp.getSaveImage(context, "add_logo_", usuario.getIdentificador() + "_logo.jpg"));
        zoomlayout = (ZoomLayout)itemView.findViewById(R.id.zoomlayout);
        TextView titulo = (TextView)itemView.findViewById(R.id.preview_txt2);
        TextView preview_nro = (TextView)itemView.findViewById(R.id.preview_nro);
        TextView preview_fecha = (TextView)itemView.findViewById(R.id.preview_fecha);
        TextView preview_cliente = (TextView)itemView.findViewById(R.id.preview_cliente);
        TextView preview_domicilio = (TextView)itemView.findViewById(R.id.preview_domicilio);
        TextView preview_iva = (TextView)itemView.findViewById(R.id.preview_iva);
        TextView preview_localidad = (TextView)itemView.findViewById(R.id.preview_localidad);
        TextView preview_cuit = (TextView)itemView.findViewById(R.id.preview_cuit);
        TextView preview_doment = (TextView)itemView.findViewById(R.id.preview_doment);
        TextView preview_fechaent = (TextView)itemView.findViewById(R.id.preview_fechaent);
        TextView preview_condicion = (TextView)itemView.findViewById(R.id.preview_condicion);
        TextView preview_vendedor = (TextView)itemView.findViewById(R.id.preview_vendedor);
        TextView preview_codigo = (TextView)itemView.findViewById(R.id.preview_codigo);
        TextView preview_observaciones = (TextView)itemView.findViewById(R.id.preview_observaciones);
        TextView preview_total = (TextView)itemView.findViewById(R.id.preview_total);
        TextView preview_bonificaporc = (TextView)itemView.findViewById(R.id.bonificaporc_txt);
        TextView preview_bonifica = (TextView)itemView.findViewById(R.id.preview_bonificaporc);
        TextView preview_items = (TextView)itemView.findViewById(R.id.preview_items);
        TextView preview_subtotal = (TextView)itemView.findViewById(R.id.preview_subtotal);
        TextView preview_neto = (TextView)itemView.findViewById(R.id.preview_neto);
        TextView preview_impinternos = (TextView)itemView.findViewById(R.id.preview_impinternos);
        TextView preview_iva_imp = (TextView)itemView.findViewById(R.id.preview_iva21_imp);
        LinearLayout li_vendedor = (LinearLayout)itemView.findViewById(R.id.li_vendedor);
        LinearLayout li_precios = (LinearLayout)itemView.findViewById(R.id.li_precios);
        ClienteModel finalCliente = cliente;
        // An empty identifier marks an occasional client. The label changes, and the line below
        // shows getIdweb instead of the identifier.
        boolean iseventual = finalCliente.getIdentificador().equals("");
        if(iseventual){
            TextView clientetxt = (TextView)itemView.findViewById(R.id.cliente_txt);
            clientetxt.setText("Cliente Eventual: ");
        }
        String idenclienteprev = iseventual ? finalCliente.getIdweb() : finalCliente.getIdentificador();
        preview_cliente.setText("("+idenclienteprev+") | "+String.format("%s", finalCliente.getName()));
        // A CUIT of "0" is shown as "NO INFORMADO".
        preview_cuit.setText(String.format("%s", finalCliente.getCuit().equals("0") ? "NO INFORMADO" : finalCliente.getCuit()));
        preview_domicilio.setText(String.format("%s", finalCliente.getAddress()));

        DatabaseHelper databasehelper = DatabaseHelper.getInstance(context);
        String tiporesponsable = databasehelper.getTipoResponsable(finalCliente.getTipoResponsable());
        preview_iva.setText(tiporesponsable);
        // An empty postal code prints as "----", giving "(----) - location - province".
        preview_localidad.setText(String.format("(%s) - %s - %s", finalCliente.getCodigoPostal().isEmpty() ? "----" : finalCliente.getCodigoPostal(), finalCliente.getLocation(), finalCliente.getProvince()));
        String nro;
        String date;
        int cantidad_items=0;
        boolean isacopio=false;
        int endpoint = 0;//0 default, 1 and 2 server-specific layouts
        HelperApp helpapp = new HelperApp(context);
        // The server string picks the layout. Containing "clientea" gives endpoint 1. Containing
        // "clienteb" or "clientec" gives endpoint 2 and hides the bonus and VAT blocks. A server
        // containing "rwsdemo" also turns on the columns of both endpoints in the checks below.
        String ep = helpapp.GetServer();
        if(ep.contains("clientea")){
            endpoint = 1;
        }else if(ep.contains("clienteb") || ep.contains("clientec")){
            endpoint = 2;
            itemView.findViewById(R.id.libon).setVisibility(View.GONE);
            itemView.findViewById(R.id.li_iva).setVisibility(View.GONE);

        }
        boolean isvendedor;
        String vendedorident;
        boolean hasbonificacion;
        double bon;
        String totalpreview;
        String coment;
        if(ispedido) {
            isacopio = ((PedidoModel)pedido).isIsacopio();
            // An acopio order hides the price block. The table also stops after CANT, in both the
            // header and the rows.
            if(isacopio){
                li_precios.setVisibility(View.GONE);
            }
            // Only a vendor with role "4" turns on the seller row further down.
            isvendedor = ((PedidoModel)pedido).getVendor().getRol().equals("4");
            date = HelperApp.chengeFormattDate(((PedidoModel)pedido).getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
            preview_fecha.setText(date);
            cantidad_items = ((PedidoModel)pedido).getProductMinModel().length;
            nro = ((PedidoModel)pedido).getNroPedido();
            // A null or empty number shows the placeholder "(XXXX-XXXXXXXX)".
            preview_nro.setText(String.format("Nro.: %s", nro != null && !nro.equals("") ? nro : "(XXXX-XXXXXXXX)"));
            preview_doment.setText(((PedidoModel)pedido).getDomicilioRntrega());
            // Every '-' in the shipping date becomes '/'; the rest of the text is kept.
            String daterecive = ((PedidoModel)pedido).getSheepingDate().replaceAll("-", "/");
            preview_fechaent.setText(daterecive);
            String condicionname = HelperApp.GetCondicionDeVentaName(context, ((PedidoModel)pedido).getCondition());
            preview_condicion.setText(condicionname);
            vendedorident = ((PedidoModel)pedido).getVendor().getMail();
            coment =  ((PedidoModel)pedido).getComment();
            String totalstr =((PedidoModel)pedido).getTotalCost();
            // A comma is read as decimal-comma format: dots are dropped as thousands separators
            // and the comma becomes a dot, so "1.234,56" becomes "1234.56". Text without a comma
            // is parsed as is.
            if(totalstr.contains(",")){
                totalstr = totalstr.replaceAll("\\.", "").replace(",", ".");
            }
            totalpreview = String.format("$%s.-", HelperApp.getFormatMonto(Double.parseDouble(totalstr)));
            // The bonus percentage; text that is not numeric throws NumberFormatException here.
            bon = Double.parseDouble(((PedidoModel)pedido).getBonifica());
        }else {
            // Same steps as the order branch, but for a quote. The title changes to "Presupuesto",
            // and there is no acopio check, so isacopio stays false.
            isvendedor = ((PresupuestoModel)pedido).getVendor().getRol().equals("4");
            titulo.setText("Presupuesto");
            date = HelperApp.chengeFormattDate(((PresupuestoModel)pedido).getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
            preview_fecha.setText(date);
            cantidad_items = ((PresupuestoModel)pedido).getProductMinModel().length;
            nro =((PresupuestoModel)pedido).getNroPresupuesto();
            preview_nro.setText(String.format("Nro.: %s", nro != null && !nro.equals("") ? nro : "(XXXX-XXXXXXXX)"));
            preview_doment.setText(((PresupuestoModel)pedido).getDomicilioRntrega());
            String daterecive = ((PresupuestoModel)pedido).getSheepingDate().replaceAll("-", "/");
            preview_fechaent.setText(daterecive);
            String condicionname = HelperApp.GetCondicionDeVentaName(context, ((PresupuestoModel)pedido).getCondition());
            preview_condicion.setText(condicionname);
            vendedorident = ((PresupuestoModel)pedido).getVendor().getMail();
            coment =  ((PresupuestoModel)pedido).getComment();
            String totalstr =((PresupuestoModel)pedido).getTotalCost();
            if(totalstr.contains(",")){
                totalstr = totalstr.replaceAll("\\.", "").replace(",", ".");
            }
            totalpreview = String.format("$%s.-", HelperApp.getFormatMonto(Double.parseDouble(totalstr)));
            bon = Double.parseDouble(((PresupuestoModel)pedido).getBonifica());
        }

        if(isvendedor) {
            // The code shown is the logged-in user's identifier, while the name comes from looking
            // up the vendor's mail with role 4.
            String cod_ven = databasehelper.getIdentificador2(context, usuario.getRol(), usuario.getidUsuario());
            Cursor curven = databasehelper.GetUsuarioForRol(vendedorident, 4);
            String name_ven = vendedorident;
            // The name falls back to the mail when no row is found or when the JSON has no
            // "nombre".
            if (curven != null && curven.moveToFirst()) {
                try {
                    JSONObject res = new JSONObject(curven.getString(0));
                    name_ven = res.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether or not a row was read.
            if (curven != null) {
                curven.close();
            }
            li_vendedor.setVisibility(View.VISIBLE);
            preview_codigo.setText("("+cod_ven+") | ");
            preview_vendedor.setText(name_ven);
        }
        preview_observaciones.setText(coment);



        TableLayout table = (TableLayout)itemView.findViewById(R.id.table);

        // The BONIF column needs a nonzero bonus plus either the order or the quote bonus
        // permission set to "1".
        if(bon != 0 && (usuario.getPermisos().isP_pedidos_bonificacion().equals("1") || usuario.getPermisos().isP_presupuesto_bonificacion().equals("1"))) {
            hasbonificacion = true;
        }else{
            hasbonificacion = false;
        }
            // The header row must add its cells under the same conditions and in the same order as
            // the data rows below, or the columns will not line up. Every cell gets weight 0.1.
            int backColor = R.color.marron_back;
            TableRow.LayoutParams param = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

            TableRow tr = new TableRow(context);
            tr.setBackground(context.getDrawable(backColor));
            tr.setLayoutParams(param);
            TableRow.LayoutParams param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            addtxt(tr, "ART", 5.5f, param2, Gravity.END, 1);
            TableRow.LayoutParams param3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            param3.leftMargin = 10;

                // A raw gravity of 3 is Gravity.LEFT; DETALLE is the only bold header cell, since
                // the others pass style 1 (BOLD) as a number.
                addtxt(tr, "DETALLE", 5.5f, param3, 3, Typeface.BOLD);
                // MARCA appears for endpoint 2 or "rwsdemo", which matches the brand cell added
                // per row.
                if(endpoint == 2 || ep.contains("rwsdemo")){
                    TableRow.LayoutParams param7 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param7.leftMargin = 10;
                    addtxt(tr, "MARCA", 5.5f, param7, 3, Typeface.BOLD);
                }
            TableRow.LayoutParams param4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            addtxt(tr, "CANT", 5.5f, param4, Gravity.END, 1);
            if (!isacopio) {
                TableRow.LayoutParams param5 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param5.leftMargin = 10;
                addtxt(tr, "PRECIO", 5.5f, param5, Gravity.END, 1);
                TableRow.LayoutParams param6 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param6.leftMargin = 20;
                addtxt(tr, "DTO", 5.5f, param6, Gravity.END, 1);
                if (hasbonificacion) {
                    TableRow.LayoutParams param9 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param9.leftMargin = 10;
                    addtxt(tr, "BONIF", 5.5f, param9, Gravity.END, 1);
                }
                // IMP. INT. and IVA use the same conditions as the per-row internal-tax and VAT
                // cells.
                if (endpoint == 1 || ep.contains("rwsdemo")) {
                    TableRow.LayoutParams param7 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param7.leftMargin = 10;
                    addtxt(tr, "IMP. INT.", 5.5f, param7, Gravity.END, 1);
                }
                if(endpoint != 2 || ep.contains("rwsdemo")) {
                    TableRow.LayoutParams param7 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param7.leftMargin = 20;
                    addtxt(tr, "IVA ", 5.5f, param7, Gravity.END, 1);
                }
                TableRow.LayoutParams param8 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param8.rightMargin = 5;
                addtxt(tr, "TOTAL", 5.5f, param8, Gravity.END, 1);
            }
            table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            double subtotal = 0;
            double boni = 0;
            double iva = 0;
            double iminterno = 0;
            // Runs only over this page's products, so the footer sums cover this page alone.
            for (ProductMinModel producto : lista.get(position)) {
                String articu = producto.getIdentificador();
                String detalle = String.format("%s x %s", producto.getName(), producto.getNumber());
                String cantidade = producto.getNumber();
                String precio = "$" + HelperApp.getFormatMonto(Double.parseDouble(producto.getPrice()));
                // The DTO cell shows only the text before the first space of the discount
                // description.
                String descuento = producto.getDescuentos().split(" ")[0];
                String marca = producto.getRubro();

                // A discount text containing "100%" marks a gift line. That line gets no internal
                // tax or VAT and a total of 0, yet its discounted price still adds to subtotal and
                // boni.
                boolean isregalo = producto.getDescuentos().contains("100%");

                TableRow.LayoutParams rowparam = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                TableRow tr1 = new TableRow(context);
                tr1.setLayoutParams(rowparam);
                TableRow.LayoutParams paramart = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);

                addtxt(tr1, articu, 5.5f, paramart, Gravity.END, 0);
                TableRow.LayoutParams paramdet = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                paramdet.leftMargin = 10;

                    addtxt(tr1, detalle, 5.5f, paramdet, 3, Typeface.NORMAL);
                    if(endpoint == 2 || ep.contains("rwsdemo")){
                        TableRow.LayoutParams param8 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        param8.leftMargin = 10;
                        addtxt(tr1, marca, 5.5f, param8, 3, 0);
                    }
                TableRow.LayoutParams param5 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);

                addtxt(tr1, cantidade, 5.5f, param5, Gravity.END, 0);
                if (!isacopio) {
                    TableRow.LayoutParams param6 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);

                    addtxt(tr1, precio, 5.5f, param6, Gravity.END, 0);
                    TableRow.LayoutParams param7 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);

                    addtxt(tr1, descuento, 5.5f, param7, Gravity.END, 0);

                    // Quantity and unit price are rounded with getRound before any arithmetic.
                    double val = HelperApp.getRound(Double.parseDouble(producto.getNumber()));
                    double imp = HelperApp.getRound(Double.parseDouble(producto.getPrice()));

                    // dto is the per-unit discount amount that getDescuento returns for the price
                    // and the three discount values.
                    double dto = HelperApp.getDescuento(imp, producto.getDescuento1(), producto.getDescuento2(), producto.getDescuento3());
                    // subtotal sums discounted unit price times quantity, before bonus and taxes.
                    subtotal += (imp - dto) * val;

                    // Per-unit bonus is bon percent of the discounted price, rounded; price 100,
                    // discount 10 and bon 5 give 4.5.
                    double bbbon = HelperApp.getRound((imp - dto) * (bon / 100));
                    if (hasbonificacion) {
                        TableRow.LayoutParams param9 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        addtxt(tr1, "$" + HelperApp.getFormatMonto(bbbon), 5.5f, param9, Gravity.END, 0);
                    }
                    // Added even when the BONIF column is hidden, so neto always subtracts the
                    // bonus.
                    boni += bbbon * val;

                    if (endpoint == 1 || ep.contains("rwsdemo")) {
                        double impint = 0;
                        if (!isregalo) {
                            // An internal-tax value of -1 is skipped: nothing is added to
                            // iminterno, and the cell shows $0.
                            if (producto.getImpinternos() != -1) {
                                impint = HelperApp.getRound(producto.getImpinternos());
                                iminterno += impint * val;
                            }
                        }

                        TableRow.LayoutParams paramimp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        paramimp.rightMargin = 5;

                        addtxt(tr1, "$" + HelperApp.getFormatMonto(impint), 5.5f, paramimp, Gravity.END, 0);
                    }

                    double iv = 0;
                    if (!isregalo) {
                        // VAT is taken on the price after discount and bonus, without internal
                        // tax; with the numbers above, (100 - 10 - 4.5) at 21% gives 17.955 before
                        // getRound.
                        iv = (imp - dto - bbbon);
                        double porciva = iv * (producto.getIva() / 100.0);
                        iv = HelperApp.getRound(porciva);
                        iva += iv * val;
                    }

                    if(endpoint != 2 || ep.contains("rwsdemo")) {
                        TableRow.LayoutParams param8 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        addtxt(tr1, "$" + HelperApp.getFormatMonto(iv), 5.5f, param8, Gravity.END, 0);
                    }
                    double tot = 0;

                    if (!isregalo) {
                        // Line total is (discounted price - bonus + internal tax + VAT) times
                        // quantity. Internal tax is added only when that column is active and the
                        // value is not -1.
                        if ((endpoint == 1 || ep.contains("rwsdemo")) && producto.getImpinternos() != -1) {
                            tot = ((imp - dto - bbbon + HelperApp.getRound(producto.getImpinternos()) + iv) * val);
                        } else {
                            tot = (imp - dto - bbbon + iv) * val;
                        }
                    }
                    String total = String.format("$%s.-", HelperApp.getFormatMonto(tot));
                    TableRow.LayoutParams param8 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param8.rightMargin = 5;
                    addtxt(tr1, total, 5.5f, param8, Gravity.END, 0);
                }
                table.addView(tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
            // Subtotal and net are always shown; the internal-tax row appears only when its column
            // is active and the page's sum is nonzero.
            itemView.findViewById(R.id.li_subtotal).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.li_neto).setVisibility(View.VISIBLE);
            if ((endpoint == 1 || ep.contains("rwsdemo")) && iminterno != 0) {
                itemView.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                preview_impinternos.setText("$" + HelperApp.getFormatMonto(iminterno));
            }

            // neto = subtotal - boni. The item count and the total below come from the whole order
            // or quote, not from this page's rows.
            double neto = subtotal - boni;
            preview_subtotal.setText("$" + HelperApp.getFormatMonto(subtotal));
            preview_neto.setText("$" + HelperApp.getFormatMonto(neto));
            preview_iva_imp.setText("$" + HelperApp.getFormatMonto(iva));
            // A zero bonus hides the bonus row. Otherwise the "%s" in the label's layout text is
            // replaced with the percentage.
            if(bon == 0){
                itemView.findViewById(R.id.libon).setVisibility(View.GONE);
            } else {
                String fl = preview_bonificaporc.getText().toString().replace("%s", HelperApp.getFormatMonto(bon));
                preview_bonificaporc.setText(fl);
                preview_bonifica.setText("$" + HelperApp.getFormatMonto(boni));
            }
            preview_items.setText(String.valueOf(cantidad_items));
            preview_total.setText(totalpreview);
        // Inserts the page at index 0 of the container; destroyItem removes it again.
        view.addView(itemView, 0);

        return itemView;
    }
    /**
     * Builds one table cell. Size is in scaled pixels, gravity and style come in as raw ints (0
     * normal, 1 bold), and the cell is appended to the row.
     */
    private void addtxt(TableRow tr, String str, float size, TableRow.LayoutParams param, int layout, int style){
        TextView txt = new TextView(context);
        txt.setText(str);
        txt.setGravity(layout);
        txt.setTextSize(size);
        txt.setLayoutParams(param);
        txt.setTypeface(null, style);
        tr.addView(txt);
    }
    /**
     * Nothing is restored, because saveState below returns null and the pages are rebuilt from the
     * constructor data.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
      return null;
    }

    /**
     * Resets zoom on the zoom layout of the last page built; it does nothing before any page
     * exists.
     */
    public void restoreView(){
        if(zoomlayout != null) {
            zoomlayout.restore();
        }
    }
}

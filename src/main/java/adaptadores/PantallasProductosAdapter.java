/*
 * Builds the pages of a ViewPager where each page previews one slice of a product listing as a
 * printable sheet. instantiateItem fills a header with logo, client data, a title chosen by
 * modoproductos, the current date, tax category, locality and optional bonus and seller lines,
 * then calls addTable for the page's products. instantiateItem sets boni2 before calling addTable,
 * which reads it for the BONIF. column and the bonus amount, so that order must hold. Which
 * columns appear depends on the mode, the cajaproducto flag string, mostrarstock, the client bonus
 * and the server address. The pager removes pages in destroyItem and rebuilds them on demand,
 * since saveState keeps nothing.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import rennovo.lf.R;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.HashMap;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PantallasProductosAdapter extends PagerAdapter {

    private static String TAG = "PantallasPAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Body container of the page built most recently; each call to instantiateItem overwrites it.
     */
    private LinearLayout li_body;
    /**
     * Each inner list is one page, so the outer size is the page count and an inner size is the
     * item count shown on that page.
     */
    private ArrayList<ArrayList<ProductModel>> lista;
    /**
     * Only indices 3 and 4 are read, as replacement headers for the ESPECIE and SUBESPECIE
     * columns.
     */
    private String[] etiquetas;
    private ClienteModel cliente;
    /**
     * 1 gives a price list. 0, 2 and 3 hide the client block and use product columns such as
     * especie and stock. Any other value keeps the default title and uses the price columns.
     */
    private int modoproductos;
    private UsuarioModel usuario;
    private HashMap<String, ArrayList<String>> rubroysubrubros;
    private int opcion;
    /**
     * Total item count across all pages, kept as text for the "(n de total)" label.
     */
    private String cantidad_items;
    private String filtros;
    /**
     * 0 hides the stock column, 1 shows the numeric stock, and any other value shows an in-stock
     * or out-of-stock marker.
     */
    private int mostrarstock;
    /**
     * Flag string read by character position: 0 price, 1 discount, 2 final price, 3 especie, 4
     * subespecie, 5 internal taxes, 6 IVA. Price modes read up to index 6, so the string needs at
     * least 7 characters or substring throws.
     */
    private String cajaproducto;
    /**
     * Client bonus percentage. It is parsed in instantiateItem for each page and read by addTable
     * for the bonus column and amounts.
     */
    private double boni2;
    private double boni;

    public PantallasProductosAdapter(Context context, int modoproductos, ClienteModel cliente,UsuarioModel usuario,
                                     ArrayList<ArrayList<ProductModel>> lista, HashMap<String, ArrayList<String>> rubroysubrubros,
                                     int opcion, int cantidad_items, String filtros, int mostrarstock, String cajaproducto, String[] etiquetas) {
        this.context = context;
        this.lista = lista;
        this.cliente = cliente;
        this.modoproductos = modoproductos;
        this.usuario = usuario;
        this.rubroysubrubros = rubroysubrubros;
        this.opcion = opcion;
        // Converted once here because it is only ever concatenated into the items label.
        this.cantidad_items = String.valueOf(cantidad_items);
        this.filtros = filtros;
        this.mostrarstock = mostrarstock;
        this.cajaproducto = cajaproducto;
        this.etiquetas = etiquetas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the frame that instantiateItem returned and added to the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per inner list; an empty outer list gives the pager no pages.
        return lista.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View frame = inflater.inflate(R.layout.productos_preview, view, false);
        // Tags the page by position, for example "view0" for the first page.
        frame.setTag("view" + position);
        ImageView logo = frame.findViewById(R.id.logo);
        // The logo is loaded by the user's identifier, so each page shows the same image.
        Drawable image = HelperApp.getSaveImage(context, "add_logo_", usuario.getIdentificador() + "_logo.jpg");
        logo.setImageDrawable(image);
        TextView titulo = frame.findViewById(R.id.preview_txt2);
        TextView preview_fechatxt = frame.findViewById(R.id.preview_fechatxt);
        TextView preview_fecha = frame.findViewById(R.id.preview_fecha);
        TextView preview_cliente = (TextView) frame.findViewById(R.id.preview_cliente);
        TextView preview_domicilio = (TextView) frame.findViewById(R.id.preview_domicilio);
        TextView preview_iva = (TextView) frame.findViewById(R.id.preview_iva);
        TextView preview_localidad = (TextView) frame.findViewById(R.id.preview_localidad);
        TextView preview_cuit = (TextView) frame.findViewById(R.id.preview_cuit);
        TextView preview_lista = (TextView) frame.findViewById(R.id.preview_lista);
        TextView preview_version = (TextView) frame.findViewById(R.id.preview_version);
        TextView preview_vendedor = (TextView) frame.findViewById(R.id.preview_vendedor);
        TextView preview_codigo = (TextView) frame.findViewById(R.id.preview_codigo);
        TextView preview_items_mostrado = (TextView) frame.findViewById(R.id.preview_items_mostrado);
        TextView preview_paginas = (TextView) frame.findViewById(R.id.preview_paginas);
        TextView preview_filtros = (TextView) frame.findViewById(R.id.preview_filstros);
        li_body = frame.findViewById(R.id.li_body);
        LinearLayout li_vendedor = (LinearLayout) frame.findViewById(R.id.li_vendedor);
        LinearLayout li_bonificacion = (LinearLayout) frame.findViewById(R.id.li_bonificacion);
        TextView preview_bonificacion = (TextView) frame.findViewById(R.id.preview_bonificacion);
        // An empty identificador marks a walk-in client; the header label then reads "Cliente
        // Eventual: ".
        boolean eventual = cliente.getIdentificador().equals("");
        if (eventual) {
            TextView cliente_txt = frame.findViewById(R.id.cliente_txt);
            cliente_txt.setText("Cliente Eventual: ");
        }
        preview_filtros.setText(filtros);
        // For example, page 2 of 3 holding 20 products out of 55 shows "(20 de 55)", and the next
        // line shows "(2 de 3)".
        preview_items_mostrado.setText("(" + lista.get(position).size() + " de " + cantidad_items + ")");
        preview_paginas.setText("(" + (position + 1) + " de " + lista.size() + ")");
        // Walk-in clients have no identificador, so the idweb is shown in brackets instead, giving
        // "(idweb) | name".
        preview_cliente.setText("(" + ((cliente.getIdentificador().equals("")) ? cliente.getIdweb() : cliente.getIdentificador() )+ ") | " + String.format("%s", cliente.getName()));
        // A CUIT of "0" is shown as "NO INFORMADO".
        preview_cuit.setText(String.format("%s", cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit()));
        preview_lista.setText(cliente.getListaPre());
        preview_version.setText(cliente.getVersion());
        preview_domicilio.setText(String.format("%s", cliente.getAddress()));
        String tit_fecha = "Lista de Productos al: ";
        String tit_tit = "LISTA DE PRODUCTOS";
        // Only modes 0, 2 and 3 hide the client block. Mode 1 and any other value keep it, and the
        // mode 0 titles stay at their defaults.
        switch (modoproductos) {
            case 1:
                tit_fecha = "Lista de Precios al: ";
                tit_tit = "LISTA DE PRECIOS";
                break;
            case 0:
                frame.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                break;
            case 2:
                tit_fecha = "Productos Estrella al: ";
                tit_tit = "PRODUCTOS ESTRELLA";
                frame.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                break;
            case 3:
                tit_fecha = "Productos mas Pedidos al: ";
                tit_tit = "PRODUCTOS MAS PEDIDOS";
                frame.findViewById(R.id.rel_cliente).setVisibility(View.GONE);
                break;

        }
        titulo.setText(tit_tit);
        preview_fechatxt.setText(tit_fecha);

        preview_fecha.setText(HelperApp.getCurrentDate("dd/MM/yyyy HH:mm"));

        final DatabaseHelper databasehelper = DatabaseHelper.getInstance(context);
        String tiporesponsable = databasehelper.getTipoResponsable(cliente.getTipoResponsable());
        preview_iva.setText(tiporesponsable);
        // An empty postal code shows as dashes, giving "(----) - locality - province".
        preview_localidad.setText(String.format("(%s) - %s - %s", cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal(), cliente.getLocation(), cliente.getProvince()));

        boni = 0;
        boni2 = 0;
        // A bonifica value that does not parse leaves boni2 at 0, so the bonus line keeps its
        // layout visibility and addTable adds no bonus column. For example, "5" shows the
        // formatted 5 followed by "%".
        try {
            boni2 = Double.parseDouble(cliente.getBonifica());
            if (boni2 != 0) {
                li_bonificacion.setVisibility(View.VISIBLE);
                preview_bonificacion.setText(HelperApp.getFormatMonto(boni2) + "%");
            }
        } catch (Exception e) {
        }

        // The server in use decides which tax columns are shown
        int endpoint = 0;
        // The address is tested in order: "clientealfa" gives 1, then "clientebeta" or
        // "clientegamma" give 2, otherwise 0. An address matching both groups gets 1.
        String ep = new HelperApp(context).GetServer();
        if (ep.contains("clientealfa"))
            endpoint = 1;
        else if (ep.contains("clientebeta") || ep.contains("clientegamma"))
            endpoint = 2;
        View linear = inflater.inflate(R.layout.productos_list, view, false);
        li_body.addView(linear);
        // When opcion is not 0, the rubro and subrubro headings come from the page's first
        // product, so that page must not be empty or get(0) throws.
        if (opcion == 0) {
            linear.findViewById(R.id.txt_rubro).setVisibility(View.GONE);
            linear.findViewById(R.id.txt_subrubro).setVisibility(View.GONE);
        } else {
            ((TextView) linear.findViewById(R.id.txt_rubro)).setText(lista.get(position).get(0).getRubro());
            ((TextView) linear.findViewById(R.id.txt_subrubro)).setText(lista.get(position).get(0).getSubRubro());
        }
        TableLayout table = linear.findViewById(R.id.table);

        addTable(table, endpoint, ep, lista.get(position));
        // Only role "4" shows the seller line: its code, and a name taken from the "nombre" key of
        // the JSON in the first column of the first matching row. If there is no row or the JSON
        // fails to parse, the mail is shown.
        if(usuario.getRol().equals("4")) {
            String cod = databasehelper.getIdentificador2(context, usuario.getRol(), usuario.getidUsuario());
            Cursor cur;
            cur = DatabaseHelper.getInstance(context).GetUsuarioForRol(usuario.getMail(),4);
            String name = usuario.getMail();
            if (cur != null && cur.moveToFirst()) {
                try {
                    JSONObject json = new JSONObject(cur.getString(0));
                    name = json.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closed whether or not a row was read.
            if (cur != null) cur.close();
            li_vendedor.setVisibility(View.VISIBLE);
            preview_vendedor.setText(name);
            preview_codigo.setText("(" + cod + ") | ");
        }
        // The returned frame is the key that isViewFromObject compares against the page view.
        view.addView(frame, 0);
        return frame;
    }

    /**
     * Adds a bold header row, then data rows for the given products. Header and data cells are
     * added under the same conditions and in the same order, so a change to one column condition
     * must be made in both places or cells drift under the wrong headings.
     */
    public void addTable(TableLayout table, int endpoint, String ep, ArrayList<ProductModel> productos) {
        String rubro_txt = "ESPECIE";
        String subrubro_txt = "SUBESPECIE";
        // In modes 0, 2 and 3 only the DETALLES column (index 1) stretches. In the price modes
        // every column shares the width.
        if (modoproductos != 0 && modoproductos != 2 && modoproductos != 3) {
            table.setStretchAllColumns(true);
        } else
            table.setColumnStretchable(1, true);

        // The catch covers an array shorter than five entries, which keeps the default header
        // texts.
        if ( etiquetas != null && etiquetas.length > 0 ){
            try{
                if (!etiquetas[3].isEmpty()) {
                    rubro_txt = etiquetas[3];
                }

                if (!etiquetas[4].isEmpty()) {
                    subrubro_txt = etiquetas[4];
                }

            }catch (Exception e) { e.printStackTrace(); }
        }

        rubro_txt = rubro_txt.toUpperCase();
        subrubro_txt = subrubro_txt.toUpperCase();

        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow tr = new TableRow(context);
        tr.setBackground(context.getDrawable(R.drawable.border_table1));
        tr.setLayoutParams(param);
        TableRow.LayoutParams param1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        param1.rightMargin = 5;
        // The typeface argument 1 is bold for header cells; data cells pass 0 for normal. The
        // color -1 selects the default black.
        addtxt(tr, "CODIGO", 5.5f, param1, Gravity.END, 1, -1);
        TableRow.LayoutParams param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        param2.leftMargin = 10;
        addtxt(tr, "DETALLES", 5.5f, param2, Gravity.LEFT, 1, -1);

        // Product modes show optional especie, subespecie and stock columns. The else branch
        // builds the price, quantity, discount, bonus, tax and total columns.
        if (modoproductos == 0 || modoproductos == 2 || modoproductos == 3) {
            if (cajaproducto.substring(3, 4).equals("1")) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                addtxt(tr, rubro_txt, 5.5f, param2, Gravity.START, 1, -1);
            }
            if (cajaproducto.substring(4, 5).equals("1")) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                addtxt(tr, subrubro_txt, 5.5f, param2, Gravity.START, 1, -1);
            }
            if (mostrarstock != 0) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                addtxt(tr, "STOCK", 5.5f, param2, Gravity.END, 1, -1);
            }
        } else {
            if (cajaproducto.substring(0, 1).equals("1")) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param2.leftMargin = 5;
                addtxt(tr, "PRECIO", 5.5f, param2, Gravity.END, 1, -1);
            }
            param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            param2.leftMargin = 5;
            // CANTIDAD has no flag, because every price row shows the quantity of its discount
            // tier.
            addtxt(tr, "CANTIDAD", 5.5f, param2, Gravity.END, 1, -1);

            if (cajaproducto.substring(1, 2).equals("1")) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param2.leftMargin = 5;
                addtxt(tr, "DTO", 5.5f, param2, Gravity.END, 1, -1);
            }
            if (boni2 != 0) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param2.leftMargin = 5;
                addtxt(tr, "BONIF.", 5.5f, param2, Gravity.END, 1, -1);
            }
            // The internal taxes column can appear only for endpoint 1 or an address containing
            // "rwsdemo", and only when flag 5 is set.
            if(endpoint == 1 || ep.contains("rwsdemo")) {
                if (cajaproducto.substring(5, 6).equals("1")) {
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param2.rightMargin = 5;
                    addtxt(tr, "IMP. INT.", 5.5f, param2, Gravity.END, 1, -1);
                }
            }
            // The IVA column is left out for endpoint 2 unless the address contains "rwsdemo", and
            // needs flag 6.
            if (endpoint != 2 || ep.contains("rwsdemo")) {
                if (cajaproducto.substring(6, 7).equals("1")) {
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param2.leftMargin = 20;
                    addtxt(tr, "IVA", 5.5f, param2, Gravity.END, 1, -1);
                }
            }
            if (cajaproducto.substring(2, 3).equals("1")) {
                param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                param2.rightMargin = 5;
                addtxt(tr, "PRECIO FINAL", 5.5f, param2, Gravity.END, 1, -1);
            }
        }
        table.addView(tr, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        for (ProductModel producto : productos) {
            String articulo = producto.getIdentificador();
            // The detail cell joins name and number, for example "Aceite x 12".
            String detalle = String.format("%s x %s", producto.getName(), producto.getNumber());
            param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            tr = new TableRow(context);
            tr.setLayoutParams(param);
            param.rightMargin = 5;
            addtxt(tr, articulo, 5.5f, param, Gravity.END, 0, -1);
            param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
            param2.leftMargin = 10;
            addtxt(tr, detalle, 5.5f, param2, Gravity.LEFT, 0, -1);
            if (modoproductos == 0 || modoproductos == 2 || modoproductos == 3) {
                if (cajaproducto.substring(3, 4).equals("1")) {
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param2.rightMargin = 5;
                    addtxt(tr, producto.getEspecie(), 5.5f, param2, Gravity.START, 0, -1);
                }
                if (cajaproducto.substring(4, 5).equals("1")) {
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    param2.rightMargin = 5;
                    addtxt(tr, producto.getSubEspecie(), 5.5f, param2, Gravity.START, 0, -1);
                }
                // A stock that fails to parse shows "0" in black. In mode 1 the formatted amount
                // is shown with any ",00" removed. In other modes it shows "[en stock]" in green,
                // or "[sin stock]" in red when the stock is 0 or below.
                if (mostrarstock != 0) {
                    String stock_txt = "[en stock]";
                    int stock_color = context.getResources().getColor(R.color.black);
                    try {
                        Double stock = Double.parseDouble(producto.getStock());
                        if (mostrarstock == 1) {
                            stock_txt = HelperApp.getFormatMonto(stock).replace(",00", "");
                            if (stock_txt.endsWith(".0")) {
                                stock_txt = stock_txt.replace(",0", "");
                            }
                        } else {
                            stock_color = context.getResources().getColor(R.color.stock_verde);
                            if (stock <= 0) {
                                stock_txt = "[sin stock]";
                                stock_color = context.getResources().getColor(R.color.stock_rojo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stock_txt = "0";
                    }
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    addtxt(tr, stock_txt, 5.5f, param2, Gravity.END, 0, stock_color);
                }

                table.addView(tr, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

            } else {
                // A price that is not numeric throws NumberFormatException out of addTable, and so
                // out of instantiateItem.
                String precio = "$" + HelperApp.getFormatMonto(Double.parseDouble(producto.getPrice()));
                if (cajaproducto.substring(0, 1).equals("1")) {
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    addtxt(tr, precio, 5.5f, param2, Gravity.END, 0, -1);
                }
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                // Gets the client's discount tiers for the product's discount group. Entries 0 to
                // 2 of each tier feed getDescuento, and entry 3 is the quantity shown under
                // CANTIDAD.
                ArrayList<double[]> arraydescuentos = databaseHelper.getDescuentosList(cliente, producto.getGrupoDto(), "0");
                // Without discount tiers the product is listed once, at its list price.
                if (arraydescuentos.isEmpty()) arraydescuentos.add(new double[]{0, 0, 0, 0});
                // The first tier continues the product's own row. Each later tier gets a new row
                // that starts with blank code, detail and price cells, so its values line up under
                // the same headers.
                for (int k = 0; k < arraydescuentos.size(); k++) {
                    if (k != 0) {
                        param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        tr = new TableRow(context);
                        tr.setLayoutParams(param2);
                        param2.rightMargin = 5;
                        addtxt(tr, "", 5.5f, param2, Gravity.END, 0, -1);
                        param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        param2.leftMargin = 10;
                        addtxt(tr, "", 5.5f, param2, Gravity.LEFT, 0, -1);
                        if (cajaproducto.substring(0, 1).equals("1")) {
                            param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            addtxt(tr, "", 5.5f, param2, Gravity.END, 0, -1);
                        }
                    }
                    // With p = 100, dto = 10 and boni2 = 5, bon is 4.5. At 21% IVA, iv is getRound
                    // of 85.5 * 0.21 = 17.955, and the total is 85.5 plus that iv.
                    double p = HelperApp.getRound(Double.parseDouble(producto.getPrice()));
                    double dto = HelperApp.getDescuento(p, arraydescuentos.get(k)[0], arraydescuentos.get(k)[1], arraydescuentos.get(k)[2]);
                    double bon = HelperApp.getRound((p - dto) * (boni2 / 100));
                    double tot;
                    param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                    addtxt(tr, HelperApp.verificarDecimal(String.valueOf(arraydescuentos.get(k)[3])), 5.5f, param2, Gravity.END, 0, -1);
                    if (cajaproducto.substring(1, 2).equals("1")) {
                        param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        addtxt(tr, "$" + HelperApp.getFormatMonto(dto), 5.5f, param2, Gravity.END, 0, -1);
                    }
                    if (boni2 != 0) {
                        param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        addtxt(tr, "$" + HelperApp.getFormatMonto(bon), 5.5f, param2, Gravity.END, 0, -1);
                    }
                    if (endpoint == 1 || ep.contains("rwsdemo")) {
                        // An internal-tax value of -1 counts as none, so 0 is shown.
                        double i = 0.0f;
                        if (producto.getImpinternos() != -1.0f) {
                            i = HelperApp.getRound(producto.getImpinternos());
                        }
                        if (cajaproducto.substring(5, 6).equals("1")) {
                            param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            param2.rightMargin = 5;
                            addtxt(tr, "$" + HelperApp.getFormatMonto(i), 5.5f, param2, Gravity.END, 0, -1);
                        }
                    }
                    // IVA is charged on the price after discount and bonus, and is computed even
                    // when the IVA column is hidden.
                    double iv = HelperApp.getRound((p - dto - bon) * (producto.getIva() / 100.0));
                    if (endpoint != 2 || ep.contains("rwsdemo")) {
                        if (cajaproducto.substring(6, 7).equals("1")) {
                            param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                            addtxt(tr, "$" + HelperApp.getFormatMonto(iv), 5.5f, param2, Gravity.END, 0, -1);
                        }
                    }
                    // Internal taxes enter the total under the same endpoint rule as their column
                    // and only when set, even if flag 5 hides the column. IVA is always added.
                    if ((endpoint == 1 || ep.contains("rwsdemo")) && producto.getImpinternos() != -1.0f) {
                        tot = p - dto - bon + HelperApp.getRound(producto.getImpinternos()) + iv;
                    } else {
                        tot = p - dto - bon + iv;
                    }
                    // Totals are written as "$<amount>.-".
                    String total = String.format("$%s.-", HelperApp.getFormatMonto(tot));
                    if (cajaproducto.substring(2, 3).equals("1")) {
                        param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
                        param2.rightMargin = 5;
                        addtxt(tr, total, 5.5f, param2, Gravity.END, 0, -1);
                    }

                    // Each discount tier adds its own row; a product without tiers gets the one
                    // row built from the zero tier.
                    table.addView(tr, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                }
            }
        }
    }

    private void addtxt(TableRow tr, String str, float size, TableRow.LayoutParams param,
                        int gravity, int typeface, int color) {
        // -1 means no color was given, so the text uses the black resource.
        int i = color == -1 ? context.getResources().getColor(R.color.black) : color;
        TextView txt = new TextView(context);
        txt.setText(str);
        txt.setGravity(gravity);
        txt.setTextSize(size);
        txt.setLayoutParams(param);
        // A null base typeface with style 0 or 1 gives the normal or bold default font.
        txt.setTypeface(null, typeface);

        txt.setTextColor(i);
        tr.addView(txt);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the frame returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is kept, so after a restore the pager builds its pages again through
        // instantiateItem.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}

/*
 * Shows a list of ProductModel rows in a RecyclerView, with sticky headers for one grouping
 * attribute and first-letter sections for fast scrolling. onCreateViewHolder captures the host
 * context and the image URL prefixes, and onBindViewHolder then fills each row. Binding hides
 * boxes according to the modo and the cajaproducto flags, computes the net price from discounts,
 * internal taxes and IVA, and attaches the quantity listeners. Those listeners find the row's
 * model by the identifier shown in the row and reprice it through DatabaseHelper. When the context
 * is one of the four wizard activities, they also update that activity's OrderItems and item
 * counter.
 */
package adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import rennovo.lf.R;
import rennovo.lf.Wizard_order_2_pro;
import rennovo.lf.Wizard_order_2_pro_p1;
import rennovo.lf.Wizard_presupuesto_2_pro;
import rennovo.lf.Wizard_presupuesto_2_pro_p1;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;

import viewholders.ProductViewHolder;

/**
 * Sticky headers come from getHeaderId and the two header holder methods below. The fast-scroll
 * bubble text comes from getSectionName.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> implements StickyRecyclerHeadersAdapter, FastScrollRecyclerView.SectionedAdapter {

    /**
     * These view type codes are returned by getItemViewType and switched on in onCreateViewHolder:
     * LIST_ITEM while isSwitchView is true, GRID_ITEM otherwise.
     */
    private static final int LIST_ITEM = 0;
    private static final int GRID_ITEM = 1;
    /**
     * Set from the parent in every onCreateViewHolder. The listeners cast it to the host wizard
     * activity, so it only holds a value once the first row has been created.
     */
    public Context context;
    /**
     * Holds the holder currently being bound; changeColorCardView paints through it, so it targets
     * the right row only while onBindViewHolder runs.
     */
    private ProductViewHolder viewholder;
    private boolean alreadyAdded = false;
    /**
     * urlimage is the folder prefix that every product image name is appended to, and urlimage2 is
     * the fallback picture. Both are rebuilt in onCreateViewHolder, and url holds the address of
     * the last row bound.
     */
    private String url, urlimage, urlimage2;
    private RecyclerView mRecyclerView;
    /**
     * An empty cantidadpaginacion means no grouping. A value of '1' or '2' picks the character of
     * orden at index 1 or 2 as the attribute code for headers, so orden must then be at least 2 or
     * 3 characters long.
     */
    private String cantidadpaginacion = "", orden = "";
    /**
     * When true, the + and - buttons step by the product's own increment instead of by 1.
     */
    private boolean incrementar = false;
    /**
     * Counts the digits typed after the decimal point in a quantity field, or is -1 while no point
     * is being tracked. It is a single field shared by every row and is reset when a row's number
     * is clicked.
     */
    private int count = -1;
    Handler mHandler = new Handler();
    /**
     * Only stored and returned through setDataObserver and isRegisterDataObserver; nothing else in
     * the adapter reads it.
     */
    private boolean isregisterdataobserver = false;

    /**
     * true selects the list layouts and false the grid layout; toggled by the three methods near
     * the end.
     */
    boolean isSwitchView = true;

    /**
     * MODO: -1:Listado de productos para elegir uno | 0:Catalogo de productos | 1:Consulta de precios y stock | 2:Detalle de productos de un productos de compuestos | 3:Detalle de combos | 4:Catalogo de un pedido ya generado
     */
    private int modo;
    /**
     * Every positional method, header lookup and listener reads and writes this one list.
     */
    private List<ProductModel> items;
    private int mostrarstock;
    private String cajaproducto;
    private String[] etiquetas;
    /**
     * Bonus percentage, 0 unless the constructor's string parses; it is shown only in modo 1.
     */
    private double bonifica;
    private ClienteModel cliente;
    private int visual;
    private boolean isacopio;
    private String modimgprod;
    /**
     * Company code read once and inserted into both image URL paths.
     */
    private String empresa;

    /**
     * @param modo             modo de uso del listado (ver MODO)
     * @param items            todos los productos
     * @param mostrarstock     0 = no muestra el stock, 1 muestra la cantidad, 2 muestra si hay stck ó no
     * @param cajaproducto     cadena de '1'/'0' por caja: '1' la muestra
     * @param etiquetas        De las cajas correspondientes
     * @param cantidadpaginacion Cuantas paginaiones
     * @param orden            de cuales paginaciones
     * @param bonifica         porsentaje para la bonificacion
     * @param cliente          datos de cliente mas que todo sacar la lista de precio y su %
     * @param incrementar      si el cliente tiene configurado usar incrementos para los articulos
     * @param modimgprod       forma de armar el nombre de la imagen del producto
     * @param isacopio         oculta precios, descuentos e impuestos
     */
    public ProductAdapter(int modo, List<ProductModel> items, int mostrarstock, String cajaproducto, String[] etiquetas, String cantidadpaginacion, String orden, String bonifica, ClienteModel cliente, boolean incrementar, int visual, String modimgprod, boolean isacopio) {
        this.modo = modo;
        // Copied, so the removals and moves done by the adapter never change the caller's list;
        // refreshItems, by contrast, keeps the instance it is given.
        this.items = new ArrayList<>(items);
        this.mostrarstock = mostrarstock;
        this.cajaproducto = cajaproducto;
        this.etiquetas = etiquetas;
        this.cantidadpaginacion = cantidadpaginacion;
        this.orden = orden;
        // Preset to 0 so the field stays defined when the parse below throws.
        this.bonifica = 0;
        this.cliente = cliente;
        this.incrementar = incrementar;
        this.visual = visual;
        this.isacopio = isacopio;
        this.modimgprod = modimgprod;
        // Read at construction, before any view exists, so the code is ready when
        // onCreateViewHolder builds the image URLs.
        empresa = DatabaseHelper.getInstance(context).getCodeEmpresa();
        try {
            this.bonifica = Double.parseDouble(bonifica);
        } catch (Exception ex) {
            // bonificacion no numerica: queda en 0
        }
    }


    /**
     * Items with equal ids fall under one sticky header. With no grouping, or any count other than
     * '1' or '2', every item gets 0 and so shares one header. Attribute text goes through
     * longHash, so equal texts give equal ids.
     */
    @Override
    public long getHeaderId(int position) {

        long ret = 0;

        if (!cantidadpaginacion.equals("")) {
            switch (cantidadpaginacion) {
                case "1":
                    // '1' reads the attribute code at orden index 1 and '2' reads index 2.
                    // onBindHeaderViewHolder uses the same indices, so a header's text matches the
                    // id it was grouped by.
                    ret = longHash(HelperApp.getAttrAux(items.get(position), orden.substring(1, 2)));
                    break;
                case "2":
                    ret = longHash(HelperApp.getAttrAux(items.get(position), orden.substring(2, 3)));
                    break;
                default:
                    break;
            }
        }

        return ret;

    }

    /**
     * Folds the characters left to right as h = 2h + c. For "ab" this gives h = 97, then 2*97 + 98
     * = 292. An empty string gives 0, the same id as ungrouped items. The string must not be null,
     * since its length is read. Large values wrap around silently, as long arithmetic does in
     * Java.
     */
    public static long longHash(String string) {

        long h = 0;

        int l = string.length();
        char[] chars = string.toCharArray();

        for (int i = 0; i < l; i++) {
            h += chars[i] + h;
        }

        return h;
    }

    /**
     * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
     * header layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Writes the same attribute that getHeaderId hashed, so each header names its group. The root
     * of view_header is cast to TextView. With grouping off, the text is left as inflated.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        String subcategoria = "";

        if (!cantidadpaginacion.equals("")) {

            switch (cantidadpaginacion) {
                case "1":
                    subcategoria = HelperApp.getAttrAux(items.get(position), orden.substring(1, 2));
                    break;
                case "2":
                    subcategoria = HelperApp.getAttrAux(items.get(position), orden.substring(2, 3));
                    break;
                default:
                    break;
            }


            ((TextView) holder.itemView).setText(subcategoria);

        }

    }

    /**
     * Each mutator changes items first and then notifies the same position, so the RecyclerView
     * animation matches the list.
     */
    public ProductModel removeItem(int position) {
        final ProductModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ProductModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    public ProductModel getItem(int pos) {
        return this.items.get(pos);
    }

    /**
     * Removing and then inserting shifts every item between the two positions by one, which is the
     * change notifyItemMoved describes.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ProductModel model = items.remove(fromPosition);
        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Walks from the end so that removing an index never shifts the indices still to be visited;
     * membership uses ProductModel.equals.
     */
    private void applyAndAnimateRemovals(List<ProductModel> newModels) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final ProductModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each model that items lacks at that model's index in newModels; any misplaced order
     * left over is put right by the move pass.
     */
    private void applyAndAnimateAdditions(List<ProductModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ProductModel model = newModels.get(i);
            if (!items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target list from the end and moves each model found at another index to its target
     * index.
     */
    private void applyAndAnimateMovedItems(List<ProductModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ProductModel model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The order of the passes matters. Example: items [A, B, C] animated to [C, A, D]. Removal
     * drops B, giving [A, C]. Addition inserts D at 2, giving [A, C, D]. The move pass sends A
     * from 0 to 1, giving [C, A, D], which equals the target.
     */
    public void animateTo(List<ProductModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps a reference to the RecyclerView this adapter is attached to.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Captures the parent's context for later binds and listeners, and rebuilds the image URL
     * prefixes from the configured server each time a holder is made.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        context = viewGroup.getContext();

        HelperApp<String> helper = new HelperApp<String>(context);
        final String endpoint = helper.GetServer();
        // Both URLs share the server's domain, the url_image2 string and the company code. Product
        // images sit under /productos/s/, and the fallback picture sits directly under the company
        // folder.
        urlimage = HelperApp.getDomainName(endpoint) + context.getString(R.string.url_image2) + empresa + "/productos/s/";
        urlimage2 = HelperApp.getDomainName(endpoint) + context.getString(R.string.url_image2) + empresa + "/prodnoex.jpg";

        // List rows use product_layout, or product_layout2 when grouping is set. Grid rows inflate
        // product_layout_grid in both cases, and any unknown view type falls through to the grid.
        switch (i) {
            case LIST_ITEM:
                if (cantidadpaginacion.equals(""))
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_layout, null);
                else
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_layout2, null);
                break;

            case GRID_ITEM:
            default:
                if (cantidadpaginacion.equals(""))
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_layout_grid, null);
                else
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_layout_grid, null);
                break;
        }


        return new ProductViewHolder(v);
    }

    /**
     * Listeners are attached afresh on every bind because holders are recycled. They later locate
     * the model by the identifier text in the row, not by the bound position.
     */
    @Override
    public void onBindViewHolder(final ProductViewHolder viewHolder, final  int i) {

        // Stored so that changeColorCardView, called below, paints this row.
        viewholder = viewHolder;
        if (!alreadyAdded && i < 3) {
            alreadyAdded = true;
        }

        // When modimgprod is empty or '1', the image name is the identifier cut at the first '_'
        // plus '.jpg', so '1234_2' gives '1234.jpg'. Any other value uses the model's own image
        // name.
        if (!modimgprod.equals("") && (modimgprod.equals("1") == false))
            url = urlimage + items.get(i).getSourceImage();
        else
            url = urlimage + items.get(i).getIdentificador().split("_")[0] + ".jpg";

        // On a load error, the fallback is requested only when the view still has no drawable, so
        // an image already shown is kept.
        Picasso.with(context).load(url).into(viewholder.image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                if (viewHolder.image.getDrawable() == null) {
                    Picasso.with(context).load(urlimage2).into(viewHolder.image);
                }
            }
        });


        // The identifier is both tagged on the row and written into the identifier view; every
        // listener reads it back from that view to find its model.
        viewHolder.itemView.setTag(items.get(i).getIdentificador());
        viewholder.identifier.setText(items.get(i).getIdentificador());
        viewholder.name.setText(items.get(i).getName());

        // The code shown is the identifier up to its first '_'.
        viewholder.codigo.setText(items.get(i).getIdentificador().split("_")[0]);
        viewholder.codigoalfa.setText(items.get(i).getCod_alfa());
        viewholder.fecultcomp.setText(HelperApp.chengeFormattDate(items.get(i).getFecultcomp(),"yyyy-mm-dd","dd/mm/yyyy"));

        double total = 0;

        // With grouping, the sub-category and sub-species values get a ' - ' prefix; the grouped
        // list layout is the one in use then.
        if (cantidadpaginacion.equals("")) {
            viewholder.rubro.setText(items.get(i).getRubro());
            viewholder.subrubro.setText(items.get(i).getSubRubro());
            viewholder.especie.setText(items.get(i).getEspecie());
            viewholder.subespecie.setText(items.get(i).getSubEspecie());
        } else {
            viewholder.rubro.setText(items.get(i).getRubro());
            viewholder.subrubro.setText(" - " + items.get(i).getSubRubro());
            viewholder.especie.setText(items.get(i).getEspecie());
            viewholder.subespecie.setText(" - " + items.get(i).getSubEspecie());
        }

        // Modes 0, 2 and 3 take the else branch, which hides prices and quantity. Every other mode
        // starts the net from the model's description parsed as a number.
        if (modo != 0 && modo != 2 && modo != 3) { // != 0 -> p_clientes sin la pestaña de productos | != 2 -> wizard_2_detalle_producto | != 3 -> Wizard2 combos
            viewholder.descuentos.setText(items.get(i).getDescuentos());

            // Mode 1 is a read-only lookup: quantity, stock, classification boxes and the +/-
            // buttons are hidden, and the discount box gets a fixed label.
            if (modo == 1) {
                viewholder.number.setVisibility(View.GONE);
                viewholder.stock.setVisibility(View.GONE);
                viewholder.txtstock.setVisibility(View.GONE);

                viewholder.rubro.setVisibility(View.GONE);
                viewholder.subrubro.setVisibility(View.GONE);
                viewholder.txt4.setVisibility(View.GONE);
                viewholder.txt5.setVisibility(View.GONE);
                viewholder.especie.setVisibility(View.GONE);
                viewholder.subespecie.setVisibility(View.GONE);
                viewholder.txt8.setVisibility(View.GONE);
                viewholder.txt9.setVisibility(View.GONE);

                viewholder.btn_mas.setVisibility(View.GONE);
                viewholder.btn_menos.setVisibility(View.GONE);

                viewholder.descuentos.setText("Seg\u00fan Cantidad");
            }
            viewholder.preciolista.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(items.get(i).getPrice())));
            viewholder.number.setText(String.valueOf(items.get(i).getNumber()));
            // This starting value is what the row keeps when the discount text holds '100%',
            // because the pricing block further down only replaces total in the other cases.
            total = Double.parseDouble(items.get(i).getDescription());// ESTO SOLO SIRVE cuando no es modo = 0 modo = 2 o modo = 3
        } else {
            // With prices hidden, the category and sub-category labels are restyled in turquoise
            // bold and the species labels in bold.
            viewholder.preciolista.setVisibility(View.GONE);
            viewholder.descuentos.setVisibility(View.GONE);
            viewholder.descripcion.setVisibility(View.GONE);
            viewholder.number.setVisibility(View.GONE);

            viewholder.txt.setVisibility(View.GONE);
            viewholder.txt2.setVisibility(View.GONE);
            viewholder.txt3.setVisibility(View.GONE);
            viewholder.impinternos.setVisibility(View.GONE);
            viewholder.txt6.setVisibility(View.GONE);
            viewholder.iva.setVisibility(View.GONE);
            viewholder.txt7.setVisibility(View.GONE);

            viewholder.btn_mas.setVisibility(View.GONE);
            viewholder.btn_menos.setVisibility(View.GONE);

            viewholder.txt4.setTextColor(context.getResources().getColor(R.color.turquesa));
            viewholder.txt5.setTextColor(context.getResources().getColor(R.color.turquesa));

            viewholder.txt4.setTypeface(null, Typeface.BOLD);
            viewholder.txt5.setTypeface(null, Typeface.BOLD);

            viewholder.txt8.setTypeface(null, Typeface.BOLD);
            viewholder.txt9.setTypeface(null, Typeface.BOLD);
        }

        /**
         * Verifica datos vacios o bien los visibles
         */
        try {
            // Each character of cajaproducto flags one box, in this order: list price, discount,
            // net, category, sub-category, internal taxes, IVA, species, sub-species, code, alpha
            // code, last purchase date. Anything other than '1' hides the value and its label, and
            // isacopio hides the five money boxes whatever the flags say. A shorter string throws
            // at the first missing position. So with isacopio false, '1101' hides only the net box
            // and leaves every later box visible.
            if (!(cajaproducto.substring(0, 1).equals("1")) || isacopio) { // precio lista
                viewholder.preciolista.setVisibility(View.GONE);
                viewholder.txt.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(1, 2).equals("1")) || isacopio) { // %Descuento
                viewholder.descuentos.setVisibility(View.GONE);
                viewholder.txt2.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(2, 3).equals("1")) || isacopio) { // Neto
                viewholder.descripcion.setVisibility(View.GONE);
                viewholder.txt3.setVisibility(View.GONE);


            }
            if (!(cajaproducto.substring(3, 4).equals("1"))) { // Rubro
                viewholder.rubro.setVisibility(View.GONE);
                viewholder.txt4.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(4, 5).equals("1"))) { // SubRubro
                viewholder.subrubro.setVisibility(View.GONE);
                viewholder.txt5.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(5, 6).equals("1")) || isacopio) { // Imp.Internos
                viewholder.impinternos.setVisibility(View.GONE);
                viewholder.txt6.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(6, 7).equals("1")) || isacopio) { // Iva
                viewholder.iva.setVisibility(View.GONE);
                viewholder.txt7.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(7, 8).equals("1"))) { // especie
                viewholder.especie.setVisibility(View.GONE);
                viewholder.txt8.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(8, 9).equals("1"))) { //subespecie
                viewholder.subespecie.setVisibility(View.GONE);
                viewholder.txt9.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(9, 10).equals("1"))) { //codigo
                viewholder.codigo.setVisibility(View.GONE);
                viewholder.txtcodigo.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(10, 11).equals("1"))) { //codigo alfa
                viewholder.codigoalfa.setVisibility(View.GONE);
                viewholder.txtcodigoalfa.setVisibility(View.GONE);
            }
            if (!(cajaproducto.substring(11, 12).equals("1"))) { //fecha ultima compra
                viewholder.fecultcomp.setVisibility(View.GONE);
                viewholder.txtfecultcomp.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // configuracion de cajas incompleta: se dejan visibles las restantes
        }

        /**
         * Cambia el nombre de las etiquetas de cada una de los productos
         */
        if (etiquetas != null && etiquetas.length > 0) {
            // etiquetas follows the same twelve-slot order as cajaproducto. An empty entry keeps
            // the layout's label, and an array shorter than twelve stops at the first missing
            // slot.
            try {
                if (!etiquetas[0].isEmpty())
                    viewholder.txt.setText(etiquetas[0] + ": "); // precio lista

                if (!etiquetas[1].isEmpty())
                    viewholder.txt2.setText(etiquetas[1] + ": "); // %Descuento

                if (!etiquetas[2].isEmpty())
                    viewholder.txt3.setText(etiquetas[2] + ": "); // Neto

                if (!etiquetas[3].isEmpty())
                    viewholder.txt4.setText(etiquetas[3] + ": "); // Rubro

                if (!etiquetas[4].isEmpty())
                    viewholder.txt5.setText(etiquetas[4] + ": "); // SubRubro

                if (!etiquetas[5].isEmpty())
                    viewholder.txt6.setText(etiquetas[5] + ": "); // Imp.Internos


                // The IVA label carries a '0%' placeholder, which the pricing block below fills
                // with the product's rate.
                if (!etiquetas[6].isEmpty())
                    viewholder.txt7.setText(etiquetas[6] + " " + "0%" + ": "); // Iva

                if (!etiquetas[7].isEmpty())
                    viewholder.txt8.setText(etiquetas[7] + ": "); // especie

                if (!etiquetas[8].isEmpty())
                    viewholder.txt9.setText(etiquetas[8] + ": "); //subespecie

                if (!etiquetas[9].isEmpty())
                    viewholder.txtcodigo.setText(etiquetas[9] + ": "); //codigo

                if (!etiquetas[10].isEmpty())
                    viewholder.txtcodigoalfa.setText(etiquetas[10] + ": "); //codigo alfa

                if (!etiquetas[11].isEmpty())
                    viewholder.txtfecultcomp.setText(etiquetas[11] + ": "); //fecha ultima compra

            } catch (Exception ex) {
                // faltan etiquetas: se dejan las por defecto
            }
        }


        // Recomputes the net for priced modes: the list price minus the discount amount from
        // HelperApp.getDescuento, plus internal taxes and IVA when they are not -1. For example,
        // price 100, discount 10, internal taxes 2 and IVA 21 give 90 + 2 + 18.9 = 110.9.
        if (modo != 0 && modo != 2 && modo != 3) {
            double impint = items.get(i).getImpinternos();
            double iva = items.get(i).getIva();
            // A gift is detected here from the discount text; the quantity listeners instead test
            // each of the three rates for exactly 100.
            boolean descuento = items.get(i).getDescuentos().contains("100%");
            double p = Double.parseDouble(items.get(i).getPrice());
            double dto = HelperApp.getDescuento(p, items.get(i).getDescuento1(), items.get(i).getDescuento2(), items.get(i).getDescuento3());

            // The bonus applies only in mode 1 and is taken on the discounted price: price 100,
            // discount 10 and bonifica 5 give 4.5.
            if (modo == 1 && bonifica != 0) {
                double bon = HelperApp.getRound((p - dto) * (bonifica / 100));
                viewHolder.txtbonifica.setVisibility(View.VISIBLE);
                viewHolder.bonifica.setVisibility(View.VISIBLE);
                viewHolder.bonifica.setText(HelperApp.getFormatMonto(bonifica) + "% | $" + HelperApp.getFormatMonto(bon));
            }

            if (descuento)
                viewHolder.impinternos.setText("$0");
            else {
                // -1 marks internal taxes as not applicable, and the box then shows $0.
                if (impint != -1) {
                    viewHolder.impinternos.setText("$" + HelperApp.getFormatMonto(impint));
                    // Replaces the net taken from getDescription with the computed one. When
                    // internal taxes are -1 the net is the discounted price, and IVA is added to it.
                    total = (p - dto) + impint;
                } else {
                    viewHolder.impinternos.setText("$0");
                    total = p - dto;
                }
            }

            if (descuento)
                viewHolder.iva.setText("$" + "0");
            else {
                // IVA is a rounded percentage of the discounted price, so 21 on 90 gives 18.9. A
                // rate of -1 leaves the box blank and adds nothing.
                if (iva != -1) {
                    double iv = HelperApp.getRound((p - dto) * (iva / 100));

                    total += iv;

                    viewHolder.iva.setText("$" + HelperApp.getFormatMonto(iv));
                    // Replaces every '0' character in the label text with the formatted rate,
                    // which fills the '0%' placeholder set above.
                    viewholder.txt7.setText(viewholder.txt7.getText().toString().replace("0", HelperApp.getFormatMonto(iva))); // Iva
                } else
                    viewHolder.iva.setText("");
            }

            viewholder.descripcion.setText("$" + HelperApp.getFormatMonto(total));
        }




        // MOSTRAR STOCK
        if (mostrarstock == 0) {
            // mostrarstock 0 hides both the stock value and its label.
            viewholder.stock.setVisibility(View.GONE);
            viewholder.txtstock.setVisibility(View.GONE);
        } else {
            // Mode 1 shows the parsed stock with any ',00' ending removed. Any other nonzero mode
            // shows only '[en stock]' or '[sin stock]' in the stock_verde or stock_rojo colour,
            // with zero or negative stock counting as none. A stock text that fails to parse shows
            // '0'.
            try {
                String stock_txt = "[en stock]";
                Double stock = Double.parseDouble(items.get(i).getStock());
                if (mostrarstock == 1) {
                    stock_txt = HelperApp.getFormatMonto(stock).replace(",00", "");
                    if (stock_txt.endsWith(".0"))
                        stock_txt = stock_txt.replace(",0", "");
                } else {
                    int stock_color = context.getResources().getColor(R.color.stock_verde);
                    if (stock <= 0) {
                        stock_txt = "[sin stock]";
                        stock_color = context.getResources().getColor(R.color.stock_rojo);
                    }
                    viewholder.stock.setTextColor(stock_color);
                }

                viewholder.stock.setText(stock_txt);
            } catch (Exception ex) {
                ex.printStackTrace();
                viewholder.stock.setText("0");
            }
        }

        /**
         * Si estan seleccionados modifica el color del card view
         */
        if (items.get(i).getEnable().equals("N")) {
            // Enable 'N' marks a product already given a quantity on this screen: the listeners
            // set 'N' on an add and 'S' on a reset. Such rows get the #CCFF90 background, and
            // every other row gets white.
            changeColorCardView("#CCFF90");
        } else {
            changeColorCardView("#FFFFFF");
        }

        // Modificacion de Precio
        boolean modifprecio = items.get(i).getModifprecio() == 1 ? true : false;
        // Duplicated items get a label, which adds REGALO when any of the three discounts is
        // exactly 100. The 'Producto ' prefix is added only when the price was not edited.
        if(items.get(i).getIsNew()) {
            viewHolder.tipo.setVisibility(View.VISIBLE);
            if (items.get(i).getDescuento1() == 100.00 || items.get(i).getDescuento2() == 100.00 || items.get(i).getDescuento3() == 100.00)
                viewHolder.tipo.setText((modifprecio ? "" : "Producto ") + "Duplicado | REGALO");
            else
                viewHolder.tipo.setText((modifprecio ? "" : "Producto ") + "Duplicado");
        } else
            viewHolder.tipo.setVisibility(View.GONE);

        // The edited-price and edited-discount cards follow the model's flags. Each quantity
        // change below clears the discount flag, and a reset to zero also clears the price flag.
        if (modifprecio)
            viewHolder.card_modfiprecio.setVisibility(View.VISIBLE);
        else
            viewHolder.card_modfiprecio.setVisibility(View.GONE);

        // Modificacion de Descuento
        if (items.get(i).getModifDto())
            viewHolder.card_modfdescuento.setVisibility(View.VISIBLE);
        else
            viewHolder.card_modfdescuento.setVisibility(View.GONE);




        /**
         * Cuando se clickea en el number: toma el foco y selecciona todo el texto
         */
        viewHolder.number.setOnClickListener(new View.OnClickListener() {

            // Selecting all lets a new quantity overwrite the old one, and resetting count to -1
            // restarts the decimal tracking.
            @Override
            public void onClick(View v) {
                viewHolder.number.requestFocus();
                viewHolder.number.selectAll();
                count = -1;

            }

        });


        /**
         * Cuando se le da enviar en el number: Adjunta la cantidad correspondiente de productos y calcula sus datos.
         */
        viewHolder.number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // On Done, the typed quantity is applied to the row's model. Zero or unparsable input
            // removes the model from the host order; any other value sets it and recomputes the
            // tiered discounts. Returning false lets the default IME handling still run.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    double value = 0;
                    String inputvalue;
                    try {

                        inputvalue = viewHolder.number.getText().toString();
                        value = Double.parseDouble(inputvalue);
                    } catch (Exception ex) {
                        // Unparsable text leaves value at 0, which the branch below treats as a
                        // removal.
                        inputvalue = "0";
                    }

                    //Identificador
                    TextView identifier = (TextView) viewHolder.itemView.findViewById(R.id.identificador);
                    String identifierValue = identifier.getText().toString();
                    int positionArray = 0;


                    // Finds the model by identifier; positionArray counts up to its index so the
                    // model can be written back at the end.
                    for (Object d : getItems()) {


                        if ((((ProductModel) d).getName() != null) && (((ProductModel) d).getIdentificador() != null) && ((((ProductModel) d).getIdentificador()).equals(identifierValue))) {

                            ProductModel mp = ((ProductModel) d);

                            mp.setNumber(HelperApp.verificarDecimal(inputvalue));

                            /**
                             * Apagar el apartado de modificar descuento
                             */
                            View viewModDesc = (View) viewHolder.itemView.findViewById(R.id.card_modifdescuento);
                            // Any quantity entry drops a pending discount edit, both on screen and
                            // in the model.
                            viewModDesc.setVisibility(View.GONE);

                            mp.setModifDto(false);

                            if (value == 0) { //Borrar

                                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);



                                // The database copy of the product, priced for this client's list,
                                // supplies the restored price, taxes and net. When the query finds
                                // nothing, the row's own model is used instead.
                                Cursor cur = databaseHelper.getProductId(cliente, identifierValue, false);
                                ProductModel mpaux = mp;
                                if (cur != null && cur.getCount() > 0) {
                                    mpaux = (ProductModel) ProductModel.mapper(cur, context, cliente.getListaPre()).get(0);
                                }
                                if (cur != null)
                                    cur.close();
                                // Only the four wizard activities hold an order. For each, the
                                // model leaves OrderItems, and if it had been counted,
                                // contador_item drops by one and setCount refreshes the display.
                                // Any other context skips this step.
                                if (context instanceof Wizard_order_2_pro) {
                                    Wizard_order_2_pro c = (Wizard_order_2_pro) context;
                                    c.OrderItems.remove(mp);
                                    if (((Wizard_order_2_pro) context).contador_item != 0 && ((Wizard_order_2_pro) context).array_count.contains(mp.getIdentificador())) {
                                        ((Wizard_order_2_pro) context).contador_item = ((Wizard_order_2_pro) context).contador_item - 1;
                                        ((Wizard_order_2_pro) context).array_count.remove(mp.getIdentificador());
                                        ((Wizard_order_2_pro) context).setCount();
                                    }
                                } else if (context instanceof Wizard_order_2_pro_p1) {
                                    Wizard_order_2_pro_p1 c = (Wizard_order_2_pro_p1) context;
                                    c.OrderItems.remove(mp);
                                    if (((Wizard_order_2_pro_p1) context).contador_item != 0 && ((Wizard_order_2_pro_p1) context).array_count.contains(mp.getIdentificador())) {
                                        ((Wizard_order_2_pro_p1) context).contador_item = ((Wizard_order_2_pro_p1) context).contador_item - 1;
                                        ((Wizard_order_2_pro_p1) context).array_count.remove(mp.getIdentificador());
                                        ((Wizard_order_2_pro_p1) context).setCount();
                                    }
                                } else if (context instanceof Wizard_presupuesto_2_pro) {
                                    Wizard_presupuesto_2_pro c = (Wizard_presupuesto_2_pro) context;
                                    c.OrderItems.remove(mp);
                                    if (((Wizard_presupuesto_2_pro) context).contador_item != 0 && ((Wizard_presupuesto_2_pro) context).array_count.contains(mp.getIdentificador())) {
                                        ((Wizard_presupuesto_2_pro) context).contador_item = ((Wizard_presupuesto_2_pro) context).contador_item - 1;
                                        ((Wizard_presupuesto_2_pro) context).array_count.remove(mp.getIdentificador());
                                        ((Wizard_presupuesto_2_pro) context).setCount();
                                    }
                                } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                    Wizard_presupuesto_2_pro_p1 c = (Wizard_presupuesto_2_pro_p1) context;
                                    c.OrderItems.remove(mp);
                                    if (((Wizard_presupuesto_2_pro_p1) context).contador_item != 0 && ((Wizard_presupuesto_2_pro_p1) context).array_count.contains(mp.getIdentificador())) {
                                        ((Wizard_presupuesto_2_pro_p1) context).contador_item = ((Wizard_presupuesto_2_pro_p1) context).contador_item - 1;
                                        ((Wizard_presupuesto_2_pro_p1) context).array_count.remove(mp.getIdentificador());
                                        ((Wizard_presupuesto_2_pro_p1) context).setCount();
                                    }
                                }

                                // Resets the quantity and the selection flag, so the next positive
                                // entry counts the item again.
                                mp.setNumber("0");
                                mp.setEnable("S");

                                viewHolder.number.setText("0");
                                viewHolder.number.clearFocus();
                                viewHolder.itemView.requestFocus();

                                double pre = HelperApp.getRound(Double.parseDouble(mpaux.getPrice()));
                                double descuento = mp.getDescuento1();
                                double descuento2 = mp.getDescuento2();
                                double descuento3 = mp.getDescuento3();
                                String descuentos = "";

                                // With a 100% rate, the discount text shows the full price and
                                // '100%', and taxes and net are left untouched. Otherwise they are
                                // copied from the database copy, both on screen and into the
                                // model.
                                if ((descuento == 100.00) || (descuento2 == 100.00) || (descuento3 == 100.00)) { //Tiene descuento del 100%
                                    descuentos = "$" + String.valueOf(pre) + " | 100%";
                                } else {
                                    descuentos = mpaux.getDescuentos();
                                    viewHolder.iva.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(mpaux.getIva_importe())));
                                    viewHolder.impinternos.setText("$" + HelperApp.getFormatMonto(mpaux.getImpinternos()));
                                    viewHolder.descripcion.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(mpaux.getDescription())));

                                    mp.setIva_importe(mpaux.getIva_importe());
                                    mp.setImpinternos(mpaux.getImpinternos());
                                    mp.setDescription(mpaux.getDescription());
                                }

                                viewHolder.descuentos.setText(descuentos);
                                viewHolder.preciolista.setText("$" + String.valueOf(pre));

                                /**
                                 * Apagar el apartado de modificar precio
                                 */
                                viewHolder.card_modfiprecio.setVisibility(View.GONE);


                                mp.setDescuentos(descuentos);
                                mp.setPrice(mpaux.getPrice());
                                // Price edits are discarded together with the quantity, and the
                                // background returns to white.
                                mp.setModifprecio(0);

                                CardView cvProducto = (CardView) viewHolder.itemView.findViewById(R.id.cvProducto);
                                cvProducto.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            } else { //Actualizar cantidad

                                // To update a quantity, the price is rounded and three cascading
                                // discount rates are fetched for this client, discount group and
                                // new quantity, so the tiers can change with the amount.
                                double pre = HelperApp.getRound(Double.parseDouble(mp.getPrice()));
                                try {
                                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                                    double[] desc = databaseHelper.getDescuentos(cliente, mp.getGrupoDto(), Double.parseDouble(mp.getNumber()));

                                    double descuento = desc[0];
                                    double descuento2 = desc[1];
                                    double descuento3 = desc[2];

                                    // Each rate applies to what the previous one left: 100 with 10
                                    // and 5 gives 90, then 85.5, and sumdes is then 14.5.
                                    double aux = (pre - (pre * (descuento / 100)));
                                    aux = aux - (aux * (descuento2 / 100));
                                    aux = HelperApp.getRound(aux - (aux * (descuento3 / 100)));

                                    double sumdes = pre - aux;
                                    // The discount text is the saved amount followed by the
                                    // nonzero rates, the first after ' | ' and each later one
                                    // after '+', such as the amount then ' | 10%+5%'.
                                    String des = "$" + HelperApp.getFormatMonto(sumdes) +
                                            (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                            (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                            (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%");

                                    double iva_imp = 0;
                                    // Without a 100% rate, the net is the price minus the
                                    // discount, plus IVA on that net and plus internal taxes when
                                    // they are not -1. With a 100% rate, aux keeps the cascaded
                                    // value, which that step has already brought to 0.
                                    if (!((descuento == 100.00) || (descuento2 == 100.00) || (descuento3 == 100.00))) { //No tiene descuento del 100%
                                        aux = (pre - sumdes);
                                        if (mp.getIva() != -1) {

                                            iva_imp = HelperApp.getRound(((pre - sumdes) * mp.getIva()) / 100);
                                            aux += iva_imp;
                                            TextView iva = (TextView) viewHolder.itemView.findViewById(R.id.iva);
                                            iva.setText("$" + HelperApp.getFormatMonto(iva_imp));
                                        }
                                        if (mp.getImpinternos() != -1) {
                                            aux += mp.getImpinternos();
                                        }
                                    }

                                    String precio = String.valueOf(HelperApp.getRound(aux));

                                    mp.setDescuentos(des);
                                    mp.setDescription(precio);
                                    mp.setDescuento1(descuento);
                                    mp.setDescuento2(descuento2);
                                    mp.setDescuento3(descuento3);
                                    mp.setIva_importe(String.valueOf(iva_imp));


                                    TextView card_description = (TextView) viewHolder.itemView.findViewById(R.id.card_description);
                                    card_description.setText("$" + HelperApp.getFormatMonto(aux));

                                    TextView descuentos = (TextView) viewHolder.itemView.findViewById(R.id.descuentos);
                                    descuentos.setText(des);

                                } catch (Exception ex) {
                                    // A failed discount lookup leaves the model's earlier price
                                    // data in place, and the quantity is still registered below.
                                    Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + ex.toString());
                                }

                                // The counter grows only while enable is not yet 'N', that is, on
                                // the first add. updateItems then passes the model to the host's
                                // OrderItems.
                                if (context instanceof Wizard_order_2_pro) {
                                    if (!mp.getEnable().equals("N")) {
                                        ((Wizard_order_2_pro) context).contador_item = ((Wizard_order_2_pro) context).contador_item + 1;
                                        ((Wizard_order_2_pro) context).array_count.add(mp.getIdentificador());
                                        ((Wizard_order_2_pro) context).setCount();
                                    }
                                    Wizard_order_2_pro c = (Wizard_order_2_pro) context;
                                    ((Wizard_order_2_pro) context).updateItems(c.OrderItems, mp, true);
                                } else if (context instanceof Wizard_order_2_pro_p1) {
                                    if (!mp.getEnable().equals("N")) {
                                        ((Wizard_order_2_pro_p1) context).contador_item = ((Wizard_order_2_pro_p1) context).contador_item + 1;
                                        ((Wizard_order_2_pro_p1) context).array_count.add(mp.getIdentificador());
                                        ((Wizard_order_2_pro_p1) context).setCount();
                                    }
                                    Wizard_order_2_pro_p1 c = (Wizard_order_2_pro_p1) context;
                                    ((Wizard_order_2_pro_p1) context).updateItems(c.OrderItems, mp, true);
                                } else if (context instanceof Wizard_presupuesto_2_pro) {
                                    if (!mp.getEnable().equals("N")) {
                                        ((Wizard_presupuesto_2_pro) context).contador_item = ((Wizard_presupuesto_2_pro) context).contador_item + 1;
                                        ((Wizard_presupuesto_2_pro) context).array_count.add(mp.getIdentificador());
                                        ((Wizard_presupuesto_2_pro) context).setCount();
                                    }
                                    Wizard_presupuesto_2_pro c = (Wizard_presupuesto_2_pro) context;
                                    ((Wizard_presupuesto_2_pro) context).updateItems(c.OrderItems, mp, true);
                                } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                    if (!mp.getEnable().equals("N")) {
                                        ((Wizard_presupuesto_2_pro_p1) context).contador_item = ((Wizard_presupuesto_2_pro_p1) context).contador_item + 1;
                                        ((Wizard_presupuesto_2_pro_p1) context).array_count.add(mp.getIdentificador());
                                        ((Wizard_presupuesto_2_pro_p1) context).setCount();
                                    }
                                    Wizard_presupuesto_2_pro_p1 c = (Wizard_presupuesto_2_pro_p1) context;
                                    ((Wizard_presupuesto_2_pro_p1) context).updateItems(c.OrderItems, mp, true);
                                }

                                // Marks the product as in the order, so later entries for it do
                                // not raise the counter again.
                                mp.setEnable("N");
                                CardView cvProducto = (CardView) viewHolder.itemView.findViewById(R.id.cvProducto);
                                cvProducto.setCardBackgroundColor(Color.parseColor("#CCFF90"));

                            }

                            if (items.size() > 0)
                                items.set(positionArray, mp);
                            break;
                        }
                        positionArray++;
                    }
                }
                return false;
            }

        });


        //Vigilancia de la edicion del number
        Object previousWatcher = viewHolder.number.getTag(R.id.card_number);
        if (previousWatcher instanceof TextWatcher)
            viewHolder.number.removeTextChangedListener((TextWatcher) previousWatcher);
        TextWatcher numberWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Caps decimals at two. A trailing '.' sets count to 0, each later change with a point
            // raises it, and the change that finds count at 2 fixes the length filter at the
            // current length. Typing '12.53': the '.' gives 0 then 1, the '5' gives 2, and the '3'
            // sets the limit at 5 characters.
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 0) {
                    String str = viewHolder.number.getText().toString();
                    if (str.charAt(arg0.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0) {
                        if (str.contains(".")) {
                            if (count == 2) {
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(arg0.length());
                                viewHolder.number.setFilters(fArray);
                            }
                            count++;
                        }
                    }
                }
            }
        };
        viewHolder.number.setTag(R.id.card_number, numberWatcher);
        viewHolder.number.addTextChangedListener(numberWatcher);


        //Vigilancia del borrar character en el number
        viewHolder.number.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting lowers count and replaces the length cap with a filter sized by
                // getMaxEms(). A text ending in '.' sets count back to 1. The event is not
                // consumed, so the deletion itself still happens.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (viewHolder.number.getText().toString().isEmpty() == false) {
                        count = count - 1;
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(viewHolder.number.getMaxEms());
                        viewHolder.number.setFilters(fArray);
                        String str = viewHolder.number.getText().toString();
                        if (str.charAt(str.length() - 1) == '.') {
                            count = 1;
                        }
                    }
                }
                return false;
            }
        });


        //Accion del boton + (number)

        viewHolder.btn_mas.setOnClickListener(new View.OnClickListener() {

            // Adds one step to the quantity: 1, or the product's increment when incrementar is set
            // and it parses; a bad increment is logged and 1 is kept. Quantity 2 with increment
            // 0.5 gives 2.5, after which pricing is recomputed as in the Done handler.
            @Override
            public void onClick(View v) {

                TextView cant = (TextView) viewHolder.itemView.findViewById(R.id.card_number);

                //Identificador
                TextView identifier = (TextView) viewHolder.itemView.findViewById(R.id.identificador);
                String identifierValue = identifier.getText().toString();
                int positionArray = 0;
                String newCant;
                for (Object d : getItems()) {
                    if ((((ProductModel) d).getName() != null) && (((ProductModel) d).getIdentificador() != null) && ((((ProductModel) d).getIdentificador()).equals(identifierValue))) {
                        ProductModel mp = ((ProductModel) d);

                        View viewModDesc = (View) viewHolder.itemView.findViewById(R.id.card_modifdescuento);
                        viewModDesc.setVisibility(View.GONE);

                        mp.setModifDto(false);

                        float incremento = 1;
                        if (incrementar) {
                            try {
                                incremento = Float.parseFloat(mp.getIncremento());
                            } catch (Exception ex) {
                                Log.e("Wizard2", "No se pudo optener el incremento");
                            }
                        }
                        // The base is the quantity shown in the field, not the model's, so a typed
                        // but unconfirmed value is stepped from.
                        newCant = Float.toString(Float.parseFloat(cant.getText().toString()) + incremento);

                        mp.setNumber(HelperApp.verificarDecimal(newCant));
                        cant.setText(HelperApp.verificarDecimal(newCant));



                        double pre = HelperApp.getRound(Double.parseDouble(mp.getPrice()));

                        try {
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                            double[] desc = databaseHelper.getDescuentos(cliente, mp.getGrupoDto(), Double.parseDouble(mp.getNumber()));

                            double descuento = desc[0];
                            double descuento2 = desc[1];
                            double descuento3 = desc[2];

                            double aux = (pre - (pre * (descuento / 100)));
                            aux = aux - (aux * (descuento2 / 100));
                            aux = HelperApp.getRound(aux - (aux * (descuento3 / 100)));

                            double sumdes = pre - aux;
                            String des = "$" + HelperApp.getFormatMonto(sumdes) +
                                    (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                    (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                    (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%");

                            double iva_imp = 0;
                            if (!((descuento == 100.00) || (descuento2 == 100.00) || (descuento3 == 100.00))) { //No tiene descuento del 100%
                                aux = (pre - sumdes);
                                if (mp.getIva() != -1) {

                                    iva_imp = HelperApp.getRound(((pre - sumdes) * mp.getIva()) / 100);
                                    aux += iva_imp;
                                    TextView iva = (TextView) viewHolder.itemView.findViewById(R.id.iva);
                                    iva.setText("$" + HelperApp.getFormatMonto(iva_imp));
                                }
                                if (mp.getImpinternos() != -1) {
                                    aux += mp.getImpinternos();
                                }
                            }

                            String precio = String.valueOf(HelperApp.getRound(aux));

                            mp.setDescuentos(des);
                            mp.setDescription(precio);
                            mp.setDescuento1(descuento);
                            mp.setDescuento2(descuento2);
                            mp.setDescuento3(descuento3);
                            mp.setIva_importe(String.valueOf(iva_imp));


                            TextView card_description = (TextView) viewHolder.itemView.findViewById(R.id.card_description);
                            card_description.setText("$" + HelperApp.getFormatMonto(aux));

                            TextView descuentos = (TextView) viewHolder.itemView.findViewById(R.id.descuentos);
                            descuentos.setText(des);

                        } catch (Exception ex) {

                            Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + ex.toString());
                        }

                        // Hands the repriced model to the host's OrderItems; the block after it
                        // raises the counter on the first add.
                        if (context instanceof Wizard_order_2_pro) {
                            Wizard_order_2_pro c = (Wizard_order_2_pro) context;
                            ((Wizard_order_2_pro) context).updateItems(c.OrderItems, mp, true);
                        } else if (context instanceof Wizard_order_2_pro_p1) {
                            Wizard_order_2_pro_p1 c = (Wizard_order_2_pro_p1) context;
                            ((Wizard_order_2_pro_p1) context).updateItems(c.OrderItems, mp, true);
                        } else if (context instanceof Wizard_presupuesto_2_pro) {
                            Wizard_presupuesto_2_pro c = (Wizard_presupuesto_2_pro) context;
                            ((Wizard_presupuesto_2_pro) context).updateItems(c.OrderItems, mp, true);
                        } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                            Wizard_presupuesto_2_pro_p1 c = (Wizard_presupuesto_2_pro_p1) context;
                            ((Wizard_presupuesto_2_pro_p1) context).updateItems(c.OrderItems, mp, true);
                        }

                        if (context instanceof Wizard_order_2_pro) {
                            if (!mp.getEnable().equals("N")) {
                                ((Wizard_order_2_pro) context).contador_item = ((Wizard_order_2_pro) context).contador_item + 1;
                                ((Wizard_order_2_pro) context).array_count.add(mp.getIdentificador());
                                ((Wizard_order_2_pro) context).setCount();

                            }
                            Wizard_order_2_pro c = (Wizard_order_2_pro) context;
                            ((Wizard_order_2_pro) context).updateItems(c.OrderItems, mp, true);
                        } else if (context instanceof Wizard_order_2_pro_p1) {
                            if (!mp.getEnable().equals("N")) {
                                ((Wizard_order_2_pro_p1) context).contador_item = ((Wizard_order_2_pro_p1) context).contador_item + 1;
                                ((Wizard_order_2_pro_p1) context).array_count.add(mp.getIdentificador());
                                ((Wizard_order_2_pro_p1) context).setCount();
                            }
                            Wizard_order_2_pro_p1 c = (Wizard_order_2_pro_p1) context;
                            ((Wizard_order_2_pro_p1) context).updateItems(c.OrderItems, mp, true);
                        } else if (context instanceof Wizard_presupuesto_2_pro) {
                            if (!mp.getEnable().equals("N")) {
                                ((Wizard_presupuesto_2_pro) context).contador_item = ((Wizard_presupuesto_2_pro) context).contador_item + 1;
                                ((Wizard_presupuesto_2_pro) context).array_count.add(mp.getIdentificador());
                                ((Wizard_presupuesto_2_pro) context).setCount();
                            }
                            Wizard_presupuesto_2_pro c = (Wizard_presupuesto_2_pro) context;
                            ((Wizard_presupuesto_2_pro) context).updateItems(c.OrderItems, mp, true);
                        } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                            if (!mp.getEnable().equals("N")) {
                                ((Wizard_presupuesto_2_pro_p1) context).contador_item = ((Wizard_presupuesto_2_pro_p1) context).contador_item + 1;
                                ((Wizard_presupuesto_2_pro_p1) context).array_count.add(mp.getIdentificador());
                                ((Wizard_presupuesto_2_pro_p1) context).setCount();
                            }
                            Wizard_presupuesto_2_pro_p1 c = (Wizard_presupuesto_2_pro_p1) context;
                            ((Wizard_presupuesto_2_pro_p1) context).updateItems(c.OrderItems, mp, true);
                        }


                        // Writes the model back through the live list and highlights the row as
                        // part of the order.
                        mp.setEnable("N");
                        getItems().set(positionArray, mp);
                        CardView cvProducto = (CardView) viewHolder.itemView.findViewById(R.id.cvProducto);
                        cvProducto.setCardBackgroundColor(Color.parseColor("#CCFF90"));


                        break;
                    }

                    positionArray++;
                }
            }
        });


        //Accion del boton - (number)

        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {

            // Subtracts one step. A positive result reprices the row and updates the order like +,
            // but leaves the counter alone. A result of zero or below, such as 0.5 minus 1, resets
            // the row instead.
            @Override
            public void onClick(View v) {

                TextView cant = (TextView) viewHolder.itemView.findViewById(R.id.card_number);

                //Identificador
                TextView identifier = (TextView) viewHolder.itemView.findViewById(R.id.identificador);
                String identifierValue = identifier.getText().toString();
                int positionArray = 0;

                for (Object d : getItems()) {
                    if ((((ProductModel) d).getName() != null) && (((ProductModel) d).getIdentificador() != null) && ((((ProductModel) d).getIdentificador()).equals(identifierValue))) {
                        ProductModel mp = ((ProductModel) d);

                        View viewModDesc = (View) viewHolder.itemView.findViewById(R.id.card_modifdescuento);
                        viewModDesc.setVisibility(View.GONE);

                        mp.setModifDto(false);

                        float incremento = 1;
                        if (incrementar) {
                            try {
                                incremento = Float.parseFloat(mp.getIncremento());
                            } catch (Exception ex) {
                                Log.e("Wizard2", "No se pudo optener el incremento");
                            }
                        }
                        double c = Float.parseFloat(cant.getText().toString()) - incremento;
                        // The difference is rounded through getRound before it is written back,
                        // since float subtraction can leave stray trailing digits.
                        String newCant = String.valueOf(HelperApp.getRound(c));

                        if (c > 0) {
                            mp.setNumber(HelperApp.verificarDecimal(newCant));
                            cant.setText(HelperApp.verificarDecimal(newCant));

                            double pre = HelperApp.getRound(Double.parseDouble(mp.getPrice()));

                            try {
                                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                                double[] desc = databaseHelper.getDescuentos(cliente, mp.getGrupoDto(), Double.parseDouble(mp.getNumber()));

                                double descuento = desc[0];
                                double descuento2 = desc[1];
                                double descuento3 = desc[2];

                                double aux = (pre - (pre * (descuento / 100)));
                                aux = aux - (aux * (descuento2 / 100));
                                aux = HelperApp.getRound(aux - (aux * (descuento3 / 100)));

                                double sumdes = pre - aux;
                                String des = "$" + HelperApp.getFormatMonto(sumdes) +
                                        (descuento == 0 ? "" : " | " + HelperApp.verificarDecimal(String.valueOf(descuento)) + "%") +
                                        (descuento2 == 0 ? "" : (descuento == 0 ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento2)) + "%") +
                                        (descuento3 == 0 ? "" : ((descuento == 0 && descuento2 == 0) ? " | " : "+") + HelperApp.verificarDecimal(String.valueOf(descuento3)) + "%");

                                double iva_imp = 0;
                                if (!((descuento == 100.00) || (descuento2 == 100.00) || (descuento3 == 100.00))) { //No tiene descuento del 100%
                                    aux = (pre - sumdes);
                                    if (mp.getIva() != -1) {

                                        iva_imp = HelperApp.getRound(((pre - sumdes) * mp.getIva()) / 100);
                                        aux += iva_imp;
                                        TextView iva = (TextView) viewHolder.itemView.findViewById(R.id.iva);
                                        iva.setText("$" + HelperApp.getFormatMonto(iva_imp));
                                    }
                                    if (mp.getImpinternos() != -1) {
                                        aux += mp.getImpinternos();
                                    }
                                }

                                String precio = String.valueOf(HelperApp.getRound(aux));

                                mp.setDescuentos(des);
                                mp.setDescription(precio);
                                mp.setDescuento1(descuento);
                                mp.setDescuento2(descuento2);
                                mp.setDescuento3(descuento3);
                                mp.setIva_importe(String.valueOf(iva_imp));


                                TextView card_description = (TextView) viewHolder.itemView.findViewById(R.id.card_description);
                                card_description.setText("$" + HelperApp.getFormatMonto(aux));

                                TextView descuentos = (TextView) viewHolder.itemView.findViewById(R.id.descuentos);
                                descuentos.setText(des);

                            } catch (Exception ex) {
                                Log.e("Wizard2", "OnPossitiveButton 2: no se pudo cargar los descuentos. " + ex.toString());
                            }

                            if (context instanceof Wizard_order_2_pro) {
                                Wizard_order_2_pro c1 = (Wizard_order_2_pro) context;
                                ((Wizard_order_2_pro) context).updateItems(c1.OrderItems, mp, true);
                            } else if (context instanceof Wizard_order_2_pro_p1) {
                                Wizard_order_2_pro_p1 c1 = (Wizard_order_2_pro_p1) context;
                                ((Wizard_order_2_pro_p1) context).updateItems(c1.OrderItems, mp, true);
                            } else if (context instanceof Wizard_presupuesto_2_pro) {
                                Wizard_presupuesto_2_pro c1 = (Wizard_presupuesto_2_pro) context;
                                ((Wizard_presupuesto_2_pro) context).updateItems(c1.OrderItems, mp, true);
                            } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                Wizard_presupuesto_2_pro_p1 c1 = (Wizard_presupuesto_2_pro_p1) context;
                                ((Wizard_presupuesto_2_pro_p1) context).updateItems(c1.OrderItems, mp, true);
                            }

                            if (items.size() > 0)
                                items.set(positionArray, mp);

                        } else {

                            // The host looks products up by the code before the first '_', so
                            // '1234_2' becomes '1234'.
                            if (identifierValue.contains("_"))
                                identifierValue = identifierValue.substring(0, identifierValue.indexOf("_"));

                            //Remplaza solo si tiene datos en la base de datos
                            ProductModel mpaux = mp;
                            mp.setNumber("0");
                            mp.setEnable("S");
                            cant.setText("0");


                            // Works like the removal in the Done handler, except that the restored
                            // prices come from the host's findProductById. A null result falls
                            // back to the row's own model.
                            if (context instanceof Wizard_order_2_pro) {
                                mpaux = ((Wizard_order_2_pro) context).findProductById(identifierValue);
                                Wizard_order_2_pro c1 = (Wizard_order_2_pro) context;
                                removeItems(c1.OrderItems, mp);

                                if (((Wizard_order_2_pro) context).contador_item != 0 && ((Wizard_order_2_pro) context).array_count.contains(mp.getIdentificador())) {
                                    ((Wizard_order_2_pro) context).contador_item = ((Wizard_order_2_pro) context).contador_item - 1;
                                    ((Wizard_order_2_pro) context).array_count.remove(mp.getIdentificador());
                                    ((Wizard_order_2_pro) context).setCount();
                                }
                            } else if (context instanceof Wizard_presupuesto_2_pro) {
                                mpaux = ((Wizard_presupuesto_2_pro) context).findProductById(identifierValue);
                                Wizard_presupuesto_2_pro c1 = (Wizard_presupuesto_2_pro) context;
                                removeItems(c1.OrderItems, mp);

                                if (((Wizard_presupuesto_2_pro) context).contador_item != 0 && ((Wizard_presupuesto_2_pro) context).array_count.contains(mp.getIdentificador())) {
                                    ((Wizard_presupuesto_2_pro) context).contador_item = ((Wizard_presupuesto_2_pro) context).contador_item - 1;
                                    ((Wizard_presupuesto_2_pro) context).array_count.remove(mp.getIdentificador());
                                    ((Wizard_presupuesto_2_pro) context).setCount();
                                }
                            } else if (context instanceof Wizard_order_2_pro_p1) {
                                mpaux = ((Wizard_order_2_pro_p1) context).findProductById(identifierValue);
                                Wizard_order_2_pro_p1 c1 = (Wizard_order_2_pro_p1) context;
                                removeItems(c1.OrderItems, mp);

                                if (((Wizard_order_2_pro_p1) context).contador_item != 0 && ((Wizard_order_2_pro_p1) context).array_count.contains(mp.getIdentificador())) {
                                    ((Wizard_order_2_pro_p1) context).contador_item = ((Wizard_order_2_pro_p1) context).contador_item - 1;
                                    ((Wizard_order_2_pro_p1) context).array_count.remove(mp.getIdentificador());
                                    ((Wizard_order_2_pro_p1) context).setCount();
                                }
                            } else if (context instanceof Wizard_presupuesto_2_pro_p1) {
                                mpaux = ((Wizard_presupuesto_2_pro_p1) context).findProductById(identifierValue);
                                Wizard_presupuesto_2_pro_p1 c1 = (Wizard_presupuesto_2_pro_p1) context;
                                removeItems(c1.OrderItems, mp);

                                if (((Wizard_presupuesto_2_pro_p1) context).contador_item != 0 && ((Wizard_presupuesto_2_pro_p1) context).array_count.contains(mp.getIdentificador())) {
                                    ((Wizard_presupuesto_2_pro_p1) context).contador_item = ((Wizard_presupuesto_2_pro_p1) context).contador_item - 1;
                                    ((Wizard_presupuesto_2_pro_p1) context).array_count.remove(mp.getIdentificador());
                                    ((Wizard_presupuesto_2_pro_p1) context).setCount();
                                }
                            }

                            if (mpaux == null)
                                mpaux = mp;

                            double pre = HelperApp.getRound(Double.parseDouble(mpaux.getPrice()));
                            double descuento = mp.getDescuento1();
                            double descuento2 = mp.getDescuento2();
                            double descuento3 = mp.getDescuento3();
                            String descuentos = "";

                            if ((descuento == 100.00) || (descuento2 == 100.00) || (descuento3 == 100.00)) { //Tiene descuento del 100%
                                descuentos = "$" + String.valueOf(pre) + " | 100%";
                            } else {
                                descuentos = mpaux.getDescuentos();
                                TextView iva = (TextView) viewHolder.itemView.findViewById(R.id.iva);
                                iva.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(mpaux.getIva_importe())));

                                TextView impinternos = (TextView) viewHolder.itemView.findViewById(R.id.impinternos);
                                impinternos.setText("$" + HelperApp.getFormatMonto(mpaux.getImpinternos()));

                                TextView card_description = (TextView) viewHolder.itemView.findViewById(R.id.card_description);
                                card_description.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(mpaux.getDescription())));


                                mp.setIva_importe(mpaux.getIva_importe());
                                mp.setImpinternos(mpaux.getImpinternos());
                                mp.setDescription(mpaux.getDescription());
                            }

                            TextView descuento_textview = (TextView) viewHolder.itemView.findViewById(R.id.descuentos);
                            descuento_textview.setText(descuentos);

                            TextView preciolista_textview = (TextView) viewHolder.itemView.findViewById(R.id.preciolista);
                            preciolista_textview.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(String.valueOf(pre))));

                            /**
                             * Apagar el apartado de modificar precio
                             */
                            View viewModDesc2 = (View) viewHolder.itemView.findViewById(R.id.card_modifprecio);
                            // The edited-price card ends hidden, as in the Done handler's reset.
                            viewModDesc2.setVisibility(View.VISIBLE);
                            viewModDesc2 = (View) viewHolder.itemView.findViewById(R.id.card_modifprecio);
                            viewModDesc2.setVisibility(View.GONE);

                            mp.setDescuentos(descuentos);
                            mp.setPrice(mpaux.getPrice());
                            mp.setModifprecio(0);


                            CardView cvProducto = (CardView) viewHolder.itemView.findViewById(R.id.cvProducto);
                            cvProducto.setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                            if (items.size() > 0)
                                items.set(positionArray, mp);
                        }

                        break;
                    }

                    positionArray++;
                }

            }
        });


        //MODO "Navegador
        if (modo == -1) {
            // In selection mode, an options button hands the row's model and its typed quantity to
            // the host's showOptions. Only Wizard_order_2_pro and Wizard_presupuesto_2_pro receive
            // it.
            viewHolder.opciones.setVisibility(View.VISIBLE);
            viewHolder.opciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String identifier = ((TextView) viewHolder.itemView.findViewById(R.id.identificador)).getText().toString();

                    EditText cantidad = (EditText) viewHolder.itemView.findViewById(R.id.card_number);
                    String cant = cantidad.getText().toString();

                    ProductModel p = null;


                    // There is no break, so the last model with a matching identifier wins, and p
                    // stays null when none matches.
                    for (Object d : getItems()) {
                        if ((((ProductModel) d).getName() != null) && (((ProductModel) d).getIdentificador() != null) && ((((ProductModel) d).getIdentificador()).equals(identifier))) {
                            p = ((ProductModel) d);
                        }
                    }


                    if (context instanceof Wizard_order_2_pro)
                        ((Wizard_order_2_pro) context).showOptions(viewHolder.itemView, p, cant);
                    else if (context instanceof Wizard_presupuesto_2_pro)
                        ((Wizard_presupuesto_2_pro) context).showOptions(viewHolder.itemView, p, cant);
                }
            });
        }
    }

    /**
     * Paints the card of the holder stored in viewholder, which is the row being bound; called
     * outside a bind, it paints whichever row was bound last.
     */
    public void changeColorCardView(String color) {
        CardView cvProducto = (CardView) viewholder.itemView.findViewById(R.id.cvProducto);
        cvProducto.setCardBackgroundColor(Color.parseColor(color));
    }

    /**
     * Appends at the end and notifies only that range, so existing rows are not rebound.
     */
    public void add(List<ProductModel> data) {
        int previousDataSize = items.size();
        items.addAll(data);
        notifyItemRangeInserted(previousDataSize, data.size());
    }

    /**
     * Returns the live list, so changes made through it bypass notifications; the listeners rely
     * on this when they write a model back.
     */
    public List<ProductModel> getItems() {
        return items;
    }

    /**
     * Keeps the caller's own list instance rather than a copy, and redraws every row.
     */
    public void refreshItems(List<ProductModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The fast-scroll bubble shows the first character of the name, so an empty name throws here.
     */
    @SuppressLint("DefaultLocale")
    @Override
    @NonNull
    public String getSectionName(int position) {

        return getItem(position).getName().substring(0, 1);
    }


    /**
     * Removes only the first entry with the same identifier and stops. If the list has no such
     * entry, nothing changes.
     */
    public void removeItems(ArrayList<ProductModel> lista, ProductModel mp) {

        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getIdentificador().equals(mp.getIdentificador())) {
                lista.remove(i);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        return ((isSwitchView) ? LIST_ITEM : GRID_ITEM);


    }

    /**
     * Flips between list and grid and returns the new state; no notification is sent from here.
     */
    public boolean toggleItemViewType() {
        isSwitchView = !isSwitchView;

        return isSwitchView;


    }

    /**
     * Sets the layout state directly without flipping, and also sends no notification.
     */
    public void settoggleItemViewType(boolean isSwitchView) {
        this.isSwitchView = isSwitchView;
    }

    public boolean getToggleItemViewType() {
        return isSwitchView;
    }

    /**
     * Changes the grouping for headers, and the layout of holders created afterwards. orden must
     * have a character at the index the new count selects.
     */
    public void setCantidadPaginacionyOrden(String cantidadpaginacion, String orden) {

        this.cantidadpaginacion = cantidadpaginacion;
        this.orden = orden;

    }

    public void setDataObserver(boolean isregisterdataobserver) {
        this.isregisterdataobserver = isregisterdataobserver;
    }

    public boolean isRegisterDataObserver() {
        return isregisterdataobserver;
    }
}

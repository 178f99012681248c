/*
 * Binds each ProductMinModel in an order list to a product card: it shows the name with an
 * optional code, list price, discounts, IVA, internal taxes, unit price and line total, plus up to
 * three extra fields. The unit price starts from the rounded item price, takes off the item
 * discounts and the adapter-wide bonificacion percent, then adds IVA and, when endpoint is set,
 * internal taxes. The extra fields adicional1, posicion and fechaentrega are configured through
 * mapaadicproduct and inflated fresh on each bind. Their initial and edited values go to the
 * hosting Context, which must implement Wizard3Interface, by item position and column 0, 1 or 2.
 * onCreateViewHolder stores the parent used for that inflation, so it runs before any bind.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import viewholders.ProductMinViewHolder;

public class ProductMinAdapter extends GenericAdapter<ProductMinModel, ProductMinViewHolder> {

    /**
     * Set in onCreateViewHolder and reused by onBindViewHolder as the parent when inflating the
     * extra-field rows.
     */
    private ViewGroup parent;
    /**
     * Keyed by adicional1, posicion or fechaentrega. Each list holds, by index: the caption (0); a
     * condition for HelperApp.cumpleCondicion, where empty means always shown (1); the 1-based row
     * position (2); the default text for adicional1 (3); "1" to mark the field required (4); and
     * "label" for read-only display (5).
     */
    private HashMap<String, List<String>> mapaadicproduct;

    /**
     * Must be at least 11 characters long, since every bind reads substring(10, 11); a shorter
     * string throws out of onBindViewHolder.
     */
    private String cajaproducto;
    /**
     * Caption texts read at indexes 0, 1, 2, 5 and 6; an empty entry leaves that caption as the
     * layout set it.
     */
    private String[] etiquetas;
    /**
     * Percentage taken off each item's discounted price; for example, 5 removes 5% of pre minus
     * dto.
     */
    private double bonificacion;
    /**
     * When true, the item's internal taxes are added into the unit price and line total, unless
     * they are -1.
     */
    private boolean endpoint ;
    /**
     * The Context passed to the constructor, cast to Wizard3Interface; a Context that does not
     * implement it makes construction throw ClassCastException.
     */
    private Wizard3Interface listener;

    private String tipocliente;
    private UsuarioModel usuario;
    private ClienteModel cliente;
    /**
     * When true, the unit price views are hidden and the line total text is dropped from number.
     */
    private boolean isacopio;


    public ProductMinAdapter(Context context, List<ProductMinModel> items, String cajaproducto, String[] etiquetas, double bonificacion , boolean endpoint,HashMap<String, List<String>> mapaadicproduct, String tipocliente, UsuarioModel usuario, ClienteModel cliente, boolean isacopio) {
        super(items);
        this.cajaproducto = cajaproducto;
        this.etiquetas = etiquetas;
        this.bonificacion = bonificacion;
        this.endpoint=endpoint;
        this.mapaadicproduct=mapaadicproduct;
        this.listener = (Wizard3Interface)context;
        this.tipocliente = tipocliente;
        this.usuario = usuario;
        this.cliente=cliente;
        this.isacopio=isacopio;
    }

    @Override
    public ProductMinViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Kept so onBindViewHolder can inflate extra-field rows against the same parent the
        // holders were created for.
        this.parent = parent;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_layout_min, parent, false);
        ProductMinViewHolder vh = new ProductMinViewHolder(v);
        return vh;
    }



    @Override
    public void onBindViewHolder(final ProductMinViewHolder holder, final int position) {

        // Three fresh rows are inflated on every bind and replace the rows of the previous bind.
        final LinearLayout li_adicional = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        final LinearLayout li_posicion = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);
        final LinearLayout li_fechaentrega = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.campo_adicional, parent, false);


        // Characters 9 and 10 of cajaproducto decide which code, if any, prefixes the name
        String codigo = "";
        // When index 9 is "1", the code is the identificador part before the first underscore,
        // e.g. "A12_3" gives "A12"; otherwise getCod_alfa() is used.
        if (cajaproducto.substring(9, 10).equals("1")){
            codigo = items.get(position).getIdentificador().split("_")[0];
        }else{
            codigo = items.get(position).getCod_alfa();
        }

        // The code is kept with " | " appended if either index is "1". For example, index 9 "0"
        // and index 10 "1" shows "<cod_alfa> | <name>", and both "0" shows only the name.
        if (cajaproducto.substring(9, 10).equals("1") || cajaproducto.substring(10, 11).equals("1")) {
            codigo = codigo + " | ";
        }else{
            codigo = "";
        }


        holder.name.setText(codigo + items.get(position).getName());
        holder.identifier.setText(items.get(position).getIdentificador());
        holder.descuentos.setText(items.get(position).getDescuentos());
        // getPrice() must be a numeric string; otherwise Double.parseDouble throws out of the
        // bind.
        holder.preciolista.setText("$" + HelperApp.getFormatMonto(Double.parseDouble( items.get(position).getPrice() ) ));

        try{
            // These price and tax views and their captions are hidden on every bind, but their
            // texts are still filled in below.
            holder.preciolista.setVisibility(View.GONE);
            holder.txt.setVisibility(View.GONE);
            holder.descuentos.setVisibility(View.GONE);
            holder.txt2.setVisibility(View.GONE);
            holder.impinternos.setVisibility(View.GONE);
            holder.txt6.setVisibility(View.GONE);
            holder.iva.setVisibility(View.GONE);
            holder.txt7.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The array needs at least seven entries: a shorter one throws inside this try and keeps
        // the captions set up to that point. txt3 keeps its caption visible.
        if (etiquetas != null && etiquetas.length > 0){
            try {

                if (!etiquetas[0].isEmpty()) {
                    holder.txt.setText(etiquetas[0] + ": ");
                }
                if (!etiquetas[1].isEmpty()) {
                    holder.txt2.setText(etiquetas[1] + ": ");
                }
                if (!etiquetas[2].isEmpty()) {
                    holder.txt3.setText(etiquetas[2] + ": ");
                }
                if (!etiquetas[5].isEmpty()) {
                    holder.txt6.setText(etiquetas[5] + ": ");
                }
                if (!etiquetas[6].isEmpty()) {
                    holder.txt7.setText(etiquetas[6] + " 21%: ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An IVA of -1 is treated as no IVA: its text is blanked and nothing is added to the
        // price.
        double iva = items.get(position).getIva();
        double pre = Double.parseDouble(items.get(position).getPrice());
        pre = HelperApp.getRound(pre);
        // dto is the amount subtracted from the rounded price, derived by HelperApp.getDescuento
        // from the item's three discounts.
        double dto = HelperApp.getDescuento(pre, items.get(position).getDescuento1(), items.get(position).getDescuento2(), items.get(position).getDescuento3());
        // Quantity parsed from the number string; it multiplies the unit price into the line
        // total.
        double c = Double.parseDouble(items.get(position).getNumber());
        double iva_imp = 0d;
        // A discounts text containing "100%" marks the item as a gift: IVA, internal taxes and
        // line total all show $0.
        boolean descuento = items.get(position).getDescuentos().contains("100%");
        // Worked example: pre 100, dto 10 and bonificacion 5 give boni = 90 × 0.05 = 4.5.
        double boni = (pre - dto) * (bonificacion / 100);

        if (descuento) {
            holder.iva.setText("$0");
        } else {
            // Continuing the example, IVA 21 gives (100 - 10 - 4.5) × 0.21 = 17.955 before
            // HelperApp.getRound.
            if (iva != -1) {
                if (boni == 0) {
                    iva_imp = (pre - dto) * (iva / 100);
                } else {
                    iva_imp = (pre - dto - boni) * (iva / 100);
                }
                iva_imp = HelperApp.getRound(iva_imp);
                holder.iva.setText("$" + HelperApp.getFormatMonto(iva_imp));
            } else {
                holder.iva.setText("");
            }
        }

        if (descuento) {
            holder.impinternos.setText("$0");
        } else {
            // Internal taxes of -1 show as $0, the same as a gift.
            if (items.get(position).getImpinternos() != -1) {
                holder.impinternos.setText("$" + HelperApp.getFormatMonto(items.get(position).getImpinternos()));
            } else {
                holder.impinternos.setText("$0");
            }
        }

        boolean modifprecio = items.get(position).getModifprecio() == 1;

        if (descuento) {
            // For gifts, the description string is parsed as an amount and shown as the unit
            // price, and the line total is $0 unless isacopio drops it.
            holder.descripcion.setText("$" + HelperApp.getFormatMonto(Double.parseDouble(items.get(position).getDescription())));
            holder.number.setText("(" + items.get(position).getNumber() + ")" + (isacopio?"":"    $0"));
            holder.tipo.setVisibility(View.VISIBLE);
            holder.tipo.setText("Producto Duplicado | REGALO");
        } else {

            // A non-gift item flagged new is labeled as duplicated; otherwise the label is hidden
            // so a reused holder does not keep it.
            if (items.get(position).getIsNew()) {
                holder.tipo.setVisibility(View.VISIBLE);
                holder.tipo.setText("Producto Duplicado");
            } else {
                holder.tipo.setVisibility(View.GONE);
            }

            // Unit price is pre - dto - boni, plus the rounded IVA unless it is -1, plus internal
            // taxes only when endpoint is set and they are not -1. The example gives 85.5 plus the
            // rounded IVA.
            double price = pre - dto - boni;

            if (iva != -1) {
                price = price + iva_imp;
            }

            if (endpoint) {
                if (items.get(position).getImpinternos() != -1) {
                    price = price + items.get(position).getImpinternos();
                }
            }

            // The line total is the unit price times quantity c; for example, c = 2 shows twice
            // the unit price.
            holder.number.setText("(" + items.get(position).getNumber() + ")" + (isacopio?"":"    $" + HelperApp.getFormatMonto(price * c)));
            holder.descripcion.setText("$" + HelperApp.getFormatMonto(price));
        }

        // Each flag equal to 1 shows its view; any other value hides it, so reused holders reset.
        if (modifprecio) {
            holder.modifprecio.setVisibility(View.VISIBLE);
        } else {
            holder.modifprecio.setVisibility(View.GONE);
        }

        if (items.get(position).getModifDto() == 1) {
            holder.card_modfdescuento.setVisibility(View.VISIBLE);
        } else {
            holder.card_modfdescuento.setVisibility(View.GONE);
        }

        // 0-based target indexes of the three rows inside li_campos; a field that is absent or
        // fails its condition keeps 0.
        int pos_adi = 0;
        int pos_pos = 0;
        int pos_fec = 0;

        // The rows of a previous bind are removed, so this product's rows and watchers replace
        // them.
        holder.li_campos.removeAllViews();
        if (holder.li_campos.getChildCount() < 3) {
            // The first two fields each sit in their own silent try, so a short list or a bad
            // number skips only that field. The third try also wraps the reordering below.
            try {
                if (mapaadicproduct.containsKey("adicional1")) {
                    List<String> list_adicional = mapaadicproduct.get("adicional1");

                    // The field shows when its condition is empty or HelperApp.cumpleCondicion
                    // accepts it for this user, client and item; setVal(true, 0) then tells the
                    // listener that column 0 is in use.
                    if (list_adicional.get(1).equals("") || HelperApp.cumpleCondicion(list_adicional.get(1), usuario, cliente, items.get(position))) {
                        listener.setVal(true, 0);
                        String str_adicional;
                        // A value stored on the item wins over the map default at index 3.
                        if (items.get(position).getAdicional1().equals("")) {
                            str_adicional = list_adicional.get(3);
                        } else {
                            str_adicional = items.get(position).getAdicional1();
                        }


                        // The initial value is reported right away, so column 0 of this position
                        // gets a value even if the user never edits it.
                        listener.setDataItem(position, 0, str_adicional);


                        li_adicional.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                        ((TextView) li_adicional.findViewById(R.id.label_item)).setText(str_adicional);
                        ((EditText) li_adicional.findViewById(R.id.edit_item)).setText(str_adicional);
                        ((EditText) li_adicional.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);

                        // "1" at index 4 marks the field required: the caption gets " *" and the
                        // watcher flags an empty field.
                        if (list_adicional.get(4).equals("1")) {
                            ((TextView) li_adicional.findViewById(R.id.txt_item)).setText(list_adicional.get(0) + " *: ");
                        } else {
                            ((TextView) li_adicional.findViewById(R.id.txt_item)).setText(list_adicional.get(0) + ": ");
                        }

                        // "label" shows read-only text; any other value shows an editable field
                        // with a watcher.
                        if (list_adicional.get(5).equals("label")) {
                            li_adicional.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                            li_adicional.findViewById(R.id.edit_item).setVisibility(View.GONE);

                        } else {
                            li_adicional.findViewById(R.id.label_item).setVisibility(View.GONE);
                            // The watcher is attached after setText, so the initial value does not
                            // fire it and only user edits are reported.
                            li_adicional.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                            ((EditText) li_adicional.findViewById(R.id.edit_item)).addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    // Every edit reports the full current text for column 0 of the
                                    // position captured at bind.
                                    listener.setDataItem(position, 0, ((EditText) li_adicional.findViewById(R.id.edit_item)).getText().toString());

                                    if (s.length() == 0 && list_adicional.get(4).equals("1")) {
                                        ((EditText) li_adicional.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
                                    }
                                }
                            });
                        }

                        // Index 2 is 1-based, so "2" targets index 1. A non-number throws before
                        // addView, so this block does not add the row.
                        pos_adi = Integer.parseInt(list_adicional.get(2)) - 1;
                        holder.li_campos.addView(li_adicional);
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (mapaadicproduct.containsKey("posicion")) {
                    List<String> list_posicion = mapaadicproduct.get("posicion");

                    if (list_posicion.get(1).equals("") || HelperApp.cumpleCondicion(list_posicion.get(1), usuario, cliente, items.get(position))) {
                        listener.setVal(true, 1);
                        String str_posicion;
                        // Without a stored posicion, the row number is used; for example, the
                        // third item (position 2) gets "3".
                        if (items.get(position).getPosicion().equals("")) {
                            str_posicion = String.valueOf(position + 1);
                        } else {
                            str_posicion = String.valueOf(items.get(position).getPosicion());
                        }

                        // Reported for column 1 before any edit, like adicional1.
                        listener.setDataItem(position, 1, str_posicion);

                        li_posicion.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                        ((TextView) li_posicion.findViewById(R.id.label_item)).setText(str_posicion);
                        ((EditText) li_posicion.findViewById(R.id.edit_item)).setText(str_posicion);
                        ((EditText) li_posicion.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_NUMBER);

                        if (list_posicion.get(4).equals("1")) {
                            ((TextView) li_posicion.findViewById(R.id.txt_item)).setText(list_posicion.get(0) + " *: ");
                        } else {
                            ((TextView) li_posicion.findViewById(R.id.txt_item)).setText(list_posicion.get(0) + ": ");
                        }

                        if (list_posicion.get(5).equals("label")) {
                            li_posicion.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                            li_posicion.findViewById(R.id.edit_item).setVisibility(View.GONE);

                        } else {
                            li_posicion.findViewById(R.id.label_item).setVisibility(View.GONE);
                            li_posicion.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                            ((EditText) li_posicion.findViewById(R.id.edit_item)).addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    listener.setDataItem(position, 1, ((EditText) li_posicion.findViewById(R.id.edit_item)).getText().toString());
                                    if (s.length() == 0 && list_posicion.get(4).equals("1")) {
                                        ((EditText) li_posicion.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
                                    }
                                }
                            });
                        }

                        // Converted from 1-based to 0-based like adicional1; a parse failure skips
                        // adding the row.
                        pos_pos = Integer.parseInt(list_posicion.get(2)) - 1;
                        holder.li_campos.addView(li_posicion);
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (mapaadicproduct.containsKey("fechaentrega")) {
                    List<String> list_fechaentrega = mapaadicproduct.get("fechaentrega");

                    if (list_fechaentrega.get(1).equals("") || HelperApp.cumpleCondicion(list_fechaentrega.get(1), usuario, cliente, items.get(position))) {
                        listener.setVal(true, 2);
                        // supera is true when stock covers the ordered quantity, e.g. stock 5 and
                        // quantity 3. Both strings must parse as numbers, or this field and the
                        // reordering below are skipped.
                        boolean supera = Double.parseDouble(items.get(position).getStock()) >= Double.parseDouble(items.get(position).getNumber());
                        String str_fechaentrega;
                        // Without a stored date, one is computed by HelperApp.getFechaEntrega from
                        // tipocliente, the item's tiempo_rep and supera.
                        if (items.get(position).getFechaentrega().equals("")) {
                            str_fechaentrega = HelperApp.getFechaEntrega(tipocliente, items.get(position).getTiempo_rep(), supera);
                        } else {
                            str_fechaentrega = items.get(position).getFechaentrega();
                        }
                        li_fechaentrega.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                        ((TextView) li_fechaentrega.findViewById(R.id.label_item)).setText(str_fechaentrega);
                        ((EditText) li_fechaentrega.findViewById(R.id.edit_item)).setText(str_fechaentrega);

                        // Reported for column 2 after the row texts are set; the edit field keeps
                        // its layout input type.
                        listener.setDataItem(position, 2, str_fechaentrega);

                        if (list_fechaentrega.get(4).equals("1")) {
                            ((TextView) li_fechaentrega.findViewById(R.id.txt_item)).setText(list_fechaentrega.get(0) + " *: ");
                        } else {
                            ((TextView) li_fechaentrega.findViewById(R.id.txt_item)).setText(list_fechaentrega.get(0) + ": ");
                        }

                        if (list_fechaentrega.get(5).equals("label")) {
                            li_fechaentrega.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                            li_fechaentrega.findViewById(R.id.edit_item).setVisibility(View.GONE);

                        } else {
                            li_fechaentrega.findViewById(R.id.label_item).setVisibility(View.GONE);
                            li_fechaentrega.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                            ((EditText) li_fechaentrega.findViewById(R.id.edit_item)).addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    listener.setDataItem(position, 2, ((EditText) li_fechaentrega.findViewById(R.id.edit_item)).getText().toString());

                                    if (s.length() == 0 && list_fechaentrega.get(4).equals("1")) {
                                        ((EditText) li_fechaentrega.findViewById(R.id.edit_item)).setError("Debe ingresar un dato");
                                    }
                                }
                            });
                        }

                        pos_fec = Integer.parseInt(list_fechaentrega.get(2)) - 1;
                        holder.li_campos.addView(li_fechaentrega);
                    }
                }
                // Each row is removed and reinserted at its target index, in the order adicional,
                // posicion, fechaentrega; this also adds rows that their blocks did not, with
                // their layout defaults. With targets "3", "1", "2": [adi, pos, fec] becomes [pos,
                // fec, adi] after adi goes to 2, and stays that way when pos goes to 0 and fec to
                // 1. A target beyond the child count throws and is only printed.
                holder.li_campos.removeView(li_adicional);
                holder.li_campos.addView(li_adicional, pos_adi, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                holder.li_campos.removeView(li_posicion);
                holder.li_campos.addView(li_posicion, pos_pos, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                holder.li_campos.removeView(li_fechaentrega);
                holder.li_campos.addView(li_fechaentrega, pos_fec, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        holder.opciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The item is looked up again by the identificador shown in the card. The last
                // matching item with a non-null name and identificador wins, and p stays null when
                // none match.
                String identifier = ((TextView)holder.itemView.findViewById(R.id.identificador)).getText().toString();

                ProductMinModel p = null;

                 for(Object d : getItems()){
                    if(((ProductMinModel)d).getName() != null && ((ProductMinModel)d).getIdentificador()!= null)
                        if(((ProductMinModel)d).getIdentificador().equals(identifier))
                            p = (ProductMinModel) d;
                 }




                // position is the one captured when this holder was bound, not read again at click
                // time.
                listener.showOptions(holder.itemView, p, position);
            }
        });

        // In acopio mode, unit price views are hidden as well; the line total was already left out
        // of number above.
        if (isacopio) {
            holder.preciolista.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
            holder.descripcion.setVisibility(View.GONE);
        }

        // Selected items get a green card and lose the options button; a reused holder of an
        // unselected item gets both back.
        if (items.get(position).isSeleccionado()) {
            ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor("#CCFF90"));
            holder.opciones.setVisibility(View.GONE);
        } else {
            ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
            holder.opciones.setVisibility(View.VISIBLE);
        }

        // Content clicks are forwarded with the clicked view only; the listener gets no position
        // or item.
        holder.rel_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickContent(view);
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Implemented by the Context given to the constructor; columns 0, 1 and 2 are adicional1,
     * posicion and fechaentrega.
     */
    public interface Wizard3Interface {

        void setDataItem(int position, int columna, String val);

        /**
         * Called with true and the column each time a field passes its condition during a bind;
         * this adapter never passes false.
         */
        void setVal(boolean ischeck, int columna);

        void showOptions(View view, ProductMinModel producto, int posicion);

        void onClickContent(View view);
    }
}

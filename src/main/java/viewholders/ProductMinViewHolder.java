/*
 * Compact product card holder. After GenericViewHolder binds the shared views, it resolves list
 * price, discounts, iva, internal taxes, type, the price and discount modifier texts, five txt
 * label views and the li_campos container.
 */
package viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rennovo.lf.R;

public class ProductMinViewHolder extends GenericViewHolder {
    public TextView preciolista;
    public TextView descuentos;
    public TextView iva;
    public TextView impinternos;
    public TextView tipo;
    public TextView modifprecio;
    public TextView card_modfdescuento;
    public TextView txt;
    public TextView txt2;
    public TextView txt3;
    public TextView txt6;
    public TextView txt7;

    public LinearLayout li_campos;
    /**
     * These hide the base fields of the same names and are re-read from the same ids, so either
     * reference reaches the same view.
     */
    public ImageButton opciones;
    public RelativeLayout rel_content;

    public ProductMinViewHolder(View view) {
        super(view);
        this.preciolista = (TextView) view.findViewById(R.id.preciolista);
        this.descuentos = (TextView) view.findViewById(R.id.descuentos);
        this.tipo = (TextView) view.findViewById(R.id.card_tipo);
        this.impinternos = (TextView) view.findViewById(R.id.impinternos);
        this.iva = (TextView) view.findViewById(R.id.iva);

        // Cast-free lookups let the generic findViewById infer TextView; a view of another type
        // under the id throws ClassCastException at the assignment.
        this.modifprecio = view.findViewById(R.id.card_modifprecio);
        this.card_modfdescuento = view.findViewById(R.id.card_modifdescuento);

        // Only txt, txt2, txt3, txt6 and txt7 are looked up; txt4, txt5, txt8 and txt9, present in
        // ProductViewHolder, are absent here.
        this.txt = view.findViewById(R.id.txt);
        this.txt2 = view.findViewById(R.id.txt2);
        this.txt3 = view.findViewById(R.id.txt3);
        this.txt6 = view.findViewById(R.id.txt6);
        this.txt7 = view.findViewById(R.id.txt7);
        this.li_campos= view.findViewById(R.id.li_campos);
        this.opciones =view.findViewById(R.id.opciones);
        this.rel_content =view.findViewById(R.id.rel_content);
    }
}

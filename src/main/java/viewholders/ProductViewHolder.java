/*
 * Binds the full product card. After GenericViewHolder fills its shared views, it resolves an
 * editable number field with btn_menos and btn_mas, prices, discounts, taxes and stock. It also
 * binds rubro, subrubro, especie and subespecie, the codes, fecultcomp, bonifica and the txt label
 * views. Adapters read these public fields directly when binding each row.
 */
package viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import rennovo.lf.R;

public class ProductViewHolder extends GenericViewHolder {

    /**
     * Declared as EditText, this hides GenericViewHolder's TextView number; both are set from
     * card_number, so the view under that id must be an EditText or the cast throws
     * ClassCastException.
     */
    public EditText number;
    public TextView preciolista;
    public TextView descuentos;
    public TextView iva;
    public TextView impinternos;
    public TextView tipo;
    public TextView stock;

    public TextView rubro;
    public TextView subrubro;
    public TextView especie;
    public TextView subespecie;

    public TextView txt;
    public TextView txt2;
    public TextView txt3;
    public TextView txt4;
    public TextView txt5;
    public TextView txt6;
    public TextView txt7;
    public TextView txt8;
    public TextView txt9;
    public TextView txtcodigo;
    public TextView txtcodigoalfa;
    public TextView txtfecultcomp;
    public TextView txtstock;
    public TextView card_modfiprecio;
    public TextView card_modfdescuento;
    public TextView codigo;
    public TextView codigoalfa;
    public TextView fecultcomp;
    /**
     * opciones hides the base field of the same name and is read from the same id, so both
     * references reach one ImageButton.
     */
    public ImageButton opciones;
    public TextView txtbonifica,bonifica;
    public Button btn_menos;
    public Button btn_mas;

    public ProductViewHolder(View view) {
        super(view);
        this.number = (EditText)view.findViewById(R.id.card_number);
        this.preciolista = (TextView) view.findViewById(R.id.preciolista);
        this.descuentos = (TextView) view.findViewById(R.id.descuentos);
        this.stock = (TextView) view.findViewById(R.id.card_stock);
        // Label views follow a txt-plus-name pattern: txtstock, txtcodigo, txtcodigoalfa,
        // txtfecultcomp and txtbonifica match stock, codigo, codigoalfa, fecultcomp and bonifica
        // by name.
        this.txtstock = view.findViewById(R.id.txtstock);
        this.tipo = (TextView) view.findViewById(R.id.card_tipo);

        this.rubro = (TextView) view.findViewById(R.id.rubro);
        this.subrubro = (TextView) view.findViewById(R.id.subrubro);
        this.impinternos = (TextView) view.findViewById(R.id.impinternos);
        this.iva = (TextView) view.findViewById(R.id.iva);

        // The field name is spelled card_modfiprecio, but the id is card_modifprecio, the same id
        // ProductMinViewHolder stores in modifprecio.
        this.card_modfiprecio = view.findViewById(R.id.card_modifprecio);
        this.card_modfdescuento = view.findViewById(R.id.card_modifdescuento);

        this.especie = view.findViewById(R.id.especie);
        this.subespecie = view.findViewById(R.id.subespecie);

        this.txt = view.findViewById(R.id.txt);
        this.txt2 = view.findViewById(R.id.txt2);
        this.txt3 = view.findViewById(R.id.txt3);
        this.txt4 = view.findViewById(R.id.txt4);
        this.txt5 = view.findViewById(R.id.txt5);
        this.txt6 = view.findViewById(R.id.txt6);
        this.txt7 = view.findViewById(R.id.txt7);
        this.txt8 = view.findViewById(R.id.txt8);
        this.txt9 = view.findViewById(R.id.txt9);

        this.txtcodigo=view.findViewById(R.id.txtcodigo);
        this.txtcodigoalfa=view.findViewById(R.id.txtcodigoalfa);
        this.txtfecultcomp=view.findViewById(R.id.txtfecultcomp);
        this.codigo=view.findViewById(R.id.codigo);
        this.codigoalfa=view.findViewById(R.id.codigoalfa);
        this.fecultcomp=view.findViewById(R.id.fecultcomp);
        this.txtbonifica = view.findViewById(R.id.txtbonifica);
        this.bonifica = view.findViewById(R.id.bonifica);
        // The buttons are only found here, with no click listeners attached, so click handling has
        // to be wired by whoever binds the row.
        this.btn_menos= view.findViewById(R.id.btn_menos);
        this.btn_mas= view.findViewById(R.id.btn_mas);
        this.opciones =view.findViewById(R.id.opciones);

    }
}

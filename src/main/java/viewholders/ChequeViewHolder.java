/*
 * Holds one cheque card's widgets: the base constructor binds the shared card views, then this one
 * looks up the number, amount, due date and selection checkbox in the same inflated view.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import rennovo.lf.R;

public class ChequeViewHolder extends GenericViewHolder {
    public TextView numeroCheque;
    public TextView importe;
    public TextView fechaVencimiento;
    public TextView sucursalEntidadBanco;
    public TextView CodigoEntidadBanco;
    public TextView codigoPostal;
    public TextView endosable;
    public TextView chaquePropio;
    public CheckBox seleccionado;

    public ChequeViewHolder(View view) {
        super(view);
        numeroCheque = (TextView) view.findViewById(R.id.card_cheque_numero);
        importe = (TextView) view.findViewById(R.id.card_cheque_importe);
        // The due date is read from the view with id card_cheque_ponderacion, so the row layout
        // must carry that id for this field to be non-null.
        fechaVencimiento = (TextView) view.findViewById(R.id.card_cheque_ponderacion);
        seleccionado = (CheckBox) view.findViewById(R.id.checkBox);
    }
}

/*
 * Binds the views of one document card after GenericViewHolder fills its shared fields: amount,
 * issue date, due date, condition, company, number and a selection checkbox.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import rennovo.lf.R;

public class ComprobanteViewHolder extends GenericViewHolder {

    public TextView monto;
    public TextView fecha;
    public TextView fechaVencimiento;
    public TextView condicion;
    public TextView nro;
    public TextView empresa;
    public CheckBox seleccionado;

    public ComprobanteViewHolder(View view) {
        super(view);
        monto = (TextView) view.findViewById(R.id.card_importe);
        fecha = (TextView) view.findViewById(R.id.card_fecha);
        fechaVencimiento = (TextView) view.findViewById(R.id.card_vencimiento);
        condicion = (TextView) view.findViewById(R.id.card_condicion);
        // nro reads card_title, the same id the base class already stored in name, so both fields
        // refer to one TextView.
        nro = (TextView) view.findViewById(R.id.card_title);
        empresa = (TextView) view.findViewById(R.id.card_empresa);
        seleccionado = (CheckBox) view.findViewById(R.id.checkBox);
    }
}

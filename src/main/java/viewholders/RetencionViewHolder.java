/*
 * Holds one retention card: type, certificate number, certificate date, amount and a selection
 * checkbox, each resolved after GenericViewHolder's shared fields.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import rennovo.lf.R;

public class RetencionViewHolder extends GenericViewHolder {

    public TextView tipo;
    public TextView nroCertificado;
    public TextView fechaCertificado;
    public TextView importe;
    public CheckBox seleccionado;

    public RetencionViewHolder(View view) {
        super(view);
        tipo = (TextView) view.findViewById(R.id.card_rete_tipo);
        nroCertificado = (TextView) view.findViewById(R.id.card_rete_nro_certificado);
        fechaCertificado = (TextView) view.findViewById(R.id.card_rete_fecha_certificado);
        importe = (TextView) view.findViewById(R.id.card_rete_importe);
        // The checkbox uses the checkBox id, as in ChequeViewHolder and ComprobanteViewHolder, so
        // any layout reused by these holders exposes its selection box under the same field name.
        seleccionado = (CheckBox) view.findViewById(R.id.checkBox);
    }

}

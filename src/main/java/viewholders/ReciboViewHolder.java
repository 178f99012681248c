/*
 * Receipt card holder that binds number, date and amount from the card_recibo ids after the shared
 * card fields, and declares a callback type for clicks on a CardView.
 */
package viewholders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import rennovo.lf.R;

public class ReciboViewHolder extends GenericViewHolder {
    /**
     * An implementer of onCardView receives the CardView that was clicked.
     */
    public interface IViewHolderClicks{
        void onCardView(CardView caller);
    }
    public TextView fecha;
    public TextView numero;
    public TextView importe;

    public ReciboViewHolder(View view) {
        super(view);
        numero = (TextView)view.findViewById(R.id.card_recibo_nro);
        fecha = (TextView)view.findViewById(R.id.card_recibo_fecha);
        importe = (TextView) view.findViewById(R.id.card_recibo_importe);
    }
}

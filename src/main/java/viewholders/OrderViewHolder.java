/*
 * Order card holder whose date field, re-read from card_date, hides GenericViewHolder's date bound
 * to the same view.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import rennovo.lf.R;

public class OrderViewHolder extends GenericViewHolder {

    public TextView date;

    public OrderViewHolder(View view) {
        super(view);
        date = (TextView) view.findViewById(R.id.card_date);
    }
}

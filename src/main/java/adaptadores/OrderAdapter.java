/*
 * Shows order cards in a RecyclerView, filling each card's client name, total, identifier and
 * date, and picking the card background from the order's enable flag.
 */
package adaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rennovo.lf.R;

import java.util.List;

import modelos.OrderModel;

import viewholders.OrderViewHolder;

public class OrderAdapter  extends GenericAdapter<OrderModel, OrderViewHolder> {

    public OrderAdapter(List<OrderModel> items) {
        super(items);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cardview_pedido, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.name.setText(items.get(position).getClient().getName());
        // The total string is parsed to a double and printed with %s, so "1500" shows as
        // "$1500.0.-"; text that does not parse throws NumberFormatException.
        holder.number.setText(String.format("$%s.-", Double.parseDouble(items.get(position).getTotalCost())));
        holder.identifier.setText(items.get(position).getIdentificador());
        holder.date.setText(items.get(position).getDate());
        // Only the exact value "N" selects card_view_right; any other value selects
        // card_view_left.
        if(items.get(position).getEnable().equals("N")){
            holder.itemView.setBackgroundResource(R.drawable.card_view_right);
        }
        else
            holder.itemView.setBackgroundResource(R.drawable.card_view_left);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

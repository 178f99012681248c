/*
 * Lists cheques as cards and lets the user pick one cheque at a time. The choice is kept in each
 * ChequeModel's selected flag and also in the visible card colour and checkbox. The adapter works
 * on its own copy of the list. animateTo brings that copy in line with a new list through
 * removals, then additions, then moves, reporting each change so it animates. Because
 * getItemViewType returns the position, the position the listeners capture in onCreateViewHolder
 * is the row they act on.
 */
package adaptadores;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.ChequeModel;

import viewholders.ChequeViewHolder;

public class ChequeAdapter extends RecyclerView.Adapter<ChequeViewHolder> {


    /**
     * The adapter's own copy of the list; the edit methods change it and then notify the
     * RecyclerView.
     */
    private List<ChequeModel> items;

    /**
     * Returns the removed model, so a caller can put it back with addItem.
     */
    public ChequeModel removeItem(int position) {
        final ChequeModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ChequeModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing then inserting shifts the items in between by one slot, which matches what
     * notifyItemMoved reports.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ChequeModel model = items.remove(fromPosition);
        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void applyAndAnimateRemovals(List<ChequeModel> newModels) {
        // Goes back to front, so a removal never shifts an index that is still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            final ChequeModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ChequeModel> newModels) {
        // Inserts at the model's index in the new list. This lines up only because the removals
        // have already run.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ChequeModel model = newModels.get(i);
            if (!items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ChequeModel> newModels) {
        // Example: items [A,B,C] and new list [C,A]. The removal step leaves [A,C]; nothing is
        // added; at toPosition 1, A moves from 0 to 1, giving [C,A]; C is then already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ChequeModel model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The order matters: additions and moves use indexes that hold only once unwanted items are
     * gone.
     */
    public void animateTo(List<ChequeModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }



    public ChequeAdapter(List<ChequeModel> $items) {
        // The list is copied, so later changes to the caller's list do not reach the adapter
        // without a notification.
        items = new ArrayList<ChequeModel>($items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChequeViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_cardview_cheque, viewGroup, false);
        final ChequeViewHolder viewHolder = new ChequeViewHolder(v);
        viewHolder.seleccionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clears every card in the parent and every item, then marks only the tapped item.
                for (int ipos = 0; ipos < ((ViewGroup)v.getParent()).getChildCount(); ipos++){
                    View view = ((ViewGroup)v.getParent()).getChildAt(ipos);
                    ((CardView)view.findViewById(R.id.cardViewCheque)).setCardBackgroundColor((Color.WHITE));
                    ((CheckBox)view.findViewById(R.id.checkBox)).setChecked(false);
                }
                for (ChequeModel item : items) {
                    item.setSeleccionado(false);
                }

                // i is this row's position, because the view type equals the position.
                items.get(i).setSeleccionado(isChecked);
                if(isChecked){
                    ((CardView) viewHolder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                }else{
                    ((CardView) viewHolder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
                }
                ((CheckBox)((CardView) viewHolder.itemView.findViewById(R.id.cardViewCheque)).findViewById(R.id.checkBox)).setChecked(isChecked);
            }
        });
        // Consumes the long press, so a long touch does not also count as a tap.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap flips this cheque's flag. The flag is read before every flag is cleared
                // below.
                boolean seleccionado = !items.get(i).isSeleccionado();
                // Resets every card in the parent and every model flag, then applies the flipped
                // state to this card only.
                for (int ipos = 0; ipos < ((ViewGroup) v.getParent()).getChildCount(); ipos++) {
                    View view = ((ViewGroup) v.getParent()).getChildAt(ipos);
                    ((CardView) view.findViewById(R.id.cardViewCheque)).setCardBackgroundColor((Color.WHITE));
                    ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(false);
                }
                for (ChequeModel item : items) {
                    item.setSeleccionado(false);
                }

                items.get(i).setSeleccionado(seleccionado);
                CardView cardView = (CardView) v.findViewById(R.id.cardViewCheque);
                if (seleccionado) {
                    cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                } else {
                    cardView.setCardBackgroundColor(Color.WHITE);
                }
                ((CheckBox) cardView.findViewById(R.id.checkBox)).setChecked(seleccionado);
            }
        });
        return new ChequeViewHolder(v);
    }

    // One view type per position, so the position passed to onCreateViewHolder matches the item
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(ChequeViewHolder chequeViewHolder, int i) {
        {
            // The amount is formatted with HelperApp.getFormatMonto after a "$" prefix.
            chequeViewHolder.importe.setText("Importe: $"+HelperApp.getFormatMonto(items.get(i).getImporte().doubleValue()));
            chequeViewHolder.fechaVencimiento.setText(String.format("Fecha Vto: %s", String.valueOf(items.get(i).getFechaVencimiento())));
            // Shown as bank code/branch - cheque number, for example "011/045 - 123456".
            chequeViewHolder.numeroCheque.setText(String.format("%s/%s - %s", items.get(i).getCodigoEntidadBanco(), items.get(i).getSucursalEntidadBanco(), items.get(i).getNumeroCheque()));
        }

    }
}

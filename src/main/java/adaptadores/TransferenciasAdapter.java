/*
 * Shows a list of transfer records as selectable cards in a RecyclerView and keeps at most one of
 * them marked as selected, both in the models and on screen. The adapter owns a private copy of
 * the list. removeItem, addItem and moveItem each change that copy and then fire the matching
 * single-item notification, and animateTo uses them to turn the current list into a new one. Each
 * row gets its own view type equal to its position, so onCreateViewHolder receives the row index,
 * and its click and checkbox listeners use that index to reach items.
 */
package adaptadores;

import android.content.Context;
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

import modelos.TransferenciasModel;

import viewholders.ChequeViewHolder;

public class TransferenciasAdapter extends RecyclerView.Adapter<ChequeViewHolder> {
    /**
     * Private copy made in the constructor; within this class, changes to its structure go only
     * through removeItem, addItem and moveItem, so each change is matched by a notification.
     */
    private List<TransferenciasModel> items;
    private Context context;
    /**
     * The item is removed before notifying, so the RecyclerView sees the list already shrunk; an
     * index outside 0..size-1 throws from List.remove before any notification is sent.
     */
    public TransferenciasModel removeItem(int position) {
        final TransferenciasModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, TransferenciasModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Works by removing and then inserting, so toPosition is an index into the list after the
     * removal, which is the final position that notifyItemMoved expects.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final TransferenciasModel model = items.remove(fromPosition);

        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void applyAndAnimateRemovals(List<TransferenciasModel> newModels) {
        // Walks from the end so that removing index i does not shift the indices still to be
        // visited; membership is decided by the model's equals.
        for (int i = items.size() - 1; i >= 0; i--) {
            final TransferenciasModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TransferenciasModel> newModels) {
        // Removals have already run and indices are visited in ascending order, so every entry
        // before i is already present when index i is used, which keeps addItem(i, ...) in range.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final TransferenciasModel model = newModels.get(i);
            if (!items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<TransferenciasModel> newModels) {
        // Runs from the last target index down to 0 and moves each model to its target index;
        // indexOf finds the first equal entry, and a model that is absent (-1) is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TransferenciasModel model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The order matters: removals, then insertions, then moves. Example: items [A,B,C] with target
     * [C,A,D]. The removal pass drops B, giving [A,C]. The addition pass inserts D at 2, giving
     * [A,C,D]. The move pass finds D already at 2, moves A from 0 to 1 to give [C,A,D], then finds
     * C already at 0.
     */
    public void animateTo(List<TransferenciasModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public TransferenciasAdapter(List<TransferenciasModel> items, Context context) {
        // Copies the caller's list, so removals, insertions and moves here leave the caller's list
        // unchanged; the model objects are shared, so selection flags set here are visible through
        // the caller's references.
        this.items = new ArrayList<TransferenciasModel>(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The second parameter is the view type, which getItemViewType makes equal to the adapter
     * position, so here it is the index of the row this holder serves.
     */
    @Override
    public ChequeViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_cardview_cheque, viewGroup, false);
        final ChequeViewHolder viewHolder=new ChequeViewHolder(v);
        viewHolder.seleccionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Resets the card colour and the checkbox of every child in the parent,
                // and the selection flag of every item, so that only the
                // current item can remain selected.
                for(int ipos=0;ipos<((ViewGroup) v.getParent()).getChildCount();ipos++) {
                    // Unchecking a child box that was checked fires that box's own listener, which
                    // runs this same reset for its row before the loop continues.
                    View view = ((ViewGroup) v.getParent()).getChildAt(ipos);
                    ((CardView) view.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
                    ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(false);
                }
                for (TransferenciasModel item : items) {
                    item.setSeleccionado(false);
                }
                items.get(position).setSeleccionado(isChecked);
                if (isChecked) {
                    ((CardView) viewHolder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                } else {
                    ((CardView) viewHolder.itemView.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
                }
                ((CheckBox)((CardView) viewHolder.itemView.findViewById(R.id.cardViewCheque)).findViewById(R.id.checkBox)).setChecked(isChecked);
            }
        });
        // Returning true consumes the long press, so no click is delivered when the finger lifts.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the model's flag rather than the checkbox, so a tap
                // toggles: a selected row becomes unselected, and any other row becomes the only
                // selected one.
                boolean isChecked = false;
                if (!items.get(position).isSeleccionado()) {
                    isChecked = true;
                }
                // v is the tapped card and its parent is the RecyclerView, so only attached
                // children are reset here; the models of rows off screen are cleared by the next
                // loop.
                for(int ipos=0;ipos<((ViewGroup) v.getParent()).getChildCount();ipos++) {
                    View view = ((ViewGroup) v.getParent()).getChildAt(ipos);
                    ((CardView) view.findViewById(R.id.cardViewCheque)).setCardBackgroundColor(Color.WHITE);
                    ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(false);
                }
                for (TransferenciasModel item : items) {
                    item.setSeleccionado(false);
                }
                items.get(position).setSeleccionado(isChecked);
                CardView cardView = ((CardView)v.findViewById(R.id.cardViewCheque));

                if (isChecked) {
                    ((CardView)cardView).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                } else {
                    ((CardView)(cardView)).setCardBackgroundColor(Color.WHITE);
                }

                ((CheckBox)(cardView.findViewById(R.id.checkBox))).setChecked(isChecked);
            }
        });
        return new ChequeViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ChequeViewHolder viewHolder, int position) {
        // Binds text only: the amount is formatted from the item's value as a double,
        // fechaVencimiento is hidden, and the account label is looked up from the item's code;
        // card colour and checkbox state are not set here.
        viewHolder.importe.setText("Importe: $" + HelperApp.getFormatMonto(items.get(position).getImporte().doubleValue()));
        viewHolder.fechaVencimiento.setVisibility(View.GONE);
        viewHolder.numeroCheque.setText(new HelperApp(context).getCuentaFromCodigo(items.get(position).getCuentasc()));
    }
}

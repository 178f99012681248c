/*
 * Shows RetencionModel entries as cards with amount, certificate date, certificate number and type
 * label, and keeps at most one of them selected. Selection is held in two places: the model's
 * seleccionado flag, and each attached card's checkbox and background. The checkbox listener and
 * the card click both clear every model and every attached card before marking one. animateTo and
 * its helpers bring a private copy of the list in line with a new one, using remove, add and move
 * steps that each notify the RecyclerView.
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

import modelos.RetencionModel;

import viewholders.RetencionViewHolder;

public class RetencionAdapter extends RecyclerView.Adapter<RetencionViewHolder> {
    private List<RetencionModel> items;

    /**
     * The list is edited first, then the RecyclerView is notified. The index must be in range or
     * List.remove throws.
     */
    public RetencionModel removeItem(int position) {
        final RetencionModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, RetencionModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final RetencionModel model = items.remove(fromPosition);
        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Walks backward so removals never shift an index still to be visited.
     */
    private void applyAndAnimateRemovals(List<RetencionModel> newModels) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final RetencionModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<RetencionModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final RetencionModel model = newModels.get(i);
            if (!items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<RetencionModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final RetencionModel model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removals, then additions, then moves; each step relies on the one before it having run.
     */
    public void animateTo(List<RetencionModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public RetencionAdapter(List<RetencionModel> models) {
        // Only the list is copied: the models are shared with the caller, so selection flags set
        // here are visible through the caller's objects.
        items = new ArrayList<>(models);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RetencionViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_cardview_rete, viewGroup, false);

        // ESTA FUNCION QUITA EL CHECKEO DE OTROS CHECKBOX DEJANDO UNO SOLO SELECCIONADO
        final RetencionViewHolder viewHolder = new RetencionViewHolder(v);
        // getItemViewType returns the position, so the position parameter here is the item index
        // this holder was created for, and this listener keeps using it.
        viewHolder.seleccionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Clears every attached card and every model.
                for (RetencionModel item : items) {
                    item.setSeleccionado(false);
                }
                // v.getParent() is the RecyclerView only while the card is attached, so only
                // on-screen cards are reset here. Off-screen rows are cleared through the model
                // loop above.
                for(int ipos = 0; ipos < ((ViewGroup) v.getParent()).getChildCount(); ipos++) {
                    View view = ((ViewGroup) v.getParent()).getChildAt(ipos);
                    ((CardView) (view).findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
                    ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(false);
                }

                items.get(position).setSeleccionado(isChecked); // esto es el item aislado
                if(isChecked) {
                    ((CardView) viewHolder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                }else{
                    ((CardView) viewHolder.itemView.findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
                }

                CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cardViewRetenciones);
                CheckBox checkBox   =   (CheckBox) cardView.findViewById(R.id.checkBox);
                checkBox.setChecked(isChecked);
            }
        });
        // Consumes long presses, so they do nothing.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The new state is the inverse of the model's current flag. Tapping an unselected
                // card selects it; tapping the selected card leaves no card selected.
                boolean seleccionar_tarjeta =   true;

                if(!items.get(adapterPosition).isSeleccionado()) {
                    seleccionar_tarjeta =   true;
                }else{
                    seleccionar_tarjeta =   false;
                }

                for (RetencionModel item : items) {
                    item.setSeleccionado(false);
                }
                for(int ipos = 0; ipos < ((ViewGroup) v.getParent()).getChildCount(); ipos++) {
                    View view = ((ViewGroup) v.getParent()).getChildAt(ipos);
                    ((CardView) (view).findViewById(R.id.cardViewRetenciones)).setCardBackgroundColor(Color.WHITE);
                    ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(false);
                }

                items.get(adapterPosition).setSeleccionado(seleccionar_tarjeta); // esto es el item aislado

                // Here v is the tapped card, so the highlight and the checkbox change apply to it.
                CardView cardView = (CardView) v.findViewById(R.id.cardViewRetenciones);
                if(seleccionar_tarjeta) {
                    cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                }else{
                    cardView.setCardBackgroundColor(Color.WHITE);
                }

                CheckBox checkBox   =   (CheckBox) cardView.findViewById(R.id.checkBox);
                checkBox.setChecked(seleccionar_tarjeta);
            }
        });
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position is what lets onCreateViewHolder treat its viewType argument
        // as an item index.
        return position;
    }

    @Override
    public void onBindViewHolder(RetencionViewHolder viewHolder, int i) {
        viewHolder.importe.setText("Importe: $"+HelperApp.getFormatMonto(items.get(i).getImporteRetencion()));
        // String.valueOf turns a null date into the text "null".
        viewHolder.fechaCertificado.setText(String.format("Fecha Certificado: %s", String.valueOf(items.get(i).getFechaCertificado())));
        viewHolder.nroCertificado.setText(String.format("Nro. Certificado: %s", items.get(i).getNroCertificado()));
        // getTipoRetencion must parse to a number from 1 to 6: "1" maps to "Ret. Ingresos brutos"
        // and "6" to "Ret. DREI". Non-numeric text throws NumberFormatException, and numbers
        // outside the range throw ArrayIndexOutOfBoundsException.
        final String[] RETENCION    =   {"Ret. Ingresos brutos","Ret. I.V.A","Ret. Ganancias","Ret. SUSS","Otras","Ret. DREI"};
        final int pos   =   Integer.parseInt(items.get(i).getTipoRetencion());
        viewHolder.tipo.setText(String.format("%s", RETENCION[pos-1]));
    }

}

/*
 * Shows comprobantes as selectable cards and keeps their selection in step with a static
 * collection of company values held by ClienteGeneracionReciboActivity. A selection is accepted
 * only when that collection is empty or already holds the comprobante's company. The adapter keeps
 * its own copy of the list, and animateTo reshapes that copy into a new list through removals,
 * then insertions, then moves, each firing the matching notify call. When readonly is false, card
 * clicks and checkbox changes run the same accept-or-reject logic. The fromclick flag stops the
 * checkbox listener from repeating work the click handler has already done.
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
import android.widget.ImageView;

import rennovo.lf.ClienteGeneracionReciboActivity;
import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.ComprobanteModel;

import viewholders.ComprobanteViewHolder;

public class ComprobanteAdapter extends RecyclerView.Adapter<ComprobanteViewHolder> {

    /**
     * A new list object built from the constructor's list, so add, remove and move here do not
     * change the caller's list. The models themselves are shared.
     */
    private List<ComprobanteModel> items;
    private boolean readonly;
    private Context context;
    /**
     * True only while the click handler syncs the checkbox, so the checkbox listener ignores the
     * change that sync causes.
     */
    private boolean fromclick;

    public ComprobanteModel removeItem(int position) {
        final ComprobanteModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ComprobanteModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final ComprobanteModel model = items.remove(fromPosition);
        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Walks backwards so that removing index i never shifts the indices still to be visited.
     * Membership uses ComprobanteModel's equals.
     */
    private void applyAndAnimateRemovals(List<ComprobanteModel> newModels) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final ComprobanteModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing model at its index in the new list. Items may still be out of order
     * until the moves pass runs.
     */
    private void applyAndAnimateAdditions(List<ComprobanteModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ComprobanteModel model = newModels.get(i);
            if (!items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * From the last target position down, each model is moved from where it now sits to its index
     * in newModels. Models not found (indexOf returns -1) are skipped.
     */
    private void applyAndAnimateMovedItems(List<ComprobanteModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ComprobanteModel model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Order matters: removals leave only models that stay, additions bring the list up to the new
     * one, and the moves pass fixes the order. Example: [A,B,C] to [C,A] removes B to give [A,C],
     * adds nothing, then moves A from 0 to 1, giving [C,A].
     */
    public void animateTo(List<ComprobanteModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * oculta becomes readonly. When it is true, the checkbox is hidden, no listeners are attached,
     * and bind never tints selected cards.
     */
    public ComprobanteAdapter(Context context, List<ComprobanteModel> listComprobantes, boolean oculta, String empresa) {
        items = new ArrayList<>(listComprobantes);
        this.readonly = oculta;
        this.context = context;
        fromclick = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ComprobanteViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {

        // getItemViewType devuelve la posición, así que viewType es la posición del item
        final int posicion = viewType;
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_cardview_comprobante, viewGroup, false);

        final ComprobanteViewHolder viewHolder = new ComprobanteViewHolder(v);
        if (readonly) {
            viewHolder.seleccionado.setVisibility(View.GONE);

        } else {
            viewHolder.seleccionado.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The holder's adapter position is read when the event fires. NO_POSITION
                    // means the row has no current adapter position, so the event is dropped.
                    final int posicion = viewHolder.getAdapterPosition();
                    if (posicion == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if(!fromclick) {
                        CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cvComprobanteFactura);
                        // The selection is accepted when the shared collection is empty or already
                        // holds this comprobante's company, and the company is then added.
                        // Checking a comprobante of another company is undone and the card reset.
                        // Unchecking a contained company removes its value from the collection.
                        boolean sizezero = (ClienteGeneracionReciboActivity.mismamepresa.size() == 0);
                        boolean contains = ClienteGeneracionReciboActivity.mismamepresa.contains(items.get(posicion).getEmpresa());
                        if (b && (sizezero || contains)) {
                            items.get(posicion).seleccionado = true;
                            cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                            ClienteGeneracionReciboActivity.mismamepresa.add(items.get(posicion).getEmpresa());
                        } else if (b && !sizezero && !contains) {
                            // Rejected selection: the flag and checkbox are cleared again and
                            // HelperApp shows the company dialog.
                            items.get(posicion).seleccionado = false;
                            ((CheckBox) cardView.findViewById(R.id.checkBox)).setChecked(false);
                            cardView.setCardBackgroundColor(-1);
                            ClienteGeneracionReciboActivity.mismamepresa.remove(items.get(posicion).getEmpresa());
                            new HelperApp<>(context).showDialogEmpresa();
                        } else if (!b && !sizezero && contains) {
                            items.get(posicion).seleccionado = false;
                            cardView.setCardBackgroundColor(-1);
                            ClienteGeneracionReciboActivity.mismamepresa.remove(items.get(posicion).getEmpresa());
                        }
                    }
                }
            });

            // Long clicks are consumed and do nothing, so releasing after a long press does not
            // also fire the click.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int posicion = viewHolder.getAdapterPosition();
                    if (posicion == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CardView cardView = (CardView) v.findViewById(R.id.cvComprobanteFactura);
                    boolean sizezero = (ClienteGeneracionReciboActivity.mismamepresa.size() == 0);
                    boolean contains = ClienteGeneracionReciboActivity.mismamepresa.contains(items.get(posicion).getEmpresa());
                    // The flag is toggled first, and the branches test its new value, while
                    // sizezero and contains were read before any change. Example: with the
                    // collection holding only company X, clicking an unselected card of company Y
                    // sets the flag, finds Y not contained, and reverts it.
                    items.get(posicion).seleccionado = !items.get(posicion).seleccionado;
                    if (items.get(posicion).seleccionado && (sizezero || contains)) {
                        items.get(posicion).seleccionado = true;
                        cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                        ClienteGeneracionReciboActivity.mismamepresa.add(items.get(posicion).getEmpresa());
                    } else if (items.get(posicion).seleccionado && !sizezero && !contains) {
                        items.get(posicion).seleccionado = false;
                        ((CheckBox) cardView.findViewById(R.id.checkBox)).setChecked(false);
                        cardView.setCardBackgroundColor(-1);
                        ClienteGeneracionReciboActivity.mismamepresa.remove(items.get(posicion).getEmpresa());
                        new HelperApp<>(context).showDialogEmpresa();
                    } else if (!items.get(posicion).seleccionado && !sizezero && contains) {
                        items.get(posicion).seleccionado = false;
                        cardView.setCardBackgroundColor(-1);
                        ClienteGeneracionReciboActivity.mismamepresa.remove(items.get(posicion).getEmpresa());
                    }
                    // fromclick wraps setChecked, so the checkbox listener, which that call fires
                    // when the state changes, skips its own handling.
                    fromclick = true;
                    ((CheckBox) cardView.findViewById(R.id.checkBox)).setChecked(items.get(posicion).seleccionado);
                    fromclick = false;
                }
            });
        }

        return viewHolder;

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type. The listeners created in onCreateViewHolder
        // read the current adapter position when they run.
        return position;
    }

    @Override
    public void onBindViewHolder(final ComprobanteViewHolder viewHolder, int i) {

        // Shows the outstanding amount, importe minus importeParcial. For example, 1000 and 250
        // display 750, formatted by HelperApp.
        viewHolder.monto.setText("Importe: $" + HelperApp.getFormatMonto(items.get(i).importe.doubleValue() - items.get(i).importeParcial.doubleValue()));
        // Dates are printed from their toString text with every dash replaced by a slash.
        viewHolder.fecha.setText(String.format("Fecha: %s", items.get(i).fecha.toString().replace("-", "/")));
        viewHolder.fechaVencimiento.setText(String.format("Vencimiento:%s", items.get(i).fechaVencimieto.toString().replace("-", "/")));
        viewHolder.condicion.setText(String.format("Condición: %s", items.get(i).condicion.toString()));
        viewHolder.seleccionado.setChecked(items.get(i).seleccionado);
        viewHolder.nro.setText(String.format("%s | %s", items.get(i).formulario, items.get(i).nro.toString()));
        viewHolder.empresa.setText("Empresa: " + (items.get(i).empresa));
        CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cvComprobanteFactura);
        ImageView iv = (ImageView) cardView.findViewById(R.id.card_image_importante);
        ImageView logo = (ImageView) cardView.findViewById(R.id.card_image);

        // The importante icon is optional in the layout. Priority "1" shows it; anything else
        // makes it INVISIBLE, which keeps its space.
        if (iv != null) {
            if (items.get(i).getPrioridad().equals("1")) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }

        // Tipo "1" shows the mas icon and any other value shows the menos icon.
        if (items.get(i).getTipo().equals("1")) {
            logo.setImageResource(R.mipmap.mas);
        } else {
            logo.setImageResource(R.mipmap.menos);
        }

        // Only selected cards are tinted, and only when not read-only. Every other case resets to
        // -1, so a recycled card does not keep an old tint.
        if (items.get(i).seleccionado && !readonly) {
            cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
        } else {
            cardView.setCardBackgroundColor(-1);
        }


    }
}

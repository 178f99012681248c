/*
 * Binds a private copy of a ReciboModel list to RecyclerView cards. Each card shows the receipt
 * number, the formatted amount, the date and time, and a background color chosen by the model's
 * getEnable state. animateTo brings the copy in line with a new list through removeItem, addItem
 * and moveItem, and each of those edits the list and sends the matching notify call so the
 * RecyclerView can animate the change. A long press on a card, or a tap on its options view, opens
 * a ReciboDialogo whose option list depends on that same state.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dialogos.ReciboDialogo;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.ReciboModel;

import viewholders.ReciboViewHolder;

public class ReciboAdapter extends RecyclerView.Adapter<ReciboViewHolder> {
    private List<ReciboModel> items;
    private Context context;

    /**
     * Removes and returns the model at position, which must be in range or List.remove throws. The
     * list is changed before the notify call so the adapter's count and the RecyclerView's stay in
     * step.
     */
    public ReciboModel removeItem(int position) {
        final ReciboModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ReciboModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first shifts later items down, so toPosition is taken against the list without the
     * model, which is what a single notifyItemMoved describes.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ReciboModel model = items.remove(fromPosition);
        items.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Walks backward so removing index i never shifts an index still to be checked. Membership is
     * decided by the model's equals.
     */
    private void applyAndAnimateRemovals(List<ReciboModel> newModels) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final ReciboModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Runs after removals, so kept items already sit in the same relative order as in newModels,
     * and inserting each missing model at its target index i puts it in place.
     */
    private void applyAndAnimateAdditions(List<ReciboModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ReciboModel model = newModels.get(i);
            if (!items.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Last pass: walking from the end, each model is moved to its index in newModels. A model not
     * found in items gives -1 and is skipped.
     */
    private void applyAndAnimateMovedItems(List<ReciboModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ReciboModel model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The order matters: removals keep indices valid for the additions, and moves assume both are
     * done. Example: items [A,B,C] with models [C,A,D]: removal leaves [A,C], addition puts D at 2
     * giving [A,C,D], then the move pass moves A from 0 to 1, giving [C,A,D].
     */
    public void animateTo(List<ReciboModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public ReciboAdapter(List<ReciboModel> items, Context context) {
        // The list is copied, so the animate methods change only the adapter's own list, not the
        // caller's. The context is kept for loading the card image.
        this.items = new ArrayList<>(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so a holder is created for, and reused only by,
        // rows at the same index.
        return position;
    }

    @Override
    public ReciboViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_cardview_estandar, viewGroup, false);

        final ReciboViewHolder viewHolder = new ReciboViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ReciboViewHolder viewHolder, final int i) {
        // The listeners below read the holder's current adapter position when clicked, so they act
        // on the model that sits there at that moment.
        final int position = i;

        // A null receipt number is shown as the placeholder "(XXXX-XXXXXXXX)" instead of "null".
        final String numero = items.get(position).getNroRecibo() ==null ? "(XXXX-XXXXXXXX)" : items.get(position).getNroRecibo();
        final String name = "RECIBO" + " | " + numero;

        viewHolder.name.setText(name);
        // The total is converted to double and formatted by HelperApp.getFormatMonto after the "$"
        // prefix.
        viewHolder.number.setText("Importe: $" + HelperApp.getFormatMonto(items.get(position).getImorteTotal().doubleValue()));

        viewHolder.image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.recibo, null));

        viewHolder.descripcion.setVisibility(View.GONE);

        // Expects the date as "YYYY-MM-DD hh:mm:ss" text. The part before the space is reordered
        // to DD/MM/YYYY, and only hours and minutes are kept from the part after it. A value with
        // no space, or with fewer than three date parts, throws ArrayIndexOutOfBoundsException.
        final String[] dsplit = items.get(position).getFechaRecibo().split(" ");
        final String[] fechasplit = dsplit[0].split("-");
        final String fecha = fechasplit[2]+"/"+fechasplit[1]+"/"+fechasplit[0];
        final String[] hsplit = dsplit[1].split(":");
        final String hora   =   hsplit[0]+":"+hsplit[1];

        viewHolder.date.setText("Fecha: " + fecha + " | Hora: " + hora);

        final CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cardView);
        // States "0" and "2" share one color, while "1" and "3" each get their own. Any other
        // value leaves the card's background unchanged.
        switch (items.get(position).getEnable()) {
            case "0":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "2":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "3":
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
        }

        // The position is read again at press time. NO_POSITION means the row is being removed or
        // is not laid out yet, so nothing opens.
        viewHolder.itemView.setOnLongClickListener (new View.OnLongClickListener () {
            public boolean onLongClick (View v) {
                final int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                // The card's context must be an Activity, and the model must implement Parcelable,
                // or these casts throw ClassCastException.
                final Activity environment = (Activity) viewHolder.itemView.getContext();
                FragmentManager fragmentManager = environment.getFragmentManager();
                ReciboDialogo customDialogFragment = new ReciboDialogo();
                Bundle bundle = new Bundle();
                bundle.putString("id", items.get(position).getId());
                bundle.putString("fecha", items.get(position).getFechaRecibo());
                bundle.putParcelable("recibo", (Parcelable) items.get(position));

                String opciones;
                // The dialog receives the id, the full date string, the model itself and an option
                // list. "0" gives Editar, Detalle, Borrar; "1" gives only Detalle; "2" and "3" put
                // Enviar ahead of those three. Any other state opens no dialog.
                switch(items.get(position).getEnable()) {
                    case "0":
                        opciones = "Editar,Detalle,Borrar";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager,"Sample Fragment");
                        break;
                    case "1":
                        opciones = "Detalle";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager,"Sample Fragment");
                        break;
                    case "2":
                        opciones = "Enviar,Editar,Detalle,Borrar";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager,"Sample Fragment");
                        break;
                    case "3":
                        opciones = "Enviar,Editar,Detalle,Borrar";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager,"Sample Fragment");
                        break;
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // A tap on the options view opens the same dialog as a long press, with the same bundle
        // keys and option lists per state.
        viewHolder.opciones.setVisibility(View.VISIBLE);
        viewHolder.opciones.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                final int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final Activity environment = (Activity) viewHolder.itemView.getContext();
                FragmentManager fragmentManager = environment.getFragmentManager();
                ReciboDialogo customDialogFragment = new ReciboDialogo();

                Bundle bundle = new Bundle();
                bundle.putString("id", items.get(position).getId());
                bundle.putString("fecha", items.get(position).getFechaRecibo());
                bundle.putParcelable("recibo", (Parcelable) items.get(position));

                String opciones;
                switch (items.get(position).getEnable()) {
                    case "0":
                        opciones = "Editar,Detalle,Borrar";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager, "Sample Fragment");
                        break;
                    case "1":
                        opciones = "Detalle";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager, "Sample Fragment");
                        break;
                    case "2":
                        opciones = "Enviar,Editar,Detalle,Borrar";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager, "Sample Fragment");
                        break;
                    case "3":
                        opciones = "Enviar,Editar,Detalle,Borrar";
                        bundle.putStringArray("opciones", opciones.split(","));
                        customDialogFragment.setArguments(bundle);
                        customDialogFragment.show(fragmentManager, "Sample Fragment");
                        break;
                }
            }
        });

    }

}

/*
 * Binds each quote in the adapter's own copy of the list to a standard card: a title with the
 * number, the amount and item count, a date and a time cut from one stored timestamp, and a hidden
 * identifier text. The quote's getEnable code decides the card colour and the options offered.
 * Listeners are set on every bind and pass the row's current adapter position to showOpciones.
 * showOpciones drops NO_POSITION and opens PendingDialog with the quote as a Parcelable.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dialogos.PendingDialog;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.List;

import modelos.PresupuestoModel;

import viewholders.PendingViewHolder;

/**
 * Shows a client's quotes as cards. When fromreporte is true a tap on a card asks the activity
 * (through WizardConsultInterface) to copy that quote back; a long press or the options button
 * opens PendingDialog.
 */
public class PresupuestoAdapter extends GenericAdapter<PresupuestoModel, PendingViewHolder> {

    /**
     * Used to load the card image and, when fromreporte is set, cast to WizardConsultInterface on
     * a tap; the activity must implement PresupuestoAdapter.WizardConsultInterface, which is a
     * different type from PedidoAdapter's.
     */
    private Context context;
    private boolean fromreporte;

    /**
     * The base constructor copies items; the caller's later edits reach the list only through
     * animateTo.
     */
    public PresupuestoAdapter(List<PresupuestoModel> items, Context context, boolean fromreporte) {
        super(items);
        this.context = context;
        this.fromreporte = fromreporte;
    }

    @Override
    public PendingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_cardview_estandar, viewGroup, false);
        return new PendingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PendingViewHolder viewHolder, final int position) {
        final PresupuestoModel presupuesto = items.get(position);

        // The activity reads the number back by splitting the title on "| ".
        final String numero = presupuesto.getNroPresupuesto() == null || presupuesto.getNroPresupuesto().equals("") ? "(XXXX-XXXXXXXX)" : presupuesto.getNroPresupuesto();
        // A null or empty number shows the placeholder, while the identifier keeps the raw value,
        // so a null number becomes "null-" plus the date.
        viewHolder.name.setText("PRESUPUESTO | " + numero);

        // A null product array counts as zero; only exactly 1 prints "Item", so 0 gives "| 0
        // Items".
        int cantidad = presupuesto.getProductMinModel() == null ? 0 : presupuesto.getProductMinModel().length;
        // getTotalCost must be a numeric string, or Double.parseDouble throws
        // NumberFormatException.
        viewHolder.number.setText("Importe: $" + HelperApp.getFormatMonto(Double.parseDouble(presupuesto.getTotalCost()))
                + " | " + cantidad + (cantidad == 1 ? " Item" : " Items"));

        viewHolder.image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.presupuesto, null));
        viewHolder.descripcion.setVisibility(View.GONE);

        // The date is stored as "yyyy-MM-dd HH:mm:ss".
        viewHolder.date.setText("Fecha: " + HelperApp.chengeFormattDate(presupuesto.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy")
                + " | Hora: " + HelperApp.chengeFormattDate(presupuesto.getDate(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));

        // The activity finds the quote by this text (number and date joined by "-").
        viewHolder.identifier.setText(presupuesto.getNroPresupuesto() + "-" + presupuesto.getDate());

        // getEnable must not be null, since switching on a null String throws
        // NullPointerException; codes other than 0 to 3 set no colour here.
        final CardView cardView = (CardView) viewHolder.itemView.findViewById(R.id.cardView);
        // Same colours as the receipt cards: 0 and 2 yellow, 1 green, 3 (local only) red.
        switch (presupuesto.getEnable()) {
            case "0":
            case "2":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "3":
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
        }

        // Without fromreporte a plain tap has no listener.
        if (fromreporte) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WizardConsultInterface) context).onClickContent(viewHolder.itemView);
                }
            });
        }

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at press time, because animateTo may have moved the row
                // since binding; showOpciones rejects NO_POSITION.
                showOpciones(viewHolder, viewHolder.getAdapterPosition());
                // Consumes the long press so no normal click follows it.
                return true;
            }
        });

        viewHolder.opciones.setVisibility(View.VISIBLE);
        viewHolder.opciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOpciones(viewHolder, viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Options per state, as for receipts: 0 Editar,Detalle,Borrar; 1 Detalle; 2 and 3 also Enviar.
     * Any other state opens no dialog.
     */
    private void showOpciones(PendingViewHolder viewHolder, int position) {
        // NO_POSITION is -1, which would make items.get throw IndexOutOfBoundsException, so the
        // call returns first.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String opciones;
        switch (items.get(position).getEnable()) {
            case "0":
                opciones = "Editar,Detalle,Borrar";
                break;
            case "1":
                opciones = "Detalle";
                break;
            case "2":
            case "3":
                opciones = "Enviar,Editar,Detalle,Borrar";
                break;
            default:
                return;
        }
        // The card's context must be an Activity for this cast.
        FragmentManager fragmentManager = ((Activity) viewHolder.itemView.getContext()).getFragmentManager();
        PendingDialog dialogFragment = new PendingDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("presupuesto", items.get(position));
        // False tells PendingDialog to read the Parcelable under "presupuesto" instead of
        // "pedido".
        bundle.putBoolean("ispedido", false);
        // For example state "0" gives the array Editar, Detalle, Borrar.
        bundle.putStringArray("opciones", opciones.split(","));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, "Sample Fragment");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The hosting activity implements this and receives the tapped card view, not the quote model.
     */
    public interface WizardConsultInterface {
        void onClickContent(View view);
    }
}

/*
 * Lists expense records as cards showing a fixed icon, the expense number, amount, identifier and
 * a reformatted date and time. The card color is set by the record's enable state. A long press
 * opens GastoDialogo with the record and a list of actions chosen by that same state, so the color
 * and the offered actions follow one value. Rows come from GenericAdapter's items list, and the
 * Context passed in is used only to load the icon.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dialogos.GastoDialogo;

import rennovo.lf.R;

import java.util.List;

import modelos.ExpenseModel;

import viewholders.ExpenseViewHolder;

public class ExpenseAdapter extends GenericAdapter<ExpenseModel, ExpenseViewHolder> {

    Context context;

    public ExpenseAdapter(List<ExpenseModel> items, Context context) {
        super(items);
        this.context = context;
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cardview_estandar, parent, false);
        ExpenseViewHolder model = new ExpenseViewHolder(v);
        return model;
    }

    @Override
    public void onBindViewHolder(final ExpenseViewHolder holder, final int position) {
        holder.image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.gastos, null));
        holder.descripcion.setVisibility(View.GONE); //No se visualiza la descripción

        // A null or empty expense number is replaced by a placeholder mask, so the title never
        // reads blank.
        String nro = items.get(position).getNroGasto() != null && !items.get(position).getNroGasto().equals("") ? items.get(position).getNroGasto() : "(XXXX-XXXXXXXX)";
        holder.name.setText("GASTO | " + nro);
        holder.number.setText("Importe: $" + items.get(position).getMonto());
        holder.identifier.setText(items.get(position).getIdentificador());

        // Expects a date, one space, then a time whose hour and minute are separated by a colon. A
        // value missing the space or the colon makes the array indexing below throw.
        String s[] = items.get(position).getFechaGasto().split(" "); String ss[];
        //SEPARACIÓN DE LA FECHA SEGÚN "-" O "/" Y DE SU HORA.
        if (s[0].contains("-"))
            ss = s[0].split("-");
        else
            ss = s[0].split("/");

        // The date parts are reversed, so year-month-day (or the same order with slashes) becomes
        // day/month/year, and any seconds are dropped from the time.
        String dd = ss[2]+"/"+ss[1]+"/"+ss[0];
        String ss2[] = s[1].split(":");
        String hh = ss2[0]+":"+ss2[1];

        holder.date.setText("Fecha: " + dd + " | Hora: " + hh);

        CardView cardView = (CardView)holder.itemView.findViewById(R.id.cardView);
        // States 0 and 2 share one color, while 1 and 3 each have their own. Any other value sets
        // nothing, so a recycled card keeps the previous row's color.
        switch (items.get(position).getEnable()){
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

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The item view's context is cast to Activity to reach its FragmentManager, so the
                // list must be hosted directly by an Activity.
                FragmentManager fm = ((Activity) holder.itemView.getContext()).getFragmentManager();
                GastoDialogo dialogFragment = new GastoDialogo();
                Bundle args = new Bundle();
                args.putBoolean("gasto", true);
                args.putString("id", items.get(position).getId());
                args.putString("fecha", items.get(position).getDate());
                args.putParcelable("gasto", items.get(position));

                // State 1 offers only the detail view, and 0 adds editing and deletion. States 2
                // and 3 also offer sending. Any other state shows no dialog.
                switch (items.get(position).getEnable()) {
                    case "0":
                        args.putStringArray("opciones", "Editar,Detalle,Borrar".split(","));
                        dialogFragment.setArguments(args);
                        dialogFragment.show(fm, "Sample Fragment");
                        break;
                    case "1":
                        args.putStringArray("opciones", "Detalle".split(","));
                        dialogFragment.setArguments(args);
                        dialogFragment.show(fm, "Sample Fragment");
                        break;
                    case "2":
                        args.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar".split(","));
                        dialogFragment.setArguments(args);
                        dialogFragment.show(fm, "Sample Fragment");
                        break;
                    case "3":
                        args.putStringArray("opciones", "Enviar,Editar,Detalle,Borrar".split(","));
                        dialogFragment.setArguments(args);
                        dialogFragment.show(fm, "Sample Fragment");
                        break;
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

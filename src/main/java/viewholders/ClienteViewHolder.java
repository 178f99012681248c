/*
 * Caches the views of a customer card in a RecyclerView row. super(view) fills the shared
 * GenericViewHolder fields first. This constructor then resolves the price list, version, date,
 * amount, condition, coordinates, cuit and selection views by id. The three LinearLayout fields
 * are looked up as containers alongside those views.
 */
package viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import rennovo.lf.R;

public class ClienteViewHolder extends GenericViewHolder {
    public TextView listapre;
    public TextView version;
    public TextView card_fecha;
    public TextView card_importe;
    public LinearLayout li_listapre;
    public LinearLayout li_fechaimporte;
    public LinearLayout li_condicion;
    public CheckBox chkSelected;
    public TextView txtlistapre,txtversion;
    public TextView lat,lng;
    public TextView cuit;
    public TextView card_condicion;

    public ClienteViewHolder(View view) {
        super(view);
        // Each lookup returns null when the inflated layout lacks that id, so a binder must check
        // for null before using any field whose id a given row layout may omit.
        li_listapre=(LinearLayout)view.findViewById(R.id.li_listapr);
        li_fechaimporte=(LinearLayout)view.findViewById(R.id.li_fechaimporte);
        // The cast-free lookups rely on the generic findViewById to infer the field type; a view
        // of another type under the id throws ClassCastException at the assignment, as the
        // explicit casts do.
        li_condicion= view.findViewById(R.id.li_condicion);
        listapre=(TextView) view.findViewById(R.id.card_listapre);
        version=(TextView) view.findViewById(R.id.card_version);
        card_fecha=(TextView) view.findViewById(R.id.card_fecha);
        card_importe=(TextView)view.findViewById(R.id.card_importe);
        chkSelected =(CheckBox)view.findViewById(R.id.chkSelected);
        txtlistapre = view.findViewById(R.id.txtlistapre);
        txtversion = view.findViewById(R.id.txtversion);
        lat = view.findViewById(R.id.lat);
        lng = view.findViewById(R.id.lng);
        cuit = view.findViewById(R.id.cuit);
        card_condicion = view.findViewById(R.id.card_condicion);
    }
}

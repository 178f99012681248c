/*
 * Holds the editable inputs of one address row (street, locality, province, country and cc) plus
 * add and remove icons, each found by id in the row passed to the constructor.
 */
package viewholders;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import rennovo.lf.R;

public class DomicilioViewHolder extends GenericViewHolder {

    public EditText domicilio;
    public EditText localidad;
    public EditText pais;
    /**
     * Province is an AutoCompleteTextView, so the prov id must resolve to that type or the
     * assignment throws ClassCastException.
     */
    public AutoCompleteTextView provincia;
    public EditText cc;
    public ImageView add;
    public ImageView remove;

    public DomicilioViewHolder(View view) {
        super(view);
        domicilio = view.findViewById(R.id.dom);
        localidad = view.findViewById(R.id.loc);
        provincia = view.findViewById(R.id.prov);
        pais = view.findViewById(R.id.pais);
        cc = view.findViewById(R.id.cc);
        add = view.findViewById(R.id.add);
        remove = view.findViewById(R.id.remove);
    }
}

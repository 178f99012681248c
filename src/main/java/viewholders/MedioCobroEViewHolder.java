/*
 * Holds the editor for one payment method entry: a type spinner, icon, active switch and
 * identifier, then company, business name, name, surname, phone, mail, cuit, dni and clave inputs,
 * a verclave icon and a save button. It extends RecyclerView.ViewHolder directly, so none of
 * GenericViewHolder's card fields exist here. TextInputLayout wrappers are kept for six inputs;
 * telefono, mail and clave have no wrapper field.
 */
package viewholders;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import rennovo.lf.R;

public class MedioCobroEViewHolder extends RecyclerView.ViewHolder {
    public Spinner tipo;
    public ImageView image;
    public SwitchCompat activo;
    public TextView identificador;

    public EditText nombre_empresa;
    public EditText razon_social;
    public EditText nombre;
    public EditText apellido;
    public EditText telefono;
    /**
     * mail is an AutoCompleteTextView, so the mail id must resolve to that type or a subclass, or
     * the assignment throws ClassCastException.
     */
    public AutoCompleteTextView mail;
    public EditText cuit;
    public EditText dni;
    public EditText clave;
    /**
     * Only stored here; this holder attaches no listener to verclave or btnsave, so any handling
     * has to be set by whoever binds the row.
     */
    public ImageView verclave;
    public Button btnsave;

    public TextInputLayout input_nombre_empresa;
    public TextInputLayout input_razon_social;
    public TextInputLayout input_nombre;
    public TextInputLayout input_apellido;
    public TextInputLayout input_cuit;
    public TextInputLayout input_dni;

    public MedioCobroEViewHolder(View view) {
        super(view);
        this.tipo = (Spinner) view.findViewById(R.id.tipo);
        // The icon comes from id image, not card_image as in GenericViewHolder, so the row layout
        // must name its icon image.
        this.image = (ImageView) view.findViewById(R.id.image);

        this.activo = (SwitchCompat) view.findViewById(R.id.activo);
        this.identificador = (TextView) view.findViewById(R.id.identificador);

        this.nombre_empresa = view.findViewById(R.id.nombre_empresa);
        this.razon_social = view.findViewById(R.id.razon_social);
        this.nombre = view.findViewById(R.id.nombre);
        this.apellido = view.findViewById(R.id.apellido);
        this.telefono = view.findViewById(R.id.telefono);
        this.mail = view.findViewById(R.id.mail);
        this.cuit = view.findViewById(R.id.cuit);
        this.dni = view.findViewById(R.id.dni);
        this.clave = view.findViewById(R.id.clave);
        this.verclave = view.findViewById(R.id.verclave);
        this.btnsave = view.findViewById(R.id.btnsave);

        // The wrappers are looked up separately from their inputs; any state set on a wrapper does
        // not reach the EditText through these fields.
        this.input_nombre_empresa = view.findViewById(R.id.input_nombre_empresa);
        this.input_razon_social = view.findViewById(R.id.input_razon_social);
        this.input_nombre = view.findViewById(R.id.input_nombre);
        this.input_apellido = view.findViewById(R.id.input_apellido);
        this.input_cuit = view.findViewById(R.id.input_cuit);
        this.input_dni = view.findViewById(R.id.input_dni);

    }
}

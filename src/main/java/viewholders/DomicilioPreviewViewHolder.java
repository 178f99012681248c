/*
 * Holds a read-only address preview card: the name, code, locality and province values, each value
 * except the name paired with a txt label view.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rennovo.lf.R;

public class DomicilioPreviewViewHolder extends GenericViewHolder {
    public ImageView card_image;
    public TextView card_nombre;
    public TextView card_codigo,txtcodigo;
    public TextView card_localidad,txtlocalidad;
    public TextView card_provincia,txtprovincia;
    public DomicilioPreviewViewHolder(View view) {
        super(view);
        // This repeats the base class lookup of card_image, so card_image and the inherited image
        // field point to the same ImageView.
        this.card_image=(ImageView)view.findViewById(R.id.card_image);
        card_nombre = (TextView)view.findViewById(R.id.card_nombre);
        card_codigo = (TextView)view.findViewById(R.id.card_codigo);
        card_localidad=(TextView)view.findViewById(R.id.card_localidad);
        card_provincia=(TextView)view.findViewById(R.id.card_provincia);
        txtcodigo= view.findViewById(R.id.txtcodigo);
        txtlocalidad=view.findViewById(R.id.txtlocalidad);
        txtprovincia=view.findViewById(R.id.txtprovincia);
    }
}

/*
 * Base RecyclerView holder for card rows. Its constructor looks up the common card widgets once
 * per inflated view, so adapters reuse them on every bind without searching again. These are the
 * image, title, description, number, date, identifier, idweb, the options button and the content
 * container. Subclasses call it through super(view) before their own lookups.
 */
package viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rennovo.lf.R;

public class GenericViewHolder extends RecyclerView.ViewHolder {

    public TextView number;
    public TextView name;
    public TextView descripcion;
    public TextView date;
    public TextView identifier;
    public TextView idweb;
    public ImageView image;
    public ImageButton opciones;
    public RelativeLayout rel_content;

    public GenericViewHolder(View view) {
        super(view);
        // findViewById returns null for any id the inflated layout does not contain, so each field
        // is non-null only for card layouts that include the matching view.
        this.image = (ImageView)view.findViewById(R.id.card_image);
        this.name = (TextView)view.findViewById(R.id.card_title);
        this.descripcion = (TextView)view.findViewById(R.id.card_description);
        this.number = (TextView)view.findViewById(R.id.card_number);
        this.date = (TextView)view.findViewById(R.id.card_date);
        this.identifier = (TextView)view.findViewById(R.id.identificador);
        this.idweb = view.findViewById(R.id.idweb);
       this.opciones =view.findViewById(R.id.opciones);
       this.rel_content =view.findViewById(R.id.rel_content);
    }

}

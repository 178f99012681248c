/*
 * Gallery item holder that adds no views and exposes only GenericViewHolder's shared card fields.
 */
package viewholders;

import android.view.View;

public class GaleriaViewHolder extends GenericViewHolder{
    public GaleriaViewHolder(View view) {
        super(view);
    }
}

/*
 * Shows a list of bitmaps with one image per row. Each holder is inflated from layout_imagen, and
 * binding sets the bitmap at that position into its image view.
 */
package adaptadores;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rennovo.lf.R;

import java.util.ArrayList;
import java.util.List;

import viewholders.GaleriaViewHolder;

public class GaleriaAdapter extends RecyclerView.Adapter<GaleriaViewHolder> {

    private List<Bitmap> items;

    public GaleriaAdapter(List<Bitmap> items) {
        // The incoming list is copied, so later changes to the caller's list don't reach the
        // adapter.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GaleriaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_imagen, viewGroup, false);
        GaleriaViewHolder imageViewHolder = new GaleriaViewHolder(v);
        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(GaleriaViewHolder GaleriaViewHolder, int i) {
        GaleriaViewHolder.image.setImageBitmap(items.get(i));
    }


}

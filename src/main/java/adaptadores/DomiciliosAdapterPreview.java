/*
 * Shows a read-only summary of delivery addresses, each card with a round numbered badge and its
 * address, code, locality and province. The badge font size is measured from the screen when a
 * card is created and kept in a field that later binds read. The first row has its own view type,
 * so its holders are never reused for other rows. Rows after the first get smaller text and a blue
 * accent on their details.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import rennovo.lf.R;

import java.util.List;

import modelos.DomicilioEntregaModel;

import viewholders.DomicilioPreviewViewHolder;

public class DomiciliosAdapterPreview extends GenericAdapter<DomicilioEntregaModel, DomicilioPreviewViewHolder>{

    private Context context;
    /**
     * Badge font size is 3% of the longer screen side: 1920 wide by 1080 high gives 1920*3/100 =
     * 57. It is set in onCreateViewHolder and read in onBindViewHolder.
     */
    private int pixels;
    private int color = Color.BLACK;

    public DomiciliosAdapterPreview(List<DomicilioEntregaModel> items) {
        super(items);
    }

    @Override
    public DomicilioPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_domicilio_entrega, parent, false);

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;

            int px = deviceWidth > deviceHeight ? deviceWidth : deviceHeight;
            pixels = (px * 3) / 100;
        } catch (Exception e) {
            // Any failure while measuring the display falls back to a fixed size of 45.
            pixels = 45;
        }

        DomicilioPreviewViewHolder model = new DomicilioPreviewViewHolder(v);
        return model;
    }

    @Override
    public void onBindViewHolder(final DomicilioPreviewViewHolder holder, final int position) {
        holder.card_nombre.setText(items.get(position).getDomicilio());
        holder.card_codigo.setText(items.get(position).getCc());
        holder.card_localidad.setText(items.get(position).getLocaliadad());
        holder.card_provincia.setText(items.get(position).getProvincia());

        try {
            // The badge shows the 1-based row number, so position 0 displays 1. A failed build is
            // ignored, and the image view keeps whatever it showed before.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(pixels)
                    .toUpperCase()
                    .endConfig()
                    .buildRound(String.valueOf(position + 1), color);
            holder.card_image.setImageDrawable(drawable);
        } catch (Exception e) {

        }

        // Only rows after the first are restyled. Because the first row has its own view type,
        // these changes never reach it through recycling.
        if (position != 0) {
            holder.card_nombre.setTextSize(12);
            changeview(holder.txtcodigo);
            changeview(holder.card_codigo);
            changeview(holder.txtlocalidad);
            changeview(holder.card_localidad);
            changeview(holder.txtprovincia);
            changeview(holder.card_provincia);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 1 for the first row and 0 for every other row, keeping the first row's
        // holders apart from the restyled ones.
        return position == 0 ? 1 : 0;
    }

    public void changeview(TextView txt) {
        txt.setTextSize(12);
        txt.setTextColor(context.getResources().getColor(R.color.holo_blue_light));
    }
}

/*
 * Shows suppliers in a RecyclerView using the client card layout. Each row gets a round two-letter
 * avatar, an "identificador | name" title, the number, and an address and location line.
 * onCreateViewHolder stores the context and sizes the avatar font from the screen;
 * onBindViewHolder then fills the card from the ProveedorModel at that position.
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
import com.amulyakhare.textdrawable.util.ColorGenerator;

import rennovo.lf.R;

import java.util.List;

import modelos.ProveedorModel;

import viewholders.ClienteViewHolder;

public class ProveedorAdapter extends GenericAdapter<ProveedorModel, ClienteViewHolder> {

    public Context context;
    /**
     * Avatar font size, recomputed on each onCreateViewHolder call and shared by all later binds.
     */
    private int pixels;
    public ProveedorAdapter(List<ProveedorModel> items) {
        super(items);
    }

    @Override
    public ClienteViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        context = parent.getContext();

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager windowmanager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
            int deviceWidth = displaymetrics.widthPixels;
            int deviceHeight = displaymetrics.heightPixels;
            // The larger screen side is used; for example, 1920×1080 gives 1920 × 3 / 100 = 57
            // pixels. Any failure falls back to 45.
            int minorValue = deviceWidth > deviceHeight ? deviceWidth : deviceHeight;
            pixels =minorValue*3/100;
        }catch (Exception e){
            pixels = 45;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_client, parent, false);
        ClienteViewHolder vh = new ClienteViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ClienteViewHolder holder, final int position) {

        // A null name, or one shorter than two characters, throws in substring, and the item's
        // image resource is shown instead.
        try {
            String str= items.get(position).getName();
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // A new random color is picked on every bind, so a row's avatar color can change when
            // it is rebound.
            int color = generator.getRandomColor();

            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(pixels)
                    .toUpperCase()
                    .endConfig()
                    .buildRound(str.substring(0, 2), color);

            holder.image.setImageDrawable(drawable);
        } catch (Exception e) {
            holder.image.setImageResource(items.get(position).getImage());
        }

        holder.name.setText(items.get(position).getIdentificador() + " | " + items.get(position).getName());
        holder.number.setText(String.valueOf(items.get(position).getNumber()));
        holder.identifier.setText(items.get(position).getIdentificador());
        String location = items.get(position).getLocation();
        String address = items.get(position).getAddress();
        String y = "";

        // The separator appears only when both parts are non-empty. A null part is shown below
        // as empty text.
        if (location != null && address != null) {
            if (!location.isEmpty() && !address.isEmpty()) {
                y = " | ";
            }
        }

        holder.descripcion.setText((address != null ? address : "") + y + (location != null ? location : ""));
        ((TextView)holder.itemView.findViewById(R.id.txtlistapre)).setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Lists ClienteModel entries for a SimpleListDialog, each with a round two-letter avatar, code,
 * name, address and a checkbox. Checked clients are kept in the listaclientes list passed in,
 * which the adapter edits in place and returns from getItemsCheckeds, so the caller sees
 * selections with no copy. onCreateViewHolder sets the avatar size from the screen, and
 * onBindViewHolder then uses it.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import dialogos.SimpleListDialog;

import rennovo.lf.R;

import java.util.List;

import modelos.ClienteModel;

import viewholders.ClienteViewHolder;

public class SimpleListAdapter extends GenericAdapter<ClienteModel, ClienteViewHolder> {
    public Context context;
    private ViewGroup parent;
    private List<ClienteModel> lista_checkeds;
    private SimpleListDialog dialog;

    public SimpleListAdapter(SimpleListDialog dialog,List<ClienteModel> items, List<ClienteModel> listaclientes) {
        super(items);
        this.dialog =   dialog;
        lista_checkeds  =   listaclientes;
    }

    /**
     * Base size in pixels, set in onCreateViewHolder and read during binding. The avatar side is
     * three times this value and its font size equals it.
     */
    private int pixels;

    @Override
    public ClienteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        parent  =   viewGroup;
        context = parent.getContext();

        try { // ESTA PARTE SE USA SOLO PARA DETERMINAR LAS MEDIDAS DE LA PANTALLA
            DisplayMetrics displayMetrics   =   new DisplayMetrics();
            WindowManager windowmanager     =   (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);

            int deviceWidth     =   displayMetrics.widthPixels;
            int deviceHeight    =   displayMetrics.heightPixels;

            if(deviceWidth>deviceHeight){
                pixels  =   deviceWidth;
            }else{
                pixels  =   deviceHeight;
            }

            // Two percent of the longer screen side, so a 1920-pixel side gives 38 and a 114-pixel
            // avatar.
            pixels  =   (pixels * 2)/100;
        }catch(Exception e){
            // If reading the display metrics throws, 45 is used instead.
            pixels  =   45;
        }

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_client, viewGroup, false);
        return new ClienteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ClienteViewHolder viewHolder, final int i) {

        //LLenar el CardView con la información del objeto
        viewHolder.image.getLayoutParams().width = pixels *3;
        viewHolder.image.getLayoutParams().height= pixels *3;
        try {
            // The avatar shows the first two characters of the name on a color picked at random at
            // every bind. A null name, or one shorter than two characters, throws, and the catch
            // shows the model's image resource instead.
            String str = items.get(i).getName();
            ColorGenerator generator = ColorGenerator.MATERIAL;
            int color = generator.getRandomColor();
            TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(pixels).toUpperCase().endConfig().buildRound(str.substring(0, 2), color);
            viewHolder.image.setImageDrawable(drawable);
        }catch(Exception e){
            viewHolder.image.setImageResource(items.get(i).getImage());
        }

        // The code shown is idweb unless that is the empty string, in which case identificador is
        // used.
        String nombre = ((items.get(i).getIdweb().equals("") ? items.get(i).getIdentificador() : items.get(i).getIdweb() ) + " | " + items.get(i).getName());

        viewHolder.name.setText(nombre);
        viewHolder.name.setTextSize(12.0F);
        viewHolder.number.setText(String.valueOf(items.get(i).getNumber()));
        viewHolder.number.setTextSize(10.0F);
        viewHolder.identifier.setText(items.get(i).getIdentificador());
        viewHolder.idweb.setText(items.get(i).getIdweb());

        String localidad    =   items.get(i).getLocation();
        String direccion    =   items.get(i).getAddress();
        String coma =   "";
        viewHolder.li_condicion.setVisibility(View.GONE);

        // The separator is added only when both address and location are non-empty.
        if(localidad != null && direccion != null && !localidad.isEmpty() && !direccion.isEmpty()) {
            coma = " | ";
        }

        viewHolder.descripcion.setText(direccion+coma+localidad);
        viewHolder.descripcion.setTextSize(10.0F);

        viewHolder.li_listapre.setVisibility(View.GONE);
        viewHolder.chkSelected.setVisibility(View.VISIBLE);

        // Checked state is read from the shared list on every bind, so a recycled row never keeps
        // another client's checkbox. contains uses the model's equals.
        if(lista_checkeds.contains(items.get(i))){
            viewHolder.chkSelected.setChecked(true);
        }else{
            viewHolder.chkSelected.setChecked(false);
        }

        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posicion = viewHolder.getAdapterPosition();
                if (posicion == RecyclerView.NO_POSITION) {
                    return;
                }
                CheckBox cb =   (CheckBox) v;
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. After each change, the dialog's setAllCheckeds(false) is called.
                if(cb.isChecked()){
                    lista_checkeds.add(items.get(posicion));
                }else{
                    lista_checkeds.remove(items.get(posicion));
                }
                dialog.setAllCheckeds(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the same list instance passed to the constructor, not a copy.
     */
    public List<ClienteModel> getItemsCheckeds(){
        return lista_checkeds;
    }

}

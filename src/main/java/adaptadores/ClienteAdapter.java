/*
 * Binds client records into card rows of a RecyclerView list. onCreateViewHolder inflates the card
 * layout and works out a font size from the screen. onBindViewHolder fills each card from the item
 * at that position in the inherited items list, and uses DatabaseHelper to turn the
 * tipo-responsable code into a label. Each client's enable code tints the card and, when the
 * consulta flag is false, picks which actions the long-press ClienteDialog offers; with consulta
 * true the dialog gets one fixed option instead. getClientItem looks a client up by identifier in
 * the same list.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import dialogos.ClienteDialog;

import rennovo.lf.R;

import helper.DatabaseHelper;

import java.util.List;

import modelos.ClienteModel;

import viewholders.ClienteViewHolder;

public class ClienteAdapter extends GenericAdapter<ClienteModel, ClienteViewHolder> {

    /**
     * Context, parent and databaseHelper are set in onCreateViewHolder, and onBindViewHolder reads
     * databaseHelper. This relies on RecyclerView creating a holder before it binds one.
     */
    public Context context;
    private ViewGroup parent;
    private DatabaseHelper databaseHelper;
    private boolean consulta;
    /**
     * Font sizes in pixels for the initials drawable, recomputed on every onCreateViewHolder call
     * from the longer side of the screen.
     */
    private int pixels, pixels2;

    /**
     * consulta selects the long-press behaviour: true gives the delivery-address option, false
     * gives options chosen by the client's enable code.
     */
    public ClienteAdapter(List<ClienteModel> myDataset, boolean consulta) {
        super(myDataset);
        this.consulta = consulta;
    }


    @Override
    public ClienteViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        this.parent = parent;
        context = parent.getContext();
        databaseHelper = DatabaseHelper.getInstance(context);

        //Para Textdrawable tamaño letras dependiendo tamaño monitor
        try {
            // Scaling from the longer screen side gives the same size in portrait and landscape.
            // For a 1080x1920 screen, pixels_w is 1920, pixels is 1920*3/100 = 57 (integer
            // division drops the .6) and pixels2 is 1920*3/120 = 48.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;
            int pixels_w = (deviceHeight > deviceWidth) ? deviceHeight : deviceWidth;
            pixels = pixels_w * 3 / 100;
            pixels2 = pixels_w * 3 / 120;
        } catch (Exception e) {
            // Fixed sizes are used when the window service or the metrics lookup throws.
            pixels = 45;
            pixels2 = 30;
        }


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_client, parent, false);

        ClienteViewHolder vh = new ClienteViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ClienteViewHolder holder, final int position) {

        try {

            // The initials are the first two characters of the name. A null name, or one shorter
            // than two characters, throws inside this try, and the catch shows the model's image
            // resource instead.
            String clientName = items.get(position).getName();

            ColorGenerator generator = ColorGenerator.MATERIAL;
            // A random Material color is picked on each bind, so a client's circle can change
            // color when its row is bound again.
            int color = generator.getRandomColor();


            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(pixels)
                    .toUpperCase()
                    .endConfig()
                    .buildRound(clientName.substring(0, 2), color);

            holder.image.setImageDrawable(drawable);

        } catch (Exception e) {
            holder.image.setImageResource(items.get(position).getImage());
        }


        // Reemplazo datos del cliente en el layout
        if (items.get(position).getCuit().equals("")){
            holder.cuit.setVisibility(View.GONE);
        }else {
            holder.cuit.setVisibility(View.VISIBLE);
            // Empty CUIT hides the field with GONE, which also frees its space in the card; any
            // other value is shown, possibly reformatted.
            String aux = items.get(position).getCuit();
            // A CUIT without dashes is split into the first two characters, the middle, and the
            // last character, so "20123456789" becomes "20-12345678-9". Values shorter than three
            // characters make substring throw; the stack trace is printed and the raw value is
            // shown.
            if (!aux.contains("-")){
                try {
                    aux = ( aux.substring(0,2)+"-"+aux.substring(2,aux.length()-1)+"-"+aux.substring(aux.length()-1,aux.length()) );
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            holder.cuit.setText(aux);
        }

       // The client's tipo-responsable code is resolved to a label through the database. An empty
       // label hides the condition view; any other label is shown after a " | " separator.
       String cond = databaseHelper.getTipoResponsable(items.get(position).getTipoResponsable());
       if (cond.equals("")){
           holder.card_condicion.setVisibility(View.GONE);
       }else {
           holder.card_condicion.setVisibility(View.VISIBLE);
           holder.card_condicion.setText(" | "+cond);
       }
        holder.lat.setText(items.get(position).getLat());
        holder.lng.setText(items.get(position).getLng());
        // The title uses idweb when it is set and falls back to identificador. For example, idweb
        // "" with identificador "15" and name "Norte" gives "15 | Norte".
        holder.name.setText((items.get(position).getIdweb().equals("") ? items.get(position).getIdentificador() : items.get(position).getIdweb()) + " | " + items.get(position).getName());
        holder.number.setText(String.valueOf(items.get(position).getNumber()));
        holder.identifier.setText(items.get(position).getIdentificador());
        holder.idweb.setText(items.get(position).getIdweb());

        String location = items.get(position).getLocation();
        String address = items.get(position).getAddress();
        // A space is appended here, so the emptiness check below has to trim it off again; the
        // text shown still carries the trailing space.
        String listapre = items.get(position).getListaPre()+" ";
        String version = items.get(position).getVersion();

        // The separator is added only when both parts are non-empty, so a client with just an
        // address shows the address alone.
        String separator = (location != null && address != null && !location.isEmpty() && !address.isEmpty()) ? " | " : "";
        holder.descripcion.setText(address + separator + location);


        if (listapre.trim().isEmpty()){
            holder.li_listapre.setVisibility(View.GONE);
        }else {
            holder.li_listapre.setVisibility(View.VISIBLE);
            holder.listapre.setText(listapre);
            holder.version.setText(version);
        }

        CardView cardView = (CardView)holder.itemView.findViewById(R.id.cardView);
        // The card tint follows the enable code. "" resets to the -1 color, "0" and "2" share one
        // color, and "1" and "3" each have their own. Any other value leaves the background the
        // view already had.
        switch (items.get(position).getEnable()) {
            case "":
                cardView.setCardBackgroundColor(-1);
                break;
            case "0":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "1":
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "2":
                cardView.setCardBackgroundColor(Color.parseColor("#FFFF8D"));
                break;
            case "3":
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
            default:
                break;
        }

        // pos is captured at bind time, so the listener reads whatever item sits at that index
        // when the long press happens.
        final int pos = position;
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The view's context is cast to Activity to reach its FragmentManager. The dialog
                // receives the client as a Parcelable plus the consulta flag; the flag starts
                // false and is overwritten with true in consulta mode.
                FragmentManager fm = ((Activity) holder.itemView.getContext()).getFragmentManager();
                ClienteDialog dialogFragment = new ClienteDialog();
                Bundle args = new Bundle();
                args.putParcelable("cliente", items.get(pos));
                args.putBoolean("consulta", false);


                if (consulta) {
                    args.putStringArray("opciones", "Ver Domicilios de Entrega".split(","));
                    args.putBoolean("consulta", true);
                    dialogFragment.setArguments(args);
                    dialogFragment.show(fm, "Sample Fragment");

                } else {
                    // Codes "0" to "2" offer only Editar, "3" offers Enviar, Editar and Borrar,
                    // and any other code shows no dialog.
                    switch (items.get(pos).getEnable()) {
                        case "0":
                            args.putStringArray("opciones", "Editar".split(","));
                            dialogFragment.setArguments(args);
                            dialogFragment.show(fm, "Sample Fragment");
                            break;
                        case "1":
                            args.putStringArray("opciones", "Editar".split(","));
                            dialogFragment.setArguments(args);
                            dialogFragment.show(fm, "Sample Fragment");
                            break;
                        case "2":
                            args.putStringArray("opciones", "Editar".split(","));
                            dialogFragment.setArguments(args);
                            dialogFragment.show(fm, "Sample Fragment");
                            break;
                        case "3":
                            args.putStringArray("opciones", "Enviar,Editar,Borrar".split(","));
                            dialogFragment.setArguments(args);
                            dialogFragment.show(fm, "Sample Fragment");
                            break;
                        default:
                            break;

                    }
                }

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear search that returns the first client whose identificador equals the argument, or null
     * when none matches or the list is empty.
     */
    public ClienteModel getClientItem(String identifier) {
        ClienteModel item = null;
        for (ClienteModel i : items) {
            if (i.getIdentificador().equals(identifier)) {
                item = i;
                break;
            }
        }
        return item;
    }

}

/*
 * Shows a mixed list of receipts, quotes, orders and expenses as cards, telling the four kinds
 * apart with instanceof checks. onCreateViewHolder stores the context, builds a HelperApp and
 * sizes the avatar font from the screen. onBindViewHolder depends on those fields. For each item
 * it builds a title, a customer or cost-centre line, a date line, an amount line, a round
 * two-letter avatar and a card background taken from the item's enable code. A long press on the
 * card, or a tap on the options view, opens that item's dialog. The item goes in as a parcelable,
 * with an option list that depends on the same enable code.
 */
package adaptadores;

import android.app.Activity;
import android.app.DialogFragment;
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

import dialogos.GastoDialogo;
import dialogos.PendingDialog;
import dialogos.ReciboDialogo;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.List;

import modelos.ClienteModel;
import modelos.ExpenseModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;

import viewholders.ClienteViewHolder;

/**
 * Items are held as Object, so the bind method and both listeners check the concrete model type
 * again each time. An item of any other type binds with empty texts, a "$" amount and a white
 * card.
 */
public class ActividadesAdapter extends GenericAdapter<Object,ClienteViewHolder> {

    public ActividadesAdapter(List<Object> items) {
        super(items);
    }
    /**
     * Set in onCreateViewHolder; the bind method uses it to turn an expense's cost-centre value
     * into the text shown.
     */
    private HelperApp helperApp;
    public Context context;
    /**
     * Avatar font size, set in onCreateViewHolder, so it has a value before the first bind.
     */
    private int pixels;
    /**
     * Enable code of the item being bound. The bind method resets it to empty first, so an item
     * that sets no code gets a white card.
     */
    private String enabled;

    @Override
    public ClienteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored so the bind method can read colour resources without a parent view.
        context = parent.getContext();
        enabled = "";
        helperApp = new HelperApp(context);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;
            // The longer side is used, so the size is the same in both orientations. The size is
            // 3% of that side: a 1920 x 1080 screen gives 1920*3/100 = 57 px.
            int squareMeasure = deviceWidth > deviceHeight ? deviceWidth : deviceHeight;
            pixels = (squareMeasure * 3) / 100;
        } catch (Exception e) {
            // Any failure while reading the display metrics falls back to a fixed 45 px font.
            pixels = 45;
        }
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_client, parent, false);
        ClienteViewHolder pvh = new ClienteViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final ClienteViewHolder holder,final int position) {
        String txtnombre = "";
        String txtcliente = "";
        String txtfecha = "";
        String txtimporte = "$";
        String identificador = "";
        enabled = "";
        // Holders are reused, so the list and condition sections are hidden on every bind and only
        // the date/amount section is shown.
        holder.li_listapre.setVisibility(View.GONE);
        holder.li_condicion.setVisibility(View.GONE);
        holder.li_fechaimporte.setVisibility(View.VISIBLE);
        // Default avatar colour. Orders never change it, so their avatar stays black.
        int color = Color.BLACK;
        if (items.get(position) instanceof ReciboModel) {
            ReciboModel recibo = (ReciboModel) items.get(position);
            ClienteModel cliente = recibo.getCliente();
            // A null receipt number shows the placeholder "(XXXX-XXXXXXXX)" instead.
            txtnombre = "RECIBO | " + (recibo.getNroRecibo() == null ? "(XXXX-XXXXXXXX)" : recibo.getNroRecibo());
            // The customer's identificador is shown unless it is empty, in which case idweb is
            // shown.
            txtcliente = "Cliente: " + (cliente.getIdentificador().equals("")? cliente.getIdweb():cliente.getIdentificador()) +" | "+ cliente.getName();
            txtfecha = HelperApp.chengeFormattDate(recibo.getFechaRecibo(), "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy") +" | Hora: " + HelperApp.chengeFormattDate(recibo.getFechaRecibo(), "dd-MM-yyyy HH:mm:ss", "HH:mm");
            String txtimporte1 = HelperApp.getFormatMonto(recibo.getImorteTotal());
            // "$" is prefixed, and ",00" is appended when the formatted amount has no comma. For
            // example, a formatted "1500" is shown as "$1500,00".
            txtimporte = "$".concat(txtimporte1.contains(",") ? txtimporte1 : txtimporte1.concat(",00"));
            // Kind code written into both hidden id views: 1 receipt, 2 quote, 3 order, 4 expense.
            identificador = "1";
            enabled = recibo.getEnable();
            color = Color.BLUE;
        } else if (items.get(position) instanceof PresupuestoModel) {
            PresupuestoModel presupuesto = (PresupuestoModel) items.get(position);
            ClienteModel cliente = presupuesto.getClient();
            txtnombre = "PRESUP. | " + (presupuesto.getNroPresupuesto() == null || presupuesto.getNroPresupuesto().equals("") ? "(XXXX-XXXXXXXX)" : presupuesto.getNroPresupuesto());
            txtcliente = "Cliente: " + (cliente.getIdentificador().equals("")? cliente.getIdweb():cliente.getIdentificador()) +" | "+ cliente.getName();
            txtfecha = HelperApp.chengeFormattDate(presupuesto.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: " + HelperApp.chengeFormattDate(presupuesto.getDate(), "dd-MM-yyyy HH:mm:ss", "HH:mm");
            // The total cost is stored as text. A non-numeric value makes parseDouble throw
            // NumberFormatException out of this bind.
            String txtimporte1 = HelperApp.getFormatMonto(Double.parseDouble(presupuesto.getTotalCost()));
            // The product count follows the amount, singular only for exactly one. For example,
            // three products give "... | 3 Items".
            txtimporte = "$".concat(txtimporte1.contains(",") ? txtimporte1 : txtimporte1.concat(",00")).concat(" | ").concat(String.valueOf(presupuesto.getProductMinModel().length)).concat(presupuesto.getProductMinModel().length == 1 ? " Item" : " Items");
            identificador = "2";
            enabled = presupuesto.getEnable();
            color = Color.GRAY;
        } else if (items.get(position) instanceof PedidoModel) {
            PedidoModel pedido = (PedidoModel) items.get(position);
            ClienteModel cliente = pedido.getClient();
            // Orders flagged as acopio get a longer title, "PEDIDO ACOPIO".
            txtnombre = (pedido.isIsacopio()?"PEDIDO ACOPIO":"PEDIDO")+" | " + (pedido.getNroPedido() == null || pedido.getNroPedido().equals("") ? "(XXXX-XXXXXXXX)" : pedido.getNroPedido());
            txtcliente = "Cliente: " + (cliente.getIdentificador().equals("")? cliente.getIdweb():cliente.getIdentificador()) +" | "+ cliente.getName();
            txtfecha = HelperApp.chengeFormattDate(pedido.getDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " | Hora: " + HelperApp.chengeFormattDate(pedido.getDate(), "dd-MM-yyyy HH:mm:ss", "HH:mm");
            String txtimporte1 = HelperApp.getFormatMonto(Double.parseDouble(pedido.getTotalCost()));
            txtimporte = "$".concat(txtimporte1.contains(",") ? txtimporte1 : txtimporte1.concat(",00")).concat(" | ").concat(String.valueOf(pedido.getProductMinModel().length)).concat(pedido.getProductMinModel().length == 1 ? " Item" : " Items");
            identificador = "3";
            enabled = pedido.getEnable();
        } else if (items.get(position) instanceof ExpenseModel) {
            ExpenseModel gastos = (ExpenseModel) items.get(position);
            txtnombre = "GASTO | " + (gastos.getNroGasto() == null || gastos.getNroGasto().equals("") ? "(XXXX-XXXXXXXX)" : gastos.getNroGasto());
            // Expenses have no customer, so this line shows the cost-centre name that helperApp
            // resolves instead.
            txtcliente = "Centro de Gastos: " + helperApp.GetCentrodecosto(gastos.getCentroGastos());
            txtfecha = HelperApp.chengeFormattDate(gastos.getFechaGasto(), "yyyy/MM/dd HH:mm", "dd/MM/yyyy") + " | Hora: " + HelperApp.chengeFormattDate(gastos.getFechaGasto(), "yyyy/MM/dd HH:mm", "HH:mm");
            // The expense amount is used as stored text, not passed through getFormatMonto; only
            // ",00" is appended when it has no comma.
            txtimporte = "$".concat(gastos.getMonto().contains(",") ? gastos.getMonto() : gastos.getMonto().concat(",00"));
            identificador = "4";
            enabled = gastos.getEnable();
            color = Color.CYAN;
        }
        // The avatar shows the title's first two letters, upper-cased: "RECIBO | ..." gives "RE".
        // An empty title makes substring throw, and the catch then clears the image.
        try {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(pixels)
                    .toUpperCase()
                    .endConfig()
                    .buildRound(txtnombre.substring(0, 2), color);
            holder.image.setImageDrawable(drawable);
        } catch (Exception ignored) {
            holder.image.setImageDrawable(null);
        }
        holder.name.setText(txtnombre);
        holder.identifier.setText(identificador);
        holder.idweb.setText(identificador);
        holder.descripcion.setText(txtcliente);
        // Reset on every bind, because holders are reused.
        holder.descripcion.setTextColor(context.getResources().getColor(R.color.black));
        holder.descripcion.setTypeface(Typeface.DEFAULT_BOLD);
        holder.card_fecha.setText(txtfecha);
        holder.card_importe.setText(txtimporte);
        // The card is looked up from itemView, because the holder exposes no field for it.
        CardView cardView = (CardView) ((View) holder.itemView).findViewById(R.id.cardView);
        // Empty code gives white, 0 to 2 give light green, and 3 gives light red. Any other code
        // sets no colour, so the card keeps whatever a reused holder last had.
        switch(enabled){
            case "":
                cardView.setCardBackgroundColor(Color.WHITE);
                break;
            case "0":
            case "1":
            case "2":
                cardView.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                break;
            case "3":
                cardView.setCardBackgroundColor(Color.parseColor("#FF8A80"));
                break;
        }


        // The bound position is captured so both listeners can read the same item later.
        final int pos = position;
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The row's context is cast to Activity to reach its FragmentManager; any other
                // context makes this cast throw.
                FragmentManager fm = ((Activity) holder.itemView.getContext()).getFragmentManager();
                DialogFragment fragment = null;
                Bundle args = new Bundle();
                String enabled = "";
                if(items.get(pos) instanceof ReciboModel) {
                    fragment = new ReciboDialogo();
                    args.putParcelable("recibo",(ReciboModel)items.get(pos));
                    enabled = ((ReciboModel) items.get(pos)).getEnable();
                }
                else if(items.get(pos) instanceof PresupuestoModel) {
                    fragment = new PendingDialog();
                    args.putParcelable("presupuesto",(PresupuestoModel)items.get(pos));
                    args.putBoolean("ispedido",false);
                    enabled = ((PresupuestoModel) items.get(pos)).getEnable();
                }
                else if(items.get(pos) instanceof PedidoModel) {
                    fragment = new PendingDialog();
                    args.putParcelable("pedido",(PedidoModel)items.get(pos));
                    args.putBoolean("ispedido",true);
                    enabled = ((PedidoModel) items.get(pos)).getEnable();
                }
                else if(items.get(pos) instanceof ExpenseModel) {
                    fragment = new GastoDialogo();
                    args.putParcelable("gasto",(ExpenseModel)items.get(pos));
                    enabled = ((ExpenseModel) items.get(pos)).getEnable();
                }
                // Codes 0 to 2 offer only "Detalle", and code 3 also offers "Enviar". Any other
                // code puts no "opciones" entry in the arguments.
                switch (enabled){
                    case "0":
                    case "1":
                    case "2":
                        // Splitting a string with no comma yields a one-element array.
                        args.putStringArray("opciones", "Detalle".split(","));
                        break;
                    case "3":
                        args.putStringArray("opciones", "Enviar,Detalle".split(","));
                        break;
                }
                // Every branch sets the arguments and then shows the dialog under the same tag;
                // only the cast differs.
                if (fragment != null) {
                    if (fragment instanceof PendingDialog) {
                        ((PendingDialog) fragment).setArguments(args);
                        ((PendingDialog) fragment).show(fm, "Sample Fragment");
                    }
                    else if (fragment instanceof GastoDialogo) {
                        ((GastoDialogo) fragment).setArguments(args);
                        ((GastoDialogo) fragment).show(fm, "Sample Fragment");
                    }
                    else if (fragment instanceof ReciboDialogo) {
                        ((ReciboDialogo) fragment).setArguments(args);
                        ((ReciboDialogo) fragment).show(fm, "Sample Fragment");
                    }
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        // Made visible on every bind, because holders are reused.
        holder.opciones.setVisibility(View.VISIBLE);
        // Builds the same dialog and options as the long press, from the same captured position.
        holder.opciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((Activity) holder.itemView.getContext()).getFragmentManager();
                DialogFragment fragment = null;
                Bundle args = new Bundle();
                String enabled = "";
                if(items.get(pos) instanceof ReciboModel) {
                    fragment = new ReciboDialogo();
                    args.putParcelable("recibo",(ReciboModel)items.get(pos));
                    enabled = ((ReciboModel) items.get(pos)).getEnable();
                }
                else if(items.get(pos) instanceof PresupuestoModel) {
                    fragment = new PendingDialog();
                    args.putParcelable("presupuesto",(PresupuestoModel)items.get(pos));
                    args.putBoolean("ispedido",false);
                    enabled = ((PresupuestoModel) items.get(pos)).getEnable();
                }
                else if(items.get(pos) instanceof PedidoModel) {
                    fragment = new PendingDialog();
                    args.putParcelable("pedido",(PedidoModel)items.get(pos));
                    args.putBoolean("ispedido",true);
                    enabled = ((PedidoModel) items.get(pos)).getEnable();
                }
                else if(items.get(pos) instanceof ExpenseModel) {
                    fragment = new GastoDialogo();
                    args.putParcelable("gasto",(ExpenseModel)items.get(pos));
                    enabled = ((ExpenseModel) items.get(pos)).getEnable();
                }
                switch (enabled){
                    case "0":
                    case "1":
                    case "2":
                        args.putStringArray("opciones", "Detalle".split(","));
                        break;
                    case "3":
                        args.putStringArray("opciones", "Enviar,Detalle".split(","));
                        break;
                }
                if (fragment != null) {
                    if (fragment instanceof PendingDialog) {
                        ((PendingDialog) fragment).setArguments(args);
                        ((PendingDialog) fragment).show(fm, "Sample Fragment");
                    }
                    else if (fragment instanceof GastoDialogo) {
                        ((GastoDialogo) fragment).setArguments(args);
                        ((GastoDialogo) fragment).show(fm, "Sample Fragment");
                    }
                    else if (fragment instanceof ReciboDialogo) {
                        ((ReciboDialogo) fragment).setArguments(args);
                        ((ReciboDialogo) fragment).show(fm, "Sample Fragment");
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every item, including those of unhandled types.
        return items.size();
    }


}

/*
 * Shows the strings from the "opciones" argument as a list dialog that back and outside touches do
 * not close. A tap reads the model stored under the key chosen by the "ispedido" flag, then passes
 * the tapped text, that model and the flag to the host activity's listener. The host is bound in
 * onAttach and must implement OnSimpleDialogListener, or attaching throws. Tapping "Borrar" first
 * opens a yes/no dialog, and the listener is then called from its buttons instead. The "CANCELAR"
 * button reports onNegativeButtonClick.
 */
package dialogos;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import rennovo.lf.R;

import helper.HelperApp;

/**
 * Options list for an order or a quote. The arguments carry "opciones" (the texts shown),
 * "ispedido" and, by it, "pedido" (PedidoModel) or "presupuesto" (PresupuestoModel); the chosen
 * text is passed back unchanged with that model and the flag. "Borrar" asks for confirmation first.
 */
public class PendingDialog extends DialogFragment {

    /**
     * Set in onAttach, which runs before onCreateDialog, so the click handlers below use it
     * without a null check.
     */
    OnSimpleDialogListener listener;

    /**
     * A field rather than a local because the confirmation's yes handler reads it after the list
     * handler has returned.
     */
    String opt = "";
    String[] arrayOptions = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context mContext = getActivity();
        // The arguments must be set before the dialog is shown; getArguments() returns null
        // otherwise and this line throws NullPointerException.
        arrayOptions = getArguments().getStringArray("opciones");

        // Only the list is wrapped in AppTheme; the confirmation dialog built below uses the plain
        // activity context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(mContext, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {

                        // whichSup is the row position in arrayOptions, so with {"Editar",
                        // "Borrar"} a tap on the second row yields "Borrar".
                        opt = arrayOptions[whichSup];
                        final boolean ispedido = getArguments().getBoolean("ispedido");
                        // The flag picks the key: true reads "pedido", false reads "presupuesto".
                        // The model is handed on as Object, so the listener has to cast it by the
                        // same flag.
                        final Object o = getArguments().getParcelable(ispedido ? "pedido" : "presupuesto");

                        // An exact, case-sensitive match on the shown text; any other string,
                        // "borrar" included, goes straight to the listener without confirmation.
                        if (!opt.equals("Borrar")) {
                            listener.onPossitiveButtonClick(opt, o, ispedido);
                            return;
                        }

                        // Se pide confirmación antes de borrar
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("¿Estas seguro?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onPossitiveButtonClick(opt, o, ispedido);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onNegativeButtonClick();
                                    }
                                });

                        AlertDialog dialog_ = builder.create();
                        dialog_.show();

                        // The message view exists only after show() has built the dialog's
                        // content, so the font can only be applied after showing.
                        TextView msg = (TextView) dialog_.findViewById(android.R.id.message);
                        msg.setTypeface(new HelperApp(mContext).getFontText());
                    }
                })
                .setCancelable(false)
                .setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeButtonClick();
                    }
                });

        return alertDialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {

            // Any host activity that does not implement the interface fails here with a
            // ClassCastException that names the activity.
            listener = (OnSimpleDialogListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");

        }

    }

    public interface OnSimpleDialogListener {

        void onPossitiveButtonClick(String opcion, Object o, boolean ispedido);
        void onNegativeButtonClick();

    }
}

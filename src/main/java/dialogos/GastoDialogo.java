/*
 * Builds a non-cancelable list of the given option texts and reports the tapped text with the
 * expense to the activity bound in onAttach. Any option but "Borrar" is reported at once. "Borrar"
 * first opens a second yes/no dialog and reports only on yes. The chosen text is kept in a field
 * so the confirmation's listener can read it later.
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

import modelos.ExpenseModel;

/**
 * Options list for an expense. The arguments carry "opciones" (the texts shown) and "gasto" (the
 * ExpenseModel); the chosen text is passed back unchanged. "Borrar" asks for confirmation first.
 */
public class GastoDialogo extends DialogFragment {

    OnGastoDialogoListener listener;

    /**
     * Set on each tap and read by the confirmation's yes button, which runs after onClick has
     * returned.
     */
    String opt = "";
    /**
     * Filled in onCreateDialog so the list listener can map the tapped index back to its text.
     */
    String[] arrayOptions = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context mContext = getActivity();
        // "opciones" must be present, or the builder gets a null item array.
        arrayOptions = getArguments().getStringArray("opciones");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(mContext, null, 0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {

                        // whichSup is the index of the tapped row in arrayOptions.
                        opt = arrayOptions[whichSup];
                        final ExpenseModel gasto = getArguments().getParcelable("gasto");

                        // Only the exact text "Borrar" needs confirmation; the check is
                        // case-sensitive.
                        if (!opt.equals("Borrar")) {
                            listener.onPossitiveButtonClick(opt, gasto);
                            return;
                        }

                        // Se pide confirmación antes de borrar
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("¿Estas seguro?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reports "Borrar" with the same expense that was read
                                        // when the row was tapped.
                                        listener.onPossitiveButtonClick(opt, gasto);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onNegativeButtonClick();
                                    }
                                });

                        AlertDialog dialog_ = builder.create();
                        // The message view exists only after show(), so the font is set
                        // afterwards.
                        dialog_.show();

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

            // The host activity must implement OnGastoDialogoListener, or attaching fails with the
            // rethrown ClassCastException.
            listener = (OnGastoDialogoListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " no implementó OnGastoDialogoListener");

        }

    }

    public interface OnGastoDialogoListener {

        void onPossitiveButtonClick(String opcion, ExpenseModel gasto);
        void onNegativeButtonClick();

    }
}

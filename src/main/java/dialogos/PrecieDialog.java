/*
 * Opens a dialog titled "Precio" that back and outside touches do not close; it holds one numeric
 * text field. "OK" hands the raw text of that field to the host's listener, and "CANCELAR" calls
 * onNegativeButtonClick. The host activity must implement this class's own OnSimpleDialogListener,
 * which is a separate type from the one in PendingDialog, or onAttach throws.
 */
package dialogos;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import helper.HelperApp;

/**
 * Asks for a new total price and hands the text typed to the activity. No code shows it yet; the
 * activities only implement its listener.
 */
public class PrecieDialog extends DialogFragment {

    OnSimpleDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context mContext = getActivity();
        final EditText etPrecio = new EditText(mContext);
        // The keyboard offers digits and a decimal point but no minus sign, since
        // TYPE_NUMBER_FLAG_SIGNED is not set.
        etPrecio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(mContext, "Precio", 0))
                .setView(etPrecio)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is sent as typed and is not parsed here; pressing OK on an
                        // empty field sends "".
                        listener.onPossitiveButtonClick(etPrecio.getText().toString());
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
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

            // The activity itself is the listener, so it must implement
            // PrecieDialog.OnSimpleDialogListener; otherwise a ClassCastException naming the
            // activity is thrown.
            listener = (OnSimpleDialogListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");

        }

    }

    public interface OnSimpleDialogListener {

        void onPossitiveButtonClick(String newCant);
        void onNegativeButtonClick();

    }
}

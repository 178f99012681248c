/*
 * Shows the string options passed under "opciones" as a list and reports the chosen one, together
 * with the parcelable under "cliente", to the hosting activity. When the boolean "consulta" is
 * true the choice goes straight to the listener; otherwise a yes/no prompt must be accepted first.
 * onAttach runs before onCreateDialog and casts the activity to OnClienteDialogoListener, so every
 * host must implement it.
 */
package dialogos;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import rennovo.lf.R;

import helper.HelperApp;

import modelos.ClienteModel;

public class ClienteDialog extends DialogFragment {

    private String                  identifier;

    OnClienteDialogoListener        listener;

    /**
     * Last chosen label; the confirmation's positive click reads it later, after this item's
     * onClick has already returned.
     */
    String opt = "";
    String[] arrayOptions = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        final Context mContext                      = getActivity();
        final String[] opciones                     = getArguments().getStringArray("opciones");
        final boolean consulta                      = getArguments().getBoolean("consulta");

        // Kept in a field so the item listener can map the tapped index back to its label.
        arrayOptions                                = opciones;

        AlertDialog.Builder alertDialogBuilder      = new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.AppTheme));
        alertDialogBuilder.setCustomTitle(HelperApp.getViewTitleDialog(mContext,null,0))
                .setItems(arrayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichSup) {

                        // whichSup indexes the same array given to setItems, so with options
                        // {"Ver", "Borrar"} a tap on the second row yields "Borrar".
                        opt = arrayOptions[whichSup];

                        if (consulta){
                            // The client is read from the arguments at click time, not when the
                            // dialog is built.
                            ClienteModel cliente = getArguments().getParcelable("cliente");
                            listener.onPossitiveButtonClick(opt, cliente);
                        } else {

                            // Se pide confirmación antes de ejecutar la opción elegida
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("¿Estas seguro?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        // Only accepting forwards the choice; the negative button
                                        // does nothing beyond closing the prompt.
                                        public void onClick(DialogInterface dialog, int which) {
                                            ClienteModel cliente = getArguments().getParcelable("cliente");
                                            listener.onPossitiveButtonClick(opt, cliente);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                            // The dialog is shown before the lookup because its message view only
                            // exists once the content has been installed.
                            AlertDialog dialog_ = builder.create();
                            dialog_.show();

                            TextView error_msg = (TextView) dialog_.findViewById(android.R.id.message);

                            Typeface font = new HelperApp(mContext).getFontText();
                            error_msg.setTypeface(font);

                        }
                    }
                })
                .setCancelable(false)
                .setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
                    // Pressing the single button only dismisses the list; with
                    // setCancelable(false), back presses and outside taps do not.
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        try {

            // Fails fast with a ClassCastException when the host does not implement the callback
            // interface.
            listener = (OnClienteDialogoListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " no implementó OnReciboDialogoListener");

        }

    }

    /**
     * Contract the host implements; the chosen label and client arrive through
     * onPossitiveButtonClick.
     */
    public interface OnClienteDialogoListener {

        void onPossitiveButtonClick(String opcion, ClienteModel cliente);
        void onNegativeButtonClick();

    }
}

/*
 * Opens a DatePickerDialog at the requested start date and, once a date is picked, builds a
 * midnight Calendar for it. That Calendar is compared with today's midnight. The formatted date
 * and a validity flag go to the activity bound in onAttach. A cancel goes to the activity as the
 * negative callback.
 */
package dialogos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker whose result goes to the activity as "dd-MM-yyyy". Optional arguments: "year",
 * "month" (1-12) and "day" as Strings give the start date (today otherwise); with "validate" and
 * "anterior" both true a date before today is reported as not valid.
 */
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    OnSimpleDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        Bundle args = getArguments();
        try {
            if (args != null && args.getString("year") != null) {
                // Calendar months start at 0, so "month" 3 becomes 2, which is March.
                c.set(Integer.parseInt(args.getString("year")),
                        Integer.parseInt(args.getString("month")) - 1,
                        Integer.parseInt(args.getString("day")));
            }
        } catch (NumberFormatException e) {
            // A missing "month" or "day" makes parseInt(null) throw NumberFormatException too, so
            // any bad or partial argument falls back to today.
            c = Calendar.getInstance();
        }
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar elegida = Calendar.getInstance();
        // Both dates are cut to midnight, so picking today is not "before" today. Comparing
        // against the current time instead would reject today.
        elegida.set(year, month, dayOfMonth, 0, 0, 0);
        elegida.set(Calendar.MILLISECOND, 0);

        Calendar hoy = Calendar.getInstance();
        hoy.set(Calendar.HOUR_OF_DAY, 0);
        hoy.set(Calendar.MINUTE, 0);
        hoy.set(Calendar.SECOND, 0);
        hoy.set(Calendar.MILLISECOND, 0);

        Bundle args = getArguments();
        // Both flags must be true; either one alone, or no arguments, disables the check.
        boolean validar = args != null && args.getBoolean("validate", false) && args.getBoolean("anterior", false);
        boolean val = !(validar && elegida.before(hoy));
        if (!val) {
            Toast.makeText(getActivity(), "La fecha no puede ser anterior a la fecha actual.", Toast.LENGTH_LONG).show();
        }

        // The date is sent even when it fails the check; val false tells the activity not to
        // accept it.
        listener.onPossitiveButtonClick(new SimpleDateFormat("dd-MM-yyyy").format(elegida.getTime()), val);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling by back or outside touch reports the negative callback.
        listener.onNegativeButtonClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {

            // The host activity must implement OnSimpleDialogListener, or attaching fails with the
            // rethrown ClassCastException.
            listener = (OnSimpleDialogListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");

        }

    }

    public interface OnSimpleDialogListener {

        void onPossitiveButtonClick(String newDate, boolean val);
        void onNegativeButtonClick();

    }
}

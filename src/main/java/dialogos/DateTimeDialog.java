/*
 * Builds either a DatePickerDialog or a 24-hour TimePickerDialog at the current moment, chosen by
 * the "date" argument. Both callbacks format the pick and hand it to the activity bound in
 * onAttach, along with the "filtro" value. Arguments must be set before the dialog is shown,
 * because every method reads getArguments without a null check.
 */
package dialogos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date ("date" true, result "dd/MM/yyyy") or time ("date" false, result "HH:mm") picker. The
 * result goes to the activity together with the "filtro" argument, which names the field to fill.
 * In date mode a "dias" argument (milliseconds) sets the earliest date to now minus that span.
 */
public class DateTimeDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    OnSimpleDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();

        // A missing "date" key means date mode.
        if (getArguments().getBoolean("date", true)) {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            long dias = getArguments().getLong("dias", 0);
            if (dias > 0) {
                // For example "dias" 604800000 (seven days in milliseconds) lets the picker go
                // back at most a week from now; 0 or less sets no limit.
                dialog.getDatePicker().setMinDate(c.getTimeInMillis() - dias);
            }
            return dialog;
        }

        // The last argument true makes the picker use 24-hour time, matching the "HH:mm"-style
        // result.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Only the day changes and the current time of day remains, which the "dd/MM/yyyy" output
        // leaves out.
        c.set(year, month, dayOfMonth);
        listener.onPossitiveButtonClick(new SimpleDateFormat("dd/MM/yyyy").format(c.getTime()), getArguments().getString("filtro"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero-padded, so 9 hours 5 minutes becomes "09:05".
        listener.onPossitiveButtonClick(String.format("%02d:%02d", hourOfDay, minute), getArguments().getString("filtro"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel passes no filtro, so the activity cannot tell which field it was for.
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

        void onPossitiveButtonClick(String fecha, String componente);
        void onNegativeButtonClick();

    }
}

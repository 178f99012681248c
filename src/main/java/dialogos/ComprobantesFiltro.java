/*
 * Collects a start date, an end date and a sale condition for filtering, seeded from the
 * "fecha_inicio", "fecha_fin" and "condicion_venta" arguments. The date fields show dd/MM/yyyy
 * text; tapping one parses that text to open a DatePickerDialog, whose callback writes the picked
 * day back through the shared myCalendar. The spinner lists the sale conditions and is preselected
 * by key. FILTRAR hands the host a list of both date texts and the selected key plus the "fecha"
 * flag, CANCELAR only the flag, and onAttach requires the host activity to implement
 * OnCustomDialogListener.
 */
package dialogos;

import adaptadores.KeyValueArrayAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import rennovo.lf.R;

import helper.HelperApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import modelos.GenericModel;

public class ComprobantesFiltro extends DialogFragment {


    private FragmentManager         fm;
    private String                  identifier;

    OnCustomDialogListener          listener;
    DateDialog.OnSimpleDialogListener listenerSimple;

    /**
     * Shared by both date callbacks; each overwrites year, month and day before formatting, so
     * values from the other field or from creation time never reach the text.
     */
    Calendar                        myCalendar = Calendar.getInstance();

    TextView                        comprobantes_filtro_fecha_ini,
                                    comprobantes_filtro_fecha_fin;
    Spinner                         comprobantes_filtro_cond_venta;

    KeyValueArrayAdapter            adapter;

    /**
     * Initial filter values from the arguments; null when a key is absent.
     */
    String  filtroFechaInicio,
            filtroFechaFin,
            filtroCondicionVenta;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        String title                                = getArguments().getString("title", "Área de filtrado");
        // fecha is not used to build the view; it is only echoed back in both callbacks,
        // defaulting to true.
        final boolean fecha                         = getArguments().getBoolean("fecha", true);

        final Context mContext                      = getActivity();

        AlertDialog.Builder alertDialogBuilder      = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(title);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View myView = inflater.inflate(R.layout.dialogo_filtro_comprobantes, null);

        alertDialogBuilder.setView(myView);

        filtroFechaInicio = getArguments().getString("fecha_inicio");
        filtroFechaFin =    getArguments().getString("fecha_fin");
        filtroCondicionVenta = getArguments().getString("condicion_venta");

        final DatePickerDialog.OnDateSetListener dateIni = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setFechaIncio();
            }

        };

        final DatePickerDialog.OnDateSetListener dateFin = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setFechaFin();
            }

        };

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("FILTRAR",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        // Positions are fixed: 0 holds the start text, 1 the end text and 2 the
                        // selected condition key, so the host reads them by index.
                        ArrayList<Object> filtros = new ArrayList<>();
                        filtros.add(comprobantes_filtro_fecha_ini.getText().toString());
                        filtros.add(comprobantes_filtro_fecha_fin.getText().toString());
                        filtros.add(adapter.getKey(comprobantes_filtro_cond_venta.getSelectedItemPosition()));

                        listener.onPossitiveButtonClick(filtros, fecha);
                    }
                })
                .setNegativeButton("CANCELAR",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        listener.onNegativeButtonClick(fecha);
                    }
                });

        // The views come from myView, inflated above, so they can be looked up before the dialog
        // is shown.
        AlertDialog alertDialog = alertDialogBuilder.create();

        comprobantes_filtro_fecha_ini   = (TextView)myView.findViewById(R.id.comprobantes_filtro_fecha_ini);
        comprobantes_filtro_fecha_fin   = (TextView)myView.findViewById(R.id.comprobantes_filtro_fecha_fin);
        comprobantes_filtro_cond_venta  = (Spinner)myView.findViewById(R.id.comprobantes_filtro_cond_venta);

        // Must run after the two TextViews are bound, since it writes into them.
        setDefault();

        comprobantes_filtro_fecha_ini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String dateInicio = comprobantes_filtro_fecha_ini.getText().toString();

                // For text with parts 05, 11 and a year, day becomes 5 and month becomes 10, the
                // picker's zero-based index. The text must hold three slash-separated numbers,
                // otherwise parseInt or the array index throws.
                String[] date_ini_array = dateInicio.split("/");
                int day_ini = Integer.parseInt(date_ini_array[0]);
                int month_ini = Integer.parseInt(date_ini_array[1]) - 1;
                int year_ini = Integer.parseInt(date_ini_array[2]);

                new DatePickerDialog(mContext, dateIni, year_ini, month_ini, day_ini).show();

            }
        });

        comprobantes_filtro_fecha_fin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String dateInicio = comprobantes_filtro_fecha_fin.getText().toString();

                String[] date_ini_array = dateInicio.split("/");
                int day_ini = Integer.parseInt(date_ini_array[0]);
                int month_ini = Integer.parseInt(date_ini_array[1]) - 1;
                int year_ini = Integer.parseInt(date_ini_array[2]);

                // Same parsing as the start field, but the picker reports back through dateFin.
                new DatePickerDialog(mContext, dateFin, year_ini, month_ini, day_ini).show();

            }
        });

        HelperApp helperApp = new HelperApp(mContext);
        ArrayList<GenericModel> arrayList = helperApp.GetCondicionDeVenta();

        adapter = new KeyValueArrayAdapter(mContext,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Keys and labels come from the sale-condition list; the spinner shows labels while
        // FILTRAR sends the key.
        adapter.setKeyValue( helperApp.GetCentroDeGastosKeys(arrayList, false), helperApp.GetCentroDeGastosValues(arrayList, false));
        comprobantes_filtro_cond_venta.setAdapter(adapter);

        if (filtroCondicionVenta != null) {
            // Preselects the first item whose key equals the stored condition; with no match or no
            // stored value the spinner keeps its default first position.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (filtroCondicionVenta.equals(adapter.getKey(i))) {
                    comprobantes_filtro_cond_venta.setSelection(i);
                    break;
                }
            }
        }

        // The dialog is shown here and also returned to the framework.
        alertDialog.show();

        return alertDialog;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        try {

            listener = (OnCustomDialogListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " no implementó OnSimpleDialogListener");

        }

    }

    private void setFechaIncio() {
        // dd/MM/yyyy matches what the click handlers split on "/", so a picked date can be
        // reopened in the picker.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        comprobantes_filtro_fecha_ini.setText(sdf.format(myCalendar.getTime()));
    }

    private void setFechaFin() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        comprobantes_filtro_fecha_fin.setText(sdf.format(myCalendar.getTime()));
    }


    // Por defecto el rango va desde seis meses atrás hasta hoy
    private void setDefault(){

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar myCalendarIni = Calendar.getInstance();
        Calendar myCalendarFin = Calendar.getInstance();

        // Six months before today; Calendar.add clamps the day, so day 31 becomes the last day of
        // a shorter target month.
        myCalendarIni.add(Calendar.MONTH, -6);

        // A stored value is used only when it is non-null and non-empty; otherwise the computed
        // default is shown.
        comprobantes_filtro_fecha_ini.setText( filtroFechaInicio != null && !filtroFechaInicio.isEmpty() ? filtroFechaInicio :sdf.format(myCalendarIni.getTime()));
        comprobantes_filtro_fecha_fin.setText( filtroFechaFin != null && !filtroFechaFin.isEmpty() ? filtroFechaFin : sdf.format(myCalendarFin.getTime()));

    }

    /**
     * Implemented by the host; onPossitiveButtonClick receives the three-item list and
     * onNegativeButtonClick only the flag.
     */
    public interface OnCustomDialogListener {

        void onPossitiveButtonClick(ArrayList<Object> extra_param, boolean fecha);
        void onNegativeButtonClick(boolean fecha);

    }

}

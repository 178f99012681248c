/*
 * Shows a searchable, checkable list of plain strings in an AlertDialog and sends the chosen
 * strings to the host activity selected by an integer code. The arguments come from setArgumentos
 * before the first showing. onSaveInstanceState copies them into the Bundle, so onCreateDialog can
 * restore them when the fragment is recreated without them. Typing filters the full list by
 * substring, and the header checkbox rebuilds the adapter with all or no strings checked. OK
 * passes the adapter's checked strings to the host, and Quitar Filtro calls the host's reset
 * method.
 */
package dialogos;

import adaptadores.SimpleListStringAdapter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import rennovo.lf.ClienteGeneracionReciboActivity;
import rennovo.lf.ClienteLista;
import rennovo.lf.EclientesCuentaCorriente;
import rennovo.lf.MisActividades;
import rennovo.lf.Productos;
import rennovo.lf.Proveedores;
import rennovo.lf.R;
import rennovo.lf.Wizard_order_2_pro;
import rennovo.lf.Wizard_order_2_pro_p1;
import rennovo.lf.Wizard_presupuesto_2_pro;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

public class SimpleListStringDialog extends DialogFragment implements
        SearchView.OnQueryTextListener{

    private CheckBox lista_allcheckbox;
    private Context context;
    private RecyclerView rec_lista;
    private SimpleListStringAdapter ad_lista;
    /**
     * Full list of strings; filtering and select-all read from it, not from the rows currently
     * shown.
     */
    private List<String> lista;
    /**
     * Selection given to the adapter; it is kept by reference from setArgumentos and replaced with
     * a new list when the header is toggled.
     */
    private List<String> lista_checkeds;
    private boolean alllistacheckeds;
    /**
     * Host code: Quitar Filtro handles 0 to 8, while OK handles only 0 and 2.
     */
    private int activity;
    private String title,categoria;

    public SimpleListStringDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Must run before the first onCreateDialog; after a recreation, the saved Bundle supplies
     * these values instead.
     */
    public void setArgumentos(int activity,
                              String title,
                              String categoria,
                              Context context,
                              List<String> lista,
                              List<String> lista_checkeds,
                              boolean alllistacheckeds){
        this.lista=lista;
        this.context=context;
        // The caller's selection list is stored as given, not copied.
        this.lista_checkeds=lista_checkeds;
        this.alllistacheckeds=alllistacheckeds;
        this.activity=activity;
        this.title=title;
        this.categoria=categoria;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activity", activity);
        outState.putString("title", title);
        outState.putString("categoria", categoria);
        // putStringArrayList needs an ArrayList, so each list is copied into one; a null list is
        // saved as null and restored as null.
        outState.putStringArrayList("lista", lista == null ? null : new ArrayList<>(lista));
        outState.putStringArrayList("lista_checkeds", lista_checkeds == null ? null : new ArrayList<>(lista_checkeds));
        outState.putBoolean("alllistacheckeds", alllistacheckeds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restores only when lista is missing, as happens after the system recreates the fragment
        // through the empty constructor; a fresh setArgumentos call takes priority over saved
        // state. This must run before the views are built because title, categoria and both lists
        // feed them.
        if (lista == null && savedInstanceState != null) {
            activity = savedInstanceState.getInt("activity");
            title = savedInstanceState.getString("title");
            categoria = savedInstanceState.getString("categoria");
            lista = savedInstanceState.getStringArrayList("lista");
            lista_checkeds = savedInstanceState.getStringArrayList("lista_checkeds");
            alllistacheckeds = savedInstanceState.getBoolean("alllistacheckeds");
        }
        // A recreated fragment has no stored context, so the host activity is used instead.
        if (context == null)
            context = getActivity();

        // Inflated without a parent; the builder attaches it through setView.
        View view =  getActivity().getLayoutInflater().inflate(R.layout.layout_simplelist, null);
        rec_lista = (RecyclerView) view
                .findViewById(R.id.rec_lista);
        CardView todos_rubros_checks = (CardView) view
                .findViewById(R.id.todolista_check);
        TextView tvName = (TextView) todos_rubros_checks
                .findViewById(R.id.tvName);
        tvName.setText("Marcar Todos/Desmarcar Todos");
        lista_allcheckbox = (CheckBox) todos_rubros_checks
                .findViewById(R.id.chkSelected);
        TextView  txt_categoria = (TextView) view
                .findViewById(R.id.categoria);
        ///buscador
        final SearchView searchView = (SearchView) view
                .findViewById(R.id.search_lista);
        if (searchView != null)
            searchView.setOnQueryTextListener(this);

        final HelperApp helperApp=new HelperApp(context);

        // Height fixed from HelperApp's conversion of 700, in line with setHasFixedSize below.
        rec_lista.getLayoutParams().height=helperApp.getPixelofWidth(700);

        txt_categoria.setText(categoria);
        // The header reflects the stored flag, which may have come from the Bundle.
        lista_allcheckbox.setChecked(alllistacheckeds);
        lista_allcheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllRubrosCheckeds();

            }
        });

        final LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setMeasurementCacheEnabled(false);

        // The adapter receives this fragment, the full list and the selection; OK later reads its
        // getItemsCheckeds().
        ad_lista = new SimpleListStringAdapter(this, lista,lista_checkeds);
        rec_lista.setAdapter(ad_lista);
        rec_lista.setHasFixedSize(true);
        rec_lista.setLayoutManager(llm);

        Context mContext=getActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder
                .setTitle(title)
                .setView(view)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNeutralButton("Quitar Filtro",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // getActivity() is cast to the class each code names, so a
                                // mismatched host throws ClassCastException; codes outside 0 to 8
                                // do nothing, and codes 0, 2 and 8 pass 4.
                                switch (activity){
                                    case(0):
                                        ((Wizard_order_2_pro)getActivity()).onNegativeButtonClickFilter(4);
                                        break;
                                    case(1)://ClienteLista
                                        ((ClienteLista)getActivity()).onNegativeButtonClickFilter();
                                        break;
                                    case(2)://Wizard_presupuesto_2_pro
                                        ((Wizard_presupuesto_2_pro)getActivity()).onNegativeButtonClickFilter(4);
                                        break;
                                    case(3)://Proveedores
                                        ((Proveedores)getActivity()).onNegativeButtonClickFilter();
                                        break;
                                    case(4)://ClienteGeneracionReciboActivity
                                        ((ClienteGeneracionReciboActivity)getActivity()).onNegativeButtonClickFilter();
                                        break;
                                    case(5)://EclientesCuentaCorriente
                                        ((EclientesCuentaCorriente)getActivity()).onNegativeButtonClickFilter();
                                        break;
                                    case(6)://Productos
                                        ((Productos)getActivity()).onNegativeButtonClickFilterSimpleList();
                                        break;
                                    case(7)://MisActividades
                                        ((MisActividades)getActivity()).onNegativeButtonClickFilterSimpleList();
                                        break;
                                    case(8)://Wizard_order_2_pro_p1
                                        ((Wizard_order_2_pro_p1)getActivity()).onNegativeButtonClickFilter(4);
                                        break;
                                }

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The neutral button is available only after the dialog is shown, so it is
                // coloured here.
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });

        // Showing now lets getButton below return the OK button instead of null.
        alertDialog.show();

        // This replaces AlertDialog's own click handling, so OK no longer dismisses by itself and
        // an empty selection can keep the dialog open.
        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad_lista.getItemsCheckeds().size()>0){
                    // Example: code 0 with two checked strings hands both, plus the header flag,
                    // to Wizard_order_2_pro, and code 2 goes to Wizard_presupuesto_2_pro; any
                    // other code only dismisses.
                    switch (activity){
                        case(0)://Ventas
                            ((Wizard_order_2_pro)getActivity()).onPossitiveButtonClickFilterSimpleListString(ad_lista.getItemsCheckeds(),alllistacheckeds);
                            break;
                        case(2)://Presupuestos
                            ((Wizard_presupuesto_2_pro)getActivity()).onPossitiveButtonClickFilterSimpleListString(ad_lista.getItemsCheckeds(),alllistacheckeds);
                            break;
                    }

                    alertDialog.dismiss();
                }else{
                    Toast.makeText(context,"Debe seleccionar al menos un item.", Toast.LENGTH_LONG).show();
                }



            }
        });

        return alertDialog;

    }



    /**filter list
     *
     * @return lista filtrada
     **/
    public List<String> filterLista(List<String> models, String query) {

        // Case-insensitive substring match: query "an" or "AN" keeps "Manzana" and drops "Pera",
        // and an empty query keeps every string. A null element in models would throw.
        final String lowerCaseQuery = query.toLowerCase();

        final List<String> filteredModelList = new ArrayList<>();
        for (String model : models) {
            final String name = model.toLowerCase();

            if (
                    (name.contains(lowerCaseQuery))
                    ) {
                // The string is kept as given, not lowercased, so the adapter shows the original
                // text.
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public void onClickAllRubrosCheckeds(){
        // The click has already toggled the box, so isChecked() returns the new state.
        alllistacheckeds=lista_allcheckbox.isChecked();
        // Checking all copies the whole list, including strings hidden by the search; unchecking
        // starts an empty list.
        if(alllistacheckeds)
            lista_checkeds=new ArrayList<>(lista);
        else {
            lista_checkeds=new ArrayList<>();
        }

        // A fresh adapter and layout manager redraw every row from the new selection, and the full
        // list reappears even if search text is still typed.
        ad_lista = new SimpleListStringAdapter(this, lista, lista_checkeds);
        rec_lista.removeAllViews();
        rec_lista.setAdapter(ad_lista);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setMeasurementCacheEnabled(false);
        rec_lista.setLayoutManager(llm);
        ad_lista.notifyDataSetChanged();
        rec_lista.scrollToPosition(0);
    }

    /**
     * Stores val as the header flag and unchecks the header checkbox.
     */
    public void setAllCheckeds(boolean val){
        alllistacheckeds=val;
        lista_allcheckbox.setChecked(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters from the full list, so removing characters widens the result again.
        final List<String> filteredModelList = filterLista(lista, newText);
        ad_lista.animateTo(filteredModelList);
        // Returns to the top so the first remaining match is visible.
        rec_lista.scrollToPosition(0);
        return true;
    }


}

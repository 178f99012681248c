/*
 * Shows a filter dialog with two checkable lists, rubros and subrubros, and reports the user's
 * choice back to the activity that opened it. The caller fills every field through setArgumentos
 * before showing the dialog. onCreateDialog builds both lists, and refreshSubrubros derives the
 * subrubros list from the checked rubros through maps. Search text narrows both lists through
 * filterRySR, and the two "mark all" boxes rebuild the adapters. The int activity code decides
 * which host activity class gets the OK, Cancelar and Quitar Filtro callbacks. The fields survive
 * recreation through onSaveInstanceState and restoreArgumentos.
 */
package dialogos;

import adaptadores.RubrosySubrubrosAdapter;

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
import rennovo.lf.Wizard_presupuesto_2_pro_p1;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class RubrosySubrubrosDialog extends DialogFragment implements SearchView.OnQueryTextListener {

    /**
     * ad_subrubros is replaced by each refreshSubrubros call, and ad_rubros by each
     * onClickAllRubrosCheckeds call, so the OK handler always reads whichever adapter is current.
     */
    private RubrosySubrubrosAdapter ad_rubros,ad_subrubros;
    private RecyclerView rec_rubros, rec_subrubros;
    private Context context;
    /**
     * rubros and subrubros are the full lists from the caller; the two checked lists hold the
     * entries to show as ticked when an adapter is built.
     */
    private List<String> rubros,subrubros, rubros_checkeds,subrubros_checkeds;
    /**
     * Not worked out from the checked lists: these are set by the header boxes or by
     * setAllCheckeds, and are passed unchanged to the host on OK.
     */
    private boolean allrubroscheckeds,allsubrubroscheckeds;
    /**
     * Maps each rubro to its subrubros; refreshSubrubros reads it to decide which subrubros are
     * listed.
     */
    private LinkedHashMap<String,ArrayList<String>> maps;
    private CheckBox rubros_allcheckbox,subrubros_allcheckbox;
    /**
     * Code from 0 to 9 that picks the host class each button handler casts getActivity() to; it
     * must match the real host activity, or the cast throws ClassCastException.
     */
    private int activity;
    private String title,categoria1,categoria2;
    /**
     * The subrubros the list was last built from, sorted, which is what a subrubro search looks
     * through.
     */
    private List<String> subrubros_visibles = new ArrayList<>();

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it; the
     * data then comes from the saved Bundle.
     */
    public RubrosySubrubrosDialog() {

    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog reads every field set
     * here. The values are saved in onSaveInstanceState and restored when the framework recreates
     * the dialog through the empty constructor. The lists are copied so the dialog's
     * changes do not touch the caller's lists; maps is kept by reference.
     */
    public void setArgumentos(int activity,String title,String categoria1,String categoria2,Context context, List<String> rubros, List<String> subrubros,LinkedHashMap<String,ArrayList<String>> maps,List<String> rubros_checkeds,List<String> subrubros_checkeds, boolean allrubroscheckeds, boolean allsubrubroscheckeds){
        this.rubros = new ArrayList<String>(rubros);
        this.subrubros = new ArrayList<String>(subrubros);
        this.context = context;
        this.maps = maps;
        this.rubros_checkeds = new ArrayList<String>(rubros_checkeds);
        this.subrubros_checkeds = new ArrayList<String>(subrubros_checkeds);
        this.allrubroscheckeds = allrubroscheckeds;
        this.allsubrubroscheckeds = allsubrubroscheckeds;
        this.activity = activity;
        this.title = title;
        this.categoria1 = categoria1;
        this.categoria2 = categoria2;
    }

    /**
     * Order matters here: fields are restored first, then the views are bound, both adapters
     * attached, the dialog built and shown, and only then is the OK button's listener replaced.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // rubros is null only when the framework recreated the fragment through the empty
        // constructor, so saved state is read only in that case and never overwrites values from
        // setArgumentos.
        if (savedInstanceState != null && rubros == null) {
            restoreArgumentos(savedInstanceState);
        }
        // context is not saved in the Bundle, so after recreation the host activity stands in for
        // it.
        if (context == null) {
            context = getActivity();
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_rubrosysubrubros,null);

        rec_rubros = (RecyclerView) v.findViewById(R.id.rec_rubros);
        rec_subrubros = (RecyclerView) v.findViewById(R.id.rec_subrubros);

        CardView todos_rubros_checks = (CardView)v.findViewById(R.id.todorubros_check) ;
        CardView todos_subrubros_checks = (CardView)v.findViewById(R.id.todosubrubros_check);

        ((TextView)todos_rubros_checks.findViewById(R.id.tvName)).setText("Marcar Todos/Desmarcar Todos");
        ((TextView)todos_subrubros_checks.findViewById(R.id.tvName)).setText("Marcar Todos/Desmarcar Todos");

        rubros_allcheckbox = (CheckBox) todos_rubros_checks.findViewById(R.id.chkSelected);
        subrubros_allcheckbox = (CheckBox) todos_subrubros_checks.findViewById(R.id.chkSelected);

        TextView txt_categoria1 = (TextView)v.findViewById(R.id.categoria1);
        TextView txt_categoria2 = (TextView)v.findViewById(R.id.categoria2);

        final SearchView searchView = (SearchView) v.findViewById(R.id.search_rubros);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        HelperApp helperApp = new HelperApp(context);
        // Both lists get the same fixed height, computed by HelperApp from 300.
        rec_rubros.getLayoutParams().height = helperApp.getPixelofWidth(300);
        rec_subrubros.getLayoutParams().height = helperApp.getPixelofWidth(300);

        txt_categoria1.setText(categoria1);
        txt_categoria2.setText(categoria2);

        rubros_allcheckbox.setChecked(allrubroscheckeds);
        subrubros_allcheckbox.setChecked(allsubrubroscheckeds);


        // An OnClickListener fires only on user taps, so the setChecked calls above and in
        // setAllCheckeds do not trigger an adapter rebuild.
        rubros_allcheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllRubrosCheckeds();
            }
        });

        subrubros_allcheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllSubRubrosCheckeds();
            }
        });


        LinearLayoutManager llm = new LinearLayoutManager(context);
        // Item measurements are not cached, so rows are measured again each time they are laid
        // out.
        llm.setMeasurementCacheEnabled(false);

        LinearLayoutManager llm2 = new LinearLayoutManager(context);
        llm2.setMeasurementCacheEnabled(false);

        this.ad_rubros = new RubrosySubrubrosAdapter(RubrosySubrubrosDialog.this,rubros,true,rubros_checkeds);
        // This adapter and the visible list built from the full subrubros are replaced at once by
        // refreshSubrubros below.
        this.ad_subrubros = new RubrosySubrubrosAdapter(RubrosySubrubrosDialog.this,subrubros,false,subrubros_checkeds);
        subrubros_visibles = new ArrayList<String>(subrubros);

        rec_rubros.setAdapter(ad_rubros);
        rec_rubros.setHasFixedSize(true);
        rec_rubros.setLayoutManager(llm);

        rec_subrubros.setAdapter(ad_subrubros);
        rec_subrubros.setHasFixedSize(true);
        rec_subrubros.setLayoutManager(llm2);

        // The list first shows only the subrubros of the rubros that start out checked; with none
        // checked it starts empty.
        refreshSubrubros(rubros_checkeds,subrubros_checkeds);

        Context mContext = getActivity();
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(title)
                .setView(v)
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Handled by the listener set on the button after show()
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only codes 1 and 7 notify the host on cancel; every other code just lets
                        // the dialog close.
                        switch (activity){
                            case(0):break;
                            case(1):((ClienteLista)(getActivity())).onCancelButtonClickFilter();break;
                            case(2):break;
                            case(3):break;
                            case(4):break;
                            case(5):break;
                            case(6):break;
                            case(7):((MisActividades)(getActivity())).onCancelButtonClickFilter();break;
                            case(8):break;
                            case(9):break;
                        }
                    }
                })
                .setNeutralButton("Quitar Filtro", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Each code from 0 to 9 calls its host's remove-filter handler, and the four
                // wizard hosts get the argument 4; a code outside 0 to 9 does nothing.
                switch (activity){
                    case(0):((Wizard_order_2_pro)(getActivity())).onNegativeButtonClickFilter(4);break;
                    case(1):((ClienteLista)(getActivity())).onNegativeButtonClickFilter();break;
                    case(2):((Wizard_presupuesto_2_pro)(getActivity())).onNegativeButtonClickFilter(4);break;
                    case(3):((Proveedores)(getActivity())).onNegativeButtonClickFilter();break;
                    case(4):((ClienteGeneracionReciboActivity)(getActivity())).onNegativeButtonClickFilter();break;
                    case(5):((EclientesCuentaCorriente)(getActivity())).onNegativeButtonClickFilter();break;
                    case(6):((Productos)(getActivity())).onNegativeButtonClickFilter();break;
                    case(7):((MisActividades)(getActivity())).onNegativeButtonClickFilter();break;
                    case(8):((Wizard_order_2_pro_p1)(getActivity())).onNegativeButtonClickFilter(4);break;
                    case(9):((Wizard_presupuesto_2_pro_p1)(getActivity())).onNegativeButtonClickFilter(4);break;
                }
            }
        });


        // Create the AlertDialog object and return it
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The neutral button only exists once the dialog is shown, so its red text is set in the
        // show callback.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });

        // getButton returns null until the dialog has been shown, so the OK override must come
        // after this call.
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts only when the current rubros adapter has at least one checked item; the
                // host then gets both checked lists plus the two mark-all flags.
                if (ad_rubros.getItemsCheckeds().size()>0) {
                    switch (activity) {
                        case (0):
                            ((Wizard_order_2_pro) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (1):
                            ((ClienteLista) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (2):
                            ((Wizard_presupuesto_2_pro) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (3):
                            ((Proveedores) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (4):
                            ((ClienteGeneracionReciboActivity) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (5):
                            ((EclientesCuentaCorriente) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (6):
                            ((Productos) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (7):
                            ((MisActividades) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (8):
                            ((Wizard_order_2_pro_p1) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                        case (9):
                            ((Wizard_presupuesto_2_pro_p1) (getActivity())).onPossitiveButtonClickFilter(ad_rubros.getItemsCheckeds(),ad_subrubros.getItemsCheckeds(), allrubroscheckeds, allsubrubroscheckeds);
                            break;
                    }
                    // Dismissed only after the host callback, because replacing the button
                    // listener removed the automatic close.
                    alertDialog.dismiss();
                }
                else {
                    // With no rubro checked, a toast appears and the dialog stays open for another
                    // try.
                    Toast.makeText(context, "Debe seleccionar al menos un item de la primera categor\u00eda", Toast
                            .LENGTH_LONG).show();

                }
            }
        });

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activity", activity);
        outState.putString("title", title);
        outState.putString("categoria1", categoria1);
        outState.putString("categoria2", categoria2);
        // putStringArrayList needs ArrayList instances, so each list is copied into one.
        outState.putStringArrayList("rubros", new ArrayList<String>(rubros));
        outState.putStringArrayList("subrubros", new ArrayList<String>(subrubros));
        outState.putStringArrayList("rubros_checkeds", new ArrayList<String>(rubros_checkeds));
        outState.putStringArrayList("subrubros_checkeds", new ArrayList<String>(subrubros_checkeds));
        // maps is stored as a Serializable; LinkedHashMap with ArrayList values can be serialized.
        outState.putSerializable("maps", maps);
        outState.putBoolean("allrubroscheckeds", allrubroscheckeds);
        outState.putBoolean("allsubrubroscheckeds", allsubrubroscheckeds);
    }

    @SuppressWarnings("unchecked")
    private void restoreArgumentos(Bundle state) {
        activity = state.getInt("activity");
        title = state.getString("title");
        categoria1 = state.getString("categoria1");
        categoria2 = state.getString("categoria2");
        rubros = state.getStringArrayList("rubros");
        subrubros = state.getStringArrayList("subrubros");
        rubros_checkeds = state.getStringArrayList("rubros_checkeds");
        subrubros_checkeds = state.getStringArrayList("subrubros_checkeds");
        maps = (LinkedHashMap<String,ArrayList<String>>) state.getSerializable("maps");
        allrubroscheckeds = state.getBoolean("allrubroscheckeds");
        allsubrubroscheckeds = state.getBoolean("allsubrubroscheckeds");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does no extra work because the lists are already filtered on each text
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Rubros are always searched against the full rubros list, so deleting characters brings
        // back rows that an earlier query hid.
        List<String> filteredModelList = filterRySR(newText,true);
        ad_rubros.animateTo(filteredModelList);
        rec_rubros.scrollToPosition(0);
        // Subrubros are filtered only while that list shows rows; filterRySR(false) searches
        // only the subrubros the list shows. With no rows shown, the list is left empty.
        if(rec_subrubros.getChildCount()>0) {
            List<String> filteredModelList2 = filterRySR(newText, false);
            ad_subrubros.animateTo(filteredModelList2);
            rec_subrubros.scrollToPosition(0);
        }
        return true;
    }

    /**
     * Case-insensitive substring match that keeps the source order. Example: query "Ab" against
     * rubros ["Cables","Tablas","Luz"] gives ["Cables","Tablas"]. An empty query matches every
     * item, since every string contains "". With isrubro false it searches subrubros_visibles, not
     * the full subrubros.
     */
    public List<String> filterRySR(String query,boolean isrubro) {
        query = query.toLowerCase();
        final List<String> filteredModelList=  new ArrayList<>();
        List<String> items = subrubros_visibles;
        if(isrubro){
            items = rubros;
        }
        for (String txt: items) {
            if  (txt.toLowerCase().contains(query)) {
                filteredModelList.add(txt);
            }
        }
        return filteredModelList;
    }

    /**
     * Builds the union of the subrubros mapped to each given rubro, skips rubros missing from
     * maps, drops duplicates and sorts the result. Example: maps {A:[x,y], B:[y,z]} with rubros
     * [B,A] collects [y,z,x], which sorts to [x,y,z]. The rubros parameter hides the field of the
     * same name.
     */
    public void refreshSubrubros(List<String> rubros ,List<String> sub_checkeds){
        List<String> aux = new ArrayList();
        for (String rub : rubros) {
            if(maps.containsKey(rub)){
                for(String subr : maps.get(rub)){
                    if(!aux.contains(subr)) {
                        aux.add(subr);
                    }
                }
            }
        }

        Collections.sort(aux);
        // Copied so later subrubro searches look only at this derived set.
        subrubros_visibles = new ArrayList<String>(aux);
        this.ad_subrubros = new RubrosySubrubrosAdapter(RubrosySubrubrosDialog.this,aux,false,sub_checkeds);
        // Old row views are dropped before the new adapter and layout manager are attached.
        rec_subrubros.removeAllViews();
        rec_subrubros.setAdapter(ad_subrubros);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setMeasurementCacheEnabled(false);
        rec_subrubros.setLayoutManager(llm);

        ad_subrubros.notifyDataSetChanged();
        rec_subrubros.scrollToPosition(0);
    }

    /**
     * Reads the box state after the tap. Ticked checks every rubro, unticked clears them all;
     * either way every subrubro is unticked. The rubros adapter is rebuilt, and then the subrubros
     * list is rebuilt from the new rubro selection: all mapped subrubros, or none.
     */
    public void onClickAllRubrosCheckeds(){
        allrubroscheckeds = rubros_allcheckbox.isChecked();
        if(allrubroscheckeds){
            rubros_checkeds = new ArrayList<String>(rubros);
            subrubros_checkeds = new ArrayList<>();
        }
        else{
            rubros_checkeds = new ArrayList<>();
            subrubros_checkeds = new ArrayList<>();
        }

        this.ad_rubros = new  RubrosySubrubrosAdapter(RubrosySubrubrosDialog.this,rubros,true,rubros_checkeds);

        rec_rubros.removeAllViews();
        rec_rubros.setAdapter(ad_rubros);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setMeasurementCacheEnabled(false);
        rec_rubros.setLayoutManager(llm);

        ad_rubros.notifyDataSetChanged();
        rec_rubros.scrollToPosition(0);
        refreshSubrubros(rubros_checkeds,subrubros_checkeds);
    }

    public void onClickAllSubRubrosCheckeds(){
        allsubrubroscheckeds = subrubros_allcheckbox.isChecked();
        if(allsubrubroscheckeds){
            // Ticking holds the caller's whole subrubros list, including entries not currently
            // listed; refreshSubrubros then builds the visible list with those as checked.
            subrubros_checkeds = subrubros;
        }
        else{
            subrubros_checkeds = new ArrayList<>();
        }
        refreshSubrubros(rubros_checkeds,subrubros_checkeds);
    }

    /**
     * rub true acts on the rubros flag and box, false on the subrubros ones; the flag takes val,
     * while the matching header box is set unchecked in both cases.
     */
    public void setAllCheckeds(boolean rub, boolean val){
        if(rub){
            this.allrubroscheckeds = val;
            rubros_allcheckbox.setChecked(false);
        }
        else {
            this.allsubrubroscheckeds = val;
            subrubros_allcheckbox.setChecked(false);
        }
    }


}

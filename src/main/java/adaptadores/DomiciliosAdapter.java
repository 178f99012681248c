/*
 * Binds an editable list of delivery addresses to cards, one card per DomicilioEntregaModel, and
 * lets the user grow or shrink the list from any card. Each card's add button passes a new empty
 * model and the card's current position to GenericAdapter's addItem, then has the hosting
 * AMClientesActivity scroll the list. The remove button deletes through removeItem but refuses to
 * drop the last card. The province field of every card shares one suggestion adapter built once
 * from HelperApp's province list. The address, locality and country fields are upper-cased and
 * right-trimmed when they lose focus.
 */
package adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import rennovo.lf.AMClientesActivity;
import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.List;

import modelos.DomicilioEntregaModel;

import viewholders.DomicilioViewHolder;

public class DomiciliosAdapter extends GenericAdapter<DomicilioEntregaModel, DomicilioViewHolder>{

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first card is
     * created; only the remove toast reads it.
     */
    private Context context;
    private AMClientesActivity activity;
    /**
     * Built once in the constructor and handed to every card's province field, so all cards show
     * the same province suggestions.
     */
    private ArrayAdapter arrayAdapter;

    public DomiciliosAdapter(List<DomicilioEntregaModel> items, AMClientesActivity activity) {
        super(items);
        this.activity = activity;
        ArrayList<String> arrayListCondicion = new HelperApp(activity).getProvincias();
        arrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, arrayListCondicion);
    }

    @Override
    public DomicilioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_domicilio_entrega, parent, false);
        DomicilioViewHolder model = new DomicilioViewHolder(v);
        return model;
    }

    @Override //Por cada item de la lista se ejecuta este
    public void onBindViewHolder(final DomicilioViewHolder holder, final int position) {
        holder.domicilio.setText(items.get(position).getDomicilio());
        holder.localidad.setText(items.get(position).getLocaliadad());
        holder.provincia.setText(items.get(position).getProvincia());
        // An empty country is shown as ARGENTINA; a null country would throw here, since equals is
        // called on the value itself.
        holder.pais.setText(items.get(position).getPais().equals("")?"ARGENTINA":items.get(position).getPais());
        holder.cc.setText(items.get(position).getCc());

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's live position rather than the bound position, because inserts
                // and removals shift rows after binding; NO_POSITION means the row is not
                // currently placed, so the click is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The new empty model goes in at this card's current position, and the activity is
                // then asked to scroll the list down.
                addItem(holder.getAdapterPosition(), new DomicilioEntregaModel());
                activity.setRecyclerViewPositionDown();
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // With one card left the removal is refused and a toast is shown instead, so this
                // button never empties the list.
                if (getItemCount() > 1) {
                    removeItem(holder.getAdapterPosition());
                } else {
                    Toast.makeText(context, "No se puede eliminar el último item.", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.provincia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the province drop-down opens.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                holder.provincia.showDropDown();
            }
        });
        holder.provincia.setAdapter(arrayAdapter);

        holder.domicilio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    holder.domicilio.setText(getUpperCase(holder.domicilio));
                }
            }
        });

        holder.localidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    holder.localidad.setText(getUpperCase(holder.localidad));
                }
            }
        });

        holder.pais.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    holder.pais.setText(getUpperCase(holder.pais));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getUpperCase(EditText txt) {
        // Upper-cases the text and strips only trailing whitespace with a possessive match, while
        // leading spaces stay: " abc def  " becomes " ABC DEF".
        return txt.getText().toString().toUpperCase().replaceFirst("\\s++$", "");
    }
}

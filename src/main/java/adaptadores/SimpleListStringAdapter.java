package adaptadores;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import dialogos.SimpleListStringDialog;

import java.util.List;

/**
 * Lists strings with a checkbox each in SimpleListStringDialog. lista_checkeds is kept as given,
 * so checking and unchecking rows changes the caller's list directly.
 */
public class SimpleListStringAdapter extends GenericAdapter<String, SimpleListStringAdapter.StringViewHolder> {

    private List<String> lista_checkeds;
    private SimpleListStringDialog dialog;

    public SimpleListStringAdapter(SimpleListStringDialog dialog, List<String> items, List<String> listaCheckeds) {
        super(items);
        this.dialog = dialog;
        this.lista_checkeds = listaCheckeds;
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is a single checkbox whose text is the item.
        CheckBox chkSelected = new CheckBox(viewGroup.getContext());
        chkSelected.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StringViewHolder(chkSelected);
    }

    @Override
    public void onBindViewHolder(final StringViewHolder viewHolder, int i) {
        final String item = items.get(i);
        viewHolder.chkSelected.setText(item);
        // Rows are recycled, so the state is always set from the shared list.
        viewHolder.chkSelected.setChecked(lista_checkeds.contains(item));

        // Each manual toggle updates the shared list and clears the "mark all" box.
        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    if (!lista_checkeds.contains(item)) lista_checkeds.add(item);
                } else {
                    lista_checkeds.remove(item);
                }
                dialog.setAllCheckeds(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the same list passed to the constructor, not a copy.
     */
    public List<String> getItemsCheckeds() {
        return lista_checkeds;
    }

    public static class StringViewHolder extends RecyclerView.ViewHolder {
        public CheckBox chkSelected;

        public StringViewHolder(View view) {
            super(view);
            chkSelected = (CheckBox) view;
        }
    }
}

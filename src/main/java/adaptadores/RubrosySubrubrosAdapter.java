package adaptadores;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import dialogos.RubrosySubrubrosDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the two lists of RubrosySubrubrosDialog (isrubro = first category). checkeds is kept as
 * given, so checking and unchecking rows changes that list directly.
 */
public class RubrosySubrubrosAdapter extends GenericAdapter<String, RubrosySubrubrosAdapter.RubroViewHolder> {

    private RubrosySubrubrosDialog dialog;
    private boolean isrubro;
    private List<String> checkeds;

    public RubrosySubrubrosAdapter(RubrosySubrubrosDialog dialog, List<String> items, boolean isrubro, List<String> checkeds) {
        super(items);
        this.dialog = dialog;
        this.isrubro = isrubro;
        this.checkeds = checkeds;
    }

    @Override
    public RubroViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is a single checkbox whose text is the item.
        CheckBox chkSelected = new CheckBox(viewGroup.getContext());
        chkSelected.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RubroViewHolder(chkSelected);
    }

    @Override
    public void onBindViewHolder(final RubroViewHolder viewHolder, int i) {
        final String item = items.get(i);
        viewHolder.chkSelected.setText(item);
        // Rows are recycled, so the state is always set from the shared list.
        viewHolder.chkSelected.setChecked(checkeds.contains(item));

        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    if (!checkeds.contains(item)) checkeds.add(item);
                } else {
                    checkeds.remove(item);
                }
                dialog.setAllCheckeds(isrubro, false);
                // A rubro change rebuilds the second list from the checked rubros. As with the
                // "mark all" rubros box, the subrubro checks start empty again.
                if (isrubro) {
                    dialog.refreshSubrubros(checkeds, new ArrayList<String>());
                }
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
        return checkeds;
    }

    public static class RubroViewHolder extends RecyclerView.ViewHolder {
        public CheckBox chkSelected;

        public RubroViewHolder(View view) {
            super(view);
            chkSelected = (CheckBox) view;
        }
    }
}

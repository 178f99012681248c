package adaptadores;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter that shows the values and keeps the keys in parallel, so a position gives back
 * both the text shown and its key.
 */
public class KeyValueArrayAdapter extends ArrayAdapter<String> {

    private String[] keys = new String[0];
    private String[] values = new String[0];

    public KeyValueArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Both arrays must have the same length; the spinner shows the values.
     */
    public void setKeyValue(String[] keys, String[] values) {
        this.keys = keys;
        this.values = values;
        clear();
        addAll(values);
    }

    /**
     * An out-of-range position throws ArrayIndexOutOfBoundsException; callers catch it.
     */
    public String getKey(int position) {
        return keys[position];
    }

    public String getValue(int position) {
        return values[position];
    }
}

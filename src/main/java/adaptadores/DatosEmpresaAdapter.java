/*
 * Lists a company's data as one header card followed by detail cards in a RecyclerView. Position 0
 * is the header and shows the name passed in. Every later position shows the label/value pairs of
 * the String array at the same index in contents. The item count is contents.size(), so
 * contents[0] fills the header's slot and its array is never displayed.
 */
package adaptadores;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rennovo.lf.R;

import java.util.List;

public class DatosEmpresaAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String[]> contents;
    private String name;

    static final int TYPE_HEADER = 0;
    static final int TYPE_CELL = 1;

    /**
     * contents is stored as given, not copied.
     */
    public DatosEmpresaAdapter(String name, List<String []> contents){
        this.name = name;
        this.contents = contents;
    }

    /**
     * Only position 0 is a header. An empty contents list gives no rows at all, header included.
     */
    @Override
    public int getItemViewType(int position){
        int role;
        switch (position){
            case 0:
                role = TYPE_HEADER;
                break;
            default:
                role = TYPE_CELL;
                break;
        }
        return role;
    }

    @Override
    public int getItemCount(){
        return contents.size();
    }

    /**
     * Each type inflates its own layout into a plain anonymous ViewHolder, and views are looked up
     * by id on every bind. getItemViewType yields only 0 or 1, so the null default is not reached
     * through it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType){
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_card_big, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view){};
                break;
            case TYPE_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_card_small, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view){};
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,int position){
        // Switches on the position's type rather than the holder's; the two agree because the type
        // depends only on position.
        switch (getItemViewType(position)){
            case TYPE_HEADER:
                TextView dataViewName = (TextView) viewHolder.itemView.findViewById(R.id.title);
                dataViewName.setText(name);
                break;
            case TYPE_CELL:
                // Each row's array must hold at least 14 strings, where even indices are labels
                // and odd indices are the values beside them, giving seven pairs. A shorter array
                // throws ArrayIndexOutOfBoundsException here.
                TextView dataViewString = (TextView) viewHolder.itemView.findViewById(R.id.data);
                dataViewString.setText(contents.get(position)[0]);
                TextView dataViewInt = (TextView) viewHolder.itemView.findViewById(R.id.value);
                dataViewInt.setText(contents.get(position)[1]);

                TextView dataViewString2 = (TextView) viewHolder.itemView.findViewById(R.id.data2);
                dataViewString2.setText(contents.get(position)[2]);
                TextView dataViewInt2 = (TextView) viewHolder.itemView.findViewById(R.id.value2);
                dataViewInt2.setText(contents.get(position)[3]);

                TextView dataViewString3 = (TextView) viewHolder.itemView.findViewById(R.id.data3);
                dataViewString3.setText(contents.get(position)[4]);
                TextView dataViewInt3 = (TextView) viewHolder.itemView.findViewById(R.id.value3);
                dataViewInt3.setText(contents.get(position)[5]);

                TextView dataViewString4 = (TextView) viewHolder.itemView.findViewById(R.id.data4);
                dataViewString4.setText(contents.get(position)[6]);
                TextView dataViewInt4 = (TextView) viewHolder.itemView.findViewById(R.id.value4);
                dataViewInt4.setText(contents.get(position)[7]);

                TextView dataViewString5 = (TextView) viewHolder.itemView.findViewById(R.id.data5);
                dataViewString5.setText(contents.get(position)[8]);
                TextView dataViewInt5 = (TextView) viewHolder.itemView.findViewById(R.id.value5);
                dataViewInt5.setText(contents.get(position)[9]);

                TextView dataViewString6 = (TextView) viewHolder.itemView.findViewById(R.id.data6);
                dataViewString6.setText(contents.get(position)[10]);
                TextView dataViewInt6 = (TextView) viewHolder.itemView.findViewById(R.id.value6);
                dataViewInt6.setText(contents.get(position)[11]);

                TextView dataViewString7 = (TextView) viewHolder.itemView.findViewById(R.id.data7);
                dataViewString7.setText(contents.get(position)[12]);
                TextView dataViewInt7 = (TextView) viewHolder.itemView.findViewById(R.id.value7);
                dataViewInt7.setText(contents.get(position)[13]);

                break;
            default:
                break;
        }
    }
}

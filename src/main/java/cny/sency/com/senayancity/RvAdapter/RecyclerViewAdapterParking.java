/*
 * Shows parking rows that copy an area name and the oc, av and total strings from four parallel
 * lists at the same index into TextViews. There are no images or click handlers. The lists are
 * held by reference, so the caller changes them and then notifies the adapter to refresh.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import java.util.ArrayList;

public class RecyclerViewAdapterParking extends RecyclerView.Adapter<RecyclerViewAdapterParking.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapterRR";

    private final ArrayList<String> mArea;
    private final ArrayList<String> moc;
    private final ArrayList<String> mav;
    private final ArrayList<String> mtotal;



    /**
     * All four lists must be non-null. moc, mav and mtotal must be at least as long as mArea,
     * since the count comes from mArea and binding indexes each list without a check.
     */
    public RecyclerViewAdapterParking(ArrayList<String> mArea, ArrayList<String> moc, ArrayList<String> mav, ArrayList<String> mtotal) {
        this.mArea = mArea;
        this.moc = moc;
        this.mav = mav;
        this.mtotal = mtotal;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context because this adapter keeps no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemgparking, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");


        // Index position of each list fills one row. For example, position 2 shows mArea[2],
        // moc[2], mav[2] and mtotal[2].
        holder.name.setText(mArea.get(position));
        holder.oc.setText(moc.get(position));
        holder.av.setText(mav.get(position));
        holder.total.setText(mtotal.get(position));


    }

    @Override
    public int getItemCount() {
        // mArea alone sets the row count.
        return mArea.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, oc, av, total;
        public ViewHolder(View itemView) {
            super(itemView);
            // All four IDs must exist in itemgparking, otherwise setText fails on a null view.
            name = itemView.findViewById(R.id.p_name);
            oc = itemView.findViewById(R.id.txt_oc);
            av = itemView.findViewById(R.id.txt_Av);
            total = itemView.findViewById(R.id.txt_total);


        }
    }
}

/*
 * Binds each Arraylistdetailsnap to a row showing its trade, amount and create time. The list is
 * the caller's own reference, so the row count and contents follow it, and any change to it needs
 * a notify call on this adapter before the view updates.
 */
package cny.sency.com.senayancity.Snap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import java.util.List;

public class DetailSnapAdapter extends RecyclerView.Adapter<DetailSnapAdapter.MyViewHolder> {

    Context mContext;
    public List<Arraylistdetailsnap> SnapList;

    public DetailSnapAdapter(Context context, List<Arraylistdetailsnap> snapList) {
        this.mContext = context;
        this.SnapList = snapList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView amount;
        public TextView waktu;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_id);
            amount = (TextView) itemView.findViewById(R.id.amount_id);
            waktu = (TextView) itemView.findViewById(R.id.tgl_id);

        }
    }


    @Override
    public DetailSnapAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, and passes false so
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_detailsnap, parent, false);
        return new DetailSnapAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DetailSnapAdapter.MyViewHolder holder, int position) {
        // A position past the end of the list is logged, and the holder keeps whatever text it
        // showed before.
        try {
            Arraylistdetailsnap detail = SnapList.get(position);



            holder.title.setText(detail.getTrade());
            holder.amount.setText(detail.getAmount());
            holder.waktu.setText(detail.getCreatetime());

        } catch (IndexOutOfBoundsException e){
            System.out.println("catch >>"+e);
        }

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list on every layout pass.
        return SnapList.size();
    }
}

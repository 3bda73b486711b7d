/*
 * Feeds a list of inbox messages into RecyclerView rows built from the inbox layout, filling each
 * row's title, message, sender and time text. The message's status sets the title's weight: status
 * "Y" gives a normal title and any other status a bold one. Both cases set the same title and
 * message colors.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Stored as passed in, not copied; getItemCount reads its size on every call, so changes made
     * by the owner show once the adapter is notified.
     */
    public List<ArraylistInbox> InboxList;

    /**
     * Looks up the four text views once per inflated row, so binding a recycled row only sets
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, message, nmpengirim, waktu;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_id);
            message = (TextView) view.findViewById(R.id.message_id);
            nmpengirim = (TextView) view.findViewById(R.id.sender_id);
            waktu = (TextView) view.findViewById(R.id.waktu_id);
        }
    }

    public InboxAdapter(Context mContext, List<ArraylistInbox> InboxList) {
        this.mContext = mContext;
        this.InboxList = InboxList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.inbox, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A position past the end of the list is caught and printed, and the row keeps whatever it
        // showed before.
        try {
            ArraylistInbox inboxlist = InboxList.get(position);
            holder.title.setText(inboxlist.getTitle());
            holder.message.setText(inboxlist.getMessage());
            holder.nmpengirim.setText(inboxlist.getNmpengirim());
            holder.waktu.setText(inboxlist.getWaktu());

            // getStatus must be non-null here, since equals is called on it.
            if (inboxlist.getStatus().equals("Y")){
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.title.setTextColor(Color.parseColor("#c2b59b"));
                holder.message.setTextColor(Color.WHITE);
            } else {
                // Unread titles are made bold; the read branch sets the plain typeface back, since
                // a recycled row may have shown an unread message.
                holder.title.setTypeface(null, Typeface.BOLD);
                holder.title.setTextColor(Color.parseColor("#c2b59b"));
                holder.message.setTextColor(Color.WHITE);
            }
        } catch (IndexOutOfBoundsException ie){
            System.out.println("catch >>"+ ie);
        }
    }

    @Override
    public int getItemCount() {
        return InboxList.size();
    }
}

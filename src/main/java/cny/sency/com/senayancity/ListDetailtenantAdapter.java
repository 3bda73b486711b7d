/*
 * Shows a flat list of SectionTenant entries, where each entry is either a section header or a
 * tenant row, as its isSection flag says. getItemViewType maps that flag to SECTION_VIEW or
 * CONTENT_VIEW. onCreateViewHolder inflates the header or tenant layout for that type, and
 * onBindViewHolder writes the entry's name into the matching text view. The context is held only
 * weakly, and binding stops once it is gone.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListDetailtenantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;

    ArrayList<SectionTenant> mSectionList;
    /**
     * Held weakly so the adapter does not keep the context alive; get returns null once it has
     * been collected.
     */
    WeakReference<Context> mContextWeakReference;

    public ListDetailtenantAdapter(ArrayList<SectionTenant> mSectionList, Context context) {
        this.mSectionList = mSectionList;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // May be null; inflation uses the parent's context instead, and this value is only handed
        // to ItemViewHolder.
        Context mContext = mContextWeakReference.get();
        switch (viewType) {

            case SECTION_VIEW:
                return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_title, parent, false));
            case CONTENT_VIEW:
            // Any type other than SECTION_VIEW, including an unknown one, gets a tenant row.
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_directory, parent, false), mContext);

        }
    }

    @Override
    public int getItemViewType(int position) {
        boolean isSection = mSectionList.get(position).isSection;
        if (isSection) {
            return SECTION_VIEW;
        }
        return CONTENT_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context mContext = mContextWeakReference.get();
        // Without a live context the row is left unbound.
        if (mContext == null) return;

        // The casts rely on getItemViewType returning the same type as when this holder was
        // created, which holds while the entry's isSection stays unchanged.
        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder mSectionViewHolder = (SectionHeaderViewHolder) holder;
            SectionTenant section = mSectionList.get(position);
            mSectionViewHolder.headerTitleTextview.setText(section.name);

        } else {

            ItemViewHolder mContentViewHolder = (ItemViewHolder) holder;
            SectionTenant section = mSectionList.get(position);
            mContentViewHolder.nameTextview.setText(section.name);
        }

    }

    @Override
    public int getItemCount() {
        return mSectionList.size();
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = (TextView) itemView.findViewById(R.id.headerTitleTextview);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextview;

        public ItemViewHolder(View view, final Context context) {
            super(view);
            nameTextview = (TextView) view.findViewById(R.id.nmtenant_id);
        }
    }
}

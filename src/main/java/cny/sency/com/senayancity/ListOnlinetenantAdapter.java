/*
 * Subclass of ListDetailtenantAdapter that changes only the section rows. For them it inflates
 * item_header_image and loads the row's name into an ImageView with Glide. Every other view type
 * is created and bound by the parent, and the parent's list and weak context reference are reused.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import java.util.ArrayList;

/**
 * OnlineTenantActivity's mixed list: ListDetailtenantAdapter's tenant rows, with a header row
 * (isSection) showing the category picture whose URL DatabaseHelper.getcateg gave as its name.
 */
public class ListOnlinetenantAdapter extends ListDetailtenantAdapter {

    public ListOnlinetenantAdapter(ArrayList<SectionTenant> mCountriesModelList, Context context) {
        super(mCountriesModelList, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only section rows get the picture header; all other view types come from the parent.
        if (viewType == SECTION_VIEW) {
            return new PictureHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_image, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != SECTION_VIEW) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // The context is held weakly; if it has been collected, nothing is loaded and a recycled
        // holder keeps its old picture.
        Context mContext = mContextWeakReference.get();
        if (mContext == null) return;
        // The row's name field holds an image URL here, not display text.
        Glide.with(mContext).load(mSectionList.get(position).name).into(((PictureHeaderViewHolder) holder).headerImageview);
    }

    public class PictureHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImageview;

        public PictureHeaderViewHolder(View itemView) {
            super(itemView);
            headerImageview = itemView.findViewById(R.id.headerImageview);
        }
    }
}

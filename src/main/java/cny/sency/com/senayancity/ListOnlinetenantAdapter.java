package cny.sency.com.senayancity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws OnlineTenantActivity's mixed list: a header row (isSection) shows the category picture
 * whose URL DatabaseHelper.getcateg gave as its name, a tenant row shows the name in nmtenant_id.
 */
public class ListOnlinetenantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;

    ArrayList<SectionTenant> mCountriesModelList;
    WeakReference<Context> mContextWeakReference;

    public ListOnlinetenantAdapter(ArrayList<SectionTenant> mCountriesModelList, Context context) {
        this.mCountriesModelList = mCountriesModelList;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_VIEW) {
            return new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_image, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_directory, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return mCountriesModelList.get(position).isSection ? SECTION_VIEW : CONTENT_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context mContext = mContextWeakReference.get();
        if (mContext == null) return;

        SectionTenant mCountriesModel = mCountriesModelList.get(position);
        if (getItemViewType(position) == SECTION_VIEW) {
            Glide.with(mContext).load(mCountriesModel.name).into(((SectionHeaderViewHolder) holder).headerImageview);
        } else {
            ((ItemViewHolder) holder).nameTextview.setText(mCountriesModel.name);
        }
    }

    @Override
    public int getItemCount() {
        return mCountriesModelList.size();
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImageview;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerImageview = itemView.findViewById(R.id.headerImageview);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextview;

        public ItemViewHolder(View view) {
            super(view);
            nameTextview = view.findViewById(R.id.nmtenant_id);
        }
    }
}

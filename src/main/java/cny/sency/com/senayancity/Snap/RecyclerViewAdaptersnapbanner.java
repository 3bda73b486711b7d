package cny.sency.com.senayancity.Snap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages of a posted receipt's photos: one image per URL.
 */
public class RecyclerViewAdaptersnapbanner extends RecyclerView.Adapter<RecyclerViewAdaptersnapbanner.ViewHolder> {

    private final ArrayList<String> sampleImages;
    private final Context mContext;

    public RecyclerViewAdaptersnapbanner(Context mContext, ArrayList<String> sampleImages) {
        this.sampleImages = sampleImages;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_listitem_horibn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(mContext).load(sampleImages.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return sampleImages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_bn);
        }
    }
}

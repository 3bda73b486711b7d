/*
 * Shows a horizontal list of banner images, one per URL in sampleImages, each loaded into its
 * row's ImageView with Glide. The constructor keeps the caller's list by reference, so the item
 * count follows that list's size. Rows are inflated from layout_listitem_horibn and get no click
 * handling.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class RecyclerViewAdapterBN extends RecyclerView.Adapter<RecyclerViewAdapterBN.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";

    /**
     * Image URLs in display order. Its size is the item count, and index i fills row i.
     */
    private ArrayList<String> sampleImages  = new ArrayList<>();
    private final Context mContext;
    private ArrayList<String>BannerUrl  = new ArrayList<>();
    private final ArrayList<String> mContent = new ArrayList<>();
    public SessionManager sesi;


    public RecyclerViewAdapterBN(Context mContext,
                                   ArrayList<String>sampleImages) {

        // Stores the reference, not a copy, so the caller must notify the adapter after changing
        // the list.
        this.sampleImages = sampleImages;
        this.mContext = mContext;
    }

    public RecyclerViewAdapterBN(Context mContext,
                                   ArrayList<String>sampleImages, ArrayList<String>BannerUrl) {

        this.sampleImages = sampleImages;
        this.BannerUrl = BannerUrl;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_listitem_horibn, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Each new holder replaces sesi with a fresh SessionManager built from mContext.
        sesi = new SessionManager(mContext);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        // The bounds check runs before get, so a position past the list's end leaves the row's
        // image as it was instead of throwing.
        if(sampleImages.size()> position){
            loadImage(Glide.with(mContext), sampleImages.get(position), holder.image);
        }

    }

    /**
     * Starts an asynchronous Glide load of url into image. The RequestManager from
     * Glide.with(mContext) ties the request to that context's lifecycle.
     */
    static void loadImage(RequestManager glide, String url, ImageView image){
        glide.load(url).into(image);
    }

    @Override
    public int getItemCount() {
        return sampleImages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public ViewHolder(View itemView) {
            super(itemView);
            // img_bn must exist in layout_listitem_horibn, otherwise image is null and binding
            // fails.
            image = itemView.findViewById(R.id.img_bn);

        }
    }
}

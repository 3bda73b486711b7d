/*
 * Shows a horizontal row of service cards whose images come from mImageUrls, and opens the About
 * screen when a card is tapped. A tap copies the card's name, image URL and content into
 * SessionManager with page "serv". It also writes the card's service id and status into static
 * SessionMgr fields and sets the magazine flag to "N", then starts About. Five parallel lists
 * indexed by position supply these values, and the item count comes from the image list.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.About;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class RecyclerViewAdapterServHome extends RecyclerView.Adapter<RecyclerViewAdapterServHome.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapterRR";

    /**
     * Parallel lists: index i of each belongs to card i. All of them must be at least as long as
     * mImageUrls, because clicks index them without a check.
     */
    private ArrayList<String>  mNames  = new ArrayList<>();
    private ArrayList<String>  mImageUrls  = new ArrayList<>();
    private ArrayList<String>  mContent = new ArrayList<>();
    private ArrayList<String>  mSidservice = new ArrayList<>();
    private ArrayList<String>  mstatus = new ArrayList<>();
    private final Context mContext;



    public RecyclerViewAdapterServHome(Context mContext, ArrayList<String>mNames, ArrayList<String>mImageUrls, ArrayList<String>mContent,
                                       ArrayList<String>mSidservice, ArrayList<String>mstatus) {

        this.mNames = mNames;
        this.mImageUrls = mImageUrls;
        this.mContent = mContent;
        this.mContext = mContext;
        this.mSidservice=mSidservice;
        this.mstatus=mstatus;
    }

    public SessionManager sesi;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_listitem_hori, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Each holder creation replaces sesi, and the click handler reads whichever instance is
        // current when tapped.
        sesi = new SessionManager(mContext);



        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        if(mImageUrls.size()> position){
            loadImage(Glide.with(mContext), mImageUrls.get(position), holder.image);
        }
        // The image is the tap target, and the listener keeps the position it was bound with.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the static flag that the popup adapter's magazine branch sets to "Y".
                SessionMgr.isMagazine = "N";
                sesi.setTitle(mNames.get(position));
                sesi.setThumbnail(mImageUrls.get(position));
                sesi.setKonten(mContent.get(position));
                sesi.setPage("serv");
                // Status and service id go into static fields shared across the app, overwriting
                // the values of any card tapped earlier.
                SessionMgr.statusreserve= mstatus.get(position);
                SessionMgr.idservices= mSidservice.get(position);
                // Started without a new-task flag, so mContext is expected to be an Activity here.
                Intent intent = new Intent(mContext, About.class);
                mContext.startActivity(intent);

            }
        });

    }

    static void loadImage(RequestManager glide, String url, ImageView image){
        glide.load(url).into(image);
    }
    /**
     * Converts dp to pixels using the display density. The cast truncates, e.g. 3dp at density 1.5
     * gives 4.5 and returns 4. Returns 0 when context is null.
     */
    public static int convertDpIntoPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
    @Override
    public int getItemCount() {

        // Card count follows the image list.
        return mImageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        CardView cardview;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            // Both IDs must exist in layout_listitem_hori. cardview is looked up but not used
            // during binding.
            cardview = itemView.findViewById(R.id.cardview);
        }
    }


}

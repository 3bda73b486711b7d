/*
 * Shows service entries as a list of images backed by six parallel string lists, where index i in
 * every list describes the same entry. Binding loads the thumbnail with Glide and attaches a tap
 * handler. A tap copies that entry's id, large image, description and status into SessionManager
 * and the static SessionMgr fields, marks the page as "serv", and starts About. The lists are held
 * by reference, so the caller must keep them the same length and notify the adapter after changing
 * them.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.About;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class RecyclerViewAdapterServices extends RecyclerView.Adapter<RecyclerViewAdapterServices.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapterServices";

    private ArrayList<String> mSidservice = new ArrayList<>();
    private ArrayList<String> mStitle_service = new ArrayList<>();
    private ArrayList<String> mSdesc_service = new ArrayList<>();
    private ArrayList<String> mSimg_thumb = new ArrayList<>();
    private ArrayList<String> mSimg_large = new ArrayList<>();
    private ArrayList<String> mstatus = new ArrayList<>();

    private final Context mContext;
    public SessionManager sesi;

    public RecyclerViewAdapterServices(Context context, ArrayList<String> sidservice, ArrayList<String> stitle_service, ArrayList<String> sdesc_service,
                                       ArrayList<String> simg_thumb, ArrayList<String> simg_large, ArrayList<String> status) {
        mSidservice = sidservice;
        mStitle_service = stitle_service;
        mSdesc_service = sdesc_service;
        mSimg_thumb = simg_thumb;
        mSimg_large = simg_large;
        mstatus = status;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_services_more, parent, false);
        // Rebuilt each time a holder is created and shared by every tap handler. Holders are
        // always created before any row is bound, so it is never null when a handler runs.
        sesi = new SessionManager(mContext);
        return new ViewHolder(view);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        // Guards only the thumbnail list. Rows past its end show no image but still get a tap
        // handler.
        if (mSimg_thumb.size() > position){
            loadImage(Glide.with(mContext), mSimg_thumb.get(position), holder.image);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time. The id, large-image, description
                // and status lists are read at it without bounds checks, so they must be at least
                // as long as the title list that sets the item count.
                Log.d(TAG, "onClick: clicked image: " + mStitle_service.get(position));

                sesi.setTitle(mSidservice.get(position));
                sesi.setThumbnail(mSimg_large.get(position));
                sesi.setKonten(mSdesc_service.get(position));
                sesi.setPage("serv");
                SessionMgr.statusreserve = mstatus.get(position);
                SessionMgr.idservices = mSidservice.get(position);

                Intent intent = new Intent(mContext, About.class);
                mContext.startActivity(intent);
            }
        });
    }

    static void loadImage(RequestManager glide, String imageURL, ImageView target){
        glide.load(imageURL).into(target);
    }

    @Override
    public int getItemCount() {
        return mStitle_service.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_service);
        }
    }

}

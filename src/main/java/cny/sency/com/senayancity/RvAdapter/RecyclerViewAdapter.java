/*
 * Binds parallel string lists to horizontal strip cards: each position's image URL and name fill
 * one card. A tap on the card calls open(position), which by default copies that item's name,
 * image, content and key into the session and starts News. Subclasses change what a tap does by
 * overriding open, and may pass null for lists their open never reads.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.News;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Adapter for Home's horizontal strips (SCX privilege, what's new, event & promo); mKeys, mNames,
 * mImageUrls and mContent are parallel lists. A tap hands the item to News through the session.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * These empty lists are replaced by the constructor's arguments, so the adapter works on the
     * caller's own list objects, not copies.
     */
    private ArrayList<String>  mKeys  = new ArrayList<>();
    private ArrayList<String>  mNames  = new ArrayList<>();
    private ArrayList<String>  mImageUrls  = new ArrayList<>();
    private ArrayList<String>  mContent = new ArrayList<>();
    protected final Context mContext;
    public SessionManager sesi;

    public RecyclerViewAdapter(Context mContext, ArrayList<String>mKeys, ArrayList<String>mNames, ArrayList<String>mImageUrls, ArrayList<String>mContent) {
        this.mKeys = mKeys;
        this.mNames = mNames;
        this.mImageUrls = mImageUrls;
        this.mContent = mContent;
        this.mContext = mContext;
        sesi = new SessionManager(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_listitem_strip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Glide.with(mContext).load(mImageUrls.get(position)).into(holder.image);
        holder.name.setText(mNames.get(position));
        // A new listener is set on every bind, so a recycled card always opens the item it
        // currently shows.
        holder.itemView.findViewById(R.id.card_strip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(position);
            }
        });
    }

    /** What a tap on item `position` opens. */
    protected void open(int position) {
        // "N" tells News this is not a magazine, so it shows no download button.
        SessionMgr.isMagazine = "N";
        sesi.setTitle(mNames.get(position));
        sesi.setThumbnail(mImageUrls.get(position));
        sesi.setKonten(mContent.get(position));
        SessionMgr.urldownloadfile = mKeys.get(position);
        mContext.startActivity(new Intent(mContext, News.class));
    }

    @Override
    public int getItemCount() {
        // The count follows mImageUrls alone, so mNames must be at least as long for every
        // position to bind, and mKeys and mContent too wherever open reads them.
        return mImageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_strip);
            name = itemView.findViewById(R.id.tv_strip);
        }
    }
}

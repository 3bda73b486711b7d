/*
 * Lists detail items (image, title, text) from four parallel lists and opens the News screen when
 * a row is tapped. Binding reads index position from each list. A tap copies that row's title,
 * image URL and text into SessionManager, stores its key in the static SessionMgr.urldownloadfile,
 * and then starts News. The lists are held by reference, and the row count comes from mImageUrls.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class RecyclerViewAdapterDT extends RecyclerView.Adapter<RecyclerViewAdapterDT.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapterDT";

    /**
     * Keys, names, contents and image URLs are parallel lists: index i of each describes row i.
     */
    private ArrayList<String>  mKeys  = new ArrayList<>();
    private ArrayList<String>  mNames  = new ArrayList<>();
    private ArrayList<String>  mContent = new ArrayList<>();
    private ArrayList<String>  mImageUrls  = new ArrayList<>();
    private final Context mContext;



    /**
     * mNames, mContent and mKeys must have at least as many entries as mImageUrls, because
     * getItemCount uses mImageUrls and binding indexes the others without a check.
     */
    public RecyclerViewAdapterDT(Context mContext, ArrayList<String>mKeys, ArrayList<String>mNames, ArrayList<String>mImageUrls, ArrayList<String>mContent ) {

        this.mKeys = mKeys;
        this.mNames = mNames;
        this.mImageUrls = mImageUrls;
        this.mContent = mContent;
        this.mContext = mContext;

    }

    public SessionManager sesi;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_listitem_detail, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Each holder creation replaces sesi. The click handler reads the field only when tapped,
        // so it uses the most recently created SessionManager.
        sesi = new SessionManager(mContext);



        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        // Guarded read. Since the count comes from this list, every bound position is in range
        // here.
        if(mImageUrls.size()> position){
            loadImage(Glide.with(mContext), mImageUrls.get(position), holder.image);

        }
        // These gets have no size check and rely on the length rule stated at the constructor.
        holder.name.setText(mNames.get(position));
        holder.konten.setText(mContent.get(position));
        // The tv_fom view is the tap target, and the listener keeps the position it was bound
        // with.
        holder.fom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: clicked on an image: " + mNames.get(position));
                // All session and static values are stored before startActivity, so they are
                // already set when News is launched for this row.
                sesi.setTitle(mNames.get(position));
                sesi.setThumbnail(mImageUrls.get(position));
                sesi.setKonten(mContent.get(position));
                // urldownloadfile is static and shared across the app, so it always holds the key
                // of the last tapped row.
                SessionMgr.urldownloadfile = mKeys.get(position) ;
                Intent intent = new Intent(mContext,News.class);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Asynchronous Glide load of url into image, scoped to the lifecycle of the given
     * RequestManager's context.
     */
    static void loadImage(RequestManager glide, String url, ImageView image){
        glide.load(url).into(image);
    }

    @Override
    public int getItemCount() {
        // Row count follows the image list, so the other lists must be at least this long.
        return mImageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, konten, fom;

        public ViewHolder(View itemView) {
            super(itemView);
            // All four IDs must exist in layout_listitem_detail, otherwise the fields are null and
            // binding throws.
            image = itemView.findViewById(R.id.img_detail);
            name = itemView.findViewById(R.id.tv_jdl_detail);
            konten = itemView.findViewById(R.id.tv_konten_detail);
            fom = itemView.findViewById(R.id.tv_fom);


            // Runs a chain of regex replaceAll calls over the TextView's current text, which is
            // read here before any row is bound. None of the patterns contain regex
            // metacharacters, so each one matches its text literally.
            String str = konten.getText().toString();
            str = str.replaceAll("\r", "\n");
            str = str.replaceAll("&para;", "\n");
            str = str.replaceAll("\t3", " ");
            // Order matters: "&amp;" is turned into "&" first, so the later "&amp;" patterns find
            // nothing left to match.
            str = str.replaceAll("&amp;", "&");
            str = str.replaceAll("&amp;&amp;&amp;", "&");
            str = str.replaceAll("&amp;", " & ");
            str = str.replaceAll("&nbsp;", " ");
            str = str.replaceAll("& nbsp", " ");
            // Named entities map to Unicode characters, e.g. &deg; becomes U+00B0 and &copy;
            // becomes U+00A9.
            str = str.replaceAll("&bull;", "\u2022");
            str = str.replaceAll("&deg;", "\u00B0");
            str = str.replaceAll("&ndash;", "-");
            str = str.replaceAll("&copy;", "\u00A9");
            str = str.replaceAll("&lt;", "<");
            str = str.replaceAll("&gt;",">");
            str = str.replaceAll("&reg;","\u00AE");
            str = str.replaceAll("&plusmn;","\u00B1");
            str = str.replaceAll("&#39;","'");
            // Dashes and curly quotes are padded with a space on each side, so "a&mdash;b" becomes
            // "a — b".
            str = str.replaceAll("&mdash;"," \u2014 ");
            str = str.replaceAll("&lsquo;"," \u2018 ");
            str = str.replaceAll("&rsquo;"," \u2019 ");


        }
    }
}

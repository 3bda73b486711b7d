/*
 * Shows popup images from a list of popUp_Array items and routes a tap either to an in-app screen
 * or to a web page. Binding loads each item's image URL with Glide. The click handler checks the
 * item's link: when it is empty, it dispatches on the module name, setting static SessionMgr
 * fields or SessionManager values before starting the target activity. The dialog passed in is
 * dismissed only by the calendar and others branches; every other branch leaves it showing.
 */
package cny.sency.com.senayancity.RvAdapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.Calendar.CalendarActivity;
import cny.sency.com.senayancity.Detailcontent;
import cny.sency.com.senayancity.GiftActivity;
import cny.sency.com.senayancity.News;
import cny.sency.com.senayancity.OnlineTenantActivity;
import cny.sency.com.senayancity.Optional.Optional1;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.Snap.Snaplist;
import cny.sency.com.senayancity.arraylist.popUp_Array;
import cny.sency.com.senayancity.games.ColorSwitch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class RecyclerViewAdapterPopUp extends RecyclerView.Adapter<RecyclerViewAdapterPopUp.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";

    /**
     * Used for inflation, Glide loads, toasts and every startActivity call in this adapter.
     */
    private final Context mContext;
    List<popUp_Array> imageurl;
    public SessionManager sesi;
    /**
     * The dialog that hosts this list. Two of the click branches close it.
     */
    Dialog dialogmobi;


    public RecyclerViewAdapterPopUp(Context mContext,
                                    List<popUp_Array> imageurl, Dialog dialogmobi) {

        this.mContext = mContext;
        this.imageurl = imageurl;
        this.dialogmobi=dialogmobi;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // sesi is rebuilt for each new holder, and the click handlers read the field when tapped.
        sesi = new SessionManager(mContext);
        // Inflates from mContext and reuses the banner row layout with its img_bn ImageView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_listitem_horibn, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        popUp_Array popup= imageurl.get(position);
        // When mContext is null the image load is skipped, but the click listener below is still
        // attached.
        if (mContext != null) {
            loadImage(Glide.with(mContext), popup.getImageurl(), holder.image);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a link, open the in-app module named by the popup; otherwise open the link in a browser
                if (popup.getLinkmodul().equals("")){
                            // Module names are compared exactly and case-sensitively. A name that
                            // matches no branch, including an empty one, falls to the final else
                            // and opens News.
                            if (popup.getNmmodul().equals("drivethru")){
                        // Sets the static isDelivery flag to "Y" before OnlineTenantActivity
                        // starts.
                        SessionMgr.isDelivery = "Y";
                        Intent intent = new Intent(mContext, OnlineTenantActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK allows startActivity when mContext is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    } else if (popup.getNmmodul().equals("voucher")){
                        Intent i = new Intent(mContext, Voucher.class);
                        mContext.startActivity(i);
                    }else if (popup.getNmmodul().equals("scxscan")){
                        Intent i = new Intent(mContext, Snaplist.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } else if (popup.getNmmodul().equals("games")){
                        Intent i = new Intent(mContext, ColorSwitch.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }  else if (popup.getNmmodul().equals("gift")){
                        Intent i = new Intent(mContext, GiftActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }  else if (popup.getNmmodul().equals("calendar")){
                        // The popup's description is passed to the calendar as the event code
                        // through the static kdevent.
                        SessionMgr.kdevent = popup.getDescs();
                        Intent i = new Intent(mContext, CalendarActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                        // Dismissed after startActivity, so the dialog closes as the calendar
                        // opens.
                        dialogmobi.dismiss();
                    } else if (popup.getNmmodul().equals("magazine")){
                        // Sets the static magazine flag and the session page "e-MAGAZINE" before
                        // Detailcontent starts.
                        SessionMgr.isMagazine = "Y";
                        sesi.setPage("e-MAGAZINE");
                        Intent intent = new Intent(mContext, Detailcontent.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else if (popup.getNmmodul().equals("others")){
                        // Same steps as calendar: the description goes into kdevent, Optional1
                        // starts, and the dialog closes.
                        SessionMgr.kdevent = popup.getDescs();
                        Intent i = new Intent(mContext, Optional1.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                        dialogmobi.dismiss();
                    }
                    else {
                        // Fallback branch: stores the popup's title, image and description in the
                        // session as a news item, then opens News.
                        sesi.setTitle(popup.getTitle());
                        sesi.setThumbnail(popup.getImageurl());
                        sesi.setKonten(popup.getDescs());
                        Intent intent = new Intent(mContext, News.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }else {
                        // A non-empty link always goes to openWebPage, whatever the module name.
                        openWebPage(mContext,popup.getLinkmodul());
                }



            }
        });


    }

    public static void openWebPage(Context context, String url) {
        try {
            if(!URLUtil.isValidUrl(url)){
                Toast.makeText(context, " This is not a valid link", Toast.LENGTH_LONG).show();
            }else{
                Intent webpage = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(webpage);
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " You don't have any browser to open web page", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asynchronous Glide load of url into image, tied to the RequestManager's context.
     */
    static void loadImage(RequestManager glide, String url, ImageView image){
        glide.load(url).into(image);
    }

    @Override
    public int getItemCount() {
        // One row per popup item.
        return imageurl.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;


        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_bn);

        }
    }

}

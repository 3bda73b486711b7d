/*
 * Shows the image at SessionMgr.tempdigitalimage full screen with a progress spinner, which is
 * hidden once loading ends, whether it succeeded or failed.
 */
package cny.sency.com.senayancity.Snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImagePopup extends AppCompatActivity {
    ImageView img;
    ProgressBar progressBar;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_popup);
        mContext = this;

        img = (ImageView)findViewById(R.id.imgpopup);

        progressBar = (ProgressBar)findViewById(R.id.progress);


        // Both the memory and disk caches are skipped, so each opening fetches the image again,
        // and a changed image at the same address shows its new content.
        Glide.with(mContext).asBitmap().load(SessionMgr.tempdigitalimage).apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).listener(new RequestListener<Bitmap>() {
            // Returning false from either callback lets Glide go on with its normal handling, so
            // on success the bitmap is still set on the view after the spinner is hidden.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(img);

    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute needs. It just
     * closes the screen.
     */
    public void toHome(View view){
        finish();
    }
}

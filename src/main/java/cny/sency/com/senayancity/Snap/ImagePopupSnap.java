/*
 * Previews the photo at SessionMgr.tempsnap and lets the user keep it or retake it. Save, Retake
 * and Back each send the same local broadcast before closing, so a registered receiver can
 * refresh. Only Retake also drops the photo from SessionMgr.snapImages2.
 */
package cny.sency.com.senayancity.Snap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;

public class ImagePopupSnap extends AppCompatActivity {

    ImageView img;
    Button save, retake;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_popup_snap);
        mContext = this;

        img = (ImageView)findViewById(R.id.imgpopup);

        Glide.with(mContext).asBitmap().load(SessionMgr.tempsnap).into(img);

        save = (Button)findViewById(R.id.save_id);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
                finish();
            }
        });

        retake = (Button)findViewById(R.id.retake);
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry equal to tempsnap before the broadcast, so the receiver
                // already sees the updated collection. If the entry is absent, nothing changes.
                SessionMgr.snapImages2.remove(SessionMgr.tempsnap);
                sendMessage();
                finish();
            }
        });
    }

    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        // The action string must match the receiver's filter. The extra is fixed text, so
        // receivers act on the event itself, not its content.
        Intent intent = new Intent("custom-event-snap");
        // You can also include some extra data.
        intent.putExtra("messagesnap", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Back sends the same broadcast as Save, so leaving this way also keeps the photo.
        sendMessage();
        finish();
    }
}

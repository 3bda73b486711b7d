/*
 * Runs a prize wheel: the spin button picks one of twelve sectors at random, turns the wheel image
 * to land on it, then shows the prize in a dialog. The target angle is kept in degree, and the
 * angle left at the end of one spin is where the next spin starts. While the wheel turns, the
 * triangle flapper rocks back and forth and stops when the wheel stops. Tapping the wheel itself
 * only nudges it a few degrees and awards nothing. Closing the prize dialog sends a local
 * broadcast and finishes the activity.
 */
package cny.sency.com.senayancity.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import cny.sency.com.senayancity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpinActivity extends AppCompatActivity {

    @BindView(R.id.wheel)
    ImageView wheel;

    @BindView(R.id.spinBtn)
    Button spinBtn;

    @BindView(R.id.triangle)
    ImageView flapper;


    @BindView(R.id.resultTv)
    TextView resultTv;

    @BindView(R.id.arrayno)
    EditText arraynum;

    Context context;

    /**
     * Prizes in wheel order; index 0 is the sector that sits under the pointer at rotation 0, and
     * the rest follow it in order as the wheel turns.
     */
    private static final String[] sectors = {"25 SWAGSTAKES", "2 SB", "DOUBLE SB SURVEY", "5 SB", "50 SB", "3 SB", "2500 SB", "25 SB", "900 SB"
            , "10 SB", "DOUBLE SB SEARCH WIN", "1 SB"};

    /**
     * degree is the end angle of the last spin, including its ten extra full turns; degreeOld is
     * that angle reduced modulo 360.
     */
    private int degree = 0, degreeOld = 0, lastDegree = 0;
    /**
     * Total rotation from taps on the wheel, separate from the spin angle in degree.
     */
    private int accumulatedDegree = 0;

    /**
     * Half a sector's arc: 360 / 12 / 2 = 15 degrees, so each sector covers 30 degrees centred on
     * a multiple of 30.
     */
    private static float HALF_SECTOR = 0f;

    /**
     * getvalue searches this list, and spin does nothing once it holds 19 or more entries.
     */
    List<Integer> myList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        ButterKnife.bind(this);
        HALF_SECTOR = 360f / sectors.length / 2;

        // The EditText is bound but kept hidden.
        arraynum.setVisibility(View.GONE);

        context = this;

        wheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the wheel only nudges it further by 10 degrees
                lastDegree = accumulatedDegree;
                accumulatedDegree += 10;
                // Each tap animates again from 0 to the new total, so after three taps the wheel
                // swings from 0 to 30 degrees.
                RotateAnimation rotateAnimation = new RotateAnimation(0, accumulatedDegree,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(3600);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        resultTv.setText("");
                        // Rocks the flapper between 0 and -30 degrees every 100 ms, repeating
                        // until onAnimationEnd clears it.
                        RotateAnimation rotateAnimation = new RotateAnimation(0, -30, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(100);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setRepeatMode(Animation.REVERSE);
                        rotateAnimation.setRepeatCount(Animation.INFINITE);
                        flapper.startAnimation(rotateAnimation);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flapper.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                wheel.startAnimation(rotateAnimation);
            }
        });
    }

    @OnClick(R.id.spinBtn)
    public void spin(View view) {
        // Spinning stops here once myList holds 19 or more entries.
        if (myList.size() >= 19) {
            return;
        }
        // Setting animation on image view
        degreeOld = degree % 360;

        Random random = new Random();
        int randomNum = random.nextInt(sectors.length);
        // Doubling the index turns it into a count of half-sectors, so randomSector * HALF_SECTOR
        // is the sector's centre angle.
        int randomSector = randomNum * 2;

        // The target is the chosen sector's angle measured backwards plus ten full turns; for
        // index 3: 360 - 90 + 3600 = 3870.
        degree = 360 - Math.round((randomSector * HALF_SECTOR)) + 3600;

        // Create animation
        RotateAnimation rotateAnimation = new RotateAnimation(degreeOld, degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Five milliseconds per degree of travel: a first spin from 0 to 3870 runs 19350 ms, and
        // the decelerate interpolator slows it towards the end.
        rotateAnimation.setDuration((degree - degreeOld) * 5);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resultTv.setText("");
                RotateAnimation rotateAnimation = new RotateAnimation(0, -30,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(100);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setRepeatMode(Animation.REVERSE);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                flapper.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Converts the final angle back to the sector at the pointer: 3870 % 360 is 270,
                // and 360 - 270 = 90 goes to getSector.
                showPrize(getSector(360 - degree % 360));

                flapper.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Not necessary
            }
        });
        wheel.startAnimation(rotateAnimation);
    }

    /**
     * Finds i with 15(2i+1) <= degrees < 15(2i+3) and returns sector i + 1; for 90, i = 2 gives 75
     * to 105, so sectors[3]. From 345 upwards, the last range, the answer wraps to sectors[0], as
     * for index 0, whose angle 3960 becomes 360.
     */
    private String getSector(int degrees) {
        String val = null;
        int i = 0;
        do {
            // check if the degree values is in the range of one of the wheel's sector
            if (degrees >= (HALF_SECTOR * (2 * i + 1)) && degrees < (HALF_SECTOR * (2 * i + 3))) {
                // If the degree values is in the range, we set the sector string holding the prize.
                if (i >= sectors.length - 1) {
                    val = sectors[0];
                } else {
                    val = sectors[i + 1];
                }
            }
            i++;
        } while (val == null && i < sectors.length);
        // Returns null when degrees is below 15, since no range covers it.
        return val;
    }

    /**
     * Shows the prize in a dialog the user can only leave through its continue button.
     */
    public void showPrize(final String prize) {
        final Dialog mobile = new Dialog(context);
        mobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mobile.setContentView(R.layout.prize);
        mobile.setCancelable(false);
        TextView judul = mobile.findViewById(R.id.judul);
        ImageView image = mobile.findViewById(R.id.image);
        TextView btncont = mobile.findViewById(R.id.btn_cont);

        judul.setText("Congratulation\r\n" +
                "\r\n" +
                "the WINNER is \r\n" +
                "\r\n" +
                "" + prize);


        // Disk caching is turned off for the GIF, so each dialog decodes it again.
        Glide.with(this).asGif().load(R.drawable.tapprize).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(final GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                if (!resource.isRunning()) {
                    resource.start();
                }
                // Plays the animation once, and the delayed stop below halts it after 3000 ms.
                resource.setLoopCount(1);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        resource.stop();
                    }
                }, 3000);

                // Returning false lets Glide go on and set the drawable into the image view.
                return false;
            }
        }).into(image);

        btncont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mobile.cancel();
                sendMessage();
                // Closing the dialog also ends the activity, so each visit shows one prize.
                finish();
            }
        });

        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(150);
        mobile.show();

        // A black background at alpha 150 of 255 dims the screen behind the dialog.
        mobile.getWindow().setBackgroundDrawable(cd);
    }

    /**
     * Returns the index of the first entry equal to myValue, or -1 when none matches.
     */
    public int getvalue(int myValue) {
        for (int p = 0; p < myList.size(); p++) {
            if (myValue == myList.get(p)) {
                return p;
            }
        }
        return -1;
    }

    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        // Sent only inside this app; a receiver registered for the "custom-event-home" action gets
        // the intent with its message extra.
        Intent intent = new Intent("custom-event-home");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

/*
 * Runs a color-matching tap game. Each tap on the play area turns a four-color wheel a quarter
 * turn. Each time a falling ball of random color finishes its drop, its color index is compared
 * with the sector the wheel last settled on. A match scores a point and shortens the next drop; a
 * miss ends the round. Settings come from a web service at startup: a status of "Y" turns on prize
 * mode with limited chances and a gift request, and any other status keeps a local high score.
 * Every network call runs in an AsyncTask whose background step writes activity fields, which its
 * onPostExecute then acts on.
 */
package cny.sency.com.senayancity.games;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all game state in fields shared by the click listeners, the animation callbacks and the
 * AsyncTask inner classes. All of these run on the main thread except each task's doInBackground.
 */
public class ColorSwitch extends AppCompatActivity {

    /**
     * Supplies the card number, security code and stored high score. The high score is a string,
     * which onCreate seeds with "0" when empty so the Integer.parseInt calls in the miss branch
     * have a number to read.
     */
    public SessionManager sesi;
    /**
     * Assigned only when the prize dialog's continue button is pressed.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Its length bounds the random ball color index, and that same index also selects from icons,
     * so this array resource must not be longer than icons.
     */
    int[] androidColors;
    ImageView circle;
    ImageView ball;
    /**
     * idgame, message and howto are filled by getGames; hadiah holds the gift text written by the
     * gift requests and read by getPrize's onPostExecute.
     */
    String idgame, message, howto, hadiah;
    /**
     * chance is the number of attempts granted by the server and gamecount the attempts left.
     * nilai is the running score, hasil the color index of the wheel's current sector, and poinmin
     * the score a miss must reach to still earn a gift.
     */
    int durasi, chance, gamecount, nilai, hasil, poinmin;
    TextView nilaitext;
    /**
     * degree is the target angle of the last wheel turn (90, 180, 270 or 360) and degreeOld the
     * angle that turn started from.
     */
    private int degree = 0, degreeOld = 0;
    private static final Random RANDOM = new Random();
    /**
     * Names are in the same order as icons, so the index that getSector stores in hasil compares
     * directly with the ball's indexcol.
     */
    private static final String[] sectors = new String[]{"merah", "kuning", "hijau", "biru"};
    /**
     * Quarter-turn counter cycling 1, 2, 3, 4, 1 ... across taps.
     */
    int indexNO = 0;
    /**
     * Color index of the ball currently falling, chosen at the start of each drop.
     */
    int indexcol;
    /**
     * Mirrors the score last written as the high score.
     */
    int high = 0;
    TextView tap, highscore, recent;
    RelativeLayout layoutgame, home;
    CardView view2;
    /**
     * Half of a 90-degree color sector, so sector boundaries fall on odd multiples of 45 degrees.
     * It is static but assigned in onCreate.
     */
    private static float HALF_SECTOR;
    MediaPlayer blink,gameover;
    /**
     * Ball images in the same color order as sectors.
     */
    int[] icons = new int[]{R.drawable.color_red, R.drawable.color_yellow, R.drawable.color_green, R.drawable.color_blue};
    /**
     * Score that ends a prize-mode round with a gift as soon as it is reached. It stays 0 when
     * loading fails, and then it can never match a score.
     */
    int poinmax = 0;
    /**
     * "Y" turns on prize mode. The default "N" stays when loading fails, so the game then runs in
     * plain high-score mode.
     */
    String voucher = "N";
    Context mContext = this;
    Button qrbutton;
    /**
     * Leaderboard rows, filled by getScore and handed directly to the list adapter in scoreList.
     */
    final ArrayList<Score_List_Array> item_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_switch);
        sesi = new SessionManager(mContext);

        qrbutton = findViewById(R.id.qrcodebtn);

        circle = (ImageView) findViewById(R.id.circle);
        ball = (ImageView) findViewById(R.id.ball);
        nilaitext = findViewById(R.id.result);
        highscore = findViewById(R.id.highscore);
        tap = findViewById(R.id.tap);
        recent = findViewById(R.id.recent);
        blink = MediaPlayer.create(this, R.raw.bling);
        gameover = MediaPlayer.create(this,R.raw.game_over);
        // Seeding an empty stored score keeps the later parseInt calls from throwing
        // NumberFormatException.
        if (sesi.getHightScore().equals("")) {
            sesi.setHighScore("0");
        }

        highscore.setText("Highscore : " + sesi.getHightScore());

        layoutgame = (RelativeLayout) findViewById(R.id.layoutview);
        home = (RelativeLayout) findViewById(R.id.home);

        androidColors = getResources().getIntArray(R.array.androidcolors);
        // Four sectors of 90 degrees each give a half-sector of 45.
        HALF_SECTOR = 45;


        // Each tap on the play area turns the wheel a quarter turn clockwise.
        layoutgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (degreeOld == 360) {
                    degreeOld = 0;
                }


                // Starting from the previous target modulo 360 makes each turn begin where the
                // last one was held. After the 360-degree turn, the next turn therefore starts
                // from 0 instead of spinning back.
                degreeOld = degree % 360;

                // Reset before increment keeps indexNO within 1..4; after 4 it wraps to 1.
                if (indexNO > 3)
                    indexNO = 0;

                indexNO++;


                // Example: indexNO 3 gives 45 * 6 = 270 degrees, 90 more than the previous target
                // of 180.
                float sectorDegrees = (HALF_SECTOR * (2 * indexNO + 0));

                degree = Math.round(sectorDegrees);
                RotateAnimation rotateAnimation = new RotateAnimation(degreeOld, degree, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                rotateAnimation.setDuration(200);
                // RotateAnimation does not change the view's rotation property, so fill-after is
                // what keeps the wheel drawn at its new angle between taps.
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The sector is read only when the turn finishes, so a ball landing
                        // mid-turn is judged against the previous sector. Mapping: degree 90 gives
                        // getSector(270) and hasil 3; 180 gives 180 and 2; 270 gives 90 and 1; 360
                        // gives 360 and 0.
                        getSector(360 - degree % 360);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                circle.startAnimation(rotateAnimation);
            }
        });

        // Starts a round: shows the play area, resets the score and attaches the first ball drop,
        // whose listener keeps the drops going.
        tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutgame.setVisibility(View.VISIBLE);
                home.setVisibility(View.GONE);
                nilai = 0;
                nilaitext.setText(Integer.toString(nilai));
                final Animation postionAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.toptobottom);
                postionAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        // A new color is picked as each drop starts, so the ball image changes
                        // before it falls.
                        indexcol = new Random().nextInt(androidColors.length);
                        int randomAndroidColor = androidColors[indexcol];
                        ball.setImageResource(icons[indexcol]);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Each finished drop attaches a fresh drop that reuses this listener,
                        // which forms the game loop. The clearAnimation calls below are what stop
                        // it.
                        Animation postionAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.toptobottom);
                        postionAnimation.setAnimationListener(this);
                        ball.setAnimation(postionAnimation);

                        // hasil is never reset between rounds. Before any wheel turn in this
                        // activity it is 0, so the unturned wheel counts as the first color.
                        if (hasil == indexcol) {

                            nilai++;
                            // Each point takes 5 ms off the next drop; for example, a score of 20
                            // gives 1900 - 100 = 1800 ms.
                            postionAnimation.setDuration(1900 - (nilai * 5));
                            nilaitext.setText(Integer.toString(nilai));
                            blink.start();

                            // In prize mode, reaching the maximum target ends the round at once
                            // and asks the server for the gift.
                            if (voucher.equals("Y") && nilai == poinmax) {
                                ball.clearAnimation();

                                getPrize(sesi.getCardno(), sesi.getSecurityCode(),
                                        idgame,Integer.toString(nilai));
                            }



                        } else if (hasil != indexcol) {
                            // Stopping the drop loop here ends the round on the first miss.
                            ball.clearAnimation();
                            gameover.start();

                            if (voucher.equals("Y")) {

                                // A miss still earns a gift when the score has reached the minimum
                                // target; for example, poinmin 10 and a score of 12 requests one.
                                if (nilai >= poinmin) {
                                    ball.clearAnimation();

                                    getPrize(sesi.getCardno(), sesi.getSecurityCode(),
                                            idgame,Integer.toString(nilai));
                                } else {
                                    // Example with chance 3: the first failed round leaves 2 and
                                    // the plural message, the second leaves 1 and the singular
                                    // one, and the third leaves 0 and the closing message.
                                    // showDialog's OK restarts the round in the first two cases
                                    // and finishes the activity in the last.
                                    gamecount--;
                                    if (gamecount > 0) {

                                        getNoPrize(sesi.getCardno(), sesi.getSecurityCode(),
                                                idgame,Integer.toString(nilai));

                                        if (gamecount > 1) {
                                            voucher = "Y";
                                            showDialog("You have " + gamecount + " more chances.");
                                        } else
                                            showDialog("You have " + gamecount + " more chance.");
                                    } else {

                                        // The final failed attempt is still reported with its
                                        // score before the closing message.
                                        getNoPrize(sesi.getCardno(), sesi.getSecurityCode(),
                                                idgame,Integer.toString(nilai));

                                        showDialog("Thank you for your participate! See you next time.");
                                    }
                                }

                            } else {

                                // A stored 0 is replaced outright. The comparison below then finds
                                // stored equal to score and shows the stored value.
                                if (Integer.parseInt(sesi.getHightScore()) == 0) {
                                    high = nilai;
                                    sesi.setHighScore(Integer.toString(nilai));
                                }

                                if (Integer.parseInt(sesi.getHightScore()) < nilai) {
                                    highscore.setText("Highscore : " + nilai);
                                    high = nilai;
                                    sesi.setHighScore(Integer.toString(nilai));
                                } else {
                                    highscore.setText("Highscore : " + Integer.parseInt(sesi.getHightScore()));
                                }

                                // The score is reported to the server in plain mode too, not only
                                // in prize mode.
                                getNoPrize(sesi.getCardno(), sesi.getSecurityCode(),
                                        idgame,Integer.toString(nilai));

                                // Plain mode returns straight to the home screen, where tapping
                                // again starts a new round.
                                layoutgame.setVisibility(View.GONE);
                                home.setVisibility(View.VISIBLE);


                            }

                        }
                    }


                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Attaching the first drop here starts the loop; later drops are attached by
                // onAnimationEnd.
                ball.setAnimation(postionAnimation);
            }

        });

        highscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the leaderboard for game id "1", the same id getGames loads.
                getScore(sesi.getCardno(),sesi.getSecurityCode(),"1");
            }
        });

        qrbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goqr = new Intent(mContext, QRCodeActivity.class);
                goqr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(goqr);
            }
        });

        recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "";
                if (howto != null) {
                    // Semicolons in the instructions become blank-line breaks; for example, "A;B"
                    // shows as A, a blank line, then B. While howto is still null, because loading
                    // has not finished or has failed, only the heading is shown.
                    String[] separated = howto.split(";");

                    for (int a = 0; a < separated.length; a++) {
                        if (a == 0)
                            msg = separated[a];
                        else
                            msg = msg + "\r\n\r\n" + separated[a];
                    }

                }

                final Dialog dialogMobile = new Dialog(mContext);
                dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMobile.setContentView(R.layout.dialog_howto);

                TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                TextView txtarea = (TextView) dialogMobile.findViewById(R.id.header_id);

                btn_ok.setText("OK");

                txtarea.setText("How to play this game. \r\n\r\n" + msg);

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMobile.cancel();

                    }
                });
                dialogMobile.show();
                dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
            }
        });


        // Pulses the high-score label between normal size and 1.2x, reversing each second without
        // end.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(highscore,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(1000);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();

        ObjectAnimator scaleDown2 = ObjectAnimator.ofPropertyValuesHolder(tap,
                PropertyValuesHolder.ofFloat("scaleY", 1.2f),
                PropertyValuesHolder.ofFloat("scaleX", 1.2f));
        scaleDown2.setDuration(1000);

        scaleDown2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown2.setRepeatMode(ObjectAnimator.REVERSE);
        // The one-second delay puts the tap label's pulse half a cycle behind the high-score
        // label, so the two alternate.
        scaleDown2.setStartDelay(1000);
        scaleDown2.start();

        // Settings are loaded once per activity creation; until they arrive, the game fields keep
        // their defaults.
        getGames(sesi.getCardno(), sesi.getSecurityCode(), "1");

    }

    // This method is set for translate
    public void SlideToDown() {

        TranslateAnimation animation = new TranslateAnimation(

                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.2f);

        // slide down by 5.2 times the ball's own height
        animation.setDuration(400); // set anim duration
        animation.setFillAfter(true); // on finish, it will be remained in position
        animation.setFillEnabled(true);
        ball.startAnimation(animation); // finally animation started

        // The callbacks are empty, so the final position depends only on the fill settings above.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Converts an angle into a color index stored in hasil and returns the color name. Range i is
     * [45 + 90i, 135 + 90i) and maps to color i + 1, except the last range [315, 405), which wraps
     * to color 0. An angle below 45 matches no range, returns null and leaves hasil unchanged.
     */
    private String getSector(int degrees) {
        String warna = null;
        int i = 0;

        do {

            int sector = i * 2;

            // Example: 180 fails range 0, [45, 135), and falls in range 1, [135, 225), so the
            // color is sectors[2].
            if (degrees >= (HALF_SECTOR * (sector + 1)) && degrees < (HALF_SECTOR * (sector + 3))) {
                // The last range straddles 360, so it belongs to the first color.
                if (i >= sectors.length - 1) {
                    // loops back to start sector 0
                    warna = sectors[0];
                    hasil = 0;

                } else {
                    warna = sectors[i + 1];
                    hasil = i + 1;

                }
            }
            i++;
        } while (warna == null && i < sectors.length);

        return warna;
    }

    /**
     * Shows a modal, OK-only message. Its button is also where a lost chance turns into a new
     * round or the activity closes.
     */
    public void showDialog(String pesan) {
        final Dialog dialogMobile = new Dialog(mContext);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);

        TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
        TextView btn_no = (TextView) dialogMobile.findViewById(R.id.btn_no);
        TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
        TextView txtarea = (TextView) dialogMobile.findViewById(R.id.header_id);

        btn_cancel.setVisibility(View.GONE);
        btn_no.setVisibility(View.GONE);

        btn_ok.setText("OK");

        txtarea.setText(pesan);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();

                // Restarting through the tap label reuses the full round setup, including the
                // score reset.
                if (gamecount > 0 && gamecount < chance) {
                    tap.performClick();
                } else {
                    // When gamecount still equals chance, as for the server message shown right
                    // after loading, OK only closes the dialog. When gamecount has reached 0, the
                    // activity finishes.
                    if (gamecount != chance) {
                        finish();
                    }
                }

            }
        });
        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Shows the won gift over an animated GIF; continuing opens the Voucher screen and closes this
     * game.
     */
    public void showPrize(String hadiah) {
        final Dialog dialogMobile = new Dialog(mContext);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.prize_dialog);
        dialogMobile.setCancelable(false);
        TextView title = dialogMobile.findViewById(R.id.judul);
        ImageView view = dialogMobile.findViewById(R.id.image);
        TextView btn_cont = dialogMobile.findViewById(R.id.btn_cont);

        title.setText("Congratulations!\r\n\r\nYou got :\r\n\r\n" + hadiah);

        // Loads the animation as a GIF with the disk cache turned off.
        Glide.with(mContext)
                .asGif()
                .load(R.drawable.tapprize)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .listener(new RequestListener<GifDrawable>() {


                    @Override
                    public boolean onResourceReady(final GifDrawable resource, Object model, Target<GifDrawable> target, DataSource
                            dataSource, boolean isFirstResource) {

                        if (!resource.isRunning()) {
                            resource.start();
                        }

                        // One loop plus a stop after 3000 ms keeps the animation from repeating.
                        // Returning false lets Glide still place the drawable into the view.
                        resource.setLoopCount(1);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                resource.stop();
                            }
                        }, 3000);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }


                })
                .into(view);

        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();
                // The stored "mytab" value is written with commit, which is synchronous, so it is
                // in place before Voucher starts.
                sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("mytab", "1");
                editor.commit();
                Intent a = new Intent(ColorSwitch.this, Voucher.class);
                startActivity(a);
                finish();

            }
        });


        // A fully transparent window background leaves only the layout's own shapes visible.
        ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
        dialogColor.setAlpha(0);


        dialogMobile.show();
        // The window background is set after show, once the dialog's window is in use.
        dialogMobile.getWindow().setBackgroundDrawable(dialogColor);
    }

    /**
     * Loads this game's settings from the server, then shows or hides the QR button, refills the
     * chances and shows any server message.
     */
    public void getGames(final String cardno, final String sc, final String idgames) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            private ProgressDialog dialogg;


            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", sc));
                nameValuePairs.add(new BasicNameValuePair("idgames", idgames));


                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Connect and read timeouts are both 5 seconds; a timeout surfaces as an
                    // IOException.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/games_load_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity entity = httpResponse.getEntity();


                    String responString = EntityUtils.toString(entity);

                    JSONObject jObject = new JSONObject(responString);
                    JSONArray jArray = jObject.getJSONArray("response");
                    // Reading element 0 first means an empty response array throws JSONException,
                    // which leaves every setting at its prior value.
                    code_customer = jArray.getJSONObject(0);

                    if (httpResponse != null) {

                        // Every element overwrites the same fields, so only the last one takes
                        // effect.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            durasi = Integer.parseInt(json_data.getString("duration"));
                            chance = Integer.parseInt(json_data.getString("chance"));
                            voucher = json_data.getString("status");
                            message = json_data.getString("message");
                            poinmin = Integer.parseInt(json_data.getString("target_min"));
                            poinmax = Integer.parseInt(json_data.getString("target_max"));

                            idgame = json_data.getString("idgames");
                            // The game id and QR code are also copied into SessionMgr statics;
                            // onPostExecute reads the QR code from there.
                            SessionMgr.idgames = json_data.getString("idgames");
                            SessionMgr.qrcode = json_data.getString("qrcode");

                            howto = json_data.getString("how_to_play");
                        }

                    } else {

                        durasi = 0;
                        gamecount = 0;
                        voucher = "N";
                        message = "";
                        poinmin = 0;
                        poinmax = 0;
                        idgame = "0";
                        SessionMgr.qrcode = "";
                        howto = "";
                        SessionMgr.idgames = "";
                    }


                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }

                return "";

            }


            @Override
            protected void onPostExecute(String result) {


                super.onPostExecute(result);
                if (dialogg != null && dialogg.isShowing())
                    dialogg.dismiss();


                // The QR button appears only when the server returned a non-empty code.
                if (!SessionMgr.qrcode.equals(""))
                    qrbutton.setVisibility(View.VISIBLE);
                else
                    qrbutton.setVisibility(View.GONE);

                // Chances are refilled here, on the main thread, after the settings have been
                // read.
                gamecount = chance;

                // gamecount equals chance at this point, so this dialog's OK only closes it.
                if (message != null) {
                    if (!message.equals(""))
                        showDialog(message);
                }

            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress dialog stays up until onPostExecute dismisses it.
                dialogg = new ProgressDialog(mContext);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Sends the final score to the gift endpoint. It then shows the returned gift, or finishes the
     * activity when no gift text came back.
     */
    public void getPrize(final String cardno, final String sc, final String idgames, final String poin) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            private ProgressDialog dialogg;


            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", sc));
                nameValuePairs.add(new BasicNameValuePair("idgames", idgames));
                // The score goes as a form field alongside the card credentials and game id.
                nameValuePairs.add(new BasicNameValuePair("your_poin", poin));


                // Empty until a reply names the gift, so a failed request ends the game as an empty gift does.
                hadiah = "";
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/games_gift_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity entity = httpResponse.getEntity();


                    String responString = EntityUtils.toString(entity);

                    JSONObject jObject = new JSONObject(responString);
                    JSONArray jArray = jObject.getJSONArray("response");
                    code_customer = jArray.getJSONObject(0);

                    if (httpResponse != null) {

                        // As in getGames, the last element's gift wins.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            hadiah = json_data.getString("gift");

                        }

                    } else {

                        hadiah = "";
                    }


                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }

                return "";

            }


            @Override
            protected void onPostExecute(String result) {


                super.onPostExecute(result);
                if (dialogg != null && dialogg.isShowing())
                    dialogg.dismiss();


                // An empty gift, whether returned by the server or left by a failed request,
                // closes the game.
                if (!hadiah.equals(""))
                    showPrize(hadiah);
                else
                    finish();

            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialogg = new ProgressDialog(mContext);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Reports a round's score to the same gift endpoint without a progress dialog or any follow-up
     * on the screen.
     */
    public void getNoPrize(final String cardno, final String sc, final String idgames, final String poin) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;


            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", sc));
                nameValuePairs.add(new BasicNameValuePair("idgames", idgames));
                nameValuePairs.add(new BasicNameValuePair("your_poin", poin));


                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/games_gift_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity entity = httpResponse.getEntity();


                    String responString = EntityUtils.toString(entity);

                    JSONObject jObject = new JSONObject(responString);
                    JSONArray jArray = jObject.getJSONArray("response");
                    code_customer = jArray.getJSONObject(0);

                    if (httpResponse != null) {

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            // This writes the shared hadiah field. getPrize clears that field
                            // before its own request, so a value left here is not shown as a
                            // prize.
                            hadiah = json_data.getString("gift");

                        }

                    } else {

                        hadiah = "";
                    }


                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }

                return "";

            }


            @Override
            protected void onPostExecute(String result) {


                super.onPostExecute(result);

            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Builds the leaderboard dialog from item_list.
     */
    private void scoreList() {
        final Dialog dialogMobile = new Dialog(mContext);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.score_dialog);

        LinearLayout btn_picassign = (LinearLayout) dialogMobile.findViewById(R.id.linearpicassign);
        RecyclerView recycler_view = (RecyclerView) dialogMobile.findViewById(R.id.recycler_view);
        TextView btn_assign = (TextView) dialogMobile.findViewById(R.id.btn_assign);
        TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);

        btn_picassign.setVisibility(View.VISIBLE);

        btn_cancel.setVisibility(View.GONE);

        // The adapter receives the same list object that getScore fills.
        Score_List cd = new Score_List(mContext, item_list);
        recycler_view.setAdapter(cd);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));

        // The assign button only dismisses the dialog.
        btn_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.dismiss();
            }
        });

        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Fetches the leaderboard rows for a game and opens the list dialog when any arrive.
     */
    public void getScore(final String cardno, final String sc, final String idgames) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            private ProgressDialog dialogg;


            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", sc));
                nameValuePairs.add(new BasicNameValuePair("idgames", idgames));


                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/games_score_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity entity = httpResponse.getEntity();


                    String responString = EntityUtils.toString(entity);

                    JSONObject jObject = new JSONObject(responString);
                    JSONArray jArray = jObject.getJSONArray("response");
                    code_customer = jArray.getJSONObject(0);

                    if (httpResponse != null) {

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            // Each element adds one row of name and score, in response order.
                            item_list.add(new Score_List_Array(json_data.getString("name"),
                                    json_data.getString("score")));


                        }

                    } else {

                        hadiah = "";
                    }


                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }

                return "";

            }


            @Override
            protected void onPostExecute(String result) {


                super.onPostExecute(result);
                if (dialogg != null && dialogg.isShowing())
                    dialogg.dismiss();

                // An empty or failed fetch shows nothing beyond the progress dialog.
                if (item_list.size() > 0)
                    scoreList();

            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing on the main thread before the request starts keeps repeated taps from
                // piling up duplicate rows.
                item_list.clear();
                dialogg = new ProgressDialog(mContext);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    @Override
    public void onBackPressed() {
        // back is ignored while a game is running
        if (layoutgame.getVisibility() != View.VISIBLE)
            finish();
    }
}

/*
 * Runs a lucky-dip prize screen. On open it asks the server through Checkprize whether the card
 * has a prize waiting. Tapping the standby image then plays an opening animation and, three
 * seconds later, fetches the prize through Getprize. Both requests post card number and security
 * code from SessionMgr on an AsyncTask and read the whole response body into one string through
 * request(). Each then decides on the main thread by checking characters at fixed positions in
 * that string. The cekhadiah flag, set by Checkprize, gates the tap; from the result the user can
 * go to Home or to the Voucher screen.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Voucher;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GiftActivity extends AppCompatActivity {


    public ImageView suprise;
    Button close;
    /**
     * Stays false until Checkprize reads a character other than "0", so a tap before that result
     * arrives only shows the no-prize toast.
     */
    Boolean cekhadiah=false;
    public SessionManager sesi;
    private ShimmerFrameLayout shimmerViewContainer;
    TextView hadiah, voucher_btn;
    final Context context = this;
    /**
     * Assigned only in voucher(), just before it is used.
     */
    private SharedPreferences sharedPreferences;
    ImageView imageopen;
    /**
     * upload_ket holds the last line read by request(), and upload_status1 holds the whole body;
     * each request overwrites both.
     */
    String upload_ket = "";
    String upload_status1 = "";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_activity);
        sesi = new SessionManager(context);
        ImageView imageback=findViewById(R.id.imageback_id);
        ImageView imagestand=findViewById(R.id.imageawal_id);
         imageopen=findViewById(R.id.imageakhir_id);
        suprise = findViewById(R.id.suprise);
        hadiah = findViewById(R.id.hadiah_id);
        voucher_btn = findViewById(R.id.voucherbtn);
        close=findViewById(R.id.backcok);
        // Loads with the application context, so Glide ties these requests to the application
        // rather than to this activity.
        Glide.with(getApplicationContext()).asBitmap().load(SessionMgr.url_lucky_back).into(imageback);
        Glide.with(getApplicationContext()).asGif().load(R.drawable.standby).into(imagestand);
        // The check starts at once; its non-cancelable dialog blocks the screen until the result
        // arrives.
        Checkprize(SessionMgr.cardno,SessionMgr.securitycode);

        imagestand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cekhadiah){
                    // Hides the standby image and the close button, then plays the tapprize
                    // animation in imageopen, which Checkprize has already made visible.
                    imagestand.setVisibility(View.INVISIBLE);
                    close.setVisibility(View.INVISIBLE);
                    Glide.with(getApplicationContext()).asGif().load(R.drawable.tapprize).into(imageopen);
                    prizetimer();
                }else {
                    Toast.makeText(getApplicationContext(),
                            "Maaf, saat ini tidak ada hadiah untuk Anda",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void prizetimer(){
        Timer timer = new Timer();
        // A Handler made with no arguments uses the current thread's looper, here the main thread,
        // so Getprize and its task start on the main thread 3000 ms after the tap.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Getprize(SessionMgr.cardno,SessionMgr.securitycode);
            }
        },3000);
    }

    /**
     * Called once per tap with a prize pending; the result decides whether the prize text and the
     * voucher button appear.
     */
    public void Getprize(final String cardno, final String securitycode) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            String status_upload = "";

            @Override
            protected String doInBackground(String... params) {

                try {
                    List<NameValuePair> nameValue = new LinkedList<NameValuePair>();
                    nameValue.add(new BasicNameValuePair("cardno", cardno));
                    nameValue.add(new BasicNameValuePair("securitycode", securitycode));
                    String URL = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/get_luckydip_prize?";

                    final HttpParams httpParameters = new BasicHttpParams();
                    // Connection timeout is 3000 ms and read timeout 5000 ms, the same as in
                    // Checkprize.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(URL);
                    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValue);
                    post.setEntity(ent);
                    HttpResponse responsePOST = client.execute(post);

                    // request() reads the whole body, adding a newline after each line; if the
                    // read fails it returns "Error".
                    status_upload = GiftActivity.this.request(responsePOST);

                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    // Status_upload is set only on IOException; a ClientProtocolException or
                    // another exception leaves it empty, and onPostExecute shows no prize.
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            protected void onPreExecute() {
                dialogg = new ProgressDialog(GiftActivity.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected void onPostExecute(String s) {
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // The prize text starts right after the fixed-length XML header of the response
                if (status_upload.length() >= 74) {
                    // If the character at index 74 is a space, there is no prize. Otherwise the
                    // text from index 75 onward is shown, with the closing </string> tag removed.
                    // For example, if the body from index 74 is "-Gift A</string>" plus a newline,
                    // the label shows "Gift A" followed by that newline.
                    Boolean noPrize = status_upload.substring(74, 75).equals(" ");
                    if (noPrize.equals(false)) {
                        imageopen.setVisibility(View.INVISIBLE);


                        hadiah.setText(status_upload.substring(75).replace("</string>", ""));
                        // Showing this button is what lets the user reach voucher() after a prize.
                        voucher_btn.setVisibility(View.VISIBLE);

                    } else {

                        // Without a prize, the label is cleared and the opening animation hidden;
                        // the voucher button stays as it was.
                        hadiah.setText("");
                        imageopen.setVisibility(View.INVISIBLE);


                    }
                }


            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }


    /**
     * Reads the entity line by line with BufferedReader, which splits on \n, \r or \r\n. For
     * example, "a\r\nb" becomes "a\nb\n". Any exception during the read gives "Error". The method
     * runs on the tasks' background threads and also writes upload_ket and upload_status1.
     */
    public String request(HttpResponse response) {
        String result = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                str.append(line + "\n");
                upload_ket = line;
            }

            in.close();
            result = str.toString();
            upload_status1 = result;

        } catch (Exception ex) {
            result = "Error";
        }
        return result;
    }


    /**
     * Started once from onCreate; its result sets cekhadiah and whether the prize image is
     * visible.
     */
    public void Checkprize(final String cardno, final String securitycode) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            String status_upload = "";

            @Override
            protected String doInBackground(String... params) {

                try {
                    List<NameValuePair> nameValue = new LinkedList<NameValuePair>();
                    nameValue.add(new BasicNameValuePair("cardno", cardno));
                    nameValue.add(new BasicNameValuePair("securitycode", securitycode));
                    String URL = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/get_luckydip_no?";

                    final HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(URL);
                    UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValue);
                    post.setEntity(ent);
                    HttpResponse responsePOST = client.execute(post);

                    status_upload = GiftActivity.this.request(responsePOST);

                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    // as request() on a failed read: a failure is no pending prize
                    status_upload = "Error";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            protected void onPreExecute() {


                dialogg = new ProgressDialog(GiftActivity.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();


            }

            @Override
            protected void onPostExecute(String s) {
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // The character after the fixed-length XML header holds the number of prizes
                if (status_upload.length() >= 75) {
                    // For example, "0" at index 75 sets cekhadiah false and hides imageopen, while
                    // "2" there sets it true and shows imageopen; a body shorter than 75
                    // characters, such as "Error", leaves cekhadiah false.
                    if (status_upload.substring(75, 76).equals("0")== false) {

                        imageopen.setVisibility(View.VISIBLE);
                        cekhadiah=true;
                    } else {
                        cekhadiah=false;
                        imageopen.setVisibility(View.INVISIBLE);
                    }
                }


            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }


    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        // Only receivers registered through LocalBroadcastManager in this process for the
        // "custom-event-home" action receive this intent and its "message" extra.
        Intent intent = new Intent("custom-event-home");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }


    public void toHome_gift(View view) {
        Intent homeIntent = new Intent(this, Home.class);
        // NEW_TASK together with CLEAR_TASK empties the task's back stack, so Home starts as the
        // only activity in it.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    public void voucher(View view) {
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mytab", "1");
        // commit() writes "mytab"="1" to "MyPrefs" synchronously before Voucher is started, so the
        // value is already stored when Voucher opens.
        editor.commit();

        startActivity(new Intent(this, Voucher.class));

        finish();

        // finish() only schedules this activity's end, so the broadcast after it still runs in
        // this call.
        sendMessage();
    }
}

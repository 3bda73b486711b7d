/*
 * Shows one of three screens, picked in onCreate from the page string saved in SessionManager. For
 * "about" and "cwu", a background task posts to a server URL, parses the first object of a JSON
 * array and stores its strings in activity fields. The task's onPostExecute then turns HTML
 * entities into plain characters before filling the bound views. For "serv", the thumbnail and
 * text come straight from the session, and a button either opens ScannedBarcodeActivity or asks
 * for confirmation and then posts a booking through setBook. ButterKnife binding must run before
 * any of these, since each one writes to bound views.
 */
package cny.sency.com.senayancity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class About extends AppCompatActivity {

    private static final String TAG = "Home";
    /**
     * Both URLs are static, so a value assigned from the session in onCreate stays in place for
     * later instances in the same process.
     */
    public static String url_about = SessionMgr.global_url + "/api/v6/about.php";
    public static String url_cwu = SessionMgr.global_url + "/api/v3/contact.php";

    /**
     * Same object as the activity; it is handed to dialogs, Glide and SessionManager wherever a
     * Context is needed, and inner classes can reach it without About.this.
     */
    final Context context = this;

    /**
     * skonten and saddress start empty so the entity-decoding chains in onPostExecute still get a
     * string when the fetch fails and nothing is assigned; sgambar and sjudul start null.
     */
    String skonten = "";
    String saddress = "";
    String sgambar;
    String sjudul;


    public SessionManager sesi;

    @BindView(R.id.content_about)
    TextView konten;

    @BindView(R.id.laybout)
    LinearLayout laybout;

    @BindView(R.id.lay_cwu)
    LinearLayout laycwu;

    @BindView(R.id.tv_address)
    TextView address;

    @BindView(R.id.img_about)
    ImageView gambar;

    @BindView(R.id.sumbitAll)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);


        // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen decorations, so the layout
        // can extend under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Must come after setContentView, which creates the views it looks up, and before the page
        // switch below, whose methods use the bound views.
        ButterKnife.bind(this);

        sesi = new SessionManager(context);

        // URLs saved in the session replace the built-in paths under SessionMgr.global_url; a null
        // leaves the current value in place.
        if (sesi.getUrl_about() != null) {
            url_about = sesi.getUrl_about();
        }

        if (sesi.getUrl_contact() != null) {
            url_cwu = sesi.getUrl_contact();
        }

        String getpage = sesi.getPage();

        // A switch on a String compares with equals; any other non-null page value only clears
        // statusreserve and leaves the screen as the layout defines it.
        switch (getpage){

            case "about" :
                SessionMgr.statusreserve = "";
                getAbout();
                break;

            case "cwu" :
                SessionMgr.statusreserve = "";
                getCwu();
                break;

            // Unlike the other cases, "serv" leaves SessionMgr.statusreserve as it is, and getServ
            // reads it to decide whether to show the booking button.
            case "serv" :
                getServ();
                break;

            default :
                SessionMgr.statusreserve = "";
                break;

        }

    }

    /**
     * Fetches the about page in a background task. doInBackground stores the title, content and
     * thumbnail URL in the activity fields, and onPostExecute, on the main thread, decodes the
     * content text and shows it with the thumbnail. The task's return value is ignored, so data
     * passes only through those fields.
     */
    public void getAbout() {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private ProgressDialog dialogg;
            JSONObject code_customer;
            String _response;

            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
            final String strDate = mdformat.format(calendar.getTime());

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created on the main thread before the request; it is not cancelable, so the user
                // waits until onPostExecute or an error path dismisses it.
                dialogg = new ProgressDialog(About.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);

                dialogg.show();

            }


            @Override
            protected void onPostExecute(String result) {

                // The error branches in doInBackground may already have dismissed the dialog, so
                // it is checked before dismissing again.
                if(dialogg != null && dialogg.isShowing())
                {
                    dialogg.dismiss();
                }

                // The order of replacements matters: "&amp;" is turned into "&" first, so
                // "&amp;nbsp;" becomes "&nbsp;" and the next step turns it into a space. "\r"
                // becomes "\n" before the "\r\n\r\n" rule runs, so that rule never matches
                // anything.
                String hasil1 = skonten.replaceAll("&amp;", "&")
                        .replaceAll("&nbsp;", " ")
                        .replaceAll("\r", "\n")
                        .replaceAll("\r\n\r\n", "\n\n")
                        .replaceAll("&para;", "\n")
                        .replaceAll("\t3", " ")
                        .replaceAll("&amp;", "&")
                        .replaceAll("&amp;&amp;&amp;", "&")
                        .replaceAll("&amp;", " & ")
                        .replaceAll("&nbsp;", " ");


                // Second pass for named entities. Worked example: content "A&amp;nbsp;B&bull;C"
                // becomes "A B&bull;C" in the first chain and "A B•C" here. replaceAll takes a
                // regular expression, but none of these patterns holds a metacharacter, so each
                // one matches literally.
                String hasil = hasil1.replaceAll("& nbsp", " ")
                        .replaceAll("&bull;", "\u2022")  //(bullet •)
                        .replaceAll("&deg;", "\u00B0")
                        .replaceAll("&ndash;", "-")  //(dash –)
                        .replaceAll("&copy;", "\u00A9")  //(copyright ©)
                        .replaceAll("&lt;", "<")  //(less-than sign <)
                        .replaceAll("&gt;", ">")  //(greater-than sign >)
                        .replaceAll("&reg;", "\u00AE")  //(registered sign ®)
                        .replaceAll("&plusmn;", "\u00B1")  //(plus-or-minus sign ±)
                        .replaceAll("&#39;", "'")  //(apostrophe ')
                        .replaceAll("&mdash;", " \u2014 ")  //(em dash —)
                        .replaceAll("&lsquo;", " \u2018 ")  //(left single quotation mark ‘)
                        .replaceAll("&rsquo;", " \u2019 ");  //(right single quotation mark ’)

                konten.setText(hasil);
                // sgambar is still null if the request or parsing failed before the thumbnail was
                // read.
                Glide.with(context).load(sgambar).into(gambar);
                super.onPostExecute(result);
            }

            protected String doInBackground(String... arg0) {

                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();

                    // The connect and read timeouts are both 5000 ms, so a stalled connection ends
                    // in an IOException, which is handled below.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);


                    Log.d(">>", url_about);


                    HttpPost post = new HttpPost(url_about);

                    HttpResponse response = client.execute(post);

                    HttpEntity entity = response.getEntity();

                    String jsonString = EntityUtils.toString(entity);

                    // Expects an object whose "about" array holds at least one element, and only
                    // index 0 is read. A missing key, an empty array or a missing field throws
                    // JSONException, which is handled below. Fields assigned before the failure
                    // keep their new values.
                    JSONObject obj = new JSONObject(jsonString);
                    JSONArray data = obj.getJSONArray("about");

                    code_customer = data.getJSONObject(0);

                    sjudul = code_customer.getString("title");
                    skonten = code_customer.getString("content");
                    sgambar = code_customer.getString("thumbnail");


                } catch (IOException e) {

                    if(dialogg != null && dialogg.isShowing())
                    {
                        dialogg.dismiss();
                    }

                    Log.e("Error",String.valueOf(e.getMessage()));

                    e.printStackTrace();

                } catch (JSONException e1) {

                    if(dialogg != null && dialogg.isShowing())
                    {
                        dialogg.dismiss();
                    }

                    Log.e("ErrorJson",e1.getMessage());
                    e1.printStackTrace();
                }

                // The return value goes to onPostExecute, which does not use it, so success and
                // failure both lead to the same display step.
                return "oke";
            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }
    /**
     * Builds the service page from values already in the session, with no network call. The submit
     * button is shown and labeled only when SessionMgr.statusreserve is "Y"; otherwise its
     * visibility and text stay as the layout sets them. The click listener is attached in every
     * case.
     */
    public void getServ(){

        String thumbnail = sesi.getThumbnail();
        String konten1 = sesi.getKonten();

        if(SessionMgr.statusreserve.equals("Y")){
            submit.setVisibility(View.VISIBLE);

            // An idservices value of "11" gets the Guest Book label and, on click, the barcode
            // scanner instead of the booking dialog; any other id takes the Book path.
            if(SessionMgr.idservices.equals("11")){

                submit.setText("Guest Book");
            } else {
                submit.setText("Book");
            }

        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before either branch, so a later "serv" visit finds it "Y" and shows the
                // button, unless other code resets it; the about and contact pages clear it in
                // onCreate.
                SessionMgr.statusreserve = "Y";

                if(SessionMgr.idservices.equals("11")){

                    Intent intent = new Intent(About.this, ScannedBarcodeActivity.class);
                    startActivity(intent);

                } else {

                    final Dialog dialogMobile = new Dialog(context);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);

                    TextView ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    TextView no = (TextView) dialogMobile.findViewById(R.id.btn_no);
                    TextView cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                    TextView header = (TextView) dialogMobile.findViewById(R.id.header_id);

                    // dialog_yesno has three actions, but only yes and no are used here. Touching
                    // outside the dialog and pressing back are both disabled, so those two buttons
                    // are the only way to close it.
                    cancel.setVisibility(View.GONE);

                    header.setText("Apakah anda ingin melakukan pemesanan untuk fasilitas ini?");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialogMobile.cancel();
                            // Booking uses the card number and security code stored in the
                            // session, together with SessionMgr.idservices as it is at click time.
                            setBook(sesi.getCardno(), sesi.getSecurityCode(), SessionMgr.idservices);
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogMobile.cancel();
                        }
                    });

                    dialogMobile.show();
                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

                }
            }
        });

        // Runs at once, not in a callback; thumbnail and content are shown as stored, with none of
        // the entity decoding that getAbout applies.
        Glide.with(context).load(thumbnail).into(gambar);
        konten.setText(konten1);
    }

    /**
     * Switches the screen to the contact layout before fetching, so the contact panel is visible
     * behind the progress dialog. The task then reads the address from the first element of the
     * "contact" array and decodes it in the same two passes as getAbout, but without the
     * "\r\n\r\n" step.
     */
    private void getCwu() {

        laybout.setVisibility(View.GONE);
        laycwu.setVisibility(View.VISIBLE);

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private ProgressDialog dialogg;
            JSONObject code_customer;
            String _response;

            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
            final String strDate = mdformat.format(calendar.getTime());

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(About.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);

                dialogg.show();

            }


            @Override
            protected void onPostExecute(String result) {

                dialogg.dismiss();
                // saddress stays empty when the request fails, so the address view then shows an
                // empty string.
                String hasil1 = saddress.replaceAll("&amp;", "&")
                        .replaceAll("&nbsp;", " ")
                        .replaceAll("\r", "\n")
                        .replaceAll("&para;", "\n")
                        .replaceAll("\t3", " ")
                        .replaceAll("&amp;", "&")
                        .replaceAll("&amp;&amp;&amp;", "&")
                        .replaceAll("&amp;", " & ")
                        .replaceAll("&nbsp;", " ");


                String hasil = hasil1.replaceAll("& nbsp", " ")
                        .replaceAll("&bull;", "\u2022")  //(bullet •)
                        .replaceAll("&deg;", "\u00B0")
                        .replaceAll("&ndash;", "-")  //(dash –)
                        .replaceAll("&copy;", "\u00A9")  //(copyright ©)
                        .replaceAll("&lt;", "<")  //(less-than sign <)
                        .replaceAll("&gt;", ">")  //(greater-than sign >)
                        .replaceAll("&reg;", "\u00AE")  //(registered sign ®)
                        .replaceAll("&plusmn;", "\u00B1")  //(plus-or-minus sign ±)
                        .replaceAll("&#39;", "'")  //(apostrophe ')
                        .replaceAll("&mdash;", " \u2014 ")  //(em dash —)
                        .replaceAll("&lsquo;", " \u2018 ")  //(left single quotation mark ‘)
                        .replaceAll("&rsquo;", " \u2019 ");  //(right single quotation mark ’)
                address.setText(hasil);
                super.onPostExecute(result);
            }

            protected String doInBackground(String... arg0) {

                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();

                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);


                    Log.d(">>", url_cwu);


                    HttpPost post = new HttpPost(url_cwu);
                    HttpResponse response = client.execute(post);

                    HttpEntity entity = response.getEntity();

                    String jsonString = EntityUtils.toString(entity);

                    JSONObject obj = new JSONObject(jsonString);
                    // Needs a "contact" array with at least one element that holds "address";
                    // otherwise a JSONException leaves saddress unchanged.
                    JSONArray data = obj.getJSONArray("contact");

                    code_customer = data.getJSONObject(0);

                    saddress = code_customer.getString("address");

                } catch (IOException e) {

                    dialogg.dismiss();
                    Log.e("Error",String.valueOf(e.getMessage()));

                    e.printStackTrace();

                } catch (JSONException e1) {

                    dialogg.dismiss();
                    Log.e("ErrorJson",e1.getMessage());

                    e1.printStackTrace();
                }

                return "";
            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * The View parameter matches the signature Android uses for onClick handlers named in a
     * layout; finishing returns to the previous activity on the back stack.
     */
    public void toHomeA(View v) {

        finish();
    }

    /**
     * Posts a booking for one service and reports the server's answer in a one-button dialog. The
     * three arguments are sent form-encoded as cardno, securitycode and idservice, and the first
     * "data" element of the reply supplies a "result" string.
     */
    public void setBook(final String cardno, final String securitycode, final String idservice){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private ProgressDialog dialogg;
            JSONObject hasil;
            /**
             * This is the text of the outcome dialog, and the else branch in onPostExecute prints
             * it unchanged.
             */
            String status = "No Connection";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(About.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }


            @Override
            protected String doInBackground(String... arg0) {



                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("cardno", cardno));
                params.add(new BasicNameValuePair("securitycode", securitycode));
                params.add(new BasicNameValuePair("idservice", idservice));

                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();

                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    // This endpoint lives under SessionMgr.global_urlscx, not under the global_url
                    // used for the about and contact calls. The trailing "?" stays in the URL
                    // while the parameters travel in the body.
                    HttpPost post = new HttpPost( SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/booking_facilities_json?");

                    post.setEntity(new UrlEncodedFormEntity(params));

                    HttpResponse response = client.execute(post);

                    HttpEntity entity = response.getEntity();

                    String jsonString = EntityUtils.toString(entity);

                    JSONObject obj = new JSONObject(jsonString);
                    JSONArray data= obj.getJSONArray("data");

                    hasil = data.getJSONObject(0);



                    // status stays "No Connection" when the request or parsing fails.
                    status = hasil.getString("result");


                } catch (IOException e) {

                    Log.e("Connection failed",String.valueOf(e.getMessage()));

                    e.printStackTrace();

                } catch (JSONException e1) {

                    Log.e("Connection failed",e1.getMessage());

                    e1.printStackTrace();
                }

                return "";

            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The progress dialog is still up here on every path, since this task's catch
                // blocks do not dismiss it.
                if(dialogg != null && dialogg.isShowing())
                {
                    dialogg.dismiss();

                }

                // A result starting with "Y" counts as success, and its first two characters are
                // cut off before display, so "Y-Booked" shows as "Booked". Any other result,
                // including "No Connection", is shown whole in the else branch.
                if(status.startsWith("Y")){

                    final Dialog dialogMobile = new Dialog(context);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);

                    TextView ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    TextView no = (TextView) dialogMobile.findViewById(R.id.btn_no);
                    TextView cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                    TextView header = (TextView) dialogMobile.findViewById(R.id.header_id);

                    // The yes/no layout is reused as a notice: the yes button reads OK and the
                    // other two buttons are hidden.
                    ok.setText("OK");

                    cancel.setVisibility(View.GONE);

                    no.setVisibility(View.GONE);

                    header.setText(status.substring(2) + "\r\n");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialogMobile.cancel();
                        }
                    });


                    dialogMobile.show();
                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

                } else {

                    final Dialog dialogMobile = new Dialog(context);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);

                    TextView ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    TextView no = (TextView) dialogMobile.findViewById(R.id.btn_no);
                    TextView cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                    TextView header = (TextView) dialogMobile.findViewById(R.id.header_id);

                    ok.setText("OK");

                    cancel.setVisibility(View.GONE);

                    no.setVisibility(View.GONE);

                    header.setText(status + "\r\n");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialogMobile.cancel();
                        }
                    });


                    dialogMobile.show();
                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

                }



            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();


    }


}

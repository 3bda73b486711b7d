/*
 * Shows the details of one tenant, whose code is taken from SessionMgr.kdtenat, and turns its
 * contact fields into actions. onCreate binds the views and starts a background database read;
 * when the read ends, the first matching record fills the views and sets idlantai and urlcatalog.
 * Only then can the floor and catalog taps use those values. The phone and chat taps parse
 * whatever text is on screen, and a text holding several numbers opens a dialog that lists them.
 * After the record is shown, a fire-and-forget POST logs the viewed tenant against the user's
 * session data.
 */
package cny.sency.com.senayancity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.Activity.Map;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailItemActivity extends AppCompatActivity {
    ImageView image;
    TextView nmtenant,floor,phone,wa,catalog;
    WebView descs;
    Button back1;
    View separator1,separator2;
    /**
     * Floor code of the loaded tenant. It stays null until the database read finishes, so the
     * floor tap does nothing before then.
     */
    public String idlantai;
    ProgressBar progressBar;
    public SessionManager sesi;
    private DatabaseHelper databaseHelper;

    /**
     * Filled on the background thread and read only in onPostExecute, which runs after the fill.
     * Only element 0 is ever used.
     */
    private final List<ArrayListTenant> TenantList = new ArrayList<>();

    private final AppCompatActivity activity = DetailItemActivity.this;
    /**
     * Catalog link of the loaded tenant. It stays empty when the record has no catalog, and the
     * catalog row is then hidden.
     */
    public String urlcatalog;
    final Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailitem_directory);

        sesi = new SessionManager(context);
        image = findViewById(R.id.image_id);
        nmtenant=findViewById(R.id.nmtenant_id);
        floor=findViewById(R.id.floor_id);
        phone=findViewById(R.id.phone_id);
        wa=findViewById(R.id.waphone_id);
        catalog=findViewById(R.id.catalog_id);
        descs=findViewById(R.id.descs_id);
        back1=findViewById(R.id.backprof);
        separator1=findViewById(R.id.separator5_id);
        separator2=findViewById(R.id.separator6_id);
        progressBar= findViewById(R.id.progress);
        databaseHelper = new DatabaseHelper(activity);

        urlcatalog="";
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The views start with their layout defaults and are filled later, when the background
        // read completes.
        getDataFromSQLite();

        findViewById(R.id.phone_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brackets are removed and "&", "/" and spaces become commas, so several numbers
                // in one field can be split. For example, "(021) 123 / 456" becomes "021123,456",
                // which splits into two entries and opens the picker dialog instead of dialling.
                String replaced = phone.getText().toString();
                replaced=replaced.replace("(", "").replace(")", "");
                replaced=replaced.replace("&", ",").replace("/",",").replace(" ","");

                String[] mobile=replaced.split(",");

                if(mobile.length==1){
                    dialContactPhone(mobile[0]);
                }
                else if(mobile.length>1){
                    popupCall(mobile);
                }
            }
        });

        wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nohp= wa.getText().toString();
                String replaced = nohp.replace("(", "").replace(")", "");
                // Dots are also removed here, unlike the phone field.
                replaced = replaced.replace("&", ",").replace("/",",").replace(" ","").replace(".","");
                String[] mobile=replaced.split(",");
                if(mobile.length==1){
                    String number=mobile[0];
                    // A single number of 8 characters or fewer is ignored. This covers the " - "
                    // placeholder set when the record has no chat number, which becomes "-" after
                    // stripping.
                    if(number.length()>8){
                        if (number.startsWith("0")) number="62"+replaced.substring(1);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+number)));
                    }
                }
                else if(mobile.length>1){
                    popupCall(mobile);
                }

            }
        });

        catalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(urlcatalog==null) urlcatalog="";
                // Spaces in the stored link are percent-encoded before parsing, so the URI stays
                // valid.
                String url=urlcatalog.replace(" ","%20");
                    /* Open In Browser */
                Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openURL);
            }
        });

        floor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floor codes map to map page indexes: LG to 0, GF to 1, "01" to "06" to 2 through
                // 7, and any other code to 8.
                SessionMgr.searchimage = "";
                if(idlantai==null) return;

                    // Floor code to map page index
                    if(idlantai.equals("GF")){
                        SessionMgr.mapid=1;
                    }
                    else if(idlantai.equals("LG")){
                        SessionMgr.mapid=0;
                    }
                    else if(idlantai.equals("01")){
                        SessionMgr.mapid=2;
                    }
                    else if(idlantai.equals("02")){
                        SessionMgr.mapid=3;
                    }
                    else if(idlantai.equals("03")){
                        SessionMgr.mapid=4;
                    }
                    else if(idlantai.equals("04")){
                        SessionMgr.mapid=5;
                    }
                    else if(idlantai.equals("05")){
                        SessionMgr.mapid=6;
                    }
                    else if(idlantai.equals("06")){
                        SessionMgr.mapid=7;
                    }
                    else {
                        SessionMgr.mapid=8;
                    }
                    Intent intent = new Intent(getApplicationContext(), Map.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the map is started from the
                    // application context rather than from this activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void dialContactPhone(final String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", phoneNumber, null)));
    }

    private void getDataFromSQLite()
    {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                TenantList.clear();
                // Looks up tenants by the code held in SessionMgr.kdtenat, with the other two
                // filters left empty. If nothing matches, no view is updated and idlantai stays
                // null.
                TenantList.addAll(databaseHelper.getTenant("",SessionMgr.kdtenat,""));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (TenantList.size()>0) {
                    ArrayListTenant data = TenantList.get(0);
                    String urlimage = data.getImage().replace(" ","%20");
                    // Both listener callbacks return false, so Glide still places the bitmap into
                    // the image view. The spinner is hidden whether the load succeeds or fails.
                    Glide.with(getApplicationContext()).asBitmap().load(urlimage).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(image);
                    nmtenant.setText(data.getNama());
                    // The name is stored in the session before setHistory runs, because setHistory
                    // reads it back as the note.
                    sesi.setTenant(data.getNama());
                    floor.setText("Level : "+data.getFloor()+" ("+data.getStoreno()+")");
                    idlantai=data.getFloor();
                    phone.setText(data.getPhone());
                    if(data.getWa().equals("")) wa.setText(" - ");
                    else wa.setText(data.getWa());
                    // The catalog row and both of its separators are shown or hidden together.
                    if(data.getCatalog().equals("")) {
                        catalog.setVisibility(View.GONE);
                        separator1.setVisibility(View.GONE);
                        separator2.setVisibility(View.GONE);
                    }
                    else {
                        catalog.setVisibility(View.VISIBLE);
                        separator1.setVisibility(View.VISIBLE);
                        separator2.setVisibility(View.VISIBLE);
                        urlcatalog=data.getCatalog();
                    }

                    // Builds an HTML page around the description. Line breaks become <br>, and the
                    // @font-face rule points to a relative fonts path, which resolves against the
                    // assets base URL passed to loadDataWithBaseURL.
                    String html = "<html><style type='text/css'>@font-face { font-family: wsreg; src: url('fonts/wsreg.ttf'); } body p {font-family: wsreg;}" +
                            "</style><body ><p align=\"justify\" style=\"font-size: 15px; font-family: wsreg;\">"+data.getDescs().replaceAll("(\r\n|\r|\n|\n\r)","<br>").replaceAll("&para;","\n").replaceAll("\t3"," ").replaceAll("&amp;","&").replaceAll("&amp;&amp;&amp;","&") +"</body></html>";
                    // HTML entities are replaced with plain characters after the page is
                    // assembled. The "& nbsp" rule catches the form that the "&amp;" rule just
                    // above can leave behind.
                    html = html.replaceAll("&amp;",  " & ");
                    html = html.replaceAll("&nbsp;", " ");
                    html = html.replaceAll("& nbsp", " ");
                    html = html.replaceAll("&bull;", "\u2022");
                    html = html.replaceAll("&deg;",  "\u00B0");
                    html = html.replaceAll("&ndash;", "-");
                    html = html.replaceAll("&copy;", "\u00a9");
                    html = html.replaceAll("&lt;",   "<");
                    html = html.replaceAll("&gt;",   ">");
                    html = html.replaceAll("&reg;",  "\u00AE");
                    html = html.replaceAll("&plusmn;","\u00B1");
                    html = html.replaceAll("&#39;", "'");
                    html = html.replaceAll("&mdash;", " \u2014" + " ");
                    html = html.replaceAll("&lsquo;", " \u2018" + " ");
                    html = html.replaceAll("&rsquo;", " \u2019" + " ");
                    // A colour of 0 is fully transparent, so the activity background shows through
                    // the WebView.
                    descs.setBackgroundColor(Color.TRANSPARENT);
                    descs.loadDataWithBaseURL("file:///android_asset/",html, "text/html", "utf-8", null);
                    setHistory(sesi.getUsername()+sesi.getMobile(),sesi.getSecurityCode(),sesi.getTenant());
                }
            }
        }.execute();
    }

    /**
     * Posts cardno, securitycode and note as a URL-encoded form on a background task. The call
     * site passes username and mobile joined together as cardno. The response is parsed as JSON
     * but not used, failures are only logged, and the task always returns "oke" with nothing done
     * on completion.
     */
    public void setHistory(String cardno, String securitycode,String note){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String string) {
                super.onPostExecute(string);
            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                nameValuePairs.add(new BasicNameValuePair("note", note));

                try {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    HttpConnectionParams.setSoTimeout(httpParams, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParams);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/path_history_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    String body = EntityUtils.toString(httpEntity);
                    JSONObject obj = new JSONObject(body);

                } catch (IOException e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }
                return "oke";
            }
        }
        new SendPostReqAsyncTask().execute();

    }

    private void popupCall(final String[] numbers){

        // The dialog cannot be cancelled with back or by an outside tap, so only a number row or
        // the Cancel row closes it.
        final Dialog dialog = new Dialog(DetailItemActivity.this, R.style.AppTheme_UserDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout ll = new LinearLayout(this);
        final int colorpopup = Color.parseColor("#313131");
        ll.setBackgroundColor(colorpopup);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);

        final TextView name[] = new TextView[numbers.length];
        final LinearLayout ti = (LinearLayout)findViewById(R.id.linearLayoutParent);
        final int colortext= Color.parseColor("#AA7C51");

        // This single LayoutParams object is given to the title, every number row and Cancel, so
        // all of them share the same size and margins.
        LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tx = new TextView(this);
        tx.setText("Phone List "+"\r\n");

        tx.setTextColor(colortext);
        tx.setTextSize(18);
        tx.setGravity(Gravity.CENTER_HORIZONTAL);
        fparams.setMargins(50,20,50,20);

        tx.setLayoutParams(fparams);
        ll.addView(tx);

        for(int i=0; i < numbers.length; i++){
            // Each row is inflated from a template without being attached to a parent, then added
            // to the dialog's own layout.
            name[i] = (TextView) getLayoutInflater().inflate(R.layout.textview_template, ti, false).findViewById(R.id.child_name);
            // Display normalisation: an 8-character entry gets the "021" prefix, and an entry
            // starting with "08" has its leading 0 replaced by "62". For example, "08123456789" is
            // shown as "628123456789"; anything else is shown unchanged.
            if(numbers[i].length()==8){
                name[i].setText("021"+numbers[i]);
            }else if(numbers[i].startsWith("021")){
                name[i].setText(numbers[i]);
            }else if(numbers[i].startsWith("08")){
                name[i].setText("62"+numbers[i].substring(1));
            }else
            {
                name[i].setText(numbers[i]);
            }

            name[i].setId(i);
            // The tag holds the row's index as a string, so the shared click handler can find its
            // TextView in name.
            name[i].setTag(String.valueOf(i));

            name[i].setTextColor(Color.WHITE);
            name[i].setGravity(Gravity.CENTER_HORIZONTAL);
            fparams.setMargins(50,20,50,20);
            name[i].setLayoutParams(fparams);
            ll.addView(name[i]);

            name[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int idx=Integer.parseInt(view.getTag().toString());
                    final String number = name[idx].getText().toString();
                    // Entries shown with "08" or "628" open a WhatsApp chat, and all others open
                    // the dialler. This test uses the normalised text, so an entry typed as "08…"
                    // reaches here as "628…".
                    if(number.startsWith("08") || number.startsWith("628")){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+number)));
                    }else
                    {
                        dialContactPhone(number);
                    }
                    dialog.dismiss();
                }
            });
        }
        TextView cancel = (TextView) getLayoutInflater().inflate(R.layout.textview_template, ti, false).findViewById(R.id.child_name);
        cancel.setText("Cancel");
        cancel.setTextColor(Color.WHITE);
        cancel.setGravity(Gravity.CENTER_HORIZONTAL);
        fparams.setMargins(50,20,50,20);
        cancel.setLayoutParams(fparams);
        ll.addView(cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(ll);
        dialog.show();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;

        Window window = dialog.getWindow();
        // The width is set after show(), using the full screen width in pixels minus 150. The
        // height wraps the list.
        window.setLayout(width-150 ,  ViewGroup.LayoutParams.WRAP_CONTENT );
        window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

}

/*
 * Loads a member's snap posting counts from a web service and shows them as sent, approved and
 * rejected totals, each of which opens a detail screen when above zero. onCreate stores a per-day
 * security code in the session before calling Getlist, which reads that code back to build the
 * request. Getlist runs a background task whose XML parser writes the counts, the terms text and a
 * pop-up message into activity fields and static SessionMgr fields; onPostExecute then updates the
 * labels on the main thread. A local broadcast named "custom-event-name" reruns the load, and
 * leaving the screen sends "custom-event-home".
 */
package cny.sency.com.senayancity.Snap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.TNC;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The screen ties its click handlers to fields that the background parse overwrites, so what a tap
 * does depends on the most recent completed load.
 */
public class Snaplist extends AppCompatActivity {

    /**
     * Assigned only near the end of onCreate; the click handlers read it when tapped, which is
     * after onCreate has returned.
     */
    Context context;
    public SessionManager sesi;
    TextView sent,approved,reject,tnc;
    ImageView snap;
    Button backprof;
    /**
     * The three counts are kept as numeric text because the click handlers and onPostExecute pass
     * them to Integer.parseInt; count() turns a missing or empty reply value into "0" so the parse
     * never sees null or an empty string.
     */
    String sumsent = "0";
    String sumapprove = "0";
    String sumreject = "0";
    /**
     * Message text from the reply's pop_up element; when empty, the snap button goes straight to
     * SnapPosting without a dialog.
     */
    String keterangan = "";
    /**
     * Any local broadcast matching the filter registered in onResume reloads the counts with the
     * card number and security code held in the session.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Getlist(sesi.getCardno(),sesi.getSecurityCode());
            Log.d("receiver", "Got message: " + intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snaplist);
        backprof = findViewById(R.id.backprof);
        sent = (TextView)findViewById(R.id.sent_id);
        sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the detail screen only when there is at least one record, first
                // storing status "1" in the static SessionMgr.snapstatus; the approved and
                // rejected labels do the same with "2" and "3".
                if(Integer.parseInt(sumsent) > 0){
                    SessionMgr.snapstatus = "1";
                    Intent i = new Intent(Snaplist.this, DetailSnap.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else {
                    Toast.makeText(context, "Data tidak ada", Toast.LENGTH_SHORT).show();
                }

            }
        });
        approved = (TextView)findViewById(R.id.approve_id);
        approved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.parseInt(sumapprove) > 0){
                    SessionMgr.snapstatus = "2";
                    Intent i = new Intent(Snaplist.this, DetailSnap.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else {
                Toast.makeText(context, "Data tidak ada", Toast.LENGTH_SHORT).show();
            }

            }
        });
        reject = (TextView)findViewById(R.id.reject_id);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.parseInt(sumreject) > 0){
                    SessionMgr.snapstatus = "3";
                    Intent i = new Intent(Snaplist.this, DetailSnap.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else {
                    Toast.makeText(context, "Data tidak ada", Toast.LENGTH_SHORT).show();
                }

            }
        });
        backprof.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing first and then broadcasting lets whatever listens for
                // "custom-event-home" react while this screen closes.
                finish();
                sendMessage();
            }
        });
        tnc = (TextView)findViewById(R.id.htu);
        tnc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The page key is written to the session before TNC starts.
                sesi.setPage("htu");
                Intent i = new Intent(Snaplist.this, TNC.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });



        snap = (ImageView)findViewById(R.id.snap_id);
        snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When idktp is "N", a dialog with a fixed message is shown before posting; with
                // No and Cancel hidden and cancelling disabled, OK is the only way out, and it
                // still opens SnapPosting.
                if(SessionMgr.idktp.equals("N")){
                    final Dialog dialogMobile = new Dialog(context);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);
                    TextView Ok = (TextView)dialogMobile.findViewById(R.id.btn_ok);
                    TextView No = (TextView)dialogMobile.findViewById(R.id.btn_no);
                    TextView Cancel = (TextView)dialogMobile.findViewById(R.id.btn_cancel);
                    TextView txtkonten = (TextView)dialogMobile.findViewById(R.id.header_id);
                    Ok.setText("OK");
                    Cancel.setVisibility(View.GONE);
                    No.setVisibility(View.GONE);
                    txtkonten.setText("Anda belum melengkapi data identitas diri, mohon Photo Identitas diri (KTP/SIM) anda beserta Struk belanja atau datang ke Counter CS kami. Struk anda akan kami tolak jika tidak ada photo kartu identitas.\r\n");
                    Ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogMobile.cancel();
                            Intent i = new Intent(Snaplist.this, SnapPosting.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    });
                    dialogMobile.show();

                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                }else{
                    // Otherwise the server's pop_up text decides: empty goes directly to
                    // SnapPosting, anything else is shown in the same one-button dialog first.
                    if (keterangan.equals("")){
                        Intent i = new Intent(Snaplist.this, SnapPosting.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else{
                        final Dialog dialogMobile = new Dialog(context);
                        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogMobile.setContentView(R.layout.dialog_yesno);
                        dialogMobile.setCanceledOnTouchOutside(false);
                        dialogMobile.setCancelable(false);
                        TextView Ok = (TextView)dialogMobile.findViewById(R.id.btn_ok);
                        TextView No = (TextView)dialogMobile.findViewById(R.id.btn_no);
                        TextView Cancel = (TextView)dialogMobile.findViewById(R.id.btn_cancel);
                        TextView txtkonten = (TextView)dialogMobile.findViewById(R.id.header_id);
                        Ok.setText("OK");
                        Cancel.setVisibility(View.GONE);
                        No.setVisibility(View.GONE);
                        txtkonten.setText(keterangan + "\r\n");
                        Ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogMobile.cancel();
                                Intent i = new Intent(Snaplist.this, SnapPosting.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        });
                        dialogMobile.show();

                        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                    }
                }

            }
        });

        // Must be set before Getlist, because onPreExecute builds its ProgressDialog from this
        // context.
        context = this;
        sesi = new SessionManager(context);
        // Daily security code derived from the username and today's date
        Calendar cal = Calendar.getInstance();
        // The date part is eight digits in yyyyMMdd form, so the hash, and thus the stored code,
        // changes when the local date changes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String tgl = sdf.format(cal.getTime());
        String encString = MainActivity.md5(sesi.getUsername()+"267"+tgl);
        sesi.setSecurityCode(encString);
        // These two return values are discarded; the next line reads both again as arguments.
        sesi.getCardno();
        sesi.getSecurityCode();
        Getlist(sesi.getCardno(),sesi.getSecurityCode());
    }

    /**
     * Starts one background request per call; the reply's values land in activity fields that
     * onPostExecute turns into label text.
     */
    public void Getlist(String nocard, String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
            /**
             * Shown in onPreExecute and closed either in a catch block or in onPostExecute.
             */
            private ProgressDialog dialogg;
            Boolean isNullData = false;
            String status_upload;
            /**
             * Set only after a successful request and parse, so it stays null whenever any
             * exception is caught.
             */
            String dataLoad;

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                ArrayList<HashMap<String, String>> hasil_api = new ArrayList<HashMap<String, String>>();
                try {
                    List<NameValuePair> qparams = new LinkedList<NameValuePair>();
                    qparams.add(new BasicNameValuePair("nocard", nocard));
                    qparams.add(new BasicNameValuePair("securitycode", securitycode));
                    // URL-encodes both values so characters such as spaces or ampersands cannot
                    // break the query string.
                    String paramString = URLEncodedUtils.format(qparams, "utf-8");

                    // The base address comes from the static SessionMgr.global_urlscx, and the
                    // parameters are appended as a GET query.
                    URL url = new URL(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/posting_header?" + paramString);
                    Log.d(">>", String.valueOf(url));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connection phase is limited to 10 seconds, by setConnectTimeout.
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    // getInputStream throws an IOException for a failed connection or, with
                    // HttpURLConnection, an error status, which skips the parse and leaves
                    // dataLoad null.
                    InputStream downloadStream = conn.getInputStream();
                    hasil_api = prosesXML(downloadStream);
                    dataLoad = String.valueOf(hasil_api.size());

                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                } catch (IOException e) {
                    // The IOException and general catch blocks close the progress dialog if it is
                    // still showing; the task then returns the list created before the request.
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }
                return hasil_api;
            }

            @Override
            protected void onPreExecute() {
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hasil_api) {
                // The dialog is closed on every path, including after a failed request.
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                try {
                    // Labels change only after a completed load; a count of zero leaves that label
                    // with the text from the layout.
                    if(dataLoad != null) {
                        // With sumsent at "4", for example, the label reads "Sent (4)".
                        if(Integer.parseInt(sumsent) > 0) {
                            sent.setText("Sent (" + sumsent +")");
                        }

                        if(Integer.parseInt(sumapprove) > 0) {
                            approved.setText("Approved (" + sumapprove + ")");
                        }

                        if(Integer.parseInt(sumreject) > 0) {
                            reject.setText("Rejected (" + sumreject + ")");
                        }
                    }
                } catch (IOError e) {
                    System.out.println(""+e);
                }
            }

            /**
             * Parses the whole reply as DOM, visits every vw_data element and collects the five
             * recognised children by case-insensitive tag name, ignoring any other child.
             */
            public ArrayList<HashMap<String, String>> prosesXML(InputStream inputStream) throws Exception {
                ArrayList<HashMap<String, String>> hasil_api;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(inputStream);
                Element element = doc.getDocumentElement();
                // getElementsByTagName searches all descendants of the root, so vw_data elements
                // nested at any depth are found.
                NodeList nlData = element.getElementsByTagName("vw_data");

                // An empty reply, with no vw_data, leaves the counts, terms and message from any
                // earlier load untouched.
                if (nlData.getLength() == 0) {
                    isNullData = true;
                }
                hasil_api = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < nlData.getLength(); i++) {
                    Node vData = nlData.item(i);
                    NodeList componentsData = vData.getChildNodes();
                    // A fresh map per vw_data element means a later element never inherits values
                    // from an earlier one.
                    HashMap<String, String> map = new HashMap();
                    for (int a = 0; a < componentsData.getLength(); a++) {
                        Node component = componentsData.item(a);
                        if (component.getNodeName().equalsIgnoreCase("st_sent")) {
                            map.put("st_sent", component.getTextContent());
                        } else if (component.getNodeName().equalsIgnoreCase("st_approved")) {
                            map.put("st_approved", component.getTextContent());
                        } else if (component.getNodeName().equalsIgnoreCase("st_rejected")) {
                            map.put("st_rejected", component.getTextContent());
                        }else if (component.getNodeName().equalsIgnoreCase("posting_tnc")) {
                            map.put("posting_tnc", component.getTextContent());
                        }else if (component.getNodeName().equalsIgnoreCase("pop_up")) {
                            map.put("pop_up", component.getTextContent());
                        }
                    }
                    // Each non-empty element overwrites the shared fields, so with several vw_data
                    // elements the last one that has a recognised child decides the counts and the
                    // message.
                    if (!map.isEmpty()) {
                        // These writes happen on the background thread; onPostExecute reads them
                        // after doInBackground returns.
                        sumsent = count(map.get("st_sent"));
                        sumapprove = count(map.get("st_approved"));
                        sumreject = count(map.get("st_rejected"));
                        // Stored without a default, so a reply without posting_tnc sets
                        // SessionMgr.tncsnap to null.
                        SessionMgr.tncsnap = map.get("posting_tnc");
                        // A missing pop_up becomes "", which the snap button treats as "no message
                        // to show".
                        keterangan = map.get("pop_up") == null ? "" : map.get("pop_up");
                    }
                }
                return hasil_api;
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /** A count that the reply leaves out or leaves empty is none. */
    static String count(String value) {
        // count(null) and count("") give "0", while count("7") gives "7"; other text is passed
        // through unchanged.
        return value == null || value.isEmpty() ? "0" : value;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the extra finish() is followed by the
        // same home broadcast as the back button.
        super.onBackPressed(); finish(); sendMessage();
    }
    @Override
    protected void onResume() {
        // Registration happens on every resume, so a refresh broadcast can reload the counts
        // whenever this screen has been shown.
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "custom-event-name".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }
    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    /**
     * Sends a local broadcast with action "custom-event-home" and a fixed "home" extra; it does
     * not depend on any state of this screen.
     */
    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("custom-event-home");
        intent.putExtra("home", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }
}

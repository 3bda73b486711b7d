/*
 * Shows the snap submissions for the card number in the session, filtered by the status held in
 * SessionMgr.snapstatus, and opens a detail screen for a tapped row. onCreate titles the header
 * from that status, derives a daily security code and calls Getlist. Getlist's background task
 * sends a GET request, parses the XML reply and appends one Arraylistdetailsnap per row to
 * SnapList. Only when the task finishes does onPostExecute hand that same list to a
 * DetailSnapAdapter. A tap copies the row's fields and image URLs into static SessionMgr fields,
 * which SnapItemDetail reads when it opens.
 */
package cny.sency.com.senayancity.Snap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.RecyclerTouchListener;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.handler.MyLinearLayoutManager;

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
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetailSnap extends AppCompatActivity {

    private RecyclerView recyclerView;
    private DetailSnapAdapter mAdapter;
    TextView header;
    Button back;
    final Context context = this;
    public SessionManager sesi;

    /**
     * Written by the parse on the background thread and read on the UI thread by the adapter and
     * the tap handler. Because the adapter receives this same list, a row's adapter position is
     * its index here. Nothing here clears it, so every Getlist run appends to what is already
     * there.
     */
    private final List<Arraylistdetailsnap> SnapList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_snap);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        header = (TextView) findViewById(R.id.header_id);

        // Status "1" titles the screen Sent, "2" titles it Approved, and any other value titles it
        // Rejected. snapstatus must be non-null, since equals is called on it.
        if(SessionMgr.snapstatus.equals("1")){
            header.setText("Sent");
        }
        else if(SessionMgr.snapstatus.equals("2")){
            header.setText("Approved");
        }
        else {
            header.setText("Rejected");
        }

        sesi = new SessionManager(context);

        //MD5
        Calendar now = Calendar.getInstance();
        // The day stamp uses the device clock and default time zone, so the derived code changes
        // once per local calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String currentTime = formatter.format(now.getTime());

        // The username, the fixed text "267" and the day stamp are joined in that order and passed
        // to MainActivity.md5. The result is stored in the session and read straight back for the
        // request.
        String apiKey = MainActivity.md5(sesi.getUsername()+"267"+currentTime);
        sesi.setSecurityCode(apiKey);

        // From here the record id parameter is always sent as an empty string.
        Getlist(sesi.getCardno(), sesi.getSecurityCode(), SessionMgr.snapstatus,"");

        back = (Button) findViewById(R.id.backprof);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The position passed to onClick is used directly as an index into SnapList.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Cleared first so images from a previously opened row do not carry over into the
                // next detail screen.
                SessionMgr.snapImages.clear();
                Arraylistdetailsnap detail = SnapList.get(position);
                SessionMgr.amount = detail.getAmount();
                SessionMgr.tenant = detail.getTrade();
                SessionMgr.remark = detail.getApp_reason();
                // img1 is added even when null or empty, so the list always holds at least one
                // entry, while img2 to img5 are added only when non-empty. For a row with img1 and
                // img3 set and img2 empty, the list becomes [img1, img3] with size 2, so
                // SnapItemDetail shows its page indicator.
                SessionMgr.snapImages.add(detail.getImg1());

                if(detail.getImg2() != null && !detail.getImg2().equals("")){
                    SessionMgr.snapImages.add(detail.getImg2());
                }
                if(detail.getImg3() != null && !detail.getImg3().equals("")){
                    SessionMgr.snapImages.add(detail.getImg3());
                }
                if(detail.getImg4() != null && !detail.getImg4().equals("")){
                    SessionMgr.snapImages.add(detail.getImg4());
                }
                if(detail.getImg5() != null && !detail.getImg5().equals("")){
                    SessionMgr.snapImages.add(detail.getImg5());
                }

                Intent mainint = new Intent(DetailSnap.this, SnapItemDetail.class);
                mainint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainint);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Starts one background fetch per call, and the four arguments become the query parameters.
     * Results reach the screen only through SnapList and onPostExecute, not through a return
     * value.
     */
    public void Getlist(String nocard, String securitycode, String appstat, String recordid) {

        class SendPostReqAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>> > {

            Boolean isNullData = false;
            private ProgressDialog dialogg;
            String dataLoad,status_upload;
            /**
             * Parses the reply as a DOM tree and turns each vw_data element into one
             * Arraylistdetailsnap appended to SnapList. The list it returns is the empty one built
             * here, so rows are found in SnapList, not in the return value.
             */
            public ArrayList<HashMap<String, String>> prosesXML(InputStream inputStream) throws Exception {
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                // Refuse DOCTYPE declarations where the parser supports it
                try {
                    documentFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                // Entity references stay as reference nodes instead of being replaced by their
                // text.
                documentFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBulder = documentFactory.newDocumentBuilder();
                Document documentValue = documentBulder.parse(inputStream);
                Element elementRoot = documentValue.getDocumentElement();

                // getElementsByTagName matches vw_data at any depth below the root, in document
                // order, so row order in SnapList follows the reply.
                NodeList nodelistdata = elementRoot.getElementsByTagName("vw_data");

                if (nodelistdata.getLength() == 0) {
                    isNullData = true;
                }

                ArrayList<HashMap<String, String>> value = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < nodelistdata.getLength(); i++) {
                    NodeList childdata = nodelistdata.item(i).getChildNodes();
                    HashMap<String, String> applicationsList = new HashMap<String, String>();
                    // Child names are compared ignoring case. Whitespace text nodes and unknown
                    // elements match no branch and are skipped, and a repeated tag keeps its last
                    // value.
                    for (int j = 0; j < childdata.getLength(); j++) {
                        Node variable = childdata.item(j);
                        if (variable.getNodeName().equalsIgnoreCase("record_id")) {
                            String idpoints = variable.getTextContent();
                            applicationsList.put("record_id", idpoints);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("amount")) {
                            String amount = variable.getTextContent();
                            applicationsList.put("amount", amount);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("img1")) {
                            String img1 = variable.getTextContent();
                            applicationsList.put("img1", img1);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("img2")) {
                            String img2 = variable.getTextContent();
                            applicationsList.put("img2", img2);
                        }

                        else if (variable.getNodeName().equalsIgnoreCase("img3")) {
                            String img3 = variable.getTextContent();
                            applicationsList.put("img3", img3);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("img4")) {
                            String img4 = variable.getTextContent();
                            applicationsList.put("img4", img4);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("img5")) {
                            String img5 = variable.getTextContent();
                            applicationsList.put("img5", img5);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("app_reason")) {
                            String app_reason = variable.getTextContent();
                            applicationsList.put("app_reason", app_reason);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("trade")) {
                            String trade = variable.getTextContent();
                            applicationsList.put("trade", trade);
                        }
                        else if (variable.getNodeName().equalsIgnoreCase("createtime")) {
                            String createtime = variable.getTextContent();
                            applicationsList.put("createtime", createtime);
                        }
                    }

                    // A vw_data element with none of the known children adds no row. A row missing
                    // some children gets null for those fields, which is why the tap handler
                    // checks img2 to img5 for null.
                    if (!applicationsList.isEmpty()) {
                        SnapList.add(new Arraylistdetailsnap(
                                applicationsList.get("record_id"),
                                applicationsList.get("amount"),
                                applicationsList.get("img1"),
                                applicationsList.get("img2"),
                                applicationsList.get("img3"),
                                applicationsList.get("img4"),
                                applicationsList.get("img5"),
                                applicationsList.get("app_reason"),
                                applicationsList.get("trade"),
                                applicationsList.get("createtime")
                        ));
                    }

                }
                return value;
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                ArrayList<HashMap<String, String>> value = new ArrayList<HashMap<String, String>>();
                try {

                    List<NameValuePair> parampost = new LinkedList<NameValuePair>();
                    parampost.add(new BasicNameValuePair("nocard", nocard));
                    parampost.add(new BasicNameValuePair("securitycode", securitycode));
                    parampost.add(new BasicNameValuePair("appstat", appstat));
                    parampost.add(new BasicNameValuePair("recordid", recordid));

                    // Each name and value is URL-encoded as UTF-8 and joined with ampersands, so a
                    // card number or code with reserved characters still forms a valid query
                    // string.
                    String paramString = URLEncodedUtils.format(parampost, "utf-8");

                    URL url = new URL(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/posting_point_list?" + paramString);

                    Log.d(">>", SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/posting_point_list");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setRequestMethod("GET");

                    // getInputStream sends the request. An HTTP error status makes it throw an
                    // IOException, which lands in the catch below with dataLoad still null.
                    InputStream iss = conn.getInputStream();
                    value = prosesXML(iss);

                    // Set only after a successful fetch and parse. Its value is "0" because the
                    // parse returns an empty list, but onPostExecute only checks that it is
                    // non-null as the success signal.
                    dataLoad = String.valueOf(value.size());

                } catch (ClientProtocolException e){
                    System.out.println("catch >>"+e);
                } catch (IOException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    System.out.println("catch e status user>>"+e);
                    status_upload = e.toString();
                }catch (Exception e) {
                    e.printStackTrace();
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }
                return value;
            }


            @Override
            protected void onPreExecute() {
                // The dialog cannot be cancelled and is shown on the UI thread before the request
                // starts, blocking interaction until onPostExecute dismisses it.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> valuesatu) {
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                try {

                    // The adapter is attached only if the task completed without an exception and
                    // at least one row was parsed. Otherwise the list stays without an adapter and
                    // shows nothing.
                    if (dataLoad != null) {
                        try {
                            if (SnapList.size() > 0) {
                                mAdapter = new DetailSnapAdapter(getApplicationContext(), SnapList);
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                            }
                        } catch (IndexOutOfBoundsException e) {
                            System.out.println("catch >>"+e);
                        }
                    }
                } catch (IOError e) {
                    System.out.println(""+e);
                }

            }

        }
        // An AsyncTask instance can be executed only once, so each Getlist call creates a new one.
        SendPostReqAsyncTask sendRequest = new SendPostReqAsyncTask();
        sendRequest.execute();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}

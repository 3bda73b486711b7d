/*
 * Shows a list of vouchers fetched from a web service for the event code held in SessionMgr. When
 * the screen is created, and again on each swipe refresh, it builds a daily security code: the MD5
 * of the username, a fixed infix and today's date. It stores that code in the session and passes
 * it to GetPending. GetPending runs a background task that issues a GET with the card number, the
 * code and the event code, then parses the XML reply into listCalendarVoucher rows. Back on the UI
 * thread, the task replaces voucherList and installs a fresh adapter, using the rows' header
 * caption as the screen title. A non-cancelable progress dialog covers the load and is dismissed
 * after the task, in onStop and in onDestroy.
 */
package cny.sency.com.senayancity.Optional;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.Calendar.listCalendarVoucher;
import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Optional1 extends AppCompatActivity {
    Context context=this;
    private ProgressDialog dialogg;
    LinearLayout content;
    /**
     * Backs the adapter built in onPostExecute. It is final, so every load clears and refills this
     * same list instead of swapping the reference.
     */
    private final List<listCalendarVoucher> voucherList = new ArrayList<>();
    private SwipeRefreshLayout swipe;
    public SessionManager sesi;
    private RecyclerView recyclerView;
    /**
     * Holds the header caption of the last parsed row. It keeps its earlier value, "" at first,
     * when a reply has no rows.
     */
    String title="";
    TextView txtTitle;
    public static final String NOTIFICATION_CHANNEL_ID = "sc-01";
    ArrayList<HashMap<String, String>> dataPending = new ArrayList<HashMap<String, String>>();
    /**
     * Written only by request: the last line of the response body read there.
     */
    String upload_ket ="";
    /**
     * Written only by request: the full body, each line ending in a newline.
     */
    String upload_status1 ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerOptional);
        sesi = new SessionManager(context);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swiperefresh1);
        txtTitle = findViewById(R.id.jdl_content);
        // The date is formatted as an eight-digit year-month-day string, so the hash, and with it
        // the security code, changes once per calendar day.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String strDate = simpleDateFormat.format(calendar.getTime());
        String md5 = MainActivity.md5(sesi.getUsername() + "267" + strDate);
        sesi.setSecurityCode(md5);
        // These two getter results are discarded. The values actually sent are read again in the
        // GetPending call below.
        sesi.getCardno();
        sesi.getSecurityCode();
        GetPending(sesi.getCardno(), sesi.getSecurityCode(),SessionMgr.kdevent);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The code is recomputed on every refresh rather than reused from onCreate, so a
                // screen left open past midnight still sends the current day's code.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                String strDate = simpleDateFormat.format(calendar.getTime());
                String md5 = MainActivity.md5(sesi.getUsername() + "267" + strDate);
                sesi.setSecurityCode(md5);
                sesi.getCardno();
                sesi.getSecurityCode();
                GetPending(sesi.getCardno(), sesi.getSecurityCode(),SessionMgr.kdevent);
            }
        });
    }

    /**
     * Reads the whole entity body line by line and re-adds a newline after each line. A two-line
     * body "a","b" returns "a\nb\n", leaves upload_ket as "b" and sets upload_status1 to the same
     * text as the result. Any exception while reading returns the literal "Error" and leaves both
     * fields as they were.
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
            upload_status1 = str.toString();
        } catch (Exception ex) {
            result = "Error";
        }
        return result;
    }

    /**
     * Each call creates and starts a new task. A refresh during a running load starts a second
     * request, and whichever finishes last decides what is shown.
     */
    public void GetPending(final String cardno, final String securitycode,final String notrans) {
        class SendPostReqAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
            Activity activity;
            /**
             * Set only when the reply has no vw_data element. Nothing in the shown code reads it.
             */
            Boolean isNullData=false;
            /**
             * Holds the text of an IOException so the failure can be seen after the task ends. It
             * stays null on success.
             */
            String status_upload;
            /**
             * Set only after prosesXML returns without throwing. onPostExecute treats non-null as
             * "the parse succeeded", even when zero rows were found.
             */
            String dataLoad;
            // parsed off the UI thread; voucherList, which the shown adapter reads, is refilled in onPostExecute
            final List<listCalendarVoucher> parsed = new ArrayList<>();


            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                ArrayList<HashMap<String, String>> kosong = new ArrayList<HashMap<String, String>>();
                try {
                    List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValuePairs.add(new BasicNameValuePair("notrans", notrans));
                    // Form-encodes the pairs in insertion order, joined with "&". For example, a
                    // card number "AB 12" becomes "cardno=AB+12", followed by the securitycode and
                    // notrans pairs.
                    String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                    URL urls = new URL(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_get_pro_event?"+paramString);
                    // query string holds the card number and security code, so only host and path are logged
                    Log.d(">>",urls.getHost() + urls.getPath());
                    HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
                    // Only the connect phase is bounded, at 10 seconds. No read timeout is set, so
                    // a server that accepts the connection but stalls keeps the task waiting.
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    // An HTTP error status makes getInputStream throw an IOException. In that case
                    // dataLoad stays null and the list shown before is left untouched.
                    kosong = prosesXML(conn.getInputStream());
                    dataLoad = String.valueOf(kosong.size());
                } catch (ClientProtocolException e) {
                    System.out.println("catch >>"+e);
                } catch (IOException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    System.out.println("catch e status user>>"+e);
                    status_upload=e.toString();

                } catch (Exception e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    e.printStackTrace();
                }
                return kosong;
            }

            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground. Its result replaces the shared
                // dialogg field, so a second overlapping load loses the reference to the first
                // dialog.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();
                dialogg.setCancelable(false);
                dialogg.setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result_json){
                // Stops the swipe spinner on every path, success or failure. Otherwise a failed
                // pull-to-refresh would keep spinning.
                swipe.setRefreshing(false);
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // The title is applied even when the load failed, so it then shows whatever
                // caption a previous successful load left.
                txtTitle.setText(title);
                if (dataLoad != null) {
                    // On a successful parse with zero rows the list is cleared, so the screen
                    // empties instead of keeping stale vouchers.
                    voucherList.clear();
                    voucherList.addAll(parsed);
                    // A new adapter, layout manager and animator are attached on each successful
                    // load, instead of notifying an existing adapter of the change.
                    MyOptionalAdapter adapter = new MyOptionalAdapter(context,voucherList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }
            }

            public ArrayList<HashMap<String, String>> prosesXML(InputStream stream) throws Exception{
                DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded, so DTD-declared entities in the reply are
                // not replaced with their declared text.
                fac.setExpandEntityReferences(false);
                DocumentBuilder builder = fac.newDocumentBuilder();
                Document doc = builder.parse(stream); // XML Sumber : dari URL
                Element root = doc.getDocumentElement();
                // Matches vw_data elements at any depth under the root, in document order, which
                // sets the order of the rows on screen.
                NodeList items = root.getElementsByTagName("vw_data");
                if (items.getLength() == 0) {
                    isNullData = true;
                }
                ArrayList<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < items.getLength(); i++) {
                    Node item = items.item(i);
                    // Only direct children are examined. Whitespace text nodes are named "#text",
                    // match no branch and are dropped.
                    NodeList properties = item.getChildNodes();
                    HashMap<String, String> datanode = new HashMap<String, String>();
                    for (int j = 0; j < properties.getLength(); j++) {
                        Node property = properties.item(j);
                        String name = property.getNodeName();
                        // Names are compared case-insensitively, and three are renamed: novoucher
                        // is stored as kode, remark as remarkqty and total as remarktotal. Because
                        // the comparison is exact, total1 and total stay separate keys. If a child
                        // name repeats within one vw_data, the later value overwrites the earlier
                        // one.
                        if (name.equalsIgnoreCase("novoucher")) {
                            datanode.put("kode", property.getTextContent());
                        } else if (name.equalsIgnoreCase("nama")) {
                            datanode.put("nama", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("expireddate")) {
                            datanode.put("expireddate", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("urlgambar")) {
                            datanode.put("urlgambar", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("total1")) {
                            datanode.put("total1", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("remark")) {
                            datanode.put("remarkqty", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("total")) {
                            datanode.put("remarktotal", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("nilai")) {
                            datanode.put("nilai", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("exp_date")) {
                            datanode.put("exp_date", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("stopen")) {
                            datanode.put("stopen", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("aktif")) {
                            datanode.put("aktif", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("r_title")) {
                            datanode.put("r_title", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("r_message")) {
                            datanode.put("r_message", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("r_tanggal")) {
                            datanode.put("r_tanggal", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("r_jam")) {
                            datanode.put("r_jam", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("stavailable")) {
                            datanode.put("stavailable", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("stset")) {
                            datanode.put("stset", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("font_color")) {
                            datanode.put("font_color", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("button_color")) {
                            datanode.put("button_color", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("header_caption")) {
                            datanode.put("header_caption", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("st_function")) {
                            datanode.put("st_function", property.getTextContent());
                        }  else if (name.equalsIgnoreCase("button_caption")) {
                            datanode.put("button_caption", property.getTextContent());
                        }
                    }
                    // A vw_data with no recognized child is skipped. In a row that is kept, any
                    // absent field reaches the listCalendarVoucher constructor as null, and its
                    // third argument is always "".
                    if (!datanode.isEmpty()){
                        // Overwritten by every kept row, so the title comes from the last row, and
                        // is null if that row lacks header_caption.
                        title= datanode.get("header_caption");
                        parsed.add(new listCalendarVoucher(datanode.get("nama"),datanode.get("urlgambar"),"",
                                datanode.get("expireddate"),datanode.get("kode"),datanode.get("aktif"),datanode.get("total1"),
                                datanode.get("remarkqty"),datanode.get("remarktotal"),datanode.get("nilai"),datanode.get("exp_date"),
                                datanode.get("stopen"),datanode.get("r_title"),datanode.get("r_message"),datanode.get("r_tanggal"),datanode.get("r_jam"),
                                datanode.get("stset"),datanode.get("stavailable"),datanode.get("font_color"),datanode.get("button_color"),datanode.get("header_caption"),
                                datanode.get("st_function"),datanode.get("button_caption")));
                    }
                }
                // Rows go into parsed, not into this list, so the caller sees the parse only
                // through parsed and dataLoad.
                return map;
            }
        }
        final SendPostReqAsyncTask task = new SendPostReqAsyncTask();
        task.execute();
    }


    @Override
    public void onDestroy() {
        // Dismisses a still-visible progress dialog before the window it belongs to goes away,
        // since a background load can outlast the screen.
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Also dismisses the dialog when the screen stops. onPostExecute checks isShowing, so a
        // late finish does not dismiss the dialog twice.
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onStop();
    }

    /**
     * Takes a View so it can serve as a click handler. finish closes this screen and returns to
     * the previous one in the back stack.
     */
    public void toHome(View view) {
        finish();
    }
}

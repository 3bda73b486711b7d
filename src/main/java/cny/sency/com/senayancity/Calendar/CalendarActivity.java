/*
 * Shows the card holder's calendar vouchers in a two-column grid and lets the user ask the server
 * for a reminder on one of them. On creation and on every swipe-to-refresh, the day's security
 * code is rebuilt and stored in the session. GetPending then fetches an XML list over GET, parses
 * each vw_data element into a listCalendarVoucher on a background thread, and swaps the result
 * into voucherList and a new adapter on the UI thread. saveReminder posts a voucher code, reads
 * the reply through request, and reloads the list when the reply's flag marks success.
 */
package cny.sency.com.senayancity.Calendar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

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

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalendarActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    LinearLayout content;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to each new MyCalendarAdapter; it is changed only in onPostExecute of
     * the load task, which clears and refills it on the UI thread.
     */
    private final List<listCalendarVoucher> voucherList = new ArrayList<>();
    Context context = this;
    public SessionManager sesi;
    private SwipeRefreshLayout swipe;
    TextView txtTitle;
    /**
     * Holds the header_caption of the last parsed voucher row. It is written by prosesXML on the
     * background thread and shown in onPostExecute, so it keeps its previous value when a load
     * returns no rows.
     */
    String title = "";
    /**
     * Progress dialog of the load task in GetPending. saveReminder's task has its own field of the
     * same name, so onStop and onDestroy reach only this one.
     */
    private ProgressDialog dialogg;
    ArrayList<HashMap<String, String>> dataPending = new ArrayList<HashMap<String, String>>();
    public static final String NOTIFICATION_CHANNEL_ID = "sc-01";
    private final static String default_notification_channel_id = "default";
    /**
     * Set by request: upload_ket holds the last line of the latest response and upload_status1
     * holds the whole body.
     */
    String upload_ket = "";
    String upload_status1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        recyclerView =(RecyclerView) findViewById(R.id.recyclerCalendar);
        sesi = new SessionManager(context);
        swipe=(SwipeRefreshLayout) findViewById(R.id.swiperefresh1);
        txtTitle = (TextView) findViewById(R.id.jdl_content);

        // The security code is the md5 of the username, the literal 267 and today's date as
        // yyyyMMdd, so it changes each day. It is stored in the session first because GetPending's
        // arguments read it back from there.
        Calendar ca = Calendar.getInstance();
        SimpleDateFormat softime = new SimpleDateFormat("yyyyMMdd");
        String tgltrans = softime.format(ca.getTime());
        String securitycode = MainActivity.md5("" + sesi.getUsername() + "267" + tgltrans);
        sesi.setSecurityCode(securitycode);


        String strcardno = sesi.getCardno();
        String strsecuritycode = sesi.getSecurityCode();
        // SessionMgr.kdevent is sent as the notrans query parameter.
        GetPending(strcardno, strsecuritycode,SessionMgr.kdevent);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh() {
                // Rebuilt on each refresh, so a screen left open past midnight sends the new day's
                // code.
                Calendar ca = Calendar.getInstance();
                SimpleDateFormat softime = new SimpleDateFormat("yyyyMMdd");
                String tgltrans = softime.format(ca.getTime());
                String securitycode = MainActivity.md5("" + sesi.getUsername() + "267" + tgltrans);
                sesi.setSecurityCode(securitycode);

                String strcardno = sesi.getCardno();
                String strsecuritycode = sesi.getSecurityCode();
                GetPending(strcardno, strsecuritycode, SessionMgr.kdevent);
            }
        });
    }
    /**
     * For request code 123, anything other than exactly one permission and one result throws a
     * RuntimeException; other codes do nothing after the super call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                if (permissions.length != 1 || grantResults.length != 1) {
                    throw new RuntimeException("Error on requesting  permission.");
                }

                final int grantResult = grantResults[0];
            }

        }

    }


    /**
     * Shows message in the yes/no layout cut down to one button: ok and no are hidden and cancel
     * is relabelled OK. Back presses and outside touches cannot dismiss the dialog, so that button
     * is the only way to close it.
     */
    private void showdialog(final String message ) {
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);

        TextView btnok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
        TextView btnno = (TextView) dialogMobile.findViewById(R.id.btn_no);
        TextView btncancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
        TextView txtinfo = (TextView) dialogMobile.findViewById(R.id.header_id);

        btnok.setVisibility(View.GONE);
        btnno.setVisibility(View.GONE);
        txtinfo.setText(message);
        btncancel.setText("OK");

        // Opens ScannedBarcodeActivity; this runs only if btnok is made visible again.
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogMobile.cancel();
                Intent i = new Intent(context, ScannedBarcodeActivity.class);
                context.startActivity(i);
            }
        });

        btnno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });

        dialogMobile.show();
        // The window is read after show, and its background is replaced with the rounded drawable.
        Window window = dialogMobile.getWindow();
        window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }


    /**
     * Posts cardno, novoucher and securitycode as a URL-encoded form to set_reminder_calendar on a
     * background thread, with a blocking progress dialog while it runs. Nothing is returned to the
     * caller; success shows only as the toast and the reload in onPostExecute.
     */
    public void saveReminder(final String cardno, final String vouchercode, final String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            String status_upload;

            @Override
            protected void onPreExecute() {
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> nameValue = new LinkedList<NameValuePair>();
                    nameValue.add(new BasicNameValuePair("cardno", cardno));
                    nameValue.add(new BasicNameValuePair("novoucher", vouchercode));
                    nameValue.add(new BasicNameValuePair("securitycode", securitycode));

                    String url = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/set_reminder_calendar?";
                    HttpParams httpparams = new BasicHttpParams();
                    // Connect timeout 3000 ms, read timeout 5000 ms; a timeout ends up in the
                    // IOException branch.
                    HttpConnectionParams.setConnectionTimeout(httpparams, 3000);
                    HttpConnectionParams.setSoTimeout(httpparams, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpparams);
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
                    org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost);
                    httpResponse.getEntity();
                    // request returns the body with each line ending in \n, or the 5-character
                    // string Error if reading fails, which can never pass the length check in
                    // onPostExecute.
                    status_upload = request(httpResponse);

                } catch (ClientProtocolException exceptionClient) {
                    // After a ClientProtocolException status_upload stays null, so onPostExecute
                    // shows nothing and does not reload.
                    System.out.println("catch >>" +exceptionClient);
                } catch (IOException e) {
                    System.out.println("catch e status user>>" +e);
                    // The exception text is stored as the status and goes through the same check
                    // in onPostExecute.
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // onPostExecute ignores this return value and works from status_upload instead.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                try {
                    if (dialogg!= null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }

                    // the 76th character of the response carries the success flag
                    if (status_upload != null && status_upload.length() > 75 && status_upload.substring(75, 76).equals("Y")) {

                        Toast.makeText(context, "Pengingat berhasil ditambahkan", Toast.LENGTH_SHORT).show();
                        // Reloads the list with the card number and code stored in the session, so
                        // the new reminder state is shown.
                        GetPending(sesi.getCardno(), sesi.getSecurityCode(), SessionMgr.kdevent);

                    }

                } catch (IllegalArgumentException e1) {
                    System.out.println("catch e status user>>" +e1);
                }
            }
        }
        new SendPostReqAsyncTask().execute();
    }


    /**
     * Reads the whole response entity line by line with the platform default charset and ends
     * every line with \n, so a body of lines a and b returns a\nb\n. Along the way upload_ket ends
     * as the last line read and upload_status1 as the full text. On any exception the result is
     * Error and upload_status1 keeps its earlier value.
     */
    public String request(org.apache.http.HttpResponse response) {
        String result = "";

        try {
            InputStream inputstream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                upload_ket = line;
            }
            inputstream.close();
            result = sb.toString();
            upload_status1 = result;
        }catch(Exception e) {
            result = "Error";
        }
        return result;
    }


    /**
     * Loads the vouchers for a card with a GET to redeem_get_pro_calendar, sending cardno,
     * securitycode and notrans as a UTF-8 encoded query string. Parsing runs in doInBackground and
     * fills loaded; the grid is rebuilt in onPostExecute only when both the request and the parse
     * succeeded.
     */
    public void GetPending(String cardno,String securitycode,String notrans) {

        class SendPostReqAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
            String status_upload;
            Activity activity;
            Boolean isNullData = false;
            /**
             * Set only after prosesXML returns, so it stays null when any exception is thrown, and
             * onPostExecute uses that null to keep the current list.
             */
            String dataLoad;
            /**
             * Filled by prosesXML on the worker thread and read afterwards in onPostExecute; each
             * task instance has its own list.
             */
            final List<listCalendarVoucher> loaded = new ArrayList<>();

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                try {

                    List<NameValuePair> nameValue = new LinkedList<NameValuePair>();
                    nameValue.add(new BasicNameValuePair("cardno", cardno));
                    nameValue.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValue.add(new BasicNameValuePair("notrans", notrans));


                    String query = URLEncodedUtils.format(nameValue, "utf-8");
                    URL url = new URL(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_get_pro_calendar?" + query);

                    Log.d(">>", url.getPath());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect timeout 10000 ms; no read timeout is set here.
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    data = prosesXML(conn.getInputStream());

                    // prosesXML returns an empty list, so this is always 0; only the fact that it
                    // is non-null is used.
                    dataLoad = String.valueOf(data.size());

                }catch (ClientProtocolException exceptionClient) {
                    System.out.println("catch >>" +exceptionClient);
                } catch (IOException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    System.out.println("catch e status user>>" +e);
                    status_upload = e.toString();
                }catch (Exception e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    e.printStackTrace();
                }
                return data;
            }


            @Override
            protected void onPreExecute() {
                // Assigns the shared activity field and replaces any dialog from an earlier load
                // that was still held there.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();
                dialogg.setCancelable(false);
                dialogg.setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                // Stops the swipe spinner whether or not the load succeeded.
                swipe.setRefreshing(false);
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                // Set even after a failed load, when title still holds the previous caption.
                txtTitle.setText(title);
                if (dataLoad != null) {
                    voucherList.clear();
                    voucherList.addAll(loaded);
                    // A new adapter and layout manager are created on each successful load instead
                    // of notifying the old adapter.
                    MyCalendarAdapter mAdapter = new MyCalendarAdapter(context, voucherList);
                    recyclerView.setAdapter(mAdapter);

                    // Two columns, vertical scrolling, not reversed.
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }
            }
            // fills loaded from the response (onPostExecute puts it into voucherList); the returned list stays empty
            public ArrayList<HashMap<String, String>> prosesXML(InputStream in) throws Exception {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references stay as reference nodes in the tree instead of being replaced
                // by their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(in);
                // getElementsByTagName searches all descendants of the root, so vw_data rows are
                // found at any depth.
                NodeList nod = doc.getDocumentElement().getElementsByTagName("vw_data");

                if (nod.getLength() == 0) {
                    isNullData = true;
                }
                ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < nod.getLength(); i++) {
                    NodeList items = nod.item(i).getChildNodes();

                    HashMap<String, String> map = new HashMap<String, String>();
                    // Only direct children of a row are read. Tag names match ignoring case, and a
                    // tag that appears twice keeps its last value.
                    for (int j = 0; j < items.getLength(); j++) {
                        Node n = items.item(j);

                        // Three tags are stored under different keys: novoucher as kode, remark as
                        // remarkqty and total as remarktotal. total and total1 stay distinct
                        // because the whole name is compared.
                        if (n.getNodeName().equalsIgnoreCase("novoucher")) {
                            map.put("kode", n.getTextContent());

                        } else if (n.getNodeName().equalsIgnoreCase("nama")) {
                            map.put("nama", n.getTextContent());

                        } else if (n.getNodeName().equalsIgnoreCase("expireddate")) {
                            map.put("expireddate", n.getTextContent());

                        } else if (n.getNodeName().equalsIgnoreCase("urlgambar")) {
                            map.put("urlgambar", n.getTextContent());

                        } else if (n.getNodeName().equalsIgnoreCase("total1")) {
                            map.put("total1", n.getTextContent());

                        } else if (n.getNodeName().equalsIgnoreCase("remark")) {
                            map.put("remarkqty", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("total")) {
                            map.put("remarktotal", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("nilai")) {
                            map.put("nilai", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("exp_date")) {
                            map.put("exp_date", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("stopen")) {
                            map.put("stopen", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("aktif")) {
                            map.put("aktif", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("r_title")) {
                            map.put("r_title", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("r_message")) {
                            map.put("r_message", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("r_tanggal")) {
                            map.put("r_tanggal", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("r_jam")) {
                            map.put("r_jam", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("stavailable")) {
                            map.put("stavailable", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("stset")) {
                            map.put("stset", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("font_color")) {
                            map.put("font_color", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("button_color")) {
                            map.put("button_color", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("header_caption")) {
                            map.put("header_caption", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("st_function")) {
                            map.put("st_function", n.getTextContent());
                        } else if (n.getNodeName().equalsIgnoreCase("button_caption")) {
                            map.put("button_caption", n.getTextContent());
                        }
                    }
                    // A row with none of the known tags is skipped. A row with only some of them
                    // still becomes a voucher, with null for each missing field and an empty
                    // string as the third constructor argument.
                    if (!map.isEmpty()) {
                        // Overwritten for each row, so the caption of the last non-empty row is
                        // the one shown.
                        title = map.get("header_caption");
                        listCalendarVoucher voucher = new listCalendarVoucher(map.get("nama"), map.get("urlgambar"),"",map.get("expireddate") , map.get("kode"), map.get("aktif"), map.get("total1"),map.get("remarkqty"),map.get("remarktotal"), map.get("nilai"), map.get("exp_date"), map.get("stopen"), map.get("r_title"), map.get("r_message"), map.get("r_tanggal"), map.get("r_jam"), map.get("stset"), map.get("stavailable"), map.get("font_color"), map.get("button_color"), map.get("header_caption"), map.get("st_function"), map.get("button_caption"));
                        loaded.add(voucher);
                    }
                }

                return menuItems;
            }

        }

        new SendPostReqAsyncTask().execute();
    }


    @Override
    public void onDestroy() {
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onStop() {
        // Dismissed on stop as well as on destroy, so leaving the screen during a load closes the
        // dialog early; onPostExecute then finds it not showing and skips its own dismiss.
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onStop();
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void toHome(View view) {
        finish();
    }

}

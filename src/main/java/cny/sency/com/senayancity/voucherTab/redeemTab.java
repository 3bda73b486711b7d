/*
 * Loads the full list of vouchers that can be redeemed from a web service and shows them in a
 * swipe-to-refresh list inside a fragment. GetPending runs a background task. Its onPreExecute
 * hides the content and shows a blocking progress dialog. Its doInBackground sends the card number
 * and security code as a GET query and parses the XML reply into voucherredeemlist items that
 * carry point cost and classification. Its onPostExecute shows the content again and binds a
 * RedeemVoucherAdapter. onCreateView and pull to refresh recompute the day's security code before
 * loading, while setUserVisibleHint uses the one already in the session.
 */
package cny.sency.com.senayancity.voucherTab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.voucherProcess.RedeemVoucherAdapter;
import cny.sency.com.senayancity.voucherProcess.voucherredeemlist;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class redeemTab extends Fragment {

                LinearLayout content;
                /**
                 * Backing list the adapter reads. It is cleared and refilled only on the UI thread
                 * in onPostExecute, so a failed load keeps the vouchers shown last.
                 */
                private final List<voucherredeemlist> voucherList = new ArrayList<voucherredeemlist>();

                private RecyclerView recyclerView;

                public SessionManager sesi;

                /**
                 * Set only when setUserVisibleHint finds the fragment visible with its view
                 * already built. onCreateView skips its own load while this is true.
                 */
                private boolean isViewShown = false;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SwipeRefreshLayout swipe;
                private ProgressDialog dialogg;

                private String tabs;

                @Override
                public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
                    final View view = inflater.inflate(R.layout.vouchers, container, false);

                    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView1);

        sesi = new SessionManager(getActivity());

        content = view.findViewById(R.id.RealContent);

        // Stores "0" under the "mytab" key of MyPrefs each time this tab's view is built. commit
        // writes synchronously, before the first load starts.
        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("mytab","0");
        editor.commit();

        swipe = view.findViewById(R.id.swiperefresh1);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The security code is the MD5 helper's result over the username, the fixed text
                // "267" and today's date as eight digits, year then month then day. It therefore
                // changes each calendar day.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
                String formattedDate1 = df1.format(c.getTime());
                String md5 = MainActivity.md5(sesi.getUsername() + "267" + formattedDate1);

                sesi.setSecurityCode(md5);
                sesi.getCardno();
                sesi.getSecurityCode();

                // Reads both values back from the session, so the request carries the code that
                // was just stored.
                GetPending(sesi.getCardno(), sesi.getSecurityCode());
            }
        });

        // First load when the view is built. Unlike the visibility path, it recomputes the
        // security code first, using the same steps as a refresh.
        if(!isViewShown){
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
            String formattedDate1 = df1.format(c.getTime());
            String md5 = MainActivity.md5(sesi.getUsername() + "267" + formattedDate1);

            sesi.setSecurityCode(md5);
            sesi.getCardno();
            sesi.getSecurityCode();

            GetPending(sesi.getCardno(), sesi.getSecurityCode());
        }

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
                    super.setUserVisibleHint(isVisibleToUser);
                    if (this.getView() != null && isVisibleToUser) {
                        isViewShown = true;

                        GetPending(sesi.getCardno(), sesi.getSecurityCode());
                    } else {
                        isViewShown = false;
                    }
                }

                @Override
                public void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                }

    ArrayList<HashMap<String, String>> dataPending = new ArrayList<>();

                /**
                 * Starts one background load with the given card number and security code. Each
                 * call builds a new task with its own parsed list, so overlapping calls never mix
                 * results; whichever task finishes last fills voucherList.
                 */
                public void GetPending(String cardno, String securitycode) {
                    class SendPostReqAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
                        Activity activity;
                        /**
                         * Set only after both the request and the parse succeed; null means a
                         * failed load to onPostExecute. Because prosesXML returns an empty list, a
                         * successful load sets it to "0".
                         */
                        String dataLoad;
                        Boolean isNullData = false;
                        String status_upload;
                        // parsed off the UI thread; voucherList, which the shown adapter reads, is refilled in onPostExecute
                        final List<voucherredeemlist> parsed = new ArrayList<voucherredeemlist>();

                        @Override
                        protected ArrayList<HashMap<String, String>> doInBackground(final Void... params) {
                            ArrayList<HashMap<String, String>> list = new ArrayList<>();

                            try {

                                List<NameValuePair> nameValuePairs = new LinkedList<>();

                                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));


                                // Produces cardno=…&securitycode=… with UTF-8 encoding, where a
                                // space becomes '+'.
                                String param = URLEncodedUtils.format(nameValuePairs, "utf-8");

                                URL url = new URL(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_get_product_all?" + param);
                                Log.d(">>", String.valueOf(url));
                                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                                // Bounds only connection setup to 10 seconds. A timeout arrives as
                                // an IOException below and leaves dataLoad null.
                                con.setConnectTimeout(10000);
                                con.setRequestMethod("GET");

                                // getInputStream sends the GET and throws an IOException for HTTP
                                // error statuses, so only a successful reply is parsed.
                                InputStream inputStream = con.getInputStream();
                                list = prosesXML(inputStream);

                                dataLoad = String.valueOf(list.size());
                            } catch (ClientProtocolException e) {
                                System.out.println("catch >>" + e);
                            } catch (IOException e) {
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

                            return list;
                        }

                        @Override
                        protected void onPreExecute() {
                            // an earlier load's dialog would stay up for good once its reference is replaced
                            if (dialogg != null && dialogg.isShowing()) {
                                dialogg.dismiss();
                            }
                            // The dialog is owned by the hosting activity. That activity is kept
                            // so onPostExecute can check it is still alive before dismissing.
                            dialogg = new ProgressDialog(getActivity());
                            dialogg.setOwnerActivity(getActivity());
                            activity = dialogg.getOwnerActivity();
                            dialogg.setMessage("Loading...");
                            dialogg.setCancelable(false);
                            dialogg.show();

                            // Hides the list while loading. onPostExecute makes it visible again
                            // whether the load succeeded or failed.
                            content.setVisibility(View.GONE);
                        }

                        @Override
                        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                            swipe.setRefreshing(false);

                            // Skips the dismiss once the activity is finishing, when its dialog
                            // window may already be gone.
                            if (activity != null && !activity.isFinishing() && dialogg != null && dialogg.isShowing()) {
                                dialogg.dismiss();
                            }

                            content.setVisibility(View.VISIBLE);

                            try {
                                // On success the list is replaced. A non-empty result binds a new
                                // adapter and layout manager. An empty result only notifies the
                                // adapter already bound, so the now-empty list is redrawn. With no
                                // adapter yet and no vouchers, nothing is bound.
                                if (dataLoad != null) {
                                        voucherList.clear();
                                        voucherList.addAll(parsed);
                                        if(voucherList.size()>0) {
                                    RedeemVoucherAdapter adapter;

                                        adapter = new RedeemVoucherAdapter(getContext(), voucherList);

                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                } else if (recyclerView.getAdapter() != null) {
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                            } catch (IOError e) {
                                System.out.println("" + e);
                            }
                        }

                        /**
                         * Fills the task's parsed list and returns a list that is always empty.
                         * Each vw_data element anywhere below the root becomes one voucher, built
                         * from the child elements it recognises. Names match ignoring case, and
                         * unrecognised children and whitespace text nodes are skipped.
                         */
                        public ArrayList<HashMap<String, String>> prosesXML(InputStream xml) throws Exception {
                            Document doc = null;
                            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                            try {
                                // Where the parser supports this feature, a reply that declares a
                                // DOCTYPE fails in parse and counts as a failed load.
                                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException e) {
                                // not supported by every parser
                            }
                            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                            doc = docBuilder.parse(xml);
                            NodeList listOfData = doc.getDocumentElement().getElementsByTagName("vw_data");

                            // isi dengan data dari xml
                            if (listOfData.getLength() == 0) {
                                isNullData = true;
                            }

                            // stays empty; the parsed vouchers go into parsed
                            ArrayList<HashMap<String, String>> dataPending = new ArrayList<>();
                            for (int loopPending = 0; loopPending < listOfData.getLength(); loopPending++) {
                                Node dataNode = listOfData.item(loopPending);
                                NodeList nodeList = dataNode.getChildNodes();
                                HashMap<String, String> map = new HashMap<>();

                                for (int j = 0; j < nodeList.getLength(); j++) {
                                    Node node = nodeList.item(j);
                                    // This list's mapping differs from the pending list: the
                                    // product name comes from nmproduct and the point cost from
                                    // poin.
                                    if (node.getNodeName().equalsIgnoreCase("nilai")) {
                                        map.put("kode", node.getTextContent());
                                    } else if (node.getNodeName().equalsIgnoreCase("nmproduct")) {
                                        map.put("nama", node.getTextContent());
                                    } else if (node.getNodeName().equalsIgnoreCase("poin")) {
                                        map.put("poin", node.getTextContent());
                                    } else if (node.getNodeName().equalsIgnoreCase("visible")) {
                                        map.put("visible", node.getTextContent());
                                    } else if (node.getNodeName().equalsIgnoreCase("urlgambar")) {
                                        map.put("urlgambar", node.getTextContent());
                                    } else if (node.getNodeName().equalsIgnoreCase("klasifikasi")) {
                                        map.put("klasifikasi", node.getTextContent());
                                    } else if (node.getNodeName().equalsIgnoreCase("howtouse")) {
                                        map.put("howtouse", node.getTextContent());
                                    }
                                }
                                // An element with none of the listed children adds no voucher. The
                                // third argument is the point cost with " point" appended: poin
                                // 150 gives "150 point", and a missing poin gives "null point".
                                // Slots that the pending list fills with expiry and totals get
                                // empty text here.
                                if (!map.isEmpty()){
                                parsed.add(new voucherredeemlist(map.get("nama"), map.get("urlgambar"),map.get("poin") + " point", "",
                                        map.get("klasifikasi"),
                                        map.get("visible"),
                                        "",
                                        "",
                                        "",
                                        "","",map.get("howtouse")));
                            }
                            }

                            return dataPending;
                        }
                    }
                    // execute AsyncTask
                    SendPostReqAsyncTask task = new SendPostReqAsyncTask();
                    task.execute();
                }

    @Override
    public void onDestroy() {
        // Closes a dialog still shown by an unfinished load when the fragment is destroyed.
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Closes a dialog still shown by an unfinished load when the fragment stops, so it does
        // not stay over the next screen.
        if (dialogg != null && dialogg.isShowing()) {
            dialogg.dismiss();
        }
        super.onStop();
    }
}

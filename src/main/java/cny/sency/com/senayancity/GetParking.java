/*
 * Shows parking occupancy per area in a RecyclerView and reloads it on pull-to-refresh. onCreate
 * calls getPh once, and every swipe calls it again. Its AsyncTask posts card number and security
 * code to get_data_parking_json, then collects AreaName, Occupy, Free, Total and LastUpdate from
 * each element of the "response" array into lists of its own. On the main thread it copies those
 * into the activity's lists and builds a new adapter over them. The activity lists are replaced
 * only on the main thread, and only when the first element was read. The scroll listener enables
 * the swipe gesture only while the first row is fully visible.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterParking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetParking extends AppCompatActivity {
    private ListView lv;
    RecyclerView recyclerView;
    public SessionManager sesi;
    /**
     * Written on the background thread inside the loop; after a request they hold the last row's
     * values, and Lupdt feeds the "Last updated" label.
     */
    String AreaName, Occupy, Free, Total,Lupdt;
    TextView tv_empty,upt;
    ArrayList<HashMap<String, String>> gp_list;
    private SwipeRefreshLayout swipe;
    final Context context = this;
    private final String TAG = "PostingHistory";
    /**
     * Parallel lists where index i of each describes the same area; the adapter receives mArea,
     * moc, mav and mtotal.
     */
    private final ArrayList<String> mArea = new ArrayList<>();
    private final ArrayList<String> moc = new ArrayList<>();
    private final ArrayList<String> mav = new ArrayList<>();
    private final ArrayList<String> mtotal = new ArrayList<>();
    private final ArrayList<String> mLup = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_parking);
        sesi = new SessionManager(context);
        gp_list = new ArrayList<HashMap<String, String>>();
        // Starting the request before the findViewById calls works because onPostExecute runs on
        // the main thread only after onCreate returns, by which time recyclerView, upt and swipe
        // are set.
        getPh(sesi.getCardno(), sesi.getSecurityCode());
        recyclerView = findViewById(R.id.recyclerViewPark);
        upt=findViewById(R.id.txtupdate);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swiperefreshparking);
        swipe.stopNestedScroll();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a fresh task; the spinner stops in onPostExecute.
                getPh(sesi.getCardno(), sesi.getSecurityCode());
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only allow pull-to-refresh while the list is at its top
                if (newState == RecyclerView.SCROLL_STATE_SETTLING){
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    // The check runs only when a fling starts settling. For example, if row 3 is
                    // the first fully visible row, the swipe gesture is disabled until a later
                    // fling ends with row 0 fully in view.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                        swipe.setEnabled(true);
                    }else {
                        swipe.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

    }


    /**
     * Every call creates a new task object, so code_customer starts null and the five task lists
     * start empty each time.
     */
    public void getPh(String cardno, String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            private ProgressDialog dialogg;
            // The rows are read here and handed to the adapter's lists on the main thread.
            final ArrayList<String> area = new ArrayList<>(), oc = new ArrayList<>(), av = new ArrayList<>(),
                    total = new ArrayList<>(), lup = new ArrayList<>();

            protected void onPreExecute() {
                super.onPreExecute();

                // Unlike the other screens' dialogs, this one is not set non-cancelable, so the
                // user can dismiss it while the request runs.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();

            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                params1.add(new BasicNameValuePair("cardno", cardno));
                params1.add(new BasicNameValuePair("securitycode", securitycode));

                try {
                    final HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams
                            .setConnectionTimeout(httpParameters, 5000);
                    // Connection and read timeouts are both 5000 ms; exceeding either lands in the
                    // IOException branch.
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/get_data_parking_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(params1));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    String jsonResult = EntityUtils.toString(httpEntity);
                    JSONObject jsonResponse = new JSONObject(jsonResult);
                    JSONArray jdata = jsonResponse.getJSONArray("response");
                    // Reading element 0 makes an empty "response" array throw before the lists are
                    // replaced, so the old rows are kept.
                    code_customer = jdata.getJSONObject(0);
                    if (httpResponse != null) {

                        // Every element must carry all five keys. A missing one throws
                        // JSONException partway through, after code_customer is already set, so
                        // the rows read before it still replace the old list contents.
                        for (int i = 0; i < jdata.length(); i++) {
                            JSONObject jsonarrayObject = jdata.getJSONObject(i);
                            AreaName = jsonarrayObject.getString("AreaName");
                            Occupy = jsonarrayObject.getString("Occupy");
                            Free = jsonarrayObject.getString("Free");
                            Total = jsonarrayObject.getString("Total");
                            Lupdt = jsonarrayObject.getString("LastUpdate");
                            area.add(AreaName);
                            oc.add(Occupy);
                            av.add(Free);
                            total.add(Total);
                            lup.add(Lupdt);

                        }
                    }

                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }
                // The return value is ignored; onPostExecute works from code_customer and the task
                // lists.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // code_customer is null when the post or the parse failed before element 0, and
                // then the old rows stay in place.
                if (code_customer != null) {
                    mArea.clear();
                    mArea.addAll(area);
                    moc.clear();
                    moc.addAll(oc);
                    mav.clear();
                    mav.addAll(av);
                    mtotal.clear();
                    mtotal.addAll(total);
                    mLup.clear();
                    mLup.addAll(lup);
                }
                // The adapter is rebuilt even when nothing new arrived, so the list shows whatever
                // the activity lists currently hold.
                initRecyclerVieParking();

                // Stops the pull-to-refresh spinner whether or not the request succeeded.
                swipe.setRefreshing(false);
                // Lupdt is an activity field that a failed request does not reset, so the label
                // repeats the last LastUpdate value read by any earlier request.
                upt.setText("Last updated on "+Lupdt + ". Pull to refresh");

            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Each call sets a new vertical LinearLayoutManager and a new adapter; the scroll listener's
     * cast to LinearLayoutManager depends on this manager type.
     */
    private void initRecyclerVieParking(){

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerViewAdapterParking adapter=new RecyclerViewAdapterParking(mArea,moc,mav,mtotal);
        recyclerView.setAdapter(adapter);



    }
    /**
     * Takes a View so the layout can name it as a click handler; it only closes the screen.
     */
    public void back2parking(View view) {
        finish();
    }
}

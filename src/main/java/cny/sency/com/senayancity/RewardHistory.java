/*
 * Lists either reward history or e-voucher history for the signed-in member, depending on
 * SessionMgr.isreward. onCreate picks the title and endpoint, then getRh posts the card number
 * (username plus mobile) on a background task. Each "clsRewardHist" entry becomes a two-string map
 * in rh_list. onPostExecute closes the task's own progress dialog, toggles the empty text and
 * binds the list through a SimpleAdapter. The endpoint lives in the static url_rh, which onCreate
 * must set before the task reads it on the worker thread.
 */
package cny.sency.com.senayancity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class RewardHistory extends AppCompatActivity {
    TextView judul;
    final Context context = this;
    /**
     * Static, so all instances share it. It starts empty and is overwritten on every onCreate,
     * before the request that reads it.
     */
    private static String url_rh = "";
    Button backtohome;

    private ListView lv;

    public SessionManager sesi;

    ArrayList<HashMap<String, String>> rh_list;

    TextView tv_rempty;
    private final String TAG = RewardHistory.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_history);

        sesi = new SessionManager(context);
        rh_list = new ArrayList<HashMap<String, String>>();
        lv = (ListView) findViewById(R.id.list_rh);

        judul = (TextView) findViewById(R.id.judul_id);
        backtohome = (Button) findViewById(R.id.backprof);
        backtohome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tv_rempty = (TextView) findViewById(R.id.tv_rhempty);

        // Only the exact value "Y" selects the reward endpoint and title. Any other non-null value
        // selects e-voucher history. isreward must not be null here.
        if (SessionMgr.isreward.equals("Y")) {
            judul.setText("Reward History");
            url_rh = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/profile_view_hist_reward_json?";
        } else {
            judul.setText("e-Voucher History");
            url_rh = SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/redeem_history_json?";
        }

        // Uses the same card number scheme as the posting history: username "ab" and mobile "0812"
        // give "ab0812".
        getRh(sesi.getUsername() + sesi.getMobile());
    }

    public void getRh(final String cardno) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            String _response;
            /**
             * Owned by the task rather than the activity, so each run shows and dismisses its own
             * dialog.
             */
            private ProgressDialog rDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                rDialog = new ProgressDialog(RewardHistory.this);
                rDialog.setMessage("Please wait...");
                rDialog.setCancelable(false);
                rDialog.show();
            }
            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                try{
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    // Logs the URL followed by the pair list, for example
                    // "...json?[cardno=ab0812]".
                    Log.d(">>", url_rh + nameValuePairs);
                    HttpPost httppost = new HttpPost(url_rh);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    _response = EntityUtils.toString(entity);

                    JSONObject jsonObj = new JSONObject(_response);

                    JSONArray entries = jsonObj
                            .getJSONArray("clsRewardHist");
                    // An empty array throws here, which skips the loop through the catch and
                    // leaves the list empty.
                    code_customer = entries.getJSONObject(0);

                    if (entries != null) {
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject c = entries.getJSONObject(i);

                            // Only these two keys are read and other keys are ignored. A missing
                            // one throws, skipping that entry and all later ones, while earlier
                            // entries stay.
                            String createtime = c.getString("createtime");
                            String rewardDesc = c.getString("reward_desc");

                            // tmp hash map for single history entry
                            HashMap<String, String> rh = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            rh.put("createtime", createtime);
                            rh.put("reward_desc", rewardDesc);

                            // adding entry to history list
                            rh_list.add(rh);
                        }
                    } else {
                        tv_rempty.setVisibility(View.VISIBLE);
                        Log.e(TAG, "Couldn't get json from server.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Couldn't get json from server. Check LogCat for possible errors!",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }

                } catch(IOException e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }
                // The result is the same on success and failure, so the outcome is judged only by
                // what rh_list holds.
                return "oke";
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Dismiss the progress dialog after sending
                if (!((Activity) context).isFinishing()) {
                    if (rDialog.isShowing())
                        rDialog.dismiss();
                }

                // An empty list shows the empty text whether there was no history or the request
                // failed.
                if (rh_list!=null && !rh_list.isEmpty())
                    tv_rempty.setVisibility(View.GONE);
                else
                    tv_rempty.setVisibility(View.VISIBLE);

                // createtime maps to rh_date and reward_desc to rh_remark by position, so both
                // arrays must change together.
                ListAdapter adapter = new SimpleAdapter(RewardHistory.this, rh_list,
                        R.layout.itemrewardhistory, new String[]{"createtime", "reward_desc"},
                        new int[]{R.id.rh_date, R.id.rh_remark});
                lv.setAdapter(adapter);
            }
        }

        // Started with no arguments, because doInBackground uses the captured cardno.
        new SendPostReqAsyncTask().execute();

    }

    public void back2um(View view) {
        finish();
    }

}

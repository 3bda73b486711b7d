/*
 * Shows the signed-in member's posting history as a list. onCreate joins the session username and
 * mobile into one card number, and getPh posts it to the profile_view_posting_json service on a
 * background task. Each entry of the returned "clsposting" array becomes a map of four strings
 * appended to ph_list. onPostExecute then binds that list to the ListView through a SimpleAdapter
 * and toggles the empty-state text. The pDialog field is shared by the task's pre and post steps,
 * so the dialog it shows is the one it later dismisses.
 */
package cny.sency.com.senayancity;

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

public class PostingHistory extends AppCompatActivity {
    final Context context = this;
    Button back;
    private ListView lv;
    private ProgressDialog pDialog;
    /**
     * Created in onCreate before getPh starts, so the task never appends to null. It is filled on
     * the worker thread and only read after that work ends, in onPostExecute.
     */
    ArrayList<HashMap<String, String>> ph_list;
    public SessionManager sesi;
    TextView tv_empty;
    private final String TAG = PostingHistory.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posting_history);

        back = (Button) findViewById(R.id.backprof);
        sesi = new SessionManager(context);
        ph_list = new ArrayList<HashMap<String, String>>();
        lv = (ListView) findViewById(R.id.list_ph);
        // For username "ab" and mobile "0812" the card number sent is "ab0812". tv_empty is looked
        // up after the task starts, but onPostExecute runs on the main thread only after onCreate
        // returns, so the field is set by then.
        getPh(sesi.getUsername() + sesi.getMobile());

        tv_empty = (TextView) findViewById(R.id.tv_empty);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Declares a local task that captures cardno and starts it at once. Every call appends to the
     * same ph_list, so calling it twice would list each posting twice.
     */
    public void getPh(final String cardno) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            String _response, dataa = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Kept in the activity field so onPostExecute can reach the same dialog.
                pDialog = new ProgressDialog(PostingHistory.this);
                pDialog.setMessage("Please wait...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // cardno is the only form field, and it is sent url-encoded in the POST body, not
                // in the query string.
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));

                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    // Both limits are 5 seconds. A timeout surfaces as an IOException in the catch
                    // below, which leaves the list empty.
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/profile_view_posting_json?");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    _response = EntityUtils.toString(entity);

                    JSONObject jsonObj = new JSONObject(_response);

                    JSONArray postings = jsonObj.getJSONArray("clsposting");
                    // On an empty array getJSONObject(0) throws JSONException, so an empty result
                    // skips the loop through the catch and the list stays empty.
                    code_customer = postings.getJSONObject(0);

                    if (postings != null) {
                        for (int i = 0; i < postings.length(); i++) {
                            JSONObject c = postings.getJSONObject(i);

                            // If any of the four keys is missing, that entry throws before it is
                            // added and the rest of the array is skipped. Entries added before it
                            // stay in the list.
                            String transdate = c.getString("transdate");
                            String trade = c.getString("trade");
                            String totalAmount = c.getString("total_amount");
                            String point = c.getString("point");

                            // Carriage returns become line breaks so multi-line values wrap inside
                            // a row, for example "A\rB" becomes "A\nB".
                            trade = trade.replaceAll("\r", "\n");
                            point = point.replaceAll("\r", "\n");

                            // tmp hash map for single posting
                            HashMap<String, String> ph = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            ph.put("transdate", transdate);
                            ph.put("trade", trade);
                            ph.put("total_amount", totalAmount);
                            ph.put("point", point);

                            // adding posting to posting list
                            ph_list.add(ph);
                        }
                    } else {
                        Log.e(TAG, "Connection error");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null".
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }
                // The result is the same whether the request worked or failed, so onPostExecute
                // judges the outcome only by what ph_list holds.
                return "oke";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Dismiss the progress dialog after sending
                if (pDialog.isShowing())
                    pDialog.dismiss();

                // An empty list shows the empty-state text whether the server sent no postings or
                // the request failed.
                if (ph_list == null || ph_list.isEmpty())
                    tv_empty.setVisibility(View.VISIBLE);
                else
                    tv_empty.setVisibility(View.GONE);

                // Keys and view ids pair by position: transdate goes to ph_date, trade to
                // ph_tenant, total_amount to ph_amount and point to ph_remark. Reordering one
                // array without the other puts values in the wrong fields.
                ListAdapter adapter = new SimpleAdapter(PostingHistory.this, ph_list,
                        R.layout.itempostinghistory, new String[]{"transdate", "trade", "total_amount", "point"},
                        new int[]{R.id.ph_date, R.id.ph_tenant, R.id.ph_amount,R.id.ph_remark});
                lv.setAdapter(adapter);
            }
        }

        // Started with no arguments, because doInBackground reads the captured cardno instead of
        // params.
        new SendPostReqAsyncTask().execute();

    }

    /**
     * Has the public one-View signature that an XML onClick handler needs, and closes the screen
     * the same way the back button does.
     */
    public void back2um(View view) {
        finish();
    }
}

/*
 * Lets a signed-in user type feedback and posts it to the server's insert_feedback_json endpoint.
 * Butter Knife fills the text field and the send button in onCreate. A click with non-empty text
 * calls getFeedback, which starts a one-off AsyncTask. The task shows a blocking progress dialog
 * and posts card number, note and security code as a form on a background thread. It then reads
 * the "result" field of the first element of the response's "data" array. Back on the main thread,
 * the form is cleared when that value is "Y"; otherwise a retry message appears.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AppCompatActivity {
    private static final String TAG = "Feedback";
    @BindView(R.id.textfeedback)
    EditText formfb;
    @BindView(R.id.btn_sendFB)
    TextView sendfb;
    /**
     * Built in onCreate from this activity; supplies the username, mobile number and security code
     * sent with each feedback.
     */
    public SessionManager sesi;
    String sformfb;
    final Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must follow setContentView so the bound ids exist in the inflated layout; formfb and
        // sendfb stay null until this runs.
        ButterKnife.bind(this);

        sesi = new SessionManager(context);

        sendfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fb = formfb.getText().toString();
                // Only an empty string is rejected, so text made only of spaces is still sent.
                if (!fb.isEmpty()){
                    // The card number sent is the username joined directly to the mobile number,
                    // for example "abc" and "0812" give "abc0812".
                    getFeedback(sesi.getUsername() + sesi.getMobile(),fb,sesi.getSecurityCode());
                }else{
                    Toast.makeText(Feedback.this, "Form tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * cn, notes and sc are captured by the local task class, so the arguments of execute() are not
     * used; every call builds and starts its own task.
     */
    public void getFeedback(String cn, String notes,String sc) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject code_customer;
            String _response;
            /**
             * Starts empty so any failure in doInBackground leaves it unequal to "Y", and
             * onPostExecute then reports the send as failed.
             */
            String hasil="";
            private ProgressDialog dialogg;


            protected void onPreExecute() {
                super.onPreExecute();

                dialogg = new ProgressDialog(Feedback.this);
                dialogg.setMessage("Loading...");
                // Not cancelable, so the back key cannot dismiss the dialog while the post is
                // running.
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params1) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("cardno", cn));
                params.add(new BasicNameValuePair("note", notes));
                params.add(new BasicNameValuePair("securitycode",sc));

                try {
                    final HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams
                            .setConnectionTimeout(httpParameters, 5000);
                    // Connection and read timeouts are both 5000 ms; a slower server ends up in
                    // the IOException branch with hasil still empty.
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/insert_feedback_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    String jsonResult =EntityUtils.toString(httpEntity);
                    JSONObject jsonResponse = new JSONObject(jsonResult);
                    // Expects a body shaped like {"data":[{"result":"Y"}]}; a missing key or an
                    // empty array throws JSONException, handled below.
                    JSONArray jdata= jsonResponse.getJSONArray("data");
                    code_customer = jdata.getJSONObject(0);
                    hasil=code_customer.getString("result");


                } catch (IOException e) {
                    if (dialogg!= null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    Log.e("No Connection",String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {   if (dialogg!= null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                    Log.e("No Connection",e.getMessage());
                    e.printStackTrace();
                }
                // The returned value is ignored; onPostExecute decides from hasil alone.
                return "oke";
            }

            @Override
            protected void onPostExecute(String result){
                if (dialogg!= null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                // Only the exact string "Y" counts as success; any other value, including a
                // different case, shows the failure toast.
                if(hasil.equals("Y")) {
                    // The text is cleared only on success, so after a failure it stays in the
                    // field for another try.
                    formfb.getText().clear();
                    Toast.makeText(Feedback.this, "Terima kasih atas saran dan keluhan anda, kami sangat menghargai saran ataupun keluhan anda untuk meningkatkan pelayanan kami.",Toast.LENGTH_SHORT).show();
                }else {Toast.makeText(context, "Gagal terkirim, mohon dicoba kembali.", Toast.LENGTH_SHORT).show();}

                super.onPostExecute(result);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Takes a View so the layout can name it as a click handler; it only closes this activity.
     */
    public void back2um(View view) {
        finish();
    }

}

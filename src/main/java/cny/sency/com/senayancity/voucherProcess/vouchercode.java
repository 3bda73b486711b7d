/*
 * Sends a voucher redemption request to a web service, reports the result with a toast and leaves
 * the screen. GetRedeem builds the request and runs it on a background AsyncTask, request turns
 * the reply body into text, and onPostExecute checks the character at index 75 of that text for
 * "Y". Both outcomes call onBackPressed; success also stores tab 1 in MyPrefs and opens Voucher.
 * onCreate only sets the layout, so the flow begins only when GetRedeem is called.
 */
package cny.sency.com.senayancity.voucherProcess;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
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

public class vouchercode extends AppCompatActivity {

    final Context context = this;
    public SessionManager sesi;

    /**
     * Both start empty and are overwritten by request with the reply's last line and its full
     * text.
     */
    String upload_ket = "",upload_status1 = "";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchercode);
    }

    /**
     * Posts cardno, securitycode, klasifikasi and vouchercode as URL-encoded form fields to
     * redeem_insert_mob and handles the reply on the main thread.
     */
    public void GetRedeem(final String cardno, final String securitycode, final String klasifikasi, final String vouchercode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private final Boolean isNullData = false;
            private ProgressDialog dialogg;
            private SwipeRefreshLayout swipeView;
            String status_upload,dataLoad;

            /**
             * A non-cancellable spinner that blocks input from before the request until the reply
             * has been handled.
             */
            protected void onPreExecute() {
                dialogg = new ProgressDialog(vouchercode.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValuePairs.add(new BasicNameValuePair("klasifikasi", klasifikasi));
                    nameValuePairs.add(new BasicNameValuePair("vouchercode", vouchercode));

                    URLEncodedUtils.format(nameValuePairs, "utf-8");
                    String myURL = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_insert_mob?";

                    HttpParams httpParameters = new BasicHttpParams();
                    // Timeouts are 3 s to connect and 5 s between reads; either one throws an
                    // IOException, caught below, whose text becomes status_upload.
                    int timeoutConnection = 3000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(myURL);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    response.getEntity();

                    // request returns "Error" rather than throwing when reading the body fails.
                    status_upload = request(response);

                } catch (ClientProtocolException e) {
                    // Failures store the exception's text in place of a reply, and that text then
                    // appears in the failure toast.
                    System.out.println("catch >>" + e);
                    status_upload = e.toString();

                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();


                } catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }

                // The same fixed text is returned in every case; onPostExecute ignores it and
                // judges only status_upload.
                return "Successfully redeem";
            }

            @Override
            protected void onPostExecute(String s) {

                if (dialogg != null && dialogg.isShowing())
                    dialogg.dismiss();

                if (status_upload != null) {
                    // Index 75 of the reply holds the flag. A reply of 75 characters or fewer
                    // gives an empty status and counts as failure, and the line breaks that
                    // request adds count toward the index.
                    String status = status_upload.length() > 75 ? status_upload.substring(75, 76) : "";
                    if (status.equals("Y")) {
                        Toast.makeText(getApplicationContext(), "Successfully Redeem.", Toast.LENGTH_LONG).show();
                        // onBackPressed runs before the preference write and the Voucher start,
                        // which still run in the same callback.
                        onBackPressed();

                        sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        // commit writes synchronously, so Voucher can read tab 1 at once; the int
                        // extra carries the same value.
                        editor.putString("mytab", "1");
                        editor.commit();

                        Intent intent = new Intent(getApplicationContext(), Voucher.class);
                        intent.putExtra("mytab",1);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    } else {
                        // a reply shorter than the service's envelope ("Error", an exception's text) is shown whole
                        String substring = status_upload.length() > 75 ? status_upload.substring(75) : status_upload;
                        // Shows the text after index 75 with every "</string>" removed.
                        Toast.makeText(getApplicationContext(), substring.replace("</string>", ""), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }

                }

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Joins the body's lines with a "\n" after each one, keeps the last line in upload_ket and the
     * full text in upload_status1, and returns "Error" if anything in the read throws.
     */
    public String request(HttpResponse response) {
        String resultString = "";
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
            resultString = str.toString();
            upload_status1 = resultString;

        } catch (Exception ex) {
            resultString = "Error";
        }
        return resultString;
    }
}

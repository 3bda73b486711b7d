/*
 * Decides at launch between Home and the login form, and sends the login and forgot-PIN requests.
 * onCreate goes to Home when both a username and a mobile number are stored. Otherwise login and
 * forgot normalise the typed number with mobile(). They then call post, which adds a securitycode
 * (MD5 of the number plus a date-based keyphone), sends a form POST in the background, and passes
 * the result string to an Answer on the UI thread. A successful login fills the session store; a
 * successful forgot request leaves its values in SessionMgr statics for Verification.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Verification;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs a member in with mobile number and 6-digit PIN, or goes straight to Home when
 * a session is stored. "Create account" opens CreateAccount; "Forgot PIN" sends a code to the
 * mobile number and opens Verification, which then asks for the new PIN.
 */
public class MainActivity extends AppCompatActivity {
    /** "267" + yyyyMMdd, the daily salt of the securitycode sent with the mobile number. */
    public static String keyphone;
    /**
     * Holds the most recently created instance; it is set before the session check, so it also
     * points to an instance that goes straight to Home.
     */
    public static MainActivity mainActivity;
    final Context context = this;
    public SessionManager sesi;
    EditText edtMobile, edtPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        sesi = new SessionManager(context);
        // Both values are written together by a successful login, so either one being empty shows
        // the form.
        if (!sesi.getUsername().equals("") && !sesi.getMobile().equals("")) {
            toHome();
            // Returning before setContentView leaves edtMobile and edtPin null; this instance has
            // already called finish in toHome.
            return;
        }
        setContentView(R.layout.activity_main);
        edtMobile = findViewById(R.id.login_mobile);
        edtPin = findViewById(R.id.login_pin);
    }

    /** Same digest as CreateAccount.md5: lowercase hex MD5 of s. */
    public static String md5(String s) {
        return CreateAccount.md5(s);
    }

    public void login(View view) {
        final String mobile = mobile();
        final String pin = edtPin.getText().toString();
        // The server gets only the MD5 of the PIN, under the field name "password".
        post(URLs.URL_LOGIN, mobile, "password", md5(pin), new Answer() {
            public void on(String result) {
                if (result.length() == 0) {
                    Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                } else if (result.startsWith("Y")) {
                    sesi.setUsername(result.substring(2));
                    sesi.setMobile(mobile);
                    // The typed PIN is stored as entered, not as its digest.
                    sesi.setPassword(pin);
                    toHome();
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void forgot(View view) {
        final String mobile = mobile();
        final String securitycode = securitycode(mobile);
        post(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/profile_get_code_json?", mobile, "forgot", "Y", new Answer() {
            public void on(String result) {
                // The answer is the 5-digit code itself, or a message.
                if (result.length() == 5) {
                    // nohp joins the number and the securitycode with "-"; these statics are left
                    // for Verification to read.
                    SessionMgr.nohp = mobile + "-" + securitycode;
                    SessionMgr.kodeverify = result;
                    SessionMgr.bForgot = "Y";
                    startActivity(new Intent(context, Verification.class));
                } else {
                    Toast.makeText(context, result.length() == 0 ? "No Connection" : result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void register(View view) {
        startActivity(new Intent(context, CreateAccount.class));
    }

    private void toHome() {
        Intent nexthome = new Intent(context, Home.class);
        // NEW_TASK with CLEAR_TASK makes Home the root of a fresh task, so Back from Home does not
        // come back to the login screen.
        nexthome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nexthome);
        finish();
    }

    /** The typed number in the 62… form, normalised as CreateAccount does. */
    private String mobile() {
        // For example "+62 812-3456" becomes "628123456", "0812 3456" becomes "628123456", and
        // "8123456" becomes "628123456".
        String phone = edtMobile.getText().toString().replace("+", "").replaceAll(" ", "").replaceAll("-", "");
        if (phone.startsWith("0")) {
            phone = "62" + phone.substring(1);
        }
        if (phone.startsWith("8")) {
            phone = "62" + phone;
        }
        return phone;
    }

    private static String securitycode(String mobile) {
        // yyyyMMdd follows the device's default time zone, so the key changes at local midnight;
        // it is always 11 characters long.
        keyphone = "267" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        return md5(mobile + keyphone);
    }

    interface Answer {
        void on(String result);
    }

    /**
     * POSTs mobile, securitycode and one more field, then hands the "result" of
     * {"data":[{"result":...}]} ("" on any failure) to the answer on the UI thread.
     */
    private void post(final String url, final String mobile, final String field, final String value, final Answer answer) {
        // The local class captures url, mobile, field, value and answer, so execute needs no
        // parameters.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("processing data...");
                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // answer runs on the UI thread, so it can show Toasts and start activities.
                answer.on(result);
            }

            @Override
            protected String doInBackground(String... arg0) {
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("mobile", mobile));
                nameValuePair.add(new BasicNameValuePair(field, value));
                // The securitycode is computed again here on the background thread, from the date
                // at sending time.
                nameValuePair.add(new BasicNameValuePair("securitycode", securitycode(mobile)));
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse response = httpClient.execute(httpPost);
                    String sss = EntityUtils.toString(response.getEntity());
                    // A missing data array, an empty array or a missing result key raises
                    // JSONException, which ends up as "".
                    return new JSONObject(sss).getJSONArray("data").getJSONObject(0).getString("result");
                } catch (IOException | JSONException e) {
                    return "";
                }
            }
        }
        new SendPostReqAsyncTask().execute();
    }
}

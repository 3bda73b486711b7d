/*
 * Sign-up screen: it collects a mobile number, names, an email and a six-digit password, checks
 * them, asks the user to confirm the normalized number, and then requests a verification code from
 * the web service. A submit click runs the length checks and the validators, rewrites the number
 * into the 62-prefixed form, and shows a confirm dialog. When OK is pressed, getcode posts the
 * number with a daily MD5 security code on a background task and writes the reply into the shared
 * str_status field. A five-character reply is stored in SessionMgr, and the Verification screen
 * opens. dialog2 and createuser provide an in-screen code check and the profile insert, which
 * saves the session and opens Home on a reply starting with "Y".
 */
package cny.sency.com.senayancity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Verification;
import cny.sency.com.senayancity.fieldvalidator.ConfirmFieldValidator;
import cny.sency.com.senayancity.fieldvalidator.EmailFieldValidator;
import cny.sency.com.senayancity.fieldvalidator.PasswordFieldValidator;
import cny.sency.com.senayancity.fieldvalidator.RequiredFieldValidator;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class CreateAccount extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Each validator wraps one TextInputLayout and is created in onCreate, so none may be used
     * before then. They run both when a field loses focus and on submit.
     */
    private RequiredFieldValidator mMobileFieldValidator;
    private RequiredFieldValidator mFnameFieldValidator;
    private RequiredFieldValidator mLnameFieldValidator;
    private EmailFieldValidator mEmailFieldValidator;
    private PasswordFieldValidator mPasswordFieldValidator;
    private ConfirmFieldValidator mConfirmFieldValidator;

    /**
     * These resolve the same ids as the ButterKnife-bound et* fields below, so they refer to the
     * same widgets in this layout.
     */
    private TextInputEditText mMobileEd;
    private TextInputEditText mFnameEd;
    private TextInputEditText mLnameEd;
    private TextInputEditText mEmailEd;
    private TextInputEditText mPasswordEd;
    private TextInputEditText mConfirmPasswordEd;
    /**
     * Given to PasswordFieldValidator, while onClick separately demands a password of exactly six
     * characters.
     */
    private static final int PASS_MIN_LENGTH = 6;
    /**
     * The activity itself; getcode later casts it back to Activity to own its progress dialog.
     */
    final Context context = this;
    public SessionManager sesi;
    IntentFilter intentFilter = new IntentFilter();
    /**
     * Last reply from getcode. It is written on the background thread and read in onPostExecute,
     * and it is "" before any request and after a failed one.
     */
    String str_status = "";
    /**
     * Normalized number set in onClick and read later by the confirm dialog's OK listener, so it
     * must be set before that dialog is shown.
     */
    String phone;
    /**
     * These fields are filled by ButterKnife.bind in onCreate through CreateAccount_ViewBinding.
     */
    @BindView(R.id.password_ed)
    EditText etpassword;
    @BindView(R.id.email_ed)
    EditText etemail;
    @BindView(R.id.lname_ed)
    EditText etlname;
    @BindView(R.id.fname_ed)
    EditText etfname;
    @BindView(R.id.mobile_ed)
    EditText etMobile;
    @BindView(R.id.tv_tnc)
    TextView tnc;
    /**
     * Activity-level progress dialog; createuser replaces it, while getcode uses its own local
     * dialog of the same name.
     */
    private ProgressDialog dialogg;

    Button bback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sesi = new SessionManager(context);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_account);
        // Binding has to follow setContentView so the ids can be found in the inflated layout.
        ButterKnife.bind(this);

        TextInputLayout mMobileEdW = findViewById(R.id.mobile_ed_wrapper);
        mMobileEd = findViewById(R.id.mobile_ed);

        TextInputLayout mFnameEdW = findViewById(R.id.fname_ed_wrapper);
        mFnameEd = findViewById(R.id.fname_ed);

        TextInputLayout mLnameEdW = findViewById(R.id.lname_ed_wrapper);
        mLnameEd = findViewById(R.id.lname_ed);

        TextInputLayout mEmailEdW = findViewById(R.id.email_ed_wrapper);
        mEmailEd = findViewById(R.id.email_ed);

        TextInputLayout mPasswordEdW = findViewById(R.id.password_ed_wrapper);
        mPasswordEd = findViewById(R.id.password_ed);

        TextInputLayout mConfirmPasswordEdW = findViewById(R.id.confirm_password_ed_wrapper);
        mConfirmPasswordEd = findViewById(R.id.confirm_password_ed);

        Button mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        dialogg = new ProgressDialog(context);

        // tnc is only set by the bind call above, so this must come after it.
        customTextView(tnc);
        bback = (Button) findViewById(R.id.backcok);
        bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity without finishing this screen.
                Intent i = new Intent(CreateAccount.this, MainActivity.class);
                startActivity(i);
            }
        });
        // Every field reports focus changes to onFocusChange, which validates a field when it
        // loses focus.
        mMobileEd.setOnFocusChangeListener(this);
        mFnameEd.setOnFocusChangeListener(this);
        mLnameEd.setOnFocusChangeListener(this);
        mEmailEd.setOnFocusChangeListener(this);
        mPasswordEd.setOnFocusChangeListener(this);
        mConfirmPasswordEd.setOnFocusChangeListener(this);

        mMobileFieldValidator = new RequiredFieldValidator(mMobileEdW);
        mFnameFieldValidator = new RequiredFieldValidator(mFnameEdW);
        mLnameFieldValidator = new RequiredFieldValidator(mLnameEdW);
        mEmailFieldValidator = new EmailFieldValidator(mEmailEdW);
        mPasswordFieldValidator = new PasswordFieldValidator(mPasswordEdW, PASS_MIN_LENGTH);
        mConfirmFieldValidator = new ConfirmFieldValidator(mConfirmPasswordEdW);

        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns early on focus gain, so a field is checked only when the user leaves it. The
     * confirmation field is compared against the current password text.
     */
    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus) return;

        switch (view.getId()) {
            case R.id.mobile_ed:
                mMobileFieldValidator.validate(mMobileEd.getText().toString());
                break;
            case R.id.fname_ed:
                mFnameFieldValidator.validate(mFnameEd.getText().toString());
                break;
            case R.id.email_ed:
                mEmailFieldValidator.validate(mEmailEd.getText().toString());
                break;
            case R.id.password_ed:
                mPasswordFieldValidator.validate(mPasswordEd.getText().toString());
                break;
            case R.id.confirm_password_ed:
                mConfirmFieldValidator.confirm(mConfirmPasswordEd.getText().toString(), mPasswordEd.getText().toString());
                break;
        }
    }

    /**
     * Each failed length check shows a toast and breaks out of the switch, so the later checks,
     * the validators and the dialog are skipped. For example, "81234567" has 8 characters and
     * stops at the phone check.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.submit_btn:

                if( mMobileEd.getText().toString().length()<9){
                    Toast.makeText(context, "Phone Number required at least 9 digits !!!", Toast.LENGTH_SHORT).show();
                    break;
                }
                if( etfname.getText().toString().length()<3){
                    Toast.makeText(context, "First Name required at least 3 characters !!!", Toast.LENGTH_SHORT).show();
                    break;
                }

                if( etemail.getText().toString().length()<4){
                    Toast.makeText(context, "Email required !!!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The length must equal 6 exactly, so "12345" and "1234567" are both rejected.
                if( etpassword.getText().toString().length()!=6){
                    Toast.makeText(context, "Password required 6 digits number !!!", Toast.LENGTH_SHORT).show();
                    break;
                }
                if( mConfirmPasswordEd.getText().toString().length()!=6){
                    Toast.makeText(context, "Confirmation Password required 6 digits number !!!", Toast.LENGTH_SHORT).show();
                    break;
                }

                // This 62-prefixed value is only what the mobile validator sees; the number that
                // is sent is rebuilt from the raw field below.
                String mobile = "62" + mMobileEd.getText().toString();
                String fname = mFnameEd.getText().toString();
                String lname = mLnameEd.getText().toString();
                String email = mEmailEd.getText().toString();
                String password = mPasswordEd.getText().toString();
                String confirm_password = mConfirmPasswordEd.getText().toString();

                // Each validator runs as its own statement before the combined test, so every
                // field shows its own error state even when an earlier one fails.
                boolean isMobileFieldValid = mMobileFieldValidator.validate(mobile);
                boolean isFnameFieldValid = mFnameFieldValidator.validate(fname);
                boolean isEmailFieldValid = mEmailFieldValidator.validate(email);
                boolean isPasswordFieldValid = mPasswordFieldValidator.validate(password);
                boolean isConfirmFieldValid = mConfirmFieldValidator.confirm(confirm_password, password);

                if (isMobileFieldValid && isFnameFieldValid && isEmailFieldValid && isPasswordFieldValid && isConfirmFieldValid) {

                    phone = mMobileEd.getText().toString();

                    // Normalize the number to the 62 country-code form
                    phone = phone.replace("+", "");
                    phone = phone.replaceAll(" ", "");
                    phone = phone.replaceAll("-", "");

                    // Worked example: "0812-345 678" is stripped to "0812345678", then becomes
                    // "62812345678". An input of "812345678" reaches the same result through the
                    // next test.
                    if(phone.startsWith("0")){
                        phone = "62" + phone.substring(1);
                    }

                    if(phone.startsWith("8")){
                        phone = "62" + phone;
                    }

                    // "62" plus the rest rebuilds the same string, so a number already starting
                    // with 62 passes through unchanged.
                    if(phone.startsWith("62")){
                        phone = "62" + phone.substring(2);
                    }

                    // The dialog cannot be cancelled by back or an outside touch, so only OK or
                    // the cancel button closes it.
                    final Dialog dialogMobile;
                    dialogMobile = new Dialog(context);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);

                    final TextView btnOk = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    final TextView btnNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
                    final TextView btnBatal = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                    final TextView header = (TextView) dialogMobile.findViewById(R.id.header_id);

                    btnOk.setText("OK");
                    btnBatal.setVisibility(View.VISIBLE);
                    btnNo.setVisibility(View.GONE);
                    header.setText("Sistem akan mengirimkan kode verifikasi ke nomor +"+phone+", apakah nomor ini sudah benar?");

                    // The security code is the MD5 hex of the normalized number, the fixed text
                    // "267" and today's date as yyyyMMdd, so it changes each day. For example,
                    // "62812345678" becomes "62812345678267" followed by the eight-digit date.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            dialogMobile.cancel();

                            Calendar calendar = Calendar.getInstance();
                            String waktu = "yyyyMMdd";
                            SimpleDateFormat sdf = new SimpleDateFormat(waktu);
                            String strDate = sdf.format(calendar.getTime());
                            String mobileplusyyyymmdd = phone + "267" + strDate;
                            String securitycode = md5(mobileplusyyyymmdd);

                            // Stored as "number-code", joined with a hyphen.
                            SessionMgr.nohp = phone + "-" + securitycode;
                            // The empty third argument is sent as the "forgot" form field.
                            getcode(phone, securitycode, "");

                        }
                    });

                    btnBatal.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            dialogMobile.cancel();
                        }
                    });

                    dialogMobile.show();
                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

                }
                break;
        }

    }

    /**
     * Shows a code-entry dialog in which cver is the code to match. The input is prefilled from
     * SessionMgr.sms, and the dialog cannot be dismissed by back or an outside touch.
     */
    public void dialog2(final String cver) {

        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final EditText logpin = (EditText) dialog.findViewById(R.id.codeforgot);
        final TextView btnBatal = (TextView) dialog.findViewById(R.id.btn_prompt_cancelforgot);
        final TextView btnresend = (TextView) dialog.findViewById(R.id.resend_tokencreateforgot);
        final TextView btnOk = (TextView) dialog.findViewById(R.id.okforgot);

        logpin.setText(SessionMgr.sms);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String mobile = mMobileEd.getText().toString();
                String fname = mFnameEd.getText().toString();
                String lname = mLnameEd.getText().toString();
                String email = mEmailEd.getText().toString();
                String password = mPasswordEd.getText().toString();

                Calendar calendar = Calendar.getInstance();
                String waktu = "yyyyMMdd";
                SimpleDateFormat sdf = new SimpleDateFormat(waktu);
                String strDate = sdf.format(calendar.getTime());

                // Exact, case-sensitive string match; on a mismatch the dialog stays open and a
                // toast is shown.
                if (logpin.getText().toString().equals(cver)) {
                    dialog.dismiss();

                    mobile = mMobileEd.getText().toString();

                    // Same normalization as in onClick, so the number sent here matches the one
                    // the security code was built from.
                    mobile = mobile.replace("+", "");
                    mobile = mobile.replaceAll(" ", "");
                    mobile = mobile.replaceAll("-", "");

                    if(mobile.startsWith("0")){
                        mobile = "62" + mobile.substring(1);
                    }

                    if(mobile.startsWith("8")){
                        mobile = "62" + mobile;
                    }

                    if(mobile.startsWith("62")){
                        mobile = "62" + mobile.substring(2);
                    }

                    String mobileplusyyyymmdd = mobile + "267" + strDate;
                    // The same daily MD5 used for the code request is sent here as the security
                    // code.
                    String password2 = md5(mobileplusyyyymmdd);

                    // Five "~"-separated fields: number, first and last name joined by a space,
                    // email, the MD5 of the password, and the daily code.
                    SessionMgr.dataBaru = mobile+"~"+fname+" "+lname+"~"+email+"~"+md5(password)+"~"+password2;
                    createuser(mobile, fname+" "+lname, email, md5(password), password2);

                } else {
                    Toast.makeText(context, "Kode verifikasi salah", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnresend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Resend closes this dialog and sends a fresh code request with the same
                // normalization and the same daily code.
                dialog.dismiss();

                String mobile = mMobileEd.getText().toString();

                mobile = mobile.replace("+", "");
                mobile = mobile.replaceAll(" ", "");
                mobile = mobile.replaceAll("-", "");

                if(mobile.startsWith("0")){
                    mobile = "62" + mobile.substring(1);
                }

                if(mobile.startsWith("8")){
                    mobile = "62" + mobile;
                }

                if(mobile.startsWith("62")){
                    mobile = "62" + mobile.substring(2);
                }

                Calendar calendar = Calendar.getInstance();
                String waktu = "yyyyMMdd";
                SimpleDateFormat sdf = new SimpleDateFormat(waktu);
                String strDate = sdf.format(calendar.getTime());
                String mobileplusyyyymmdd = mobile + "267" + strDate;
                String securitycode = md5(mobileplusyyyymmdd);

                getcode(mobile, securitycode, "");

            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        if (context != null) {
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
        }
    }

    /**
     * Posts mobile, securitycode and forgot to the code endpoint on a background task. A local
     * AsyncTask class is declared and executed once per call, and the reply is passed back through
     * the activity field str_status.
     */
    public void getcode(final String mobile, final String securitycode, final String forgot) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Taken from the progress dialog's owner and used to skip dismissing it when the
             * activity is already finishing.
             */
            Activity activity;
            private ProgressDialog dialogg;

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (activity != null && !activity.isFinishing()) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }

                // The answer is the 5-digit code itself, or a message ("" when the request failed).
                if (str_status.length() != 5) {
                    Toast.makeText(context, str_status.length() == 0 ? "No Connection" : str_status, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The fields are read again when the reply arrives, so any edits made while the
                // request ran are what gets stored.
                String fname = mFnameEd.getText().toString();
                String lname = mLnameEd.getText().toString();
                String email = mEmailEd.getText().toString();
                String password = mPasswordEd.getText().toString();

                Calendar calendar = Calendar.getInstance();
                String waktu = "yyyyMMdd";
                SimpleDateFormat sdf = new SimpleDateFormat(waktu);
                String strDate = sdf.format(calendar.getTime());


                String mobile = mMobileEd.getText().toString();
                mobile = mobile.replace("+", "");
                mobile = mobile.replaceAll(" ", "");
                mobile = mobile.replaceAll("-", "");

                if(mobile.startsWith("0")){
                    mobile = "62" + mobile.substring(1);
                }

                if(mobile.startsWith("8")){
                    mobile = "62" + mobile;
                }

                if(mobile.startsWith("62")){
                    mobile = "62" + mobile.substring(2);
                }

                String mobileplusyyyymmdd = mobile + "267" + strDate;
                String password2 = md5(mobileplusyyyymmdd);
                // Six "~"-separated fields. They match dialog2's format, with the password text as
                // entered added at the end.
                SessionMgr.dataBaru = mobile+"~"+fname+" "+lname+"~"+email+"~"+md5(password)+"~"+password2+"~"+password;

                // The received code is kept for the Verification screen, with bForgot set to "N"
                // before it opens.
                SessionMgr.kodeverify = str_status;
                SessionMgr.bForgot = "N";

                Intent i = new Intent(CreateAccount.this, Verification.class);
                startActivity(i);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground. The cast holds because context is
                // this activity.
                dialogg = new ProgressDialog(context);
                dialogg.setOwnerActivity((Activity) context);
                activity = dialogg.getOwnerActivity();
                dialogg.setMessage("processing data...");
                dialogg.setCancelable(false);
                dialogg.show();
                dialogg.setCancelable(false);
                dialogg.setCanceledOnTouchOutside(false);

            }

            @Override
            protected String doInBackground(String... params) {
                // Form-encoded body fields, sent in this order.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                nameValuePairs.add(new BasicNameValuePair("forgot", forgot));

                try {
                    HttpClient httpClient;
                    HttpPost httpPost;
                    HttpEntity resEntity;
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    httpClient = new DefaultHttpClient(httpParameters);
                    // The endpoint address is built from the base URL held in
                    // SessionMgr.global_urlscx.
                    httpPost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/profile_get_code_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse responseBody = httpClient.execute(httpPost);
                    resEntity = responseBody.getEntity();
                    String strResult = EntityUtils.toString(resEntity);
                    // Expects a reply shaped as {"data":[{"result":...}]}; only the first array
                    // element is read, and a missing key throws JSONException.
                    JSONObject jObject = new JSONObject(strResult);
                    JSONArray jArray = jObject.getJSONArray("data");
                    JSONObject json_data = jArray.getJSONObject(0);

                    str_status = json_data.getString("result");

                } catch (IOException e) {
                    str_status = "";
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                } catch (JSONException e) {
                    str_status = "";
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }
                // The return value is ignored; onPostExecute reads str_status instead.
                return "oke";
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Hashes the bytes of s in the platform default charset and writes each byte as two lowercase
     * hex digits, giving 32 characters. Masking with 0xFF stops negative bytes from
     * sign-extending: -1 becomes 255, written "ff". A value of 10 gives "a", which is padded to
     * "0a". It returns "" if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the static field held by MainActivity.
     */
    public static MainActivity getInstance()  {
        return  MainActivity.mainActivity;
    }

    /**
     * Posts the new profile to the insert endpoint on a background task. The reply goes into the
     * task's own str_status2, so it never touches the str_status used by getcode.
     */
    public void createuser(final String mobile, final String name, final String email, final String password, final String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String str_status2 = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // This replaces the activity-level dialog without showing it, so the dismiss below
                // runs only if that dialog is showing.
                dialogg = new ProgressDialog(context);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (dialogg!=null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                // An empty reply means the request or the parse failed. Any other reply not
                // starting with "Y" is shown to the user as-is.
                if(str_status2.length()>0) {

                    if(str_status2.startsWith("Y")) {

                        // Drops the "Y" and the character after it, so a reply such as "Y:abc"
                        // stores "abc" as the username.
                        str_status2 = str_status2.substring(2);
                        sesi.setUsername(str_status2);
                        sesi.setMobile(mobile);
                        // Saves the password text from the field rather than the MD5 value that
                        // was sent.
                        sesi.setPassword(mPasswordEd.getText().toString());

                        Intent i = new Intent(CreateAccount.this, Home.class);
                        // Clearing the task means back from Home cannot return to this sign-up
                        // screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();

                    } else {
                        Toast.makeText(context, str_status2, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));

                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient  = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/profile_insert_lite_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse responseBody = httpClient.execute(httpPost);
                    HttpEntity resEntity = responseBody.getEntity();

                    String strResult = EntityUtils.toString(resEntity);
                    JSONObject jObject = new JSONObject(strResult);
                    JSONArray jArray = jObject.getJSONArray("data");
                    JSONObject json_data = jArray.getJSONObject(0);

                    str_status2 = json_data.getString("result");

                } catch (IOException e) {
                    str_status2 = "";

                } catch (JSONException e) {
                    str_status2 = "";
                }
                return "oke";
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Builds "Terms & Condition and Privacy Policy". Indices 0–17 link to Terms_condition, "and"
     * at 18–21 is tinted, and 21–36 links to Privacypolicy. The span offsets depend on these exact
     * texts: "Terms & Condition" is 17 characters and " Privacy Policy" is 15.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder("");
        spanTxt.append("Terms & Condition");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(CreateAccount.this, Terms_condition.class);
                startActivity(i);
            }
        }, spanTxt.length() - 17, spanTxt.length(), 0);
        spanTxt.append(" and");
        spanTxt.setSpan(new ForegroundColorSpan(Color.parseColor("#C2B59B")), 18, spanTxt.length(), 0);
        spanTxt.append(" Privacy Policy");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(CreateAccount.this, Privacypolicy.class);
                startActivity(i);
            }
        }, spanTxt.length() - 15, spanTxt.length(), 0);
        // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}

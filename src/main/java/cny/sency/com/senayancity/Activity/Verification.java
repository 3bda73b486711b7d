/*
 * Lets the user type a five-digit verification code into five single-character boxes and checks it
 * against SessionMgr.kodeverify. A match triggers one of three server calls, chosen by
 * SessionMgr.bForgot: register a new user, open a dialog to set a new password, or update the
 * profile's mobile number. A countdown runs on create and again after each accepted resend; while
 * it runs, resend is disabled and the close control is hidden, and when it ends the stored code is
 * cleared. Each server call is an AsyncTask that posts form fields to SessionMgr.global_urlscx and
 * reads data[0].result from the JSON reply into a field. onPostExecute then acts on that field on
 * the UI thread.
 */
package cny.sency.com.senayancity.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

/**
 * Back is swallowed by the empty onBackPressed. The screen closes only through toHome once the
 * countdown has ended, or after a successful registration, password change or profile edit.
 */
public class Verification extends AppCompatActivity {
    EditText text1,text2,text3,text4,text5;
    TextView close,timer_text,resendText,wrong;
    CountDownTimer cTimer = null;
    /**
     * Countdown length in seconds. startTimer multiplies it by 1000, so 60 gives a 60000 ms timer
     * ticking every 1000 ms.
     */
    int mduration = 60;
    public SessionManager sesi;
    Context contex = this;
    /**
     * Each flag is true while its box is empty: move2 for text2, move3 for text3, move4 for text4
     * and move for text5. The key listeners read them to decide whether backspace should move
     * focus to the previous box.
     */
    boolean move2 = false,move3,move,move4;
    String oldvalue = "";
    /**
     * Delete-key events counted since a box last became empty. It is shared by all boxes and reset
     * to 0 whenever any watched box becomes empty.
     */
    int countDel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // Focus starts in the first box so that typing fills the boxes left to right.
        text1 = findViewById(R.id.text1); text1.requestFocus();
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        close = findViewById(R.id.closing);
        timer_text = findViewById(R.id.timerText);
        resendText = findViewById(R.id.resend);
        wrong = findViewById(R.id.wrongText);
        sesi = new SessionManager(contex);


        text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first box only moves focus forward; it has no key listener because there is
                // no earlier box to return to.
                if(s.length() == 1) {
                    text2.requestFocus();
                }
            }
        });

        text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character moves focus to the next box, so the boxes fill in sequence
                // without the user tapping each one.
                if(s.length() == 1) {
                    text3.requestFocus();
                }
                // Emptying the box arms the backspace handler below and restarts the delete count,
                // so earlier deletes in another box do not count here.
                if(s.length() == 0){
                    move2 = true;
                    countDel=0;
                }else{
                    move2 = false;
                }
            }
        });
            // The key event reaches this listener before the EditText edits its text. So the
            // delete that empties the box still sees move2 as false and does not move focus.
            text2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        if(move2){
                            countDel++;
                            // countDel must reach 2 after the box is already empty before focus
                            // jumps back. For example, "5" then delete clears the box and sets
                            // countDel to 0; the next delete event gives 1, and the one after
                            // gives 2 and focuses text1.
                            if(countDel > 1){
                                text1.requestFocus();
                            }
                        }
                    }
                    // Returning false leaves the key to the EditText's normal handling, so
                    // deleting still works inside the box.
                    return false;
                }
            });

        text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 1) {
                    text4.requestFocus();

                }if(s.length() == 0){
                    move3 = true;
                    countDel=0;
                }else{
                    move3 = false;
                }
            }
        });
            text3.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        if(move3){
                            countDel++;
                            if(countDel > 1){
                                text2.requestFocus();
                            }
                        }
                    }
                    return false;
                }
            });

        text4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 1) {
                    text5.requestFocus();
                }
                if(s.length() == 0){
                    // Arms the text4 backspace handler, which returns focus to text3 after two
                    // delete events on the empty box.
                    move4 = true;
                    countDel=0;
                }else{
                    move4 = false;
                }
            }
        });

            text4.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL){
                        if(move4){
                            countDel++;
                            if(countDel > 1){
                                text3.requestFocus();
                            }
                        }
                    }
                    return false;
                }
            });

        text5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code is checked only when the last box receives its character. Changing an
                // earlier box afterwards does not re-run the check until text5 is typed again.
                if(s.length() == 1){
                    // Joins the four earlier boxes and this one; boxes holding 1, 2, 3, 4 and 5
                    // give "12345".
                    String verifstring = text1.getText().toString()+text2.getText().toString()+text3.getText().toString()+text4.getText().toString()+s;
                    // After cancelTimer has set kodeverify to "", no five-character entry can
                    // match, so an expired code always lands in the error branch.
                    if(SessionMgr.kodeverify.equals(verifstring)){
                        // "N" means registration, "Y" means password reset, and any other value
                        // means a phone-number change on the existing profile.
                        if(SessionMgr.bForgot.equals("N")) {
                            // dataBaru must hold at least six "~"-separated fields, in
                            // createuser's parameter order: mobile, name, email, password,
                            // securitycode, then the value kept as passasli.
                            String[] dataBaru = SessionMgr.dataBaru.split("~");
                            createuser(dataBaru[0], dataBaru[1], dataBaru[2], dataBaru[3], dataBaru[4],dataBaru[5]);
                        }else if(SessionMgr.bForgot.equals("Y")){
                            // The number before the first "-" in nohp is the mobile number;
                            // resendAction sends the part after it as the security code.
                            String[] field = (SessionMgr.nohp).split("-");
                            newpassword(field[0]);
                        }else{
                            String[] nohand = (SessionMgr.nohp).split("-");
                            // The session username is sent as the card number, the new number
                            // comes from nohp, and the photo is sent empty.
                            editProfile(sesi.getUsername(),sesi.getName(),nohand[0],sesi.getEmail(),"");
                        }
                    }else{
                        // The message stays until startTimer clears it on the next countdown.
                        wrong.setText("kode verifikasi salah!");
                    }
                }
                if(s.length() == 0){
                    move = true;
                    countDel=0;
                }else{
                    move = false;
                }
            }
        });

            text5.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_DEL) {
                        if(move){
                            countDel++;
                            if(countDel > 1){
                                text4.requestFocus();
                            }
                        }

                    }
                    return false;

                }
            });

        startTimer();
    }

    /**
     * Shows a non-cancelable dialog for entering and confirming a new password. The dialog closes
     * only after both entries pass the checks and changepassword has been started.
     */
    private void newpassword(String mobile) {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
        // The security-code salt is "267" followed by the device's local date as yyyyMMdd, so the
        // hash changes at local midnight.
        String date = "267" + mdformat.format(c.getTime());

        final Dialog dialognewpas = new Dialog(contex);
        dialognewpas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialognewpas.setContentView(R.layout.new_password);
        dialognewpas.setCancelable(false);
        dialognewpas.setCanceledOnTouchOutside(false);

        // Normalise the number to the 62 country prefix
        String nophone = mobile.replace("+", "").replaceAll(" ", "").replaceAll("-", "");
        // For example, "0812 345" becomes "0812345" and then "62812345". After this step the
        // number starts with "6", so the next check cannot add the prefix a second time.
        if (nophone.startsWith("0")) {
            nophone = "62" + nophone.substring(1);
        }
        // A number typed without the leading zero, such as "812345", also becomes "62812345".
        if (nophone.startsWith("8")) {
            nophone = "62" + nophone;
        }

        // The hash covers the normalised number followed by the salted date, the same order used
        // when the request is sent.
        String securitycode = MainActivity.md5(nophone + date);

        final EditText newpass = dialognewpas.findViewById(R.id.edt_newpass);
        final EditText renewpass = dialognewpas.findViewById(R.id.edt_confnewpass);

        final TextView oknewpas = dialognewpas.findViewById(R.id.tv_ok_newpass);

        final String finalNohp = nophone;
        oknewpas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newpass.getText().toString();
                String confirmPassword = renewpass.getText().toString();
                // Checks run in order: both fields filled, both at least 6 characters long, then
                // equal. Each failure shows a toast and leaves the dialog open.
                if (!newPassword.isEmpty() && !confirmPassword.isEmpty()) {
                    if (newpass.length() < 6 || renewpass.length() < 6) {
                        Toast.makeText(contex, "Password harus 6 Digit", Toast.LENGTH_SHORT).show();
                    } else if (!confirmPassword.equals(newPassword)) {
                        Toast.makeText(contex, "Konfirmasi Password harus sama dengan password anda dan harus 6 digit.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the md5 hash of the new password is sent, together with the
                        // normalised number and the date-based security code.
                        changepassword(finalNohp,MainActivity.md5(newpass.getText().toString()),securitycode);
                        dialognewpas.cancel();
                    }
                } else {
                    Toast.makeText(contex, "Password harus diisi", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialognewpas.show();
        // The rounded background is applied after show, once the dialog's window exists.
        dialognewpas.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Click handler wired from the layout. nohp must contain at least two "-"-separated parts; the
     * "Y" flag is passed on only in password-reset mode.
     */
    public void resendAction(View view) {
        String[] nohand = (SessionMgr.nohp).split("-");
        if(SessionMgr.bForgot.equals("Y")){
            getcode(nohand[0], nohand[1], "Y");
        }else{
            getcode(nohand[0], nohand[1], "");
        }

    }
    /**
     * Clearing the boxes runs their watchers with length 0, which sets every move flag and resets
     * countDel. Clearing text5 skips the code check because its length is 0.
     */
    void startTimer() {
        resendText.setEnabled(false);
        close.setVisibility(View.GONE);
        resendText.setTextColor(Color.GRAY);
        text1.setText("");
        text2.setText("");
        text3.setText("");
        text4.setText("");
        text5.setText("");
        wrong.setText("");
        cTimer = new CountDownTimer(mduration * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Only the seconds within the current minute are shown. For example, 45300 ms left
                // gives 45 - 0 and shows "00:45"; a mduration above 60 would lose the minutes.
                timer_text.setText(String.format("00:%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }
            // When the countdown runs out, the code is invalidated and resend becomes available.
            public void onFinish() {
                cancelTimer();
            }
        };
        cTimer.start();
    }
    /**
     * Called from onFinish in the code shown, so cancel on an already finished timer has no
     * further effect. The important step is clearing kodeverify, which makes the old code
     * unusable.
     */
    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
        text1.requestFocus();
        SessionMgr.kodeverify = "";
        resendText.setEnabled(true);
        close.setVisibility(View.VISIBLE);
        resendText.setTextColor(getResources().getColor(R.color.font1_color));
    }
    /**
     * Asks the server for a new code. A five-character reply becomes the new kodeverify and
     * restarts the countdown; any other reply is shown as a toast.
     */
    public void getcode(String mobile,String securitycode,String forgot){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            String str_status="";
            Activity activity;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg    = new ProgressDialog(Verification.this.contex);
                // The owner is set and then read back so onPostExecute can skip dismissing the
                // dialog if the activity is already finishing.
                dialogg.setOwnerActivity((Activity)Verification.this.contex);
                activity = dialogg.getOwnerActivity();
                dialogg.setMessage("processing data...");
                dialogg.setCancelable(false);
                dialogg.show();

                dialogg.setCancelable(false);
                dialogg.setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (activity != null && !activity.isFinishing()) {
                    if(dialogg!=null&&dialogg.isShowing()){
                        dialogg.dismiss();
                    }
                }
                // The answer is the 5-digit code itself, or a message ("" when the request failed).
                if (str_status.length() != 5) {
                    Toast.makeText(contex, str_status.length() == 0 ? "No Connection" : str_status, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new code must be stored before startTimer, because startTimer resets the
                // boxes and the user then types against this value.
                SessionMgr.kodeverify = str_status;
                startTimer();
            }
            @Override
            protected String doInBackground(String... arg0) {

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("mobile", mobile));
                nameValuePair.add(new BasicNameValuePair("securitycode", securitycode));
                nameValuePair.add(new BasicNameValuePair("forgot",forgot));
                try{
                    HttpParams httpParameters = new BasicHttpParams();

                    // The connection and the socket read each time out after 5000 ms; a timeout is
                    // caught below as an IOException.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/profile_get_code_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    String jsonString  = EntityUtils.toString(entity);
                    JSONObject jObject = new JSONObject(jsonString);
                    // The reply is expected as {"data":[{"result":...}]}; a missing key or an
                    // empty array throws JSONException.
                    JSONArray data = jObject.getJSONArray("data");
                    str_status = data.getJSONObject(0).getString("result");


                }catch (IOException e) {
                    // An empty status is what makes onPostExecute report "No Connection".
                    str_status = "";
                    if(dialogg!=null&&dialogg.isShowing()){
                        dialogg.dismiss();
                    }
                } catch (JSONException e) {
                    str_status = "";
                    if(dialogg!=null&&dialogg.isShowing()){
                        dialogg.dismiss();
                    }
                }
                // The outcome travels in str_status, not in the returned string.
                return "oke";
            }
        }
        new SendPostReqAsyncTask().execute();
    }

    /**
     * Registers the account. On success it saves the username, mobile and passasli in the session
     * and replaces the task with Home.
     */
    public void createuser(String mobile,String name,String email,String password,String securitycode, final String passasli) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String str_status2="";
            Activity activity;
            private ProgressDialog dialogg;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg    = new ProgressDialog(Verification.this.contex);
                dialogg.setOwnerActivity((Activity)Verification.this.contex);
                activity = dialogg.getOwnerActivity();
                dialogg.setMessage("processing data...");
                dialogg.setCancelable(false);
                dialogg.show();

                dialogg.setCancelable(false);
                dialogg.setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (activity != null && !activity.isFinishing()) {
                    if(dialogg!=null&&dialogg.isShowing()){
                        dialogg.dismiss();
                    }
                }
                if(str_status2.length()>0){
                    // A reply starting with "Y" is a success. substring(2) skips "Y" plus one
                    // separator character, so "Y-A1" yields the username "A1".
                    if(str_status2.startsWith("Y")){
                        String usrname = str_status2.substring(2);
                        sesi.setUsername(usrname);
                        sesi.setMobile(mobile);
                        sesi.setPassword(passasli);
                        Intent nexthome = new Intent(Verification.this, Home.class);
                        // Clearing the task removes this screen and everything beneath it, so back
                        // from Home cannot return to verification.
                        nexthome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(nexthome);
                        finish();
                    }else{
                        Toast.makeText(contex, str_status2, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // An empty status is set only by the catch below, after a network or parse
                    // failure.
                    Toast.makeText(contex, "No Connection", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected String doInBackground(String... arg0) {

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("mobile", mobile));
                nameValuePair.add(new BasicNameValuePair("name", name));
                nameValuePair.add(new BasicNameValuePair("email", email));
                nameValuePair.add(new BasicNameValuePair("password", password));
                nameValuePair.add(new BasicNameValuePair("securitycode", securitycode));

                try{

                    HttpParams httpParameters = new BasicHttpParams();

                    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/profile_insert_lite_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();


                    String jsonString  = EntityUtils.toString(entity);
                    JSONObject jObject = new JSONObject(jsonString);
                    JSONArray data = jObject.getJSONArray("data");
                    // The same data[0].result reply shape that getcode reads.
                    str_status2 = data.getJSONObject(0).getString("result");

                } catch (IOException | JSONException e) {
                    str_status2 = "";
                }
                return "oke";
            }
        }
        new SendPostReqAsyncTask().execute();
    }
    /**
     * Sends the new password hash. A "Y" reply closes this screen; any other reply text is shown
     * as is.
     */
    public void changepassword(String mobile,String password,String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String str_status = "";
            private ProgressDialog dialogg;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Unlike the other tasks, no owner activity is set, so the dialog is dismissed
                // without checking whether the activity is finishing.
                dialogg    = new ProgressDialog(contex);
                dialogg.setMessage("processing data...");
                dialogg.setCancelable(false);
                dialogg.show();
                dialogg.setCanceledOnTouchOutside(false);
            }
            @Override
            protected void onPostExecute(String result) {

                if(dialogg!=null&&dialogg.isShowing()){
                    dialogg.dismiss();
                }

                // Only the exact reply "Y" counts as success.
                if(str_status.equals("Y")){
                    Toast.makeText(contex, "Password berhasil dirubah.", Toast.LENGTH_SHORT).show();
                    Verification.this.finish();
                }else{
                    Toast.makeText(contex, str_status, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(result);
            }
            @Override
            protected String doInBackground(String... arg0) {

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("mobile", mobile));
                nameValuePair.add(new BasicNameValuePair("password", password));
                nameValuePair.add(new BasicNameValuePair("securitycode", securitycode));
                try{

                    HttpParams httpParameters = new BasicHttpParams();

                    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/profile_change_password_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    String jsonString  = EntityUtils.toString(entity);
                    JSONObject jObject = new JSONObject(jsonString);
                    JSONArray data = jObject.getJSONArray("data");
                    str_status = data.getJSONObject(0).getString("result");

                }catch (IOException e) {
                    if(dialogg!=null&&dialogg.isShowing()){
                        dialogg.dismiss();
                    }
                    str_status = "";
                } catch (JSONException e) {
                    if(dialogg!=null&&dialogg.isShowing()){
                        dialogg.dismiss();
                    }
                    str_status = "";
                }
                return "oke";
            }
        }
        new SendPostReqAsyncTask().execute();
    }
    /**
     * Saves the new phone number on the server for the session's card number. On a "Y" reply it
     * updates the session, notifies listeners and closes this screen.
     */
    public void editProfile(String cardno,String nama,String phone,String email,String photo) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String hasil = "";
            private ProgressDialog dialogg;
            final Calendar c = Calendar.getInstance();
            final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
            final String strDate  = mdformat.format(c.getTime());
            /**
             * The security code is the md5 of cardno, "267" and the local yyyyMMdd date. It is
             * computed once, when the task object is created.
             */
            final String securitycode = MainActivity.md5(cardno+"267"+strDate);
            JSONObject code_customer;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(contex);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected void onPostExecute(String result) {
                if(dialogg!=null&&dialogg.isShowing()){
                    dialogg.dismiss();
                }
                // On a network or JSON failure hasil stays "", so this branch shows a toast with
                // empty text.
                if(hasil.equals("Y")) {
                    sesi.setMobile(phone);
                    Toast.makeText(contex, "Data berhasil dirubah", Toast.LENGTH_SHORT).show();
                    // The broadcast goes out before finish so that screens registered for
                    // "prof-event-name" can refresh their profile data.
                    sendMessage();
                    finish();
                }else{
                    Toast.makeText(contex,hasil,Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(String... arg0) {

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("cardno", cardno));
                nameValuePair.add(new BasicNameValuePair("nama", nama));
                nameValuePair.add(new BasicNameValuePair("phone", phone));
                nameValuePair.add(new BasicNameValuePair("email", email));
                nameValuePair.add(new BasicNameValuePair("photo", photo));
                nameValuePair.add(new BasicNameValuePair("securitycode", securitycode));

                try{
                    HttpParams httpParameters = new BasicHttpParams();

                    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);

                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/profile_change_lite_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    String jsonString  = EntityUtils.toString(entity);
                    JSONObject jObject = new JSONObject(jsonString);
                    JSONArray data = jObject.getJSONArray("data");
                    code_customer = data.getJSONObject(0);
                    hasil = code_customer.getString("result");
                } catch (IOException e) {
                    if(dialogg!=null&&dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    Log.e("Error",String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    if(dialogg!=null&&dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    Log.e("ErrorJson",e.getMessage());
                    e.printStackTrace();
                }
                return "oke";
            }
        }
        new SendPostReqAsyncTask().execute();
    }
    /**
     * Sends a local broadcast with action "prof-event-name" and a "profile" extra. Only receivers
     * in this app process that are registered for that action get it.
     */
    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("prof-event-name");
        intent.putExtra("profile", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Click handler for the close control, which is visible only after the countdown has ended.
     */
    public void toHome(View view) {
        finish();
    }

    /**
     * Left empty so the back key does nothing while verification is in progress.
     */
    @Override
    public void onBackPressed() {

    }
}

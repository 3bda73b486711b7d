/*
 * Shows the signed-in member's profile from the session store and lets the user change name,
 * email, mobile number, PIN password and profile photo. Every text edit first passes a
 * current-password dialog, which then opens a field-specific dialog. Changes are posted as
 * URL-encoded forms to web-service endpoints from background AsyncTasks. Each task sends an MD5
 * security code built from an identifier, the constant "267" and today's date, and on a "Y" result
 * updates the session and the views. A photo goes from the picker dialog through a permission
 * check to the camera or gallery, then through orientation correction and saveImage, which scales,
 * JPEG-encodes and Base64-encodes it for editProfile. A mobile change instead requests a
 * verification code and hands off to Verification through static SessionMgr fields.
 */
package cny.sency.com.senayancity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cny.sency.com.senayancity.Activity.Directory;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.More;
import cny.sency.com.senayancity.Activity.Notification;
import cny.sency.com.senayancity.Activity.Verification;
import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.Snap.ImagePopup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class DetailProfile extends AppCompatActivity {

    /**
     * Session store: the source for every displayed field, and the place that password and profile
     * edits write back to after a successful server reply.
     */
    public SessionManager sesi;

    /**
     * Bound by ButterKnife.bind in onCreate, so these views are null until that call has run.
     */
    @BindView(R.id.tv_pusername) TextView uname;
    @BindView(R.id.tv_pphone) TextView mobile;
    @BindView(R.id.tv_pemail) TextView mails;
    @BindView(R.id.tv_password) TextView spassword;
    @BindView(R.id.digitalcard) TextView imgpop;
    @BindView(R.id.evoucherhis) TextView evhis;
    @BindView(R.id.titlePoint) TextView sredeempoint;
    @BindView(R.id.tv_version) TextView version;
    @BindView(R.id.profile_image) ImageView profimg;
    final Context context = this;
    /**
     * Set to "Y" or "N" by editProfile's onPostExecute, according to the server's last reply.
     */
    String status = "N";
    /**
     * Static twelve-digit timestamp in yyMMddHHmmss form, set in onCreate and saved as the session
     * thumbnail when the back button is pressed.
     */
    public static String random_number = "";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Permission requests
     * use their own codes, 201 for the camera and 1 for storage, which are routed by
     * onRequestPermissionsResult instead.
     */
    private final int GALLERY = 1, CAMERA = 2;
    Button backprof;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_profile);
        ButterKnife.bind(this);

        sesi = new SessionManager(context);
        String sredeem = sesi.getRedeem();

        // The name turns red unless the static SessionMgr.idktp flag is exactly "Y"; otherwise it
        // is drawn in the gold tone.
        if(!SessionMgr.idktp.equals("Y")) {
            uname.setTextColor(Color.RED);
        } else {
            uname.setTextColor(Color.parseColor("#c2b59b"));
        }

        uname.setText(sesi.getName());
        mobile.setText(sesi.getMobile());
        mails.setText(sesi.getEmail());
        spassword.setText(sesi.getPassword());

        // A missing or empty redeem value becomes "0", so that Integer.parseInt below does not
        // throw. Any other non-numeric value would still throw NumberFormatException.
        if (null == sredeem) {
            sredeem = "0";
        }

        if (sredeem.equals("")) {
            sredeem = "0";
        }

        // Only values below 2 use the singular: "0 POINT" and "1 POINT", but "5 POINTS".
        if (Integer.parseInt(sredeem) < 2) {
            sredeempoint.setText(sredeem + " POINT");
        } else {
            sredeempoint.setText(sredeem + " POINTS");
        }

        // Reads the installed versionName, shows it, and also stores it in the session. If the
        // package lookup fails, the text "not available" is shown and stored instead.
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versi;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versi = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versi = "not available";
        }
        version.setText(versi);
        sesi.setVersiAnd(versi);

        // Each editable field opens the password gate with a code. "1" is the name, "2" the mobile
        // number, "3" the email and "4" the password. currentPassword sends any code other than 2,
        // 3 or 4 to the name editor.
        uname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPassword("1");
            }
        });

        mails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPassword("3");
            }
        });

        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPassword("2");
            }
        });

        spassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPassword("4");
            }
        });

        imgpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the card image URL into the static field SessionMgr.tempdigitalimage
                // before ImagePopup is started.
                SessionMgr.tempdigitalimage = SessionMgr.urlcardid;
                Intent intpop = new Intent(DetailProfile.this, ImagePopup.class);
                startActivity(intpop);
            }
        });

        evhis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same RewardHistory screen is also opened by RhClick, which sets isreward to
                // "Y" rather than "N".
                SessionMgr.isreward = "N";
                startActivity(new Intent(getApplicationContext(),RewardHistory.class));
            }
        });


        BottomNavigationView bottomNavigationView;
        bottomNavigationView = (BottomNavigationView)findViewById(R.id.bottomNavView_Bar);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Marks the first menu item as checked when the screen opens.
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.ic_books:

                                Intent intentvoucher = new Intent(DetailProfile.this, Voucher.class);
                                startActivity(intentvoucher);

                                break;
                            case R.id.ic_center_focus:

                                Intent intentnotif = new Intent(DetailProfile.this, Notification.class);
                                startActivity(intentnotif);

                                break;
                            case R.id.ic_android:

                                Intent intentdir = new Intent(DetailProfile.this, Directory.class);
                                startActivity(intentdir);
                                // Directory is opened with isHome set to true, while the Home
                                // branch below sets it to false.
                                SessionMgr.isHome = true;

                                break;
                            case R.id.ic_backup:

                                Intent intentmore = new Intent(DetailProfile.this, More.class);
                                startActivity(intentmore);

                                break;
                            case R.id.ic_arrow:

                                SessionMgr.isHome = false;
                                Intent intent = new Intent(DetailProfile.this, Home.class);
                                startActivity(intent);

                                break;
                        }
                        // Returning false tells BottomNavigationView not to display the tapped
                        // item as selected, so the highlight stays on the first item.
                        return false;
                    }
                });

        profimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        // The timestamp is kept in random_number for the back handler and is also passed to
        // setPhotoProfile.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        String formattedDate = df.format(c.getTime());

        random_number = formattedDate;

        setPhotoProfile(formattedDate);

        backprof = (Button)findViewById(R.id.backprof);

        //====================> Back Button <======================
        backprof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before finishing, the back button saves the timestamp as the thumbnail, writes
                // the current name back to the session and clears isHome.
                sesi.setThumbnail(random_number);
                sesi.setName(sesi.getName());
                SessionMgr.isHome = false;
                DetailProfile.this.finish();
            }
        });

    }

    public void edtMobile (String retval, String mobile){

        // Dialog for a new mobile number, prefilled with the stored one. Valid input goes to
        // checkmobile, and every path through the OK button closes the dialog.
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.edtform_mobile);
        final EditText newphone = dialogMobile.findViewById(R.id.edt_mobile);
        TextView titleMobile = dialogMobile.findViewById(R.id.tv_titleedt);
        TextView okBtn = dialogMobile.findViewById(R.id.tv_btn_edit);

        titleMobile.setText("Input no handphone baru anda!");
        newphone.setText(mobile);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sphone = newphone.getText().toString();

                // Empty input closes the dialog without any request.
                if (sphone.length() < 1) {

                    dialogMobile.cancel();
                    return;

                }

                // A leading 0 is replaced with 62 before any comparison or length check. For
                // example, "0812345678" becomes "62812345678", which is 11 characters long.
                if(sphone.startsWith("0")){
                    sphone = "62" + sphone.substring(1);
                }

                // A number equal to the stored one, after normalization, needs no change, so the
                // dialog just closes.
                if (sphone.equals(sesi.getMobile())) {
                    dialogMobile.cancel();
                } else {

                    // Only normalized lengths from 9 to 13 inclusive reach checkmobile. Any other
                    // length shows a toast and closes the dialog.
                    if (sphone.length() > 13 || sphone.length() < 9) {
                        Toast.makeText(context,"Nomor handphone harus lebih dari 9 digit dan lebih kecil dari 13 digit. ", Toast.LENGTH_SHORT).show();
                        dialogMobile.cancel();

                    } else {

                        checkmobile(sphone);
                        dialogMobile.cancel();

                    }

                }

            }
        });

        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

    }

    /**
     * Asks the user to confirm the number before a code is sent to it. A number equal to the
     * stored mobile shows nothing at all.
     */
    public void checkmobile(final String cmobile) {

        if (!cmobile.equals(sesi.getMobile())) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("Sistem akan mengirimkan kode verifikasi ke nomor " + cmobile + ", Apakah nomor ini sudah benar?");

            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Calendar cals = Calendar.getInstance();
                    SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd");
                    String strDates = sdfs.format(cals.getTime());

                    // Overwrites the static MainActivity.keyphone with "267" followed by today's
                    // date in yyyyMMdd form. The security code is then the MD5 of the new number
                    // concatenated with that key.
                    MainActivity.keyphone = "267"+strDates;

                    String securitycodes = MainActivity.md5(cmobile+MainActivity.keyphone);

                    // An empty forgot value is sent. The "P" flag that getcode sets on success is
                    // what distinguishes this flow for the verification screen.
                    getcode(cmobile, securitycodes, "");

                }

            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();

                }

            });

            dialogBuilder.show();

        }

    }

    /**
     * Posts the mobile number, security code and forgot flag to profile_get_code_json. It reads
     * data[0].result from the reply. Only a 5-character result is treated as a verification code;
     * any other outcome, including network or JSON errors, ends silently.
     */
    public void getcode(final String userhp, final String securitycode, final String forgot){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            /**
             * str_status is written in doInBackground and read in onPostExecute, so the result
             * travels through this field rather than through the task's return value.
             */
            String str_status = "";
            JSONObject code_customer;
            private ProgressDialog dialogg;
            JSONArray data;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A non-cancelable progress dialog blocks the screen until onPostExecute dismisses
                // it.
                dialogg = new ProgressDialog(DetailProfile.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The dialog may already have been dismissed by an error branch in doInBackground,
                // so it is dismissed only if it is still showing.
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                // A 5-character result counts as the code. For example, "48213" passes, while ""
                // after an error or a longer message does not.
                if (str_status.length() == 5) {

                    // Hands the data to Verification through statics: nohp holds
                    // "number-securitycode", bForgot is set to "P", and kodeverify holds the code.
                    SessionMgr.nohp = userhp + "-" + securitycode;
                    SessionMgr.bForgot = "P";
                    SessionMgr.kodeverify = str_status;

                    Intent intentverify = new Intent(DetailProfile.this, Verification.class);
                    startActivity(intentverify);

                }

            }

            @Override
            protected String doInBackground(String... arg0) {

                final List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("mobile", userhp));
                form.add(new BasicNameValuePair("securitycode", securitycode));
                form.add(new BasicNameValuePair("forgot", forgot));


                try{

                    HttpParams param = new BasicHttpParams();
                    // Connection and read timeouts are 5000 ms each. A timeout surfaces as an
                    // IOException, which leaves str_status empty.
                    HttpConnectionParams.setConnectionTimeout(param, 5000);
                    HttpConnectionParams.setSoTimeout(param, 5000);
                    HttpClient http = new DefaultHttpClient(param);
                    HttpPost request = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/profile_get_code_json?");
                    request.setEntity(new UrlEncodedFormEntity(form));
                    HttpResponse response = http.execute(request);
                    HttpEntity entity = response.getEntity();

                    String result = EntityUtils.toString(entity);

                    JSONObject jObject  = new JSONObject(result);
                    data = jObject.getJSONArray("data");

                    // Takes only the first element of the "data" array. A missing key, or an empty
                    // array, throws JSONException and is handled the same way as a network
                    // failure.
                    code_customer = data.getJSONObject(0);

                    str_status = code_customer.getString("result");

                } catch (IOException e) {


                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }

                    str_status = "";

                } catch (JSONException e) {

                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }

                    str_status = "";
                }

                // onPostExecute decides everything from str_status, not from this returned string.
                return "oke";

            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Checks a typed code against cver. On a match, editProfile is called with the current session
     * values and no photo, and the dialog is dismissed. A mismatch shows a toast and keeps the
     * dialog open for another try.
     */
    public void dialog2(final String cver) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(
                Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);

        final EditText tokensen = dialog.findViewById(R.id.codeforgot);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_prompt_cancelforgot);
        final TextView resendBtn = (TextView) dialog
                .findViewById(R.id.resend_tokencreateforgot);

        TextView okBtn = dialog
                .findViewById(R.id.okforgot);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sencode = tokensen.getText().toString();

                if (sencode.equals(cver)) {

                            editProfile(sesi.getUsername(), sesi.getName(), sesi.getMobile(), sesi.getEmail(), "");

                        dialog.dismiss();

                } else {

                    Toast.makeText(context,"Kode Verifikasi salah.", Toast.LENGTH_SHORT).show();

                }

            }
        });

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);


    }


    /**
     * Dialog to set a new password with a confirmation field. The checks run in order: both fields
     * filled, both at least 6 characters, then both equal. Only then is the change sent with
     * prosesedtPass.
     */
    private void edtPassword() {

        final Dialog dialognewpas = new Dialog(context);
        dialognewpas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialognewpas.setContentView(R.layout.new_password);
        final EditText newpass = (EditText) dialognewpas.findViewById(R.id.edt_newpass);
        final EditText renewpass = (EditText) dialognewpas.findViewById(R.id.edt_confnewpass);
        TextView savenewpass = (TextView) dialognewpas.findViewById(R.id.tv_ok_newpass);

        savenewpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nepass = newpass.getText().toString();
                String nerepass = renewpass.getText().toString();

                if (nepass.isEmpty() || nerepass.isEmpty()) {
                    Toast.makeText(context, "Password harus diisi", Toast.LENGTH_SHORT).show();
                } else if ((newpass.length() < 6) || (renewpass.length() < 6)) {
                    Toast.makeText(context, "Password harus 6 Digit", Toast.LENGTH_SHORT).show();
                } else if (!nerepass.equals(nepass)) {
                    Toast.makeText(context, "Konfirmasi Password harus sama dengan password anda dan harus 6 digit.", Toast.LENGTH_SHORT).show();

                } else {

                    // The change is keyed by the stored mobile number. The dialog closes at once,
                    // and the outcome is shown later by the task's toast.
                    prosesedtPass(sesi.getMobile(), newpass.getText().toString());
                    dialognewpas.cancel();

                }
            }
        });
        dialognewpas.show();
        dialognewpas.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);


    }

    /**
     * Reuses the new_password layout as a single-field gate by hiding the confirmation wrapper and
     * replacing the title. A correct entry opens the editor chosen by ids.
     */
    private void currentPassword(final String ids) {
        final Dialog dialognewpas = new Dialog(context);
        dialognewpas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialognewpas.setContentView(R.layout.new_password);
        final EditText oripass = (EditText) dialognewpas.findViewById(R.id.edt_newpass);
        final TextInputLayout confPass = (TextInputLayout) dialognewpas.findViewById(R.id.confirm_password_ed_wrapper);
        final TextView savecurpass = (TextView) dialognewpas.findViewById(R.id.tv_ok_newpass);
        TextView judulpass = (TextView) dialognewpas.findViewById(R.id.judul_pass);

        judulpass.setText("Untuk keamanan transaksi, mohon masukkan 6 digit PIN Password yang anda gunakan.");
        confPass.setVisibility(View.GONE);

        savecurpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The gate dialog is closed before the check, so a wrong entry opens a fresh gate
                // dialog through the recursive call rather than keeping this one.
                dialognewpas.cancel();

                String pass = oripass.getText().toString();

                // The entry is compared with the password held in the session, not checked by the
                // server.
                if (pass.equals(sesi.getPassword())) {

                        if (ids == "4") {
                            edtPassword();
                        } else if (ids == "3") {
                            edtdialog("email",sesi.getEmail());
                        } else if (ids == "2") {
                            edtMobile("", sesi.getMobile());
                        } else {
                            edtdialog("name", sesi.getName());
                        }

                } else {

                    Toast.makeText(context, "Password yang anda masukkan salah.", Toast.LENGTH_SHORT).show();
                    currentPassword(ids);

                }
            }
        });
        dialognewpas.show();
        dialognewpas.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

    }


    /**
     * Posts the mobile number, the MD5 of the new password, and a security code to
     * profile_change_password_json. On "Y", the session and the password field are updated. Any
     * other result text is shown as a toast. After a network or JSON error, hasil stays empty, so
     * the toast is empty.
     */
    public void prosesedtPass(final String corenumber, final String corepassword){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String hasil = "";
            JSONObject code_customer;
            private ProgressDialog dialogg;

            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
            final String strDate = mdformat.format(calendar.getTime());

            /**
             * These field initializers run when the task is constructed on the UI thread. The code
             * is the MD5 of the mobile number, then "267", then today's date in yyyyMMdd form.
             */
            final String securitycode = MainActivity.md5(corenumber+"267"+strDate);
            /**
             * Only the hash of the password is sent. The plain value corepassword is what gets
             * stored in the session on success.
             */
            final String passwordmd5 = MainActivity.md5(corepassword);


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(DetailProfile.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected void onPostExecute(String result) {

                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                if (hasil.equals("Y")) {
                    sesi.setPassword(corepassword);
                    spassword.setText(sesi.getPassword());
                    Toast.makeText(context,"Data berhasil dirubah.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,hasil, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(result);

            }

            @Override
            protected String doInBackground(String... arg0) {

                final List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("mobile", corenumber));
                form.add(new BasicNameValuePair("password", passwordmd5));
                form.add(new BasicNameValuePair("securitycode", securitycode));

                try{

                    HttpParams param = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(param, 5000);
                    HttpConnectionParams.setSoTimeout(param, 5000);
                    HttpClient http = new DefaultHttpClient(param);
                    HttpPost request = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/profile_change_password_json?");
                    request.setEntity(new UrlEncodedFormEntity(form));
                    HttpResponse response = http.execute(request);
                    HttpEntity entity = response.getEntity();

                    String result = EntityUtils.toString(entity);

                    JSONObject jObject  = new JSONObject(result);
                    JSONArray data = jObject.getJSONArray("data");

                    code_customer = data.getJSONObject(0);

                    hasil = code_customer.getString("result");

                } catch (IOException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }

                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }
                return "oke";
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    public void setPhotoProfile(String mName) {

        // The photo URL is built from the base URL, the session username and ".jpg?". Both memory
        // and disk caching are skipped, so a newly uploaded photo is fetched again rather than
        // served stale. The user drawable is shown while loading and if the load fails.
        String imgurl = SessionMgr.global_urlscx + "/ws_scx/card/member/"+sesi.getUsername()+".jpg?";
        Glide.with(this).load(imgurl)

                .apply(new RequestOptions().placeholder(R.drawable.user).error(R.drawable.user))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profimg);



    }

    /**
     * Lets the user choose the camera or the gallery as the source of the profile photo.
     */
    private void showPictureDialog() {

        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        // The dialog cannot be dismissed by touching outside it or pressing back, so only its
        // three buttons close it.
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);
        TextView okButton = dialogMobile
                .findViewById(R.id.btn_ok);
        TextView noButton = dialogMobile
                .findViewById(R.id.btn_no);

        TextView cancelButton = dialogMobile
                .findViewById(R.id.btn_cancel);

        TextView txtTitle = dialogMobile
                .findViewById(R.id.header_id);

        txtTitle.setText("");

        // The shared yes/no layout is relabelled so that its OK button means Camera and its No
        // button means Gallery.
        okButton.setText("Camera");
        noButton.setText("Gallery");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();

                if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_DENIED){
                    // The cast works because context is this activity. If permission is granted
                    // later, onRequestPermissionsResult resumes the camera path through request
                    // code 201.
                    ActivityCompat.requestPermissions((DetailProfile) context, new String[]{android.Manifest.permission.CAMERA}, 201);
                }
                else
                {
                    takePhotoFromCamera();
                }

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();

                if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){
                    // The gallery path needs READ_EXTERNAL_STORAGE. Request code 1 is resumed in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions((DetailProfile) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }else{
                    choosePhotoFromGallary();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();
            }
        });

        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length > 0 check skips interrupted requests, which return empty arrays. Each request
        // asks for one permission, so any other array size throws. A denial does nothing, and the
        // user has to tap again.
        if(requestCode==201 && grantResults.length > 0){
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting  permission.");
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhotoFromCamera();
            }
        }
        if(requestCode==1 && grantResults.length > 0){
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting  permission.");
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhotoFromGallary();
            }
        }

    }

    public void choosePhotoFromGallary() {

        // ACTION_PICK on external images returns a content URI in the result data, which is
        // handled under the GALLERY code.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {

        // Checks the camera permission again, because onRequestPermissionsResult and the dialog
        // both lead here.
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 201);
        }
        else
        {
            // Below KitKat, the camera returns only a small thumbnail in its extras. From KitKat
            // on, dispatchTakePictureIntent makes the camera write a full-size file.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA);
            } else {
                dispatchTakePictureIntent();

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture returns before any decoding or upload.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        } else if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();

                try {

                    Bitmap bitmap = null;

                    // Resolves the content URI to a file path through the MediaStore DATA column,
                    // then decodes the whole file. A null cursor or a missing column throws, and
                    // the outer catch only prints it.
                    String[] imageProjection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(contentURI, imageProjection, null, null, null);
                    cursor.moveToFirst();
                    int indexImage = cursor.getColumnIndex(imageProjection[0]);
                    String imageFilePath = cursor.getString(indexImage);
                    cursor.close();

                    bitmap = BitmapFactory.decodeFile(imageFilePath);

                    ExifInterface ei = null;

                    try {
                        // Get the exif data
                        File imgFile = new File(imageFilePath);
                        ei = new ExifInterface(imgFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // We get orientation from the ExifInterface
                    int orientation = ExifInterface.ORIENTATION_NORMAL;
                    if (ei != null) {
                        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                    }

                    // We check the orientation of the image and according to that we will rotate
                    // it to portrait mode
                    switch (orientation) {
                        // Only the three pure rotations are corrected. Mirrored and other EXIF
                        // values leave the bitmap unchanged.
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = rotateBitmap(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = rotateBitmap(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = rotateBitmap(bitmap, 270);
                            break;
                    }

                    // BitmapFactory.decodeFile returns null for a file it cannot decode, and that
                    // case shows the "Invalid image file." toast.
                    if (bitmap != null) {

                        // Shows the picked image at once; saveImage then uploads it and shows the
                        // scaled version.
                        Glide.with(this).asBitmap().load(bitmap).apply(RequestOptions.skipMemoryCacheOf(true)) .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profimg);

                        saveImage(bitmap);

                    } else {
                        Toast.makeText(context, "Invalid image file.", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        } else if (requestCode == CAMERA) {
            try {

                // Above KitKat, the full-size capture is read from the path that createImageFile
                // stored, then downsampled and rotated by getCorrectlyOrientedImage.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    File imgFile = new  File(SessionMgr.photopath);

                    Bitmap photo = getCorrectlyOrientedImage(context, Uri.fromFile(imgFile));

                    Glide.with(this).asBitmap().load(photo).apply(RequestOptions.skipMemoryCacheOf(true)) .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profimg);
                    saveImage(photo);
                } else {
                    // Otherwise the thumbnail Bitmap is taken from the "data" extra. Missing
                    // extras throw, and the catch below only prints it.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");

                    Glide.with(this).asBitmap().load(photo).apply(RequestOptions.skipMemoryCacheOf(true)) .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profimg);

                    saveImage(photo);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns a new rotated bitmap with filtering on. For 90 and 270 degrees, width and height
     * swap: a 400x300 image becomes 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap original, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Scales the image to a width of 300, uploads it as the profile photo,
     * removes the temporary camera file and shows the result.
     *
     * @param myBitmap
     */

    public void saveImage(Bitmap myBitmap) {


        // Height follows the aspect ratio at a fixed width of 300. For example, 1200x1600 gives a
        // ratio of 0.75 and a height of 400, while 1600x1200 gives about 1.333 and a height of
        // 225.
        float aspectRatio = myBitmap.getWidth() / (float) myBitmap.getHeight();
        int width = 300;
        int height = (int) (width / aspectRatio);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitmap, width, height, true);

        // JPEG quality 50 keeps the payload small before Base64. Base64.DEFAULT inserts line
        // breaks into the encoded text.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream.toByteArray();

        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        // Starts the asynchronous upload with the current session fields. The deletion and the
        // Glide display below run before the server replies.
        editProfile(sesi.getUsername(), sesi.getName(), sesi.getMobile(), sesi.getEmail(), encodedImage);

        // Removes the camera temp file whose path createImageFile stored, if it exists.
        File _file = new File(SessionMgr.photopath);
        if (_file.exists())
        {
            _file.delete();
        }

        Glide.with(this).asBitmap().load(byteArray).apply(RequestOptions.skipMemoryCacheOf(true)) .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profimg);

    }



    /**
     * Single-field editor. title picks which argument of editProfile receives the typed text, and
     * every other argument keeps its session value. No request is sent when the text equals the
     * stored name.
     */
    private void edtdialog(final String title, final String val) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edtform);
        final EditText edt = dialog.findViewById(R.id.et_edit);
        TextView tvtitle = (TextView) dialog.findViewById(R.id.tv_titleedt);
        TextView editbtn = dialog.findViewById(R.id.tv_btn_edit);

        tvtitle.setText("Mohon masukkan " + title + " anda.");
        edt.setText(val);

        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String text = edt.getText().toString();

                if(text.equals(sesi.getName())) {
                    dialog.cancel();

                } else {

                    // Only "name" and "email" send a request. Any other title only closes the
                    // dialog.
                    switch (title) {

                        case "name":
                            editProfile(sesi.getUsername(), text, sesi.getMobile(),sesi.getEmail(), "");
                            break;

                        case "email":
                            editProfile(sesi.getUsername(), sesi.getName(),sesi.getMobile(),text, "");
                            break;


                    }
                    dialog.cancel();


                }

            }

        });


        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);



    }

    /**
     * Posts the card number, name, phone, email, photo (Base64 or empty) and a security code to
     * profile_change_lite_json. The reply is read from data[0].result. On "Y", the session name
     * and email and all three text views are refreshed. Otherwise the reply text is toasted, and
     * it is empty after a network or JSON error.
     */
    public void editProfile(final String cardno, final String nama, final String phone, final String email, final String photo) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String hasil = "";
            JSONObject code_customer;
            private ProgressDialog dialogg;

            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
            final String strDate = mdformat.format(calendar.getTime());

            /**
             * Built like the password code, but keyed by the card number (the session username)
             * instead of the mobile number: the MD5 of the card number, then "267", then the
             * yyyyMMdd date.
             */
            final String securitycode = MainActivity.md5(cardno+"267"+strDate);


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(DetailProfile.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected void onPostExecute(String result) {

                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                if (hasil.equals("Y")) {

                    status = "Y";

                    // Only name and email are written back to the session. The phone sent is not
                    // stored here, so the mobile view keeps the stored number.
                    sesi.setName(nama);
                    sesi.setEmail(email);
                    uname.setText(sesi.getName());
                    mails.setText(sesi.getEmail());
                    mobile.setText(sesi.getMobile());

                    Toast.makeText(context,"Data berhasil dirubah", Toast.LENGTH_SHORT).show();


                } else {

                    status = "N";

                    Toast.makeText(context,hasil, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(result);

            }

            @Override
            protected String doInBackground(String... arg0) {

                final List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("cardno", cardno));
                form.add(new BasicNameValuePair("nama", nama));
                form.add(new BasicNameValuePair("phone", phone));
                form.add(new BasicNameValuePair("email", email));
                form.add(new BasicNameValuePair("photo", photo));
                form.add(new BasicNameValuePair("securitycode", securitycode));


                try{

                    HttpParams param = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(param, 5000);
                    HttpConnectionParams.setSoTimeout(param, 5000);
                    HttpClient http = new DefaultHttpClient(param);
                    HttpPost request = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/profile_change_lite_json?");
                    request.setEntity(new UrlEncodedFormEntity(form));
                    HttpResponse response = http.execute(request);
                    HttpEntity entity = response.getEntity();

                    String result = EntityUtils.toString(entity);

                    JSONObject jObject  = new JSONObject(result);
                    JSONArray data = jObject.getJSONArray("data");

                    code_customer = data.getJSONObject(0);

                    hasil = code_customer.getString("result");

                } catch (IOException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }

                return "oke";

            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Takes a View, matching the signature that an android:onClick attribute requires. It opens
     * the same RewardHistory screen as the evhis field, but with isreward set to "Y".
     */
    public void RhClick(View view) {

        SessionMgr.isreward = "Y";
        startActivity(new Intent(getApplicationContext(), RewardHistory.class));
    }

    public void postingHistory(View view) {
        startActivity(new Intent(getApplicationContext(),PostingHistory.class));
    }

    public void tnc(View view) {

        // Sets a session page key before opening the screen; FAQ below uses "faqscx" in the same
        // way.
        sesi.setPage("tncscx");
        startActivity(new Intent(getApplicationContext(),TNC.class));

    }

    public void faq(View view) {
        sesi.setPage("faqscx");
        Intent intc = new Intent(DetailProfile.this, FAQ.class);
        startActivity(intc);

    }

    /**
     * Starts a full-size capture only if some app can handle ACTION_IMAGE_CAPTURE. If
     * createImageFile fails, the error text is toasted and no camera is started. A
     * SecurityException is only printed.
     */
    private void dispatchTakePictureIntent() {


        try {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(DetailProfile.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException. With EXTRA_OUTPUT set, the
                    // camera writes into the file rather than returning a thumbnail.
                    Uri photoURI = FileProvider.getUriForFile(this, "cny.sency.com.senayancity.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    startActivityForResult(takePictureIntent, CAMERA);
                }
            }

        } catch(SecurityException e) {
            System.out.println("catch e status user>>"+e);
        }
    }


    /**
     * Creates an empty .jpg in the app-specific Pictures folder, named with "JPEG_", a timestamp
     * and the random suffix that createTempFile adds.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        SessionMgr.photopath = image.getAbsolutePath();
        return image;
    }


    /**
     * Decodes in two passes. The first reads only the bounds, so the whole image is not loaded.
     * The width and height are swapped for 90 and 270 degree rotations before the size check. The
     * stream is then reopened for the real decode, and the result is rotated by the detected
     * angle.
     */
    public static  Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getImageRotation(context, photoUri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        // inSampleSize is the larger ratio to 2048, truncated to an int. A 6000x4000 image gives
        // 2.93, so 2 is used and the decode is 3000x2000. A 3000x4000 image gives 1.95, so 1 is
        // used and it is decoded at full size. BitmapFactory rounds any other value down to a
        // power of two.
        if (rotatedWidth > 2048 || rotatedHeight > 2048) {
            float widthRatio = ((float) rotatedWidth) / 2048;
            float heightRatio = ((float) rotatedHeight) / 2048;
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0, we have to do a rotation.
         */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Treats the URI path as a file path, which matches the file URI passed from onActivityResult.
     * An undefined EXIF orientation falls back to MediaStore, and an IOException leaves 0.
     */
    public static int getImageRotation(Context context, Uri imageUri) {
        int rotation = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                rotation = getRotationFromMediaStore(context, imageUri);
            } else {
                rotation = exifToDegrees(orientation);
            }
        } catch (IOException e) {
        }
        return rotation;
    }

    /**
     * Maps the three rotation tags to degrees. Normal, undefined and mirrored tags all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

    /**
     * Reads the MediaStore orientation column of the first row. A null cursor gives 0.
     */
    public static int getRotationFromMediaStore(Context context, Uri imageUri)
    {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
        if (cursor == null) {
            return 0;
        }

        cursor.moveToFirst();

        int orientationColumnIndex = cursor.getColumnIndex(columns[1]);
        return cursor.getInt(orientationColumnIndex);
    }

    /**
     * Has the same View signature as the other click handlers and opens the same photo picker as
     * tapping the image.
     */
    public void edit(View view) {
        showPictureDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens on the local "prof-event-name" action while the activity is alive. The matching
        // unregister happens in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("prof-event-name"));
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();

    }


    /**
     * On any matching broadcast, the four text fields are refreshed from the session. The
     * "profile" extra is only logged and does not change what is shown.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            uname.setText(sesi.getName());
            mobile.setText(sesi.getMobile());
            mails.setText(sesi.getEmail());
            spassword.setText(sesi.getPassword());


            // Get extra data included in the Intent
            String message = intent.getStringExtra("profile");
            Log.d("receiver", "Got message: " + message);
        }
    };
}

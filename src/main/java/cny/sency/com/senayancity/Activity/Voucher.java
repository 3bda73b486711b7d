/*
 * Runs the voucher screen: a two-page tab pager, a bottom navigation bar with an unread badge, and
 * an options-menu action that redeems a voucher by QR scan or by a typed 10-character code.
 * onCreate stores a daily security code in the session and starts checkDomain, which in the
 * background chooses the web service host and stores it in SessionMgr.global_urlscx. GetRedeem
 * later posts the card number, security code and voucher code to that host, and request reads the
 * reply. The shared preference "mytab" records which page to open across relaunches: a successful
 * redeem sets it to 1 and relaunches this activity, and leaving for Directory resets it to 0.
 */
package cny.sency.com.senayancity.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;
import cny.sency.com.senayancity.voucherTab.myTab;
import cny.sency.com.senayancity.voucherTab.redeemTab;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public class Voucher extends AppCompatActivity {

    private static final String TAG = "Voucher";
    /**
     * Final reference to this activity so the anonymous listeners and the local AsyncTask classes
     * can use it to build dialogs and intents.
     */
    final Context context = this;
    /**
     * Set by request: the last line of the most recent reply body.
     */
    String upload_ket = "";
    /**
     * Set by request: the full text of the most recent reply body.
     */
    String upload_status1 = "";
    /**
     * Badge view inflated into the fourth bottom-bar item in onCreate; notificationCount is its
     * count label.
     */
    View badge;
    TextView notificationCount;
    BottomNavigationMenuView bottomNavigationMenuView;
    public SessionManager sesi;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Preferences file "MyPrefs" holding the "mytab" page choice; GetRedeem's task reassigns both
     * this field and editor before writing.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Hex-encodes the MD5 digest of the text's bytes in the platform default charset. BigInteger
     * with signum 1 treats the 16 bytes as unsigned, and toString(16) drops leading zeros, so the
     * loop pads the result back to 32 characters. For example, a digest whose first byte is 0x0a
     * yields only 31 hex digits and gets one '0' prepended. NoSuchAlgorithmException is rethrown
     * as an unchecked exception.
     */
    public static String getMd5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            String value = new BigInteger(1, array).toString(16);
            while (value.length() < 32) {
                value = "0" + value;
            }
            return value;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        sesi = new SessionManager(context);
        // Resets the shared static statusreserve field each time this activity is created.
        SessionMgr.statusreserve = "";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The two listeners link both ways: swiping the pager moves the tab indicator, and tapping
        // a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // A missing value or "0" opens page 0 (redeemTab), and any other stored value opens page 1
        // (myTab). This is how a successful redeem lands on the second page after GetRedeem
        // relaunches the screen.
        String mytab = sharedPreferences.getString("mytab", "0");
        if ("0".equals(mytab)) {
            mViewPager.setCurrentItem(0, true);
        } else {
            mViewPager.setCurrentItem(1, true);
        }

        // With no logged-in username, the activity is finished and MainActivity is opened in its
        // place.
        if (sesi.getUsername().equals("")) {
            finish();
            SessionMgr.isHome = false;
            Intent iHome = new Intent(this, MainActivity.class);
            startActivity(iHome);
        }

        // The security code is the MD5 of the username, a fixed literal and today's date as eight
        // yyyyMMdd digits. It therefore changes when the calendar day changes, and it is
        // recomputed on every onCreate before GetRedeem sends it.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        String stringdate1 = sdf1.format(cal.getTime());
        String hashcode = MainActivity.md5(sesi.getUsername() + "267" + stringdate1);
        sesi.setSecurityCode(hashcode);

        sesi.getCardno();
        sesi.getSecurityCode();
        // Starts the host check in the background. global_urlscx is updated only when that task's
        // onPostExecute runs, so a redeem posted before then uses whatever value the field already
        // held.
        checkDomain();

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavView_Bar);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Checking index 2 marks this screen as the current one in the bar.
        bottomNavigationView.getMenu().getItem(2).setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.ic_center_focus:
                        intent = new Intent(Voucher.this, Notification.class);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.ic_backup:
                        intent = new Intent(Voucher.this, More.class);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.ic_android:
                        // Stores page 0 before leaving, so the next visit to this screen opens the
                        // first tab.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("mytab", "0");
                        editor.commit();
                        intent = new Intent(Voucher.this, Directory.class);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.ic_arrow:
                        finish();
                        SessionMgr.isHome = false;
                        intent = new Intent(Voucher.this, Home.class);
                        // CLEAR_TOP brings an existing Home instance forward and removes the
                        // activities stacked above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
                // Returning false tells the bar not to show the tapped item as selected; each
                // handled case leaves this screen anyway.
                return false;
            }
        });
        // The bar's first child is its menu view, and its child 3 is the fourth item, which
        // receives the unread-count badge.
        bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(3);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;
        badge = LayoutInflater.from(this)
                .inflate(R.layout.layout_news_badge, bottomNavigationMenuView, false);
        itemView.addView(badge);
        notificationCount = (TextView) badge.findViewById(R.id.notifications_badge);
        // The count comes from the static SessionMgr.unread; a value of zero or less hides the
        // badge entirely.
        if (SessionMgr.unread>0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(Integer.toString(SessionMgr.unread));
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Drawable.setTint exists only from API 21, so older devices keep the icon's own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menu.getItem(0).getIcon().setTint(Color.WHITE);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens the redeem chooser dialog rather than a settings screen.
        if (id == R.id.action_settings) {
            showdialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable dialog with three choices: scan a QR code, type a code, or cancel.
     * Both redeem paths first clear the four SessionMgr voucher fields, so values left by an
     * earlier scan do not carry over into the new one.
     */
    private void showdialog() {
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);

        TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
        TextView btn_no = (TextView) dialogMobile.findViewById(R.id.btn_no);
        TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
        TextView header_id = (TextView) dialogMobile.findViewById(R.id.header_id);
        header_id.setText("Input Kode Voucher atau scan QR Code.");
        btn_ok.setText("QR Code");
        btn_no.setText("Voucher Code");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                SessionMgr.namatenant = "";
                SessionMgr.kdtenat  = "";
                SessionMgr.barcodetext= "";
                SessionMgr.namavoucher = "";
                // Camera permission is checked at click time. When it is denied, the request uses
                // code 201, and onRequestPermissionsResult opens the scanner once the user grants
                // it, so the scanner is started from two places.
                int permissionCheck = ContextCompat.checkSelfPermission(Voucher.this.context,
                        Manifest.permission.CAMERA);
                if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(Voucher.this,
                            new String[]{Manifest.permission.CAMERA}, 201);
                } else {
                    // The application context is not an Activity, so starting an activity from it
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(getApplicationContext(), ScannedBarcodeActivity.class);
                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);

                }
            }
            });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                SessionMgr.namatenant = "";
                SessionMgr.kdtenat  = "";
                SessionMgr.barcodetext= "";
                SessionMgr.namavoucher = "";
                writecode();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });
        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 201, the camera request from showdialog, is handled. A grant for the single
        // requested permission opens the scanner, and a denial opens nothing.
        switch (requestCode) {
            case 201: {
                if(permissions.length == 1 &&
                        grantResults.length == 1){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Intent intent = new Intent(getApplicationContext(), ScannedBarcodeActivity.class);
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                }
                else if (grantResults.length > 0) {
                    throw new RuntimeException("Error on requesting  permission.");
                }
            }
        }
    }

    /**
     * Prompts for a typed voucher code. The LengthFilter stops input at 10 characters and the
     * click check rejects anything shorter, so only exactly 10 characters reach GetRedeem. For
     * example, a 7-character entry closes this dialog, shows a toast and opens a fresh dialog
     * through a new call to writecode.
     */
    public void writecode(){
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_voucher_qty);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);
        final EditText edt_qty = (EditText) dialogMobile.findViewById(R.id.edt_qty);
        TextView tv_titleedt = (TextView) dialogMobile.findViewById(R.id.tv_titleedt);
        TextView tv_btn_edit = (TextView) dialogMobile.findViewById(R.id.tv_btn_edit);
        TextView tv_btn_cancel = (TextView) dialogMobile.findViewById(R.id.tv_btn_cancel);
        tv_titleedt.setText("Masukkan Kode Voucher.");
        edt_qty.setInputType(InputType.TYPE_CLASS_TEXT);
        edt_qty.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        tv_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kdvoucher = edt_qty.getText().toString();
                if (kdvoucher.length() != 10) {
                    dialogMobile.cancel();
                    Toast.makeText(Voucher.this.getApplicationContext(), "Kode Voucher harus 10 digit. ", Toast.LENGTH_SHORT).show();
                    writecode();
                } else {
                    dialogMobile.cancel();
                        // The card number and the security code computed in onCreate come from the
                        // session; klasifikasi is always sent as "0" for typed codes.
                        GetRedeem(sesi.getCardno(),sesi.getSecurityCode(),"0",kdvoucher);
                }
            }
        });
        tv_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.dismiss();
            }
        });
        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Posts a redeem request on an AsyncTask while a non-cancelable progress dialog blocks the
     * screen. doInBackground stores the reply body, or an exception's text, in status_upload.
     * onPostExecute decides the outcome only from status_upload and ignores the returned string.
     */
    public void GetRedeem(final String cardno, final String securitycode, final String klasifikasi
            , final String vouchercode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String status_upload, dataLoad;
            private ProgressDialog dialogg;

            @Override
            protected void onPreExecute() {
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> list = new LinkedList<NameValuePair>();
                    list.add(new BasicNameValuePair("cardno", cardno));
                    list.add(new BasicNameValuePair("securitycode", securitycode));
                    list.add(new BasicNameValuePair("klasifikasi", klasifikasi));
                    list.add(new BasicNameValuePair("vouchercode", vouchercode));
                    URLEncodedUtils.format(list, "utf-8");
                    // The host part comes from SessionMgr.global_urlscx as set by checkDomain. The
                    // parameters travel in a url-encoded form body, not in the query string.
                    String str_url = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_insert_mob?";

                    HttpParams httpParameters = new BasicHttpParams();
                    // Allows 3 s to connect and 5 s waiting for data. A timeout lands in the
                    // IOException branch, and its text becomes status_upload.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(str_url);
                    httpPost.setEntity(new UrlEncodedFormEntity(list));
                    HttpResponse response = httpClient.execute(httpPost);
                    response.getEntity();
                    status_upload = request(response);
                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                    status_upload = e.toString();
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }
                return "Successfully redeem";
            }

            @Override
            protected void onPostExecute(String result) {
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                if (status_upload != null) {
                    // The character at index 75 of the reply is read as the success flag. A reply
                    // of 75 characters or fewer gives an empty string and falls to the message
                    // branch. For example, a body whose 76th character is 'Y' counts as redeemed.
                    String sresult = status_upload.length() > 75 ? status_upload.substring(75,76) : "";
                    if (sresult.equals("Y")) {
                        Toast.makeText(Voucher.this.getApplicationContext(), "Successfully Redeem.", Toast.LENGTH_LONG).show();
                        // Stores page 1 and starts a new Voucher so the relaunched screen opens on
                        // myTab; onCreate reads this preference, not the "mytab" extra.
                        sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        editor.putString("mytab", "1");
                        editor.commit();

                        Intent intent = new Intent(context, Voucher.class);
                        intent.putExtra("mytab",1);
                        context.startActivity(intent);
                    } else {
                        // a reply shorter than the service's envelope ("Error", an exception's text) is shown whole
                        String smsg = status_upload.length() > 75 ? status_upload.substring(75) : status_upload;
                        // Removes the closing XML tag so the toast shows only the message text.
                        smsg = smsg.replace("</string>","");
                        Toast.makeText(Voucher.this.getApplicationContext(), smsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Reads the whole response body line by line and appends "\n" after each line, so a body
     * without a trailing newline gains one. It also sets the shared fields: upload_ket keeps only
     * the last line and upload_status1 keeps the full text. Any read failure returns the literal
     * "Error", which GetRedeem then shows as its message.
     */
    public String request(HttpResponse response) {
        String result = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line+"\n");
                upload_ket = line;
            }
            in.close();
            result = str.toString();
            upload_status1 = result;
        } catch (Exception ex) {
            result = "Error";
        }
        return result;
    }

    /**
     * Probes the first host's server_check_json endpoint to choose the service host for later
     * calls. It expects JSON shaped like {"data":[{"result":...}]}. Any non-empty result selects
     * the first host. An empty result, a network error, an empty data array or malformed JSON
     * leaves str_status empty, which selects the fallback host.
     */
    public void checkDomain() {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String str_status = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!str_status.isEmpty()) {
                    SessionMgr.global_urlscx = "http://primary.mall.example";
                } else {
                    SessionMgr.global_urlscx = "http://secondary.mall.example";
                }
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // The 5 s timeouts bound how long the fallback decision can take when the
                    // first host does not answer.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpost = new HttpPost("http://primary.mall.example/ws_scx/sc_scx.asmx/server_check_json");
                    HttpResponse response = httpClient.execute(httpost);
                    HttpEntity entity = response.getEntity();
                    String jsonStr = EntityUtils.toString(entity);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject jo = jsonArray.getJSONObject(0);
                    str_status = jo.getString("result");
                } catch (IOException | JSONException e) {
                    str_status = "";
                }
                return "oke";
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Fragments need a public no-argument constructor so the system can recreate them; the
         * section number arrives through newInstance instead.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Arguments set through setArguments are restored when the fragment is recreated,
            // unlike constructor parameters.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // getArguments() is non-null only when the fragment was built through newInstance.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * Maps pager positions to fragments: 0 to redeemTab and 1 to myTab. getItem returns null for
     * any other position, and the fixed count of 2 keeps the pager from asking for one.
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                    return new redeemTab();
                case 1:
                    return new myTab();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}

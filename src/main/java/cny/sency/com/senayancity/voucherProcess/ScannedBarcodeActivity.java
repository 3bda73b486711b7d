/*
 * Reads one barcode from the camera preview and routes on its text: web links open in a browser,
 * some codes open other screens after the text is stored in shared SessionMgr fields, and any
 * other code is posted to a redeem web service whose reply decides whether the voucher screen
 * opens. Each onResume builds a fresh detector and camera source, and either the surface callback
 * or the permission result starts the camera. The detector's processor saves the first hit in
 * intentData, stops the camera and releases the detector, and its release callback then does the
 * routing. GetRedeem runs the request off the main thread and reacts to the reply text on it.
 */
package cny.sency.com.senayancity.voucherProcess;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.Calendar.CalendarActivity;
import cny.sency.com.senayancity.IntroFragment;
import cny.sency.com.senayancity.Mom.Mom;
import cny.sency.com.senayancity.Optional.Optional1;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * Scans a QR code with the camera and acts on its content.
 */
public class ScannedBarcodeActivity extends AppCompatActivity {

    private static final String TAG = "BarcodeMain";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final int RC_BARCODE_CAPTURE = 9001;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Holds the text of the first barcode read; starting empty keeps the processor's release
     * callback from routing anything before a scan.
     */
    String intentData = "";
    TextView txtBarcodeValue;
    SurfaceView surfaceView;
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Application context set in initialiseDetectorsAndSources; starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK, which each intent started through it sets.
     */
    Context mContext;
    public SessionManager sesi;
    private final AppCompatActivity activity = this;
    final Context context = this;
    /**
     * Container view id whose content the intro fragment replaces.
     */
    private final int FRAME = R.id.activity_main_frame;
    /**
     * Filled by request(): upload_ket gets the last line of the reply, upload_status1 the whole
     * reply text.
     */
    String upload_ket = "";
    String upload_status1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        sesi = new SessionManager(context);
        // Only the intro fragment is shown at create; the scanner itself is built later, in
        // onResume.
        showIntroFragment();
        initViews();
    }

    public void showIntroFragment(){
        getSupportFragmentManager().beginTransaction().replace(FRAME, IntroFragment.newInstance(this)).commit();
    }

    private void initViews() {
        txtBarcodeValue = (TextView) findViewById(R.id.txtBarcodeValue);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    }

    /**
     * Runs on every onResume, since onPause releases the camera source; each call creates a new
     * detector and camera source for the same surface.
     */
    private void initialiseDetectorsAndSources() {

        mContext = getApplicationContext();
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // Asks for a 1920x1080 preview with autofocus; the camera source picks the closest size
        // the device supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        // The camera starts when the surface exists and the CAMERA permission is already
        // granted. Otherwise the permission is requested, and onRequestPermissionsResult starts it
        // once the user grants it.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    {
                        if (cameraSource != null) {
                            cameraSource.start(surfaceView.getHolder());
                        }
                    } else {
                        ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
                    // Start failures are only printed, so the preview stays blank and no barcode
                    // is read.
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {


            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the preview when the surface goes away; onPause also releases the camera
                // source.
                cameraSource.stop();

            }
        });

        // Routing happens in release(), not in receiveDetections, so it runs once the detector has
        // been shut down after a hit.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Nothing is routed until receiveDetections has stored a value.
                if(intentData!=null && intentData !="") {

                    // The HTTP test reads four characters, so text of three or fewer, such as
                    // "R01", takes the else branch at the end, which shows a toast and closes the
                    // screen.
                    if (intentData.length() > 3 ) {
                        if (intentData.substring(0, 4).toUpperCase().equals("HTTP")) {
                            Intent browse = new Intent(Intent.ACTION_VIEW);
                            browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            browse.setData(Uri.parse(intentData));
                            ScannedBarcodeActivity.this.startActivity(browse);
                            finish();
                        } else {

                            // The fixed code R001, or any code while SessionMgr.statusreserve is
                            // "Y", goes to Mom with the scanned text in SessionMgr.qrmom.
                            if (intentData.equals("R001") || SessionMgr.statusreserve.equals("Y")) {
                                SessionMgr.qrmom = intentData;

                                Intent intent = new Intent(mContext, Mom.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                finish();
                            } else {
                                // This branch is chosen by SessionMgr.barcodetext, not by the
                                // scanned text; with two or more characters there, the scan is
                                // read as a tenant code.
                                if (SessionMgr.barcodetext.length() > 1) {
                                    // Example: "T01-Shop_A" gives kdtenat "T01" and namatenant
                                    // "Shop A"; parts after the second are ignored, and text
                                    // without a dash is rejected.
                                    String[] elements = intentData.split("-");
                                    if (elements.length > 1) {

                                        SessionMgr.namatenant = elements[1].replace("_", " ");
                                        SessionMgr.kdtenat = elements[0];

                                        Intent intent = new Intent(mContext, usevoucher.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);

                                        finish();
                                    } else {
                                        Toast.makeText(mContext, "QR Code tidak valid", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    // A leading # opens Optional1 and a leading * opens
                                    // CalendarActivity, both with the whole text, prefix included,
                                    // in SessionMgr.kdevent.
                                    if (intentData.substring(0,1).equals("#")){
                                        SessionMgr.kdevent = intentData;

                                        Intent intent = new Intent(mContext, Optional1.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);

                                        finish();

                                    }else if (intentData.substring(0,1).equals("*")){
                                        SessionMgr.kdevent = intentData;

                                        Intent intent = new Intent(mContext, CalendarActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);

                                        finish();

                                    } else {

                                        // Any other code is redeemed with the session's card
                                        // number and security code and classification "0"; this
                                        // branch does not finish, so the activity stays open until
                                        // the reply arrives.
                                        GetRedeem(sesi.getCardno(), sesi.getSecurityCode(), "0", intentData);
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "QR Code tidak valid", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // receiveDetections runs on the detector's thread, so the result is handed to the
                // UI thread through the text view's post.
                if (barcodes.size() != 0  && barcodes!=null) {

                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {
                                // Only the first detected barcode is used. Stopping the camera and
                                // releasing the detector ends scanning, and releasing the detector
                                // also releases its processor, which triggers the routing in
                                // release() above.
                                intentData = barcodes.valueAt(0).displayValue;

                                cameraSource.stop();
                                barcodeDetector.release();


                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera and detector resources are freed here; onResume builds new ones, so scanning
        // restarts when the activity returns.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseDetectorsAndSources();
    }

    /**
     * The surface already exists when the user grants the camera, so surfaceCreated doesn't run
     * again. The result arrives before onResume builds a new camera source, hence the post.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code starts the camera; a denial leaves the preview blank.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraSource.start(surfaceView.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts the four values as a form and shows the outcome on the main thread; the local task
     * reads them through the captured final parameters.
     */
    public void GetRedeem(final String cardno, final String securitycode, final String klasifikasi, final String vouchercode) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private SwipeRefreshLayout swipeView;
            private ProgressDialog dialogg;
            String status_upload;

            @Override
            protected void onPreExecute() {
                // The dialog is not cancelable, so the user waits until onPostExecute dismisses
                // it.
                dialogg = new ProgressDialog(ScannedBarcodeActivity.this);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected String doInBackground(String... params) {
                try {

                    List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValuePairs.add(new BasicNameValuePair("klasifikasi", klasifikasi));
                    nameValuePairs.add(new BasicNameValuePair("vouchercode", vouchercode));
                    String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

                    // A trailing "?" is added to the service path; the form values travel in the
                    // POST body, not the query.
                    String upload_url = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_insert_mob"+ "?";

                    HttpClient httpclient;
                    HttpPost httppost;

                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 3000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    // Create a new HttpClient and Post Header
                    httpclient = new DefaultHttpClient(httpParameters);
                    httppost = new HttpPost(upload_url);

                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        // Execute HTTP Post Request
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();

                        // status_upload holds the raw response text. On a failure it holds the
                        // exception text instead.
                        status_upload = request(response);

                    } catch (ClientProtocolException e) {
                        System.out.println("catch >>" + e);
                        status_upload = e.toString();
                    } catch (IOException e) {
                        System.out.println("catch e status user>>" + e.toString());
                        status_upload = e.toString();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }

                // The returned text is constant and onPostExecute ignores it; the outcome comes
                // from status_upload, which AsyncTask makes visible on the main thread.
                return "Successfully redeem";
            }

            @Override
            protected void onPostExecute(String result) {
                // Close progress dialog

                if (activity != null && !activity.isFinishing()) {

                    if (dialogg != null && dialogg.isShowing())
                        dialogg.dismiss();

                }

                // This second check also covers a finishing activity, where the block above is
                // skipped, so the dialog is dismissed either way.
                if (dialogg != null && dialogg.isShowing())
                    dialogg.dismiss();

                // The service replies in XML; the status flag is character 75
                if (status_upload != null) {
                    // Example: a reply whose character at index 75 is "Y" counts as success; a
                    // reply of 75 characters or fewer never does.
                    if (status_upload.length() > 75 && status_upload.substring(75, 76).equals("Y")) {
                        Toast.makeText(context, "Redeem Voucher berhasil.", Toast.LENGTH_LONG).show();
                        onBackPressed();

                        // mytab is saved as "1" with commit, which writes synchronously before
                        // Voucher starts, and is also passed as an int extra.
                        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        editor.putString("mytab", "1");
                        editor.commit();
                        // Below Android N the start adds FLAG_ACTIVITY_NEW_TASK; from N on,
                        // Voucher is started from the activity without it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Intent intent = new Intent(context, Voucher.class);
                            intent.putExtra("mytab", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, Voucher.class);
                            intent.putExtra("mytab", 1);
                            context.startActivity(intent);
                        }

                        ScannedBarcodeActivity.this.finish();
                    } else {
                        finish();
                        // On failure, everything from index 75 onward is shown with the closing
                        // string tag removed. An exception message longer than 75 characters also
                        // ends up here; a shorter reply ("Error", an exception's text) is shown whole.
                        String message = status_upload.length() > 75 ? status_upload.substring(75) : status_upload;
                        Toast.makeText(context, message.replace("</string>", ""), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Reads the whole entity body line by line and appends a newline to each, so a non-empty
     * result ends with one; any exception returns "Error" instead of partial text.
     */
    public String request(HttpResponse response) {
        String result = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line + "\n");
                // Overwritten on each line, so it ends holding the last one; an empty body leaves
                // it unchanged.
                upload_ket = line;
            }
            in.close();
            result = str.toString();
            // On an exception this line is skipped and upload_status1 keeps its earlier value.
            upload_status1 = result;
        } catch (Exception e) {
            result = "Error";
        }
        return result;
    }

}

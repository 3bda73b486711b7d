/*
 * Scans a barcode or QR code with the camera and looks the scanned value up on a parking web
 * service. onCreate loads the layout, shows IntroFragment in the frame and finds the views. Each
 * onResume builds a new BarcodeDetector and CameraSource, and onPause releases the camera. When a
 * code is seen, receiveDetections stores its value on the UI thread and shuts the detector down.
 * That makes the processor's release() choose a lookup: getlocation when SessionMgr.searchloc is
 * "N", otherwise searchlocation from the scanned value to the stored parking location. Both
 * lookups POST in an AsyncTask, finish this activity and open DetailParking with the result.
 */
package cny.sency.com.senayancity.handler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cny.sency.com.senayancity.DatabaseHelper;
import cny.sency.com.senayancity.DetailParking;
import cny.sency.com.senayancity.IntroFragment;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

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

public class ScanParkingActivity extends AppCompatActivity {
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "BarcodeMain";
    /**
     * Container view whose content showIntroFragment replaces with IntroFragment.
     */
    private final int FRAME = R.id.activity_main_frame;
    /**
     * Request code sent with the camera permission request in surfaceCreated.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    // Whether the preview surface exists; it outlives a pause such as the permission prompt.
    boolean surfaceReady;
    /**
     * Holds the value of the scanned code; it keeps its initial empty value until the first
     * detection, so a detector shutdown before any scan starts no request.
     */
    String intentData = "";
    /**
     * Supplies the stored parking location as the search destination and receives the location
     * code found by getlocation.
     */
    public SessionManager sesi;
    private DatabaseHelper databaseHelper;
    final Context context = this;
    /**
     * Application context set when the detectors are built; the toasts use it because they can
     * appear after this activity has finished.
     */
    Context mContext;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        sesi = new SessionManager(context);
        databaseHelper = new DatabaseHelper(this);
        showIntroFragment();
        initViews();


    }


    /**
     * Uses replace, so calling it again swaps out whatever fragment FRAME currently shows.
     */
    public void showIntroFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAME, IntroFragment.newInstance(this))
                .commit();
    }


    /**
     * Only looks up the views; the camera is attached to surfaceView later, from onResume.
     */
    private void initViews() {
        txtBarcodeValue = (TextView) findViewById(R.id.txtBarcodeValue);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);


    }


    /**
     * Called from every onResume, so each resume creates a fresh detector and camera source and
     * adds another callback to the same surface holder.
     */
    private void initialiseDetectorsAndSources() {
        mContext = getApplicationContext();


        // ALL_FORMATS lets any supported one- or two-dimensional barcode reach the processor, not
        // only QR codes.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS).build();


        // The camera feeds its frames to barcodeDetector; 1920x1080 is a requested preview size,
        // and the camera source uses the closest size the device supports, with autofocus on.
        cameraSource = new CameraSource.Builder(this, barcodeDetector).setRequestedPreviewSize(1920, 1080).setAutoFocusEnabled(true).build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                try {
                    // The camera can start only once the surface exists and permission is granted.
                    // If permission is missing, the system is asked for it and no preview starts
                    // this time; onResume starts it once it is granted.
                    if (ActivityCompat.checkSelfPermission(ScanParkingActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScanParkingActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing surfaceReady stops onResume from starting the camera on a surface that
                // no longer exists.
                surfaceReady = false;
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Runs when the detector shuts down: after a scan through
                // barcodeDetector.release(), and also when onPause calls cameraSource.release(),
                // which releases the underlying detector too.
                if (intentData != null && intentData!="") {

                    // A one-character value such as "7" is treated as unreadable: a toast is shown
                    // and the activity closes without any request.
                    if (intentData.length()>1){
                        // Any value other than "N" sends the scanned code as origin and
                        // sesi.getParkingLoc() as destination; getlocation stores the codes it
                        // finds through setParkingLoc.
                        if (SessionMgr.searchloc.equals("N")){
                            getlocation(intentData);
                        }else{
                            searchlocation(intentData,sesi.getParkingLoc());
                        }



                    }else{

                        Toast.makeText(mContext, "Unknown QRcode", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }


            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called on the detector's worker thread for each processed frame; only frames
                // with at least one code are acted on.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {

                    // Posting to a view moves the work onto the UI thread, where intentData and
                    // the camera are changed.
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {


                            // Only the first detected code is used when several are in the frame.
                            intentData = barcodes.valueAt(0).displayValue;

                            // Stopping the camera ends the frames, and releasing the detector
                            // triggers release() above, which starts the lookup.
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
        // Releasing the camera source also frees its detector, so onResume must rebuild both
        // before the camera can run again.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt here rather than in onCreate because onPause released the previous camera source
        // and detector.
        initialiseDetectorsAndSources();
        // A surface that outlived the pause (e.g. behind the permission prompt) is not created
        // again, so the new camera starts on it here.
        if (surfaceReady && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up the scanned location code on the server. On success, the last entry of the response
     * array becomes a PARKING row such as "Kode Lokasi : B2\r\n\r\nLevel 2 lift", and its code is
     * saved in sesi. An empty array or a failed request leaves keterangan empty, and the user sees
     * "Lokasi tidak ditemukan." instead.
     */
    public void getlocation(String kdlokasi) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject kode_lokasi;
            /**
             * Stays empty unless parsing succeeds; onPostExecute treats empty as not found.
             */
            String keterangan = "";


            private ProgressDialog dialogg;

            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("kdlokasi", kdlokasi));

                try {

                    HttpParams httpParameters = new BasicHttpParams();
                    // Connecting and reading each wait at most 5000 ms; a timeout is an
                    // IOException and ends as not found.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    // The code travels as the form field kdlokasi in the POST body; the base
                    // address comes from SessionMgr.global_urlscx.
                    HttpPost httppost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/get_parking_location_json?");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    String responseString = EntityUtils.toString(entity);
                    JSONObject jsonResponse = new JSONObject(responseString);

                    JSONArray kode_lokasiObject = jsonResponse.getJSONArray("response");
                    // getJSONObject(0) throws JSONException for an empty array, as getJSONArray
                    // does for a missing "response" key, so either case skips the loop and keeps
                    // keterangan empty.
                    kode_lokasi = kode_lokasiObject.getJSONObject(0);


                    if (response != null) {
                        // Each entry overwrites keterangan and the saved parking code, so with
                        // several entries the last one wins.
                        for (int i = 0; i < kode_lokasiObject.length(); i++) {
                            JSONObject kodelok = kode_lokasiObject.getJSONObject(i);
                            keterangan = "Kode Lokasi : "+kodelok.getString("kdlokasi")+"\r\n\r\n"+kodelok.getString("keterangan");
                            sesi.setParkingLoc(kodelok.getString("kdlokasi"));

                        }

                    } else {
                        keterangan = "";
                    }

                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }

                // The return value is unused; results reach onPostExecute through the task's
                // fields.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if ((dialogg != null) && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // finish() only schedules the close, so the rest still runs; DetailParking is
                // started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
                finish();
                if (!keterangan.equals("")) {
                    // Clearing PARKING before the insert leaves only the latest result in that
                    // table.
                    databaseHelper.deleteTable("PARKING");
                    databaseHelper.addparking(keterangan,"");


                    Intent iha = new Intent(getApplicationContext(), DetailParking.class);
                    iha.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(iha);

                } else {
                    Toast.makeText(mContext, "Lokasi tidak ditemukan.", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog needs the activity context, so it is created here on the UI thread
                // before the request starts.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();


            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // execute() takes no arguments; doInBackground reads the captured kdlokasi parameter
        // instead.
        sendPostReqAsyncTask.execute();
    }

    /**
     * Sends the origin and destination codes to the search service and hands its keterangan text
     * and image to DetailParking through SessionMgr.searchresult and SessionMgr.searchimage.
     * Unlike getlocation, this opens DetailParking even when nothing is found, with an empty
     * searchresult after the toast.
     */
    public void searchlocation(String origin, String destination) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject kode_lokasi;
            String keterangan = "";

            private ProgressDialog dialogg;

            @Override
            protected String doInBackground(String... strings) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("origin", origin));
                // Both values go as form fields in one POST body, in the order origin then
                // destination.
                nameValuePairs.add(new BasicNameValuePair("destination", destination));

                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/search_parking_location_json?");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    String responseString = EntityUtils.toString(entity);
                    JSONObject jsonResponse = new JSONObject(responseString);

                    JSONArray kode_lokasiObject = jsonResponse.getJSONArray("response");
                    kode_lokasi = kode_lokasiObject.getJSONObject(0);


                    if (response != null) {
                        for (int i = 0; i < kode_lokasiObject.length(); i++) {
                            JSONObject kodelok = kode_lokasiObject.getJSONObject(i);
                            // The last entry wins for both keterangan and SessionMgr.searchimage;
                            // if the request or parsing fails, searchimage is not reset here and
                            // keeps its previous value.
                            keterangan = kodelok.getString("keterangan");
                            SessionMgr.searchimage = kodelok.getString("image");

                        }

                    } else {
                        SessionMgr.searchimage = "";
                        keterangan = "";
                    }

                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }
                // The return value is unused; onPostExecute reads keterangan from the task's
                // field.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if ((dialogg != null) && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                finish();
                if (!keterangan.equals("")) {
                    // The result is passed through static SessionMgr fields rather than intent
                    // extras.
                    SessionMgr.searchresult = keterangan;


                    Intent iha = new Intent(getApplicationContext(), DetailParking.class);
                    iha.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(iha);

                } else {
                    Toast.makeText(mContext, "Lokasi tidak ditemukan.", Toast.LENGTH_SHORT).show();
                    // Clearing searchresult keeps a result from an earlier search from remaining
                    // in SessionMgr.
                    SessionMgr.searchresult = "";
                    Intent iha = new Intent(getApplicationContext(), DetailParking.class);
                    iha.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(iha);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created on the UI thread with the activity context, as in getlocation.
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();


            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // The origin and destination parameters are captured by the task, so execute() passes
        // nothing.
        sendPostReqAsyncTask.execute();
    }


}

/*
 * Scans a code with the camera and, if it equals the expected code in SessionMgr, posts it to a
 * web service with the session's card number, security code and game id. onResume builds a fresh
 * detector and camera each time, and the surface callback starts the camera. The first detection
 * stores its value in intentData, stops the camera and releases the detector, and the processor's
 * release() then checks the value and calls getQR. The reply message lands in pesan: an empty one
 * opens ColorSwitch, and anything else is shown in a dialog whose OK button closes the activity.
 */
package cny.sency.com.senayancity.games;

import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cny.sency.com.senayancity.IntroFragment;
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

public class QRCodeActivity extends AppCompatActivity {

    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    // Whether the preview surface exists; it outlives a pause such as the permission prompt.
    boolean surfaceReady;
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    /**
     * Holds the first scanned value; the detection callback writes it on the main thread and the
     * processor's release() reads it.
     */
    String intentData = "";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String TAG = "BarcodeMain";
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Holds the message from the web service or the text of an exception; empty after a request
     * means success.
     */
    String pesan = "";
    /**
     * Starts as the activity but is replaced by the application context once the detectors are set
     * up, and is later used to start the next activity.
     */
    Context mContext = this;
    final Context context = this;
    public SessionManager sesi;
    /**
     * Container view that holds the intro fragment.
     */
    private final int FRAME = R.id.activity_main_frame;
    String upload_ket = "";
    String upload_status1 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        sesi = new SessionManager(context);

        // The intro fragment is placed before the views are looked up; the camera itself waits for
        // onResume.
        showIntroFragment();

        initViews();
    }

    public void showIntroFragment() {
        // replace() swaps out whatever the frame holds, so a repeat call does not stack fragments.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAME, IntroFragment.newInstance(this))
                .commit();
    }

    private void initViews() {
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
    }

    /**
     * Builds a new detector and camera source; it is called from each onResume because onPause
     * releases the previous camera, which cannot be restarted.
     */
    private void initialiseDetectorsAndSources() {

        mContext = getApplicationContext();


        // ALL_FORMATS accepts any barcode type, so non-QR codes are read too and left to the value
        // check in release().
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The preview size is only a request; CameraSource picks the closest size the camera
        // supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true) //you should add this feature
                .build();


        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceReady = true;

                try {
                    // The camera can start only once the surface exists and the permission is
                    // held, and both are true at this point.
                    if (ActivityCompat.checkSelfPermission(QRCodeActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        // If permission is missing, the preview stays off until it is granted;
                        // onResume then starts the camera.
                        ActivityCompat.requestPermissions(QRCodeActivity.this, new
                                String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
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
                surfaceReady = false;
                // The camera must stop before its surface goes away; if the surface comes back,
                // surfaceCreated starts the camera again.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release()
            {
                // Runs when the detector is released, which the detection callback below does
                // after the first read; only then is the stored value checked.
                if (intentData != null && intentData != "") {

                    String barcode_str = intentData;
                    // The scanned text must equal SessionMgr.qrcode exactly; any other code shows
                    // a fixed message, and its OK button ends the activity.
                    if(SessionMgr.qrcode.equals(barcode_str))
                    {
                        // The card number and security code come from the saved session, and the
                        // game id comes from SessionMgr.
                        getQR(sesi.getCardno(),sesi.getSecurityCode(),SessionMgr.idgames,barcode_str);
                    }
                    else
                    {
                        showDialog("QR Code tidak valid");
                    }
                }
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections)
            {
                // Detections arrive on a detector thread, not on the main thread.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                if (barcodes.size() != 0 && barcodes != null) {

                    // Posting runs the update on the main thread. Only the first barcode is kept,
                    // and stopping the camera and releasing the detector end the scan, so
                    // release() above handles that one value.
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {
                            intentData = barcodes.valueAt(0).displayValue;

                            cameraSource.stop();
                            barcodeDetector.release();
                        }
                    });

                }
            }
        });

    }

    /**
     * Reuses the yes/no layout with only the OK button visible. Back and outside touches cannot
     * dismiss it, and OK closes it and finishes the activity, so every message ends this screen.
     */
    public void showDialog(String pesan)
    {
        final Dialog dialogMobile = new Dialog(QRCodeActivity.this);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);

        TextView btnYes = (TextView) dialogMobile.findViewById(R.id.btn_ok);
        TextView btnNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
        TextView btnCancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
        TextView header = (TextView) dialogMobile.findViewById(R.id.header_id);
        btnCancel.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);
        btnYes.setText("OK");

        header.setText(pesan);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                finish();

            }
        });


        dialogMobile.show();
        // Gives the dialog window the rounded background in place of the default frame.
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releasing frees the camera for other apps; a released source cannot be reused, which is
        // why onResume builds a new one.
        cameraSource.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        initialiseDetectorsAndSources();
        // A surface that outlived the pause (e.g. behind the permission prompt) is not created
        // again, so the new camera starts on it here.
        if (surfaceReady && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the POST on an AsyncTask so the network work stays off the main thread; the outcome
     * travels through the pesan field, not the task's return value.
     */
    public void getQR(final String cardno,final String sc,final String idgames,final String qrcode)
    {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String>
        {
            JSONObject code_customer;
            private ProgressDialog dialogg;

            @Override
            protected String doInBackground(String... params)
            {

                List<NameValuePair> paramss = new ArrayList<NameValuePair>();

                paramss.add(new BasicNameValuePair("cardno",cardno));
                paramss.add(new BasicNameValuePair("securitycode",sc));
                paramss.add(new BasicNameValuePair("idgames",idgames));
                paramss.add(new BasicNameValuePair("qrcode",qrcode));

                try
                {

                    // Both timeouts are 5000 ms, so a stalled connect or a stalled read ends in an
                    // IOException after about five seconds.
                    HttpParams httpParams = new BasicHttpParams();// HTTP Parametrelerini ayarla
                    int connectionTimeout =  5000;
                    int socketTimeout = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
                    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
                    HttpClient httpClient = new DefaultHttpClient(httpParams);
                    // The endpoint is the base URL in SessionMgr.global_urlscx plus a fixed
                    // service path, and the parameters go in the form-encoded body.
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/games_scan_qrcode_json?");


                    httpPost.setEntity(new UrlEncodedFormEntity(paramss));
                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity httpEntity = response.getEntity();

                    String responseText = EntityUtils.toString(httpEntity);

                    // The reply must be an object holding a "response" array, such as
                    // {"response":[{"pesan":""}]}.
                    JSONObject jo = new JSONObject(responseText);
                    JSONArray data = jo.getJSONArray("response");
                    // getJSONObject(0) throws JSONException on an empty array, so an empty reply
                    // is shown as a failure.
                    code_customer = data.getJSONObject(0);

                    if (response != null) {
                        // Each entry overwrites pesan, so when there are several entries the last
                        // message wins; in the example above pesan stays empty, which counts as
                        // success.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            pesan = c.getString("pesan");
                        }
                    } else
                    {
                        pesan = "";
                    }
                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    // Network and parse errors put the exception text in pesan, so the user sees
                    // it in the dialog.
                    pesan = e.toString();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                    pesan = e.toString();
                }

                // The return value is not used; onPostExecute reads the result from pesan.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                //dismiss dialog when done
                super.onPostExecute(result);
                // Closes the progress dialog from onPreExecute before any further screen is shown.
                if (dialogg != null) {
                    if (dialogg.isShowing()) {
                        dialogg.dismiss();

                    }
                }

                if (!pesan.equals(""))
                {
                    showDialog(pesan);
                }
                else
                {
                    // mContext is the application context by now, and starting an activity from a
                    // non-activity context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP also closes
                    // activities above an existing ColorSwitch.
                    Intent i = new Intent(mContext, ColorSwitch.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // show dialog
                dialogg = new ProgressDialog(QRCodeActivity.this);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();

        sendPostReqAsyncTask.execute();
    }


    /**
     * Reads the response body line by line into one string, adding a newline after each line. For
     * example, the body "a\nb" gives "a\nb\n", upload_ket keeps the last line "b" and
     * upload_status1 gets the whole text. Any exception returns "Error".
     */
    public String request(HttpResponse response)
    {
        String result = "";
        try
        {
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
                upload_ket = line;
            }

            inputStream.close();
            result = sb.toString();

            upload_status1 = result;

        }
        catch (Exception e)
        {
            result = "Error";
        }
        return result;
    }

}

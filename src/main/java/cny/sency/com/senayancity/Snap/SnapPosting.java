/*
 * Collects a shopping receipt and posts it to the SCX web service. Photos come from the system
 * camera into a temporary file, are shrunk to JPEG bytes in onActivityResult and appended to the
 * shared static list SessionMgr.snapImages2, which showPhotos renders and postSnap encodes.
 * ImagePopupSnap is opened after every shot and on every thumbnail tap through
 * SessionMgr.tempsnap, and answers by local broadcast, so the list and tempsnap are state shared
 * by both screens. A successful post clears the list, broadcasts "custom-event-name" and finishes.
 */
package cny.sency.com.senayancity.Snap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cny.sency.com.senayancity.Parking;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a shopping receipt: up to five photos taken with the camera (each previewed in
 * ImagePopupSnap to keep or retake, kept in SessionMgr.snapImages2), the tenant and the amount.
 * After a successful post Snaplist reloads its counts.
 */
public class SnapPosting extends AppCompatActivity {
    /**
     * Request code for the runtime camera permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 201;
    /**
     * Request code for the camera intent; onActivityResult ignores results with any other code.
     */
    private static final int CAMERA = 1;

    /**
     * The activity itself, final so the anonymous listeners and the async task can reach it.
     */
    final Context context = this;
    public SessionManager sesi;
    EditText tenant, amount;
    LinearLayout photos;
    Button backprof, takepict, send;

    // ImagePopupSnap answers with "custom-event-snap" after Save, Retake or back. Retake has
    // removed the photo from snapImages2, so the camera opens again.
    private final BroadcastReceiver mSnapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPhotos();
            // snapImages2 holds byte arrays, and arrays compare by identity, so this asks whether
            // that exact photo object is still kept: after Save it is, after Retake it is not and
            // the camera reopens.
            if (!SessionMgr.snapImages2.contains(SessionMgr.tempsnap)) {
                takePicture();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_posting);
        sesi = new SessionManager(context);
        // The list is static and outlives the activity, so it is emptied here so that each visit
        // starts with no photos.
        SessionMgr.snapImages2.clear();

        tenant = (EditText) findViewById(R.id.edt_tenant);
        amount = (EditText) findViewById(R.id.edt_amount);
        photos = (LinearLayout) findViewById(R.id.photos_id);

        backprof = (Button) findViewById(R.id.backprof);
        backprof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        takepict = (Button) findViewById(R.id.takepict);
        takepict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five is the cap because postSnap sends exactly the fields img1 to img5.
                if (SessionMgr.snapImages2.size() >= 5) {
                    Toast.makeText(context, "Maksimal 5 foto.", Toast.LENGTH_SHORT).show();
                } else {
                    takePicture();
                }
            }
        });

        send = (Button) findViewById(R.id.send_id);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order photo, tenant, amount, and only the first one that fails
                // is reported.
                if (SessionMgr.snapImages2.isEmpty()) {
                    Toast.makeText(context, "Mohon foto struk belanja anda.", Toast.LENGTH_SHORT).show();
                } else if (tenant.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, "Nama tenant tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                } else if (amount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, "Jumlah belanja tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                } else {
                    // Card number and security code come from the stored session; tenant and
                    // amount are sent trimmed, as plain strings.
                    postSnap(sesi.getCardno(), sesi.getSecurityCode(), tenant.getText().toString().trim(), amount.getText().toString().trim());
                }
            }
        });

        // Registered for the activity's whole life and removed in onDestroy, so ImagePopupSnap's
        // answers arrive even while this screen is paused behind it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSnapReceiver,
                new IntentFilter("custom-event-snap"));
    }

    /** One thumbnail per kept photo; a tap previews it again (keep or retake). */
    private void showPhotos() {
        // The row is rebuilt from scratch on each call, so after an add or a removal it mirrors
        // snapImages2.
        photos.removeAllViews();
        // 96 dp in pixels: at density 2.0 this is 192 px, and the right margin size / 12 is 16 px
        // (8 dp).
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (final byte[] img : SessionMgr.snapImages2) {
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, size / 12, 0);
            image.setLayoutParams(lp);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tempsnap points at this very array, so ImagePopupSnap and the receiver's
                    // identity check both work on the same photo.
                    SessionMgr.tempsnap = img;
                    startActivity(new Intent(context, ImagePopupSnap.class));
                }
            });
            photos.addView(image);
            Glide.with(context).asBitmap().load(img).into(image);
        }
    }

    private void takePicture() {
        // Without the permission, the request dialog is shown and the camera opens only from
        // onRequestPermissionsResult once access is granted; a refusal does nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        } else {
            dispatchTakePictureIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent();
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take pictures, the click does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // createTempFile adds its own unique part to the name, so two shots in the same
                // second still get separate files.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                // onActivityResult reads the photo back from this path.
                SessionMgr.photopath = photoFile.getAbsolutePath();
                // The authority must match the FileProvider declared for the app, otherwise
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "cny.sency.com.senayancity.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The grant flags let the camera app write the full-size picture to the content
                // URI.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, CAMERA);
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot adds nothing; the list and thumbnails stay as they were.
        if (requestCode != CAMERA || resultCode != RESULT_OK) {
            return;
        }
        try {
            // Turned upright, scaled to 1000 px wide and stored as JPEG quality 50, as Parking does.
            File imgFile = new File(SessionMgr.photopath);
            Bitmap bitmap = Parking.getCorrectlyOrientedImage(context, Uri.fromFile(imgFile));
            // The height keeps the photo's proportions: a 3000 x 4000 portrait gives aspekt 0.75
            // and a 1000 x 1333 result (1333.33 truncated).
            float aspekt = (float) bitmap.getWidth() / bitmap.getHeight();
            Bitmap sbm = Bitmap.createScaledBitmap(bitmap, 1000, (int) (1000 / aspekt), true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            sbm.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            // Only the compressed bytes are kept; the full-size file is removed once it has been
            // read.
            imgFile.delete();

            // The new photo becomes tempsnap before ImagePopupSnap opens, so the preview shows it
            // and a Retake removes exactly this entry.
            SessionMgr.tempsnap = stream.toByteArray();
            SessionMgr.snapImages2.add(SessionMgr.tempsnap);
            showPhotos();
            startActivity(new Intent(context, ImagePopupSnap.class));
        } catch (Exception e) {
            // Any failure while reading or scaling drops the shot without a message; only the
            // stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Sends the receipt: tenant, amount and the photos as img1..img5 (Base64 JPEG, "" when absent).
     * The reply {"data":[{"result":"Y"}]} means it was received; any other result is shown.
     */
    public void postSnap(final String nocard, final String securitycode, final String trade, final String total) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String hasil = "";
            private ProgressDialog dialogg;

            @Override
            protected void onPreExecute() {
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params1) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("nocard", nocard));
                params.add(new BasicNameValuePair("securitycode", securitycode));
                params.add(new BasicNameValuePair("trade", trade));
                params.add(new BasicNameValuePair("amount", total));
                // There are always five image fields: with two photos, img1 and img2 carry Base64
                // JPEG and img3 to img5 are empty strings.
                for (int i = 0; i < 5; i++) {
                    params.add(new BasicNameValuePair("img" + (i + 1), i < SessionMgr.snapImages2.size()
                            ? Base64.encodeToString(SessionMgr.snapImages2.get(i), Base64.DEFAULT) : ""));
                }

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // A form-encoded POST to the host in SessionMgr.global_urlscx; the reply is
                    // parsed as JSON.
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/posting_insert_json?");
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    JSONObject jsonResponse = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                    JSONArray jdata = jsonResponse.getJSONArray("data");
                    // Only the first element's result is read; an empty data array throws and ends
                    // in the catch.
                    hasil = jdata.getJSONObject(0).getString("result");
                } catch (Exception e) {
                    // Network, reply and JSON errors all leave hasil as "", which onPostExecute
                    // reports as a generic failure.
                    Log.e("SnapPosting", e.toString());
                }
                return hasil;
            }

            @Override
            protected void onPostExecute(String result) {
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }
                // hasil holds the same value that doInBackground returned as result.
                if (hasil.equals("Y")) {
                    Toast.makeText(context, "Struk anda berhasil dikirim.", Toast.LENGTH_SHORT).show();
                    // The list is cleared before finishing, so the next visit and any other reader
                    // of the static list start empty.
                    SessionMgr.snapImages2.clear();
                    Intent intent = new Intent("custom-event-name");
                    intent.putExtra("message", "posting");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    finish();
                } else {
                    // A result other than "Y" from the server is shown as it is; an empty one (no
                    // reply, or an error) gives a message asking to try again.
                    Toast.makeText(context, hasil.equals("") ? "Gagal terkirim, mohon dicoba kembali." : hasil, Toast.LENGTH_SHORT).show();
                }
            }
        }
        new SendPostReqAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration in onCreate, so LocalBroadcastManager no longer holds the
        // destroyed activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSnapReceiver);
        super.onDestroy();
    }
}

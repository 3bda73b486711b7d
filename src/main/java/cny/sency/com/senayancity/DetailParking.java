/*
 * Shows the user's saved parking spot as a photo, a note, or a location found through a web
 * search, and lets the user add, change or delete it. The static SessionMgr fields photo (Base64
 * JPEG), note, searchresult, searchimage and photopath are the shared state: cheking() reads them
 * at start-up to pick what the single action button does, and the capture, note and search paths
 * write them back. A photo goes dispatchTakePictureIntent → camera → onActivityResult →
 * getCorrectlyOrientedImage → saveImage, which stores it through DatabaseHelper together with the
 * note. A location search goes choosesearch → getlocation → chooseloc → searchlocation, and its
 * result replaces the note text and the image on screen.
 */
package cny.sency.com.senayancity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Map;
import cny.sency.com.senayancity.handler.ScanParkingActivity;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class DetailParking extends AppCompatActivity {

    Button back,notebtn;
    ImageView image;
    TextView note,delete,edittext;
    /**
     * Chosen action for notebtn: "note" opens the note dialog, "photo" starts the camera, and any
     * other value starts the location search. Set by cheking, writenote and saveImage; cheking
     * leaves it unset only on the path where notebtn is hidden (photo and note both present).
     */
    String doaction;
    private DatabaseHelper databaseHelper;
    final Context context = this;
    public SessionManager sesi;
    /**
     * Filled together by getlocation, so index i in this list pairs with index i in keterangan;
     * chooseloc relies on that pairing when a row is tapped.
     */
    ArrayList<String> locationid = new ArrayList<String>();
    ArrayList<String> keterangan = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_parking);

        back = (Button) findViewById(R.id.backprof);
        delete = findViewById(R.id.delete);
        edittext = findViewById(R.id.editnote);
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.getparking();
        image = findViewById(R.id.image_id);
        note =  findViewById(R.id.note_id);
        notebtn =  findViewById(R.id.inputnote_id);
        sesi = new SessionManager(context);
        // Must run after every view above is found, because it sets their text and visibility
        // straight away.
        cheking();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The flag is cleared before Home is started; CLEAR_TOP brings back an existing
                // Home instance in this task instead of stacking a new one above it.
                SessionMgr.isHome = false;
                Intent i = new Intent(DetailParking.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the note dialog prefilled with the current note so it can be edited
                // rather than retyped.
                writenote(SessionMgr.note);
            }
        });

        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // While a search result is showing, the note view holds that result rather than the
              // user's note, so tapping it only opens the editor when searchresult is empty.
              if(SessionMgr.searchresult.equals("")) {
                  writenote(SessionMgr.note);
              }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogMobile =new Dialog(context);
                dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMobile .setContentView(R.layout.dialog_yesno);
                final TextView ok_btn=(TextView)dialogMobile.findViewById(R.id.btn_ok);
                final TextView no_btn=(TextView)dialogMobile.findViewById(R.id.btn_no);
                final TextView cancel_btn=(TextView)dialogMobile.findViewById(R.id.btn_cancel);
                final TextView header_tx=(TextView)dialogMobile.findViewById(R.id.header_id);

                cancel_btn.setVisibility(View.GONE);
                header_tx.setText("Apakah anda akan menghapus informasi parkir anda dan mengulangnya kembali?");
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the PARKING table and then finishing closes this screen
                        // straight after the stored entry is removed; the SessionMgr fields are
                        // not touched here.
                        dialogMobile.cancel();
                        databaseHelper.deleteTable("PARKING");
                        finish();
                    }
                });
                no_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMobile.cancel();
                    }
                });
                dialogMobile.show();
                dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
            }
        });

        notebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(doaction.equals("note")){
                    writenote("");
                }else if(doaction.equals("photo")){
                    // Below KitKat the camera is started without EXTRA_OUTPUT, so onActivityResult
                    // has to read the small thumbnail from the "data" extra instead of a file.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(i, 1);

                    }else{
                        dispatchTakePictureIntent();
                    }
                }else{
                    // Clears any earlier result before the user picks a search source, so cheking
                    // and the note view do not show a stale location.
                    SessionMgr.searchresult = "";
                    choosesearch();
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Map.class);
                // The intent is started from the application context, not the activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                // non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });

    }

    /**
     * Offers three choices in a reused yes/no layout: ok opens the QR scanner, no fetches the
     * location list through getlocation, cancel just closes. Back and outside taps are disabled,
     * so one of the three buttons must be pressed.
     */
    void choosesearch(){
        final Dialog dialogMobile =new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile .setContentView(R.layout.dialog_yesno);
        dialogMobile .setCanceledOnTouchOutside(false);
        dialogMobile .setCancelable(false);
        final TextView ok_btn=(TextView)dialogMobile.findViewById(R.id.btn_ok);
        final TextView no_btn=(TextView)dialogMobile.findViewById(R.id.btn_no);
        final TextView cancel_btn=(TextView)dialogMobile.findViewById(R.id.btn_cancel);
        final TextView header_tx=(TextView)dialogMobile.findViewById(R.id.header_id);

        ok_btn.setText("Scan QR Code");
        no_btn.setText("Lihat dari daftar");
        header_tx.setText("Mohon pilih sumber pencarian.");
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                // searchloc is set to "Y" before the scanner starts, and this screen is finished
                // afterwards, so a later DetailParking is built fresh and cheking reads whatever
                // the scanner leaves in SessionMgr.
                SessionMgr.searchloc ="Y";
                SessionMgr.searchresult = "";
                Intent i1 = new Intent(context, ScanParkingActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i1);
                finish();
            }
        });
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                getlocation();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });
        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Launches the camera only when some app can handle ACTION_IMAGE_CAPTURE; otherwise nothing
     * happens. If the target file cannot be created, a toast shows the error and the camera is not
     * started. The file is shared through a FileProvider URI, whose authority string has to match
     * the provider declared for the app.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(takePictureIntent.resolveActivity(getPackageManager())!=null){
            File file =null;
            try{
                file = createImageFile();
            }catch (IOException ex){
                Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            }
            if(file !=null){
                Uri uri = FileProvider.getUriForFile(this, "cny.sency.com.senayancity.fileprovider",file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Builds a unique name such as "JPEG_yyyyMMdd_HHmmss_" plus random digits added by
     * createTempFile plus ".jpg" in the app's own external pictures folder. Its absolute path is
     * kept in SessionMgr.photopath because the camera result carries no file reference;
     * onActivityResult reads it and saveImage deletes the file afterwards.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File store_dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,".jpg",store_dir);
        SessionMgr.photopath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows a note editor that is not cancelable by back or outside taps, prefilled with edit and
     * limited to 200 characters. Saving an empty text closes the dialog, shows a toast and reopens
     * it with the original edit text; whitespace alone counts as non-empty. Saving replaces the
     * stored entry with the new note plus the current photo, updates SessionMgr.note and the note
     * view, then decides whether to offer a photo next.
     */
    private void writenote(final String edit){
        final Dialog dialogMobile =new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile .setContentView(R.layout.dialog_voucher_qty);
        dialogMobile .setCanceledOnTouchOutside(false);
        dialogMobile .setCancelable(false);
        final EditText code = (EditText) dialogMobile.findViewById(R.id.edt_qty);
        final TextView tx1=(TextView)dialogMobile.findViewById(R.id.tv_titleedt);
        final TextView ok_btn=(TextView)dialogMobile.findViewById(R.id.tv_btn_edit);
        final TextView cancel_btn=(TextView)dialogMobile.findViewById(R.id.tv_btn_cancel);
        tx1.setText("Masukkan catatan parkir anda.\r\n");
        code.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(200);
        code.setFilters(FilterArray);
        code.setSingleLine(false);
        // IME_FLAG_NO_ENTER_ACTION makes the keyboard's Enter key insert a line break instead of
        // acting as a done/next button, which the multi-line note needs.
        code.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        code.setText(edit);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_code = code.getText().toString();

                if(str_code.length()==0) {
                    dialogMobile.cancel();
                    Toast.makeText(getApplicationContext(), "Catatan tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                    // Recursion creates a brand-new dialog each time the input is empty; the
                    // closed one is not reused.
                    writenote(edit);
                }else{
                    dialogMobile.cancel();
                    // The table is cleared before adding so that only the row with the new note
                    // and the current SessionMgr.photo remains, keeping photo and note together in
                    // one entry.
                    databaseHelper.deleteTable("PARKING");
                    databaseHelper.addparking(str_code,SessionMgr.photo);
                    String newnote = "Notes :"+"\n\n"+str_code;
                    note.setText(newnote);
                    SessionMgr.note = str_code;

                    // An empty image view means neither a photo nor a search image has been
                    // loaded, so the button switches to the photo action; otherwise there is
                    // nothing left to add and it is hidden.
                    if(image.getDrawable() == null){
                        doaction="photo";
                        notebtn.setVisibility(View.VISIBLE);
                        notebtn.setText("TAKE A PICTURE");
                        edittext.setVisibility(View.VISIBLE);
                    }else{
                        notebtn.setVisibility(View.GONE);
                        edittext.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.dismiss();
            }
        });

        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Decides the screen state from SessionMgr. With a photo: it is shown, and the button offers a
     * note if the note is empty, else it is hidden. Without a photo: the button offers a picture,
     * unless the note contains "Kode Lokasi :" or a search result exists, in which case it offers
     * a location search. The last block then overrides the note text. Example: photo "", note
     * "abc", searchresult "" gives action "photo", button "TAKE A PICTURE" and text "Notes
     * :\n\nabc".
     */
    private void cheking(){
        if(!SessionMgr.photo.equals("")){
            // Base64.DEFAULT matches how saveImage encodes the JPEG, so the stored string decodes
            // back to the same bytes.
            byte[] decodedString = Base64.decode(SessionMgr.photo, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Glide.with(getApplicationContext()).asBitmap().load(decodedByte).into(image);

            if(SessionMgr.note.equals("")){
                doaction = "note";
                notebtn.setText("WRITE A NOTE");
                notebtn.setVisibility(View.VISIBLE);
                edittext.setVisibility(View.GONE);
            }else{
                String newvalue = "Notes :"+"\n\n"+SessionMgr.note;
                note.setText(newvalue);
                notebtn.setVisibility(View.GONE);
                edittext.setVisibility(View.VISIBLE);
            }
        }else{
            if(!SessionMgr.note.contains("Kode Lokasi :")){
                if(SessionMgr.searchresult.equals("")){
                    doaction="photo";
                    notebtn.setVisibility(View.VISIBLE);
                    notebtn.setText("TAKE A PICTURE");
                    edittext.setVisibility(View.VISIBLE);
                }else{
                    doaction="qrcode";
                    // This sets the raw result without the "Notes :" prefix; when the note is also
                    // non-empty, the block below replaces it with the prefixed form.
                    note.setText(SessionMgr.searchresult);
                    notebtn.setVisibility(View.VISIBLE);
                    notebtn.setText("SEARCH LOCATION");
                    edittext.setVisibility(View.VISIBLE);
                }
            }else{
                doaction="qrcode";
                notebtn.setVisibility(View.VISIBLE);
                notebtn.setText("SEARCH LOCATION");
                edittext.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the branch above on purpose, so its text and edit-button visibility win
        // whenever a note exists. A search result takes priority over the note, and the edit
        // button is hidden because a search result is not user-editable.
        if(!SessionMgr.note.equals("")) {
            if (SessionMgr.searchresult.equals("")) {
                String newnote = "Notes :" + "\n\n" + SessionMgr.note;
                note.setText(newnote);
                edittext.setVisibility(View.VISIBLE);
            }
            else {
                String newnote = "Notes :" + "\n\n" + SessionMgr.searchresult;
                note.setText(newnote);
                edittext.setVisibility(View.GONE);
                if(!SessionMgr.searchimage.equals("")){
                    Glide.with(getApplicationContext()).asBitmap().load(SessionMgr.searchimage).into(image);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        Bitmap thumbnail = null;
        if (resultCode == RESULT_CANCELED) {
            return;
        }else{

        try {
                // From KitKat on the full-size photo was written to SessionMgr.photopath by
                // dispatchTakePictureIntent. On older versions only the small thumbnail in the
                // "data" extra is available, matching the SDK check in the photo button handler.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                    File file = new File(SessionMgr.photopath);
                    // Only the bitmap is produced here; saveImage loads the saved bytes into the
                    // image view, so no separate Glide call is needed on this branch.
                    thumbnail = getCorrectlyOrientedImage(context, Uri.fromFile(file));
                    saveImage(thumbnail);
                }else{
                    Bundle extras = data.getExtras();
                    thumbnail = (Bitmap) extras.get("data");
                    Glide.with(this).asBitmap().load(thumbnail).into(image);
                    saveImage(thumbnail);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
      }
    }

    /**
     * Scales the photo to 1000 px wide while keeping its aspect ratio, compresses it to JPEG at
     * quality 50 and Base64-encodes it. Example: 3000×4000 gives aspRatio 0.75 and a new height of
     * 1000/0.75 = 1333 after truncation; a small thumbnail is scaled up to the same width. The
     * encoded image replaces the stored entry together with the current note and becomes
     * SessionMgr.photo, so cheking shows it on the next start.
     */
    public void saveImage(Bitmap photo){
        int orgwidth = photo.getWidth();
        int orgheigh = photo.getHeight();
        float aspRatio = (float) orgwidth/orgheigh;
        int newwidth     = 1000;
        int newheight    = (int) (newwidth / aspRatio);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(photo, newwidth, newheight, true).compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        String encimg = Base64.encodeToString(b, Base64.DEFAULT);
        databaseHelper.deleteTable("PARKING");
        databaseHelper.addparking(SessionMgr.note,encimg);
        SessionMgr.photo = encimg;
        // The full-size camera file is no longer needed once the compressed copy is stored, so it
        // is removed from app storage.
        File file = new File (SessionMgr.photopath);
        if (file.exists ()) file.delete ();

        Glide.with(getApplicationContext()).asBitmap().load(b).into(image);

        // With a note already present nothing is left to add; otherwise the button switches to the
        // note action.
        if(!SessionMgr.note.equals("")){
            notebtn.setVisibility(View.GONE);
        }else{
            notebtn.setVisibility(View.VISIBLE);
            doaction="note";
            notebtn.setText("WRITE A ANOTE");
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; Home is then started without the CLEAR_TOP flag that the
        // on-screen back button uses.
        super.onBackPressed();
        Intent mIntent = new Intent(this, Home.class);
        startActivity(mIntent);
    }

    /**
     * Reads the EXIF orientation from the URI's path, so it expects a file URI such as the one
     * built in onActivityResult. Any IOException while reading EXIF leaves the result at 0,
     * meaning no rotation.
     */
    public static int getImageRotation(Context context, Uri selectedImage) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(selectedImage.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // When EXIF has no orientation tag, the MediaStore orientation column is read
            // instead.
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                rotation = getRotationFromMediaStore(context, selectedImage);
            }
            else {
                rotation = exifToDegrees(orientation);
            }
        } catch (IOException e) {
            // ignore it
        }
        return rotation;
    }

    /**
     * Only the three pure rotations map to degrees; flipped, transposed or normal orientations all
     * give 0, so mirrored images are not corrected.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns 0 when the resolver gives no cursor; otherwise it reads the ORIENTATION column of
     * the first row, which already holds degrees.
     */
    public static int getRotationFromMediaStore(Context context, Uri imageUri) {
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor c = context.getContentResolver().query(imageUri, columns, null, null, null);
        if (c == null) {
            return 0;
        }

        c.moveToFirst();
        return c.getInt(c.getColumnIndex(columns[1]));
    }

    /**
     * Decodes in two passes. The first pass with inJustDecodeBounds reads only the dimensions,
     * which consumes the stream, so it is reopened for the real decode. Width and height are
     * swapped for 90° or 270° so the 2048 limit is checked against the final upright size. The
     * decoded bitmap is then rotated with a Matrix when needed.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int rotation = getImageRotation(context, photoUri);

        if (rotation == 90 || rotation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        }
        else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > 2048|| rotatedHeight > 2048) {
            float widthRatio = ((float) rotatedWidth) / ((float) 2048);
            float heightRatio = ((float) rotatedHeight) / ((float) 2048);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The ratio is truncated to an int, and BitmapFactory rounds inSampleSize down to a
            // power of two. Example: upright 3000×4000 gives ratios 1.46 and 1.95, so inSampleSize
            // 1 and no reduction; 5000×4000 gives 2.44, so 2 and 2500×2000, which can still exceed
            // 2048.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        }
        else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Fetches the list of parking spots in the background and then lets the user choose one.
     * onPreExecute runs on the UI thread and empties both lists before the request starts.
     * doInBackground posts an empty form with 5-second connect and read timeouts and appends each
     * entry's keterangan and kdlokasi. onPostExecute shows chooseloc if any entries arrived, or a
     * toast otherwise. AsyncTask guarantees the background writes to the lists are visible in
     * onPostExecute.
     */
    public void getlocation() {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            JSONObject kode_lokasi;

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/get_list_spot_parking_json?");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    String responseText = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(responseText);
                    JSONArray jsonMainNode = json.getJSONArray("response");
                    // An empty "response" array makes this throw JSONException before the loop
                    // runs, so the lists stay empty and the user gets the not-found toast.
                    kode_lokasi = jsonMainNode.getJSONObject(0);

                    if (response != null) {
                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject explrObject = jsonMainNode.getJSONObject(i);
                            keterangan.add(explrObject.getString("keterangan"));
                            locationid.add(explrObject.getString("kdlokasi"));
                        }
                    }
                    else{
                        keterangan.clear();
                        locationid.clear();
                    }

                } catch (IOException e) {
                    // Network and parse errors are only logged; the empty return value is ignored,
                    // and onPostExecute judges success solely by whether keterangan has entries.
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                if (keterangan.size() > 0) {
                    chooseloc(keterangan.size());
                } else {
                    Toast.makeText(context, "Lokasi tidak ditemukan.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                keterangan.clear();
                locationid.clear();
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }
        }
        new SendPostReqAsyncTask().execute();
    }

    /**
     * Builds the picker layout in code: a heading, one row per fetched location, then a Cancel
     * row. Each row's id and tag hold its index i, and tapping a row parses the tag back into i to
     * pick locationid.get(i) as the origin, with the session's parking location as the
     * destination. size must not exceed either list's length.
     */
    void chooseloc(int size){
        final Dialog dialogMobile =new Dialog(this,R.style.AppTheme_UserDialog);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setCancelable(false);
        dialogMobile.setCanceledOnTouchOutside(false);
        final LinearLayout lyalert = new LinearLayout(this);
        lyalert.setBackgroundColor(Color.parseColor("#313131"));
        lyalert.setGravity(Gravity.CENTER_HORIZONTAL);
        lyalert.setOrientation(LinearLayout.VERTICAL);
        // Used only as the parent for inflating the row template, so the rows get layout params of
        // the right type; attachToRoot is false, so nothing is added to the activity's own layout.
        LinearLayout linearLayout = findViewById(R.id.linearLayoutParent);
        // One LayoutParams object is shared by the heading and every row, so a margin change on it
        // affects all of them; each setMargins call here uses the same values.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView tv = new TextView(this);
        tv.setText("Mohon pilih lokasi anda. \r\n");
        tv.setTextColor(Color.parseColor("#AA7C51"));
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        params.setMargins(50, 20, 50, 20);
        tv.setLayoutParams(params);
        lyalert.addView(tv);

        final TextView[] myTextViews = new TextView[size];
        for (int i = 0; i < size; i++) {
            // create a new textview
            LayoutInflater inflater = getLayoutInflater();
            final View myLayout = inflater.inflate(R.layout.textview_template, linearLayout, false);
            myTextViews[i] = myLayout.findViewById(R.id.child_name);
            myTextViews[i].setText(keterangan.get(i));
            // Ids are set to the plain indices 0..size-1; clicks rely on the tag, not the id.
            myTextViews[i].setId(i);
            myTextViews[i].setTag(String.valueOf(i));
            myTextViews[i].setTextColor(Color.WHITE);
            myTextViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
            params.setMargins(50, 20, 50, 20);
            myTextViews[i].setLayoutParams(params);
            lyalert.addView(myTextViews[i]);

            myTextViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMobile.dismiss();
                    searchlocation(locationid.get(Integer.parseInt(view.getTag().toString())),sesi.getParkingLoc());
                }
            });
        }

        LayoutInflater clayinflater = getLayoutInflater();
        final View clayout = clayinflater.inflate(R.layout.textview_template, linearLayout, false);
        final TextView cancel = clayout.findViewById(R.id.child_name);
        cancel.setText("Cancel");
        cancel.setTextColor(Color.WHITE);
        cancel.setGravity(Gravity.CENTER_HORIZONTAL);
        params.setMargins(50, 20, 50, 20);
        cancel.setLayoutParams(params);
        lyalert.addView(cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.dismiss();
            }
        });

        dialogMobile.setContentView(lyalert);
        dialogMobile.show();
        // Uses the full screen width from system metrics minus 150 px, so the dialog leaves a
        // fixed pixel margin regardless of screen density.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = dialogMobile.getWindow();
        window.setLayout(width-150, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Posts origin and destination to the search endpoint in the background and shows the result.
     * onPreExecute clears searchresult and searchimage first, so a failed search never leaves an
     * earlier result behind. A non-empty keterangan becomes SessionMgr.searchresult, replaces the
     * note text with the "Notes :" prefix, hides the edit button and loads searchimage into the
     * image view; an empty one gives a not-found toast.
     */
    public void searchlocation(final String origin, final String destination) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            JSONObject kode_lokasi;
            String keterangan2 ="";

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("origin", origin));
                nameValuePairs.add(new BasicNameValuePair("destination", destination));
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/search_parking_location_json?");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    String responseText = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(responseText);
                    JSONArray jsonMainNode = json.getJSONArray("response");
                    kode_lokasi = jsonMainNode.getJSONObject(0);

                    if (response != null) {
                        // When the array has several entries each iteration overwrites the same
                        // two values, so the last entry's text and image are the ones used.
                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject explrObject = jsonMainNode.getJSONObject(i);
                            keterangan2 = explrObject.getString("keterangan");
                            // SessionMgr.searchimage is written from the background thread here
                            // and read on the UI thread in onPostExecute after the task finishes.
                            SessionMgr.searchimage = explrObject.getString("image");
                        }
                    }
                    else{
                        SessionMgr.searchimage = "";
                        keterangan2="";
                    }

                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }

                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
                if (dialogg != null && dialogg.isShowing()) {
                    dialogg.dismiss();
                }

                // keterangan2 stays empty after any IOException or JSONException, including an
                // empty response array, so every failure ends up in the not-found branch.
                if (!keterangan2.equals("")) {
                    SessionMgr.searchresult = keterangan2;
                    String newnote = "Notes :" + "\n\n" + SessionMgr.searchresult;
                    note.setText(newnote);
                    edittext.setVisibility(View.GONE);
                    if(!SessionMgr.searchimage.equals("")){
                        Glide.with(getApplicationContext()).asBitmap().load(SessionMgr.searchimage).into(image);
                    }

                } else {
                    Toast.makeText(context, "Lokasi tidak ditemukan.", Toast.LENGTH_SHORT).show();
                    SessionMgr.searchresult ="";
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                keterangan2 ="";
                SessionMgr.searchresult ="";
                SessionMgr.searchimage ="";
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }
        }
        new SendPostReqAsyncTask().execute();
    }
}

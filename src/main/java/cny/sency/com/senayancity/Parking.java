/*
 * Records where the user parked, as a photo or a typed note, in the PARKING table, then opens
 * DetailParking to show it. Two other buttons open the QR scanner and the GetParking screen. For a
 * photo, the camera permission is checked first, and the camera writes into a temp file whose path
 * is shared through SessionMgr.photopath. onActivityResult decodes that file upright with
 * getCorrectlyOrientedImage, and saveImage scales it, encodes it as Base64 JPEG, replaces the
 * stored row and deletes the file. Below KitKat the camera's own bitmap from the result extras is
 * used instead. A note replaces the stored row the same way, with an empty photo.
 */
package cny.sency.com.senayancity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import cny.sency.com.senayancity.handler.ScanParkingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Parking extends AppCompatActivity {
    /**
     * Request code for the permission dialog only; the camera capture itself uses request code 1.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 201;

    /**
     * Fields annotated with BindView stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.img_park)
    ImageView imgparking;

    @BindView(R.id.takepict)
    Button takepic;

    @BindView(R.id.writenote)
    Button takenote;

    @BindView(R.id.avparking)
    Button avpark;

    @BindView(R.id.btnqr)
    Button qr;

    private DatabaseHelper databaseHelper;
    final Context context = this;


    Button backtohome;
    public SessionManager sesi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);
        sesi = new SessionManager(context);

        // Must come after setContentView so the bound ids can be found in the inflated layout.
        ButterKnife.bind(this);

        databaseHelper = new DatabaseHelper(this);

        backtohome = findViewById(R.id.backprof);

        backtohome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        takepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SessionMgr.searchresult = "";

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_DENIED) {
                    // This only asks for permission; when it is granted, the capture is started
                    // from onRequestPermissionsResult instead of here.
                    ActivityCompat.requestPermissions((Parking) context,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_PERMISSION_CAMERA);

                } else {
                    // Below API 19 no output file is passed, so the camera returns its bitmap in
                    // the result extras, which onActivityResult reads.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        startActivityForResult(takePictureIntent, 1);
                    } else {
                        dispatchTakePictureIntent();
                    }
                }
            }
        });

        takenote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionMgr.searchresult = "";
                writenote();
            }
        });

        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionMgr.searchloc = "N";
                Intent intent = new Intent(context, ScanParkingActivity.class);
                context.startActivity(intent);
            }
        });
        avpark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), GetParking.class);
                // NEW_TASK is required because the start goes through the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A cancelled request arrives with empty arrays and is ignored.
        if (requestCode == REQUEST_PERMISSION_CAMERA && grantResults.length > 0) {
            // Throws if the result does not carry exactly one permission.
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting  permission.");
            }
            // When permission is granted, the capture starts at once using the same version check
            // as the button.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera-related task you need to do.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, 1);
                } else {
                    dispatchTakePictureIntent();
                }
            }
        }
        // Request code 1 gets the same strict array-size check and the same capture start as the
        // camera permission code.
        if (requestCode == 1) {
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting  permission.");
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera-related task you need to do.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, 1);
                } else {
                    dispatchTakePictureIntent();
                }
            }
        }
    }

    /**
     * Does nothing when no app handles image capture. The FileProvider authority string must match
     * the provider declared in the manifest. The read and write grants let the camera app write
     * the photo into the returned content URI.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this, "cny.sency.com.senayancity.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    startActivityForResult(takePictureIntent, 1);
                }
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory. createTempFile adds random
     * digits between the "JPEG_<timestamp>_" prefix and ".jpg". The camera result does not return
     * this path, so it is kept in SessionMgr.photopath for onActivityResult.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        SessionMgr.photopath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows a note dialog built on the voucher-quantity layout. The input is multi-line and
     * limited to 200 characters by the length filter.
     */
    private void writenote() {

        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_voucher_qty);

        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);

        final EditText edtqty = dialogMobile.findViewById(R.id.edt_qty);
        TextView tvttl = dialogMobile.findViewById(R.id.tv_titleedt);
        TextView tvok = dialogMobile.findViewById(R.id.tv_btn_edit);
        TextView tvcancel = dialogMobile.findViewById(R.id.tv_btn_cancel);
        tvttl.setText("Masukkan catatan parkir anda.\r\n");

        edtqty.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edtqty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        edtqty.setSingleLine(false);
        edtqty.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = edtqty.getText().toString();
                // An empty note closes the dialog, shows a toast and opens a new dialog.
                // Whitespace-only text has a non-zero length and is accepted.
                if (note.length() == 0) {
                    dialogMobile.cancel();
                    Toast.makeText(getApplicationContext(), "Catatan tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                    writenote();
                } else {
                    dialogMobile.cancel();
                    // Deleting before inserting keeps one parking entry, so a note replaces an
                    // earlier photo and a photo replaces an earlier note.
                    databaseHelper.deleteTable("PARKING");
                    databaseHelper.addparking(note, "");
                    Intent intent = new Intent(getApplicationContext(), DetailParking.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);

                }
            }
        });


        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.dismiss();
            }
        });
        dialogMobile.show();
        // The rounded background is applied after show() so the window it sets is already in
        // place.
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * The request code is not checked here, so any result that is not RESULT_CANCELED is treated
     * as a camera photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the camera leaves the stored entry untouched, although the empty temp file
        // stays behind.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        try {

            // From API 19 on the photo is written to the file given as EXTRA_OUTPUT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The file is the one createImageFile made before the capture started.
                File imgFile = new File(SessionMgr.photopath);
                Uri uriasal = Uri.fromFile(imgFile);
                Bitmap bitmap = getCorrectlyOrientedImage(context, uriasal);
                saveImage(bitmap);
            } else {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                saveImage(photo);
            }

        } catch (Exception e) {
            // A decode or save failure is only logged: nothing is stored and the screen stays
            // open.
            e.printStackTrace();
        }

    }

    /**
     * Scales the image to 1000 pixels wide and keeps the aspect ratio. A 4000x3000 image has
     * aspect 1.333, giving a height of 750. A 3000x4000 image has aspect 0.75, giving a height of
     * 1333. Small thumbnails are scaled up to the same width. The JPEG is written at quality 50,
     * and Base64.DEFAULT breaks the text into lines.
     */
    public void saveImage(Bitmap bitmap) {

        float aspekt = (float) bitmap.getWidth() / bitmap.getHeight();
        int targetHeight  = (int) (1000 / aspekt);

        Bitmap sbm =Bitmap.createScaledBitmap(bitmap, 1000, targetHeight,true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        sbm.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        String photo = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        databaseHelper.deleteTable("PARKING");
        databaseHelper.addparking("", photo);
        // The encoded photo is kept both in the database and in the static SessionMgr field.
        SessionMgr.photo = photo;
        // The temp file is deleted only after the image has been encoded and stored.
        File imgFile = new File(SessionMgr.photopath);
        if (imgFile.exists()) {
            imgFile.delete();
        }

        // Started from this activity, so no NEW_TASK flag is needed here.
        startActivity(new Intent(getApplicationContext(), DetailParking.class));
    }

    /**
     * Reads the EXIF orientation from the URI's path, so it expects a file URI. An undefined tag
     * falls back to a MediaStore query, and other tags are turned into degrees. Any IOException
     * gives 0, meaning no rotation.
     */
    public static int getImageRotation(Context context, Uri selectedImage) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(selectedImage.getPath());
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (rotation == ExifInterface.ORIENTATION_UNDEFINED) {
                rotation = getRotationFromMediaStore(context, selectedImage);
            } else {
                rotation = Parking.exifToDegrees(rotation);
            }
        } catch (IOException e) {
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Reads the orientation column from the first row of a content query. Without a cursor the
     * result is 0.
     */
    public static int getRotationFromMediaStore(Context context, Uri selectedImage) {
        String[] cloudPath = new String[]{MediaStore.Images.Media.DATA,MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(selectedImage, cloudPath , null, null, null);
        if (cursor == null) return 0;  //no cursor
        cursor.moveToFirst();
        int columnOrientation = cursor.getColumnIndex(cloudPath[1]);
        return cursor.getInt(columnOrientation);
    }

    /**
     * Decodes in two passes. The first reads only the bounds, without allocating pixels; the
     * second decodes the image. Width and height are swapped for 90 and 270 degrees so the 2048
     * limit applies to the upright image.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {

        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = Parking.getImageRotation(context, photoUri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > 2048 || rotatedHeight > 2048) {
            float widthRatio = ((float) rotatedWidth) / ((float) 2048);
            float heightRatio = ((float) rotatedHeight) / ((float) 2048);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The ratio is truncated to an int. 5000x4000 gives ratios 2.44 and 1.95, so
            // inSampleSize becomes 2 and the decode is 2500x2000. 3000x4000 gives ratios 1.46 and
            // 1.95, so inSampleSize becomes 1 and the image is decoded at full size.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // createBitmap with the rotation matrix returns a new bitmap whose width and height
            // are swapped for 90 and 270 degrees.
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }
        return srcBitmap;
    }

    /**
     * Only the three pure rotation tags give a non-zero angle. Normal, flipped, transposed and any
     * other values all return 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}

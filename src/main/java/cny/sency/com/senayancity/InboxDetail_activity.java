/*
 * Shows one inbox message's title, body and image from static SessionMgr fields, first refilling
 * them from SessionManager's stored values when the title is empty, and hands the message's id to
 * databaseHelper.updatestatus. The share action loads the image at full size through Glide, writes
 * it as a JPEG in the app's pictures folder, inserts it into MediaStore and shares the returned
 * URI together with the message text. The path field carries that URI string from SaveImage to
 * share. Back navigation either finishes and sends a local broadcast, when SessionMgr.notifisopen
 * is set, or opens the Notification screen in a fresh task.
 */
package cny.sency.com.senayancity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cny.sency.com.senayancity.Activity.Notification;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InboxDetail_activity extends AppCompatActivity {
    Bitmap img;
    /**
     * The activity itself, used as the context for dialogs, Glide, the clipboard, toasts and the
     * share chooser.
     */
    Context contex = this;
    /**
     * Starts empty; SaveImage sets it to the string MediaStore returns and createImageFile sets it
     * to a file path, and share acts only once it is non-empty.
     */
    String path = "";
    private DatabaseHelper databaseHelper;
    public SessionManager sesi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarnotif);
        setSupportActionBar(toolbar);
        ImageView image_id = (ImageView) findViewById(R.id.image_id);
        TextView title_id = (TextView) findViewById(R.id.title_id);
        TextView message_id = (TextView) findViewById(R.id.message_id);

        databaseHelper = new DatabaseHelper(this);
        sesi = new SessionManager(contex);

        // The fallback runs only for a non-null empty title; a null title skips it and the fields
        // are shown as they are.
        if (SessionMgr.title != null && SessionMgr.title.equals("")){
            SessionMgr.title = sesi.getTitleinbox();
            SessionMgr.message = sesi.getBodyinbox();
            SessionMgr.imageurl = sesi.getImageinbox();
            SessionMgr.idtrans = sesi.getIDinbox();
        }

        title_id.setText(SessionMgr.title);
        message_id.setText(SessionMgr.message);
        Glide.with(contex)
                .asBitmap()
                .load(SessionMgr.imageurl)
                .into(image_id);

        if (SessionMgr.idtrans != null && !SessionMgr.idtrans.equals("")){
            databaseHelper.updatestatus(SessionMgr.idtrans);
        }
    }

    /**
     * Asks the user to confirm with a Download? dialog; only the Yes button goes on to download,
     * after closing the dialog.
     */
    public void save(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(contex);
        dialog.setMessage("Download?");
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                download();
            }
        });
        dialog.show();
    }

    public void copyToClipBoard(Context context,String txt){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("paste", txt);
        clipboardManager.setPrimaryClip(clipData);

    }

    public void share(){
        // With no saved image the method returns without copying or sharing anything.
        if (path.equals("")){

        } else {
            copyToClipBoard(contex, SessionMgr.message);
            Uri uri2 = Uri.parse(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, SessionMgr.message);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri2);
            shareIntent.setType("image/*");
            contex.startActivity(Intent.createChooser(shareIntent, "Share your media.."));
        }

    }

    public void download(){
        // The value "BITMAP" means there is no URL to load, so nothing is downloaded and nothing
        // is shared; the same holds for a message that came without an image (null).
        if (SessionMgr.imageurl != null && !SessionMgr.imageurl.equals("BITMAP")){
            // The work is asynchronous: download returns at once, and SaveImage, and through it
            // share, runs only when onResourceReady delivers the bitmap. A failed load ends in
            // onLoadFailed, which does nothing.
            Glide.with(contex)
                    .asBitmap()
                    .load(SessionMgr.imageurl)
                    .into(new Target<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            SaveImage(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            // Asking for SIZE_ORIGINAL makes Glide deliver the bitmap at the
                            // image's own size, not scaled to a view.
                            cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
                        }

                        @Override
                        public void removeCallback(SizeReadyCallback cb) {

                        }

                        @Override
                        public void setRequest(Request request) {

                        }

                        @Override
                        public Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onDestroy() {

                        }
                    });

        }
    }

    /**
     * Writes the bitmap to the fixed file img_tempSC.jpg, deleting any earlier copy first, so each
     * share overwrites the last one. It then adds the bitmap to MediaStore and calls share; any
     * exception along the way is shown as a toast with its text and nothing is shared.
     */
    private void SaveImage(Bitmap finalBitmap) {
        String root = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root);
        String fname = "img_tempSC.jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete ();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // insertImage stores its own copy of the bitmap, with the file path as its title and
            // no description, and returns that entry's URI as a string.
            path = MediaStore.Images.Media.insertImage(contex.getContentResolver(),
                    finalBitmap, file.getAbsolutePath(),
                    null);

            share();
        } catch (Exception e) {
            Toast.makeText(contex, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Creates a new empty file in the app's pictures folder; createTempFile names it prefix,
     * generated digits, then the .jpg suffix, so the name ends in .jpg twice.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "img_temp.jpg";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        path = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onBackPressed() {
        // With notifisopen set, the activity only finishes and broadcasts; otherwise it starts
        // Notification with NEW_TASK and CLEAR_TASK, which clears the task's activities so
        // Notification becomes its root.
        if (SessionMgr.notifisopen){
            finish();
            sendMessage();
        } else {
            finish();
            Intent h = new Intent(this, Notification.class);
            h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(h);
        }

    }
    
    /**
     * Does the same as onBackPressed; the View parameter gives it the signature that a layout
     * onClick attribute requires.
     */
    public void back2um(View v){
        if (SessionMgr.notifisopen){
            finish();
            sendMessage();
        } else {
            finish();
            Intent h = new Intent(this, Notification.class);
            h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(h);
        }
    }

    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        // Only receivers registered with LocalBroadcastManager for the action custom-event-notif
        // get this, within the app's process; the message extra is fixed text.
        Intent intent = new Intent("custom-event-notif");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Drawable.setTint exists from API 21, so older devices keep the icon's own color;
        // getItem(0) needs menu_share to have an item with an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menu.getItem(0).getIcon().setTint(Color.WHITE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // From Android 10 on the save needs no permission. Before that, the first tap without
            // permission only asks for it; nothing is downloaded until the user taps again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                download();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

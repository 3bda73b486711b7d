/*
 * Tests the parking reminder: taking a photo, writing and editing a note, saving a scanned spot,
 * finding the way back from a listed or scanned point, the areas list with its pull to refresh,
 * and the scanners' camera permission path. Helpers prepare the device around the activities.
 * camera() makes the Camera activity answer ACTION_IMAGE_CAPTURE, shoot() runs it for the pending
 * request and returns the result, and granted() walks a scanner from a denied to a granted
 * permission. setUp empties the SessionMgr statics the screens read and write, so values left by
 * an earlier test cannot make a check pass.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.vision.CameraSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.handler.ScanParkingActivity;

@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest extends Jobs {

    /** The device's camera app: writes a picture where EXTRA_OUTPUT asks, then answers OK. */
    public static class Camera extends Activity {
        @Override
        protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            // the file behind the app's FileProvider address ("pictures" = its Pictures folder)
            Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The Uri's last segment is the file name, and the file is written straight into the
            // external Pictures folder rather than through the content resolver.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
            try (OutputStream os = new FileOutputStream(file)) {
                // A blank 1200x900 bitmap is enough: it still compresses to a full JPEG, and the
                // photo test later checks that SessionMgr.photo holds more than 1000 characters.
                Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // RESULT_OK with no data, as a capture with EXTRA_OUTPUT reports through the file;
            // shoot() sends the same code back itself.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Before
    public void setUp() throws Exception {
        // These statics hold the note, photo and route that the screens show; they start empty in
        // each test.
        SessionMgr.note = "";
        SessionMgr.photo = "";
        SessionMgr.searchresult = "";
        SessionMgr.searchimage = "";
    }

    /** Home with a stored session, once its profile has loaded (card number and daily code stored). */
    static Home home() {
        // The session is stored before Home is set up, so Home finds a logged-in member to load.
        final SessionManager sesi = Jobs.session();
        SessionMgr.isHome = true;
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        final TextView name = home.findViewById(R.id.tv_name);
        // Both conditions are required: the shown name and the card number that the profile load
        // stores in the session, so callers continue only once both are in place.
        Jobs.until("the member's profile", () -> name.getText().length() > 0 && !sesi.getCardno().isEmpty());
        return home;
    }

    /** A camera app on the device, and the camera permission granted. */
    static void camera() {
        ComponentName camera = new ComponentName(RuntimeEnvironment.getApplication(), Camera.class);
        // Registers the Camera class as an activity of the app's package so an implicit intent can
        // resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit startActivity resolution only matches filters carrying CATEGORY_DEFAULT;
        // without it the capture intent would find no activity.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The camera app takes the picture the activity asked for and the result comes back. */
    static void shoot(Activity activity) {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Each call pops the oldest request started for a result, so requests with other actions
        // are dropped until the capture request is reached.
        while (asked != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // Only created, which is enough for onCreate to write the file; the copied intent gives it
        // its own EXTRA_OUTPUT.
        Robolectric.buildActivity(Camera.class, new Intent(asked.intent)).create();
        // receiveResult finds the request code the activity used for this intent and calls its
        // onActivityResult with RESULT_OK and null data.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    /**
     * A scanner opened without the camera permission: its preview surface appears and it asks; the prompt
     * pauses it, the user grants, and it resumes with its preview running.
     */
    static <T extends Activity> T granted(Class<T> type) throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera must be listed, or the scanner's CameraSource has no camera to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        // Denying first makes the scanner take its request-permission path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        T scanner = controller.get();
        SurfaceView surface = scanner.findViewById(R.id.surfaceView);
        // Calling surfaceCreated by hand is what a shown surface would do, and the next line
        // expects a camera permission request to follow from it. The list is copied first so a
        // callback that adds or removes callbacks does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Pause, grant, resume mirrors the system prompt covering the activity; the scanner is
        // expected to start its camera once it resumes with the permission held.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.resume();
        Field camera = type.getDeclaredField("cameraSource");
        camera.setAccessible(true);
        // The private cameraSource is read by reflection; a non-null preview size is taken as the
        // sign that the preview runs.
        assertTrue("no preview", ((CameraSource) camera.get(scanner)).getPreviewSize() != null);
        return scanner;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Puts the text in the dialog's edt_qty field and presses tv_btn_edit; every note dialog in
     * these tests uses those two ids.
     */
    static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edt_qty)).setText(text);
        dialog.findViewById(R.id.tv_btn_edit).performClick();
    }

    static String note(Activity detail) {
        // The note view prefixes its text with "Notes :" and a blank line, which the expected
        // strings below include.
        return ((TextView) detail.findViewById(R.id.note_id)).getText().toString();
    }

    @Test
    public void aPhotoAndANoteRemindWhereTheCarIsUntilDeleted() {
        Home home = home();
        home.findViewById(R.id.parkingbtn).performClick();
        Parking parking = Jobs.next(home, Parking.class);
        camera();
        parking.findViewById(R.id.takepict).performClick();
        shoot(parking);
        final DetailParking detail = Jobs.next(parking, DetailParking.class);
        // More than 1000 characters shows that a picture was stored, not the empty value setUp
        // left.
        assertTrue(SessionMgr.photo.length() > 1000);
        final ImageView image = detail.findViewById(R.id.image_id);
        Jobs.until("the photo", () -> image.getDrawable() != null);

        TextView button = detail.findViewById(R.id.inputnote_id);
        // With a photo but no note, the button offers a note; once a note is saved the button is
        // hidden.
        assertEquals("WRITE A NOTE", button.getText().toString());
        button.performClick();
        type(dialog(), "B1 dekat lift A");
        assertEquals("Notes :\n\nB1 dekat lift A", note(detail));
        assertEquals(View.GONE, button.getVisibility());

        detail.findViewById(R.id.editnote).performClick();
        // The edit dialog opens already filled with the current note.
        assertEquals("B1 dekat lift A", ((EditText) dialog().findViewById(R.id.edt_qty)).getText().toString());
        type(dialog(), "B1 zona A");
        assertEquals("Notes :\n\nB1 zona A", note(detail));

        // what is stored comes back when the reminder is opened again from Home
        SessionMgr.note = "";
        SessionMgr.photo = "";
        home.findViewById(R.id.parkingbtn).performClick();
        DetailParking again = Jobs.next(home, DetailParking.class);
        assertEquals("Notes :\n\nB1 zona A", note(again));
        assertTrue(SessionMgr.photo.length() > 1000);

        // Tapping the picture opens the map screen.
        again.findViewById(R.id.image_id).performClick();
        assertEquals(cny.sency.com.senayancity.Activity.Map.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        again.findViewById(R.id.delete).performClick();
        // Confirming the delete finishes the screen and removes the reminder, so checkparking then
        // reports none.
        dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(again.isFinishing());
        assertTrue(!new DatabaseHelper(again).checkparking());
    }

    @Test
    public void anEmptyNoteIsRefusedAndANoteAloneAsksForAPicture() {
        // Built directly, without a session or Home, since writing a note needs neither.
        Parking parking = Robolectric.buildActivity(Parking.class).setup().get();
        parking.findViewById(R.id.writenote).performClick();
        Dialog first = dialog();
        // An empty note is refused with a toast, and a new note dialog is shown in place of the
        // first.
        type(first, "");
        assertEquals("Catatan tidak boleh kosong.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() != first && dialog().isShowing());
        type(dialog(), "Rooftop D2");
        DetailParking detail = Jobs.next(parking, DetailParking.class);
        assertEquals("Notes :\n\nRooftop D2", note(detail));
        // A reminder with a note but no photo offers to take a picture.
        assertEquals("TAKE A PICTURE", ((TextView) detail.findViewById(R.id.inputnote_id)).getText().toString());
    }

    @Test
    public void aScannedSpotIsSavedAndTheWayBackIsFoundFromAListedOrScannedPoint() throws Exception {
        Parking parking = Robolectric.buildActivity(Parking.class).setup().get();
        parking.findViewById(R.id.btnqr).performClick();
        final ScanParkingActivity scanner = Jobs.next(parking, ScanParkingActivity.class);
        // The code reaches the scanner's detector processor as the vision library would deliver
        // it; the scanner finishes once the back end answers.
        Jobs.scan(scanner, "B1-A01");
        Jobs.until("the spot", scanner::isFinishing);
        DetailParking detail = Jobs.next(scanner, DetailParking.class);
        assertEquals("B1-A01", new SessionManager(detail).getParkingLoc());
        // The note joins the scanned code and the back end's description of that spot.
        assertEquals("Notes :\n\nKode Lokasi : B1-A01\r\n\r\nBasement 1 Zona A, dekat lift A", note(detail));

        // from a listed point: the spots, then the route to the saved spot with its picture
        TextView button = detail.findViewById(R.id.inputnote_id);
        assertEquals("SEARCH LOCATION", button.getText().toString());
        button.performClick();
        // btn_no chooses a point from the back end's list; btn_ok, used further on, scans one
        // instead.
        dialog().findViewById(R.id.btn_no).performClick();
        // The list rows carry numeric ids, and the row with id 4 is the one read and tapped below.
        Jobs.until("the spots", () -> dialog().findViewById(4) != null);
        assertEquals("Lobby utama GF", ((TextView) dialog().findViewById(4)).getText().toString());
        dialog().findViewById(4).performClick();
        // The route arrives in SessionMgr.searchresult and replaces the note text.
        Jobs.until("the route", () -> !SessionMgr.searchresult.isEmpty());
        assertEquals("Notes :\n\nDari lobby GF turun dengan lift A ke Basement 1, mobil ada di Zona A tepat di depan lift.",
                note(detail));
        // The route picture's name joins the start point and the saved spot, here LOBBY-GF and
        // B1-A01.
        assertTrue(SessionMgr.searchimage.endsWith("/route/LOBBY-GF_B1-A01.png"));
        final ImageView image = detail.findViewById(R.id.image_id);
        Jobs.until("the route picture", () -> image.getDrawable() != null);

        // from a scanned point
        button.performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        final ScanParkingActivity second = Jobs.next(detail, ScanParkingActivity.class);
        Jobs.scan(second, "B2-B05");
        Jobs.until("the route", second::isFinishing);
        DetailParking shown = Jobs.next(second, DetailParking.class);
        assertEquals("Notes :\n\nDari Basement 2 Zona B menuju Basement 1, zona A. Ikuti petunjuk arah ke "
                + "Basement 1 Zona A, dekat lift A.", note(shown));

        // a point the back end does not know, and a code too short to be one
        shown.findViewById(R.id.inputnote_id).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        final ScanParkingActivity third = Jobs.next(shown, ScanParkingActivity.class);
        // An unknown point gives a toast and leaves searchresult empty, so the last route is not
        // shown again.
        Jobs.scan(third, "ZZ-99");
        Jobs.until("the answer", third::isFinishing);
        assertEquals("Lokasi tidak ditemukan.", ShadowToast.getTextOfLatestToast());
        assertEquals("", SessionMgr.searchresult);
        // Opened directly; a one-character code is rejected before any back end call is checked.
        final ScanParkingActivity fourth = Robolectric.buildActivity(ScanParkingActivity.class).setup().get();
        Jobs.scan(fourth, "X");
        Jobs.until("the answer", fourth::isFinishing);
        assertEquals("Unknown QRcode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAreasShowOccupiedFreeAndTotalAndRefreshOnAPull() throws Exception {
        // Only the stored session and profile load are needed here; the returned Home is not used.
        home();
        Parking parking = Robolectric.buildActivity(Parking.class).setup().get();
        parking.findViewById(R.id.avparking).performClick();
        GetParking areas = Jobs.next(parking, GetParking.class);
        final RecyclerView list = areas.findViewById(R.id.recyclerViewPark);
        final TextView update = areas.findViewById(R.id.txtupdate);
        // Besides four items, more than two rows must be laid out, or getChildAt(2) below would
        // find no row.
        Jobs.until("the areas", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && list.getChildCount() > 2);
        ViewGroup rooftop = (ViewGroup) list.getChildAt(2);
        assertEquals("Rooftop", ((TextView) rooftop.findViewById(R.id.p_name)).getText().toString());
        assertEquals("200", ((TextView) rooftop.findViewById(R.id.txt_oc)).getText().toString());
        assertEquals("0", ((TextView) rooftop.findViewById(R.id.txt_Av)).getText().toString());
        assertEquals("200", ((TextView) rooftop.findViewById(R.id.txt_total)).getText().toString());
        // The update line must contain at least one digit between its fixed words, so an empty
        // time fails.
        assertTrue(update.getText().toString().matches("Last updated on .*\\d.*\\. Pull to refresh"));

        // A refresh is expected to set a new adapter, so a changed adapter object shows that the
        // reload ended.
        final RecyclerView.Adapter<?> before = list.getAdapter();
        // the pull: what the layout hands to its listener once the spinner is pulled past its trigger
        Field pulled = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                pulled.get(areas.findViewById(R.id.swiperefreshparking))).onRefresh();
        Jobs.until("the refreshed areas", () -> list.getAdapter() != before);
    }

    @Test
    public void aCancelledCameraRequestIsIgnored() {
        Parking parking = Robolectric.buildActivity(Parking.class).setup().get();
        // Empty permission and result arrays are what Android delivers when a request is
        // interrupted; the screen must neither start the camera nor finish.
        parking.onRequestPermissionsResult(201, new String[0], new int[0]);
        assertTrue(shadowOf(parking).getNextStartedActivityForResult() == null && !parking.isFinishing());
    }

    @Test
    public void theScannersStartTheCameraOnceItIsGranted() throws Exception {
        SessionMgr.searchloc = "N";
        ScanParkingActivity scanner = granted(ScanParkingActivity.class);
        Jobs.scan(scanner, "B1-A01");
        Jobs.until("the spot", scanner::isFinishing);
        // The game scanner goes through the same denied-then-granted path; its scan is delivered
        // but no outcome is checked.
        Jobs.scan(granted(cny.sency.com.senayancity.games.QRCodeActivity.class), "OTHER-QR");
    }
}

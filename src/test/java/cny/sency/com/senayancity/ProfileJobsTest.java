/*
 * Tests the profile screen opened from Home's header against the back end. It shows the member,
 * edits name, e-mail and PIN behind a current-PIN check, and changes the phone through a
 * verification code. It refuses a wrong PIN, a short number and a taken one, and keeps nothing the
 * server did not save. A photo uploaded from camera or gallery must reach the member card.
 * profile() signs up a fresh member for each test, stores its session and opens the screen;
 * afterPin, saved and pick wrap the dialog steps. Camera, Gallery and Media answer the capture,
 * pick and media-store queries the screen makes, and card() fetches the card image so its bytes
 * can be compared.
 */
package cny.sency.com.senayancity;

import static cny.sency.com.senayancity.AccountJobsTest.click;
import static cny.sency.com.senayancity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Verification;
import cny.sency.com.senayancity.Snap.ImagePopup;

/** The profile (from Home's header): texts, name, e-mail, PIN, phone and photo changes, the digital card. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends Jobs {
    /**
     * Set by profile() and read by the tests to build the cardno the back end is queried with.
     */
    String username;
    String mobile;

    /** Signs a new member up at the back end, stores its session, and opens the profile from Home's header. */
    DetailProfile profile(String name, String pin) throws Exception {
        // The fresh number loses its first character and gets 62 in front, the form in which the
        // tests expect the profile to show it.
        mobile = "62" + AccountJobsTest.newMobile().substring(1);
        // The back end receives the MD5 of the PIN, together with the security code
        // AccountJobsTest derives for this number.
        String result = AccountJobsTest.call("profile_insert_lite_json", "mobile", mobile, "name", name,
                "email", "first@mail.example", "password", MainActivity.md5(pin), "securitycode", AccountJobsTest.code(mobile));
        // The username is whatever follows the first two characters of the sign-up answer.
        username = result.substring(2);
        SessionManager sesi = new SessionManager(RuntimeEnvironment.getApplication());
        sesi.setUsername(username);
        sesi.setMobile(mobile);
        // The session keeps the plain PIN; the offline check below reads it back unchanged.
        sesi.setPassword(pin);
        return fromHome(name);
    }

    static DetailProfile fromHome(String name) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        final TextView shown = home.findViewById(R.id.tv_name);
        Jobs.until("the member's name", () -> shown.getText().length() > 0);
        assertEquals(name, shown.getText().toString());
        ((View) home.findViewById(R.id.profile_image_home).getParent()).performClick();
        return Jobs.next(home, DetailProfile.class);
    }

    /** Taps a field and answers the current-PIN check; returns the editor it opens. */
    static Dialog afterPin(DetailProfile p, int field, String pin) {
        // The tapped field first opens a PIN check dialog. If the PIN is right, the latest dialog
        // is the field's editor; if wrong, it is a fresh check dialog.
        p.findViewById(field).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        type(check, R.id.edt_newpass, pin);
        click(check, R.id.tv_ok_newpass);
        return ShadowDialog.getLatestDialog();
    }

    static void saved(String what) {
        // Waits for the save toast, then clears the toasts so the next call cannot match this one.
        Jobs.until(what, () -> "Data berhasil dirubah".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static byte[] card(String username) throws Exception {
        // Read anew on each call, so a changed photo shows as different bytes.
        try (InputStream in = new URL("http://scx.senayancity.com/ws_scx/card/member/" + username + ".jpg").openStream()) {
            return in.readAllBytes();
        }
    }

    static void jpeg(OutputStream out, int rgb) throws Exception {
        // A 60x40 picture in one colour; camera and gallery use different colours, so each upload
        // changes the card.
        BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(picture, "jpg", out);
    }

    /** The device's camera: writes a picture where EXTRA_OUTPUT asks and returns RESULT_OK. */
    public static class Camera extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The FileProvider Uri's file (file_paths.xml: "pictures" is the app's external Pictures dir); writing through
            // the resolver would need a file descriptor, which this JVM does not open to Robolectric.
            Uri asked = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = new File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), asked.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(file)) {
                // The camera and gallery pictures differ only in this colour.
                jpeg(out, 0x3366cc);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /** The device's gallery: hands back the content Uri of a stored picture. */
    public static class Gallery extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Written in the cache folder, at the path that Media answers for the picked Uri.
            try (OutputStream out = new FileOutputStream(new File(getCacheDir(), "IMG_1.jpg"))) {
                jpeg(out, 0xcc6633);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Returns a media-store content Uri with id 1; the screen then asks the media store
            // for its file, which Media answers.
            setResult(RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
            finish();
        }
    }

    /** The device's media store, answering the file path of the gallery's picture. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the Uri, projection and selection and returns one row: the cached picture's path
         * with orientation 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION});
            c.addRow(new Object[]{new File(getContext().getCacheDir(), "IMG_1.jpg").getAbsolutePath(), 0});
            return c;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * No writes are expected; insert gives null and delete and update report no rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static <T extends Activity> void answer(DetailProfile p, String action, Class<T> app) throws Exception {
        // Registers the class with a filter for the action plus CATEGORY_DEFAULT, which implicit
        // startActivity resolution requires.
        ComponentName component = new ComponentName(p, app);
        shadowOf(p.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(p.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static void pick(DetailProfile p, int button, Class<? extends Activity> app) {
        p.findViewById(R.id.profile_image).performClick();
        // The image tap opens a chooser dialog; btn_ok leads to the camera and btn_no to the
        // gallery, as the photo test uses them.
        click(ShadowDialog.getLatestDialog(), button);
        Intent asked;
        do { // the list holds every activity started so far, Home's start of the profile first
            asked = shadowOf(p).getNextStartedActivityForResult().intent;
        } while (asked.getAction() == null);
        // The device activity is fully run with a copy of the request, and its own result code and
        // data go back, so the gallery's Uri reaches onActivityResult.
        Activity device = Robolectric.buildActivity(app, new Intent(asked)).setup().get();
        shadowOf(p).receiveResult(asked, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        saved("the photo saved");
    }

    @Test
    public void profileShowsTheMemberAndChangesNameEmailAndPin() throws Exception {
        DetailProfile p = profile("Rudi Hartono", "112233");
        assertEquals("Rudi Hartono", text(p, R.id.tv_pusername));
        assertEquals(mobile, text(p, R.id.tv_pphone));
        assertEquals("first@mail.example", text(p, R.id.tv_pemail));
        // A fresh member starts with no points.
        assertEquals("0 POINT", text(p, R.id.titlePoint));
        assertEquals("2.6", text(p, R.id.tv_version));

        Dialog editor = afterPin(p, R.id.tv_pusername, "112233");
        type(editor, R.id.et_edit, "Rudi H");
        click(editor, R.id.tv_btn_edit);
        saved("the name saved");
        assertEquals("Rudi H", text(p, R.id.tv_pusername));

        editor = afterPin(p, R.id.tv_pemail, "112233");
        type(editor, R.id.et_edit, "rudi@mail.example");
        click(editor, R.id.tv_btn_edit);
        saved("the e-mail saved");
        assertEquals("rudi@mail.example", text(p, R.id.tv_pemail));

        editor = afterPin(p, R.id.tv_password, "112233");
        type(editor, R.id.edt_newpass, "445566");
        type(editor, R.id.edt_confnewpass, "445566");
        click(editor, R.id.tv_ok_newpass);
        // The PIN field shows the plain PIN, so the wait ends when the new PIN appears there.
        Jobs.until("the PIN saved", () -> "445566".equals(text(p, R.id.tv_password)));

        // This query only finds the member if the server holds the new PIN, since it sends that
        // PIN's MD5.
        org.json.JSONObject server = AccountJobsTest.row("profile_get_data_rev2_json", "cardno", username + mobile,
                "pwd", MainActivity.md5("445566"));
        assertEquals("Rudi H", server.getString("name"));
        assertEquals("rudi@mail.example", server.getString("email"));
    }

    @Test
    public void profileChangesThePhoneThroughAVerificationCode() throws Exception {
        final DetailProfile p = profile("Wati Lestari", "778899");
        Dialog editor = afterPin(p, R.id.tv_pphone, "778899");
        String typed = AccountJobsTest.newMobile();
        String newMobile = "62" + typed.substring(1);
        // Typed in its leading-0 form; the assertions below expect the 62 form.
        type(editor, R.id.edt_mobile, typed);
        click(editor, R.id.tv_btn_edit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountJobsTest.waitStarted(p);
        final Verification v = Jobs.next(p, Verification.class);
        // The phone change sets SessionMgr.bForgot to "P" before verification.
        assertEquals("P", SessionMgr.bForgot);
        // The code entered is the one kept in SessionMgr.kodeverify during the request.
        AccountJobsTest.enterCode(v, SessionMgr.kodeverify);
        Jobs.until("the phone saved", () -> v.isFinishing());
        assertEquals(newMobile, text(p, R.id.tv_pphone));
        assertEquals(newMobile, new SessionManager(p).getMobile());
        // Found under the new cardno with the unchanged PIN, which shows the server moved the
        // member to the new number.
        assertEquals("Wati Lestari", AccountJobsTest.row("profile_get_data_rev2_json", "cardno", username + newMobile,
                "pwd", MainActivity.md5("778899")).getString("name"));
    }

    @Test
    public void profileRefusesAWrongPinAShortNumberAndATakenOne() throws Exception {
        final DetailProfile p = profile("Joko Susilo", "102030");
        Dialog again = afterPin(p, R.id.tv_pusername, "999999");
        // A wrong PIN gives a toast and reopens the check; its edt_newpass field shows a check
        // dialog is the latest.
        assertEquals("Password yang anda masukkan salah.", ShadowToast.getTextOfLatestToast());
        assertNotNull(again.findViewById(R.id.edt_newpass));

        Dialog editor = afterPin(p, R.id.tv_pphone, "102030");
        type(editor, R.id.edt_mobile, "0812");
        click(editor, R.id.tv_btn_edit);
        // A four-digit number is refused before any confirmation or code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nomor handphone harus lebih dari 9 digit"));

        editor = afterPin(p, R.id.tv_pphone, "102030");
        // The leading-0 form of MOBILE, which another member already uses.
        type(editor, R.id.edt_mobile, "081234567890");
        click(editor, R.id.tv_btn_edit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountJobsTest.waitStarted(p);
        final Verification v = Jobs.next(p, Verification.class);
        // Cleared so the wait below catches the refusal rather than an earlier toast.
        ShadowToast.reset();
        AccountJobsTest.enterCode(v, SessionMgr.kodeverify);
        Jobs.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Nomor handphone sudah dipakai member lain.", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the verification screen open and the session's number as it was.
        assertFalse(v.isFinishing());
        assertEquals(mobile, new SessionManager(p).getMobile());

        // changes the server did not save are not kept
        offline(() -> {
            Dialog name = afterPin(p, R.id.tv_pusername, "102030");
            type(name, R.id.et_edit, "Joko S");
            click(name, R.id.tv_btn_edit);
            Dialog pin = afterPin(p, R.id.tv_password, "102030");
            type(pin, R.id.edt_newpass, "405060");
            type(pin, R.id.edt_confnewpass, "405060");
            click(pin, R.id.tv_ok_newpass);
        });
        assertEquals("Joko Susilo", new SessionManager(p).getName());
        assertEquals("102030", new SessionManager(p).getPassword());
        assertEquals("102030", text(p, R.id.tv_password));
    }

    @Test
    public void photoFromCameraAndGalleryReachesTheCard() throws Exception {
        final DetailProfile p = profile("Nina Kartika", "121212");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The request code 1 call also carries empty arrays; the permissions are already granted,
        // and the test continues with the photo steps.
        p.onRequestPermissionsResult(201, new String[0], new int[0]); // an interrupted request
        p.onRequestPermissionsResult(1, new String[0], new int[0]);
        answer(p, MediaStore.ACTION_IMAGE_CAPTURE, Camera.class);
        // Registered under the media store's authority so the gallery's Uri is answered by Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        byte[] before = card(username);
        // Taken before any upload, to compare with the card shown at the end.
        Bitmap shown = digitalCard(p);
        pick(p, R.id.btn_ok, Camera.class);
        byte[] camera = card(username);
        assertFalse(Arrays.equals(before, camera));
        pick(p, R.id.btn_no, Gallery.class);
        // The gallery's file must still exist after the upload.
        assertTrue("the gallery keeps its picture", new File(p.getCacheDir(), "IMG_1.jpg").exists());
        assertFalse(Arrays.equals(camera, card(username)));
        assertFalse("the Digital Card shows the new photo", shown.sameAs(digitalCard(p)));
    }

    /** The card that the profile's Digital Card shows (the pop-up stays open). */
    static Bitmap digitalCard(DetailProfile p) {
        // The pop-up stays open, so each call starts a new ImagePopup; the card is read once its
        // progress view is gone.
        p.findViewById(R.id.digitalcard).performClick();
        final ImagePopup popup = Jobs.next(p, ImagePopup.class);
        Jobs.until("the card", () -> popup.findViewById(R.id.progress).getVisibility() == View.GONE);
        return ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.imgpopup)).getDrawable()).getBitmap();
    }

    @Test
    public void digitalCardShowsTheMembersCard() {
        // The stored session and the username SC100001 that the path check below expects.
        Jobs.session();
        assertNotNull(digitalCard(fromHome("Demo Member")));
        assertTrue(SessionMgr.tempdigitalimage.endsWith("/ws_scx/card/member/SC100001.jpg"));
    }
}

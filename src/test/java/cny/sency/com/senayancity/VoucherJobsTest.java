/*
 * Robolectric tests of voucher redemption and use, the QR scanner's routing, the promo calendar
 * with its reminders and notifications, and their error paths. Most tests work against the web
 * service at SessionMgr.global_urlscx: newMember registers a fresh member there through post(),
 * and session() stores the sign-in as Home would leave it, so tests do not share points or
 * vouchers. Screens are followed by taking the last started Intent from the application's shadow
 * and building that activity (started), and list rows are found by their text with row(), which
 * scrolls until the text appears. Static SessionMgr fields carry state between screens, so setUp
 * resets the ones a scan or reservation leaves behind.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.vision.CameraSource;


import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Directory;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.Calendar.BootService;
import cny.sency.com.senayancity.Calendar.CalendarActivity;
import cny.sency.com.senayancity.Calendar.CalendarHelper;
import cny.sency.com.senayancity.Calendar.MyNotificationPublisher;
import cny.sency.com.senayancity.Mom.Mom;
import cny.sency.com.senayancity.Optional.Optional1;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;
import cny.sency.com.senayancity.voucherProcess.usevoucher;
import cny.sency.com.senayancity.voucherTab.myTab;
import cny.sency.com.senayancity.voucherTab.redeemTab;

@RunWith(RobolectricTestRunner.class)
public class VoucherJobsTest extends Jobs {

    /**
     * newMember registers this PIN (as its MD5) as the password, and pin() types it to confirm a
     * voucher use.
     */
    static final String PIN = "246810";

    @Before
    public void setUp() {
        // The base URL is reset before each test because aShortAnswerIsShownWhenUsingAndScanning
        // points it at an unknown operation.
        SessionMgr.global_urlscx = "http://scx.senayancity.com";
        SessionMgr.statusreserve = "";
        SessionMgr.barcodetext = "";
        SessionMgr.kdevent = "";
        // Camera permission is granted by default; the camera-permission test denies it again
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void voucherPageOpensTheRememberedTabAndNavigates() {
        Jobs.session();
        Home home = home();
        Voucher voucher = voucherFromHome(home);
        // With no stored mytab the pager opens on page 0, the redeem list.
        assertEquals(0, ((ViewPager) voucher.findViewById(R.id.container)).getCurrentItem());
        row(list(voucher, redeemTab.class), "Voucher Belanja Rp 50.000");

        // commit() writes the value before the new Voucher reads it, so that Voucher opens on page
        // 1, My Voucher.
        prefs().edit().putString("mytab", "1").commit();
        Voucher mine = Robolectric.buildActivity(Voucher.class).setup().get();
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.container)).getCurrentItem());

        // The ic_android button finishes the page, resets mytab to "0" and starts Directory.
        mine.findViewById(R.id.ic_android).performClick();
        assertTrue(mine.isFinishing());
        assertEquals("0", prefs().getString("mytab", ""));
        started(Directory.class);
        voucher.findViewById(R.id.ic_arrow).performClick();
        assertTrue(voucher.isFinishing());
        // The back arrow returns to Home with FLAG_ACTIVITY_CLEAR_TOP set, checked as a bit in the
        // flags.
        Intent back = lastStart();
        assertEquals(Home.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void redeemsWithPointsThenTheServerRefusesWhenPointsRunOut() {
        session("SC100002", "6281111111111", "654321");
        Voucher voucher = voucherFromHome(home());
        RecyclerView products = list(voucher, redeemTab.class);
        // For this new member the Rp 50.000 voucher's redeem button is disabled while Kopi Pagi's
        // stays usable.
        assertFalse(row(products, "Voucher Belanja Rp 50.000").findViewById(R.id.redeemnow_id).isEnabled());

        row(products, "Voucher Kopi Pagi").findViewById(R.id.howtouse_id).performClick();
        assertEquals("Scan QR tenant\r\n\r\nMasukkan PIN", header(ShadowDialog.getLatestDialog()));

        redeemNow(products, "Voucher Kopi Pagi");
        // Dialog headers end with "\r\n" and are compared exactly, so the line ending is part of
        // the expected text.
        Jobs.until("the success dialog", () -> "Penukaran point berhasil\r\n".equals(header(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // OK on the success dialog starts a Voucher on page 1 that lists the redeemed voucher with
        // Qty 1.
        Voucher mine = started(Voucher.class);
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.container)).getCurrentItem());
        View owned = row(list(mine, myTab.class), "Voucher Kopi Pagi");
        assertEquals("Qty : 1", ((TextView) owned.findViewById(R.id.qty_id)).getText().toString());

        // the first page's list is not reloaded: 170 points still buy one, then 20 points buy none
        redeemNow(products, "Voucher Kopi Pagi");
        Jobs.until("the second success", () -> "Penukaran point berhasil\r\n".equals(header(ShadowDialog.getLatestDialog())));
        // Toasts are cleared so the wait below can only be met by the refusal toast.
        ShadowToast.reset();
        redeemNow(products, "Voucher Kopi Pagi");
        Jobs.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Poin anda tidak cukup.\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usesAVoucherAtATenantWithThePin() throws Exception {
        SessionManager sesi = newMember();
        // grant() gives the new member a Kopi Pagi voucher through the redeem service, without
        // using the UI.
        grant(sesi, "SCXGIFT001");
        Voucher voucher = voucherFromHome(home());
        ((ViewPager) voucher.findViewById(R.id.container)).setCurrentItem(1);
        row(list(voucher, myTab.class), "Voucher Kopi Pagi").findViewById(R.id.usenow_id).performClick();

        // "T03-Kopi_Pagi" is split at the dash into tenant code and name, the underscore becoming
        // a space, which is why the dialog names the tenant "Kopi Pagi".
        Jobs.scan(started(ScannedBarcodeActivity.class), "T03-Kopi_Pagi");
        usevoucher use = started(usevoucher.class);
        // The two spaces before the tenant name are part of the message text, compared exactly.
        assertEquals("Apakah anda ingin menggunakan Voucher Kopi Pagi di Tenant  Kopi Pagi ?", header(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // A wrong PIN is refused with a toast and leaves the PIN dialog as the latest one, so the
        // right PIN is typed into it next.
        pin("999999");
        assertEquals("Password yang anda masukkan salah.", ShadowToast.getTextOfLatestToast());
        pin(PIN);
        Jobs.until("the use dialog", () -> "Voucher berhasil digunakan.\r\n".equals(header(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(use.isFinishing());
        Voucher after = started(Voucher.class);
        RecyclerView mine = list(after, myTab.class);
        Jobs.until("My Voucher reloaded", () -> mine.getAdapter() != null);
        // The member's only voucher has been used, so the reloaded My Voucher list is empty.
        assertEquals(0, mine.getAdapter().getItemCount());
    }

    @Test
    public void redeemsATenCharacterVoucherCode() throws Exception {
        newMember();
        Voucher voucher = voucherFromHome(home());
        // The settings menu item opens a choice dialog: btn_no leads to typing a code, btn_ok (as
        // in the next test) to the scanner.
        shadowOf(voucher).clickMenuItem(R.id.action_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();

        enter("SCX01");
        // "SCX01" has 5 characters and is refused locally; "SCXGIFT001" has 10 and goes to the
        // server.
        assertEquals("Kode Voucher harus 10 digit. ", ShadowToast.getTextOfLatestToast());
        enter("SCXGIFT001");
        // A typed code is answered with a different toast from a scanned code's.
        Jobs.until("the answer", () -> "Successfully Redeem.".equals(ShadowToast.getTextOfLatestToast()));
        Voucher mine = started(Voucher.class);
        row(list(mine, myTab.class), "Voucher Kopi Pagi");
    }

    @Test
    public void scansAVoucherCodeFromTheVoucherMenu() throws Exception {
        newMember();
        Voucher voucher = voucherFromHome(home());
        shadowOf(voucher).clickMenuItem(R.id.action_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        ScannedBarcodeActivity scanner = started(ScannedBarcodeActivity.class);
        Jobs.scan(scanner, "SCXGIFT001");
        Jobs.until("the answer", () -> "Redeem Voucher berhasil.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(scanner.isFinishing());
        row(list(started(Voucher.class), myTab.class), "Voucher Kopi Pagi");
    }

    @Test
    public void theTabsReloadOnlyWhenShownCloseEachLoadingDialogAndShowAnEmptyAnswer() throws Exception {
        newMember();
        Voucher voucher = voucherFromHome(home());
        RecyclerView products = list(voucher, redeemTab.class);
        row(products, "Voucher Kopi Pagi");
        // The shown adapter is kept so a reload of the hidden redeem tab would show up as a new
        // adapter.
        RecyclerView.Adapter<?> shown = products.getAdapter();
        ViewPager pager = voucher.findViewById(R.id.container);
        pager.setCurrentItem(1);
        // The fragment manager holds both tabs; only myTab is told it is visible again.
        for (Fragment f : voucher.getSupportFragmentManager().getFragments()) {
            if (f instanceof myTab) {
                f.setUserVisibleHint(true); // shown again while its load runs
            }
        }
        Jobs.settle();
        ShadowLooper.idleMainLooper();
        assertSame("the hidden tab reloaded", shown, products.getAdapter());
        // Every loading dialog either tab opened must be closed by now, even with two loads
        // overlapping.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog stayed", d instanceof ProgressDialog && d.isShowing());
        }

        new SessionManager(RuntimeEnvironment.getApplication()).setCardno("NOCARD"); // the server lists nothing for it
        pager.setCurrentItem(0);
        Jobs.settle();
        ShadowLooper.idleMainLooper();
        // An empty answer leaves the redeem list with no rows rather than the old ones.
        assertEquals(0, products.getChildCount());
    }

    @Test
    public void theCameraStartsOnceTheUserGrantsIt() throws Exception {
        session(Jobs.USERNAME, Jobs.MOBILE, Jobs.PIN);
        // Permission is denied so the scanner has to ask for it when its surface is created.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
        voucher.onRequestPermissionsResult(201, new String[0], new int[0]); // an interrupted request is ignored

        // A back-facing camera is registered at id 0 so that there is a camera to open once
        // permission arrives.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<ScannedBarcodeActivity> scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup();
        SurfaceView surface = scanner.get().findViewById(R.id.surfaceView);
        // The shadow surface is not created by itself, so its callbacks are called by hand; this
        // is where the scanner asks for the permission, as requestCode 201 below shows.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        assertEquals(201, shadowOf(scanner.get()).getLastRequestedPermission().requestCode);
        // the system's dialog pauses the scanner; the answer comes before it resumes
        scanner.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.get().onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        scanner.resume();
        ShadowLooper.idleMainLooper();
        // cameraSource is private and read by reflection; a non-null preview size means the camera
        // source was started.
        Field camera = ScannedBarcodeActivity.class.getDeclaredField("cameraSource");
        camera.setAccessible(true);
        assertNotNull("the camera didn't start", ((CameraSource) camera.get(scanner.get())).getPreviewSize());
    }

    @Test
    public void aShortAnswerIsShownWhenUsingAndScanning() throws Exception {
        newMember();
        usevoucher use = useAtTheTenant("1");
        // an answer shorter than the service's envelope: the stand-in's page for an operation it doesn't know
        SessionMgr.global_urlscx = "http://scx.senayancity.com/ws_scx/sc_scx.asmx/nosuchop?";
        // The PIN is accepted locally, and the short answer from the unknown operation makes the
        // screen finish and show that answer's text in a toast.
        pin(PIN);
        Jobs.until("the failure", () -> use.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unknown operation nosuchop"));

        // With barcodetext empty a scan is read as a voucher code, not as a tenant code for using
        // a voucher.
        SessionMgr.barcodetext = "";
        ShadowToast.reset();
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        Jobs.scan(scanner, "SCXGIFT001");
        Jobs.until("the failure", () -> scanner.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unknown operation nosuchop"));
    }

    /** The use screen confirmed for a voucher the member doesn't own, at tenant T03 (as the scanner leaves the statics). */
    static usevoucher useAtTheTenant(String qty) {
        // qty is the quantity the member is taken to own: with "3", asking for 4 is refused at
        // 552.
        SessionMgr.namatenant = "Kopi Pagi";
        SessionMgr.kdtenat = "T03";
        SessionMgr.namavoucher = "Voucher Kopi Pagi";
        SessionMgr.barcodetext = "V-NOT-OWNED";
        SessionMgr.qtyvoucher = qty;
        SessionMgr.nilaivoucher = "25000";
        usevoucher use = Robolectric.buildActivity(usevoucher.class).setup().get();
        // OK on the opening confirmation leaves the quantity dialog as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return use;
    }

    @Test
    public void calendarLoadsSetsAReminderAndRedeems() throws Exception {
        newMember();
        CalendarActivity calendar = calendarFromHome();
        assertEquals("KALENDER PROMO", ((TextView) calendar.findViewById(R.id.jdl_content)).getText().toString());

        // Fashion Week's button adds a reminder and closes the calendar; a voucher event's button
        // (483) asks to take the voucher instead.
        row(calendar.findViewById(R.id.recyclerCalendar), "Fashion Week").findViewById(R.id.reminderBtn).performClick();
        Jobs.until("the reminder", () -> calendar.isFinishing());
        assertEquals("Pengingat berhasil ditambahkan", ShadowToast.getTextOfLatestToast());

        CalendarActivity again = started(CalendarActivity.class);
        row(again.findViewById(R.id.recyclerCalendar), "Voucher Akhir Pekan Rp 25.000").findViewById(R.id.reminderBtn).performClick();
        assertEquals("Ambil voucher akhir pekan?", header(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Jobs.until("the answer", () -> header(ShadowDialog.getLatestDialog()).startsWith("Voucher Akhir Pekan Rp 25.000 berhasil"));
        // The full answer ends with "\n\r\n", and the comparison is exact.
        assertEquals("Voucher Akhir Pekan Rp 25.000 berhasil diambil. Lihat di My Voucher.\n\r\n", header(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aReminderSchedulesTheAlarmWhoseNotificationOpensVoucher() throws Exception {
        newMember();
        CalendarActivity calendar = calendarFromHome();
        row(calendar.findViewById(R.id.recyclerCalendar), "Fashion Week").findViewById(R.id.reminderBtn).performClick();
        Jobs.until("the reminder", () -> calendar.isFinishing());

        // The reminder starts BootService; the test runs its start command by hand and then fires
        // the alarm it schedules.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BootService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        Jobs.until("the alarm", () -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm's broadcast posts the notification; its content intent opens Voucher.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("testing alarm", posted.extras.getString(Notification.EXTRA_TITLE));
        posted.contentIntent.send();
        started(Voucher.class);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void theScannerRoutesEachKindOfCode() throws Exception {
        session(Jobs.USERNAME, Jobs.MOBILE, Jobs.PIN);
        // A web address is opened with ACTION_VIEW; "R001" is routed to Mom with the code kept in
        // qrmom.
        assertEquals(Intent.ACTION_VIEW, scanned("https://mall.example/promo").getAction());
        scanned("R001");
        assertEquals("R001", SessionMgr.qrmom);
        assertEquals(Mom.class.getName(), lastStart().getComponent().getClassName());
        // A leading "#" routes to Optional1 and a leading "*" to CalendarActivity, with the whole
        // code kept in kdevent.
        assertEquals(Optional1.class.getName(), scanned("#EVT01").getComponent().getClassName());
        assertEquals(CalendarActivity.class.getName(), scanned("*CAL01").getComponent().getClassName());
        assertEquals("*CAL01", SessionMgr.kdevent);

        SessionMgr.barcodetext = "V0001";
        // Only with a voucher in barcodetext is a tenant code read: "T01-Shoe_Store" gives kdtenat
        // "T01" and namatenant "Shoe Store", while "T01Shoe", with no dash, is refused.
        assertEquals(usevoucher.class.getName(), scanned("T01-Shoe_Store").getComponent().getClassName());
        assertEquals("T01", SessionMgr.kdtenat);
        assertEquals("Shoe Store", SessionMgr.namatenant);
        scanned("T01Shoe");
        assertEquals("QR Code tidak valid", ShadowToast.getTextOfLatestToast());
        SessionMgr.barcodetext = "";

        // Toasts are cleared so the next assertion can only pass on the refusal of "R01".
        ShadowToast.reset();
        scanned("R01");
        assertEquals("QR Code tidak valid", ShadowToast.getTextOfLatestToast());
        // A code of no known shape goes to the server, which refuses it; the wait skips the local
        // invalid-QR toast so only the server's answer counts.
        ScannedBarcodeActivity unknown = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        Jobs.scan(unknown, "NOSUCHCODE");
        Jobs.until("the refusal", () -> unknown.isFinishing() && ShadowToast.getLatestToast() != null
                && !"QR Code tidak valid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kode voucher tidak valid.\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usingChecksTheQuantityShowsTheTotalAndShowsTheServersRefusal() throws Exception {
        newMember();
        usevoucher use = useAtTheTenant("3");

        // The quantity is checked in order: empty, then 0, then more than the 3 owned; 2 is
        // accepted and shown as 2 × 25000 = Rp. 50,000.
        enter("");
        assertEquals("jumlah tidak boleh kosong.", ShadowToast.getTextOfLatestToast());
        enter("0");
        assertEquals("jumlah tidak boleh 0.", ShadowToast.getTextOfLatestToast());
        enter("4");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("berjumlah 3"));
        enter("2");
        assertEquals("Apakah anda yakin akan menggunakan e-Voucher senilai : \r\n\r\nRp. 50,000", header(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        pin(PIN);
        // The server does not find V-NOT-OWNED; mytab is set to "1" so the reopened Voucher shows
        // My Voucher.
        Jobs.until("the refusal", () -> use.isFinishing());
        assertEquals("Voucher tidak ditemukan.\n", ShadowToast.getTextOfLatestToast());
        assertEquals("1", prefs().getString("mytab", ""));
        started(Voucher.class);
    }

    @Test
    public void aCalendarVoucherAlreadyTakenIsRefused() throws Exception {
        newMember();
        CalendarActivity calendar = calendarFromHome();
        View take = row(calendar.findViewById(R.id.recyclerCalendar), "Voucher Akhir Pekan Rp 25.000").findViewById(R.id.reminderBtn);
        // The first take succeeds, and the second is refused because the member already took this
        // voucher.
        for (int i = 0; i < 2; i++) {
            take.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        Jobs.until("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Anda sudah mengambil voucher ini.\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCalendarRequestTheClientRefusesLeavesTheGrid() throws Exception {
        newMember();
        CalendarActivity calendar = calendarFromHome();
        RecyclerView grid = calendar.findViewById(R.id.recyclerCalendar);
        // no host name: the client throws a ClientProtocolException
        Jobs.withScx("http://", () -> {
            row(grid, "Fashion Week").findViewById(R.id.reminderBtn).performClick();
            row(grid, "Voucher Akhir Pekan Rp 25.000").findViewById(R.id.reminderBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        });
        // A failed request leaves the calendar open, whereas a successful reminder finishes it.
        assertFalse(calendar.isFinishing());
    }

    @Test
    public void twoRemindersShowTwoNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        for (String title : new String[]{"Fashion Week", "Food Festival"}) {
            // Two broadcasts with different titles give two notifications: the second does not
            // replace the first.
            new MyNotificationPublisher().onReceive(app, new Intent(app, MyNotificationPublisher.class).putExtra("title", title).putExtra("body", "Besok"));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void theCalendarHelpersRemindTheDayBeforeAndSkipAMissingCalendar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // The insert count is taken first so only the insert made by this call is checked.
        int before = inserts.size();
        CalendarHelper.showReminderOneDayBeforeEvent(app);
        // The event starts at midnight, local time, of the fixed date the helper uses, which is
        // what parsing the dd/MM/yyyy date gives.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("12/11/2013").getTime(),
                (long) inserts.get(before).getContentValues().getAsLong(CalendarContract.Events.DTSTART));

        // a device without calendar 1: the calendar provider inserts no event
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // With the provider inserting nothing, the test passes if neither helper throws; the
        // second helper takes its date as dd-MM-yyyy.
        CalendarHelper.showReminderOneDayBeforeEvent(app);
        CalendarHelper.showReminderDailyBeforeEventDay(app, "Fashion Week", "Besok", "20-11-2026");
    }

    // ------------------------------------------------------------------ helpers

    static SharedPreferences prefs() {
        // "MyPrefs" is the preferences file where the Voucher page keeps its mytab value.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Home with the stored session, once its profile has stored the card number. */
    static Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TextView name = home.findViewById(R.id.tv_name);
        // A non-empty name shows the profile has loaded, which is when Home has stored the card
        // number.
        Jobs.until("the profile", () -> name.getText().length() > 0);
        return home;
    }

    static Voucher voucherFromHome(Home home) {
        home.findViewById(R.id.ic_books).performClick();
        return started(Voucher.class);
    }

    static CalendarActivity calendarFromHome() {
        Home home = home();
        home.findViewById(R.id.calendarbtn).performClick();
        CalendarActivity calendar = started(CalendarActivity.class);
        RecyclerView grid = calendar.findViewById(R.id.recyclerCalendar);
        // The grid's adapter is set only after the events load, so callers can look for rows right
        // away.
        Jobs.until("the grid", () -> grid.getAdapter() != null);
        return calendar;
    }

    /** The activity started last (the app starts most of them through its application context). */
    static Intent lastStart() {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    static <T extends Activity> T started(Class<T> type) {
        Intent intent = lastStart();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes along its extras and flags.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static RecyclerView list(Voucher voucher, Class<? extends Fragment> tab) {
        // Idling first lets the pager attach its fragments; a fragment whose view is null has not
        // been created yet and is skipped.
        ShadowLooper.idleMainLooper();
        for (Fragment f : voucher.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerView1);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The row showing the name, scrolled to as the user would. */
    static View row(RecyclerView list, String name) {
        // Each failed try scrolls 150 pixels so rows outside the screen get laid out and can be
        // found.
        Jobs.until("the row " + name, () -> {
            if (find(list, name) != null) {
                return true;
            }
            list.scrollBy(0, 150);
            return false;
        });
        return find(list, name);
    }

    /**
     * Depth-first search for a TextView with exactly this text; at the RecyclerView level it
     * returns the row child holding the match rather than the TextView.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (find(child, text) != null) {
                    return view instanceof RecyclerView ? child : view;
                }
            }
        }
        return null;
    }

    static String header(Dialog dialog) {
        // With no dialog or no header the result is "", so the waits can compare against it before
        // any dialog is shown.
        TextView header = dialog == null ? null : dialog.findViewById(R.id.header_id);
        return header == null ? "" : header.getText().toString();
    }

    /**
     * Redeeming always goes through a confirmation dialog, which OK accepts.
     */
    static void redeemNow(RecyclerView products, String name) {
        row(products, name).findViewById(R.id.redeemnow_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    static void pin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_newpass)).setText(pin);
        dialog.findViewById(R.id.tv_ok_newpass).performClick();
    }

    /** Types into the one-line dialog (a quantity or a voucher code) and presses OK. */
    static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_qty)).setText(text);
        dialog.findViewById(R.id.tv_btn_edit).performClick();
    }

    /** A fresh scanner that reads the code; returns what it started. */
    static Intent scanned(String code) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so lastStart can still take it, as
        // it does after scanning "R001".
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        Jobs.scan(scanner, code);
        assertTrue(scanner.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static void session(String username, String mobile, String pin) {
        SessionManager sesi = new SessionManager(RuntimeEnvironment.getApplication());
        sesi.setUsername(username);
        sesi.setMobile(mobile);
        sesi.setPassword(pin);
        // as Home leaves them once the profile is loaded
        sesi.setCardno(username + mobile);
        // The security code is the MD5 of username, "267" and today's yyyyMMdd date, the same
        // formula newMember and grant use.
        sesi.setSecurityCode(MainActivity.md5(username + "267" + today()));
    }

    /** Signs up a new member at the back end (0 points, no vouchers) and stores its session. */
    static SessionManager newMember() throws Exception {
        // Basing the mobile number on nanoTime lets each run register a new member.
        String mobile = "6289" + (100000000L + System.nanoTime() % 900000000L);
        String answer = post("profile_insert_lite_json", "mobile", mobile, "securitycode", MainActivity.md5(mobile + "267" + today()),
                "name", "Voucher Tester", "email", "tester@mall.example", "password", MainActivity.md5(PIN));
        assertTrue(answer, answer.contains("Y|"));
        // The username is the alphanumeric run after "Y|" in the answer; (?s) lets the pattern
        // span line breaks.
        String username = answer.replaceAll("(?s).*Y\\|([A-Za-z0-9]+).*", "$1");
        session(username, mobile, PIN);
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The member enters a voucher code on another device. */
    static void grant(SessionManager sesi, String code) throws Exception {
        // The card number is username followed by mobile, the same as session() stores.
        String answer = post("redeem_insert_mob", "cardno", sesi.getUsername() + sesi.getMobile(),
                "securitycode", MainActivity.md5(sesi.getUsername() + "267" + today()), "klasifikasi", "0", "vouchercode", code);
        assertTrue(answer, answer.contains(">Y"));
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static String post(String op, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come in name and value pairs, and only values are URL-encoded; an odd count
        // throws ArrayIndexOutOfBoundsException at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL("http://scx.senayancity.com/ws_scx/sc_scx.asmx/" + op).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a failed call ends the
        // test with an exception rather than an answer.
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

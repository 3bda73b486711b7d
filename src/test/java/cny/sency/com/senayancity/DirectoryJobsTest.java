/*
 * Drives the directory screens through Robolectric, starting from Home with a stored session:
 * categories and search, tenant lists with letter headers, tenant detail actions, online stores,
 * the mall map's pan and zoom, the mother's-room reservation from a scanned code, and event
 * vouchers. setUp puts back the SessionMgr statics these screens read, because they are static and
 * could carry values between tests. The helpers reach list rows by laying the RecyclerView out
 * tall, tap rows with real touch events, and take started intents off the application one at a
 * time. The later tests start local HttpServer instances that hold back or cut short answers to
 * reach the slow, empty and partly parsed paths.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Directory;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Map;
import cny.sency.com.senayancity.Calendar.CalendarActivity;
import cny.sency.com.senayancity.Mom.Mom;
import cny.sency.com.senayancity.Optional.Optional1;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

/** Directory jobs (issue 7): directory, tenants, tenant detail, online stores, map, mother's room, event vouchers. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest extends Jobs {

    /**
     * One Application object serves SessionManager, DatabaseHelper, permission grants and the
     * queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a new process: nothing fetched yet, no event, no pending reservation
        SessionMgr.isViewShowndir = false;
        // Cleared so that Home's profile load sets the event code itself; mapid is set to 10, the
        // value the floor test expects to stay unchanged.
        SessionMgr.kdevent = "";
        SessionMgr.statusreserve = "";
        SessionMgr.mapid = 10;
    }

    // ------------------------------------------------------------------ helpers

    /** Home with a stored session, once its profile (card number, event code) has loaded. */
    private Home home(String username, String mobile, String pin) {
        // The credentials are written before Home is built, so Home reads them as it starts.
        SessionManager sesi = new SessionManager(app);
        sesi.setUsername(username);
        sesi.setMobile(mobile);
        sesi.setPassword(pin);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Waits for three signs that the profile answer was stored and shown: a card number, a
        // directory URL and a non-empty name.
        Jobs.until("the profile", () -> !sesi.getCardno().isEmpty() && !sesi.getUrl_dir().isEmpty()
                && ((TextView) home.findViewById(R.id.tv_name)).getText().length() > 0);
        return home;
    }

    private Home home() {
        return home(Jobs.USERNAME, Jobs.MOBILE, Jobs.PIN);
    }

    private Directory directory() {
        Home home = home();
        home.findViewById(R.id.ic_android).performClick();
        Directory d = Jobs.next(home, Directory.class);
        RecyclerView list = d.findViewById(R.id.recyclerView);
        // The directory opens on its five categories.
        Jobs.until("the categories", () -> count(list) == 5);
        return d;
    }

    /** Types into Directory's search box (again, until the tenants have arrived) and waits for the list the query gives. */
    private static RecyclerView search(Directory d, String query, int found) {
        RecyclerView list = d.findViewById(R.id.recyclerView);
        // The adapter is compared by identity: a search installs a new adapter, so a different
        // instance shows that this query's result has arrived.
        RecyclerView.Adapter<?> before = list.getAdapter();
        SearchView box = box(d);
        Jobs.until("the search for '" + query + "'", () -> {
            // Clearing first makes every retry a real change of query, so the listener fires again
            // while the tenants may still be loading.
            box.setQuery("", false);
            box.setQuery(query, false);
            return list.getAdapter() != before && count(list) == found;
        });
        return list;
    }

    private static SearchView box(Directory d) {
        // The SearchView is the action view of the toolbar menu item action_settings.
        return (SearchView) ((Toolbar) d.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings).getActionView();
    }

    private static int count(RecyclerView list) {
        // Before the first answer there is no adapter, and that counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at a position, laid out in a list tall enough to hold every row (again after a frame laid it out at screen size). */
    private static View row(RecyclerView list, int position) {
        Jobs.until("row " + position, () -> {
            // Measures exactly 8000 px tall so that RecyclerView binds holders for far positions a
            // screen-sized layout would leave unbound; it is repeated because a frame can lay the
            // list out at screen size again.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 8000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position) {
        TextView name = row(list, position).findViewById(R.id.nmtenant_id);
        // Rows without nmtenant_id, such as category pictures or headers, give null.
        return name == null ? null : name.getText().toString();
    }

    /** A finger tap on a row, as the RecyclerView receives it. */
    private static void tap(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a pause between taps: not a double tap
        // The tap goes through Jobs.touch with the row's view, so the list's own touch handling
        // decides what opens.
        touch(list, row(list, position));
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to n-1 match each pointer's index, as pinch handling expects.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with unit pressure and size and no
        // meta state.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call takes the next one,
        // or null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private DetailItemActivity detail(Activity from) {
        DetailItemActivity detail = Jobs.next(from, DetailItemActivity.class);
        // Waits for the name and for idlantai as well, since the floor link needs the floor before
        // it can open the map.
        Jobs.until("the tenant", () -> ((TextView) detail.findViewById(R.id.nmtenant_id)).getText().length() > 0
                && detail.idlantai != null);
        return detail;
    }

    /** A tenant stored as the directory fetch stores it, opened as TenantActivity opens it. */
    private DetailItemActivity detailOf(String kode, String floor, String phone, String wa) {
        // Stored directly in the local database, and selected through kdtenat, so the detail
        // screen opens this tenant without a directory fetch.
        new DatabaseHelper(app).addTenant(kode, "9", floor, "Test " + kode, "X-1", phone, "", "-", wa, "");
        SessionMgr.kdtenat = kode;
        DetailItemActivity detail = Robolectric.buildActivity(DetailItemActivity.class).setup().get();
        Jobs.until("the tenant", () -> detail.idlantai != null);
        return detail;
    }

    private Map map(Activity from) {
        Map map = Jobs.next(from, Map.class);
        TextView caption = map.findViewById(R.id.ket);
        // A filled caption means the floor list has arrived.
        Jobs.until("the floors", () -> caption.getText().length() > 0);
        return map;
    }

    /** Home's scan button, then a code read by the scanner's own detector processor. */
    private ScannedBarcodeActivity scan(Home home, String code) throws Exception {
        // Camera permission is granted before the scanner opens, so it can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.qrcode_id).performClick();
        ScannedBarcodeActivity scanner = Jobs.next(home, ScannedBarcodeActivity.class);
        Jobs.scan(scanner, code);
        Jobs.until("the scanner to close", scanner::isFinishing);
        return scanner;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void directoryShowsCategoriesSearchesAndOpensTenants() throws Exception {
        Directory d = directory();
        RecyclerView list = d.findViewById(R.id.recyclerView);
        // Category rows show only pictures, so their name text is empty.
        assertEquals("categories show as pictures", "", text(list, 0));

        SwipeRefreshLayout swipe = d.findViewById(R.id.swiperefresh);
        // Reflection reads SwipeRefreshLayout's private mListener so onRefresh can be called as a
        // pull gesture would.
        Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
        // Refreshing ends once the reload is done, and the list still holds the same five
        // categories.
        Jobs.until("the refresh", () -> !swipe.isRefreshing());
        assertEquals(5, count(list));

        search(d, "kopi", 1);
        assertEquals("Kopi Pagi", text(list, 0));
        tap(list, 0);
        assertEquals("Kopi Pagi", ((TextView) detail(d).findViewById(R.id.nmtenant_id)).getText().toString());
        box(d).setQuery("zzq", false);
        Jobs.until("no rows for 'zzq'", () -> {
            // Idling 16 ms of the main looper gives one frame, in which the list drops the rows of
            // the old result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame: the list lays out what it was told
            return list.getChildCount() == 0;
        });

        search(d, "", 5);
        View fashion = row(list, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The row view captured from the category list still opens its category while a query
        // whose answer has not yet replaced it is pending.
        box(d).setQuery("zzq", false); // a search whose rows have not come yet: the shown row still opens
        Jobs.touch(list, fashion);
        TenantActivity tenants = Jobs.next(d, TenantActivity.class);
        assertEquals("Fashion", ((TextView) tenants.findViewById(R.id.jdl_dir)).getText().toString());
        RecyclerView rows = tenants.findViewById(R.id.recyclerView2);
        // Fashion holds four rows: two letter headers, each followed by one tenant.
        Jobs.until("the tenants", () -> count(rows) == 4);
        TextView header = row(rows, 0).findViewById(R.id.headerTitleTextview);
        assertEquals("D", header.getText().toString());
        assertEquals("Denim House", text(rows, 1));
        assertEquals("S", ((TextView) row(rows, 2).findViewById(R.id.headerTitleTextview)).getText().toString());
        tap(rows, 0);
        // A header row starts no activity.
        assertNull("a header opens nothing", started());
        tap(rows, 3);
        assertEquals("Shoe Store", ((TextView) detail(tenants).findViewById(R.id.nmtenant_id)).getText().toString());
    }

    @Test
    public void tenantDetailDialsChatsOpensTheCatalogueAndTheFloorMap() {
        Directory d = directory();
        RecyclerView list = search(d, "Nasi", 1);
        // The number of recorded visits before the tap, so the new visit is found at index visits.
        final int visits = mallstub.MallStub.visits().size();
        tap(list, 0);
        DetailItemActivity detail = detail(d);
        assertEquals("Nasi Nusantara", ((TextView) detail.findViewById(R.id.nmtenant_id)).getText().toString());
        // The floor label combines the level "05" with the unit "5-01".
        assertEquals("Level : 05 (5-01)", ((TextView) detail.findViewById(R.id.floor_id)).getText().toString());
        assertEquals("Nasi Nusantara", new SessionManager(app).getTenant());
        Jobs.until("the visit posted", () -> mallstub.MallStub.visits().size() > visits);
        assertEquals("Nasi Nusantara", mallstub.MallStub.visits().get(visits).get("note"));
        // The description is loaded into the WebView as HTML data.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.descs_id)).getLastLoadDataWithBaseURL().data.contains("Masakan nusantara."));
        Jobs.until("the banner", () -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) detail.findViewById(R.id.image_id)).getDrawable());

        detail.findViewById(R.id.phone_id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's numbers are reached through the child with id 0; its parent holds the
        // title, the numbers and Cancel, in that order.
        ViewGroup numbers = (ViewGroup) picker.findViewById(0).getParent();
        assertEquals("021-5550115", ((TextView) numbers.getChildAt(1)).getText().toString());
        assertEquals("6281300000004", ((TextView) numbers.getChildAt(2)).getText().toString());
        numbers.getChildAt(1).performClick();
        // Clicking a number dials it as a tel: URI and closes the picker.
        assertEquals("tel:021-5550115", started().getData().toString());
        assertFalse(picker.isShowing());

        detail.findViewById(R.id.waphone_id).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=6281300000004", started().getData().toString());
        detail.findViewById(R.id.catalog_id).performClick();
        assertEquals("http://mall.example/catalogue/T04", started().getData().toString());

        detail.findViewById(R.id.floor_id).performClick();
        assertEquals("5th Floor", ((TextView) map(detail).findViewById(R.id.ket)).getText().toString());
    }

    @Test
    public void onlineStoresListTenantsWithWhatsAppUnderCategoryPictures() {
        Home home = home();
        // With no event code, the delivery button opens the online stores instead of the vouchers.
        SessionMgr.kdevent = ""; // no event set: the stand-in always names one
        home.findViewById(R.id.deliverybtn).performClick();
        OnlineTenantActivity online = Jobs.next(home, OnlineTenantActivity.class);
        assertEquals("ONLINE STORE", ((TextView) online.findViewById(R.id.jdl_dir)).getText().toString());
        RecyclerView rows = online.findViewById(R.id.recyclerView2);
        Jobs.until("the online stores", () -> count(rows) == 9);
        // Null marks a header row, drawn as a category picture with no name; the loop checks that
        // exactly those rows have headerImageview.
        String[] names = {null, "Shoe Store", null, "Kopi Pagi", "Nasi Nusantara", null, "Glow Beauty", null, "Drive Thru Pickup"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows, i));
            assertEquals(names[i] == null, row(rows, i).findViewById(R.id.headerImageview) != null);
        }
        tap(rows, 8);
        assertEquals("Drive Thru Pickup", ((TextView) detail(online).findViewById(R.id.nmtenant_id)).getText().toString());
    }

    @Test
    public void mallMapSwitchesFloorsPansAndZooms() {
        Directory d = directory();
        d.findViewById(R.id.map).performClick();
        Map map = map(d);
        TextView caption = map.findViewById(R.id.ket);
        assertEquals("Ground Floor", caption.getText().toString());
        map.findViewById(R.id.f3).performClick();
        assertEquals("3rd Floor", caption.getText().toString());
        map.findViewById(R.id.dc).performClick();
        // For DEL/CAE, the caption shows the place and its floor on two lines separated by CRLF.
        assertEquals("DEL/CAE\r\n5th Floor", caption.getText().toString());
        map.findViewById(R.id.mr).performClick();
        assertEquals("Mother's Room\r\nLower Ground Floor", caption.getText().toString());
        ImageView picture = map.findViewById(R.id.imViewedImage);
        // The drag must wait for the picture, so the matrix applies to a loaded image.
        Jobs.until("the floor picture", () -> picture.getDrawable() != null);

        // One finger moved from (10,10) to (60,40) shifts the image by (50,30), which is read back
        // from MTRANS_X and MTRANS_Y.
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 40));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 40));
        float[] v = new float[9];
        picture.getImageMatrix().getValues(v);
        assertEquals(50f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, v[Matrix.MTRANS_Y], 0.01f);

        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at pointer index 1, encoded into the action by shifting the
        // index.
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers move from 100 px apart (100 to 200) to 200 px apart (50 to 250), so the
        // distance doubles and the scale becomes 2.
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        picture.getImageMatrix().getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, v[Matrix.MSCALE_Y], 0.01f);
    }

    @Test
    public void mothersRoomFromTheScannedCodeReservesWithTheTypedReason() throws Exception {
        // Scanning R001 opens Mom and leaves the code in SessionMgr.qrmom.
        Mom mom = Jobs.next(scan(home(), "R001"), Mom.class);
        assertEquals("R001", SessionMgr.qrmom);
        RecyclerView reasons = mom.findViewById(R.id.recycler_view);
        Jobs.until("the reasons", () -> count(reasons) == 3);
        assertEquals("Menyusui", ((TextView) row(reasons, 0).findViewById(R.id.txt_Name)).getText().toString());
        row(reasons, 2).findViewById(R.id.chk_selected).performClick();

        // Checking Other opens a dialog for the typed reason, and Submit copies that text into
        // txt_other.
        mom.findViewById(R.id.chk_selected_other).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edt_other)).setText("Istirahat");
        ask.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Istirahat", ((TextView) mom.findViewById(R.id.txt_other)).getText().toString());
        mom.findViewById(R.id.sumbitAll).performClick();
        Jobs.until("the reservation", mom::isFinishing);
        assertEquals("Successfully reserved", ShadowToast.getTextOfLatestToast());
    }

    /** The colour a view draws at its left edge, half way down (in a button: its background's). */
    private static int drawn(View v) {
        Bitmap picture = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(picture));
        // The pixel at x=2 halfway down is read, so the view must be at least three pixels wide;
        // real colours need native graphics, as the voucher test requests.
        return picture.getPixel(2, v.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eventVouchersShowServerStylesAddTheReminderAndRedeem() {
        // This member's profile carries event #EVT01, so the delivery button opens the vouchers.
        Home home = home("SC100003", "6282222222222", "111111");
        assertEquals("#EVT01", SessionMgr.kdevent);
        home.findViewById(R.id.deliverybtn).performClick();
        Optional1 vouchers = Jobs.next(home, Optional1.class);
        RecyclerView rows = vouchers.findViewById(R.id.recyclerOptional);
        Jobs.until("the vouchers", () -> count(rows) == 2);
        assertEquals("DRIVE THRU", ((TextView) vouchers.findViewById(R.id.jdl_content)).getText().toString());
        TextView redeem = row(rows, 0).findViewById(R.id.reminderBtn);
        assertEquals("AMBIL", redeem.getText().toString());
        // Colours are ARGB: white text over a red background on the redeem button, black text on
        // the reminder button.
        assertEquals(0xFFFFFFFF, redeem.getCurrentTextColor());
        assertEquals(0xFFD32F2F, drawn(redeem));
        assertTrue(redeem.isEnabled());
        TextView remind = row(rows, 1).findViewById(R.id.reminderBtn);
        assertEquals("INGATKAN", remind.getText().toString());
        assertEquals(0xFF000000, remind.getCurrentTextColor());

        // Calendar write permission must be granted before the reminder inserts its rows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        remind.performClick();
        Jobs.until("the reminder", () -> "Pengingat berhasil ditambahkan".equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Three inserts in order: the event with its title, then reminders 1440 minutes (one day)
        // and 30 minutes before it.
        assertEquals("Festival Kuliner", resolver.getInsertStatements().get(0).getContentValues().get("title"));
        assertEquals(1440, resolver.getInsertStatements().get(1).getContentValues().getAsInteger("minutes").intValue());
        assertEquals(30, resolver.getInsertStatements().get(2).getContentValues().getAsInteger("minutes").intValue());
        // After the reminder the voucher screen finishes and starts CalendarActivity; started()
        // takes that intent to build it.
        assertTrue(vouchers.isFinishing());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started()).setup().get();
        RecyclerView event = calendar.findViewById(R.id.recyclerCalendar);
        Jobs.until("the event's calendar", () -> count(event) == 2);
        assertEquals("KALENDER PROMO", ((TextView) calendar.findViewById(R.id.jdl_content)).getText().toString());
        assertEquals(0xFFD32F2F, drawn(row(event, 0).findViewById(R.id.reminderBtn)));

        redeem.performClick();
        // OK on the confirm dialog sends the redeem request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Waits until the latest dialog is showing and its btn_ok reads "OK".
        Jobs.until("the redeem answer", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).getText().toString().equals("OK"));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) answer.findViewById(R.id.header_id)).getText().toString()
                .startsWith("Voucher Drive Thru Rp 20.000 berhasil diambil."));
        answer.findViewById(R.id.btn_ok).performClick();
        // OK on the answer dialog opens CalendarActivity.
        assertEquals(CalendarActivity.class.getName(), started().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void phoneAndChatNumbersAreSplitAndNormalised() {
        // The phone field holds two numbers joined by "&", with brackets and spaces; the chat
        // number is in 0 form with spaces.
        DetailItemActivity detail = detailOf("P1", "GF", "(021) 5550112 & 55501130", "0813 0000 0001");
        detail.findViewById(R.id.phone_id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup numbers = (ViewGroup) picker.findViewById(0).getParent();
        assertEquals(4, numbers.getChildCount()); // title, two numbers, Cancel
        // Brackets and spaces are stripped: "(021) 5550112" becomes "0215550112". The second part
        // "55501130" gains the first part's "021", giving "02155501130".
        assertEquals("0215550112", ((TextView) numbers.getChildAt(1)).getText().toString());
        assertEquals("02155501130", ((TextView) numbers.getChildAt(2)).getText().toString());
        numbers.getChildAt(2).performClick();
        assertEquals("tel:02155501130", started().getData().toString());

        detail.findViewById(R.id.phone_id).performClick();
        numbers = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(0).getParent();
        // Child 3 is Cancel, which closes the picker without dialling.
        numbers.getChildAt(3).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());

        detail.findViewById(R.id.waphone_id).performClick();
        // The chat number loses its spaces, and its leading 0 becomes 62: "0813 0000 0001" becomes
        // "6281300000001".
        assertEquals("https://api.whatsapp.com/send?phone=6281300000001", started().getData().toString());

        DetailItemActivity single = detailOf("P2", "GF", "021-5550199", "");
        // An empty chat number shows " - ", and clicking it starts nothing.
        assertEquals(" - ", ((TextView) single.findViewById(R.id.waphone_id)).getText().toString());
        single.findViewById(R.id.waphone_id).performClick();
        assertNull("no chat number, no link", started());
        single.findViewById(R.id.phone_id).performClick();
        // A single number dials directly, with no picker, keeping its dashes.
        assertEquals("tel:021-5550199", started().getData().toString());
    }

    @Test
    public void theTenantsFloorPicksTheMapFloor() {
        home();
        String[][] floors = {{"LG", "Lower Ground Floor"}, {"06", "6th Floor"}, {"DEL", "DEL/CAE\r\n5th Floor"}};
        for (String[] floor : floors) {
            // Each floor gets its own tenant code, so every detailOf call adds a separate tenant.
            DetailItemActivity detail = detailOf("F" + floor[0], floor[0], "021-5550100", "");
            detail.findViewById(R.id.floor_id).performClick();
            assertEquals(floor[1], ((TextView) map(detail).findViewById(R.id.ket)).getText().toString());
            assertEquals(10, SessionMgr.mapid);
        }
    }

    @Test
    public void mothersRoomBuildsTheReasonsAndRefusesEmptyOnes() {
        home();
        SessionMgr.qrmom = "R001";
        Mom mom = Robolectric.buildActivity(Mom.class).setup().get();
        Jobs.until("the reasons", () -> count((RecyclerView) mom.findViewById(R.id.recycler_view)) == 3);
        mom.findViewById(R.id.sumbitAll).performClick();
        assertEquals("Can not be empty.", ShadowToast.getTextOfLatestToast());
        // A second of idling lets any delayed work run before the check that nothing was sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("nothing is sent", mom.isFinishing());

        CheckBox other = mom.findViewById(R.id.chk_selected_other);
        other.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please let us know the reason for using Mother's Room.", ShadowToast.getTextOfLatestToast());
        // An Other reason left empty unchecks the box again.
        assertFalse(other.isChecked());

        other.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_other)).setText("Istirahat");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Submit).performClick();
        mom.findViewById(R.id.sumbitAll).performClick();
        Jobs.until("the reservation", mom::isFinishing);
        assertEquals("Other alone carries its reason", "Successfully reserved", ShadowToast.getTextOfLatestToast());

        // For code R009 the server answers that the room is unknown, and the screen finishes.
        SessionMgr.qrmom = "R009";
        Mom unknown = Robolectric.buildActivity(Mom.class).setup().get();
        RecyclerView reasons = unknown.findViewById(R.id.recycler_view);
        Jobs.until("the reasons", () -> count(reasons) == 3);
        row(reasons, 0).findViewById(R.id.chk_selected).performClick();
        unknown.findViewById(R.id.sumbitAll).performClick();
        Jobs.until("the answer", unknown::isFinishing);
        assertEquals("Ruangan tidak dikenal.", ShadowToast.getTextOfLatestToast());

        Jobs.offline(() -> {
            Mom offline = Robolectric.buildActivity(Mom.class).setup().get();
            Jobs.until("the failed load", () -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
            offline.findViewById(R.id.chk_selected_other).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_other)).setText("Istirahat");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_Submit).performClick();
            // Cleared so that the wait sees only the reservation's toast, not the one from the
            // earlier load.
            ShadowToast.reset();
            offline.findViewById(R.id.sumbitAll).performClick();
            Jobs.until("the failed reservation", () -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse("the screen stays to send again", offline.isFinishing());
        });
    }

    @Test
    public void emptyAnswersLeaveEmptyScreens() {
        // With this session the map service finds no member, so no floors come back.
        Jobs.session(); // no card number yet: the map service finds no member
        SessionMgr.searchimage = "";
        Map map = Robolectric.buildActivity(Map.class).setup().get();
        Jobs.until("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("This feature will be available soon.", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.f3).performClick(); // no floors: the button does nothing
        assertEquals("", ((TextView) map.findViewById(R.id.ket)).getText().toString());

        home();
        // With this event code the voucher answer is empty: an adapter is set, but it has no rows.
        SessionMgr.kdevent = "#NOEVENT";
        Optional1 vouchers = Robolectric.buildActivity(Optional1.class).setup().get();
        RecyclerView rows = vouchers.findViewById(R.id.recyclerOptional);
        Jobs.until("the empty list", () -> rows.getAdapter() != null);
        assertEquals(0, count(rows));
    }

    /** A server on a free port that gives body to every request once go is counted down. */
    private static HttpServer held(CountDownLatch go, String body) throws IOException {
        // Port 0 takes any free port; callers read it back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            try {
                // Each request blocks until go reaches zero; a latch made with count 0 answers at
                // once.
                go.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body when the body is empty; otherwise the exact length is
            // sent.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void slowAnswersOnScreensLeftOrTimedOut() throws Exception {
        SessionManager sesi = Jobs.session();
        CountDownLatch go = new CountDownLatch(1);
        HttpServer server = held(go, "{\"response\":[{\"mapaddress\":\"http://localhost:1/lg.png\"},{\"mapaddress\":\"http://localhost:1/gf.png\"}]}");
        // Kept so the finally block can put it back for the tests that follow.
        String urlscx = SessionMgr.global_urlscx;
        try {
            SessionMgr.global_urlscx = "http://localhost:" + server.getAddress().getPort();
            SessionMgr.searchimage = "";
            ActivityController<Map> map = Robolectric.buildActivity(Map.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The map is destroyed before its answer arrives, and its loading dialog is dismissed
            // along with it.
            map.pause().stop().destroy();
            assertFalse("the map's loading dialog goes with it", loading.isShowing());
            go.countDown();
            Jobs.settle();
            ShadowLooper.idleMainLooper(); // the answer reaches the map that has gone
        } finally {
            SessionMgr.global_urlscx = urlscx;
            // Counted down again so that a handler still held is released even if the try ended
            // early, before the server stops.
            go.countDown();
            server.stop(0);
        }

        go = new CountDownLatch(1);
        server = held(go, "");
        new DatabaseHelper(app).addTenant("W1", "9", "GF", "Warung", "G-1", "021", "", "-", "0813", "");
        sesi.setUrl_dir("http://localhost:" + server.getAddress().getPort() + "/");
        // Put back to "N" in the finally block.
        SessionMgr.isDelivery = "Y";
        try {
            TenantActivity tenants = Robolectric.buildActivity(TenantActivity.class).setup().get();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the fetch is given up
            // The empty answer is released only after the wait, so it arrives late.
            go.countDown();
            RecyclerView rows = tenants.findViewById(R.id.recyclerView2);
            // The list comes from the local database: one header row and the stored tenant.
            Jobs.until("the stored tenants", () -> count(rows) == 2);
            assertEquals("Warung", text(rows, 1));
        } finally {
            SessionMgr.isDelivery = "N";
            go.countDown();
            server.stop(0);
        }
    }

    @Test
    public void answersThatStopParsingPartwayAreNotKept() throws Exception {
        SessionManager sesi = Jobs.session();
        // The second category and the directory entry lack fields, so reading the answer stops
        // partway through.
        HttpServer server = held(new CountDownLatch(0), "{\"category\":[{\"keyid\":\"1\",\"category\":\"A\",\"thumbnail\":\"\"},"
                + "{\"keyid\":\"2\"}],\"directory\":[{\"keyid\":\"X\"}]}");
        sesi.setUrl_categ("http://localhost:" + server.getAddress().getPort() + "/");
        sesi.setUrl_dir(sesi.getUrl_categ());
        try {
            for (Class<? extends Activity> screen : java.util.List.of(Directory.class, OnlineTenantActivity.class)) {
                Robolectric.buildActivity(screen).setup();
                // Two rounds: the categories task, then the tenants task it starts; each round
                // settles the background work, then idles the main looper.
                for (int task = 0; task < 2; task++) { // the categories, then the tenants they start
                    Jobs.settle();
                    ShadowLooper.idleMainLooper();
                }
                // Both stored JSON strings stay empty, so a partly parsed answer is not kept and
                // the next visit fetches again.
                assertEquals(screen + ": the next answer is written again", "", sesi.getJsonCategory() + sesi.getJsonDirectory());
            }
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Robolectric tests of the Home dashboard and the screens it leads to: content strips, pop-up
 * promotions, services, the cinema page, chat, push messages and the inbox, the lucky dip, the
 * camera permission and the bottom menu. home logs a member in through the session, builds Home,
 * and waits until both its strips and its pop-up dialog have arrived. row forces a phone-sized
 * measure and layout so a RecyclerView holds a view for the asked position; tap and more turn that
 * row or a strip's header into clicks. clearStarts drains the queue of started activities, so a
 * later getNextStartedActivity sees only what the test's own click started. Push messages are fed
 * straight to NotificationService, and their notifications are then read back through the
 * notification manager's shadow.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.ChatActivity;
import cny.sency.com.senayancity.Activity.Directory;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.More;
import cny.sency.com.senayancity.Activity.Notification;
import cny.sency.com.senayancity.Activity.SCXGrouping;
import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterPopUp;
import cny.sency.com.senayancity.arraylist.popUp_Array;
import cny.sency.com.senayancity.games.ColorSwitch;
import cny.sency.com.senayancity.handler.NotificationService;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends Jobs {

    /** A seeded member with lucky dips pending, so drawing them leaves the demo member as it is. */
    private static final String LUCKY = "SC100006", LUCKY_MOBILE = "6286666666666";

    /** Home after a log in of the given member, once both of its loading chains have ended. */
    private static Home home(String username, String mobile) {
        // The member is set on the session before Home is built, so Home's first loads use this
        // member.
        SessionManager sesi = Jobs.session();
        sesi.setUsername(username);
        sesi.setMobile(mobile);
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Waits on both chains: the event strip having items and a showing dialog, the pop-up
        // promotions.
        Jobs.until("Home's strips and pop-ups", () -> count(home, R.id.recyclerViewHoriep) > 0
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    private static Home home() {
        return home(Jobs.USERNAME, Jobs.MOBILE);
    }

    private static int count(Activity a, int id) {
        // A list with no adapter yet counts as empty, so count can be polled while loading.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Row `pos` of a list, laid out as on a phone screen. */
    private static View row(View list, int pos) {
        RecyclerView rv = (RecyclerView) list;
        // Scroll, measure and layout at 1080×1920 make the RecyclerView create and bind a holder
        // for pos. Without them findViewHolderForAdapterPosition has no holder to return.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A finger tap on row `pos`, for lists that listen through RecyclerTouchListener. */
    private static void tap(View list, int pos) {
        touch((RecyclerView) list, row(list, pos));
    }

    /** The MORE label in the header above a strip. */
    private static void more(Activity a, int stripId) {
        View strip = a.findViewById(stripId);
        ViewGroup parent = (ViewGroup) strip.getParent();
        // The strip's header is taken to be the sibling placed just before it in the same parent.
        ViewGroup header = (ViewGroup) parent.getChildAt(parent.indexOfChild(strip) - 1);
        // The first header child with a click listener is treated as the MORE label.
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i).hasOnClickListeners()) {
                header.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no MORE above " + strip);
    }

    private static void clearStarts() {
        // Each getNextStartedActivity call removes one start from the application's queue; the
        // loop ends when it is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static String dialogText(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // A missing view reads as "", so a poll with startsWith works before the dialog's content
        // exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    @Test
    public void dashboardShowsTheMemberAndTheStripsRefreshesAndLeavesOnSecondBack() {
        Home home = home();
        // Profile fields as the member's data sets them, and item counts for the banner,
        // promotion, what's-on, reward and service strips.
        assertEquals("Demo Member", text(home, R.id.tv_name));
        assertEquals("SCX Gold", text(home, R.id.tv_status));
        assertEquals("1500", text(home, R.id.tv_point));
        assertEquals(" POINTS", text(home, R.id.textpoint));
        assertEquals("31.12.2027", text(home, R.id.tv_expdate));
        assertEquals(3, count(home, R.id.recyclerViewHoriBN));
        assertEquals(10, count(home, R.id.recyclerViewHori));
        assertEquals(3, count(home, R.id.recyclerViewHoriWn));
        assertEquals(4, count(home, R.id.recyclerViewHorirr));
        assertEquals(4, count(home, R.id.recyclerViewServices));
        assertNotNull(home.getSupportActionBar());

        ((TextView) home.findViewById(R.id.tv_name)).setText("");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefreshhome);
        swipe.setRefreshing(true);
        try {
            // setRefreshing(true) does not call the refresh listener, so the listener is read from
            // SwipeRefreshLayout's private field and run directly.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Jobs.until("the profile again", () -> text(home, R.id.tv_name).equals("Demo Member"));

        // Moves the shadow clock on 2.1 s before the first back press; the second press follows at
        // once. Only the first gives the exit toast, and only the second finishes Home.
        SystemClock.sleep(2100);
        home.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSecondStartShowsTheCachedProfileAndStripsAtOnce() {
        home();
        // After one full load, the session has stored the addresses Home uses, which a later start
        // can read.
        SessionManager sesi = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals(Home.url_scx, sesi.getUrl_scx());
        assertEquals(Home.url_wn, sesi.getUrl_whatson());
        assertEquals(Home.url_ep, sesi.getUrl_event());
        assertEquals(Home.URL_Banner, sesi.getUrl_banner());

        // No background answer is let in: what shows comes from the cache alone.
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        // Counts taken right after setup, before any looper idling, come only from what the first
        // start cached.
        assertEquals(3, count(again, R.id.recyclerViewHoriep));
        assertEquals(4, count(again, R.id.recyclerViewServices));
        clearStarts();
        again.findViewById(R.id.xxibtn).performClick();
        // The cinema button opens the web page from the cached address.
        XXI xxi = Jobs.next(again, XXI.class);
        assertEquals("http://mall.example/apps/pages/xxi.htm", shadowOf((WebView) xxi.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aNewerVersionOffersTheUpdateThroughTheStore() {
        // A version newer than the app's makes Home offer an update; the old value goes back in
        // finally, even when the wait fails.
        String versi = SessionMgr.versi;
        SessionMgr.versi = "2.5";
        try {
            Jobs.session();
            Robolectric.buildActivity(Home.class).setup();
            Jobs.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && dialogText(R.id.btn_ok).equals("Update"));
        } finally {
            SessionMgr.versi = versi;
        }
        assertTrue(dialogText(R.id.header_id).contains("Versi terbaru"));
        clearStarts();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The dialog's Update button opens the app's store page through a market: link.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cny.sency.com.senayancity", market.getDataString());
    }

    @Test
    public void bannerStripsAndMoreListsOpenNews() {
        Home home = home();
        clearStarts();
        // A banner touch opens the news item it shows.
        tap(home.findViewById(R.id.recyclerViewHoriBN), 0);
        News news = Jobs.next(home, News.class);
        assertEquals("Festival Kuliner", text(news, R.id.tv_title_news));

        row(home.findViewById(R.id.recyclerViewHoriWn), 1).findViewById(R.id.card_strip).performClick();
        assertEquals("Glow Beauty Buka", text(Jobs.next(home, News.class), R.id.tv_title_news));
        row(home.findViewById(R.id.recyclerViewHorirr), 0).findViewById(R.id.card_strip).performClick();
        // A reward card opens the voucher screen with tab "0" stored under mytab.
        assertEquals(Voucher.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("mytab", ""));

        more(home, R.id.recyclerViewHori);
        final SCXGrouping groups = Jobs.next(home, SCXGrouping.class);
        Jobs.until("the categories", () -> count(groups, R.id.recyclerView) == 3);
        tap(groups.findViewById(R.id.recyclerView), 1);
        // Tapping the second category stores its id "2" before the category's promotions open.
        assertEquals("2", SessionMgr.id_scxcateg);
        final Detailcontent shopping = Jobs.next(groups, Detailcontent.class);
        Jobs.until("the category's promotions", () -> count(shopping, R.id.recyclerViewDetail) > 0);
        assertEquals(5, count(shopping, R.id.recyclerViewDetail));

        // A 0 in strips stands for the e-MAGAZINE button, which has no MORE label. rows holds the
        // expected list size for each: 3, 3 and 2.
        int[] strips = {R.id.recyclerViewHoriWn, R.id.recyclerViewHoriep, 0};
        int[] rows = {3, 3, 2};
        for (int i = 0; i < strips.length; i++) {
            if (strips[i] == 0) {
                home.findViewById(R.id.magazinebtn).performClick();
            } else {
                more(home, strips[i]);
            }
            final Detailcontent list = Jobs.next(home, Detailcontent.class);
            Jobs.until("the list", () -> count(list, R.id.recyclerViewDetail) > 0);
            assertEquals(rows[i], count(list, R.id.recyclerViewDetail));
        }
        row(home.findViewById(R.id.recyclerViewHoriWn), 1).findViewById(R.id.card_strip).performClick(); // after the e-MAGAZINE
        // The news screen's download button stays hidden for an item without a download.
        assertEquals(View.GONE, Jobs.next(home, News.class).findViewById(R.id.btn_download).getVisibility());
        more(home, R.id.recyclerViewHoriep);
        final Detailcontent events = Jobs.next(home, Detailcontent.class);
        Jobs.until("the events", () -> count(events, R.id.recyclerViewDetail) > 0);
        // The event list's own row view opens the event's news page.
        row(events.findViewById(R.id.recyclerViewDetail), 0).findViewById(R.id.tv_fom).performClick();
        assertEquals("Festival Kuliner", text(Jobs.next(events, News.class), R.id.tv_title_news));
    }

    @Test
    public void servicesBookFromTheStripAndFromTheGrid() {
        Home home = home();
        clearStarts();
        // The first service in the strip opens its booking screen. Submitting and confirming leads
        // to a success message named after the service.
        row(home.findViewById(R.id.recyclerViewServices), 0).findViewById(R.id.image_view).performClick();
        About about = Jobs.next(home, About.class);
        about.findViewById(R.id.sumbitAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Jobs.until("the booking's answer", () -> dialogText(R.id.header_id).startsWith("Booking Wheelchair berhasil"));

        more(home, R.id.recyclerViewServices);
        final ServiceMore grid = Jobs.next(home, ServiceMore.class);
        // The service grid behind MORE lists the same four services; its second one is the
        // stroller.
        Jobs.until("the services", () -> count(grid, R.id.recyclerViewHoris) == 4);
        row(grid.findViewById(R.id.recyclerViewHoris), 1).findViewById(R.id.image_view_service).performClick();
        About stroller = Jobs.next(grid, About.class);
        stroller.findViewById(R.id.sumbitAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Jobs.until("the booking's answer", () -> dialogText(R.id.header_id).startsWith("Booking Stroller berhasil"));
    }

    @Test
    public void popUpPromotionsOpenTheirScreens() {
        Home home = home();
        Dialog popup = ShadowDialog.getLatestDialog();
        View list = popup.findViewById(R.id.recycler_viewpopup);
        // The pop-up holds four promotions; the third one opens the game.
        assertEquals(4, ((RecyclerView) list).getAdapter().getItemCount());
        clearStarts();
        row(list, 2).findViewById(R.id.img_bn).performClick();
        assertEquals(ColorSwitch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Map<Paint.Style, Integer> dots = new HashMap<>(); // the pager's dots on the white dialog: the current one filled
        // A Canvas that only records circles. The map keeps the last colour drawn for each paint
        // style, so FILL and STROKE stand for the current and the other dots.
        list.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                dots.put(paint.getStyle(), paint.getColor());
            }
        });
        assertTrue(dots.toString(), dots.get(Paint.Style.FILL) != Color.WHITE && dots.get(Paint.Style.STROKE) != Color.WHITE
                && !dots.get(Paint.Style.FILL).equals(dots.get(Paint.Style.STROKE)));
        // Cancel closes the pop-up.
        popup.findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void popUpRoutingFollowsTheModuleOrTheLink() {
        // A bare activity hosts the adapter, so no Home loading runs alongside.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The items differ in their fourth value; the second item carries *CAL01 or #EVT01 in its
        // third, and the seventh also carries a link in its fifth.
        ArrayList<popUp_Array> items = new ArrayList<>(Arrays.asList(
                new popUp_Array("", "t", "", "gift", ""),
                new popUp_Array("", "t", "", "voucher", ""),
                new popUp_Array("", "t", "*CAL01", "calendar", ""),
                new popUp_Array("", "t", "#EVT01", "others", ""),
                new popUp_Array("", "t", "", "magazine", ""),
                new popUp_Array("", "Promo", "Isi promo", "promo", ""),
                new popUp_Array("", "t", "", "gift", "http://mall.example/promo")));
        Dialog dialog = new Dialog(home);
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(home));
        list.setAdapter(new RecyclerViewAdapterPopUp(home, items, dialog));
        String[] opens = {GiftActivity.class.getName(), Voucher.class.getName(),
                cny.sency.com.senayancity.Calendar.CalendarActivity.class.getName(),
                cny.sency.com.senayancity.Optional.Optional1.class.getName(), Detailcontent.class.getName(), News.class.getName()};
        // Rows 0 to 5 each start their listed screen, in order.
        for (int i = 0; i < opens.length; i++) {
            row(list, i).findViewById(R.id.img_bn).performClick();
            assertEquals(opens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The "others" row stores its code for the screen it opens. The magazine row sets the page
        // to e-MAGAZINE, and the promo row stores its title.
        assertEquals("#EVT01", SessionMgr.kdevent);
        assertEquals("e-MAGAZINE", new SessionManager(home).getPage());
        assertEquals("Promo", new SessionManager(home).getTitle());
        // A row with a link opens it in a browser with ACTION_VIEW instead of a screen.
        row(list, 6).findViewById(R.id.img_bn).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mall.example/promo", browser.getDataString());
    }

    @Test
    public void cinemaShowsBothLinksAndMovesInThePage() {
        Home home = home();
        clearStarts();
        home.findViewById(R.id.xxibtn).performClick();
        XXI xxi = Jobs.next(home, XXI.class);
        WebView web = xxi.findViewById(R.id.webView);
        assertEquals("http://mall.example/apps/pages/xxi.htm", web.getUrl());
        // Each loaded page is pushed onto the shadow WebView's history so previous and forward
        // have entries to move between.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // The rbeng button switches to the other page of the cinema.
        xxi.findViewById(R.id.rbeng).performClick();
        assertEquals("http://mall.example/apps/pages/xxi_pre.htm", web.getUrl());
        shadowOf(web).pushEntryToHistory(web.getUrl());
        xxi.findViewById(R.id.previous).performClick();
        assertEquals("http://mall.example/apps/pages/xxi.htm", web.getUrl());
        xxi.findViewById(R.id.forward).performClick();
        assertEquals("http://mall.example/apps/pages/xxi_pre.htm", web.getUrl());
    }

    @Test
    public void chatLoadsSendsToCsAndSkipsAnEmptyMessage() {
        Home home = home();
        clearStarts();
        home.findViewById(R.id.chat).performClick();
        final ChatActivity chat = Jobs.next(home, ChatActivity.class);
        // Waits for the conversation to load, then records its size to detect exactly one new
        // message.
        Jobs.until("the conversation", () -> count(chat, R.id.reyclerview_message_list) > 0);
        final int before = count(chat, R.id.reyclerview_message_list);

        View send = chat.findViewById(R.id.chat_send_msg);
        // Sending with an empty input must not start a request.
        send.performClick();
        assertNotEqualsDialog();
        ((EditText) chat.findViewById(R.id.chat_input_msg)).setText("Jam buka parkir?");
        send.performClick();
        // A real message adds one row, shows the success toast and clears the input.
        Jobs.until("the sent message", () -> count(chat, R.id.reyclerview_message_list) == before + 1);
        assertEquals("Pesan berhasil terkirim", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(chat, R.id.chat_input_msg));
    }

    /** An empty message starts no request: no progress dialog opens. */
    private static void assertNotEqualsDialog() {
        // No dialog at all, or one that is not showing, both pass.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing());
    }

    /** A data message; a null kdtrans or link leaves that key out. */
    private static RemoteMessage push(String idtrans, String kdtrans, String link) {
        // The sender address is the form the Firebase builder takes. The date's day is the id's
        // length: "T1" gives 2030-01-02, "T22" gives 2030-01-03, "C333" gives 2030-01-04.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Promo " + idtrans)
                .addData("body", "Isi " + idtrans).addData("idtrans", idtrans).addData("image", "http://mall.example/media/inbox/" + idtrans + ".png")
                .addData("nama", "CS").addData("waktu", "2030-01-0" + idtrans.length() + " 10:00");
        if (kdtrans != null) {
            message.addData("kdtrans", kdtrans);
        }
        if (link != null) {
            message.addData("link", link);
        }
        return message.build();
    }

    private static String opens(NotificationManager nm) {
        // The last notification is looked up by SessionMgr.messagecount, the id the service holds
        // after posting. Its content PendingIntent's saved Intent names the screen it opens.
        android.app.Notification n = shadowOf(nm).getNotification(SessionMgr.messagecount);
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushMessagesFillTheInboxAndOpenTheirScreens() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Kind "3" with an empty link opens the inbox detail; with a link it opens the terms page
        // and sets the page to "Notification". Kind "1" opens chat.
        service.onMessageReceived(push("T1", "3", ""));
        assertEquals(InboxDetail_activity.class.getName(), opens(nm));
        service.onMessageReceived(push("T22", "3", "http://mall.example/apps/pages/tnc.htm"));
        assertEquals(TNC.class.getName(), opens(nm));
        assertEquals("Notification", new SessionManager(service).getPage());
        service.onMessageReceived(push("C333", "1", ""));
        assertEquals(ChatActivity.class.getName(), opens(nm));

        Home home = home();
        // All three stored messages are unread, so the badge shows 3.
        assertEquals("3", ((TextView) home.findViewById(R.id.notifications_badge)).getText().toString());
        clearStarts();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavView_Bar)).setSelectedItemId(R.id.ic_center_focus);
        Notification inbox = Jobs.next(home, Notification.class);
        assertEquals(3, count(inbox, R.id.recyclerViewInbox));
        // The inbox lists the newest message first: row 0 is C333.
        tap(inbox.findViewById(R.id.recyclerViewInbox), 0);
        InboxDetail_activity detail = Jobs.next(inbox, InboxDetail_activity.class);
        assertEquals("Promo C333", text(detail, R.id.title_id));
        // Share must still start a chooser, with the body as text and an image stream attached.
        shadowOf(detail).clickMenuItem(R.id.action_share); // on Android 13 and newer, with no storage permission
        Jobs.until("the share", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // The chooser Intent wraps the send Intent in EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Isi C333", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        detail.onBackPressed();
        // Opening one message marks it read, so after going back the inbox reloads with 2 unread.
        Jobs.until("the inbox reloads", () -> text(inbox, R.id.notifications_badge).equals("2"));
    }

    @Test
    public void theUnreadCountKeepsOneRowPerMessage() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // A repeated id stores one row, and a message marked read leaves the count: 2 rows, 1
        // unread.
        service.onMessageReceived(push("A1", "3", ""));
        service.onMessageReceived(push("A1", "3", ""));
        service.onMessageReceived(push("B22", "3", ""));
        new DatabaseHelper(service).updatestatus("B22");
        Home home = home();
        assertEquals("1", ((TextView) home.findViewById(R.id.notifications_badge)).getText().toString());
        assertEquals(2, new DatabaseHelper(service).getInbox("").size());
    }

    @Test
    public void pushMessagesWithoutAKindALinkOrAnImageStillNotifyAndOpen() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with no kind opens chat; one with no link key still opens the inbox detail.
        service.onMessageReceived(push("K1", null, ""));
        assertEquals(ChatActivity.class.getName(), opens(nm));
        service.onMessageReceived(push("L22", "3", null));
        assertEquals(InboxDetail_activity.class.getName(), opens(nm));
        // A message with no image, sender or time is still stored. With nothing to share, share
        // starts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Tanpa gambar")
                .addData("body", "Isi").addData("idtrans", "M333").addData("kdtrans", "3").addData("link", "").build());
        InboxDetail_activity detail = Robolectric.buildActivity(InboxDetail_activity.class).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_share); // nothing to share
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aReusedInboxRowShowsAReadMessageInPlainType() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The last value marks a message read ("Y") or unread ("N").
        InboxAdapter adapter = new InboxAdapter(a, Arrays.asList(new ArraylistInbox("U1", "Baru", "", "", "CS", "", "", "N"),
                new ArraylistInbox("R1", "Dibaca", "", "", "CS", "", "", "Y")));
        // One holder is bound twice, so the read row must set the plain typeface back rather than
        // keep the bold one from the unread row.
        InboxAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.onBindViewHolder(row, 0);
        assertTrue(bold(row.title));
        adapter.onBindViewHolder(row, 1);
        assertFalse(bold(row.title));
    }

    /** The title has the bold default typeface, as the adapter sets it for an unread message. */
    private static boolean bold(TextView text) {
        return text.getTypeface() == Typeface.defaultFromStyle(Typeface.BOLD);
    }

    @Test
    public void scxCategoriesLoadOverACacheThatParsesToNothing() {
        // A cached JSON text cut off after its opening bracket must not stop the categories from
        // loading from the network.
        Jobs.session().setJsonSCXCategory("{\"scxcategories\":[");
        final SCXGrouping groups = Robolectric.buildActivity(SCXGrouping.class).setup().get();
        Jobs.until("the categories", () -> count(groups, R.id.recyclerView) == 3);
    }

    @Test
    public void aRefusedPinWithNothingCachedLogsOutOnceTheLoadsEnd() {
        // A PIN the back end refuses, with nothing cached for this member.
        Jobs.session().setPassword("654321");
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The services arrive before the pop-up check; Jobs.settle then lets the last load end,
        // after which Home closes and returns to the login screen.
        Jobs.until("the services, then the pop-up check", () -> count(home, R.id.recyclerViewServices) > 0);
        Jobs.settle();
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInterruptedCameraRequestIsIgnored() {
        Jobs.session();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Request code 201 with empty results, as when the permission request is interrupted,
        // starts no screen.
        home.onRequestPermissionsResult(201, new String[0], new int[0]);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aLuckyDipIsDrawnOnTapAndHomeRefreshes() {
        // A member with pending lucky dips, so the surprise button shows.
        final Home home = home(LUCKY, LUCKY_MOBILE);
        final View surprise = home.findViewById(R.id.suprise);
        assertEquals(View.VISIBLE, surprise.getVisibility());
        clearStarts();
        surprise.performClick();
        final GiftActivity gift = Jobs.next(home, GiftActivity.class);
        // The second image appearing means the pending draw has loaded; the tap and 3 s of clock
        // then draw the prize.
        Jobs.until("the pending draw", () -> gift.findViewById(R.id.imageakhir_id).getVisibility() == View.VISIBLE);
        gift.findViewById(R.id.imageawal_id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Jobs.until("the prize", () -> text(gift, R.id.hadiah_id).startsWith("Voucher"));
        gift.findViewById(R.id.voucherbtn).performClick();
        assertEquals(Voucher.class.getName(), shadowOf(gift).getNextStartedActivity().getComponent().getClassName());
        // Home shows the surprise button again once it has refreshed after the draw.
        Jobs.until("Home refreshed", () -> surprise.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aShakeDrawsTheLuckyDipAndHomeRefreshes() {
        final Home home = home("SC100004", "6284444444444");
        final View surprise = home.findViewById(R.id.suprise);
        // For this member the surprise button shows the shake icon and opens the shake screen.
        assertEquals(R.drawable.ic_shake_icon, shadowOf(((ImageView) surprise).getDrawable()).getCreatedFromResId());
        clearStarts();
        surprise.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Shaking.class.getName(), opened.getComponent().getClassName());
        // Only create runs at first, so the accelerometer exists before start and resume register
        // the sensor listener.
        org.robolectric.android.controller.ActivityController<Shaking> controller = Robolectric.buildActivity(Shaking.class, opened).create();
        final Shaking shaking = controller.get();
        SensorManager sensors = (SensorManager) shaking.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().resume().visible();
        Jobs.until("the pending draw", () -> shaking.findViewById(R.id.imageakhir_id).getVisibility() == View.VISIBLE);
        // A single reading far above gravity on the first axis counts as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 5f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Jobs.until("the prize", () -> text(shaking, R.id.hadiah_id).startsWith("Voucher"));
        shaking.findViewById(R.id.voucherbtn).performClick();
        Jobs.until("Home refreshed", () -> surprise.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLuckyDipRequestTheClientRefusesShowsNoPrize() {
        final Home home = home(LUCKY, LUCKY_MOBILE);
        clearStarts();
        home.findViewById(R.id.suprise).performClick();
        final GiftActivity gift = Jobs.next(home, GiftActivity.class);
        Jobs.until("the pending draw", () -> gift.findViewById(R.id.imageakhir_id).getVisibility() == View.VISIBLE);
        // no host name: the client throws a ClientProtocolException
        Jobs.withScx("http://", () -> {
            gift.findViewById(R.id.imageawal_id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Jobs.settle();
            shadowOf(Looper.getMainLooper()).idle();
            // A failed draw leaves the voucher button hidden.
            assertTrue(gift.findViewById(R.id.voucherbtn).getVisibility() != View.VISIBLE);
            // A fresh gift screen under the failing address has no prize, and a tap shows the
            // no-prize toast.
            GiftActivity again = Robolectric.buildActivity(GiftActivity.class).setup().get();
            Jobs.settle();
            shadowOf(Looper.getMainLooper()).idle();
            again.findViewById(R.id.imageawal_id).performClick();
            assertEquals("Maaf, saat ini tidak ada hadiah untuk Anda", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void qrButtonAsksForTheCameraAndTheBottomMenuOpensItsScreens() {
        Home home = home();
        clearStarts();
        home.findViewById(R.id.qrcode_id).performClick();
        // The QR button asks for the camera. After the grant, answering request 201 opens the
        // barcode scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScannedBarcodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        BottomNavigationView nav = home.findViewById(R.id.bottomNavView_Bar);
        // Each bottom-menu item, in this order, starts the screen at the same index in screens.
        int[] items = {R.id.ic_android, R.id.ic_books, R.id.ic_center_focus, R.id.ic_backup};
        Class<?>[] screens = {Directory.class, Voucher.class, Notification.class, More.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

/*
 * Robolectric tests for the posting screens: the per-status counts, the list and detail of
 * postings with their pictures, the new-posting flow with photo capture, and a reply that leaves
 * fields out, served by a local HttpServer. snaplist() is the shared entry point: it opens
 * Snaplist from Home and returns only once the list's loading dialog has closed, so its count
 * labels can be read. The tests share static state through SessionMgr (base URL, ID-card flag,
 * image lists), so the third test saves what it changes and restores it in finally.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Snap.DetailSnap;
import cny.sency.com.senayancity.Snap.ImagePopupSnap;
import cny.sency.com.senayancity.Snap.SnapItemDetail;
import cny.sency.com.senayancity.Snap.SnapPosting;
import cny.sency.com.senayancity.Snap.Snaplist;

@RunWith(RobolectricTestRunner.class)
public class SnapJobsTest extends Jobs {

    /**
     * The two waits are ordered: after the click the latest dialog is Snaplist's own, so waiting
     * for it to stop showing means the counts have been filled in before a caller reads them.
     */
    static Snaplist snaplist(Home home) {
        // Home's last loading step shows its pop-up promotions; only then is Snaplist's dialog the latest
        Jobs.until("Home's pop-ups", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.snap_id).performClick();
        final Snaplist list = Jobs.next(home, Snaplist.class);
        Jobs.until("the counts", () -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void theCountsOpenThePostingsAndAPostingItsPictures() {
        // Each status reads "(1)" for the member ParkingJobsTest.home() signs in, so every detail
        // list below holds exactly one row.
        Snaplist list = snaplist(ParkingJobsTest.home());
        assertEquals("Sent (1)", text(list, R.id.sent_id));
        assertEquals("Approved (1)", text(list, R.id.approve_id));
        assertEquals("Rejected (1)", text(list, R.id.reject_id));

        list.findViewById(R.id.reject_id).performClick();
        final DetailSnap detail = Jobs.next(list, DetailSnap.class);
        assertEquals("Rejected", text(detail, R.id.header_id));
        final RecyclerView rows = detail.findViewById(R.id.recyclerView);
        // Rows are laid out only after the adapter gets its data, so the child count is waited on
        // rather than read once.
        Jobs.until("the postings", () -> rows.getChildCount() == 1);
        assertEquals("Shoe Store", ((TextView) rows.getChildAt(0).findViewById(R.id.title_id)).getText().toString());
        // The first row is touched and the SnapItemDetail that opens shows the same tenant, the
        // amount, the remark and one picture.
        touch(rows, rows.getChildAt(0));
        SnapItemDetail item = Jobs.next(detail, SnapItemDetail.class);
        assertEquals("Shoe Store", text(item, R.id.tenant_id));
        assertEquals("800000", text(item, R.id.jumlah_id));
        assertEquals("Foto struk tidak jelas", text(item, R.id.remark_id));
        assertEquals(1, ((RecyclerView) item.findViewById(R.id.recyclerViewHoriBN)).getAdapter().getItemCount());
        // Only the end of the picture URL is checked, so the assertion holds whatever base URL
        // SessionMgr carries.
        assertTrue(SessionMgr.snapImages.get(0).endsWith("/ws_scx/images/snap/1002_1.jpg"));

        // Back on the list, the htu button opens TNC pointed at the posting guide under the same
        // base URL as the web services.
        list.findViewById(R.id.htu).performClick();
        TNC page = Jobs.next(list, TNC.class);
        assertEquals(SessionMgr.global_urlscx + "/ws_scx/files/howtopost.htm",
                shadowOf((WebView) page.findViewById(R.id.webViewtnc)).getLastLoadedUrl());
    }

    @Test
    public void aNewPostingWithoutAnIdCardIsWarnedThenSentAndCounted() {
        // This member's profile carries idktp "N", which is what makes posting show the
        // identity-data warning at 84.
        SessionManager sesi = new SessionManager(org.robolectric.RuntimeEnvironment.getApplication());
        sesi.setUsername("SC100002");
        sesi.setMobile("6281111111111");
        sesi.setPassword("654321");
        // Home is built directly here rather than through ParkingJobsTest.home(), so the session
        // and this flag are set by hand first.
        SessionMgr.isHome = true;
        Home home = org.robolectric.Robolectric.buildActivity(Home.class).setup().get();
        // Both values are waited on because the warning checked at 84 depends on idktp already
        // being "N" when the button is pressed.
        Jobs.until("the profile", () -> !sesi.getCardno().isEmpty() && SessionMgr.idktp.equals("N"));
        Snaplist list = snaplist(home);
        list.findViewById(R.id.sent_id).performClick();
        // This member has no postings yet, so tapping the Sent count shows a toast instead of
        // opening DetailSnap.
        assertEquals("Data tidak ada", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.snap_id).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header_id)).getText().toString()
                .startsWith("Anda belum melengkapi data identitas diri"));
        // OK on the warning still leads to SnapPosting: the warning does not block posting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        SnapPosting posting = Jobs.next(list, SnapPosting.class);

        // Sending before any picture is taken is refused with a toast, which shows the photo is
        // required.
        posting.findViewById(R.id.send_id).performClick();
        assertEquals("Mohon foto struk belanja anda.", ShadowToast.getTextOfLatestToast());
        // The camera and shot helpers from the parking tests supply the picture for takepict.
        ParkingJobsTest.camera();
        posting.findViewById(R.id.takepict).performClick();
        ParkingJobsTest.shoot(posting);
        ImagePopupSnap preview = Jobs.next(posting, ImagePopupSnap.class);
        // Retake drops the first shot; after the second shot is saved, exactly one image is in
        // snapImages2 and one thumbnail is in photos_id, so a retaken picture is not counted
        // twice.
        preview.findViewById(R.id.retake).performClick();
        // Idling the main looper lets the preview's close run before the next shot is delivered.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ParkingJobsTest.shoot(posting);
        preview = Jobs.next(posting, ImagePopupSnap.class);
        preview.findViewById(R.id.save_id).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, SessionMgr.snapImages2.size());
        assertEquals(1, ((LinearLayout) posting.findViewById(R.id.photos_id)).getChildCount());

        ((EditText) posting.findViewById(R.id.edt_tenant)).setText("Kopi Pagi");
        ((EditText) posting.findViewById(R.id.edt_amount)).setText("125000");
        posting.findViewById(R.id.send_id).performClick();
        // The posting screen finishes only after the send completes, so the success toast is read
        // after that.
        Jobs.until("the posting", posting::isFinishing);
        assertEquals("Struk anda berhasil dikirim.", ShadowToast.getTextOfLatestToast());
        // The list refreshes its Sent count from the empty state to one when the posting comes
        // back.
        Jobs.until("the new count", () -> text(list, R.id.sent_id).equals("Sent (1)"));
    }

    @Test
    public void aReplyWithoutSomeCountsPopUpOrPicturesReadsThemAsNone() throws Exception {
        // a back end whose rows leave out, or leave empty, what the header and the posting list may hold
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler at "/" answers every path with the same XML: st_sent is 2, st_approved is
        // empty, there is no rejected count and no pop-up field, and one posting row has one
        // image.
        server.createContext("/", x -> {
            byte[] body = ("<root><vw_data><st_sent>2</st_sent><st_approved></st_approved>"
                    + "<record_id>9</record_id><trade>Kopi Pagi</trade><img1>x.jpg</img1></vw_data></root>").getBytes();
            // Passing body.length fixes the Content-Length; close() ends the exchange so the
            // client sees a complete reply.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // The statics are saved so finally can restore them; later tests would otherwise call a
        // stopped server.
        String scx = SessionMgr.global_urlscx, idktp = SessionMgr.idktp;
        try {
            // Port 0 at create() lets the system pick a free port, and getAddress() reports which
            // one it chose.
            SessionMgr.global_urlscx = "http://localhost:" + server.getAddress().getPort();
            SessionMgr.idktp = "Y";
            // Snaplist is built directly, not from Home, so every request it makes goes to the
            // local server.
            final Snaplist list = org.robolectric.Robolectric.buildActivity(Snaplist.class).setup().get();
            Jobs.until("the counts", () -> text(list, R.id.sent_id).equals("Sent (2)"));
            // The empty st_approved is read as no postings, giving the same no-data toast as a
            // zero count.
            list.findViewById(R.id.approve_id).performClick();
            assertEquals("Data tidak ada", ShadowToast.getTextOfLatestToast());
            list.findViewById(R.id.reject_id).performClick();
            // getNextStartedActivity returns SnapPosting, which shows the missing rejected count
            // started nothing; idktp "Y" skips the warning dialog, so the start is immediate.
            list.findViewById(R.id.snap_id).performClick();
            assertEquals(SnapPosting.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

            list.findViewById(R.id.sent_id).performClick();
            final DetailSnap detail = Jobs.next(list, DetailSnap.class);
            final RecyclerView rows = detail.findViewById(R.id.recyclerView);
            Jobs.until("the postings", () -> rows.getChildCount() == 1);
            touch(rows, rows.getChildAt(0));
            assertEquals(SnapItemDetail.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
            // The single img1 value becomes the only entry in snapImages.
            assertEquals(1, SessionMgr.snapImages.size());
        } finally {
            SessionMgr.global_urlscx = scx;
            SessionMgr.idktp = idktp;
            // stop(0) closes the server without waiting for exchanges to finish.
            server.stop(0);
        }
    }
}

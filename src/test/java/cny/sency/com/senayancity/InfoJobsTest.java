/*
 * Robolectric tests that drive the history, information and More screens by clicking, and check
 * what each screen shows or which screen it starts. Each test starts a session through Jobs,
 * reaches a screen, clicks a view and takes the activity started next with Jobs.next. Where
 * content appears only later, the test waits with Jobs.until. Small static helpers find views by
 * their visible text, read the URL a WebView last loaded, check the language switch, open the rows
 * of More and assert where a bottom navigation item leads. One test sets static SessionMgr fields
 * and clears one of them again at its end.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Directory;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.More;
import cny.sency.com.senayancity.Activity.Notification;
import cny.sency.com.senayancity.Activity.Voucher;

/** Histories and information pages, from the profile and from More; the bottom navigation of both. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest extends Jobs {

    /**
     * Searches the whole window for views whose text contains the given text, ignoring case, and
     * fails the test if there is none. With several matches it returns the first one
     * findViewsWithText reports.
     */
    static View byText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view " + text, !found.isEmpty());
        return found.get(0);
    }

    /**
     * Reads the URL that Robolectric's WebView shadow recorded as loaded last.
     */
    static String url(Activity a, int web) {
        return shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl();
    }

    /** The page loaded, then its English one after the language switch. */
    static void bilingual(Activity a, int web, int english, String page) {
        // The loaded URL doubles as the failure message, so a mismatch shows what was really
        // loaded. For example, page "/apps/pages/faq" must first end with "/apps/pages/faq.htm".
        assertTrue(url(a, web), url(a, web).endsWith(page + ".htm"));
        ((RadioButton) a.findViewById(english)).setChecked(true);
        // Checking the English radio button must reload the view, so that with the same example
        // the URL now ends with "/apps/pages/faq_english.htm".
        assertTrue(url(a, web), url(a, web).endsWith(page + "_english.htm"));
    }

    /**
     * Waits only until the list has an adapter, not until it has rows, so callers can also assert
     * an empty count.
     */
    static ListView listed(final Activity a, int list) {
        final ListView lv = a.findViewById(list);
        Jobs.until("the list", () -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Starts a session, sets up Home fully, clicks its ic_backup item and returns the More
     * activity that the click started.
     */
    static More more() {
        Jobs.session();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.ic_backup).performClick();
        return Jobs.next(home, More.class);
    }

    /**
     * Several rows start the same class, such as About or TNC, so the clicked row, not the class,
     * decides what the returned screen shows.
     */
    static <T extends Activity> T open(More more, int row, Class<T> screen) {
        more.findViewById(row).performClick();
        return Jobs.next(more, screen);
    }

    /**
     * Compares only class names. getNextStartedActivity takes the intent off Robolectric's queue,
     * so each click is checked against its own intent, and a click that starts nothing fails on
     * null.
     */
    static void navigates(Activity a, int item, Class<?> screen) {
        a.findViewById(item).performClick();
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historiesListTheMembersPostingsRewardsAndVouchers() throws Exception {
        Jobs.session();
        // Redeems a voucher on the server first, so the member has postings and histories to list.
        // The security code is an md5 built from a fixed prefix and today's date.
        String answer = VoucherJobsTest.post("redeem_insert_mob", "cardno", "SC1000016281234567890", "securitycode",
                MainActivity.md5("SC100001267" + VoucherJobsTest.today()), "klasifikasi", "P02", "vouchercode", "");
        // The test goes on only if the answer contains ">Y|".
        assertTrue(answer, answer.contains(">Y|"));
        DetailProfile p = ProfileJobsTest.fromHome("Demo Member");
        byText(p, "Points History").performClick();
        PostingHistory history = Jobs.next(p, PostingHistory.class);
        ListView lv = listed(history, R.id.list_ph);
        assertEquals(View.GONE, history.findViewById(R.id.tv_empty).getVisibility());
        // Builds the first row with no view to recycle, so its tenant and remark texts can be
        // read.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Kopi Pagi", ((TextView) row.findViewById(R.id.ph_tenant)).getText().toString());
        assertEquals("15", ((TextView) row.findViewById(R.id.ph_remark)).getText().toString());

        // Reward History and the evoucherhis button both open RewardHistory. Only the remark of
        // the first row tells them apart here.
        byText(p, "Reward History").performClick();
        assertEquals("Tukar 150 poin: Voucher Kopi Pagi", firstRemark(Jobs.next(p, RewardHistory.class)));
        p.findViewById(R.id.evoucherhis).performClick();
        assertEquals("Mendapat Voucher Kopi Pagi", firstRemark(Jobs.next(p, RewardHistory.class)));
    }

    /**
     * Unlike listed, waits until at least one row exists. It then requires the empty text to be
     * hidden and returns the remark of row 0.
     */
    static String firstRemark(RewardHistory history) {
        final ListView lv = history.findViewById(R.id.list_rh);
        Jobs.until("the history", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        assertEquals(View.GONE, history.findViewById(R.id.tv_rhempty).getVisibility());
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.rh_remark)).getText().toString();
    }

    @Test
    public void historiesOfANewMemberShowTheirEmptyStates() throws Exception {
        // A member with no postings: every history must show zero rows and its empty text.
        DetailProfile p = new ProfileJobsTest().profile("Tari Anggraini", "314159");
        byText(p, "Points History").performClick();
        PostingHistory postings = Jobs.next(p, PostingHistory.class);
        assertEquals(0, listed(postings, R.id.list_ph).getAdapter().getCount());
        assertEquals(View.VISIBLE, postings.findViewById(R.id.tv_empty).getVisibility());

        byText(p, "Reward History").performClick();
        RewardHistory rewards = Jobs.next(p, RewardHistory.class);
        // The judul_id title is what tells the reward mode of RewardHistory from the e-voucher
        // mode.
        assertEquals("Reward History", ((TextView) rewards.findViewById(R.id.judul_id)).getText().toString());
        assertEquals(0, listed(rewards, R.id.list_rh).getAdapter().getCount());
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.tv_rhempty).getVisibility());

        p.findViewById(R.id.evoucherhis).performClick();
        RewardHistory vouchers = Jobs.next(p, RewardHistory.class);
        assertEquals("e-Voucher History", ((TextView) vouchers.findViewById(R.id.judul_id)).getText().toString());
        assertEquals(0, listed(vouchers, R.id.list_rh).getAdapter().getCount());
        assertEquals(View.VISIBLE, vouchers.findViewById(R.id.tv_rhempty).getVisibility());
    }

    @Test
    public void profilePagesOpenTheMemberTermsAndFaq() {
        Jobs.session();
        DetailProfile p = ProfileJobsTest.fromHome("Demo Member");
        byText(p, "Terms & Conditions").performClick();
        TNC tnc = Jobs.next(p, TNC.class);
        assertEquals("TERMS & CONDITIONS", ((TextView) tnc.findViewById(R.id.jdl_web)).getText().toString());
        // From the profile, the terms and FAQ pages come from /ws_scx/files, unlike the
        // /apps/pages ones reached from More.
        bilingual(tnc, R.id.webViewtnc, R.id.rbeng_tnc, "/ws_scx/files/tncscx");
        byText(p, "FAQ").performClick();
        bilingual(Jobs.next(p, FAQ.class), R.id.webViewfaq, R.id.rbeng_faq, "/ws_scx/files/faqscx");
    }

    @Test
    public void moreOpensEachPage() {
        final More more = more();
        final About about = open(more, R.id.more_about, About.class);
        // The About text is filled only after setup, so the test waits for it before comparing.
        Jobs.until("about", () -> ((TextView) about.findViewById(R.id.content_about)).getText().length() > 0);
        assertEquals("Mall di pusat kota dengan lebih dari 200 tenant.\nBuka setiap hari 10.00 - 22.00.",
                ((TextView) about.findViewById(R.id.content_about)).getText().toString());
        // The same About class, opened from the cwu row, fills tv_address instead.
        final About cwu = open(more, R.id.more_cwu, About.class);
        Jobs.until("the address", () -> ((TextView) cwu.findViewById(R.id.tv_address)).getText().length() > 0);
        assertEquals("Jl. Contoh Raya No. 1, Jakarta 10270\nTelp. (021) 555 0100",
                ((TextView) cwu.findViewById(R.id.tv_address)).getText().toString());

        bilingual(open(more, R.id.more_tnc, TNC.class), R.id.webViewtnc, R.id.rbeng_tnc, "/apps/pages/tnc");
        // The emag row reuses TNC with a magazines URL built from SessionMgr.global_url, and it
        // shows the previous and forward buttons.
        TNC emag = open(more, R.id.more_emag, TNC.class);
        assertEquals(SessionMgr.global_url + "/magazines", url(emag, R.id.webViewtnc));
        assertEquals(View.VISIBLE, emag.findViewById(R.id.previous).getVisibility());
        assertEquals(View.VISIBLE, emag.findViewById(R.id.forward).getVisibility());
        bilingual(open(more, R.id.more_faq, FAQ.class), R.id.webViewfaq, R.id.rbeng_faq, "/apps/pages/faq");
        bilingual(open(more, R.id.more_pp, Privacypolicy.class), R.id.webViewpp, R.id.rbeng_pp, "/apps/pages/pp");

        final Feedback feedback = open(more, R.id.more_feedback, Feedback.class);
        // Sending an empty form must only raise the validation toast.
        feedback.findViewById(R.id.btn_sendFB).performClick();
        assertEquals("Form tidak boleh kosong.", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.textfeedback)).setText("Parkir penuh di akhir pekan.");
        feedback.findViewById(R.id.btn_sendFB).performClick();
        // A cleared text field is taken as the sign that the answer came back. Only then is the
        // latest toast checked.
        Jobs.until("the answer", () -> ((EditText) feedback.findViewById(R.id.textfeedback)).length() == 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Terima kasih"));
    }

    @Test
    public void aBookingThatCannotReachTheServerSaysSo() {
        // The "serv" page, the reservation flag and the service id are all set before About is
        // built, so it is set up in booking mode.
        Jobs.session().setPage("serv");
        SessionMgr.statusreserve = "Y";
        SessionMgr.idservices = "1";
        About about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.sumbitAll).performClick();
        // The dialog is confirmed inside offline, so the booking cannot connect. The header must
        // then read the no-connection text, ending in CRLF.
        offline(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick());
        assertEquals("No Connection\r\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header_id)).getText().toString());
        // Clears the static flag so later tests do not start in booking mode. The line is skipped
        // if an assertion above fails.
        SessionMgr.statusreserve = "";
    }

    @Test
    public void bottomNavigationOfMoreAndProfileReachesTheTabs() {
        More more = more();
        // ic_backup is not checked here because it is the item that led to More itself.
        navigates(more, R.id.ic_android, Directory.class);
        navigates(more, R.id.ic_books, Voucher.class);
        navigates(more, R.id.ic_center_focus, Notification.class);
        navigates(more, R.id.ic_arrow, Home.class);

        // The profile checks all five items, More among them.
        DetailProfile p = ProfileJobsTest.fromHome("Demo Member");
        navigates(p, R.id.ic_android, Directory.class);
        navigates(p, R.id.ic_books, Voucher.class);
        navigates(p, R.id.ic_center_focus, Notification.class);
        navigates(p, R.id.ic_backup, More.class);
        navigates(p, R.id.ic_arrow, Home.class);
    }
}

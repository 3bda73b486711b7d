/*
 * Drives the account screens under Robolectric: the launcher screen, sign-up with its field
 * checks, the forgot-PIN path and the five-box verification screen. Each path ends on Home or on a
 * refusal. The static helpers type into views of an Activity or a Dialog, fill the code boxes from
 * SessionMgr.kodeverify, and wait for a started activity before Jobs.next takes it. Sign-up uses
 * newMobile so each run registers a number no member has yet. The forgot-PIN test changes a stored
 * member's PIN, then sets it back in a finally block by posting straight to the web service
 * through row and call.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.Verification;

/** Log in, sign up and forgot PIN, from MainActivity through Verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Jobs {

    /**
     * Anything that is not an Activity is cast to Dialog, so any other owner type throws
     * ClassCastException; the view found must be an EditText.
     */
    static void type(Object owner, int id, String text) {
        View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        ((EditText) v).setText(text);
    }

    /**
     * performClick runs the view's click listener directly, with no touch event involved.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Types the code into the five boxes, as the user reads it from the SMS. */
    static void enterCode(Verification v, String code) {
        // Box i gets character i of code, so the code needs at least five characters or substring
        // throws; for example "48213" puts "4" in text1 and "3" in text5.
        int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};
        for (int i = 0; i < 5; i++) {
            type(v, ids[i], code.substring(i, i + 1));
        }
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so Jobs.next can still take it after this
     * returns.
     */
    static void waitStarted(final Activity from) {
        Jobs.until("an activity started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /**
     * Added to the clock so that two calls within the same hundredth of a second still give
     * different numbers.
     */
    private static int seq;

    /** A mobile number no member has yet, in the 08… form a user types. */
    static String newMobile() {
        // The clock in hundredths of a second plus seq, taken modulo 10^8 and zero-padded to eight
        // digits; a value of 1234567 gives "085701234567". Values repeat only after 10^8
        // hundredths, about eleven and a half days.
        return "0857" + String.format("%08d", (System.currentTimeMillis() / 10 + seq++) % 100000000);
    }

    /**
     * Reads "result" from the first data row; getString throws JSONException when that key is
     * absent.
     */
    static String call(String op, String... form) throws Exception {
        return row(op, form).getString("result");
    }

    /** POSTs a form to the back end's web service as the app does; returns the first "data" row. */
    static JSONObject row(String op, String... form) throws Exception {
        // form holds alternating names and values, so an odd length makes form[i + 1] throw; only
        // the values are URL-encoded.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // The operation is named in the path, and the form goes in the request body rather than
        // the query string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://scx.senayancity.com/ws_scx/sc_scx.asmx/" + op + "?").openConnection();
        // With output enabled, writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so a refused call fails the test instead of
        // returning a row.
        try (InputStream in = c.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only element 0 of "data" is returned; an empty array throws.
            return new JSONObject(json).getJSONArray("data").getJSONObject(0);
        }
    }

    /**
     * The security code sent with direct service calls: the MD5 of the value, a fixed suffix and
     * today's date as yyyyMMdd, so the code differs from one day to the next.
     */
    static String code(String x) {
        return MainActivity.md5(x + "267" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    @Test
    public void aStoredSessionGoesStraightToHome() {
        // The session is stored before launch so MainActivity finds it as it starts.
        Jobs.session();
        MainActivity main = MainActivityTest.launch();
        // Finishing right after launch shows MainActivity handed over to Home without waiting for
        // a login.
        assertTrue(main.isFinishing());
        Jobs.next(main, Home.class);
    }

    @Test
    public void signsUpWithACodeAndArrivesHomeAsTheNewMember() {
        final MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.login_register).performClick();
        final CreateAccount create = Jobs.next(main, CreateAccount.class);

        TextView tnc = create.findViewById(R.id.tv_tnc);
        // The terms text carries two ClickableSpans in text order: index 0 opens the terms screen,
        // index 1 the privacy policy.
        ClickableSpan[] links = ((Spanned) tnc.getText()).getSpans(0, tnc.length(), ClickableSpan.class);
        links[0].onClick(tnc);
        Jobs.next(create, Terms_condition.class);
        links[1].onClick(tnc);
        Jobs.next(create, Privacypolicy.class);

        String mobile = newMobile();
        type(create, R.id.mobile_ed, mobile);
        type(create, R.id.fname_ed, "Sinta");
        type(create, R.id.lname_ed, "Dewi");
        type(create, R.id.email_ed, "sinta@mail.example");
        type(create, R.id.password_ed, "135790");
        type(create, R.id.confirm_password_ed, "135790");
        create.findViewById(R.id.submit_btn).performClick();
        // Submitting shows a confirm dialog; its OK button sends the request that leads on to
        // Verification.
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        waitStarted(create);
        final Verification verification = Jobs.next(create, Verification.class);
        // The generated code is kept in SessionMgr.kodeverify, so the test reads it there instead
        // of from an SMS.
        assertEquals(5, SessionMgr.kodeverify.length());

        enterCode(verification, SessionMgr.kodeverify);
        // Typing the fifth character submits the code, and Verification finishes once the member
        // exists.
        Jobs.until("the member created", () -> verification.isFinishing());
        Home home = Jobs.next(verification, Home.class);
        final TextView name = home.findViewById(R.id.tv_name);
        Jobs.until("the new member's name", () -> name.getText().length() > 0);
        assertEquals("Sinta Dewi", name.getText().toString());
        SessionManager sesi = new SessionManager(home);
        // The session keeps the number in 62 form: the leading 0 is replaced, so "0857…" is stored
        // as "62857…".
        assertEquals("62" + mobile.substring(1), sesi.getMobile());
        assertEquals("135790", sesi.getPassword());
        assertTrue(sesi.getUsername().startsWith("SC"));
    }

    @Test
    public void signUpRefusesWhatItsChecksRefuse() {
        final MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.login_register).performClick();
        CreateAccount create = Jobs.next(main, CreateAccount.class);
        View submit = create.findViewById(R.id.submit_btn);

        // The checks run in order, one toast per submit: phone length, first name, then password;
        // email and confirmation mark their fields instead.
        type(create, R.id.mobile_ed, "08123");
        submit.performClick();
        assertEquals("Phone Number required at least 9 digits !!!", ShadowToast.getTextOfLatestToast());
        type(create, R.id.mobile_ed, newMobile());
        type(create, R.id.fname_ed, "Al");
        submit.performClick();
        assertEquals("First Name required at least 3 characters !!!", ShadowToast.getTextOfLatestToast());
        type(create, R.id.fname_ed, "Alya");
        type(create, R.id.email_ed, "alya@mail");
        type(create, R.id.password_ed, "12345");
        submit.performClick();
        assertEquals("Password required 6 digits number !!!", ShadowToast.getTextOfLatestToast());

        type(create, R.id.password_ed, "123456");
        type(create, R.id.confirm_password_ed, "123465");
        // Kept so that an identity comparison can show no new dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        submit.performClick();
        assertEquals("Invalid Email Address", ((TextInputLayout) create.findViewById(R.id.email_ed_wrapper)).getError());
        assertEquals("Password does not match", ((TextInputLayout) create.findViewById(R.id.confirm_password_ed_wrapper)).getError());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // leaving an empty required field marks it; fixing the fields clears the marks
        type(create, R.id.fname_ed, "");
        // Calls the focus listener directly with hasFocus false, as leaving the field would.
        create.findViewById(R.id.fname_ed).getOnFocusChangeListener().onFocusChange(create.findViewById(R.id.fname_ed), false);
        assertEquals("This Field is required", ((TextInputLayout) create.findViewById(R.id.fname_ed_wrapper)).getError());
        type(create, R.id.fname_ed, "Alya");
        type(create, R.id.email_ed, "alya@mail.example");
        type(create, R.id.confirm_password_ed, "123456");
        submit.performClick();
        assertEquals(null, ((TextInputLayout) create.findViewById(R.id.email_ed_wrapper)).getError());
        // With every field valid, the confirm dialog appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // no code when the server can't be reached: no Verification
        offline(() -> {
            click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
            Jobs.until("the failure", () -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(null, shadowOf(create).peekNextStartedActivity());
    }

    @Test
    public void forgotPinSetsANewPinThatLogsIn() throws Exception {
        // a seeded member whose PIN (111111) is put back at the end
        String mobile = "6282222222222";
        try {
            final MainActivity main = MainActivityTest.launch();
            type(main, R.id.login_mobile, "082222222222");
            main.findViewById(R.id.login_forgot).performClick();
            waitStarted(main);
            final Verification verification = Jobs.next(main, Verification.class);
            // On this path the flag is "Y", and a correct code then opens the new-PIN dialog
            // instead of creating a member.
            assertEquals("Y", SessionMgr.bForgot);
            enterCode(verification, SessionMgr.kodeverify);

            Dialog newPin = ShadowDialog.getLatestDialog();
            type(newPin, R.id.edt_newpass, "246810");
            // A confirmation that differs keeps the dialog open and shows the mismatch toast.
            type(newPin, R.id.edt_confnewpass, "246811");
            click(newPin, R.id.tv_ok_newpass);
            assertEquals("Konfirmasi Password harus sama dengan password anda dan harus 6 digit.", ShadowToast.getTextOfLatestToast());
            type(newPin, R.id.edt_confnewpass, "246810");
            click(newPin, R.id.tv_ok_newpass);
            Jobs.until("the PIN changed", () -> verification.isFinishing());
            assertEquals("Password berhasil dirubah.", ShadowToast.getTextOfLatestToast());

            // Cleared so that the wait below only sees a toast from this login attempt.
            ShadowToast.reset();
            // MainActivityTest.type fills in mobile and PIN and submits; the old PIN must now be
            // refused.
            MainActivityTest.type(main, "082222222222", "111111");
            Jobs.until("the old PIN refused", () -> ShadowToast.getLatestToast() != null);
            assertEquals("PIN yang anda masukkan salah.", ShadowToast.getTextOfLatestToast());
            MainActivityTest.type(main, "082222222222", "246810");
            Jobs.until("Home", () -> main.isFinishing());
            Jobs.next(main, Home.class);
            assertEquals("SC100003", new SessionManager(main).getUsername());
        } finally {
            // Runs even when a step above throws, so the seeded member always gets PIN 111111 back
            // (hashed with MD5) with today's security code; the service answers "Y" on success.
            assertEquals("Y", call("profile_change_password_json", "mobile", mobile,
                    "password", MainActivity.md5("111111"), "securitycode", code(mobile)));
        }
    }

    @Test
    public void codesAreRefusedWhenWrongOrExpiredAndResendSendsANewOne() {
        final MainActivity main = MainActivityTest.launch();
        // An unregistered number gets the server's refusal toast, and no activity is started.
        type(main, R.id.login_mobile, "089999999999");
        main.findViewById(R.id.login_forgot).performClick();
        Jobs.until("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Nomor handphone belum terdaftar.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        type(main, R.id.login_mobile, "081234567890");
        main.findViewById(R.id.login_forgot).performClick();
        waitStarted(main);
        final Verification v = Jobs.next(main, Verification.class);
        final String sent = SessionMgr.kodeverify;
        // Picks a code that is sure to differ from the one sent.
        String wrong = sent.equals("11111") ? "22222" : "11111";
        enterCode(v, wrong);
        assertEquals("kode verifikasi salah!", ((TextView) v.findViewById(R.id.wrongText)).getText().toString());
        // Resend stays disabled while the code's timer runs.
        assertFalse(v.findViewById(R.id.resend).isEnabled());

        // Advancing the main looper 61 seconds lets the timer expire: the stored code is cleared,
        // resend is enabled and the close control shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("", SessionMgr.kodeverify);
        assertTrue(v.findViewById(R.id.resend).isEnabled());
        assertEquals(View.VISIBLE, v.findViewById(R.id.closing).getVisibility());
        // Once expired, even the code that was sent is refused and the screen stays open.
        enterCode(v, sent);
        assertEquals("kode verifikasi salah!", ((TextView) v.findViewById(R.id.wrongText)).getText().toString());
        assertFalse(v.isFinishing());

        // A resend with no connection toasts and leaves resend enabled for another try.
        offline(() -> v.findViewById(R.id.resend).performClick());
        assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(v.findViewById(R.id.resend).isEnabled());

        v.findViewById(R.id.resend).performClick();
        // A new five-character code arrives; resend is disabled again and the error text is
        // cleared.
        Jobs.until("a new code", () -> SessionMgr.kodeverify.length() == 5);
        assertFalse(v.findViewById(R.id.resend).isEnabled());
        assertEquals("", ((TextView) v.findViewById(R.id.wrongText)).getText().toString());
        v.findViewById(R.id.closing).performClick();
        assertTrue(v.isFinishing());
    }
}

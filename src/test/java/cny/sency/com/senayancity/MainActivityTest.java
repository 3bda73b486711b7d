/*
 * Drives the login screen against the back end that Jobs starts before each test. launch resolves
 * the launcher intent through the package manager, and type fills the mobile and PIN fields and
 * clicks the login button. Each test then idles the main looper until the background login
 * answers. A right PIN finishes the login screen and opens Home, whose name and point fields fill
 * once its own load ends. A wrong PIN leaves the server's toast and keeps the login screen open.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cny.sency.com.senayancity.Activity.Home;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Jobs {

    /**
     * Resolves the launcher intent as the system would and fails unless the first match is
     * MainActivity, so a change to the manifest's entry point fails here before the login is
     * tried.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static void type(MainActivity main, String mobile, String pin) {
        ((EditText) main.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) main.findViewById(R.id.login_pin)).setText(pin);
        main.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void logsInAndHomeShowsTheMember() {
        final MainActivity main = launch();
        // The number is typed in its leading-0 form, not the 62 form of MOBILE, and the test still
        // expects the login to succeed.
        type(main, "081234567890", Jobs.PIN);
        // MainActivity finishing is the sign that the login answered and Home was started.
        Jobs.until("Home", () -> main.isFinishing());
        final Home home = Jobs.next(main, Home.class);
        final TextView name = home.findViewById(R.id.tv_name);
        Jobs.until("the member's name", () -> name.getText().length() > 0);
        assertEquals("Demo Member", name.getText().toString());
        assertEquals("1500", ((TextView) home.findViewById(R.id.tv_point)).getText().toString());
    }

    @Test
    public void aWrongPinStaysWithTheServersMessage() {
        final MainActivity main = launch();
        type(main, Jobs.MOBILE, "999999");
        Jobs.until("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(!main.isFinishing());
    }
}

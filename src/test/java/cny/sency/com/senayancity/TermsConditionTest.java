/*
 * One test checks that Terms_condition loads the Indonesian terms page under
 * SessionMgr.global_urlscx, switches to the English page and back as the language radio buttons
 * are checked, and finishes on the back button.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionTest {

    @Test
    public void opensTheTermsPageAndSwitchesToEnglish() {
        ActivityController<Terms_condition> controller = Robolectric.buildActivity(Terms_condition.class).setup();
        Terms_condition activity = controller.get();
        WebView web = activity.findViewById(R.id.webView);
        String page = SessionMgr.global_urlscx + "/ws_scx/files/mobiletnc.htm";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        ((RadioButton) activity.findViewById(R.id.rbeng)).setChecked(true);
        assertEquals(SessionMgr.global_urlscx + "/ws_scx/files/mobiletnc_english.htm", shadowOf(web).getLastLoadedUrl());

        ((RadioButton) activity.findViewById(R.id.rbind)).setChecked(true);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.backcu).performClick();
        assertTrue(activity.isFinishing());
    }
}

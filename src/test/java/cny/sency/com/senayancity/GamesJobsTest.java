package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cny.sency.com.senayancity.Activity.GameList;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.SpinActivity;
import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.games.ColorSwitch;
import cny.sency.com.senayancity.games.QRCodeActivity;

@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    @Before
    public void setUp() {
        Jobs.backEnd();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** One frame: the clock moves on and the screen is drawn, which runs the view animations. */
    static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void theGameListOpensTheGameAndTheWheelTellsHomeItsPrize() {
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        RecyclerView tiles = list.findViewById(R.id.recyclerView);
        frames(list, 32);
        assertEquals(1, tiles.getChildCount());
        View tile = tiles.getChildAt(0);
        float x = tile.getLeft() + 5;
        float y = tile.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(ColorSwitch.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        final String[] told = new String[1];
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent.getStringExtra("message");
            }
        }, new IntentFilter("custom-event-home"));
        SpinActivity spin = Robolectric.buildActivity(SpinActivity.class).setup().get();
        spin.findViewById(R.id.spinBtn).performClick();
        for (int w = 0; ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.judul) == null; w += 500) {
            assertTrue("the wheel does not stop", w < 25000);
            frames(spin, 500);
        }
        Dialog prize = ShadowDialog.getLatestDialog();
        String text = ((TextView) prize.findViewById(R.id.judul)).getText().toString();
        String won = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue(text, text.startsWith("Congratulation\r\n\r\nthe WINNER is ") && Arrays.asList("25 SWAGSTAKES", "2 SB",
                "DOUBLE SB SURVEY", "5 SB", "50 SB", "3 SB", "2500 SB", "25 SB", "900 SB", "10 SB", "DOUBLE SB SEARCH WIN",
                "1 SB").contains(won));
        prize.findViewById(R.id.btn_cont).performClick();
        Jobs.until("Home told", () -> told[0] != null);
        assertEquals("This is my message!", told[0]);
        assertTrue(spin.isFinishing());
    }
}

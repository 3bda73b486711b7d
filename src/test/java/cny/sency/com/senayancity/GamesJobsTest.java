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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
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

    private static final int[] BALLS = {R.drawable.color_red, R.drawable.color_yellow, R.drawable.color_green, R.drawable.color_blue};
    private int sector; // the wheel's colour at the top: red when the game opens

    @After
    public void tearDown() {
        Jobs.settle();
    }

    @Before
    public void setUp() {
        Jobs.backEnd();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** What a log in and Home store for a seeded member. */
    static void member(String username, String mobile, String pin) {
        SessionManager sesi = new SessionManager(RuntimeEnvironment.getApplication());
        sesi.setUsername(username);
        sesi.setMobile(mobile);
        sesi.setPassword(pin);
        sesi.setCardno(username + mobile);
        sesi.setSecurityCode(MainActivity.md5(username + "267" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
    }

    static ColorSwitch open() {
        final ColorSwitch game = Robolectric.buildActivity(ColorSwitch.class).setup().get();
        Jobs.until("the game's settings", () -> loaded(game));
        return game;
    }

    static boolean loaded(ColorSwitch game) {
        return game.findViewById(R.id.qrcodebtn).getVisibility() == View.VISIBLE;
    }

    /** Frames: each running view animation takes its step, as drawing a frame does, then the clock moves on. */
    static void frames(Activity activity, long ms) {
        for (long t = 0; t < ms; t += 16) {
            step(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void step(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                step(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Turns the wheel to the falling ball's colour (or one past it) and lets the ball land. */
    void ball(ColorSwitch game, boolean hit) {
        ImageView ball = game.findViewById(R.id.ball);
        for (int t = 0; ball.getAnimation() == null || !ball.getAnimation().hasStarted(); t += 16) {
            assertTrue("the ball does not fall", t < 3000);
            frames(game, 16);
        }
        Animation falling = ball.getAnimation();
        int colour = -1;
        for (int i = 0; i < BALLS.length; i++) {
            if (shadowOf(ball.getDrawable()).getCreatedFromResId() == BALLS[i]) {
                colour = i;
            }
        }
        int target = hit ? colour : (colour + 1) % 4;
        for (int taps = ((sector - target) % 4 + 4) % 4; taps > 0; taps--) {
            game.findViewById(R.id.layoutview).performClick();
            frames(game, 250);
        }
        sector = target;
        for (int t = 0; ball.getAnimation() == falling; t += 16) {
            assertTrue("the ball does not land", t < 5000);
            frames(game, 16);
        }
    }

    static String score(ColorSwitch game) {
        return ((TextView) game.findViewById(R.id.result)).getText().toString();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header_id)).getText().toString();
    }

    @Test
    public void tooFewPointsUseUpTheChancesAndOnlyTheGamesQrCodeGivesThemBack() throws Exception {
        member("SC100002", "6281111111111", "654321");
        final ColorSwitch game = open();
        game.findViewById(R.id.tap).performClick();
        String[] told = {"You have 2 more chances.", "You have 1 more chance.", "Thank you for your participate! See you next time."};
        for (String expected : told) {
            ball(game, false);
            Jobs.until("the chance used", () -> ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(expected, dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        assertTrue(game.isFinishing());

        final ColorSwitch none = Robolectric.buildActivity(ColorSwitch.class).setup().get();
        Jobs.until("the settings", () -> loaded(none) && ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null);
        assertTrue(dialogText().startsWith("Kesempatan berhadiah hari ini habis"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        none.findViewById(R.id.qrcodebtn).performClick();
        final QRCodeActivity wrong = Jobs.next(none, QRCodeActivity.class);
        ParkingJobsTest.scan(wrong, "OTHER-QR");
        Jobs.until("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null
                && dialogText().equals("QR Code tidak valid"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(wrong.isFinishing());

        none.findViewById(R.id.qrcodebtn).performClick();
        final QRCodeActivity right = Jobs.next(none, QRCodeActivity.class);
        ParkingJobsTest.scan(right, "GAME-QR-001");
        Jobs.until("the answer", right::isFinishing);
        final ColorSwitch back = Jobs.next(right, ColorSwitch.class);
        Jobs.until("the settings", () -> loaded(back));
        frames(back, 32);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() || !dialogText().startsWith("Kesempatan"));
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

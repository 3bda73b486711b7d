/*
 * Robolectric tests that play the colour-switch game, open it from the game list, and spin the
 * prize wheel. The game's frames are driven by hand: setUp pauses the choreographer, and frames
 * and until move the main looper's clock in 16 ms steps, so animations and delayed answers advance
 * only when the test lets them. ball is the main driver. It waits for a new fall animation, reads
 * the ball's colour from its drawable, taps the wheel round to the wanted colour, and waits for
 * the fall to end. The fields sector and falling carry the wheel position and the last handled
 * fall from one ball call to the next. A test that opens a fresh game must therefore reset sector.
 */
package cny.sency.com.senayancity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cny.sency.com.senayancity.Activity.GameList;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.Activity.SpinActivity;
import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.games.ColorSwitch;
import cny.sency.com.senayancity.games.QRCodeActivity;

@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest extends Jobs {

    /**
     * Colours in wheel order: a colour's index here is what ball compares with sector when
     * counting taps.
     */
    private static final int[] BALLS = {R.drawable.color_red, R.drawable.color_yellow, R.drawable.color_green, R.drawable.color_blue};
    /**
     * An index into BALLS, updated by every ball call; a test that opens a new game sets it back
     * to 0.
     */
    private int sector; // the wheel's colour at the top: red when the game opens
    /**
     * The fall animation ball already handled; null before the first ball, so the first fall seen
     * counts as new.
     */
    private Animation falling; // the ball's last fall

    @Before
    public void setUp() {
        // Gives every media source a 300 ms duration and no preparation delay, so sounds the game
        // plays can be prepared and finish under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowChoreographer.setPaused(true); // frames come as the clock moves, not all at once
    }

    static ColorSwitch open() {
        // setup runs the activity through create, start, resume and visible before the test
        // touches it.
        final ColorSwitch game = Robolectric.buildActivity(ColorSwitch.class).setup().get();
        // The QR button turning visible is what loaded takes as the game's settings having
        // arrived.
        until("the game's settings", () -> loaded(game));
        return game;
    }

    /**
     * Visibility of qrcodebtn is the only signal used for "settings loaded".
     */
    static boolean loaded(ColorSwitch game) {
        return game.findViewById(R.id.qrcodebtn).getVisibility() == View.VISIBLE;
    }

    /** Frames: the clock moves on a frame at a time, and Robolectric steps each running view animation. */
    static void frames(long ms) {
        // Runs in whole 16 ms steps, rounding up. frames(250) takes 16 steps, 256 ms; frames(16)
        // takes one.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Jobs.until, with the clock moving a frame at each look: the game's frames and answers come as it moves. */
    static void until(String what, BooleanSupplier condition) {
        // Each look first moves the clock one frame, so a condition that waits on a posted
        // callback or a running animation can come true between looks.
        Jobs.until(what, () -> {
            frames(16);
            return condition.getAsBoolean();
        });
    }

    /** Turns the wheel to the falling ball's colour (or one past it) and lets the ball land. */
    void ball(ColorSwitch game, boolean hit) {
        ImageView ball = game.findViewById(R.id.ball);
        // Keeps waiting while there is no animation, while it is still the fall already handled,
        // or while the new one has not reached its first frame yet. START_ON_FIRST_FRAME marks a
        // start time that is not yet set.
        for (int t = 0; ball.getAnimation() == null || ball.getAnimation() == falling
                || ball.getAnimation().getStartTime() == Animation.START_ON_FIRST_FRAME; t += 16) {
            // About 3 s of frames is the limit for a new fall to begin.
            assertTrue("the ball does not fall", t < 3000);
            frames(16);
        }
        falling = ball.getAnimation();
        int colour = -1;
        // Matches the drawable's source resource against BALLS; a drawable outside the list leaves
        // colour at -1.
        for (int i = 0; i < BALLS.length; i++) {
            if (shadowOf(ball.getDrawable()).getCreatedFromResId() == BALLS[i]) {
                colour = i;
            }
        }
        // A miss aims one colour past the ball: colour 3 gives target (3+1)%4 = 0.
        int target = hit ? colour : (colour + 1) % 4;
        // Taps needed are (sector − target) mod 4, kept non-negative. For sector 1 and target 3:
        // −2 % 4 = −2, +4 = 2, % 4 = 2, so two taps, each taken as moving the top colour back one
        // index.
        for (int taps = ((sector - target) % 4 + 4) % 4; taps > 0; taps--) {
            game.findViewById(R.id.layoutview).performClick();
            // Each tap gets 256 ms of frames so the wheel's turn ends before the next tap.
            frames(250);
        }
        // The wheel is now at target; the next ball call counts its taps from here.
        sector = target;
        // Waits up to 5 s of frames for this fall's animation to be replaced, which is taken as
        // the ball having landed.
        for (int t = 0; ball.getAnimation() == falling; t += 16) {
            assertTrue("the ball does not land", t < 5000);
            frames(16);
        }
    }

    static String score(ColorSwitch game) {
        return text(game, R.id.result);
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header_id)).getText().toString();
    }

    /**
     * The view's bounds in screen coordinates, so two views in different parents can be tested for
     * overlap.
     */
    static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void tooFewPointsUseUpTheChancesAndOnlyTheGamesQrCodeGivesThemBack() throws Exception {
        // A member whose points are too few for a prize round.
        VoucherJobsTest.session("SC100002", "6281111111111", "654321");
        final ColorSwitch game = open();
        game.findViewById(R.id.tap).performClick();
        frames(16);
        // After the first tap and one frame, the ball's start position must not cover the score.
        assertFalse("the ball hides the score", Rect.intersects(onScreen(game.findViewById(R.id.result)), onScreen(game.findViewById(R.id.ball))));
        // Three misses, one dialog each; the last tells that no chances are left.
        String[] told = {"You have 2 more chances.", "You have 1 more chance.", "Thank you for your participate! See you next time."};
        for (String expected : told) {
            ball(game, false);
            until("the chance used", () -> ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(expected, dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        // Dismissing the last dialog closes the game.
        assertTrue(game.isFinishing());

        // A second game for the same member opens with the chances-used message.
        final ColorSwitch none = Robolectric.buildActivity(ColorSwitch.class).setup().get();
        until("the settings", () -> loaded(none) && ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null);
        assertTrue(dialogText().startsWith("Kesempatan berhadiah hari ini habis"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        none.findViewById(R.id.qrcodebtn).performClick();
        // Jobs.next gives the activity none started; the QR scanner here.
        final QRCodeActivity wrong = Jobs.next(none, QRCodeActivity.class);
        // A code that is not the game's code must be refused, and the scanner closes on OK.
        Jobs.scan(wrong, "OTHER-QR");
        until("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null
                && dialogText().equals("QR Code tidak valid"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(wrong.isFinishing());

        none.findViewById(R.id.qrcodebtn).performClick();
        final QRCodeActivity right = Jobs.next(none, QRCodeActivity.class);
        // The game's own QR code gives the chances back: the scanner closes and starts the game
        // again.
        Jobs.scan(right, "GAME-QR-001");
        until("the answer", right::isFinishing);
        final ColorSwitch back = Jobs.next(right, ColorSwitch.class);
        until("the settings", () -> loaded(back));
        frames(32);
        // Either no dialog is showing, or it is not the chances-used message.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() || !dialogText().startsWith("Kesempatan"));
    }

    @Test
    public void matchingBallsScoreTheTargetWinsThePrizeAndLaterRoundsKeepTheHighScore() {
        VoucherJobsTest.session("SC100001", "6281234567890", "123456");
        final ColorSwitch game = open();
        game.findViewById(R.id.tap).performClick();
        // Each matched ball adds one to the score; 15 hits reach the prize target.
        for (int hits = 1; hits <= 15; hits++) {
            ball(game, true);
            assertEquals(String.valueOf(hits), score(game));
        }
        // A miss ends the round and brings the prize dialog for the score of 15.
        ball(game, false);
        until("the prize", () -> ShadowDialog.getLatestDialog().findViewById(R.id.judul) != null);
        String won = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.judul)).getText().toString();
        assertTrue(won, won.endsWith("Voucher Games Rp 30.000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cont).performClick();
        Jobs.next(game, Voucher.class);
        // Continuing to the voucher screen stores tab "1" under mytab, the voucher screen's tab to
        // show.
        assertEquals("1", game.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("mytab", ""));

        // The new game opens with red on top again, so the wheel tracking starts over.
        sector = 0;
        final ColorSwitch again = open();
        until("the message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null);
        // A member who has already won is told so before playing.
        assertTrue(dialogText().startsWith("Anda sudah mendapat hadiah"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        again.findViewById(R.id.tap).performClick();
        ball(again, true);
        ball(again, true);
        // Two hits then a miss end the round with score 2; the home button shows and the high
        // score becomes 2.
        ball(again, false);
        assertEquals(View.VISIBLE, again.findViewById(R.id.home).getVisibility());
        assertEquals("Highscore : 2", ((TextView) again.findViewById(R.id.highscore)).getText().toString());
        again.findViewById(R.id.tap).performClick();
        // A round lost at once shows 0 but does not lower the high score.
        ball(again, false);
        assertEquals("0", score(again));
        assertEquals("Highscore : 2", ((TextView) again.findViewById(R.id.highscore)).getText().toString());

        again.findViewById(R.id.highscore).performClick();
        until("the leaderboard", () -> ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view) != null);
        RecyclerView board = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        frames(32);
        TextView best = board.getChildAt(0).findViewById(R.id.txt_Score);
        // The leaderboard lists scores best first: 22, then 15.
        assertEquals("22", best.getText().toString());
        assertEquals("15", ((TextView) board.getChildAt(1).findViewById(R.id.txt_Score)).getText().toString());
        again.findViewById(R.id.recent).performClick();
        assertTrue(dialogText().startsWith("How to play this game. \r\n\r\nTekan bola saat warnanya sama"));
    }

    @Test
    public void theGameListOpensTheGameAndTheWheelTellsHomeItsPrize() {
        GameList list = Robolectric.buildActivity(GameList.class).setup().get();
        RecyclerView tiles = list.findViewById(R.id.recyclerView);
        frames(32);
        // The game list has a single tile, and touching it starts ColorSwitch.
        assertEquals(1, tiles.getChildCount());
        touch(tiles, tiles.getChildAt(0));
        assertEquals(ColorSwitch.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        final String[] told = new String[1];
        // Registered before the wheel spins, so the broadcast sent when the prize is taken reaches
        // told.
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent.getStringExtra("message");
            }
        }, new IntentFilter("custom-event-home"));
        SpinActivity spin = Robolectric.buildActivity(SpinActivity.class).setup().get();
        spin.findViewById(R.id.spinBtn).performClick();
        // Polls every 500 ms, for up to 25 s, for the prize dialog's title view.
        for (int w = 0; ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.judul) == null; w += 500) {
            assertTrue("the wheel does not stop", w < 25000);
            frames(500);
        }
        Dialog prize = ShadowDialog.getLatestDialog();
        String text = ((TextView) prize.findViewById(R.id.judul)).getText().toString();
        // The prize name is the text after the last newline, checked against the wheel's twelve
        // segments.
        String won = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue(text, text.startsWith("Congratulation\r\n\r\nthe WINNER is ") && Arrays.asList("25 SWAGSTAKES", "2 SB",
                "DOUBLE SB SURVEY", "5 SB", "50 SB", "3 SB", "2500 SB", "25 SB", "900 SB", "10 SB", "DOUBLE SB SEARCH WIN",
                "1 SB").contains(won));
        prize.findViewById(R.id.btn_cont).performClick();
        until("Home told", () -> told[0] != null);
        assertEquals("This is my message!", told[0]);
        assertTrue(spin.isFinishing());
    }

    @Test
    public void aWonRoundWhosePrizeCannotBeFetchedEndsTheGame() {
        VoucherJobsTest.session("SC100006", "6286666666666", "123456");
        final ColorSwitch game = open();
        // The whole round runs inside offline; after fifteen hits and a miss, the prize cannot be
        // fetched and the game must close itself.
        offline(() -> {
            game.findViewById(R.id.tap).performClick();
            for (int hits = 1; hits <= 15; hits++) {
                ball(game, true);
            }
            ball(game, false);
            until("the game's end", game::isFinishing);
        });
    }

    @Test
    public void withoutTheBackEndARoundHasNoPrizeAndTheGamesQrCodeIsNotPassed() throws Exception {
        VoucherJobsTest.session("SC100003", "6282222222222", "111111");
        // The first open runs against the usual address, so the session's settings are in place
        // before the address changes.
        open();
        String scx = SessionMgr.global_urlscx;
        try {
            // Port 1 on localhost refuses connections; the finally block puts the address back for
            // later tests.
            SessionMgr.global_urlscx = "http://localhost:1";
            final ColorSwitch offline = Robolectric.buildActivity(ColorSwitch.class).setup().get();
            // Waits until no dialog is showing, i.e. the failed settings load has left the game
            // playable.
            until("the settings", () -> !ShadowDialog.getLatestDialog().isShowing());
            offline.findViewById(R.id.tap).performClick();
            ball(offline, true);
            // Scoring still works without the back end.
            assertEquals("1", score(offline));

            QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
            // SessionMgr.qrcode is the game's own code; without the back end the scanner reports a
            // connection problem and starts nothing.
            Jobs.scan(scanner, SessionMgr.qrcode);
            until("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.header_id) != null);
            assertTrue(dialogText(), dialogText().contains("Connect"));
            assertTrue(shadowOf(scanner).getNextStartedActivity() == null);
        } finally {
            SessionMgr.global_urlscx = scx;
        }
    }
}

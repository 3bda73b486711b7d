package cny.sency.com.senayancity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: the back-end stand-in, waiting for the app's background tasks, following intents.
 * A job test extends it: the stand-in is up before each test and the background tasks have ended after it.
 */
public abstract class Jobs {
    static final String MOBILE = "6281234567890";
    static final String PIN = "123456";
    static final String USERNAME = "SC100001";

    @Before
    public void startTheBackEnd() {
        backEnd();
    }

    @After
    public void letTheBackgroundTasksEnd() {
        settle();
    }

    /** What the device does before the app runs: the back end is up, the manifest's providers are created. */
    static void backEnd() {
        mallstub.MallStub.startOnce();
        try {
            // FileProvider keeps its roots in a static cache, but each test has new folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The session that a log in leaves (MainActivity stores these three), here the demo member's. */
    static SessionManager session() {
        SessionManager sesi = new SessionManager(RuntimeEnvironment.getApplication());
        sesi.setUsername(USERNAME);
        sesi.setMobile(MOBILE);
        sesi.setPassword(PIN);
        return sesi;
    }

    /** Lets the app's background tasks (and what they start) finish, so that none ends in the next test. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        until("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The activity that the given one started last, brought up as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A code in front of the camera: handed to the scanner's own detector processor, as the vision library does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void scan(Activity scanner, String code) throws Exception {
        Field field = scanner.getClass().getDeclaredField("barcodeDetector");
        field.setAccessible(true);
        Object detector = field.get(scanner);
        Detector.Processor processor = null;
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                processor = (Detector.Processor) f.get(detector);
            }
        }
        SparseArray<Barcode> items = new SparseArray<>();
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        items.put(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the steps with the web service (SessionMgr.global_urlscx) at the given address, and puts it back once their background tasks have ended. */
    static void withScx(String url, Runnable steps) {
        String scx = SessionMgr.global_urlscx;
        SessionMgr.global_urlscx = url;
        try {
            steps.run();
            settle();
            ShadowLooper.idleMainLooper();
        } finally {
            SessionMgr.global_urlscx = scx;
        }
    }

    /** Runs the steps with the web service's host pointed where nothing listens. */
    static void offline(Runnable steps) {
        withScx("http://localhost:1", steps);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger tap on a row of the list, as the RecyclerView receives it. */
    static void touch(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

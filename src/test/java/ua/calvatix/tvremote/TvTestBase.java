package ua.calvatix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tvstandin.TvStandIn;
import util.RemotePreferences;

/** Starts the TV stand-in on a loopback port, points the app's settings at it and launches MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class TvTestBase {
    protected TvStandIn tv;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected RemoteInputFragment fragment;

    @Before
    public void startTv() throws Exception {
        tv = new TvStandIn(0);
        RemotePreferences.get(RuntimeEnvironment.getApplication()).edit()
                .putString(RemotePreferences.HOST, InetAddress.getLoopbackAddress().getHostAddress())
                .putInt(RemotePreferences.PORT, tv.port()).commit();
    }

    @After
    public void stopTv() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        tv.close();
    }

    /** Launches the app and waits until it is connected. */
    protected void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (RemoteInputFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        expect("connected");
        waitFor(() -> fragment.remoteService != null);
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The stand-in's next lines are these. */
    protected void expect(String... lines) throws InterruptedException {
        for (String line : lines) {
            assertEquals(line, tv.lines.poll(5, TimeUnit.SECONDS));
        }
    }

    protected void expectNothing() throws InterruptedException {
        assertNull(tv.lines.poll(300, TimeUnit.MILLISECONDS));
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's touch at (x, y) of the view: it goes to the activity's window at that place. */
    protected static void fingerTouch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), action, at[0] + x, at[1] + y);
    }

    /** A finger's tap in the middle of the view. */
    protected static void fingerTap(View view) {
        fingerTouch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        fingerTouch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Presses and releases a view in its middle. */
    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }
}

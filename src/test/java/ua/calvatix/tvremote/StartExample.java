/*
 * Runs MainActivity under Robolectric against a TV found at the tv.host and tv.port system
 * properties, or at localhost and RemotePreferences.DEFAULT_PORT when they are unset. The address
 * is committed before the activity is built. The test then waits for the home button to become
 * enabled, prints the outcome and draws the whole window into a PNG.
 */
package ua.calvatix.tvremote;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import util.RemotePreferences;

/**
 * The host's part of a start: points the app at the TV stand-in (-Dtv.host, -Dtv.port), launches
 * MainActivity, lets it connect and saves a picture of the window to target/remote.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        RemotePreferences.get(RuntimeEnvironment.getApplication()).edit()
                .putString(RemotePreferences.HOST, System.getProperty("tv.host", "localhost"))
                .putInt(RemotePreferences.PORT, Integer.getInteger("tv.port", RemotePreferences.DEFAULT_PORT)).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 100 rounds of 20 ms each, about two seconds plus looper time. Each round
        // sleeps and then runs the tasks queued on the main looper.
        for (int i = 0; i < 100 && !activity.findViewById(R.id.home_btn).isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loop also ends after its 100 rounds, so only the enabled state decides which line is
        // printed.
        System.out.println(activity.findViewById(R.id.home_btn).isEnabled() ? "connected to the TV" : "not connected");
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; the class's NATIVE graphics mode makes the canvas
        // draw actual pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so the target folder must already exist in the working directory
        // or FileOutputStream throws; quality 100 is ignored for the lossless PNG format.
        try (FileOutputStream out = new FileOutputStream("target/remote.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

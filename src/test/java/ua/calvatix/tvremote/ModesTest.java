/*
 * Tests the three input layouts. The trackpad test checks that the chosen mode survives an
 * activity recreate, that a tap sends the centre key, that a touch dropped by reset() sends
 * nothing, and that a drag sends one right key per step crossed. Switching back to the D-pad
 * stores mode 0. The gamepad scenario runs in the default, tall portrait and landscape
 * configurations: it goes fullscreen in landscape, hides the other controls, turns joystick moves
 * into direction keys and buttons into gamepad keys, and on closing restores the normal layout
 * with mode 0 stored.
 */
package ua.calvatix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ua.calvatix.tvremote.view.GamepadView;
import ua.calvatix.tvremote.view.TrackpadView;

import util.RemotePreferences;

public class ModesTest extends TvTestBase {
    @Test
    public void trackpadModeIsKeptAcrossARestartAndSendsTapsAndDrags() throws Exception {
        launch();
        activity.getBinding().modeTrackpad.performClick();
        TrackpadView trackpad = fragment.getBinding().trackpad;
        assertEquals(View.VISIBLE, trackpad.getVisibility());
        assertEquals(View.GONE, fragment.getBinding().dpad.getVisibility());

        // recreate() builds a new activity, so the activity and fragment are looked up again, and
        // the connection reopens, giving disconnected then connected.
        controller.recreate();
        activity = controller.get();
        fragment = (RemoteInputFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        expect("disconnected", "connected");
        waitFor(() -> fragment.remoteService != null);
        trackpad = fragment.getBinding().trackpad;
        assertEquals(View.VISIBLE, trackpad.getVisibility());
        assertEquals(View.GONE, fragment.getBinding().dpad.getVisibility());

        tap(trackpad);
        expect("key 23 down", "key 23 up");
        // A touch dropped by reset() is no tap.
        touch(trackpad, MotionEvent.ACTION_DOWN, 10, 50);
        trackpad.reset();
        touch(trackpad, MotionEvent.ACTION_UP, 10, 50);

        float step = activity.getResources().getDimension(R.dimen.trackpad_step);
        touch(trackpad, MotionEvent.ACTION_DOWN, 10, 50);
        // Moves in 5 px increments from x 10 up to at most 15 plus three steps, so the last move
        // lies more than three steps but less than four from the start, and exactly three right
        // keys are sent.
        for (int x = 10; x <= 15 + 3 * step; x += 5) {
            touch(trackpad, MotionEvent.ACTION_MOVE, x, 50);
        }
        // Lifting after a drag sends no tap.
        touch(trackpad, MotionEvent.ACTION_UP, 15 + 3 * step, 50);
        expect("key 22 down", "key 22 up", "key 22 down", "key 22 up", "key 22 down", "key 22 up");
        expectNothing();

        activity.getBinding().modeDpad.performClick();
        assertEquals(View.VISIBLE, fragment.getBinding().dpad.getVisibility());
        assertEquals(View.GONE, trackpad.getVisibility());
        // Choosing the D-pad stores mode 0, the D-pad value in RemotePreferences' numbering.
        assertEquals(0, RemotePreferences.getInputMode(activity));
    }

    @Test
    public void gamepadOpensFullscreenSendsJoystickKeysAndCloses() throws Exception {
        useGamepad();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void gamepadWorksOnATallPortraitScreen() throws Exception {
        useGamepad();
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void gamepadWorksInLandscape() throws Exception {
        useGamepad();
    }

    /** Chooses the gamepad, touches each of its controls where the window shows it, and closes it. */
    private void useGamepad() throws Exception {
        launch();
        fingerTap(activity.getBinding().modeGamepad);
        // The gamepad is laid out only after the switch to fullscreen, so the test waits for a
        // nonzero width before using its size.
        waitFor(() -> fragment.getBinding().gamepadLayoutContainer.gamepad.getWidth() > 0);
        assertTrue(activity.gamepadFullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        for (View hidden : new View[]{fragment.getBinding().dpad, fragment.getBinding().navContainer, fragment.getBinding().volumeContainer,
                activity.getBinding().toolbar, activity.getBinding().bottomBar}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }

        GamepadView gamepad = fragment.getBinding().gamepadLayoutContainer.gamepad;
        // c is half the gamepad's width and is used for the y coordinate as well.
        float c = gamepad.getWidth() / 2f;
        // A touch that lands away from the thumb is not taken.
        fingerTouch(gamepad, MotionEvent.ACTION_DOWN, 2, 2);
        fingerTouch(gamepad, MotionEvent.ACTION_MOVE, 2, c);
        fingerTouch(gamepad, MotionEvent.ACTION_UP, 2, c);
        expectNothing();

        // The thumb (gp_joystick) sits in the pad's centre.
        fingerTouch(gamepad, MotionEvent.ACTION_DOWN, c, c);
        // Moving 60 px up from the centre presses up (19). The diagonal move then presses right
        // (22) while up stays held. The release order of the two keys is not fixed, so they are
        // compared as a set.
        fingerTouch(gamepad, MotionEvent.ACTION_MOVE, c, c - 60);
        expect("key 19 down");
        fingerTouch(gamepad, MotionEvent.ACTION_MOVE, c + 50, c - 50);
        expect("key 22 down");
        fingerTouch(gamepad, MotionEvent.ACTION_UP, c + 50, c - 50);
        assertEquals(new HashSet<>(Arrays.asList("key 19 up", "key 22 up")), new HashSet<>(Arrays.asList(tv.lines.take(), tv.lines.take())));
        // A cancelled gesture releases the key and frees the pad for the next touch.
        fingerTouch(gamepad, MotionEvent.ACTION_DOWN, c, c);
        fingerTouch(gamepad, MotionEvent.ACTION_MOVE, c, c + 60);
        fingerTouch(gamepad, MotionEvent.ACTION_CANCEL, c, c + 60);
        expect("key 20 down", "key 20 up");
        fingerTouch(gamepad, MotionEvent.ACTION_DOWN, c, c);
        // A 60 px move left from the centre presses left (21).
        fingerTouch(gamepad, MotionEvent.ACTION_MOVE, c - 60, c);
        fingerTouch(gamepad, MotionEvent.ACTION_UP, c - 60, c);
        expect("key 21 down", "key 21 up");

        int[][] buttons = {{R.id.gp_button_a, 96}, {R.id.gp_button_b, 97}, {R.id.gp_button_x, 99}, {R.id.gp_button_y, 100},
                {R.id.gp_button_start, 108}, {R.id.gp_button_select, 109}, {R.id.gp_button_home, 3}, {R.id.gp_button_back, 4}};
        for (int[] button : buttons) {
            // Each gamepad button must send a complete down/up pair for one finger tap.
            fingerTap(activity.findViewById(button[0]));
            expect("key " + button[1] + " down", "key " + button[1] + " up");
        }

        // Closing the gamepad leaves fullscreen without sending a key, shows the D-pad, toolbar
        // and bottom bar again, hides the gamepad layout and stores mode 0.
        fingerTap(fragment.getBinding().gamepadLayoutContainer.closeGamepad);
        waitFor(() -> !activity.gamepadFullscreen);
        expectNothing();
        assertEquals(View.VISIBLE, fragment.getBinding().dpad.getVisibility());
        assertEquals(View.GONE, fragment.getBinding().gamepadLayoutContainer.root.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().bottomBar.getVisibility());
        assertEquals(0, RemotePreferences.getInputMode(activity));
    }
}

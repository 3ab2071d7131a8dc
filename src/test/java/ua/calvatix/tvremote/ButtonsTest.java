/*
 * Robolectric tests checking which key lines reach the test TV from the remote's buttons, its
 * D-pad areas and the D-pad's accessibility nodes, and that nothing is sent once the connection is
 * dropped. Each test launches the activity, drives views with synthetic touches or clicks, and
 * checks the exact lines received, using expectNothing to prove no extra line follows.
 */
package ua.calvatix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;

import ua.calvatix.tvremote.view.DpadView;

public class ButtonsTest extends TvTestBase {
    @Test
    public void eachButtonSendsItsKeyDownWhilePressedAndUpOnRelease() throws Exception {
        launch();
        // Each entry pairs a view id with the Android key code it must send; home and back appear
        // twice because the gamepad's own home and back buttons must send the same codes as the
        // navigation row.
        int[][] buttons = {
                {R.id.back_btn, 4}, {R.id.home_btn, 3}, {R.id.menu_btn, 82}, {R.id.play_pause_btn, 85},
                {R.id.volume_plus, 24}, {R.id.volume_minus, 25}, {R.id.volume_mute, 164},
                {R.id.gp_button_a, 96}, {R.id.gp_button_b, 97}, {R.id.gp_button_x, 99}, {R.id.gp_button_y, 100},
                {R.id.gp_button_start, 108}, {R.id.gp_button_select, 109}, {R.id.gp_button_home, 3}, {R.id.gp_button_back, 4}};
        for (int[] button : buttons) {
            View view = activity.findViewById(button[0]);
            // The down touch on its own must already send the key-down line and leave the view
            // pressed, so holding a button holds the key on the TV.
            touch(view, MotionEvent.ACTION_DOWN, 1, 1);
            expect("key " + button[1] + " down");
            assertTrue(view.isPressed());
            touch(view, MotionEvent.ACTION_UP, 1, 1);
            expect("key " + button[1] + " up");
        }
        // A tap brings no second pair from its click; a click without a touch sends one pair.
        activity.findViewById(R.id.menu_btn).performClick();
        expect("key 82 down", "key 82 up");
        expectNothing();
    }

    @Test
    public void eachDpadAreaSendsItsKey() throws Exception {
        launch();
        DpadView dpad = activity.findViewById(R.id.dpad);
        float d = dpad.diameter;
        // Points are fractions of the pad diameter: near the top edge expects 19, near the bottom
        // 20, left 21, right 22 and the centre 23, the Android D-pad up, down, left, right and
        // centre codes.
        float[][] areas = {{d / 2, d * 0.1f, 19}, {d / 2, d * 0.9f, 20}, {d * 0.1f, d / 2, 21}, {d * 0.9f, d / 2, 22}, {d / 2, d / 2, 23}};
        for (float[] area : areas) {
            touch(dpad, MotionEvent.ACTION_DOWN, area[0], area[1]);
            touch(dpad, MotionEvent.ACTION_UP, area[0], area[1]);
            expect("key " + (int) area[2] + " down", "key " + (int) area[2] + " up");
        }
        // Outside the circle nothing is pressed.
        touch(dpad, MotionEvent.ACTION_DOWN, 1, 1);
        touch(dpad, MotionEvent.ACTION_UP, 1, 1);
        expectNothing();
        // A finger that slides into another area, or off the pad, releases every key it pressed.
        fingerTouch(dpad, MotionEvent.ACTION_DOWN, d / 2, d * 0.1f);
        // Sliding from the up area into the right one presses 22 while 19 is still held; both are
        // released only when the finger lifts, in the order they were pressed.
        fingerTouch(dpad, MotionEvent.ACTION_MOVE, d * 0.9f, d / 2);
        fingerTouch(dpad, MotionEvent.ACTION_UP, d * 0.9f, d / 2);
        expect("key 19 down", "key 22 down", "key 19 up", "key 22 up");
        fingerTouch(dpad, MotionEvent.ACTION_DOWN, d / 2, d * 0.9f);
        // Moving off the pad presses nothing new; the held key 20 is still released and nothing
        // else is sent.
        fingerTouch(dpad, MotionEvent.ACTION_MOVE, 1, 1);
        fingerTouch(dpad, MotionEvent.ACTION_UP, 1, 1);
        expect("key 20 down", "key 20 up");
        expectNothing();
    }

    @Test
    public void accessibilityExposesTheDpadAreas() throws Exception {
        AccessibilityManager manager = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        ShadowAccessibilityManager shadow = shadowOf(manager);
        // Accessibility and touch exploration are switched on before launch, so the activity
        // starts with them already enabled.
        shadow.setEnabled(true);
        shadow.setTouchExplorationEnabled(true);
        launch();
        DpadView dpad = activity.findViewById(R.id.dpad);
        AccessibilityNodeProvider provider = dpad.getAccessibilityNodeProvider();

        // Virtual view id 1 is the up area, labelled "Up".
        AccessibilityNodeInfo up = provider.createAccessibilityNodeInfo(1);
        assertEquals("Up", up.getContentDescription().toString());
        Rect bounds = new Rect();
        up.getBoundsInParent(bounds);
        // The expected bounds start at the top-left corner and stop one pixel short of the
        // diameter across and of selectInset down, so up owns the top strip above the centre
        // button.
        assertEquals(new Rect(0, 0, (int) dpad.diameter - 1, (int) dpad.selectInset - 1), bounds);

        // A click action on the node sends a full press, down then up, just like a tap.
        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        expect("key 19 down", "key 19 up");

        long now = SystemClock.uptimeMillis();
        // A hover entering the centre must be announced with the "OK" label; the last sent event
        // is checked because earlier events may already be in the list.
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER, dpad.diameter / 2, dpad.diameter / 2, 0);
        assertTrue(dpad.dispatchHoverEvent(hover));
        AccessibilityEvent event = shadow.getSentAccessibilityEvents().get(shadow.getSentAccessibilityEvents().size() - 1);
        assertEquals(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, event.getEventType());
        assertEquals("OK", event.getContentDescription().toString());
    }

    @Test
    public void withoutTheTvNothingIsSentAndControlsAreDisabled() throws Exception {
        launch();
        // From a connected start, the connection button disconnects.
        activity.getBinding().connectionButton.performClick();
        expect("disconnected");
        // The service reference is cleared after the disconnected line arrives, so the test waits
        // for it before checking the controls.
        waitFor(() -> fragment.remoteService == null);
        View home = activity.findViewById(R.id.home_btn);
        assertFalse(home.isEnabled());
        // The disabled home button, the centre of the disabled D-pad and the trackpad are all
        // touched; expectNothing proves none of them sent a line.
        tap(home);
        DpadView dpad = activity.findViewById(R.id.dpad);
        assertFalse(dpad.enabled);
        touch(dpad, MotionEvent.ACTION_DOWN, dpad.diameter / 2, dpad.diameter / 2);
        touch(dpad, MotionEvent.ACTION_UP, dpad.diameter / 2, dpad.diameter / 2);
        tap(fragment.getBinding().trackpad);
        expectNothing();
    }
}

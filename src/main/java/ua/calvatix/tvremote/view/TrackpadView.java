/*
 * Turns single-finger touches into events for a Listener. A touch that ends inside the touch-slop
 * circle becomes an onTapDown/onTapUp pair. A drag sends D-pad key down/up pairs each time it
 * crosses another step along its dominant axis. Touch state lives in the tracking and dragging
 * flags and the anchor coordinates; reset() clears the flags so a later ACTION_UP is not taken as
 * a tap. Nothing is handled while the view is disabled or has no listener.
 */
package ua.calvatix.tvremote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ua.calvatix.tvremote.R;

/**
 * A touch that lifts without moving past the touch slop is a tap. A drag sends one D-pad key in
 * the direction of its main axis for each step it covers.
 */
public class TrackpadView extends View {
    public interface Listener {
        void onTapDown();

        void onTapUp();

        void onKey(int keyCode, int action);
    }

    private final int touchSlop;
    private final float step;
    private Listener listener;
    private boolean tracking;
    private boolean dragging;
    /**
     * downX/downY hold where the touch began, for the slop test; anchorX/anchorY are the point the
     * next steps are measured from, and they move only by whole steps.
     */
    private float downX, downY, anchorX, anchorY;

    public TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        step = context.getResources().getDimension(R.dimen.trackpad_step);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Drops a touch in progress. */
    public void reset() {
        tracking = false;
        dragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the touch unconsumed, so a refused ACTION_DOWN does not
        // start a gesture in this view.
        if (!isEnabled() || listener == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                dragging = false;
                downX = anchorX = x;
                downY = anchorY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return true;
                }
                // Once the slop is exceeded the touch stays a drag until it ends, even if the
                // finger comes back near its start.
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float dx = x - anchorX;
                    float dy = y - anchorY;
                    // Ties go to the horizontal axis. With step 20, dx 45 and dy 10 send 2 RIGHT
                    // pairs and move anchorX by 40, so the remaining 5 px carry into the next
                    // move.
                    if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= step) {
                        int steps = (int) (Math.abs(dx) / step);
                        sendSteps(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, steps);
                        anchorX += Math.signum(dx) * steps * step;
                        // Moving the other axis's anchor to the finger keeps small sideways drift
                        // from building up into a perpendicular step later.
                        anchorY = y;
                    } else if (Math.abs(dy) >= step) {
                        int steps = (int) (Math.abs(dy) / step);
                        sendSteps(dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, steps);
                        anchorY += Math.signum(dy) * steps * step;
                        anchorX = x;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // tracking is false after reset(), so a touch dropped part-way fires no tap when
                // it lifts.
                if (tracking && !dragging) {
                    listener.onTapDown();
                    listener.onTapUp();
                }
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return true;
        }
    }

    /**
     * Each step is a full down-then-up pair, so a drag across three steps sends three separate
     * presses rather than one held key.
     */
    private void sendSteps(int keyCode, int steps) {
        for (int i = 0; i < steps; i++) {
            listener.onKey(keyCode, KeyEvent.ACTION_DOWN);
            listener.onKey(keyCode, KeyEvent.ACTION_UP);
        }
    }
}

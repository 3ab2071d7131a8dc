/*
 * Acts as an on-screen joystick. A drag that starts on the thumb at the pad's center becomes a bit
 * mask of up, down, left and right, and each change in that mask sends DPAD key down or up events
 * to the remote service. onTouchEvent tracks one active pointer, and sectorFor turns its offset
 * from the center into a mask. updateKeys compares the mask with pressedMask and sends only the
 * changed keys, while moveThumb places the thumb under the finger, held to the pad's edge. thumb,
 * the two elevations and a GamepadCallback listener must be set before touches arrive.
 */
package ua.calvatix.tvremote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import callbacks.GamepadCallback;

import ua.calvatix.tvremote.RemoteInputFragment;
import ua.calvatix.tvremote.remote.utils.ClientListenerService;

public class GamepadView extends FrameLayout {

    public View thumb;
    public int restElevation;
    public int pressedElevation;
    public KeyListener listener;
    /**
     * Squared distance from the center below which sectorFor reports no direction.
     */
    public int deadZoneSquared;

    /**
     * Id of the pointer that started on the thumb, or INVALID_POINTER_ID when there is none. Only
     * this pointer drives the keys.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public float touchX = 0, touchY = 0;

    /**
     * Direction bits last sent as pressed. updateKeys compares each new mask against it.
     */
    public int pressedMask = 0;


    /**
     * Each single bit is one direction together with the key codes it sends. Diagonals combine
     * bits, so mask 10 is right (8) plus down (2).
     */
    public static final Map<Integer, int[]> DIRECTION_KEYS = new HashMap<Integer, int[]>() {{
        put(1, new int[]{ KeyEvent.KEYCODE_DPAD_UP });
        put(2, new int[]{ KeyEvent.KEYCODE_DPAD_DOWN });
        put(4, new int[]{ KeyEvent.KEYCODE_DPAD_LEFT });
        put(8, new int[]{ KeyEvent.KEYCODE_DPAD_RIGHT });
    }};

    public interface KeyListener {

    }

    public GamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    // Returns a mask of DIRECTION_KEYS bits for the offset from the center.
    public final int sectorFor(int dx, int dy) {
        float x = dx;
        float y = dy;
        if (y * y + x * x < deadZoneSquared) {
            return 0;
        }
        // atan2 gives -180 to 180 degrees, and y grows downward, so 90 is down. Adding 355 and
        // taking the remainder gives 0..359, shifted back by 5. (0,50) gives 445 % 360 = 85, which
        // is down (2). (50,50) gives 400 % 360 = 40, which is right plus down (10). (-50,0) gives
        // 535 % 360 = 175, which is left (4).
        int angle = ((int) (Math.atan2(dy, dx) * 360.0 / (2 * Math.PI)) + 360 - 5) % 360;
        // Each cardinal sector spans 54 degrees and each diagonal spans 36, and right wraps around
        // 0.
        if (angle <= 27) return 8; // right
        else if (angle <= 63) return 10; // right + down
        else if (angle <= 117) return 2; // down
        else if (angle <= 153) return 6; // down + left
        else if (angle <= 207) return 4; // left
        else if (angle <= 243) return 5; // left + up
        else if (angle <= 297) return 1; // up
        else if (angle <= 333) return 9; // up + right
        else return 8; // right
    }

    public final void updateKeys(int mask) {
        // DIRECTION_KEYS is a HashMap, so the order in which one update sends its keys is not
        // fixed.
        for (Map.Entry<Integer, int[]> entry : DIRECTION_KEYS.entrySet()) {
            int direction = entry.getKey();
            // A bit is acted on only when it differs between mask and pressedMask: a newly set bit
            // sends ACTION_DOWN and a cleared bit sends ACTION_UP. Going from 8 to 10 sends only
            // DPAD_DOWN down, and then going to 2 sends only DPAD_RIGHT up.
            boolean active = (mask & direction) != 0;
            boolean wasPressed = (direction & pressedMask) != 0;
            int action = active ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
            if (active != wasPressed) {
                for (int key : entry.getValue()) {
                    KeyListener keyListener = listener;
                    // The listener is checked only when a key actually changes. It must be a
                    // GamepadCallback whose fragment is a RemoteInputFragment, or the casts below
                    // throw.
                    Objects.requireNonNull(keyListener, "Cannot send keycodes before assigning a listener.");
                    RemoteInputFragment fragment = (RemoteInputFragment) ((GamepadCallback) keyListener).fragment;
                    ClientListenerService service = fragment.remoteService;
                    // With no remoteService the key is not sent, but pressedMask below still takes
                    // the new mask.
                    if (service != null) {
                        service.sendKey(key, action);
                    }
                }
            }
        }
        pressedMask = mask;
    }

    public final void moveThumb(boolean active, float x, float y, int pressed) {
        if (!active) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }

        // The thumb is raised while any direction bit is pressed.
        setThumbElevation(pressed != 0 ? pressedElevation : restElevation);
        float dx = x - getWidth() / 2;
        float dy = y - getHeight() / 2;
        float magnitude = getWidth() / 2;
        // The pad radius is half the width, and getWidth() / 2 is integer division, so a width of
        // 301 gives 150.
        boolean outside = dy * dy + dx * dx >= magnitude * magnitude;
        if (outside) {
            // Keep the thumb on the edge of the pad
            float degrees = ((float) (Math.atan2(dy, dx) * 360.0 / (2 * Math.PI)) + 360.0F) % 360.0F;
            float rad = (float) (degrees / 360.0F * (2 * Math.PI));
            thumb.setX((float) (Math.cos(rad) * magnitude + getWidth() / 2) - thumb.getWidth() / 2);
            thumb.setY((float) (Math.sin(rad) * magnitude + getHeight() / 2) - thumb.getHeight() / 2);
        } else {
            // The offset of half the thumb size puts the thumb's center under the touch point.
            thumb.setX(x - thumb.getWidth() / 2);
            thumb.setY(y - thumb.getHeight() / 2);
        }
    }

    public final void setThumbElevation(float z) {
        thumb.setElevation(z);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the parent not to intercept touches, so an enclosing container does not take drags
        // on the pad. onDetachedFromWindow clears the request.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int ptrIndex = ev.getActionIndex();
                touchX = ev.getX(ptrIndex);
                touchY = ev.getY(ptrIndex);
                float dx = touchX - getWidth() / 2;
                float dy = touchY - getHeight() / 2;
                float thumbDistRadius = thumb.getWidth() / 2;
                // A pointer is claimed only if it lands within half the thumb's width of the pad
                // center while no other pointer is active. Touches elsewhere on the pad and extra
                // fingers send no keys.
                if ((dy * dy) + (dx * dx) <= (thumbDistRadius * thumbDistRadius) && activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    activePointerId = ev.getPointerId(ptrIndex);
                    updateKeys(sectorFor((int) dx, (int) dy));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Pointer indices shift as fingers come and go, so each MOVE finds the active
                // pointer by its id.
                for (int ptrIndex = 0, count = ev.getPointerCount(); ptrIndex < count; ++ptrIndex) {
                    int ptrId = ev.getPointerId(ptrIndex);
                    if (ptrId != activePointerId) {
                        continue;
                    }
                    int tx = (int) ev.getX(ptrIndex);
                    int ty = (int) ev.getY(ptrIndex);
                    touchX = tx;
                    touchY = ty;
                    int dx = tx - getWidth() / 2;
                    int dy = ty - getHeight() / 2;
                    updateKeys(sectorFor(dx, dy));
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture ends every pointer, so all keys are released and the pad is freed.
                updateKeys(0);
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            {
                int ptrId = ev.getPointerId(ev.getActionIndex());
                // Lifting any other finger leaves the active pointer and its keys as they are.
                if (ptrId == activePointerId) {
                    updateKeys(0);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                }
                break;
            }

        }

        // After every event the thumb follows touchX and touchY while a pointer is active and
        // returns to the center otherwise.
        if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
            moveThumb(true, touchX, touchY, pressedMask);
        } else {
            moveThumb(false, 0, 0, pressedMask);
        }

        // Returning true keeps this view receiving the rest of the gesture, even for touches it
        // did not claim.
        return true;
    }

}

package handlers;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ua.calvatix.tvremote.R;
import ua.calvatix.tvremote.RemoteInputFragment;
import ua.calvatix.tvremote.remote.utils.ClientListenerService;

/**
 * A touch on one of the remote's buttons holds its key down on the TV until released; the mic
 * button starts voice input instead, and stops it on release. The touch is consumed, so it brings
 * no click after it.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    /** Pairs of button id and the key code it sends. */
    private static final int[][] KEYS = {
            {R.id.back_btn, KeyEvent.KEYCODE_BACK}, {R.id.home_btn, KeyEvent.KEYCODE_HOME},
            {R.id.menu_btn, KeyEvent.KEYCODE_MENU}, {R.id.play_pause_btn, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE},
            {R.id.volume_plus, KeyEvent.KEYCODE_VOLUME_UP}, {R.id.volume_minus, KeyEvent.KEYCODE_VOLUME_DOWN},
            {R.id.volume_mute, KeyEvent.KEYCODE_VOLUME_MUTE}, {R.id.gp_button_a, KeyEvent.KEYCODE_BUTTON_A},
            {R.id.gp_button_b, KeyEvent.KEYCODE_BUTTON_B}, {R.id.gp_button_x, KeyEvent.KEYCODE_BUTTON_X},
            {R.id.gp_button_y, KeyEvent.KEYCODE_BUTTON_Y}, {R.id.gp_button_start, KeyEvent.KEYCODE_BUTTON_START},
            {R.id.gp_button_select, KeyEvent.KEYCODE_BUTTON_SELECT}, {R.id.gp_button_home, KeyEvent.KEYCODE_HOME},
            {R.id.gp_button_back, KeyEvent.KEYCODE_BACK}};

    private final RemoteInputFragment fragment;

    public ButtonTouchListener(RemoteInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
            press(fragment, view.getId(), true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
            press(fragment, view.getId(), false);
        }
        return true;
    }

    /** Sends the button's key down or up, or starts or stops voice input for the mic button. */
    static void press(RemoteInputFragment fragment, int id, boolean down) {
        if (id == R.id.mic_btn) {
            if (down) {
                fragment.startVoiceInput();
            } else {
                fragment.stopVoiceInput();
            }
            return;
        }
        ClientListenerService service = fragment.remoteService;
        if (service == null) {
            return;
        }
        for (int[] key : KEYS) {
            if (key[0] == id) {
                service.sendKey(key[1], down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
            }
        }
    }
}

package handlers;

import android.view.View;

import ua.calvatix.tvremote.MainActivity;
import ua.calvatix.tvremote.RemoteInputFragment;

import util.RemotePreferences;

/**
 * 0: a click on one of the remote's buttons that came without a touch (keyboard, accessibility)
 * presses and releases it at once. 1: close_gamepad leaves the fullscreen gamepad for the D-pad.
 */
public final class FragmentClickListener implements View.OnClickListener {
    private final RemoteInputFragment fragment;
    private final int kind;

    public FragmentClickListener(RemoteInputFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            ButtonTouchListener.press(fragment, view.getId(), true);
            ButtonTouchListener.press(fragment, view.getId(), false);
        } else {
            ((MainActivity) fragment.V()).gamepadFullscreen = false;
            RemotePreferences.setInputMode(fragment.V(), 0);
            fragment.updateLayoutForMode(0);
        }
    }
}

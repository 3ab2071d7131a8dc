package callbacks;

import ua.calvatix.tvremote.view.GamepadView;

/** The gamepad's key listener; the keys go out through the fragment it holds. */
public final class GamepadCallback implements GamepadView.KeyListener {
    public final Object fragment;

    /** kind tells this callback's use apart; the gamepad is the only one. */
    public GamepadCallback(Object fragment, int kind) {
        this.fragment = fragment;
    }
}

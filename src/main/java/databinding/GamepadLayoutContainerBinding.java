/*
 * Holds the views of the gamepad container layout, so callers reach the close button, the gamepad
 * and the root without looking them up again.
 */
package databinding;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ua.calvatix.tvremote.view.GamepadView;

/** The views of gamepad_layout_container. */
public final class GamepadLayoutContainerBinding {
    public final ImageView closeGamepad;
    public final GamepadView gamepad;
    public final ConstraintLayout root;

    public GamepadLayoutContainerBinding(ImageView closeGamepad, GamepadView gamepad, ConstraintLayout root) {
        this.closeGamepad = closeGamepad;
        this.gamepad = gamepad;
        this.root = root;
    }
}

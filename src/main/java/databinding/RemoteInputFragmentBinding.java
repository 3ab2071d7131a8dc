/*
 * Keeps typed references to the remote input fragment's views: the D-pad, trackpad, mic button,
 * navigation and volume groups, and the nested gamepad container binding. It only stores what it
 * is given, since the caller finds the views and builds it.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.github.zagum.speechrecognitionview.RecognitionProgressViewMod;

import ua.calvatix.tvremote.view.DpadView;
import ua.calvatix.tvremote.view.TrackpadView;

/** The views of remote_input_fragment. */
public final class RemoteInputFragmentBinding {
    public final FrameLayout root;
    public final DpadView dpad;
    /**
     * A nested binding rather than a view, so the gamepad's close button and gamepad are reached
     * through it.
     */
    public final GamepadLayoutContainerBinding gamepadLayoutContainer;
    public final RecognitionProgressViewMod micBtn;
    public final LinearLayout navContainer;
    public final TrackpadView trackpad;
    public final LinearLayout volumeContainer;
    public final LinearLayoutCompat volumeTwoButtons;

    public RemoteInputFragmentBinding(FrameLayout root, DpadView dpad, GamepadLayoutContainerBinding gamepadLayoutContainer, RecognitionProgressViewMod micBtn, LinearLayout navContainer, TrackpadView trackpad, LinearLayout volumeContainer, LinearLayoutCompat volumeTwoButtons) {
        this.root = root;
        this.dpad = dpad;
        this.gamepadLayoutContainer = gamepadLayoutContainer;
        this.micBtn = micBtn;
        this.navContainer = navContainer;
        this.trackpad = trackpad;
        this.volumeContainer = volumeContainer;
        this.volumeTwoButtons = volumeTwoButtons;
    }
}

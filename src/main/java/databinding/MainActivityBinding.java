/*
 * Inflates the main activity layout and keeps typed references to its views, so each is looked up
 * once. inflate builds the view tree with no parent and hands the root and each found child to the
 * constructor in parameter order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

import ua.calvatix.tvremote.R;

/** The views of main_activity. */
public final class MainActivityBinding {
    public final LinearLayout root;
    public final LinearLayout bottomBar;
    public final Button connectionButton;
    public final LinearLayout connectionControls;
    public final FrameLayout contentParent;
    public final Button modeDpad;
    public final Button modeGamepad;
    public final Button modeTrackpad;
    public final MaterialToolbar toolbar;

    public MainActivityBinding(LinearLayout root, LinearLayout bottomBar, Button connectionButton, LinearLayout connectionControls, FrameLayout contentParent, Button modeDpad, Button modeGamepad, Button modeTrackpad, MaterialToolbar toolbar) {
        this.root = root;
        this.bottomBar = bottomBar;
        this.connectionButton = connectionButton;
        this.connectionControls = connectionControls;
        this.contentParent = contentParent;
        this.modeDpad = modeDpad;
        this.modeGamepad = modeGamepad;
        this.modeTrackpad = modeTrackpad;
        this.toolbar = toolbar;
    }

    /**
     * A null parent with attach false leaves the root detached, for the caller to pass to
     * setContentView. An id missing from the layout gives a null field here rather than an error,
     * while a view of the wrong type fails on the cast into the constructor's parameter.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.main_activity, null, false);
        return new MainActivityBinding((LinearLayout) root, root.findViewById(R.id.bottom_bar), root.findViewById(R.id.connection_button),
                root.findViewById(R.id.connection_controls), root.findViewById(R.id.content_parent), root.findViewById(R.id.mode_dpad),
                root.findViewById(R.id.mode_gamepad), root.findViewById(R.id.mode_trackpad), root.findViewById(R.id.toolbar));
    }
}

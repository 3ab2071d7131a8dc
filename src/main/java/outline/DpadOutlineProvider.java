/*
 * Gives the D-pad a circular outline sized to its diameter, so shadows and outline clipping follow
 * the round shape instead of the view's rectangle.
 */
package outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import ua.calvatix.tvremote.view.DpadView;

/** The round outline of the D-pad. */
public final class DpadOutlineProvider extends ViewOutlineProvider {
    private final DpadView dpad;

    public DpadOutlineProvider(DpadView dpad) {
        this.dpad = dpad;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int size = (int) dpad.diameter;
        outline.setOval(0, 0, size, size);
    }
}

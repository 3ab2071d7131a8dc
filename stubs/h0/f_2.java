// Stand-in for the support library's accessibility node wrapper.
package h0;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public final class f_2 {
    public final AccessibilityNodeInfo info;

    public f_2(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public void r(CharSequence contentDescription) {
        info.setContentDescription(contentDescription);
    }

    public void a(int action) {
        info.addAction(action);
    }

    @SuppressWarnings("deprecation")
    public void l(Rect boundsInParent) {
        info.setBoundsInParent(boundsInParent);
    }
}

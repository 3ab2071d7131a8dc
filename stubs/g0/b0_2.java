// Stand-in for the support library's view compat helper: sets a view's accessibility delegate.
package g0;

import android.view.View;

public final class b0_2 {
    public static void p(View view, n0.a_2 delegate) {
        view.setAccessibilityDelegate(delegate);
    }
}

// Stand-in for the support library's action bar over a toolbar: shows and hides it.
package appbar;

import android.view.View;
import android.widget.Toolbar;

public final class AppBar {
    private final Toolbar toolbar;

    public AppBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
    }
}

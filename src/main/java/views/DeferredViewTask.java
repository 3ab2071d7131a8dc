package views;

import android.view.View;
import android.view.ViewGroup;

/** Removes a view from its parent once it has faded. */
public final class DeferredViewTask implements Runnable {
    private final View view;

    public DeferredViewTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}

package handlers;

import android.view.View;

import ua.calvatix.tvremote.MainActivity;

/** Clicks on the activity's controls: 0 the connection button, 1 to 3 the layout modes 0 to 2. */
public final class ActivityClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int kind;

    public ActivityClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.toggleConnection();
        } else {
            activity.selectMode(kind - 1);
        }
    }
}

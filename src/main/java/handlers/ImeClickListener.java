package handlers;

import android.view.View;

import ua.calvatix.tvremote.RemoteInputFragment;

/** Hides the keyboard overlay: 0 from the toolbar's back arrow, 1 from a tap outside the field. */
public final class ImeClickListener implements View.OnClickListener {
    private final RemoteInputFragment fragment;

    public ImeClickListener(RemoteInputFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setImeVisible(false);
    }
}

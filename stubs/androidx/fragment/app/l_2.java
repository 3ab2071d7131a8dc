// Stand-in for the fragment base class of the support library, built on the framework's Fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

public class l_2 extends Fragment {
    /** Set by each override through its super call or by hand; checked after the call. */
    public boolean d0;
    /** The host activity, null while detached. */
    public Activity T;
    /** The fragment's unique id, which a permission request is recorded under. */
    public final String E = UUID.randomUUID().toString();
    private final v manager = new v(this);

    public View F(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void D(Context context) {
        d0 = true;
    }

    public void H() {
        d0 = true;
    }

    public void K() {
        d0 = true;
    }

    public void M() {
        d0 = true;
    }

    public void L(int requestCode, String[] permissions, int[] grantResults) {
    }

    public final Activity V() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Context X() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Activity h() {
        return getActivity();
    }

    public final boolean w() {
        return isAdded();
    }

    public final v o() {
        return manager;
    }

    private void checkSuper(String name) {
        if (!d0) {
            // This stub throws IllegalStateException, where the support library throws its
            // SuperNotCalledException.
            throw new IllegalStateException("Fragment " + this + " did not call through to super." + name + "()");
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        T = getActivity();
        manager.u = T;
        d0 = false;
        D(context);
        checkSuper("onAttach");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return F(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        d0 = false;
        M();
        checkSuper("onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        d0 = false;
        K();
        checkSuper("onPause");
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        d0 = false;
        H();
        checkSuper("onDetach");
        T = null;
        manager.u = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        v.l_2 launched = manager.D.pollFirst();
        // The record is consumed either way. A record naming another fragment, or an empty deque,
        // drops the answer here, whereas the support library routes it to the fragment that the
        // record names.
        if (launched != null && launched.a.equals(E)) {
            L(requestCode, permissions, grantResults);
        }
    }
}

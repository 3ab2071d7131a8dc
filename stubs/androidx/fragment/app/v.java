// Stand-in for the support library's fragment manager, as far as a fragment's permission request uses it.
package androidx.fragment.app;

import android.app.Activity;

import java.util.ArrayDeque;

public final class v {
    /** The record of one launched request: the id of the fragment that asked. */
    public static final class l_2 {
        public final String a;

        public l_2(String who) {
            this.a = who;
        }
    }

    /** Asks the system for permissions; the answer reaches the fragment's L with request code 1. */
    public final class PermissionLauncher {
        public void S(String[] permissions) {
            fragment.requestPermissions(permissions, 1);
        }
    }

    public final ArrayDeque<l_2> D = new ArrayDeque<>();
    public final PermissionLauncher C = new PermissionLauncher();
    /** The host activity, null while detached. */
    public Activity u;
    private final androidx.fragment.app.l_2 fragment;

    v(androidx.fragment.app.l_2 fragment) {
        this.fragment = fragment;
    }
}

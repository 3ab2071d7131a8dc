package androidx.activity;

import android.util.Log;

import protocol.RemoteConnection;

public final class e_2 {
    /** Warns that input was to be sent while the TV has no text input active. */
    public static void v(RemoteConnection connection) {
        Log.w("AtvRemote.ClntLstnrSrvc", "Input is not active on " + connection + ", nothing sent");
    }
}

package protocol;

import android.util.Log;

public final class InputWarnings {
    /** Warns that input was to be sent while the TV has no text input active. */
    public static void warnInputNotActive(RemoteConnection connection) {
        Log.w("AtvRemote.ClntLstnrSrvc", "Input is not active on " + connection + ", nothing sent");
    }
}

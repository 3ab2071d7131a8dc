/*
 * Reads and writes the remote's settings in one private SharedPreferences file: the input layout
 * mode, and the TV host and port, which fall back to localhost and DEFAULT_PORT when unset.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: the layout mode and the TV's address. */
public final class RemotePreferences {
    public static final String NAME = "remote";
    public static final String INPUT_MODE = "input_mode";
    public static final String HOST = "tv_host";
    public static final String PORT = "tv_port";
    public static final int DEFAULT_PORT = 7531;

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 0 D-pad, 1 trackpad, 2 gamepad. */
    public static int getInputMode(Context context) {
        return get(context).getInt(INPUT_MODE, 0);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getInputMode call that follows already sees the new mode.
     */
    public static void setInputMode(Context context, int mode) {
        get(context).edit().putInt(INPUT_MODE, mode).apply();
    }

    public static String getHost(Context context) {
        return get(context).getString(HOST, "localhost");
    }

    public static int getPort(Context context) {
        return get(context).getInt(PORT, DEFAULT_PORT);
    }
}

package privaza.android.baselib.utils;

import android.util.Log;

/**
 * Debug output of the app and the base library, written to logcat under the caller's tag.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag == null ? "DebugLogger" : tag, String.valueOf(message));
    }
}

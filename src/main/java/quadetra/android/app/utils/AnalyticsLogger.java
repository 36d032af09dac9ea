package quadetra.android.app.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.List;

/**
 * Records the steps the shopper takes (screens and actions, one line each). The last steps are
 * kept so that an error report can tell what led to the error.
 */
public final class AnalyticsLogger {

    private static final String TAG = "AnalyticsLogger";
    private static final int MAX_STEPS = 50;
    private static final ArrayDeque<String> TRAIL = new ArrayDeque<>();

    private AnalyticsLogger() {
    }

    public static void log(String step) {
        synchronized (TRAIL) {
            if (TRAIL.size() == MAX_STEPS) {
                TRAIL.removeFirst();
            }
            TRAIL.addLast(String.valueOf(step));
        }
        Log.v(TAG, String.valueOf(step));
    }

    /** The kept steps, oldest first. */
    public static List<String> getTrail() {
        synchronized (TRAIL) {
            return new ArrayList<>(TRAIL);
        }
    }
}

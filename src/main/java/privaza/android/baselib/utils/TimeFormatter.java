package privaza.android.baselib.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Turns server timestamps (epoch seconds) into the time text shown in lists.
 */
public class TimeFormatter {
    private static TimeFormatter instance;

    public static synchronized TimeFormatter getInstance() {
        if (instance == null) {
            instance = new TimeFormatter();
        }
        return instance;
    }

    /**
     * Relative to now within the last week ("5 minutes ago, 10:30 AM"), else the date and time.
     */
    public String formatTimestamp(Context context, String timestamp) {
        long millis = Long.parseLong(timestamp) * 1000L;
        return DateUtils.getRelativeDateTimeString(context, millis, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, 0).toString();
    }
}

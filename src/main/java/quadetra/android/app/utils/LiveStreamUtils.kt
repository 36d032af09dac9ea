package quadetra.android.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helpers for the live stream screens.
 */
object LiveStreamUtils {

    object DateFormatter {
        /** A stream's start time (epoch millis) as e.g. "05 Mar 2025, 06:30 PM". */
        fun formatTime(timeMillis: Long): String {
            return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(timeMillis))
        }
    }
}

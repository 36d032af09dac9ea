package quadetra.android.app.utils

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Dialogs the screens share.
 */
class DialogUtils {

    companion object {
        /**
         * A dialog that cannot be cancelled, with a spinner and message, shown while a request
         * runs. The caller shows and dismisses it.
         */
        @JvmStatic
        fun createProgressDialog(context: Context, message: String, inflater: LayoutInflater): AlertDialog {
            val padding = (24 * context.resources.displayMetrics.density).toInt()
            val content = LinearLayout(inflater.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(ProgressBar(context))
                addView(TextView(context).apply {
                    text = message
                    setPadding(padding, 0, 0, 0)
                })
            }
            return AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(false)
                .create()
        }
    }
}

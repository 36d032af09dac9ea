package quadetra.android.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabsIntent
import privaza.android.baselib.utils.AnalyticsTracker

/**
 * Opens web links of banners and menu items.
 */
class UrlHelper {

    companion object {
        /** Opens url in a browser tab in the app's theme colour; an empty url opens nothing. */
        @JvmStatic
        fun openUrl(context: Context, url: String?) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            val tab = CustomTabsIntent.Builder().setToolbarColor(AnalyticsTracker.getThemeColor()).build()
            if (context !is Activity) {
                tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            tab.launchUrl(context, Uri.parse(url))
        }
    }
}

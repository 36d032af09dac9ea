package quadetra.android.app.helpers.listeners

import android.app.Activity
import privaza.android.baselib.utils.AppConfigHolder

/**
 * Tells a screen that registers whether the app config is in place: with the config loaded the
 * listener hears onConfigUpdated(true) on the screen's UI thread.
 */
object ConfigChangeNotifier {

    @JvmStatic
    fun register(activity: Activity?, listener: FragmentCommunicator) {
        if (AppConfigHolder.appConfig == null) {
            return
        }
        if (activity != null) {
            activity.runOnUiThread { listener.onConfigUpdated(true) }
        } else {
            listener.onConfigUpdated(true)
        }
    }
}

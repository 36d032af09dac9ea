/*
 * Wraps the app's private preferences file named after the package; getInstance returns a new
 * helper over the application context on each call, and putString saves with apply, in the
 * background.
 */
package quadetra.android.app.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's shared preferences (the file named after the package).
 */
class PrefsHelper private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String {
        // A null from the platform read also falls back to defaultValue.
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PrefsHelper {
            // Uses the application context, so no Activity is held.
            return PrefsHelper(context.applicationContext)
        }
    }
}

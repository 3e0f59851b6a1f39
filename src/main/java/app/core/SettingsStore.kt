package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * A named settings store over the SharedPreferences of that name. A key never stored reads its
 * default from the string resource of the same name.
 */
class SettingsStore private constructor(private val context: Context, private val prefs: SharedPreferences) {

    companion object {
        fun get(name: String): SettingsStore {
            val context = AppConstants.appContext
            return SettingsStore(context, context.getSharedPreferences(name, Context.MODE_PRIVATE))
        }
    }

    fun setFlag(flag: Boolean) {
        prefs.edit().putBoolean("flag", flag).apply()
    }

    fun getValue(key: String): String {
        return prefs.getString(key, null)
            ?: context.getString(context.resources.getIdentifier(key, "string", context.packageName))
    }
}

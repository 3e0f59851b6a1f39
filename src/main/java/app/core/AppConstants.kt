package app.core

import android.content.Context

/**
 * Constants shared across the app, and the application context, set when the application is
 * created.
 */
object AppConstants {
    const val PREFS_NAME = "word_checker_settings"

    lateinit var appContext: Context
}

package localization

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * The app's own localisation: the language stored under "Language" in the default preferences is
 * put in force for the application's and each activity's resources.
 */
interface ThemeLanguageListener {
    fun onThemeChanged()
    fun onLanguageChanged()
}

private fun savedLanguage(context: Context): String =
    PreferenceManager.getDefaultSharedPreferences(context).getString("Language", "") ?: ""

private fun localeConfiguration(resources: Resources, language: String): Configuration {
    val config = Configuration(resources.configuration)
    config.setLocale(Locale(language))
    return config
}

/** An empty language leaves the context as it is, in the system's language. */
private fun localize(context: Context, language: String): Context =
    if (language.isEmpty()) context
    else context.createConfigurationContext(localeConfiguration(context.resources, language))

class ActivityDelegate(private val listener: ThemeLanguageListener) {
    private var activity: Activity? = null
    private var language = ""
    private var theme = ""

    fun attachBaseContext(base: Context): Context {
        language = savedLanguage(base)
        return localize(base, language)
    }

    fun getApplicationContext(context: Context): Context = context

    fun getResources(resources: Resources): Resources = resources

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun onCreate(savedInstanceState: Bundle?) {
    }

    fun onResume(activity: Activity) {
    }

    fun applyTheme(themePref: String) {
        if (themePref != theme) {
            theme = themePref
            listener.onThemeChanged()
        }
    }

    /** A new language is put in force by creating the activity again with it. */
    fun setLanguage(context: Context, languagePref: String) {
        if (languagePref == language) return
        language = languagePref
        listener.onLanguageChanged()
        activity?.recreate()
    }
}

/** The application side. */
class ApplicationDelegate(private val application: Application) {

    fun attachBaseContext(base: Context): Context = localize(base, savedLanguage(base))

    fun getApplicationContext(context: Context): Context = context

    /** A configuration change from the system would bring back its language: keep the saved one. */
    fun onConfigurationChanged(context: Context) {
        val language = savedLanguage(context)
        if (language.isEmpty()) return
        val resources = context.resources
        @Suppress("DEPRECATION")
        resources.updateConfiguration(localeConfiguration(resources, language), resources.displayMetrics)
    }
}

/*
 * Application base class that routes base-context attachment, application-context lookup and
 * configuration changes through a localization ApplicationDelegate. The delegate wraps the base
 * context before it is attached, and hears of configuration changes after the superclass has
 * handled them.
 */
package app.core

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import localization.ApplicationDelegate

open class LocalizedApplication : Application() {
    private val localizationDelegate = ApplicationDelegate(this)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
    }

    override fun getApplicationContext(): Context {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localizationDelegate.onConfigurationChanged(this)
    }
}

package app.core

import android.content.Context
import android.content.res.Configuration
import d2.c_2
import w0.b_2

open class LocalizedApplication : b_2() {
    private val localizationDelegate = c_2(this)

    override fun attachBaseContext(base: Context) {
        // The delegate wraps the base context before the superclass attaches it.
        super.attachBaseContext(localizationDelegate.a(base))
    }

    override fun getApplicationContext(): Context {
        return localizationDelegate.b(super.getApplicationContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The delegate runs after the superclass has applied the new configuration.
        localizationDelegate.c(this)
    }
}

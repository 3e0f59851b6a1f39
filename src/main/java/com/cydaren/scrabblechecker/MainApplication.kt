/*
 * Application class that installs multidex once the base context is attached, then publishes
 * itself as the shared app context before running the parent onCreate.
 */
package com.cydaren.scrabblechecker

import android.content.Context
import android.support.multidex.MultiDex
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import app.core.AppConstants
import app.core.SettingsStore
import app.core.LocalizedApplication

class MainApplication : LocalizedApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/cydaren/scrabblechecker/MainApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        AppConstants.appContext = this
        super.onCreate()
        // Runs after super.onCreate, so the flag is written only once the parent setup has
        // finished.
        SettingsStore.get(AppConstants.PREFS_NAME).setFlag(true)
    }
}

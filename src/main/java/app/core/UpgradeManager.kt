/*
 * Abstract base for tracking purchase state. Subclasses implement start, load and activity-result
 * handling, and report a code through onVersionChecked, which stores it in state and forwards it
 * to the VersionListener. A state of 1 counts as purchased. A purchase token is kept in
 * SecureSharedPreferences, which is built over the default shared preferences, and
 * checkSavedPurchase uses that token to mark the state purchased without a fresh check.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.preference.PreferenceManager
import reporting.CrashReporter

abstract class UpgradeManager(context: Context, private val requestCode: Int) {

    companion object {
    }

    private val appContext = context.applicationContext
    protected val app = AppInfo.getInstance(context)

    // Parts of the key for the encrypted preferences
    private val secret1 = "SECRET_PART_1"
    private val secret2 = "SECRET_PART_2"
    private val secret3 = "SECRET_PART_3"
    private val secret4 = "SECRET_PART_4"

    private val prefs: SecureSharedPreferences

    var state = 0
        protected set
    private val logTag = "UpgradeManager"
    protected var initialized = false
        private set
    protected var lastCheck: Long = 0

    private var listener: VersionListener? = null

    fun setVersionListener(listener: VersionListener) {
        this.listener = listener
    }

    init {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        prefs = SecureSharedPreferences(context, sharedPreferences, buildSecret())
    }

    private fun buildSecret(): String {
        return secret1+secret2+secret3+secret4
    }

    fun isPurchased(): Boolean {
        return state == 1
    }

    open fun checkActivity(activity: Activity) {
        if (AppInfo.hasStorePackage(activity)) {
            AppInfo.openStoreWithFallback(activity)
        }
    }

    /**
     * State is assigned before the listener runs, so isPurchased() called inside onResult already
     * reflects s.
     */
    protected fun onVersionChecked(s: Int) {
        Log.d("IabUpgradeManager", "doVersionChecked")
        state = s;
        listener?.onResult(s)
    }

    abstract fun start()

    abstract fun load()

    /**
     * Returns true only for a non-blank stored token, after setting state to 1. Before
     * initialization it notifies the listener with 1; otherwise it calls onSavedPurchaseReady.
     */
    protected fun checkSavedPurchase(): Boolean {
        val token = prefs.getString("purchaseToken", null)
        Log.w(logTag, "Check saved purchase")
        if (token.isNullOrBlank()) {
            // No purchase
        } else {
            // Has local purchase
            CrashReporter.getInstance(AppConstants.appContext).log("Found local saved purchase");
            state = 1
            if (!initialized) {
                onVersionChecked(1)
            } else {
                if (isPurchased()) {
                    onSavedPurchaseReady()
                }
            }
            return true
        }
        return false
    }

    /**
     * Unlike checkSavedPurchase, a stored blank token counts as present here, because only null is
     * rejected.
     */
    protected fun hasPurchaseToken(): Boolean {
        return prefs.getString("purchaseToken", null) != null
    }

    protected fun savePurchaseToken(purchaseToken: String) {
        // commit writes synchronously, so the token is stored by the time this returns.
        prefs.edit().putString("purchaseToken", purchaseToken).commit()
    }

    protected fun onSavedPurchaseReady() {

    }

    abstract fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    interface VersionListener {
        fun onResult(v :Int)
    }
}

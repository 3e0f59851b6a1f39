/*
 * Decides whether the one-time ad-free offer is due and builds the two dialogs whose buttons open
 * the store's ad-free version. needsAdFreeOffer reads the flag that buildOfferDialog writes, so
 * callers check first and then build. Building the offer marks it as shown, whatever the user then
 * chooses.
 */
package app.core

import android.app.Activity
import androidx.preference.PreferenceManager
import com.afollestad.materialdialogs.MaterialDialog
import com.cydaren.scrabblechecker.R

/**
 * The ad-free offer shown at launch and the About dialog, both leading to the store's ad-free
 * version.
 */
class BillingManager(private val activity: Activity) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

    /**
     * The offer shows once, and only where it can lead somewhere.
     */
    fun needsAdFreeOffer(): Boolean {
        // A config integer of 1 blocks the offer even when it was never shown and the store
        // package is present.
        return !prefs.getBoolean(OFFER_SHOWN, false)
                && AppInfo.hasStorePackage(activity)
                && AppInfo.getConfigInteger(activity) != 1
    }

    fun buildOfferDialog(): MaterialDialog {
        // Writing the flag while building, before the dialog is shown or answered, means a dialog
        // that is built but never shown still counts as offered.
        prefs.edit().putBoolean(OFFER_SHOWN, true).apply()
        return MaterialDialog(activity)
            .title(R.string.ad_free_offer_title)
            .message(R.string.ad_free_offer_message)
            .positiveButton(R.string.menu_get_ad_free) { AppInfo.openStoreWithFallback(activity) }
            .negativeButton(R.string.no_thanks)
    }

    fun buildAdFreeDialog(): MaterialDialog {
        return MaterialDialog(activity)
            .title(R.string.menu_about)
            .message(text = AppInfo.getAboutText(activity) + AppInfo.getVersionText(activity))
            .positiveButton(R.string.close)
            .negativeButton(R.string.menu_get_ad_free) { AppInfo.openStoreWithFallback(activity) }
            .neutralButton(R.string.feedback) { AppInfo.sendFeedback(activity) }
    }

    private companion object {
        const val OFFER_SHOWN = "ad_free_offer_shown"
    }
}

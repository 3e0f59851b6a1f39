/*
 * Covers the rate prompt, the one-time ad-free offer, the billing-driven ad-free state and the
 * About dialog. Each start is steered by default shared preferences written before startApp runs.
 * laterStart presets a chosen list and a seen offer so the first-start dialogs stay away, and
 * rateDialogAfterTwoDays also moves the first launch two days back so the rate prompt appears.
 * BillingConnector.ownForTest sets which products count as owned, and the @After hook calls it
 * with no product after every test.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import com.afollestad.materialdialogs.WhichButton
import iab.BillingConnector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class RatingAndUpgradeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @After
    fun ownNothing() = BillingConnector.ownForTest()

    /** A second start: the list is chosen and the offer was seen. */
    private fun laterStart(): WordChecker {
        // apply() updates the in-memory preferences at once, so the activity started on the next
        // line already sees them.
        prefs.edit().putString("Dictionary", "OWL4").putBoolean("ad_free_offer_shown", true).apply()
        return startApp().get()
    }

    private fun rateDialogAfterTwoDays(): com.afollestad.materialdialogs.MaterialDialog {
        // Two days of milliseconds, 2 × 86,400,000, before now.
        prefs.edit().putLong("app_first_launch", System.currentTimeMillis() - 2 * 86_400_000L).apply()
        laterStart()
        // The !! fails the test right here if the prompt did not appear.
        return dialogTitled("Rate Word Checker")!!
    }

    @Test
    fun theRatePromptWaitsForItsCounts() {
        laterStart()
        // With a fresh first-launch time the prompt stays hidden, and this one start must count as
        // launch 1.
        assertNull(dialogTitled("Rate Word Checker"))
        assertEquals(1L, prefs.getLong("app_launch_count", 0))
    }

    @Test
    fun rateNowStoresTheChoiceAndOpensTheStoreListing() {
        // The positive button must store the rated flag and start a view intent for the app's
        // store listing.
        rateDialogAfterTwoDays().click(WhichButton.POSITIVE)
        assertTrue(prefs.getBoolean("rate_clickedrated", false))
        val store = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.cydaren.scrabblechecker", store.dataString)
    }

    @Test
    fun remindLaterAndNoThanksStoreTheirChoice() {
        // The negative button is remind-later, and it must store its own flag.
        rateDialogAfterTwoDays().click(WhichButton.NEGATIVE)
        assertTrue(prefs.getBoolean("rate_remindlater", false))
        // The remind counters are set so that the next start shows the prompt again; there the
        // neutral button is no-thanks, which must also clear the remind-later flag.
        prefs.edit().putLong("remind_launch_count", 14).putLong("remind_start_date", System.currentTimeMillis() - 16 * 86_400_000L).apply()
        laterStart()
        dialogTitled("Rate Word Checker")!!.click(WhichButton.NEUTRAL)
        assertTrue(prefs.getBoolean("rate_dontshowagain", false))
        assertTrue(!prefs.contains("rate_remindlater"))
    }

    @Test
    fun theAdFreeOfferShowsOnceAndLeadsToTheStore() {
        // Nothing is preset, so this first start shows the offer; the second start must not show
        // it again.
        val first = startApp().get()
        dialogTitled(first.getString(R.string.ad_free_offer_title))!!.click(WhichButton.POSITIVE)
        assertEquals("https://play.google.com/store/apps/details?id=com.cydaren.scrabblechecker.adfree",
            shadowOf(first).nextStartedActivity.dataString)
        val second = startApp().get()
        assertNull(dialogTitled(second.getString(R.string.ad_free_offer_title)))
    }

    @Test
    fun getAdFreeAsksBillingWhichAnswersUnpaid() {
        val app = laterStart()
        app.onOptionsItemSelected(RoboMenuItem(R.id.menuGetAdFree))
        // Lets the billing answer be delivered before the title and banner are checked.
        idle()
        // An unpaid answer keeps the plain title and a single visible banner child, with the ad
        // container gone.
        assertEquals("Word Checker", app.supportActionBar!!.title)
        val banner = app.findViewById<ViewGroup>(R.id.adBanner3)
        assertEquals(1, banner.childCount)
        assertTrue(banner.getChildAt(0).isShown)
        assertEquals(View.GONE, app.findViewById<View>(R.id.adContainer).visibility)
    }

    @Test
    fun aPurchaseRemovesTheAdsAndIsRestoredAtTheNextStart() {
        // The product is owned before the start, so billing reports it during startup.
        BillingConnector.ownForTest("ad_free")
        val app = laterStart()
        assertEquals("Word Checker (Ad-Free)", app.supportActionBar!!.title)
        assertEquals(0, app.findViewById<ViewGroup>(R.id.adBanner3).childCount)
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.adContainer).visibility)

        // Ownership is cleared and the app started again, yet the title must still say ad-free, so
        // the first start must have kept the purchase.
        BillingConnector.ownForTest()
        val next = startApp().get()
        assertEquals("Word Checker (Ad-Free)", next.supportActionBar!!.title)
    }

    @Test
    fun aboutShowsTheTextsAndSendsFeedback() {
        val app = laterStart()
        app.onOptionsItemSelected(RoboMenuItem(R.id.about))
        val about = dialogTitled(app.getString(R.string.menu_about))!!
        // The message must start with the first about text and also include the version text.
        assertTrue(about.messageText().startsWith(app.getString(R.string.about_text_1)))
        assertTrue(about.messageText().contains(app.getString(R.string.version_text_1)))
        // The neutral button sends feedback: it starts a chooser whose wrapped intent is a send
        // action with one recipient.
        about.click(WhichButton.NEUTRAL)
        val chooser = shadowOf(context).nextStartedActivity
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("feedback@cydaren.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }
}

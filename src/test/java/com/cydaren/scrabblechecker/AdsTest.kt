/*
 * Robolectric tests of the ads on an unpaid start: banner placement, the definition screen's
 * medium rectangle, refresh across pause and resume, hiding ads once ad_free is owned, and the
 * rewarded ad's status. Tests drive the activity controller and the main looper's fake clock. They
 * read the ad network's adUnits map and log to see what loaded. After each test the billing
 * connector owns nothing again, so a purchase never carries into the next test.
 */
package com.cydaren.scrabblechecker

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.applovin.mediation.ads.MaxAdView
import com.cydaren.ads.AppLovinNetwork
import com.cydaren.ads.RewardStatus
import com.cydaren.anagram.DefinitionActivity
import app.core.AppConstants
import iab.BillingConnector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @After
    fun ownNothing() = BillingConnector.ownForTest()

    private fun unpaidStart(): org.robolectric.android.controller.ActivityController<WordChecker> =
        startApp().firstStartChoices()

    /**
     * Counts loads from log lines under the ad network's TAG whose message starts with onAdLoaded.
     * Tests compare the count before and after waiting.
     */
    private fun loads() = ShadowLog.getLogsForTag(AppLovinNetwork.TAG).count { it.msg.startsWith("onAdLoaded") }

    /**
     * Looks only at direct children. singleOrNull gives null when there is no MaxAdView, and also
     * when there is more than one.
     */
    private fun ViewGroup.banner() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<MaxAdView>().singleOrNull()

    @Test
    fun aBannerLoadsIntoTheStoredSlot() {
        val app = unpaidStart().get()
        assertTrue(app.findViewById<ViewGroup>(R.id.adBanner3).banner()!!.isShown)
        assertTrue(AppLovinNetwork.adUnits["Banner"]!!.loaded)

        // Storing position 1 and starting a new activity moves the banner from slot 3 to slot 1,
        // leaving slot 3 with no banner.
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putString("SC_AD_BANNER_POSITION", "1").apply()
        val next = startApp().get()
        assertTrue(next.findViewById<ViewGroup>(R.id.adBanner1).banner()!!.isShown)
        assertEquals(null, next.findViewById<ViewGroup>(R.id.adBanner3).banner())
    }

    @Test
    fun theDefinitionScreenGetsItsMediumRectangle() {
        val app = unpaidStart().get()
        app.type("CAT")
        app.findViewById<View>(R.id.definitionButton).performClick()
        val screen = Robolectric.buildActivity(DefinitionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val mrec = screen.findViewById<LinearLayout>(R.id.adMediumRectLayout).banner()!!
        assertEquals(mrec, AppLovinNetwork.adUnits["Definition"]!!.adObject)
        assertTrue(AppLovinNetwork.adUnits["Definition"]!!.loaded)
    }

    @Test
    fun pausingStopsTheBannersRefreshAndResumingRestartsIt() {
        val controller = unpaidStart()
        controller.pause()
        val paused = loads()
        // While paused, two minutes of fake time bring no new load. After resume, 31 seconds is
        // enough for at least one more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(paused, loads())
        controller.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(loads() > paused)
    }

    @Test
    fun removingTheAdsHidesThemAll() {
        val controller = unpaidStart()
        val app = controller.get()
        BillingConnector.ownForTest("ad_free")
        app.onOptionsItemSelected(RoboMenuItem(R.id.menuGetAdFree))
        idle()
        assertEquals("Word Checker (Ad-Free)", app.supportActionBar!!.title)
        // Owning the purchase hides the banner slot but leaves its container visible. A later
        // pause and resume keeps the slot hidden.
        assertEquals(View.GONE, app.findViewById<View>(R.id.adBanner3).visibility)
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.adContainer).visibility)
        controller.pause().resume()
        assertEquals(View.GONE, app.findViewById<View>(R.id.adBanner3).visibility)

        // Turning ads back on in the network brings a shown banner back into slot 3 within 31
        // seconds of fake time.
        AppLovinNetwork.enableAds()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(app.findViewById<ViewGroup>(R.id.adBanner3).banner()!!.isShown)
    }

    @Test
    fun rewardedStatusFollowsTheReward() {
        val controller = unpaidStart()
        val app = controller.get()
        assertEquals(RewardStatus.NONE, AppLovinNetwork.checkVideoRewardedStatus(app))
        AppLovinNetwork.initRewardedAd(app) { _, _ -> }
        idle()
        assertTrue(AppLovinNetwork.showRewardedAd())
        idle()
        assertEquals(RewardStatus.REWARDED, AppLovinNetwork.checkVideoRewardedStatus(app))
        AppLovinNetwork.makeRewardedExpire(app)
        assertEquals(RewardStatus.EXPIRED, AppLovinNetwork.checkVideoRewardedStatus(app))

        AppLovinNetwork.initRewardedAd(app) { _, _ -> }
        idle()
        // Once the activity is destroyed, a rewarded ad loaded for it can no longer be shown.
        controller.destroy()
        assertFalse(AppLovinNetwork.showRewardedAd())
    }
}

/*
 * Adapts the AppLovin MAX SDK to the shared AdNetwork contract as one process-wide object. It
 * creates banner views, interstitials and a rewarded ad, and registers each in the inherited
 * adUnits map under its placement or ad name. Later calls such as pauseAd, resumeAd,
 * refreshBannerAd, showAdView and showRewardedAd find their target only through that map, so the
 * matching create or init call must come first. The inherited isDisabled flag is shared state:
 * disableAds and enableAds flip it and sweep every registered unit, while the load callbacks and
 * resume paths read it to decide visibility. Failed interstitial and rewarded loads retry with
 * exponential backoff posted on a Handler.
 */
package com.cydaren.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import app.core.logEvent
import app.core.logEventWithParams
import app.core.logEventWithValue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Being an object, a single instance holds adUnits, rewardedAd and isDisabled, so units created
 * from different activities share them.
 */
object AppLovinNetwork: AdNetwork() {
    override val TAG = "AdNetwork-AppLovinMAX"
    override val TEST_UNIT_BANNER = ""
    override val TEST_UNIT_MEDIUM_REC = ""
    override val TEST_UNIT_REWARDED_VIDEO = ""
    override val xmlTag = "AppLovin"

    /**
     * Holds only the rewarded ad from the latest initRewardedAd call, which overwrites it;
     * loadRewardedAd and destroyAdView act on this field, not on earlier rewarded entries in
     * adUnits.
     */
    var rewardedAd: MaxRewardedAd? = null

    /**
     * Builds a one-line log summary; a null format prints as "null" through string concatenation
     * rather than failing.
     */
    fun adInfo(ad: MaxAd): String {
        return  ad.adUnitId+ ", "+
                ad.placement+ ", "+
                ad.format?.displayName+ " " +
                ad.format?.size+ ", "+
                ad.networkName+ "/"+
                ad.networkPlacement+ ", "+
                ad.revenue
    }

    /**
     * Builds and sizes a MaxAdView, registers it under placement, adds it to container when one is
     * given, attaches the listener and returns the view.
     */
    override fun createAdView(
        context: Activity,
        placement: String,    // Name
        adUnitId: String,
        container: ViewGroup?,
        height: Int,
        width: Int,
        hideWhenFailed: Boolean,
        keywords: String,
        onLoaded: ((View) -> Unit)?
    ): MaxAdView {
        Log.d(TAG, "createAdView: $placement(height=$height, width=$width), disable: $isDisabled")
        // A container holds one banner: existing children are removed so a re-created placement
        // does not stack views, and a GONE container is made visible here before isDisabled is
        // consulted.
        if(container !== null) {
            if(container.childCount > 0) {
                Log.w(TAG, "Banner ad is already exists, remove it.")
                container.removeAllViews()
            }
            if(container.visibility == View.GONE) {
                container.visibility = View.VISIBLE
            }
        }
        val adView = MaxAdView(adUnitId, context)
        // -1 selects defaults: height comes from calculateBannerHeight() and width becomes
        // MATCH_PARENT; other values are dp converted to pixels, e.g. width 320 on a 2.0-density
        // screen gives 640 px.
        val desiredHeight = if(height == -1) calculateBannerHeight() else height
        adView.setPlacement(placement)
        val widthPx = if(width == -1) RelativeLayout.LayoutParams.MATCH_PARENT else AppLovinSdkUtils.dpToPx(context, width)
        val heightPx = AppLovinSdkUtils.dpToPx(context, desiredHeight)
        Log.d(TAG, "Ad layout = $widthPx x $heightPx")
        adView.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
        // Registration must precede setListener, because the listener reads this entry back with
        // !! when it is constructed; an earlier entry for the same placement is overwritten.
        this.adUnits[placement] = AdUnit(adUnitId, placement, adView, container)
        container?.addView(adView)

        if(!isDisabled) {
            if(adView.visibility == View.GONE) {
                adView.visibility = View.VISIBLE
            }
        }
        if(container !== null && !isDisabled) {
            if(container.visibility == View.GONE) {
                container.visibility = View.VISIBLE
            }
        }
        // The listener captures the AdUnit at construction, so onAdLoadFailed keeps using this
        // entry even if the placement is registered again, while onAdLoaded looks the placement up
        // afresh and may act on a newer unit.
        adView.setListener(object: MaxAdViewAdListener {
            val adUnit: AdUnit = adUnits[placement]!!
            val mAdLoaded = onLoaded

            override fun onAdClicked(ad: MaxAd?) {
                Log.d(TAG, "onAdClicked(${ad?.placement}-${ad?.networkName})")
                // Analytics events are skipped whenever isDebugOrTest reports true.
                if(!isDebugOrTest(null)) context.logEventWithValue("applovin_banner_clicked", "placement", ad?.placement?:"")
            }

            override fun onAdCollapsed(ad: MaxAd?) {
                Log.d(TAG, "onAdCollapsed(${ad?.placement}-${ad?.networkName})")
            }

            override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                Log.d(TAG, "onAdDisplayFailed(${ad?.placement}-${ad?.networkName}): ${e?.message}")
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                Log.d(TAG, "onAdDisplayed(${ad?.placement}-${ad?.networkName})")
            }

            override fun onAdExpanded(ad: MaxAd?) {
                Log.d(TAG, "onAdExpanded(${ad?.placement}-${ad?.networkName})")
            }

            override fun onAdHidden(ad: MaxAd?) {
                Log.d(TAG, "onAdHidden(${ad?.placement}-${ad?.networkName})")
            }

            override fun onAdLoadFailed(adUnitId: String, e: MaxError?) {
                // Joins mediated network names from the waterfall responses with ", ", or yields
                // null when the error or waterfall is missing; a null error is otherwise ignored
                // entirely.
                val networks = e?.waterfall?.networkResponses?.joinToString { it.mediatedNetwork.name }
                if(e !== null) {
                    Log.d(
                        TAG,
                        "onBannerFailed(${this.adUnit.name}, $networks, ${e.code} : ${e.message}"
                    )

                    e.waterfall?.let { Log.d(TAG, ">> ${waterfallInfo(it)}") }

                    val adView = this.adUnit.adObject as MaxAdView
                    // Only the container is hidden; the MaxAdView inside it keeps its own
                    // visibility.
                    if (hideWhenFailed) {
                        this.adUnit.container?.let { it.visibility = View.GONE }
                    }
                    if (!isDebugOrTest(adView)) {
                        context.logEventWithParams(
                            "applovin_banner_failed",
                            bundleOf(
                                "placement" to this.adUnit.name,
                                "network" to networks,
                                "code" to getErrorType(e),
                                "message" to "${e.code}:${e.message}"
                            ))
                    }
                }
            }

            // Maps MAX SDK error codes to readable names
            fun getErrorType(error: MaxError): String {
                // Codes not listed fall to UNKNOWN, so the event's code field is always one of
                // these fixed names, while the raw number is kept in message.
                return when (error.code) {
                    204 -> "NO_FILL"
                    -1000 -> "NETWORK_ERROR"
                    -1009 -> "NO_NETWORK"
                    -1001 -> "NETWORK_TIMEOUT"
                    -1 -> "UNSPECIFIED"
                    -5001 -> "AD_LOAD_FAILED"
                    -5601 -> "NO_ACTIVITY"
                    -5602 -> "DONT_KEEP_ACTIVITIES_ENABLED"
                    -23 -> "FULLSCREEN_AD_ALREADY_SHOWING"
                    -24 -> "FULLSCREEN_AD_NOT_READY"
                    else -> "UNKNOWN"
                }
            }

            override fun onAdLoaded(ad: MaxAd?) {
                // A null ad is dropped without setting loaded, so showAdView keeps treating the
                // unit as not loaded.
                if(ad === null) return
                Log.d(TAG, "onAdLoaded(${adInfo(ad)})")
                Log.d(TAG, ">> ${waterfallInfo(ad.waterfall)}")

                val unit = adUnits[placement]
                if(unit !== null) {
                    val adView = unit.adObject as MaxAdView
                            Log.d(
                                TAG,
                                "Ad layout size = ${adView.layoutParams.width}x${adView.layoutParams.height}"
                            )
                    if(!isDebugOrTest(null)) {
                        context.logEventWithParams(
                            "applovin_banner_loaded",
                            bundleOf(
                                "placement" to ad.placement,
                                "network" to ad.networkName
                            ))
                    }
                    // loaded is what showAdView checks before moving the view into another
                    // container.
                    unit.loaded = true
                    // Visibility is reconciled with isDisabled only when a container exists:
                    // enabled turns GONE views VISIBLE, disabled turns VISIBLE ones GONE;
                    // INVISIBLE is left as it is in both cases.
                    unit.container?.let {
                        if(!isDisabled && adView.visibility == View.GONE) {
                            adView.visibility = View.VISIBLE
                        }
                        if(!isDisabled && it.visibility == View.GONE) {
                            it.visibility = View.VISIBLE
                        }
                        if(isDisabled && adView.visibility == View.VISIBLE) {
                            adView.visibility = View.GONE
                        }
                        if(isDisabled && it.visibility == View.VISIBLE) {
                            it.visibility = View.GONE
                        }
                    }
                    // The callback is invoked on every onAdLoaded for this view, not only the
                    // first one.
                    if(mAdLoaded !== null) mAdLoaded(unit.adObject as MaxAdView)
                }
            }
        })

        // AmazonAPS receives the raw height argument, which may still be -1, not desiredHeight.
        AmazonAPS.initAdView(context, adView, height)
        return adView
    }

    /**
     * Destroys banners and interstitials found in adUnits plus the current rewardedAd; the map
     * entries themselves are not removed.
     */
    override fun destroyAdView() {
        Log.d(TAG, "destroyAdView")
        adUnits.forEach {
            if(it.value.adObject is MaxAdView) (it.value.adObject as MaxAdView).destroy()
            else if(it.value.adObject is MaxInterstitialAd) (it.value.adObject as MaxInterstitialAd).destroy()
        }
        rewardedAd?.let { it.destroy() }
    }

    /**
     * Hides every View-type ad object and its parent ViewGroup; auto-refresh is not stopped here.
     */
    override fun disableAds() {
        Log.d(TAG, "disableAds")
        isDisabled = true
        adUnits.forEach {
            val view = it.value.adObject
            if(view is View) {
                view.visibility = View.GONE
                val parent = view.parent
                if(parent is ViewGroup) {
                    parent.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Clears the disabled flag and, for every unit, makes the container visible; banners also
     * become visible and restart auto-refresh, while interstitial and rewarded objects are not
     * touched apart from their container, if any.
     */
    override fun enableAds() {
        Log.d(TAG, "enableAds")
        isDisabled = false
        adUnits.forEach {
            val container = it.value.container
            if(container is View) {
                container.visibility = View.VISIBLE
            }
            if(it.value.adObject is MaxAdView) {
                (it.value.adObject as MaxAdView).visibility = View.VISIBLE
            }
            if(it.value.adObject is MaxAdView) {
                (it.value.adObject as MaxAdView).startAutoRefresh()
            }
        }
    }

    /**
     * Fetches the MAX rewarded instance for adUnitId, stores it both as rewardedAd and in adUnits,
     * attaches the listener and starts the first load; onRewardEvent receives the SDK's amount and
     * label each time the user is rewarded.
     */
    override fun initRewardedAd(context: Activity, adName: String, adUnitId: String, onRewardEvent: (amount: Int, label: String) -> Unit) {
        Log.d(TAG, "initRewardedAd($adName)")

        val rewardedAd = MaxRewardedAd.getInstance(adUnitId, context)
        this.rewardedAd = rewardedAd
        this.adUnits[adName] = AdUnit(adUnitId, adName, adObject = rewardedAd)
        rewardedAd.setListener(object : MaxRewardedAdListener {
            val adUnit = adUnits[adName]!!
            var retryAttempt = 0
            val rewardEvent: (amount: Int, label: String) -> Unit = onRewardEvent

            override fun onAdClicked(maxAd: MaxAd) {
                Log.d(TAG, "onAdClicked")
            }

            override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
                Log.d(TAG, "${adUnit.name} - onAdDisplayFailed")
                // isRewarded is inherited state set in onUserRewarded; once it is true, display
                // failures and dismissals no longer trigger a reload from this listener.
                if(!isRewarded) {
                    rewardedAd.loadAd()
                }
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                Log.d(TAG, "onAdDisplayed")
            }

            override fun onAdHidden(maxAd: MaxAd) {
                Log.d(TAG, "onAdHidden")
                if(!isRewarded) {
                    // Goes through the rewardedAd field, so it reloads whichever rewarded ad was
                    // initialized last, which may not be this listener's instance.
                    loadRewardedAd()
                }
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
                Log.d(TAG, "${adUnit.name} - onAdLoadFailed")
                // Backoff doubles per consecutive failure and caps at 2^6 seconds: attempt 1 waits
                // 2 s, attempt 3 waits 8 s, attempt 7 and later wait 64 s; onAdLoaded resets the
                // counter to 0.
                retryAttempt++
                val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryAttempt)).toLong())
                // Handler() binds to the Looper of the thread running this callback, and the
                // delayed loadAd runs on that thread.
                Handler().postDelayed({ rewardedAd.loadAd() }, delayMillis)
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                Log.d(TAG, "${adUnit.name} - onAdLoaded")
                retryAttempt = 0
            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd) {
                Log.d(TAG, "onRewardedVideoCompleted")
            }

            override fun onRewardedVideoStarted(maxAd: MaxAd) {
                Log.d(TAG, "onRewardedVideoStarted")
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                Log.d(TAG, "${adUnit.name} - onUserRewarded")
                // The flag is set before the callback runs, so the reload checks in onAdHidden and
                // onAdDisplayFailed already see it.
                isRewarded = true
                rewardEvent(maxReward.amount, maxReward.label)
            }
        })

        rewardedAd.loadAd()
    }

    /**
     * onInitialized is called from the SDK's init completion after the consent branch; when
     * consent applies, the dialog is shown and onInitialized runs without waiting for its
     * dismissal.
     */
    override fun initialize(context: Activity, appKey: String, debug: Boolean, onInitialized: () -> Unit) {
        Log.d(TAG, "Initialize AppLovin MAX")
        val sdk = AppLovinSdk.getInstance(context)
        sdk.setMediationProvider("max")
        sdk.initializeSdk {
            Log.d(TAG, "AppLovin initialize finished")
            val networks = sdk.availableMediatedNetworks.joinToString { it.name }
            Log.d(TAG, "Networks: $networks")
            when(it.consentDialogState) {
                AppLovinSdkConfiguration.ConsentDialogState.APPLIES -> {
                    Log.d(TAG, "Show consent dialog (EU-user)")
                    context.logEvent("applovin_consent_dialog_show")
                    AppLovinSdk.getInstance(context).userService.showConsentDialog(context) {
                        Log.d(TAG, "Dismiss consent dialog")
                        context.logEvent("applovin_consent_dialog_dismiss")
                    }
                }
                AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY -> {
                    Log.d(TAG, "Consent not apply to this user (Non-EU)")
                }
                else -> {}
            }
            onInitialized()
        }
    }

    /**
     * Does nothing until initRewardedAd has set rewardedAd.
     */
    fun loadRewardedAd() {
        rewardedAd?.loadAd()
    }

    /**
     * Only banners have auto-refresh to stop; unknown names and non-banner units are ignored.
     */
    override fun pauseAd(adName: String) {
        adUnits[adName]?.let {
            if(it.adObject is MaxAdView) {
                (it.adObject as MaxAdView).stopAutoRefresh()
            }
        }
    }

    /**
     * Stops refresh on every registered banner, whichever activity is passed.
     */
    override fun pauseAdView(activity: Activity) {
        Log.d(TAG, "pauseAdView")
        adUnits.forEach {
            if(it.value.adObject is MaxAdView) (it.value.adObject as MaxAdView).stopAutoRefresh()
        }
    }

    /**
     * Does nothing while disabled; the cast is unconditional, so adName must name a banner unit or
     * a ClassCastException is thrown.
     */
    override fun refreshBannerAd(context: Activity, adName: String) {
        if(!isDisabled) {
            adUnits[adName]?.let {
                it.container?.let { view ->
                    if (view.visibility == View.GONE) {
                        view.visibility = View.VISIBLE
                    }
                }
                (it.adObject as MaxAdView).startAutoRefresh()
            }
        }
    }

    /**
     * Unlike refreshBannerAd, it also makes the ad view visible and checks the type before
     * restarting refresh, so non-banner names are tolerated.
     */
    override fun resumeAd(adName: String) {
        if(!isDisabled) {
            adUnits[adName]?.let {
                val cont = it.container
                if(cont is View) {
                    cont.visibility = View.VISIBLE
                }
                if(it.adObject is View) {
                    (it.adObject as View).visibility = View.VISIBLE
                }
                if(it.adObject is MaxAdView) {
                    (it.adObject as MaxAdView).startAutoRefresh()
                }
            }
        }
    }

    override fun resumeAdView(activity: Activity) {
        Log.d(TAG, "resumeAdView")
        // Unless ads are disabled, resuming shows every registered banner and its container, not
        // just those on this activity.
        if (!isDisabled) enableAds()
    }

    /**
     * Moves an already loaded banner into container and records that container on the unit, so
     * later hide and show logic targets it; this path sets VISIBLE without checking isDisabled.
     */
    fun showAdView(context: Context, adName: String, container: ViewGroup?, hideIfNotLoaded: Boolean) {
        adUnits[adName]?.let { adUnit ->
            Log.d(TAG, "showAdView - $adName")
            // Detaching first is needed because a View can have only one parent, and addView would
            // throw if it were still attached elsewhere.
            if(adUnit.loaded) {
                val adView = adUnit.adObject as MaxAdView
                // remove old if already added
                adView.parent?.let { (it as ViewGroup).removeView(adView) }
                container?.let {
                    adUnit.container = container
                    it.addView(adView)
                    it.visibility = View.VISIBLE
                    adView.visibility = View.VISIBLE
                }
            } else if(hideIfNotLoaded) {
                Log.d("Ads", "Ad $adName not loaded")
                // When the unit is not loaded, this hides the previously recorded container, not
                // the container passed in.
                adUnit.container?.let { it.visibility = View.GONE }
            }
        }
    }

    override fun showMediationDebugger(context: Activity) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    /**
     * Returns true only when the named unit exists and its rewarded ad reports ready; the cast
     * assumes adName names a rewarded unit.
     */
    override fun showRewardedAd(adName: String): Boolean {
        adUnits[adName]?.let {
            if((it.adObject as MaxRewardedAd).isReady) {
                (it.adObject as MaxRewardedAd).showAd()
                return true
            }
        }
        return false
    }

    /**
     * Detail comes entirely from the SDK's toString for the waterfall.
     */
    fun waterfallInfo(waterfall: MaxAdWaterfallInfo): String {
        return waterfall.toString()
    }

    /**
     * Registers the interstitial before attaching the listener so the !! lookup succeeds; no load
     * is requested here. Each call gets its own retryAttempt captured by the listener, so backoff
     * is counted per unit.
     */
    override fun createInterstitial(context: Activity, adName: String, adUnitId: String): MaxInterstitialAd {
        val ad = MaxInterstitialAd(adUnitId, context)
        var retryAttempt = 0
        this.adUnits[adName] = AdUnit(adUnitId, adName, adObject = ad)
        ad.setListener(object: MaxAdListener {
            val adUnit = adUnits[adName]!!

            override fun onAdClicked(maxAd: MaxAd) {
                Log.d(TAG, "${adUnit.name} - onAdClicked")
            }

            // Display failure and dismissal both request a fresh load, so the next show has an ad
            // to use.
            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                Log.d(TAG, "${adUnit.name} - onAdDisplayFailed")
                (adUnit.adObject as MaxInterstitialAd).loadAd()
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                Log.d(TAG, "${adUnit.name} - onAdDisplayed")
            }

            override fun onAdHidden(maxAd: MaxAd) {
                Log.d(TAG, "${adUnit.name} - onAdHidden")
                (adUnit.adObject as MaxInterstitialAd).loadAd()
            }

            // The parameter named adUnit shadows the field, hence this.adUnit below; a null error
            // skips the retry altogether.
            override fun onAdLoadFailed(adUnit: String?, error: MaxError?) {
                if(error !== null) {
                    Log.d(TAG, "${this.adUnit.name} - onAdLoadFailed: ${error.code}, ${error.message}")
                    retryAttempt++
                    val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryAttempt)).toLong())
                    Handler().postDelayed({ (this.adUnit.adObject as MaxInterstitialAd).loadAd() }, delayMillis)
                }
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                Log.d(TAG, "${adUnit.name} - onAdLoaded")
                retryAttempt = 0
            }
        })
        return ad
    }
}

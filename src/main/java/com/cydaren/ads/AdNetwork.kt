package com.cydaren.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.preference.PreferenceManager

import app.core.AppInfo
import app.core.SecureSharedPreferences

import com.applovin.mediation.ads.MaxAdView

import java.util.Calendar
import java.util.Locale

/**
 * Abstract base class for integrating different ad network mediation handlers into an Android app.
 *
 * This class provides a common structure for initializing and managing various ad units.
 *
 * Key features:
 *  - Handles initialization of the ad SDK from the ads config.
 *  - Manages ad units: banner, interstitial, rewarded, MREC, etc.
 *  - Provides abstract methods to load, show, and destroy various types of ads.
 *  - Stores and validates rewarded ad eligibility using secure SharedPreferences and Calendar.
 *
 * Subclasses are expected to implement the abstract methods to integrate a specific ad network's
 * functionality.
 */

abstract class AdNetwork {

    open val TAG = "AdNetwork"
    val adUnits: MutableMap<String, AdUnit> = mutableMapOf()
    var useTestUnit = false
        get() = false
    var isDisabled = false
    var testMode = false
    var isRewarded = false
    protected var initialized = false
    var rewardEvent: (amount: Int, type: String) -> Unit = { _, _ -> }
    var rewardAdUnitId = ""
    private var adsConfig: AdsConfig? = null

    abstract val xmlTag: String

    abstract fun showMediationDebugger(activity: Activity)

    protected abstract fun initialize(
        context: Activity,
        appId: String,
        testMode: Boolean,
        onInitialized:() -> Unit
    )

    /**
     * Creates an ad view for the given ad unit.
     *
     * @param activity The current Activity.
     * @param adName Logical name of the ad unit to be registered.
     * @param adUnitId The ad unit ID to be used for initialization.
     * @param container Optional ViewGroup for the ad view.
     * @param height Requested height, -1 if not given.
     * @param width Requested width, -1 if not given.
     * @param testMode Whether to enable test mode or not.
     * @param keywords Optional targeting keywords.
     * @param onAdLoaded Optional callback receiving the ad view.
     *
     * @return The resulting MaxAdView instance.
     */

    abstract fun createAdView(activity: Activity,
                              adName: String,
                              adUnitId: String,
                              container: ViewGroup?,
                              height: Int = -1,
                              width: Int = -1,
                              testMode: Boolean = false,
                              keywords: String = "",
                              onAdLoaded: ((View) -> Unit)? = null
    ): MaxAdView?

    open fun createBanner(context:Activity, adName:String, adUnitId: String, container: ViewGroup?, height:Int, keywords: String): ViewGroup? {
        // The base banner ignores the height argument and always passes testMode = false.
        return createAdView(context, adName, adUnitId, container, testMode = false, keywords = keywords)
    }

    /**
     * Creates a medium rectangle ad view (300x250) using the ad network SDK.
     *
     * @param context The current Activity context.
     * @param adName Logical name for the ad unit (used in mediation).
     * @param adUnitId The ad unit ID to be used.
     * @param container Optional container view where the ad should be embedded.
     * @param testMode Whether to enable test mode or not.
     * @param keywords Optional targeting keywords.
     * @param onAdLoaded Optional callback receiving the ad view.
     *
     * @return Ad view object.
     */
    open fun createMediumRectangleAd(context: Activity, adName: String, adUnitId: String, container: ViewGroup? = null, testMode: Boolean = false, keywords: String = "", onAdLoaded: ((View) -> Unit)? = null): ViewGroup? {
        // Arguments are positional: height 250, then width 300.
        return createAdView(
            context,
            adName,
            adUnitId,
            container,
            250,
            300,
            testMode,
            keywords,
            onAdLoaded
        )
    }

    open fun enableAds() {
        Log.d(TAG,"enableAds")
        isDisabled = false
        adUnits.forEach { (_, unit) ->
            if (unit.adObject !is View) return@forEach
            // Only ad objects that are Views are shown again; interstitial or rewarded objects are
            // skipped.
            with(unit.adObject as View) {
                visibility = View.VISIBLE
                // disableAds hid the parent too, so it is shown again.
                (parent as? ViewGroup)?.visibility = View.VISIBLE
            }
        }
    }

    open fun isDebugOrTest(view: View?) : Boolean {
        return false
    }

    open fun disableAds() {
        Log.d(TAG,"disableAds")
        isDisabled = true
        adUnits.forEach { (_, unit) ->
            if (unit.adObject !is View) return@forEach
            with(unit.adObject as View) {
                visibility = View.GONE
                val p = parent
                // The parent is hidden too, so an empty container takes up no layout space.
                if (p != null && p is ViewGroup) {
                    p.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Checks the rewarded ad status for a given ad unit.
     *
     * If the user has previously watched a rewarded ad (stored via SharedPreferences),
     * this method determines if the reward is still valid based on the stored time and duration.
     *
     * @param context The context for accessing SharedPreferences.
     * @param adName The optional name of the rewarded ad unit.
     *               Defaults to `"Rewarded"` if not provided.
     *
     * @return A [RewardStatus] enum indicating one of the following:
     * - [RewardStatus.REWARDED] — the reward is still valid.
     * - [RewardStatus.EXPIRED] — a reward existed but has expired.
     * - [RewardStatus.NONE] — no previous reward found.
     */

    fun checkVideoRewardedStatus(context: Context, adName:String = "Rewarded") : RewardStatus {
        val prefs = securePrefs(context)
        // The stored amount is also the reward length in days; 0 or missing means no reward was
        // saved.
        val reward_amount = prefs.getInt("rewarded_${adName}_amount",0)
        Log.d(TAG,"checkVideoRewardedStatus, rewardedAmt = $reward_amount")
        if (reward_amount > 0) {
            val startMillis = prefs.getLong("rewarded_${adName}_start", 0)
            val durationDays = reward_amount
            val startDate = Calendar.getInstance().apply { timeInMillis = startMillis }
            // Example: start at time T with amount 3 stays REWARDED until T plus 3 calendar days.
            // A start of 0 counts from the epoch, so it yields EXPIRED.
            startDate.add(Calendar.DAY_OF_MONTH, durationDays)
            // A deadline equal to the current time is not "after", so it counts as EXPIRED.
            return if (startDate.after(Calendar.getInstance())) {
                RewardStatus.REWARDED
            } else {
                RewardStatus.EXPIRED
            }
        }
        return RewardStatus.NONE
    }

    /**
     * Removes the stored reward amount and start time of a rewarded ad unit.
     *
     * @param context The context for accessing SharedPreferences.
     * @param adName The optional name of the rewarded ad unit.
     *               Defaults to `"Rewarded"` if not provided.
     */

    fun clearRewardedInfo(context: Context, adName:String = "Rewarded") {
        Log.d(TAG,"clearRewardedInfo")
        // Only the amount and start keys are removed; the type key written by saveRewarded stays.
        val editor =  securePrefs(context).edit()
        editor.remove("rewarded_${adName}_amount")
        editor.remove("rewarded_${adName}_start")
        editor.apply()
    }

    /**
     * Force-expires a rewarded ad by resetting its stored start time.
     */
    fun makeRewardedExpire(context: Context, adName:String = "Rewarded") {
        Log.d(TAG,"makeRewardedExpire")
        // The amount is kept above 0 and the start moves to the epoch, so the next check returns
        // EXPIRED rather than NONE.
        securePrefs(context).edit()
            .putLong("rewarded_${adName}_start", 0)
            .apply()
    }

    abstract fun createInterstitial(activity: Activity, adName:String, adUnitId:String) : Any

    abstract fun showRewardedAd(adName: String = "Rewarded"): Boolean

    abstract fun destroyAdView()
    abstract fun pauseAdView(activity: Activity)
    abstract fun resumeAdView(activity: Activity)

    abstract fun refreshBannerAd(activity: Activity, adName:String = "Banner")
    abstract fun pauseAd(adName:String)
    abstract fun resumeAd(adName:String)
    abstract fun initRewardedAd(activity: Activity, adName:String, adUnitId:String, rewardEvent: (amount: Int, type: String) -> Unit)


    abstract val TEST_UNIT_BANNER: String
    abstract val TEST_UNIT_MEDIUM_REC: String
    abstract val TEST_UNIT_REWARDED_VIDEO: String

    data class AdUnit(
        var id: String,
        var name: String,
        var adObject: Any? = null,
        var container: ViewGroup? = null,
        var loaded: Boolean = false,
        var frequency: String = ""
    ) {
        fun isTest() = name.lowercase(Locale.getDefault()).contains("test")
    }

    /**
     * Initializes the ad network SDK.
     *
     * @param context The current Activity context.
     * @param useRemoteConfig Whether to load the ads config from remote config or resources.
     * @param onInitialized Callback that executes after initialization is complete.
     */
    fun initialize(context: Activity,
                   useRemoteConfig:Boolean = true,
                   onInitialized:(AdNetwork?) -> Unit) {
        // This branch does not set initialized itself.
        if (!isInitialized()) {
            Log.d(TAG,"initialize network mediation")
            if (useRemoteConfig) {
                // When no config is found, ads are disabled and onInitialized is never called.
                adsConfig = AdsConfig.fromRemoteConfigOrResource(context)
                if (adsConfig != null) {
                    if(adsConfig!!.apsAppId.isNotBlank()) {
                        AmazonAPS.initialize(context, adsConfig!!.apsAppId)
                    }
                    initialize(context, adsConfig!!.appId, false) {
                        onInitialized(this)
                    }
                }
                else {
                    isDisabled = true
                }
            } else {
                // Without remote config, adsConfig stays null, so the init*Ad methods find no ad
                // unit and create nothing.
                initialize(context, "", false) {
                    onInitialized(this)
                }
            }
        }
        else {
            Log.d(TAG, "Network Mediation is already initialized")
            // When already initialized, ads are re-enabled and the callback runs at once, without
            // calling the SDK again.
            initialized = true
            enableAds()
            onInitialized(this)
        }
    }

    fun adUnitFromId(adUnitId:String) : AdUnit {
        // firstNotNullOf throws NoSuchElementException when no registered unit has this id.
        return adUnits.filter { it.value.id == adUnitId }
            .firstNotNullOf { it.value }
    }

    /**
     * Initializes the banner ad view and adds it to the layout.
     *
     * @param context The current Activity context.
     * @param bannerLayout The LinearLayout to hold the banner.
     * @param adName Optional name identifier for this banner ad unit.
     * @param Keywords Optional keywords to customize ad targeting.
     */
    fun initBannerAd(context: Activity, bannerLayout: LinearLayout, adName: String = "Banner", Keywords: String = "") {
        // While disabled, no banner is created and the layout is left as it is.
        if (isDisabled) return
        // Existing children are cleared so the layout holds at most one banner.
        if (bannerLayout.childCount > 0) {
            Log.w(TAG, "Banner ad is already exists, remove it.")
            bannerLayout.removeAllViews()
        }
        // disableAds may have set this container to GONE; it is shown again before the new banner
        // is added.
        if (bannerLayout.visibility == View.GONE) bannerLayout.visibility = View.VISIBLE
        val adUnit = adsConfig?.getAdUnit(adName)
        if (adUnit != null) {
            // The APS slot is set before the banner is created, so the request can use it.
            AmazonAPS.adSlotId = adUnit.apsSlot
            // The unit is always registered as "Banner", whatever adName was used for the config
            // lookup.
            createBanner(context, "Banner", adUnit.id, bannerLayout, calculateBannerHeight(), Keywords)
        }
    }

    /**
     * Initializes the medium rectangle (MREC) ad and attaches it to the given layout.
     *
     * @param context The current Activity context.
     * @param adName Identifier name for the ad unit.
     * @param adLayout The container where the MREC ad will be added.
     * @param testMode Whether to enable test mode.
     * @param Keywords Optional targeting keywords.
     */
    fun initMediumRectangleAd(context: Activity,
                              adName: String,
                              adLayout: LinearLayout,
                              testMode: Boolean = false,
                              Keywords: String =  "") {

        if (isDisabled) return
        // Existing children are cleared so the layout holds at most one MREC.
        if (adLayout.childCount > 0) {
            Log.w(TAG,"MRec ad is already exists, remove it.")
            adLayout.removeAllViews()
        }
        val adUnit = adsConfig?.getAdUnit(adName)
        if (adUnit != null) {
            AmazonAPS.adSlotId = adUnit.apsSlot
            createMediumRectangleAd(context, adName, adUnit.id, adLayout, testMode, Keywords)
        }
        else {
            Log.w(TAG, "MRec Ad unit not found ($adName).")
        }
    }

    fun isInitialized() : Boolean {
        return initialized
    }

    fun initRewardedAd(context: Activity, rewardEvent: (amount: Int, type: String) -> Unit) {
        initRewardedAd(context, "Rewarded", rewardEvent)
    }

    fun initRewardedAd(context: Activity, adName: String, rewardEvent: (amount: Int, type: String) -> Unit) {
        val adUnit = adsConfig?.getAdUnit(adName)
        if (adUnit != null) {
            // The network receives the config unit's name, but the reward is saved under adName,
            // which checkVideoRewardedStatus must be given.
            initRewardedAd(context, adUnit.name, adUnit.id) { amount, type ->
                saveRewarded(context, adName, amount, type)
                rewardEvent(amount, type)
            }
        }
    }

    private fun saveRewarded(activity: Activity, adName:String, amount:Int, type:String) {
        Log.d(TAG, "saveRewarded, amount = $amount")
        securePrefs(activity).edit()
            .putLong("rewarded_${adName}_start", System.currentTimeMillis())
            .putInt("rewarded_${adName}_amount", if (amount==0) 1 else amount)
            .putString("rewarded_${adName}_type", if (type.isBlank()) "day" else type)
            .apply()
    }

    /**
     * All rewarded keys are read and written through this wrapper with the app secret, so reads
     * and writes use the same store and secret.
     */
    private fun securePrefs(context: Context): SecureSharedPreferences {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val pass = AppInfo.getAppSecret(context)
        return SecureSharedPreferences(context, prefs, pass)
    }
}

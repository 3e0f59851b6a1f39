/*
 * Runs an optional Amazon pre-bid before an AppLovin MAX banner or MREC view loads, and sets up
 * the Amazon SDK for MAX mediation. initialize only sets process-wide SDK state. initAdView reads
 * the shared adSlotId, picks a format and slot, and requests a bid. On every path it then calls
 * adView.loadAd() exactly once, attaching the bid response or error first. adSlotId must be set
 * before initAdView; while it is blank, no bid is requested.
 */
package com.cydaren.ads

import android.app.Activity
import android.util.Log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

object AmazonAPS {
    private val TAG = "AdNetwork-AmazonAPS"

    /**
     * Holds either a single slot id or two ids joined by a slash; only the first two parts around
     * a slash are used.
     */
    var adSlotId: String = ""

    fun initialize(activity: Activity, appId: String) {
        Log.d("AmazonAPS", "Initialize")
        // Initialize the Amazon Ads SDK
        AdRegistration.getInstance(appId, activity)
        // Marks MAX as the network that mediates the bids.
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))

        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
    }

    fun initAdView(activity: Activity, adView: MaxAdView, adHeight: Int) {
        if (adSlotId.isBlank()) {
            // A pre-bid request is not required, tell the ad view to load an ad now
            Log.d(TAG, "No APS Slot Id > call adView.loadAd()")
            adView.loadAd()
        } else {
            val isTablet = AppLovinSdkUtils.isTablet(activity.applicationContext)

            // setup the banner size
            val (externalId, externalSlotId) = if (adSlotId.contains("/")) {
                val parts = adSlotId.split("/")
                parts[0] to parts[1]
            } else {
                adSlotId to ""
            }

            // A height of 250 selects MREC with the whole adSlotId, slash included. Otherwise a
            // tablet with a non-blank second id gets LEADER with B, and anything else gets BANNER
            // with A.
            val (format, slotId) = if (adHeight == 250) {
                MaxAdFormat.MREC to adSlotId
            } else {
                if (isTablet && externalSlotId.isNotBlank()) {
                    MaxAdFormat.LEADER to externalSlotId
                } else {
                    MaxAdFormat.BANNER to externalId
                }
            }

            val apsSize = format.size
            val dtbAdSize = DTBAdSize(apsSize.width, apsSize.height, slotId)
            Log.d(TAG, "Load banner : ${format.displayName} - $slotId")
            val dtbAdRequest = DTBAdRequest()
            dtbAdRequest.setSizes(dtbAdSize)
            dtbAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    // No bid for the slot
                    Log.d(TAG, "onFailure(${adError.message}) > call adView.loadAd()")
                    // The outcome is attached before loadAd so the MAX load carries it; failure
                    // and success use different keys.
                    adView.setLocalExtraParameter("amazon_ad_error", adError)
                    adView.loadAd()
                }

                override fun onSuccess(adResponse: DTBAdResponse) {
                    // You have a successful bid for the slot.
                    Log.d(TAG, "onSuccess > call adView.loadAd()")
                    adView.setLocalExtraParameter("amazon_ad_response", adResponse)
                    adView.loadAd()
                }
            })
        }
    }
}

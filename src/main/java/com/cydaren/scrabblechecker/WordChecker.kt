/*
 * Main checker screen that picks an ad-free or an ad-supported layout once the upgrade manager
 * reports the purchase state. onCreate wires the upgrade manager's listener, which calls either
 * removeAds or initAds. initAds waits for the ad network to initialize, reads the banner slot from
 * settings and loads that banner, and registers this activity as the definition panel listener.
 * The ad network object is shared state: its disabled flag decides whether definition ads show,
 * and the lifecycle callbacks pause and resume its views.
 */
package com.cydaren.scrabblechecker

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.cydaren.ads.AppLovinNetwork
import com.cydaren.anagram.DefinitionActivity
import app.core.AppConstants
import app.core.SettingsStore
import billing.IabUpgradeManager
import app.scrabble.CheckerActivity
import app.core.AppInfo
import app.core.UpgradeManager
import app.core.showToast

class WordChecker : CheckerActivity(), DefinitionActivity.DefinitionListener {

    private lateinit var upgradeManager: UpgradeManager
    private lateinit var app: AppInfo
    private var adBannerPosition = 3
    private val adNetwork = AppLovinNetwork

    /**
     * Loads a banner only when hasTracked is false; slots 1 to 3 map to their banner views, and
     * any other value, such as 5 or 0, falls back to slot 3.
     */
    private fun loadBannerAd(hasTracked: Boolean) {
        if (!hasTracked) {
            when (adBannerPosition) {
                1 -> adNetwork.initBannerAd(this, binding.adBanner1)
                2 -> adNetwork.initBannerAd(this, binding.adBanner2)
                3 -> adNetwork.initBannerAd(this, binding.adBanner3)
                else -> adNetwork.initBannerAd(this, binding.adBanner3)
            }
        }
    }

    private fun removeAds() {
        Log.d(adNetwork.TAG, "removeAds")
        title = "${getString(R.string.app_name)} (Ad-Free)"
        layoutReady = false
        adNetwork.disableAds()
        binding.adContainer.visibility = View.VISIBLE
    }

    private fun initAds() {
        binding.adContainer.visibility = View.GONE
        adNetwork.initialize(this) {
            // Read inside the initialize callback, so the slot is chosen only once the network is
            // ready; toInt throws NumberFormatException if the stored value is not numeric.
            adBannerPosition =
                SettingsStore.get(AppConstants.PREFS_NAME).getValue("SC_AD_BANNER_POSITION").toInt()
            loadBannerAd(false)
        }
        DefinitionActivity.setListener(this) // start listenting to the ad event in the definition pannel
    }

    /*
    Update Keyboard Pannel
     */
    override fun updateKeyboardPanel(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (upgradeManager.isPurchased()) {
                    binding.adContainer.visibility = View.VISIBLE
                } else {
                    binding.adContainer.visibility = View.GONE
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                binding.adContainer.visibility = View.GONE
            }
        }
    }

    /*
    Definer Pannel Listener
     */
    override fun onAdLayoutAvailable(adLayout: LinearLayout) {
        Log.d("AdsHelper", "onDefinitionAdLoad")
        if (adNetwork.isDisabled) { // if iab is active
            adLayout.visibility = View.GONE
            Log.d("AdsHelper", "Hide definition ad")
        } else {
            adLayout.visibility = View.VISIBLE
            // Uses the same Definition tag that onActivityPause and onActivityResume pass, so
            // those callbacks control this ad.
            adNetwork.initMediumRectangleAd(this, "Definition", adLayout)
            Log.d(adNetwork.TAG, "Init definition ad")
        }
    }

    override fun onActivityStart(word: String, isModerator: Boolean) {
    }

    override fun onActivityStop(word: String, isModerator: Boolean) {
    }

    /*
    Activity Lifecycle Callback
     */
    override fun onActivityPause(activity: Activity) {
        adNetwork.pauseAd("Definition")
    }

    override fun onActivityResume(activity: Activity) {
        adNetwork.resumeAd("Definition")
    }

    /*
    Base Activity Callback
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The upgrade manager gets first claim on the result; the parent sees it only if the
        // manager did not handle it.
        if (!upgradeManager.onActivityResultHandled(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Exiting needs two presses within 5000 ms: a press 3000 ms after the last one exits,
        // while one 6000 ms after only shows the prompt and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            super.onBackPressed()
        } else {
            showToast(getString(R.string.msg_confirm_exit))
            Toast.makeText(this, getString(R.string.msg_confirm_exit), Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        app = AppInfo.getInstance(this)

        // Must be assigned before updateKeyboardPanel below, which reads upgradeManager, or the
        // lateinit access would throw.
        upgradeManager = IabUpgradeManager(this, 0)
        upgradeManager.setVersionListener(object : UpgradeManager.VersionListener {
            override fun onResult(state: Int) {
                // State 1 takes the ad-free path; every other state sets up ads.
                if (state == 1) removeAds() else initAds()
            }
        })
        upgradeManager.start()

        updateKeyboardPanel(resources.configuration.orientation)
    }

    override fun onDestroy() {
        adNetwork.destroyAdView()
        upgradeManager.load()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled id returns true; menuCancelAdFree is consumed without any action, and
        // unknown ids go to the parent.
        when (item.itemId) {
            R.id.menuGetAdFree -> {
                upgradeManager.checkActivity(this)
            }
            R.id.menu_mediation_test -> {
                adNetwork.showMediationDebugger(this)
            }
            R.id.menuCancelAdFree -> {}
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        adNetwork.pauseAdView(this)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The ad-free item is offered only when nothing is purchased and the app config value is
        // not 1.
        val show = !upgradeManager.isPurchased() && app.getConfigIntegerFromApp() != 1
        menu.findItem(R.id.menu_mediation_test).setVisible(false) // true=active
        menu.findItem(R.id.menuGetAdFree).apply {
            isEnabled = show
            isVisible = show
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        adNetwork.resumeAdView(this)
    }
}

/*
 * Drives an in-app upgrade purchase through a BillingConnector limited to the single product id
 * upgradeSku. The connector reports back through listener2. When a fetched or acknowledged
 * purchase matches that id, its token is saved and onSavedPurchaseReady runs. A fetched list
 * without the id is logged as an analytics event instead. start checks the saved purchase and then
 * queries owned products, while checkActivity either confirms an existing token or launches the
 * purchase flow when state is 0; state, initialized and token storage come from UpgradeManager.
 */
package billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.core.UpgradeManager
import app.core.logEvent
import app.core.logEventWithParams
import app.core.showToast
import codes.BillingResponseCode
import app.core.AppConstants
import iab.BillingConnector
import billing.PurchaseListener
import models.BillingResult
import models.Purchase
import models.SkuDetails
import reporting.CrashReporter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class IabUpgradeManager(context: Context, version: Int) : UpgradeManager(context, version) {
    private val logTag2: String = "IABUpgradeManager"
    private val upgradeSku: String = app.upgradeSKU

    private var connector: BillingConnector = BillingConnector(context, app.licenseKey)

    private val listener2: PurchaseListener = object : PurchaseListener() {
        override fun onPurchaseConsumed(purchase: Purchase) {
            Log.d(logTag2, "onPurchaseConsumed")
        }

        override fun onPurchaseAcknowledged(purchase: Purchase) {
            Log.d(logTag2, "onPurchaseAcknowledged")
            // Only the upgrade product counts; acknowledgements for any other id are logged and
            // otherwise ignored.
            if (purchase.sku == upgradeSku) {
                savePurchaseToken(purchase.purchaseToken)
                onSavedPurchaseReady()
            }
        }

        override fun onPurchasesFetched(purchases: List<Purchase>) {
            if (purchases.isNotEmpty()) {
                purchases.findPurchaseBySku(upgradeSku)?.apply {
                    // On a match, state becomes 1 and the token is saved before the log line and
                    // branch below run.
                    state = 1
                    savePurchaseToken(purchaseToken)
                } ?: run {
                    Log.w(logTag2, "Purchases fetched but SKU not found")
                    purchases.joinToString { p -> p.purchaseToken }
                    // No purchase matched, so the first one in the list is sent as the event
                    // parameters.
                    context.logEventWithParams(
                        "iab_wrong_purchased_sku",
                        purchases[0].toBundle()
                    )
                }
            }
            Log.d(
                logTag2,
                "onPurchasedProductsFetched : ${if (initialized && isPurchased()) "Restored" else if (isPurchased()) "Upgraded" else "Not upgrade"}"
            )
            // Before initialization the fetch result completes the version check with the current
            // state; afterwards it only reports an owned upgrade.
            if (!initialized) {
                onVersionChecked(state)
            } else if (isPurchased()) {
                onSavedPurchaseReady()
            }
        }

        override fun onProductsFetched(skuDetails: List<SkuDetails>) {
            Log.d(logTag2, "onProductsFetched:")
            skuDetails.forEach {
                if (it.sku == upgradeSku) {
                    Log.d(logTag2, "  " + it.sku)
                    // This return leaves onProductsFetched itself, not just the lambda, so at most
                    // one matching id is logged.
                    return
                }
            }
        }

        override fun onBillingError(connector: BillingConnector, response: BillingResult) {
            Log.w(logTag2, "BillingError(${response.code}): ${response.message}")
            CrashReporter.getInstance(AppConstants.appContext).log(response.message)
            // An already-owned error is not treated as a failure; it triggers a fresh query of
            // purchased products.
            if (response.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                context.logEvent("iab_item_already_owned")
                connector.queryPurchasedProducts()
            }
        }

        override fun onProductsPurchased(purchases: List<Purchase>) {
            Log.d(logTag2, "onProductsPurchased")
        }
    }

    init {
        // Set up the connector only once the listener exists
        connector.setProductIds(listOf(upgradeSku))
        connector.connect()
        connector.queryPurchases()
        connector.setListener(listener = listener2)
    }

    /**
     * Returns the first purchase whose sku equals the id, or null for an empty or unmatched list.
     */
    fun List<Purchase>.findPurchaseBySku(sku: String): Purchase? = find { it.sku == sku }

    fun Purchase.toBundle(): Bundle = Bundle().apply {
        putString("orderId", orderId)
        putString("skus", skus.toString())
        putString("purchaseToken", purchaseToken)
        // Stored as formatted text rather than raw epoch milliseconds.
        putString("purchaseTime", formatTimestamp(purchaseTime))
    }

    /**
     * Formats epoch milliseconds as yyyy.MM.dd HH:mm:ss in the Asia/Bangkok zone (UTC+7) with US
     * locale, e.g. 0 gives 1970.01.01 07:00:00.
     */
    private fun formatTimestamp(millis: Long): String {
        val date = Date(millis)
        return SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("Asia/Bangkok") }
            .format(date)
    }

    override fun load() {}

    override fun start() {
        Log.d(logTag2, "checkVersion")
        checkSavedPurchase()
        connector.queryPurchasedProducts()
        // Records when this check was issued, not when the purchase results arrive.
        lastCheck = System.currentTimeMillis()
    }

    override fun checkActivity(activity: Activity) {
        // A saved token shows a toast and signals readiness but does not return, so the state
        // check below still runs.
        if (hasPurchaseToken()) {
            activity.showToast("You already upgraded.", Toast.LENGTH_SHORT)
            onSavedPurchaseReady()
        }
        if (state == 0) {
            // The purchase flow needs a non-blank id and available billing; otherwise the base
            // class handles the activity.
            if (upgradeSku.isNotBlank() && connector.isBillingAvailable) {
                connector.launchPurchaseFlow(activity, upgradeSku)
            } else {
                super.checkActivity(activity)
            }
        }
    }

    override fun onActivityResultHandled(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Activity results are never consumed here.
        return false
    }
}

// Stand-in for the in-app billing connector, written for this project: the store's billing
// service can't be had here. It answers unpaid: no purchase flow completes, and the store owns a
// product only after a test's own call to ownForTest (a purchase flow then says it is owned).
// Its answers reach the listener later, on the main looper, as the real service's would.
package iab

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import billing.PurchaseListener
import codes.BillingResponseCode
import models.BillingResult
import models.Purchase
import models.SkuDetails

class BillingConnector(context: Context, private val licenseKey: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var productIds: List<String> = emptyList()
    private var listener: PurchaseListener? = null

    var isBillingAvailable = false
        private set

    fun setProductIds(ids: List<String>) {
        productIds = ids
    }

    fun connect() {
        isBillingAvailable = true
    }

    fun setListener(listener: PurchaseListener) {
        this.listener = listener
    }

    fun queryPurchases() {
        val details = productIds.map { SkuDetails(it) }
        answer { onProductsFetched(details) }
    }

    fun queryPurchasedProducts() {
        val purchases = owned.filter { it.sku in productIds }
        answer { onPurchasesFetched(purchases) }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String) {
        val result = if (owned.any { it.sku == sku }) BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "$sku is already owned")
        else BillingResult(BillingResponseCode.USER_CANCELED, "The purchase of $sku was not completed")
        answer { onBillingError(this@BillingConnector, result) }
    }

    private fun answer(call: PurchaseListener.() -> Unit) {
        handler.post { listener?.call() }
    }

    companion object {
        private val owned = mutableListOf<Purchase>()

        /** For tests only: the store owns these skus from now on, as after completed purchases. */
        fun ownForTest(vararg skus: String) {
            owned.clear()
            skus.mapTo(owned) { Purchase(it, "token-$it", "order-$it", System.currentTimeMillis()) }
        }
    }
}

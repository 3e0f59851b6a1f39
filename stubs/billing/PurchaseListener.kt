// Stand-in for the billing library's listener, written for this project: the billing service can't
// be had here.
package billing

import iab.BillingConnector
import models.BillingResult
import models.Purchase
import models.SkuDetails

abstract class PurchaseListener {
    abstract fun onProductsFetched(skuDetails: List<SkuDetails>)
    abstract fun onPurchasesFetched(purchases: List<Purchase>)
    abstract fun onProductsPurchased(purchases: List<Purchase>)
    abstract fun onPurchaseAcknowledged(purchase: Purchase)
    abstract fun onPurchaseConsumed(purchase: Purchase)
    abstract fun onBillingError(connector: BillingConnector, response: BillingResult)
}

// Stand-ins for the billing library's models, written for this project: the billing service can't
// be had here.
package models

import codes.BillingResponseCode

class Purchase(val sku: String, val purchaseToken: String, val orderId: String, val purchaseTime: Long) {
    val skus: List<String> get() = listOf(sku)
}

class SkuDetails(val sku: String)

class BillingResult(val responseCode: BillingResponseCode, val message: String) {
    val code: Int get() = responseCode.code
}

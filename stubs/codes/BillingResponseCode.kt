// Stand-in for the billing library's response codes, written for this project: the billing
// service can't be had here.
package codes

enum class BillingResponseCode(val code: Int) {
    OK(0), USER_CANCELED(1), BILLING_UNAVAILABLE(3), ITEM_ALREADY_OWNED(7)
}

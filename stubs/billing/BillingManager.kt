// Stand-in for the app store's billing service, which can't be had here: no payment can be made,
// so every purchase answers unpaid.
package billing

open class BillingManager {
    /** onResult gets whether it was paid, the message to show, and the buyer's phone if known. */
    open fun purchase(productId: String, payload: String, onResult: (Boolean, String, String?) -> Unit) {
        onResult(false, "پرداخت انجام نشد", null)
    }
}

// Stand-in for the store's billing, which can't be had here: every purchase answers unpaid.
package billing

open class BillingManager {
    /** onResult gets whether it was paid, the message to show, and the buyer's phone if known. */
    open fun purchase(productId: String, payload: String, onResult: (Boolean, String, String?) -> Unit) {
        onResult(false, "پرداخت انجام نشد", null)
    }
}

/*
 * A click callback that starts a billing purchase chosen by kind. Kind 0 uses the pro ids and any
 * other value uses the vip ids, each with a MessageHandler of the matching kind.
 */
package app.login

import billing.BillingManager
import network.ApiClient

internal class PlanClickHandler(
    private val kind: Int,
    private val billing: BillingManager,
    private val onStatus: (String) -> Unit,
    private val api: ApiClient,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> billing.purchase("jt_plan_pro", "jt-android-pro", MessageHandler(0, onStatus, api))
            else -> billing.purchase("jt_plan_vip", "jt-android-vip", MessageHandler(1, onStatus, api))
        }
    }
}

/*
 * A billing result callback that always passes msg to onMessage. Only when ok is true and phone is
 * not null does it launch a new IO coroutine that calls startProSubscription for kind 0, or
 * startVipSubscription otherwise.
 */
package app.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ApiClient

internal class MessageHandler(
    private val kind: Int,
    private val onMessage: (String) -> Unit,
    private val api: ApiClient,
) : (Boolean, String, String?) -> Unit {
    override fun invoke(ok: Boolean, msg: String, phone: String?) {
        onMessage(msg)
        if (!ok || phone == null) return
        CoroutineScope(Dispatchers.IO).launch {
            when (kind) {
                0 -> startProSubscription(api, phone)
                else -> startVipSubscription(api, phone)
            }
        }
    }
}

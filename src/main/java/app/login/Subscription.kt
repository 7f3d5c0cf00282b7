/*
 * Asks the API to start a paid plan for a phone number. The two public calls differ only in the
 * plan slug they send, and each returns ApiClient.send's ApiResponse.
 */
package app.login

import network.ApiClient
import okhttp3.FormBody

fun startProSubscription(api: ApiClient, phone: String) = startSubscription(api, phone, "pro")

fun startVipSubscription(api: ApiClient, phone: String) = startSubscription(api, phone, "vip")

private fun startSubscription(api: ApiClient, phone: String, plan: String) =
    api.send(FormBody.Builder().add("action", "start_subscription").add("phone", phone).add("plan", plan).build())

/*
 * Posts one form through api.send. While isVerifying is true it sends verify_otp with phone and
 * code, and otherwise it sends send_otp with the phone only. The ApiResponse is returned as
 * received.
 */
package app.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import data.ApiResponse
import network.ApiClient
import okhttp3.FormBody

internal suspend fun SubmitOtp(
    api: ApiClient,
    isVerifying: MutableState<Boolean>,
    phone: State<String>,
    code: State<String>,
): ApiResponse {
    return if (isVerifying.value) {
        api.send(FormBody.Builder().apply {
            add("action", "verify_otp")
            add("phone", phone.value)
            add("code", code.value)
        }.build())
    } else {
        api.send(FormBody.Builder().apply {
            add("action", "send_otp")
            add("phone", phone.value)
        }.build())
    }
}

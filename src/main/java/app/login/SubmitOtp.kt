package app.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import data.ApiResponse
import network.ApiClient
import okhttp3.FormBody

/**
 * isVerifying selects the step: false asks the server to send a code to the phone, true submits
 * phone and code for verification.
 */
internal suspend fun SubmitOtp(
    api: ApiClient,
    isVerifying: MutableState<Boolean>,
    phone: State<String>,
    code: State<String>,
): ApiResponse {
    return if (isVerifying.value) {
        val phoneValue = phone.value
        val codeValue = code.value
        api.send(FormBody.Builder().apply {
            add("action", "verify_otp")
            add("phone", phoneValue)
            add("code", codeValue)
        }.build())
    } else {
        val phoneValue = phone.value
        api.send(FormBody.Builder().apply {
            add("action", "send_otp")
            add("phone", phoneValue)
        }.build())
    }
}

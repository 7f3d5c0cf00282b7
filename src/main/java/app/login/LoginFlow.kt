/*
 * Runs one step of a two-step OTP login. It shows a loading state, sends the form through
 * SubmitOtp on the IO dispatcher, and then shows the server's message. If the first step succeeds,
 * isVerifying is turned on so the next call verifies the code. If verification succeeds, user
 * fields are copied into preferences, logged_in is set and onSuccess is called. If the response
 * fails, only the message changes and isVerifying is left as it was.
 */
package app.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import session.SessionManager

internal suspend fun LoginFlow(
    onSuccess: () -> Unit,
    isLoading: MutableState<Boolean>,
    message: MutableState<String>,
    api: ApiClient,
    isVerifying: MutableState<Boolean>,
    phone: State<String>,
    code: State<String>,
    prefs: SessionManager,
) {
    isLoading.value = true
    message.value = "در حال ارسال…"
    val res = withContext(Dispatchers.IO) {
        SubmitOtp(
            api,
            isVerifying,
            phone,
            code,
        )
    }

    isLoading.value = false
    message.value = res.message

    when {
        // isVerifying is read again after the request, but SubmitOtp chose the action from its
        // value before the send.
        res.success && !isVerifying.value -> isVerifying.value = true

        res.success && isVerifying.value -> {
            val user = res.data?.optJSONObject("user")
            user?.let {
                val preferences = prefs.preferences
                // Each field falls back to the stored value, so a key missing from user keeps what
                // was saved. The plan falls back to "pro" when nothing is stored.
                val name = it.optString("name", preferences.getString("name", "") ?: "")
                preferences.edit().putString("name", name).apply()

                val phoneValue = it.optString("phone", preferences.getString("phone", "") ?: "")
                preferences.edit().putString("phone", phoneValue).apply()

                val plan = it.optString("plan_slug", preferences.getString("plan", "pro") ?: "pro")
                preferences.edit().putString("plan", plan).apply()

                preferences.edit().putBoolean("logged_in", true).apply()
            }
            onSuccess()
        }
    }
}

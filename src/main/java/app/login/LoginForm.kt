/*
 * Draws a two-step sign-in form: a phone field, a code field that appears once isVerifying turns
 * true, and one button whose label follows that flag. All five local states go to LoginLauncher,
 * and its result serves as the button's onClick. onSuccess runs DelayedCallback in this
 * composition's coroutine scope, so onLoggedIn fires later without blocking the click.
 */
package app.login

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import network.ApiClient
import session.SessionManager

/** Phone, then code; the success message stays up for DelayedCallback's wait before onLoggedIn. */
@Composable
fun LoginForm(api: ApiClient, prefs: SessionManager, onLoggedIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val isVerifying = remember { mutableStateOf(false) }
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    OutlinedTextField(phone.value, { phone.value = it }, label = { InputLabels.phoneLabel.Label() })
    if (isVerifying.value) {
        // The code field shows only while isVerifying is true. Its text is kept in code, which is
        // remembered outside the if, so it survives the field being hidden and shown again.
        OutlinedTextField(code.value, { code.value = it }, label = { InputLabels.codeLabel.Label() })
    }
    // The trailing Unit makes the lambda a () -> Unit instead of returning the launched Job.
    // rememberCoroutineScope cancels its scope when this form leaves composition, and a pending
    // onLoggedIn goes with it.
    val onSuccess = { scope.launch { DelayedCallback(onLoggedIn) }; Unit }
    Button(LoginLauncher(scope, isLoading, onSuccess, message, api, isVerifying, phone, code, prefs)) {
        // Before a code is requested, the label offers to get one; once isVerifying is set, it
        // offers to sign in.
        Text(if (isVerifying.value) "ورود" else "دریافت کد")
    }
    Text(message.value)
}

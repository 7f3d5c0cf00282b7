/*
 * Returns a click lambda that launches LoginFlow in scope. It does nothing while isLoading is
 * true, so a tap during a request starts no second round.
 */
package app.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import network.ApiClient
import session.SessionManager

internal fun LoginLauncher(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    onSuccess: () -> Unit,
    message: MutableState<String>,
    api: ApiClient,
    isVerifying: MutableState<Boolean>,
    phone: State<String>,
    code: State<String>,
    prefs: SessionManager,
): () -> Unit {
    // The lambda holds the state objects, not their values, so each tap reads the current
    // isLoading, phone and code.
    return {
        if (!isLoading.value) {
            scope.launch {
                LoginFlow(
                    onSuccess,
                    isLoading,
                    message,
                    api,
                    isVerifying,
                    phone,
                    code,
                    prefs,
                )
            }
        }
    }
}

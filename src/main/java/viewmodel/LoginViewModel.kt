/*
 * Compose state kept in a ViewModel, so it outlives configuration changes and recomposes its
 * readers when it flips.
 */
package viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/** Holds whether the plan picker shows over the page. */
class LoginViewModel : ViewModel() {
    val pickerShown = mutableStateOf(false)
}

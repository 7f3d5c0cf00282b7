/*
 * Suspends until the snackbar shown in the given host is dismissed.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarMessage(hostState: SnackbarHostState, message: String) { hostState.showSnackbar(message) }

package app.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the snackbar is dismissed or times out.
 */
suspend fun updateRequestCoroutine(hostState: SnackbarHostState, payload: String) { hostState.showSnackbar(payload) }

/*
 * Suspends the calling coroutine for 1100 ms, then invokes onDelayed on that coroutine.
 */
package app.login

import kotlinx.coroutines.delay

internal suspend fun DelayedCallback(onDelayed: () -> Unit) {
    delay(1100)
    onDelayed()
}

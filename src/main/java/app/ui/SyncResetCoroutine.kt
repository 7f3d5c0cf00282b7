/*
 * Runs the same sync call as the refresh path and suspends until it finishes.
 */
package app.ui

import ir.syrovia.app.MainActivity

suspend fun syncResetCoroutine(activity: MainActivity) {
    activity.syncManager.sync()
}

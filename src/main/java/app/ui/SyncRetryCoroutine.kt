/*
 * Retries by running the sync manager's sync, suspending until it returns.
 */
package app.ui

import ir.syrovia.app.MainActivity

suspend fun syncRetryCoroutine(activity: MainActivity) {
    activity.syncManager.sync()
}

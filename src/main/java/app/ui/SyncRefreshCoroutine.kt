/*
 * Runs a sync through the activity's sync manager, suspending until it returns.
 */
package app.ui

import ir.syrovia.app.MainActivity

suspend fun syncRefreshCoroutine(activity: MainActivity) {
    activity.syncManager.sync()
}

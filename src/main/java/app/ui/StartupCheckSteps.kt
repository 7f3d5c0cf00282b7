/*
 * These are two startup-check steps that act on MainActivity.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import ir.syrovia.app.MainActivity
import kotlinx.coroutines.launch
import update.UpdateInfo

fun showUpdateDialog(activity: MainActivity, info: UpdateInfo) {
    // Setting this Compose state recomposes every screen that reads updateInfo.
    activity.updateInfo.value = info
}

fun syncAfterCheck(activity: MainActivity) {
    // lifecycleScope cancels the sync if the activity is destroyed.
    activity.lifecycleScope.launch { syncRefreshCoroutine(activity) }
}

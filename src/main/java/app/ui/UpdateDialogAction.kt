/*
 * Handles the update dialog's callbacks as a plain function value. Variant 0 handles a dismiss
 * request, and any other variant opens the store page. Both clear activity.updateInfo unless the
 * update is forced.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import ir.syrovia.app.MainActivity
import update.UpdateInfo

class UpdateDialogAction(private val variant: Int, private val activity: MainActivity, private val updateInfo: UpdateInfo) : () -> Unit {

    override operator fun invoke() {
        when (variant) {
            0 -> { if (!updateInfo.force) activity.updateInfo.value = null }
            else -> {
                val url = if (updateInfo.bazaarUrl.isBlank()) "https://cafebazaar.ir/app/com.example.app" else updateInfo.bazaarUrl
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the sync manager's
                // context is not an Activity.
                activity.syncManager.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                if (!updateInfo.force) activity.updateInfo.value = null
            }
        }
    }
}

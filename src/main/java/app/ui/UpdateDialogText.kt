/*
 * Renders the update dialog's text. Variant 0 is the title with the new version name. Any other
 * variant shows the changelog, or a fixed Persian notice when the changelog is blank.
 */
package app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import update.UpdateInfo

class UpdateDialogText(private val variant: Int, private val updateInfo: UpdateInfo) {

    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> Text("نسخه جدید ${updateInfo.versionName}")
            else -> Text(if (updateInfo.changelog.isBlank()) "نسخه جدید در کافه\u200cبازار منتشر شده است." else updateInfo.changelog)
        }
    }
}

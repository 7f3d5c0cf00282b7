/*
 * Supplies the button labels for the update dialog. Variant 0 gives the Persian "later" label, and
 * any other variant gives the Bazaar update label. The companion holds one shared instance per
 * label, which TextButton content blocks call with their RowScope.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class TextButtonContent(private val variant: Int) {
    companion object {
        @JvmField val dismissButton = TextButtonContent(0)
        @JvmField val bazaarButton = TextButtonContent(1)
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        when (variant) {
            0 -> Text("بعداً")
            else -> Text("بروزرسانی از Bazaar")
        }
    }
}

/*
 * An enum whose two entries each draw one fixed Text through the abstract composable Label, so
 * callers choose a label by picking an entry.
 */
package app.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal enum class InputLabels {
    phoneLabel {
        @Composable
        override fun Label() {
            Text("شماره موبایل")
        }
    },
    codeLabel {
        @Composable
        override fun Label() {
            Text("کد ۶ رقمی")
        }
    }
    ;

    @Composable
    abstract fun Label()
}

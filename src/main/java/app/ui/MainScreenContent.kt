/*
 * Draws the main screen and its update prompt, choosing the piece by variant. Variant 0 is the
 * dialog's dismiss button and variant 1 is the screen itself. Any other value wraps variant 1 in
 * AppTheme, so the themed screen is built by nesting instances of this class.
 */
package app.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.rememberNavController
import ir.syrovia.app.MainActivity
import kotlinx.coroutines.launch
import navigation.AppNavHost
import theme.AppTheme

class MainScreenContent(private val variant: Int, private val activity: MainActivity) {

    @Composable
    operator fun invoke() {
        when (variant) {
            // Clearing activity.updateInfo makes the check in variant 1 fail, so the dialog is no
            // longer drawn.
            0 -> TextButton(onClick = { activity.updateInfo.value = null }) {
                TextButtonContent.dismissButton(this)
            }
            1 -> {
                val navController = rememberNavController()
                val snackbarHostState = remember { SnackbarHostState() }
                val scope = rememberCoroutineScope()
                val updateInfo = activity.updateInfo.value
                if (updateInfo != null && updateInfo.available) {
                    // Dismiss requests go through action 0, which does nothing for a forced
                    // update, so a forced dialog cannot be closed by tapping outside it or
                    // pressing back.
                    AlertDialog(
                        onDismissRequest = UpdateDialogAction(0, activity, updateInfo),
                        confirmButton = {
                            TextButton(onClick = UpdateDialogAction(1, activity, updateInfo)) {
                                TextButtonContent.bazaarButton(this)
                            }
                        },
                        // a forced update offers no way to dismiss
                        dismissButton = if (!updateInfo.force) {
                            { MainScreenContent(0, activity)() }
                        } else null,
                        title = { UpdateDialogText(0, updateInfo)() },
                        text = { UpdateDialogText(1, updateInfo)() }
                    )
                }
                // showSnackbar suspends, so the plain message callback launches it in the
                // remembered scope.
                AppNavHost(navController, activity.api, activity.session, activity.billing) { message: String ->
                    scope.launch { showSnackbarMessage(snackbarHostState, message) }
                }
                SnackbarHost(snackbarHostState)
            }
            else -> AppTheme { MainScreenContent(1, activity)() }
        }
    }
}

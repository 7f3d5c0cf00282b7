/*
 * Hosts the Compose UI and starts the startup check off the main thread. syncManager is built
 * lazily from the application context, and api and session read through it, so every caller shares
 * one ApiClient and one SessionManager. updateInfo is observable state that showUpdateDialog
 * fills.
 */
package ir.syrovia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import app.ui.MainScreenContent
import app.ui.appStartupCheck
import billing.BillingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sync.SyncManager
import update.UpdateInfo

class MainActivity : ComponentActivity() {
    val syncManager by lazy { SyncManager(applicationContext) }
    val api get() = syncManager.api
    val session get() = syncManager.session
    val billing = BillingManager()

    val updateInfo: MutableState<UpdateInfo?> = mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MainScreenContent(2, this) returns a composable lambda, which the trailing () invokes.
        setContent { MainScreenContent(2, this)() }
        // Runs on Dispatchers.IO so the check's blocking calls stay off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { appStartupCheck(this@MainActivity) }
    }
}

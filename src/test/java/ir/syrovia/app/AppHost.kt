package ir.syrovia.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiServer

/** Runs MainActivity under Robolectric against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    @get:Rule val compose = createEmptyComposeRule()
    val server = ApiServer().also { System.setProperty("api.url", it.url) }
    lateinit var activity: MainActivity

    /** Starts the app and waits until the startup check has handed on to the account sync. */
    fun launch() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.waitUntil(10_000) { "app_sync" in server.actions }
        compose.waitForIdle()
    }

    @After fun stopServer() = server.stop()
}

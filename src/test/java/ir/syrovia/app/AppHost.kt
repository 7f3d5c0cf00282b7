/*
 * Base class for the app tests. Each test instance gets a fresh in-memory ApiServer, and its url
 * goes into api.url before any activity starts. launch blocks until the server has seen app_sync.
 * until drains the main looper on every poll. stop closes the activity first and then the server.
 */
package ir.syrovia.app

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Runs MainActivity under Robolectric against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Set in the constructor, before launch, because ApiClient reads api.url on each request. Each
     * test thus talks only to its own server.
     */
    val server = ApiServer().also { System.setProperty("api.url", it.url) }
    lateinit var activity: MainActivity
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Starts the app and waits for the startup check to hand on to the sync. */
    fun launch() {
        // onActivity hands over the running instance, so tests can reach its session, api and
        // window.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // app_sync is the last startup request, as startupRegistersDeviceThenChecksForUpdate
        // asserts.
        until { "app_sync" in server.actions }
    }

    // Runs the main looper, which the rule's waits leave alone after a first test.
    fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @After fun stop() {
        // scenario is still null when a test failed before calling launch.
        scenario?.close()
        server.stop()
    }
}

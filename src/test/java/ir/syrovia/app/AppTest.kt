/*
 * Drives the whole app against the in-process ApiServer. It covers the startup requests, the
 * update dialog, sign-in by SMS code, plan sync, the WebView's cookies and tab bridge, purchases
 * and the playback notification. Helpers find the WebView by walking the window's views, read it
 * through its Robolectric shadow, and type into fields found by their label text. Sign-in codes
 * are read from the server's sms map. Every test calls launch first, so startup has finished
 * before the test acts.
 */
package ir.syrovia.app

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import app.login.PlanClickHandler
import app.ui.syncRetryCoroutine
import billing.BillingManager
import ir.syrovia.app.player.JtAndroidPlayerBridge
import ir.syrovia.app.player.PlaybackHub
import kotlinx.coroutines.runBlocking
import navigation.Tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import web.TabBridge

@OptIn(ExperimentalTestApi::class)
class AppTest : AppHost() {
    /**
     * Fits the server's rule of 09 plus nine digits, so send_otp accepts it.
     */
    private val phone = "09121234567"
    /**
     * Looked up on each use, because Compose creates the WebView after launch. The !! fails the
     * test when no WebView is on screen.
     */
    private val web get() = shadowOf(find(activity.window.decorView)!!)
    /**
     * Depth-first search that returns the first WebView under v, or null.
     */
    private fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    /**
     * Waits up to five seconds for exactly one node with the text, and fails on none or several.
     */
    private fun shows(text: String) = compose.waitUntilExactlyOneExists(hasText(text), 5_000)
    /**
     * Calls the bridge directly, as the page's script would.
     */
    private fun play(json: String) = JtAndroidPlayerBridge(activity).update(json)
    private fun notifications() = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Opens the picker, requests a code, waits for the code field, enters the code and submits. By
     * default the code is the one the server stored for phone. Callers pass another code to get a
     * wrong-code reply.
     */
    private fun signIn(code: () -> String = { server.sms[phone]!! }) {
        click("اشتراک")
        type("شماره موبایل", phone)
        click("دریافت کد")
        shows("کد ۶ رقمی")
        type("کد ۶ رقمی", code())
        click("ورود")
    }

    /**
     * A billing double that always reports paid, with the message "paid" and the given buyer
     * phone.
     */
    private fun paid(buyer: String?) = object : BillingManager() {
        override fun purchase(productId: String, payload: String, onResult: (Boolean, String, String?) -> Unit) =
            onResult(true, "paid", buyer)
    }

    @Test fun startShowsTabsAndPage() {
        launch()
        compose.onNodeWithText("خانه").assertIsSelected()
        // The initial tab and the url the WebView first loaded must both be Home.
        assertEquals(Tab.Home.url, web.lastLoadedUrl)
    }

    /**
     * The exact order is asserted: device registration, then the update check, then sync. The
     * server must have seen only the id the app stored.
     */
    @Test fun startupRegistersDeviceThenChecksForUpdate() {
        launch()
        assertEquals(listOf("app_register_device", "app_check_update", "app_sync"), server.actions)
        assertEquals(setOf(activity.session.deviceId()), server.devices)
    }

    @Test fun updateDialogShowsChangelogAndLaterClosesIt() {
        // Offers version_code 6, above the 5 the server starts with. The dialog must show the
        // version name and changelog, and the later button must hide it.
        server.update.put("version_code", 6).put("version_name", "1.4").put("changelog", "log")
        launch()
        shows("نسخه جدید 1.4")
        shows("log")
        click("بعداً")
        compose.waitUntilDoesNotExist(hasText("log"))
    }

    /**
     * A forced update must not offer the later button and must stay up after the store button
     * starts the store page.
     */
    @Test fun forcedUpdateOpensDefaultStorePageAndStaysUp() {
        server.update.put("version_code", 6).put("force_update", true)
        launch()
        shows("نسخه جدید در کافه\u200cبازار منتشر شده است.")
        click("بروزرسانی از Bazaar")
        // The store button's intent is read from the shadow application's next started activity.
        assertEquals("https://cafebazaar.ir/app/com.example.app", shadowOf(activity.application).nextStartedActivity.dataString)
        compose.onNodeWithText("بعداً").assertDoesNotExist()
        shows("بروزرسانی از Bazaar")
    }

    /**
     * The plan is changed on the server only, and one syncRetryCoroutine call must copy it into
     * the plan preference.
     */
    @Test fun syncStoresTheServersPlan() {
        launch()
        signIn()
        shows("Pro")
        server.users[phone]!!.plan = "vip"
        // runBlocking waits for the coroutine to finish, so the assert sees the stored plan.
        runBlocking { syncRetryCoroutine(activity) }
        assertEquals("vip", activity.session.preferences.getString("plan", ""))
    }

    @Test fun signInByCodeStoresUserAndShowsPlans() {
        // A user known to the server before sign-in. After sign-in, the name, the phone and the
        // logged_in flag must all be stored.
        server.users[phone] = ApiServer.User("Sara", "pro")
        launch()
        signIn()
        shows("خوش آمدید")
        shows("اشتراک فعلی: pro")
        val prefs = activity.session.preferences
        assertEquals("Sara $phone true", "${prefs.getString("name", "")} ${prefs.getString("phone", "")} ${prefs.getBoolean("logged_in", false)}")
    }

    /**
     * Covers both failure paths. A wrong code shows the server's message. With the server stopped,
     * the retry shows ApiClient's connection-error text. Neither may set logged_in.
     */
    @Test fun signInFailuresShowTheMessage() {
        launch()
        signIn { "000000" }
        shows("کد نادرست است")
        server.stop()
        // The code field still holds the wrong code, so this click resubmits it to a server that
        // no longer listens.
        click("ورود")
        shows("خطا در ارتباط با سرور")
        assertFalse(activity.session.preferences.getBoolean("logged_in", false))
    }

    /**
     * After sign-in, closing the picker must reload the page once, with the API's sid cookie in
     * the WebView's store. The tab bridge must then select Library, and clicking that tab must
     * load its url.
     */
    @Test fun webPageSharesSessionSelectsTabsAndReloadsAfterPicker() {
        launch()
        signIn()
        shows("Pro")
        click("اشتراک")
        until { web.reloadInvocations == 1 }
        // Only the prefix is compared, because the sid value is random.
        assertEquals("sid=", CookieManager.getInstance().getCookie(Tab.Home.url).take(4))
        (web.getJavascriptInterface("JtAndroidTabs") as TabBridge).select(1)
        compose.onNodeWithText("کتابخانه").assertIsSelected()
        click("کتابخانه")
        until { web.lastLoadedUrl == Tab.Library.url }
    }

    /**
     * Paid with a buyer phone, PlanClickHandler 1 must set that phone's plan to vip and pass on
     * the store's message. Paid with no phone, handler 0 must not send another start_subscription.
     */
    @Test fun paidPurchaseWithPhoneStartsTheSubscription() {
        launch()
        val messages = mutableListOf<String>()
        PlanClickHandler(1, paid(phone), { messages += it }, activity.api)()
        // The server creates users[phone] when start_subscription arrives, so the wait also covers
        // the request's arrival.
        until { server.users[phone]?.plan == "vip" }
        assertEquals(listOf("paid"), messages)
        PlanClickHandler(0, paid(null), {}, activity.api)()
        assertEquals(1, server.actions.count { it == "start_subscription" })
    }

    /**
     * Uses the activity's own BillingManager, which answers unpaid with this message. Nothing may
     * be sent to start a subscription.
     */
    @Test fun unpaidPurchaseShowsTheStoresMessageAsSnackbar() {
        launch()
        signIn()
        shows("Pro")
        click("Pro")
        shows("پرداخت انجام نشد")
        assertFalse("start_subscription" in server.actions)
    }

    /**
     * A blank string and malformed JSON must post nothing. Valid JSON must post one notification
     * with the title, a blank artist replaced by the name the test expects, and the position as
     * progress.
     */
    @Test fun nowPlayingShowsInTheNotificationUnlessBlankOrMalformed() {
        launch()
        play(" ")
        play("{title")
        assertEquals(0, notifications().size)
        play("""{"title":"Song","artist":" ","playing":true,"position":5,"duration":9}""")
        val extras = notifications().single().extras
        assertEquals("Song آوای نمونه 5", "${extras.get(Notification.EXTRA_TITLE)} ${extras.get(Notification.EXTRA_TEXT)} ${extras.get(Notification.EXTRA_PROGRESS)}")
    }

    @Test fun mediaControlsReachThePage() {
        launch()
        // PlaybackHub is an object that outlives each activity. Clearing its private session by
        // reflection makes this play rebuild the session, channel, receiver and notification.
        PlaybackHub::class.java.getDeclaredField("session").apply { isAccessible = true }.set(PlaybackHub, null)
        play("""{"playing":true}""")
        // Each button's broadcast must reach the page as a call ending in
        // JTMediaControls.<title>(), where the title is the control name.
        for (action in notifications().single().actions) {
            action.actionIntent.send()
            until { web.lastEvaluatedJavascript.endsWith("JTMediaControls.${action.title}()") }
        }
        // Session callbacks take the same route, and the seek position appears as the call's
        // argument.
        PlaybackHub.controls.onSeekTo(4200)
        until { web.lastEvaluatedJavascript.endsWith("seek(4200)") }
    }
}

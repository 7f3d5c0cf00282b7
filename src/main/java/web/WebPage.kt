/*
 * Hosts the site in a WebView inside Compose and exposes two JavaScript objects to its scripts,
 * one for playback and one for tab selection. The view is attached to ActiveWebView from creation
 * until release. Each update compares the url and reloadKey pair saved in the view's tag and, when
 * the pair changed, copies API cookies in before loading or reloading.
 */
package web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import ir.syrovia.app.player.ActiveWebView
import ir.syrovia.app.player.JtAndroidPlayerBridge
import java.net.CookieManager
import java.net.URI

/** Lets the page select a tab, from off the main thread. */
class TabBridge(private val view: WebView, private val onTab: (Int) -> Unit) {
    @JavascriptInterface
    fun select(index: Int) {
        // post runs onTab on the view's UI thread, where changing Compose state is allowed.
        view.post { onTab(index) }
    }
}

/** Loads url, with the API session's cookies, when it changes, and reloads it when reloadKey does. */
@Composable
fun WebPage(url: String, cookies: CookieManager, modifier: Modifier, reloadKey: Int, onTab: (Int) -> Unit) {
    // The factory runs only once, so the bridge reads the latest onTab through this holder instead
    // of the one captured at creation.
    val currentOnTab = rememberUpdatedState(onTab)
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                // Page scripts reach these objects as window.JtAndroidPlayer and
                // window.JtAndroidTabs.
                addJavascriptInterface(JtAndroidPlayerBridge(context.applicationContext), "JtAndroidPlayer")
                addJavascriptInterface(TabBridge(this) { currentOnTab.value(it) }, "JtAndroidTabs")
                // Paired with detach in onRelease.
                ActiveWebView.attach(this)
            }
        },
        modifier = modifier,
        onRelease = { ActiveWebView.detach(it) },
        update = { view ->
            val shown = url to reloadKey
            val last = view.tag as Pair<*, *>?
            if (last != shown) {
                val webCookies = android.webkit.CookieManager.getInstance()
                // Copies each API cookie for the url as name=value only, so the page carries the
                // API's session. Path and expiry are not copied.
                cookies.cookieStore.get(URI(url)).forEach { webCookies.setCookie(url, "${it.name}=${it.value}") }
                // The same url with a new reloadKey reloads; a new url, or a view with no tag yet,
                // loads. For example, (Home, 0) to (Home, 1) reloads, and (Home, 1) to (Library,
                // 1) loads.
                if (last?.first == url) view.reload() else view.loadUrl(url)
                // The saved pair makes later recompositions with the same url and key do nothing.
                view.tag = shown
            }
        },
    )
}

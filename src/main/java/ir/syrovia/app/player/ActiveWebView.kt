/*
 * Keeps one weakly held WebView and runs JavaScript on it via post, so callers on any thread can
 * reach the page; callControl wraps a call to JTMediaControls.
 */
package ir.syrovia.app.player

import android.webkit.WebView

import java.lang.ref.WeakReference

object ActiveWebView {
    @Volatile private var ref: WeakReference<WebView>? = null
    fun attach(webView: WebView) { ref = WeakReference(webView) }
    /**
     * Compares identity so a late detach from an older view leaves a newer attached view in place.
     */
    fun detach(webView: WebView) { if (ref?.get() === webView) ref = null }
    fun eval(script: String) {
        val v = ref?.get() ?: return
        v.post { runCatching { v.evaluateJavascript(script, null) } }
    }
    // Invokes window.JTMediaControls.<action> only if the page defines it.
    fun callControl(action: String, argJson: String? = null) {
        val js = if (argJson == null) {
            "window.JTMediaControls&&window.JTMediaControls.${action}" +
                "&&window.JTMediaControls.${action}()"
        } else {
            "window.JTMediaControls&&window.JTMediaControls.${action}" +
                "&&window.JTMediaControls.${action}(${argJson})"
        }
        eval(js)
    }
}

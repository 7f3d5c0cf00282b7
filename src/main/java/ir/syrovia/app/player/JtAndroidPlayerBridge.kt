/*
 * Receives playback state as JSON from page script and forwards it to PlaybackHub.sync as a State,
 * replacing a blank title, artist or album with a fixed label; null, blank or unparsable input is
 * dropped.
 */
package ir.syrovia.app.player

import android.content.Context
import android.webkit.JavascriptInterface

import org.json.JSONObject

class JtAndroidPlayerBridge(private val appContext: Context) {
    /**
     * Makes update callable from page JavaScript; such calls arrive on a WebView background
     * thread.
     */
    @JavascriptInterface
    fun update(json: String?) {
        val j = json ?: return
        if (j.isBlank()) return
        runCatching {
            val o = JSONObject(j)
            val title = o.optString("title").let {
                if (it.isBlank()) "آوای نمونه" else it
            }
            val artist = o.optString("artist").let {
                if (it.isBlank()) "آوای نمونه" else it
            }
            val album = o.optString("album").let {
                if (it.isBlank()) "آوای نمونه" else it
            }
            val cover = o.optString("cover")
            PlaybackHub.sync(
                appContext,
                PlaybackHub.State(
                    title,
                    artist,
                    album,
                    cover,
                    o.optBoolean("playing", false),
                    o.optLong("position", 0L),
                    o.optLong("duration", 0L)
                )
            )
        }
    }
}

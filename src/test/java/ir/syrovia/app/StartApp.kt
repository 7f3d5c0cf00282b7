/*
 * Starts the app with an update on offer, then prints every root's semantics tree and renders the
 * window into target/app.png, so the start screen can be inspected.
 */
package ir.syrovia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The start: prints the screen's texts and writes target/app.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    @Test fun start() {
        server.update.put("version_code", 6).put("version_name", "1.4.0").put("changelog", "پخش در پس‌زمینه")
        launch()
        // Int.MAX_VALUE prints each tree to its full depth.
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Real pixels come out of draw only because the class runs in NATIVE graphics mode.
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, where a target folder must already exist.
        // Quality 100 has no effect, since PNG is lossless.
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

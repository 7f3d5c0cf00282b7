package ir.syrovia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The start: `mvn -q test -Dtest=StartApp` prints the main screen's texts and writes target/app.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    @Test fun start() {
        server.apply { versionCode = 6; versionName = "1.4.0"; changelog = "پخش در پس‌زمینه" }
        launch()
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Each window in turn, the dialog's centred over the screen.
        for (node in compose.onAllNodes(isRoot()).fetchSemanticsNodes()) {
            val view = (node.root as ViewRootForTest).view.rootView
            canvas.save()
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

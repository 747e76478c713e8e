/*
 * A Robolectric run with native graphics, so that drawing the decor view fills real pixels. It
 * reaches MainActivity through the shared next() check, idles a few more seconds, dumps the
 * screen, and stops the shared server last.
 */
package com.cyvato.novelreader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvato.novelreader.View.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start (not one of the tests): the stand-in server up, the app launched as Android
 * launches it, run until MainActivity shows; then its screen's texts printed and a PNG written.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val launch = launchApp()
        // Waits up to a minute for the launcher to start its next activity; next() then throws
        // unless that activity is MainActivity.
        waitFor(60000) { shadowOf(launch).peekNextStartedActivity() != null }
        val main = next(launch, MainActivity::class.java)
        // The wait condition is time alone, so waitFor just idles the main looper every 20 ms for
        // three seconds, letting replies from background threads reach the screen.
        val end = System.currentTimeMillis() + 3000
        waitFor { System.currentTimeMillis() > end }
        toastText()?.let { println("toast: $it") }
        val root = main.window.decorView
        texts(root)
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The start.png system property overrides this path.
        val png = File(System.getProperty("start.png", "target/start.png"))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
        TestServer.server.stop()
    }

    private fun texts(view: View) {
        // A view that is not shown ends the walk for its whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}

/*
 * Runs one screen for a command-line tool. It starts the stub backend through Backend.url,
 * launches DashboardActivity with an optional deep link and pumps the main looper. It then prints
 * the next started activity, the visible texts of the screen and of any showing dialog, and draws
 * the window into a PNG. The order matters: backend.url must be set before the activity is built,
 * and the looper must settle before the texts and the drawing show the loaded data.
 */
package br.com.eldatec

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.eldatec.core.presentation.DashboardActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * The start command's host part (run by tools/start, not by the test suite): launches the launcher
 * activity under Robolectric, with the deep link in -Dlink when given, lets it settle, prints the
 * text that the screen shows and saves a PNG screenshot in -Dshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Read only for its side effect: starting the server and setting backend.url.
        Backend.url
        val intent = Intent(Intent.ACTION_MAIN)
        // An empty -Dlink counts as absent and leaves a plain MAIN launch.
        System.getProperty("link")?.takeIf { it.isNotEmpty() }?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        intent.setClassName("br.com.eldatec", DashboardActivity::class.java.name)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        settle()
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            println("started: ${next.component?.className} ${next.extras?.keySet()?.associateWith { next.extras?.get(it) } ?: ""}")
        }
        val root = activity.window.decorView
        println("== screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println(it) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            println("== dialog")
            texts(dialog).forEach { println(it) }
        }
        // Measuring and laying out at a fixed 1080×1920 gives the PNG a known size, whatever size
        // Robolectric gives the display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val shot = File(System.getProperty("shot") ?: "target/screen.png")
        FileOutputStream(shot).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${shot.absolutePath}")
    }

    private fun settle() {
        // Twenty rounds of idling with real 100 ms sleeps give background threads about two
        // seconds to post their answers.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    /**
     * Hidden subtrees are skipped entirely. Only visible leaf TextViews with non-blank text are
     * listed, in depth-first child order, so Buttons count as well.
     */
    private fun texts(view: View): List<String> =
        if (view.visibility != View.VISIBLE) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString())
        else emptyList()
}

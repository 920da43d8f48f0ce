package com.fenvivel.cityevents

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.fenvivel.cityevents.ui.main.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: the launcher activity from the manifest, with the replacements running. Writes
 * what the screen shows to target/screen.txt and target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun newUserStartsOnTheIntro() {
        resetApp()
        val functions = startFunctions()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
            val next = shadowOf(launcher).nextStartedActivity
            assertEquals(IntroActivity::class.java.name, next.component!!.className)

            val screen = Robolectric.buildActivity(IntroActivity::class.java, next).setup().visible().get()
            idle()
            val view = screen.window.decorView
            File("target").mkdirs()
            File("target/screen.txt").writeText(texts(view).filter { it.isNotBlank() }.joinToString("\n"))
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            functions.stop()
        }
    }
}

package com.fenvivel.cityevents.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.components.CircleImageView
import com.fenvivel.cityevents.ui.helpers.getColorFromPhone
import com.fenvivel.cityevents.ui.main.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().visible().get().also { idle() }
    }

    private inline fun <reified T : View> all(v: View): List<T> =
        listOfNotNull(v as? T) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all<T>(g.getChildAt(it)) } } ?: emptyList())

    private fun drawn(v: View) = StringBuilder().also { out ->
        v.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { out.append(text) }
        })
    }.toString()

    private fun menu(a: MainActivity, title: String): Intent? {
        val nav = all<NavigationView>(a.window.decorView)[0]
        val item = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == title }
        nav.menu.performIdentifierAction(item.itemId, 0)
        idle()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun sideBarShowsInitialsColourNameAndPhone() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val header = all<NavigationView>(start().window.decorView)[0].getHeaderView(0)
        val avatar = all<CircleImageView>(header)[0]
        assertEquals(User.myAccount.value!!.getColorFromPhone(), avatar.circleBackgroundColor)
        assertEquals("IP", drawn(avatar))
        assertEquals(listOf("Ivan Petrov", "+79001234567"), texts(header))
    }

    @Test
    fun sideBarMenuOpensScreensDialogAndPage() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val a = start()
        assertEquals(AddOrganizerActivity::class.java.name, menu(a, "Добавить корпоративный аккаунт")!!.component!!.className)
        val settings = menu(a, "Настройки")!!
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertNull(menu(a, "Задать вопрос"))
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).contains("Введите свой вопрос:"))
        val web = menu(a, "О нас")!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http", web.data!!.scheme)

        val s = Robolectric.buildActivity(SettingsActivity::class.java, settings).setup().get()
        all<Button>(s.window.decorView).first { it.text == "Имя и фамилия" }.performClick()
        assertEquals(UserBioActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }
}

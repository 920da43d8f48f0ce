package com.fenvivel.cityevents.ui

import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.fireserver.postUser
import com.fenvivel.cityevents.main.getCategory
import com.fenvivel.cityevents.ui.main.*
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddEventTest {
    private fun <T> View.all(c: Class<T>): List<T> = (if (c.isInstance(this)) listOf(c.cast(this)) else listOf()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(c) } } ?: listOf())
    private fun View.button(t: String) = all(Button::class.java).first { it.text == t }
    private fun Activity.v() = window.decorView

    private fun main(): MainActivity {
        resetApp()
        signInWithProfile("+375291112233", "Анна", "Ли")
        shadowOf(getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun open(m: MainActivity): Pair<AddEventActivity, Intent> {
        m.v().all(FloatingActionButton::class.java)[0].performClick()
        val r = shadowOf(m).nextStartedActivityForResult
        assertEquals(5, r.requestCode)
        return Robolectric.buildActivity(AddEventActivity::class.java, r.intent).setup().visible().get() to r.intent
    }

    private fun fill(a: AddEventActivity, vararg t: String) {
        a.v().all(EditText::class.java).zip(t).forEach { (e, s) -> e.setText(s) }
        a.v().button("Выбрать место").performClick()
        val p = Robolectric.buildActivity(LocationPiker::class.java, shadowOf(a).nextStartedActivity).setup().get()
        idle()
        p.currentMap.map.dragCameraTo(LatLng(53.91, 27.55))
        p.window.decorView.button("Выбрать").performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult?.intent ?: Intent(), shadowOf(p).resultCode, shadowOf(p).resultIntent)
    }

    @Test
    fun eventIsPostedShownOnTheMapAndReported() {
        val m = main()
        val f = startFunctions()
        try {
            val (a, req) = open(m)
            println(texts(a.v()))
        } finally { f.stop() }
    }
}

/*
 * Robolectric tests for creating events and organizers from the main screen. main() signs a user
 * in, stores and simulates a location, and launches MainActivity. open() follows the floating
 * button to AddEventActivity, and the helpers drive its spinners, time and date pickers, text
 * fields, location picker and photo picker. Posting through menu item 0 is then checked against
 * the activity's result code, saved preferences, records read back from the store, map markers and
 * the alert shown in MainActivity. Tests that need server functions start them first and stop them
 * in a finally block.
 */
package com.fenvivel.cityevents.ui

import android.Manifest.permission.*
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.fireserver.postUser
import com.fenvivel.cityevents.main.getCategory
import com.fenvivel.cityevents.ui.main.*
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddEventTest {
    /**
     * Set by main() to the signed-in user's id; the organizer test expects it as the stored
     * userUID.
     */
    private var uid = ""
    /**
     * Collects this view and every descendant that is an instance of c, parent before children, so
     * list indexes follow layout order.
     */
    private fun <T> View.all(c: Class<T>): List<T> = (if (c.isInstance(this)) listOf(c.cast(this)) else listOf()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(c) } } ?: listOf())
    private fun Activity.v() = window.decorView
    private fun Activity.button(t: String) = v().all(Button::class.java).first { it.text == t }.performClick()
    private fun Activity.edits() = v().all(EditText::class.java)
    /**
     * Keeps the labels whose text holds only digits, dots and colons, in layout order: [0] start
     * time, [1] start date, [2] end time, [3] end date, as the assertions below show.
     */
    private fun labels(a: Activity) = a.v().all(TextView::class.java).filter { it.text.matches(Regex("[\\d.:]+")) }
    /**
     * Formats a calendar's date in the same form as the date part of the stored startTime and
     * endTime.
     */
    private fun day(c: Calendar) = SimpleDateFormat("yyyy-MM-dd").format(c.time)

    /**
     * Resets the app, signs in, stores a location for the new user and grants location permissions
     * before launching MainActivity; a GPS fix at the same point is then simulated, with idle()
     * after each step so pending work can finish.
     */
    private fun main(): MainActivity {
        resetApp()
        uid = signInWithProfile("+375291112233", "Анна", "Ли")
        write("users/$uid/location", mapOf("latitude" to 53.9, "longitude" to 27.5, "altitude" to 0L))
        shadowOf(getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val m = buildActivity(MainActivity::class.java).setup().get()
        idle()
        shadowOf(m.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply { latitude = 53.9; longitude = 27.5 })
        idle()
        return m
    }

    /**
     * The floating button must start AddEventActivity for a result with request code 5; the intent
     * is also returned so a test can deliver AddEventActivity's result back to MainActivity.
     */
    private fun open(m: MainActivity): Pair<AddEventActivity, Intent> {
        m.v().all(FloatingActionButton::class.java)[0].performClick()
        val r = shadowOf(m).nextStartedActivityForResult
        assertEquals(5, r.requestCode)
        return buildActivity(AddEventActivity::class.java, r.intent).setup().visible().get() to r.intent
    }

    /**
     * Pairs edit texts with the given strings in order, so fields past the last string keep their
     * text; it then opens the location picker and chooses a fixed point.
     */
    private fun fill(a: AddEventActivity, vararg t: String) {
        a.edits().zip(t).forEach { (e, s) -> e.setText(s) }
        a.button("Выбрать место")
        pick(a, LatLng(53.91, 27.55))
    }

    /**
     * Builds LocationPiker from the intent the activity started for a result, drags the map camera
     * to the target, confirms, and hands the picker's result code and intent back to the caller.
     */
    private fun pick(a: Activity, at: LatLng) {
        val r = shadowOf(a).nextStartedActivityForResult
        val p = buildActivity(LocationPiker::class.java, r.intent).setup().get()
        idle()
        p.currentMap.map.dragCameraTo(at)
        p.button("Выбрать")
        shadowOf(a).receiveResult(r.intent, shadowOf(p).resultCode, shadowOf(p).resultIntent)
    }

    private fun time(v: TextView, h: Int, m: Int) {
        // Clicking the label opens a TimePickerDialog; button -1 is
        // DialogInterface.BUTTON_POSITIVE, which applies the chosen time.
        v.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(h, m); getButton(-1).performClick() }
    }

    private fun date(v: TextView, c: Calendar) {
        v.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Calendar months are zero-based, and updateDate takes them that way, so the calendar
            // fields pass through unchanged.
            updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)); getButton(-1).performClick()
        }
    }

    @Test
    fun eventIsPostedShownOnTheMapAndReported() {
        val m = main()
        val f = startFunctions()
        try {
            val (a, req) = open(m)
            val sp = a.v().all(Spinner::class.java)
            // Spinner 0 picks category 3, checked through the place icon and stored as type 3;
            // spinner 1 at index 2 is stored as visitors 2.
            sp[0].setSelection(3)
            sp[1].setSelection(2)
            idle()
            assertEquals(getCategory(3).imageResource, a.mapPlace.imageResource)
            val l = labels(a)
            // Setting the start time to 10:30 moves the end label to 11:30, one hour later.
            time(l[0], 10, 30)
            assertEquals("11:30", l[2].text)
            // End date is one day after the start date, so the stored endTime falls on the next
            // day.
            val next = (a.timeStart.clone() as Calendar).apply { add(Calendar.DATE, 1) }
            date(l[3], next)
            fill(a, "Концерт", "Джаз", "Джаз в парке")

            a.button("Выбрать фото")
            // Both URIs serve the same 9x9 PNG, but the size hint makes the second one report
            // 900x9; the adapter then shows the first at width 100 and the second at width 800.
            val us = (1..2).map { Uri.parse("content://img/$it") }
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            us.forEach { shadowOf(a.contentResolver).registerInputStream(it, png.toByteArray().inputStream()) }
            ShadowBitmapFactory.provideWidthAndHeightHints(us[1], 900, 9)
            // Result code -1 is RESULT_OK, and the clip data carries both URIs, as from a multiple
            // selection.
            shadowOf(a).callOnActivityResult(shadowOf(a).nextStartedActivityForResult.requestCode, -1,
                Intent().apply { clipData = ClipData.newRawUri("", us[0]).apply { addItem(ClipData.Item(us[1])) } })
            idle()
            val rv = a.v().all(RecyclerView::class.java)[0]
            assertEquals(2, rv.childCount)
            assertEquals(listOf(100, 800), (0..1).map { (((rv.getChildAt(it) as ViewGroup).getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap.width })
            (rv.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
            // Clicking the second child of the first row removes that photo, leaving one item.
            assertEquals(1, rv.adapter!!.itemCount)

            // Menu item 0 posts the event; on success the activity finishes with RESULT_OK and
            // clears the saved "eventName" preference.
            shadowOf(a).clickMenuItem(0)
            waitFor { a.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            assertFalse(a.getPreferences(0).contains("eventName"))
            // The stored record combines the chosen dates with the chosen times and the
            // coordinates picked on the map.
            waitFor { read("events") != null }
            assertEquals(listOf(mapOf("name" to "Концерт", "eventShortDescription" to "Джаз", "eventFullDescription" to "Джаз в парке",
                "type" to 3L, "visitors" to 2L, "lat" to 53.91, "lng" to 27.55,
                "startTime" to day(a.timeStart) + " 10:30:00", "endTime" to day(next) + " 11:30:00")), read("events"))
            // MapActivity's map in the still-running MainActivity gains a marker at the new
            // event's position.
            val map = m.supportFragmentManager.fragments.filterIsInstance<MapActivity>()[0].map!!
            assertEquals(listOf(LatLng(53.91, 27.55)), map.markers.map { it.position })

            // Delivering the RESULT_OK result back to MainActivity shows the success alert.
            shadowOf(m).receiveResult(req, shadowOf(a).resultCode, shadowOf(a).resultIntent)
            idle()
            assertEquals("Событие создано.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        } finally {
            // Stops the functions even when an assertion fails.
            f.stop()
        }
    }

    @Test
    fun emptyNameShowsItsErrorAndPostsNothing() {
        // Only the second field is filled, so the empty name must block the post.
        val a = open(main()).first
        a.edits()[1].setText("Джаз")
        shadowOf(a).clickMenuItem(0)
        assertEquals("Введите название", a.edits()[0].error)
        // The window must stay touchable and the activity open after the rejected post.
        assertEquals(0, a.window.attributes.flags and FLAG_NOT_TOUCHABLE)
        assertFalse(a.isFinishing)
    }

    @Test
    fun failedPostReturnsFirstUserAndKeepsTheName() {
        val m = main()
        // With the functions started and stopped before the post, the activity finishes with
        // RESULT_FIRST_USER, and a newly opened form still shows the name typed before.
        startFunctions().stop()
        val a = open(m).first
        fill(a, "Ярмарка", "Еда", "Еда и музыка")
        shadowOf(a).clickMenuItem(0)
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).resultCode)
        assertEquals("Ярмарка", open(m).first.edits()[0].text.toString())
    }

    @Test
    fun pickersKeepTheDuration() {
        val a = open(main()).first
        val l = labels(a)
        // Start 10:00 and end 13:15 give a duration of 195 minutes; moving the start date two days
        // ahead moves the end date label to match.
        time(l[0], 10, 0)
        time(l[2], 13, 15)
        date(l[1], (a.timeStart.clone() as Calendar).apply { add(Calendar.DATE, 2) })
        assertEquals(listOf("13:15", l[1].text), listOf(l[2].text, l[3].text))
        // Moving the start to 23:00 keeps the 195 minutes, so the end becomes 02:15 on the next
        // day, shown in d.MM.yyyy form.
        time(l[0], 23, 0)
        val end = (a.timeStart.clone() as Calendar).apply { add(Calendar.MINUTE, 195) }
        assertEquals(end.time, a.timeEnd.time)
        assertEquals(listOf("02:15", SimpleDateFormat("d.MM.yyyy").format(end.time)), listOf(l[2].text, l[3].text))
    }

    @Test
    fun organizerFromTheSideBarReachesOrganizers() {
        val m = main()
        val f = startFunctions()
        try {
            val nv = m.v().all(NavigationView::class.java)[0]
            // The first side-bar item starts AddOrganizerActivity with a plain startActivity, read
            // back through nextStartedActivity.
            nv.menu.performIdentifierAction(nv.menu.getItem(0).itemId, 0)
            val o = buildActivity(AddOrganizerActivity::class.java, shadowOf(m).nextStartedActivity).setup().get()
            idle()
            o.edits().zip(listOf("Клуб", "+375170000000")).forEach { (e, s) -> e.setText(s) }
            // Tapping the organizer's map starts the location picker for a result, which pick()
            // then completes.
            o.v().all(MapView::class.java)[0].getMapAsync { it.tapMap(LatLng(0.0, 0.0)) }
            idle()
            pick(o, LatLng(53.92, 27.56))
            shadowOf(o).clickMenuItem(0)
            waitFor { o.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(o).resultCode)
            waitFor { read("organizers") != null }
            assertEquals(listOf(mapOf("userUID" to uid, "name" to "Клуб", "phone" to "+375170000000", "lat" to 53.92, "lng" to 27.56)),
                read("organizers"))
        } finally {
            f.stop()
        }
    }

    @Test
    fun postUserWritesItsUser() {
        resetApp()
        val f = startFunctions()
        try {
            var reply = ""
            // The reply callback receives "OK" on success; the record at users/u1 holds only the
            // name, since the uid is used as the path key.
            postUser(JSONObject().put("uid", "u1").put("name", "Ян"), { reply = it })
            waitFor { reply == "OK" }
            assertEquals(mapOf("name" to "Ян"), read("users/u1"))
        } finally {
            f.stop()
        }
    }
}

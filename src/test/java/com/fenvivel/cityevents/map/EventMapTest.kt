package com.fenvivel.cityevents.map

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.main.LocationService
import com.fenvivel.cityevents.models.EventMarkerInfo
import com.fenvivel.cityevents.ui.main.*
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventMapTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun event(name: String, type: Int, lat: Double) = mapOf("name" to name, "type" to type, "lat" to lat, "lng" to 27.55,
        "startTime" to "10:00", "endTime" to "12:00", "eventShortDescription" to "s", "eventFullDescription" to "f", "orginizerId" to 4, "visitors" to 30)

    private fun fix(c: Context, lat: Double) {
        shadowOf(c.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
            latitude = lat; longitude = 27.55; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        // Updates are asked for every 10 s, so a later fix is delivered only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun start(): MainActivity {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    private fun MainActivity.mapScreen() = supportFragmentManager.fragments.first { it is MapActivity } as MapActivity

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun MapView.googleMap(): GoogleMap { var m: GoogleMap? = null; getMapAsync { m = it }; idle(); return m!! }

    private fun names(map: GoogleMap, n: Int) = map.markers.takeLast(n).map { (it.tag as EventMarkerInfo).event.name }

    @Test
    fun mapShowsEventsByDistanceAndCardFollowsTaps() {
        resetApp()
        signInWithProfile("+375291112233", "Иван", "Петров")
        write("events", listOf(event("far", 2, 55.0), event("near", 8, 53.95), event("mid", 1, 54.2)))
        val main = start()
        val screen = main.mapScreen()
        val map = screen.map!!
        fix(main, 53.9)
        assertEquals(listOf("near", "mid", "far"), names(map, 3))
        assertEquals(listOf(53.95, 54.2, 55.0), map.markers.map { it.position.latitude })
        assertEquals(listOf(4, 30), (map.markers[0].tag as EventMarkerInfo).event.run { listOf(organizerId, visitors.toInt()) })
        map.markers.takeLast(3).zip(listOf(R.drawable.sport, R.drawable.dance, R.drawable.food)).forEach { (m, icon) ->
            assertTrue(m.icon!!.bitmap.sameAs(BitmapFactory.decodeResource(main.resources, icon)))
        }

        val card = views(screen.view!!).first { it is CardView }
        val sheet = BottomSheetBehavior.from(card)
        map.tapMarker(map.markers.first { (it.tag as EventMarkerInfo).event.name == "mid" })
        settle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        assertTrue(texts(card).containsAll(listOf("mid", "10:00")))
        map.tapMap(LatLng(54.0, 27.0))
        settle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)

        views(screen.view!!).first { it is FloatingActionButton }.performClick()
        val next = shadowOf(main).nextStartedActivityForResult
        assertEquals(AddEventActivity::class.java.name, next.intent.component!!.className)
        assertEquals(5, next.requestCode)
    }

    @Test
    fun eventsArrivingAfterAFixAreSortedByDistance() {
        resetApp()
        signInWithProfile("+375291112233", "Иван", "Петров")
        val main = start()
        fix(main, 53.9)
        write("events", listOf(event("far", 0, 54.5), event("near", 0, 53.91), event("mid", 0, 53.4)))
        settle()
        assertEquals(listOf("near", "mid", "far"), names(main.mapScreen().map!!, 3))
        write("events", listOf(event("far", 0, 54.5), event("new", 0, 53.92)))
        settle()
        assertEquals(listOf("new", "far"), names(main.mapScreen().map!!, 9))
    }

    @Test
    fun cameraFollowsFixesUntilADragAndUpdatesEndWithTheScreen() {
        resetApp()
        signInWithProfile("+375291112233", "Иван", "Петров")
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
        val map = c.get().mapScreen().map!!
        fix(c.get(), 53.9)
        fix(c.get(), 54.0)
        assertEquals(54.0, map.cameraPosition.target.latitude, 0.0)
        map.dragCameraTo(LatLng(53.5, 27.0))
        fix(c.get(), 54.1)
        assertEquals(53.5, map.cameraPosition.target.latitude, 0.0)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        val listeners = manager.locationUpdateListeners.size
        c.get().mapScreen().initMyLocation()
        assertEquals(listeners, manager.locationUpdateListeners.size)
        c.pause().stop().destroy()
        assertEquals(0, manager.locationUpdateListeners.size)
    }

    @Test
    fun pickerReturnsItsTargetBeforeAnyFixFollowsFixesAndStopsUpdates() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val c = Robolectric.buildActivity(LocationPiker::class.java).setup().also { settle() }
        val picker = c.get()
        val map = (views(picker.window.decorView).first { it is MapView } as MapView).googleMap()
        views(picker.window.decorView).first { it is Button && it.text == "Выбрать" }.performClick()
        assertEquals(map.cameraPosition.target, shadowOf(picker).resultIntent.getParcelableExtra<LatLng>("eventLocation"))
        fix(picker, 53.9)
        fix(picker, 54.0)
        assertEquals(54.0, map.cameraPosition.target.latitude, 0.0)
        c.pause().stop().destroy()
        assertEquals(0, shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners.size)
    }

    @Test
    fun fixReachesMyRecordThroughLocationService() {
        resetApp()
        val uid = signInWithProfile("+375291112233", "Иван", "Петров")
        val main = start()
        val intent = shadowOf(main).nextStartedService
        assertEquals(LocationService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1).get()
        fix(service, 53.9)
        val location = read("users/$uid/location") as Map<*, *>
        assertEquals(53.9, location["latitude"])
        assertEquals(27.55, location["longitude"])
    }

    private fun pick(add: AddEventActivity, preview: GoogleMap, to: LatLng): LatLng {
        preview.tapMap(LatLng(0.0, 0.0))
        val open = shadowOf(add).nextStartedActivityForResult
        assertEquals(1, open.requestCode)
        val picker = Robolectric.buildActivity(LocationPiker::class.java, open.intent).setup().get()
        settle()
        val map = (views(picker.window.decorView).first { it is MapView } as MapView).googleMap()
        val at = map.cameraPosition.target
        map.dragCameraTo(to)
        views(picker.window.decorView).first { it is Button && it.text == "Выбрать" }.performClick()
        shadowOf(add).receiveResult(open.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return at
    }

    @Test
    fun placePreviewOpensPickerAtItsPlaceAndTakesTheCameraTarget() {
        resetApp()
        signInWithProfile("+375291112233", "Иван", "Петров")
        val main = start()
        views(main.mapScreen().view!!).first { it is FloatingActionButton }.performClick()
        val add = Robolectric.buildActivity(AddEventActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settle()
        val preview = (views(add.window.decorView).first { it is MapView } as MapView).googleMap()
        val a = LatLng(53.93, 27.6)
        pick(add, preview, a)
        assertEquals(a, preview.cameraPosition.target)
        assertEquals(a, pick(add, preview, LatLng(53.8, 27.45)))
        assertEquals(LatLng(53.8, 27.45), add.mapPlace.currentPosition)
    }
}

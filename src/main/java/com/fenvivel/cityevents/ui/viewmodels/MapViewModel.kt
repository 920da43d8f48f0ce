/*
 * Turns the "events" database node into EventData objects and draws one map marker per event.
 * getEvents subscribes once, and each change rebuilds the whole list, orders it by distance when
 * myLocation is known and publishes it through events. showNearEvents reads that list, clears the
 * map and adds markers whose icons are category drawables rendered to bitmaps. getEvents must have
 * delivered a list before showNearEvents runs.
 */
package com.fenvivel.cityevents.ui.viewmodels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.fenvivel.cityevents.fireserver.Database
import com.fenvivel.cityevents.main.getCategory
import com.fenvivel.cityevents.models.EventData
import com.fenvivel.cityevents.models.EventMarkerInfo
import com.fenvivel.cityevents.models.quickSort
import com.fenvivel.cityevents.ui.helpers.CityEvents

class MapViewModel: MapModel() {

    /**
     * True only when the list last published in events is ordered by distance.
     */
    var isSorted = false

    var eventName = MutableLiveData<String>()
    var eventOrganizer = MutableLiveData<String>()
    var eventVisitors = MutableLiveData<String>()
    var startTime = MutableLiveData<String>()
    var endTime = MutableLiveData<String>()
    var eventShortDescription = MutableLiveData<String>()
    var eventFullDescription = MutableLiveData<String>()
    var eventType = MutableLiveData<Int>()

    var events = MutableLiveData<List<EventData>>()

    fun getEvents(){
        Database.subscribeOnChanges("events"){
            // The "events" node arrives either as a list or as a keyed map
            val list: ArrayList<Map<String, Any>> = when(val temp = it.value) {
                is ArrayList<*> -> temp as ArrayList<Map<String, Any>>
                is Map<*,*> -> {
                    // Keys are dropped and HashMap values come in no fixed order, so only the
                    // distance sort below orders them.
                    val m = temp as java.util.HashMap<String, Map<String, Any>>
                    ArrayList(m.values)
                }
                else -> arrayListOf()
            }
            val ev = mutableListOf<EventData>()

            for (item in list) {
                if (item != null) {
                    val name = item["name"] as String? ?: ""
                    val organizerId = (item["orginizerId"] as? Number)?.toInt() ?: -1
                    // The other fields fall back to -1, -1.0 or an empty string, but type has no
                    // fallback: a missing value, or one not stored as Long, throws.
                    val type = (item["type"] as Long).toInt()
                    val lat = (item["lat"] as? Number)?.toDouble() ?: -1.0
                    val lng = (item["lng"] as? Number)?.toDouble() ?: -1.0
                    val startTime = item["startTime"] as? String ?: ""
                    val endTime = item["endTime"] as? String ?: ""
                    val visitors = (item["visitors"] as? Number)?.toByte() ?: -1
                    val shortDesc = item["eventShortDescription"] as String? ?: ""
                    val fullDesc = item["eventFullDescription"] as String?
                    val imagesId = listOf<Int>()
                    ev.add(
                        EventData(
                            name,
                            organizerId,
                            type,
                            lat,
                            lng,
                            startTime,
                            endTime,
                            visitors,
                            shortDesc,
                            fullDesc,
                            imagesId,
                            0
                        )
                    )
                }
            }
            // Each change carries the whole node, so the fresh list replaces the earlier one and is
            // not in distance order yet.
            if(events.value != null) {
                isSorted = false
            }
        // Without a known location the list is published in arrival order and isSorted is false.
        if(myLocation.value != null){
            // Pairs each event with its distance from the current location, so that quickSort can
            // order by it.
            val map = ev.map { event -> event to event.getDistance(myLocation.value!!) }.toMap()
            // toList is taken before ev.clear(), so the sorted elements survive the emptying of
            // ev.
            ev.quickSort(map).toList().let { ev.clear(); ev.addAll(it) }
            isSorted = true
        }

            events.value = ev
        }
    }

    private fun putMarker(map: GoogleMap?, markerPosition: LatLng, icon: Drawable?, eventMarkerInfo: EventMarkerInfo) {
        // A null map skips the call, and the marker's tag carries the EventMarkerInfo for code
        // that later holds the marker.
        map?.addMarker(
            MarkerOptions()
                .position(markerPosition)
                .icon(getMarkerIconFromDrawable(icon))
        )?.tag = eventMarkerInfo
    }

    private fun getMarkerIconFromDrawable(drawable: Drawable?): BitmapDescriptor {
        val canvas = Canvas()
        // Needs a non-null drawable with a positive intrinsic size, since createBitmap throws on a
        // width or height of zero or less; a 48x48 drawable gives a 48x48 icon.
        val bitmap = Bitmap.createBitmap(
            drawable!!.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        canvas.setBitmap(bitmap)
        // Bounds are set to the whole bitmap, otherwise the drawable draws into whatever bounds it
        // already had.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return        BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun showNearEvents(map: GoogleMap?){
        // events must already hold a list; the earlier markers are removed first.
        map?.clear()
        events.value!!.forEach {
            Log.d("CityEvents","${it.type}")
            // The icon is the image resource of the category for the event's type.
            putMarker(map, LatLng(it.lat, it.lng), ContextCompat.getDrawable(CityEvents.context, getCategory(it.type).imageResource),
                EventMarkerInfo(it,8))
        }
    }
}

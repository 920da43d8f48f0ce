/*
 * Lets the user pick a point on a map and returns it to the caller. A full-size MapView sits in a
 * FrameLayout with a centred marker image over it, so the camera target under that marker is the
 * chosen point, and a card holds the confirm button. Camera moves, the my-location button and
 * location updates all write eventLocation. The button sends its latest value back as the
 * "eventLocation" extra with RESULT_OK and finishes. A caller may pass the same extra to start the
 * camera at that point.
 */
package com.fenvivel.cityevents.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.models.MapHelper
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView

class LocationPiker : FragmentActivity() {

    lateinit var currentMap: MapHelper
    private lateinit var mapView: MapView
    /**
     * Set to the camera target once the map is ready, then by the map listeners; reading it
     * before the map is ready throws.
     */
    lateinit var eventLocation: LatLng

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        frameLayout {
            ankoView({ CardView(it) }, theme = 0) {

                textView {
                    text = "Выбрать это место"
                }.lparams {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    leftMargin = dip(5)
                }

                button("Выбрать") {
                    setOnClickListener {
                        // The LatLng goes back as a Parcelable extra under the same key read at
                        // start, so a result can be passed in again to reopen at that point.
                        setResult(Activity.RESULT_OK, Intent().putExtra("eventLocation", eventLocation))
                        finish()
                    }
                }.lparams {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
            }.lparams(matchParent, wrapContent) {
                horizontalMargin = dip(10)
                topMargin = dip(10)
            }

            mapView = ankoView({ MapView(it) }, theme = 0) {
                // MapView needs its host lifecycle forwarded by hand, starting with onCreate and
                // the saved state.
                onCreate(savedInstanceState)
                getMapAsync {
                    // onResume is forwarded only once the map is ready.
                    onResume()

                    // The picked location follows the camera target or the user's position
                    currentMap = object : MapHelper(it) {
                        override fun cameraMoveListener() {
                            super.cameraMoveListener()
                            eventLocation = it.cameraPosition.target
                        }

                        override fun myLocationButtonClickListener() {
                            super.myLocationButtonClickListener()
                            eventLocation = it.cameraPosition.target
                        }
                    }
                    eventLocation = it.cameraPosition.target

                    currentMap.setOnMyLocationChangeListener {
                        eventLocation = LatLng(it.latitude, it.longitude)
                    }

                    // This runs only when the caller passed a starting point; the value is cast to
                    // LatLng, so any other type here throws.
                    intent.extras?.get("eventLocation")?.let {
                        // Pinning to the user's position is switched off before the camera jumps
                        // to the passed point.
                        currentMap.isPinedToMyLocation = false
                        currentMap.map.moveCamera(CameraUpdateFactory.newLatLngZoom(it as LatLng, 15f))
                    }

                    currentMap.getMyLocation(this@LocationPiker)
                }
            }.lparams(matchParent, matchParent)

            // This image is centred over the map, so it marks the camera target that the camera
            // listener stores.
            imageView() {
                background = ContextCompat.getDrawable(this@LocationPiker, R.drawable.ic_adjust)
            }.lparams {
                gravity = Gravity.CENTER
            }


        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume is forwarded once the map is ready.
        if (::currentMap.isInitialized) mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        if (::currentMap.isInitialized) currentMap.removeLocationUpdates(this)
        mapView.onDestroy()
        super.onDestroy()
    }
}

/*
 * Builds a 200dp map preview with a centred marker image drawn over it. The camera follows
 * currentPosition at zoom 15, both before and after the map becomes ready. Gestures are turned
 * off, and a tap on the map opens LocationPiker for a result with request code 1, passing the
 * current position.
 */
package com.fenvivel.cityevents.ui.components

import android.app.Activity
import android.content.pm.PackageManager
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.app.ActivityCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.helpers.LayoutHelper
import com.fenvivel.cityevents.ui.main.LocationPiker

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class MapPlace(val activity: Activity) : AnkoComponent<Activity> {
    var currentPosition: LatLng? = null
        set(value) {
            // A null assignment is ignored and the last position is kept. The camera moves only
            // once the map exists.
            if (value != null) {
                field = value
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(value, 15f))
            }
        }

    private var map: GoogleMap? = null
    private lateinit var imageView: ImageView
    var imageResource = R.drawable.ic_adjust
        set(value) {
            field = value
            imageView.imageResource = value
        }

    override fun createView(ui: AnkoContext<Activity>) = with(ui) {
        ankoView({ MapView(it) }, theme = 0) {
            // MapView needs its lifecycle forwarded by hand. onResume is only called here after
            // the map is ready.
            onCreate(null)
            getMapAsync {
                map = it
                // A position set before the map was ready is applied now through the setter; only
                // without one does the account location take its place.
                if (currentPosition != null) {
                    currentPosition = currentPosition
                } else if (User.myAccount.value != null && User.myAccount.value?.location != null) {
                    currentPosition = LatLng(User.myAccount.value!!.location!!.latitude, User.myAccount.value!!.location!!.longitude)
                }
                // The my-location layer is turned on only when both fine and coarse location are
                // granted.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    it.isMyLocationEnabled = true
                }
                onResume()
                isClickable = false
                // Pan and zoom are disabled, so the map stays fixed on currentPosition.
                it.uiSettings.setAllGesturesEnabled(false)
                it.uiSettings.isMyLocationButtonEnabled = false
                it.setOnMapClickListener {
                    // "eventLocation" may carry null if no position has been set and the account
                    // has no location.
                    activity.startActivityForResult(intentFor<LocationPiker>("eventLocation" to currentPosition), 1)
                }
            }

            imageView = imageView {
                layoutParams = LayoutHelper.createFrame(wrapContent, wrapContent, Gravity.CENTER)
                setImageResource(R.drawable.ic_adjust)
            }
            horizontalPadding = dip(5)
            layoutParams = FrameLayout.LayoutParams(matchParent, dip(200))
        }
    }
}

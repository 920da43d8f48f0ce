// Stand-in for Google Maps' GoogleMap: keeps camera, settings, markers and listeners; the host acts as the touch screen.
package com.google.android.gms.maps

import android.location.Location
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    private var minZoom = 2f
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    val markers = mutableListOf<Marker>()

    private var cameraMoveStartedListener: OnCameraMoveStartedListener? = null
    private var cameraMoveListener: OnCameraMoveListener? = null
    /**
     * Never called in this stub; a real map calls it when the my-location button is tapped.
     */
    private var myLocationButtonClickListener: OnMyLocationButtonClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var myLocationClickListener: OnMyLocationClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    // As on a real map, every camera change, by code or by a gesture, reaches both camera listeners; the first learns which.
    fun moveCamera(update: CameraUpdate) = move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)

    private fun move(update: CameraUpdate, reason: Int) {
        cameraMoveStartedListener?.onCameraMoveStarted(reason)
        cameraPosition = CameraPosition(update.target, maxOf(update.zoom, minZoom))
        cameraMoveListener?.onCameraMove()
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
        moveCamera(CameraUpdate(cameraPosition.target, cameraPosition.zoom))
    }

    /**
     * A missing position gives a NullPointerException here, while Google Maps throws
     * IllegalArgumentException.
     */
    fun addMarker(options: MarkerOptions) = Marker(options.position!!, options.icon).also { markers.add(it) }

    fun clear() = markers.clear()

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener) { cameraMoveStartedListener = listener }
    fun setOnCameraMoveListener(listener: OnCameraMoveListener) { cameraMoveListener = listener }
    fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener) { myLocationButtonClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener) { mapClickListener = listener }
    fun setOnMyLocationClickListener(listener: OnMyLocationClickListener) { myLocationClickListener = listener }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener) { markerClickListener = listener }

    // The host's touch screen: a drag that moves the camera (ignored while gestures are off), a marker tap, a map tap.
    fun dragCameraTo(target: LatLng, zoom: Float = cameraPosition.zoom) {
        if (!uiSettings.gesturesEnabled) return
        move(CameraUpdate(target, zoom), OnCameraMoveStartedListener.REASON_GESTURE)
    }

    /**
     * With no listener nothing happens here, while a real map centres on the marker and opens its
     * info window.
     */
    fun tapMarker(marker: Marker) = markerClickListener?.onMarkerClick(marker) ?: false

    fun tapMap(point: LatLng) { mapClickListener?.onMapClick(point) }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }
    fun interface OnCameraMoveListener { fun onCameraMove() }
    fun interface OnMyLocationButtonClickListener { fun onMyLocationButtonClick(): Boolean }
    fun interface OnMapClickListener { fun onMapClick(point: LatLng) }
    fun interface OnMyLocationClickListener { fun onMyLocationClick(location: Location) }
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
}

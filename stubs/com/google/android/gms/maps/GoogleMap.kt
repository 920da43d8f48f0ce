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

    private var cameraMoveListener: OnCameraMoveListener? = null
    private var myLocationButtonClickListener: OnMyLocationButtonClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var myLocationClickListener: OnMyLocationClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    // As on a real map, every camera change, by code or by a gesture, reaches the camera-move listener.
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, maxOf(update.zoom, minZoom))
        cameraMoveListener?.onCameraMove()
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
        moveCamera(CameraUpdate(cameraPosition.target, cameraPosition.zoom))
    }

    fun addMarker(options: MarkerOptions) = Marker(options.position!!, options.icon).also { markers.add(it) }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener) { cameraMoveListener = listener }
    fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener) { myLocationButtonClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener) { mapClickListener = listener }
    fun setOnMyLocationClickListener(listener: OnMyLocationClickListener) { myLocationClickListener = listener }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener) { markerClickListener = listener }

    // The host's touch screen: a drag that moves the camera (ignored while gestures are off), a marker tap, a map tap.
    fun dragCameraTo(target: LatLng, zoom: Float = cameraPosition.zoom) {
        if (!uiSettings.gesturesEnabled) return
        moveCamera(CameraUpdate(target, zoom))
    }

    fun tapMarker(marker: Marker) = markerClickListener?.onMarkerClick(marker) ?: false

    fun tapMap(point: LatLng) { mapClickListener?.onMapClick(point) }

    fun interface OnCameraMoveListener { fun onCameraMove() }
    fun interface OnMyLocationButtonClickListener { fun onMyLocationButtonClick(): Boolean }
    fun interface OnMapClickListener { fun onMapClick(point: LatLng) }
    fun interface OnMyLocationClickListener { fun onMyLocationClick(location: Location) }
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
}

// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model

/**
 * Keeps only a position and an icon, unlike Google Maps' MarkerOptions, which also takes a title,
 * snippet and more.
 */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}

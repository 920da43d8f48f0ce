// Stand-in for Google Maps' CameraUpdate: a target and a zoom.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate(val target: LatLng, val zoom: Float)

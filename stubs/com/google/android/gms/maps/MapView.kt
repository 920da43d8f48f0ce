// Stand-in for Google Maps' MapView: a plain FrameLayout holding one GoogleMap, no tiles drawn.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class MapView(context: Context) : FrameLayout(context) {
    private val map = GoogleMap()

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

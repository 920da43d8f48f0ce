// Stand-in for Google Maps' UiSettings: only keeps the flags.
package com.google.android.gms.maps

class UiSettings {
    var gesturesEnabled = true
        private set
    var isMyLocationButtonEnabled = true
    var isCompassEnabled = true

    fun setAllGesturesEnabled(enabled: Boolean) { gesturesEnabled = enabled }
}

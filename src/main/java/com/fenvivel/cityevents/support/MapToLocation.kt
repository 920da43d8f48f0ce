package com.fenvivel.cityevents.support

import android.location.Location

// конвер карты в локацию
fun HashMap<String, Any>.toLocation() : Location {
    val loc = Location(this["provider"] as String? ?: "")
    // Altitude must be stored as a Long; a Double here throws ClassCastException.
    loc.altitude = (this["altitude"] as Long).toDouble()
    loc.latitude = this["latitude"] as Double
    loc.longitude = this["longitude"] as Double
    return loc
}

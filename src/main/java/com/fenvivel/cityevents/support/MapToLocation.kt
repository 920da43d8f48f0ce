package com.fenvivel.cityevents.support

import android.location.Location

// конвер карты в локацию
fun HashMap<String, Any>.toLocation() : Location {
    val loc = Location(this["provider"] as String? ?: "")
    // The database gives whole numbers as Long and others as Double.
    loc.altitude = (this["altitude"] as Number).toDouble()
    loc.latitude = (this["latitude"] as Number).toDouble()
    loc.longitude = (this["longitude"] as Number).toDouble()
    return loc
}

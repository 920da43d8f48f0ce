// Stand-in for Play services' LocationCallback.
package com.google.android.gms.location

open class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}

    open fun onLocationAvailability(availability: LocationAvailability?) {}
}

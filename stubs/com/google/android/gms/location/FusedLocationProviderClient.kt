// Stand-in for Play services' FusedLocationProviderClient: listens to the platform GPS and network providers.
package com.google.android.gms.location

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

class FusedLocationProviderClient(private val context: Context) {
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The same callback keeps its listener, so a repeated request replaces the earlier one.
        val listener = listeners.getOrPut(callback) { LocationListener { callback.onLocationResult(LocationResult(it)) } }
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (provider !in manager.allProviders) continue
            try {
                manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper)
            } catch (e: SecurityException) {
            }
        }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }

    companion object {
        private val listeners = HashMap<LocationCallback, LocationListener>()
    }
}

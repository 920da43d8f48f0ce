/*
 * Tracks device location for map screens. getMyLocation checks fine and coarse permission; if
 * either is missing it asks the activity or fragment and returns without starting updates, so it
 * must be called again once permission is granted. Otherwise it turns on the map's my-location
 * layer and registers fused location updates that write into myLocation. Only one callback is
 * kept, and it is unregistered before re-registering and in onCleared.
 */
package com.fenvivel.cityevents.ui.viewmodels

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.fenvivel.cityevents.models.MapHelper
import com.fenvivel.cityevents.ui.helpers.CityEvents

open class MapModel : ViewModel(){
    var myLocation = MutableLiveData<Location>()
    var isPinnedToMyLocation = true
    /**
     * Holds the current callback so a later call or onCleared can unregister exactly these
     * updates.
     */
    private var locationCallback: LocationCallback? = null

    fun getMyLocation(googleMap: GoogleMap?, activity: Activity, fragment: Fragment? = null) {
        if (!this.checkGeoPermission(activity)){
            // The fragment variant delivers the permission result to the fragment rather than the
            // activity.
            if (fragment == null)
                requestGeoPermission(activity)
            else
                requestGeoPermission(fragment)
            return
        }
        googleMap?.isMyLocationEnabled = true
        val locationRequest = LocationRequest().apply {
            // Updates are preferred every 10000 ms but accepted as often as every 1000 ms when
            // other requests produce them faster.
            interval = 10000 //10 sec
            fastestInterval = 1000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        // Callbacks run on the calling thread's looper. Calling from the main thread lets
        // onLocationResult set value directly. A repeated call replaces the earlier updates.
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(it) }
        LocationServices.getFusedLocationProviderClient(activity).requestLocationUpdates(
            locationRequest,
            object : LocationCallback(){
                override fun onLocationResult(locationResult: LocationResult?) {
                    Log.d("FENVIVEL_DEBUG", "getMyLocation")
                    // The !! throws if a null result is delivered.
                    myLocation.value = locationResult!!.lastLocation
                }
            }.also { locationCallback = it },
            Looper.myLooper()
        )
    }

    override fun onCleared() {
        // Removing updates needs only a context for the client; the stored callback identifies
        // which updates stop.
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(CityEvents.context).removeLocationUpdates(it) }
    }

    private fun requestGeoPermission(activity: Activity) {
        // Both overloads use MapHelper.REQUEST_CODE, so result handlers should match on it.
        ActivityCompat.requestPermissions(activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            MapHelper.REQUEST_CODE)
    }

    private fun requestGeoPermission(fragment: Fragment) {
        fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            MapHelper.REQUEST_CODE)
    }

    fun checkGeoPermission(context: Context) : Boolean{
        // Both permissions must be granted, so granting only coarse location makes this false and
        // getMyLocation asks again.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

}

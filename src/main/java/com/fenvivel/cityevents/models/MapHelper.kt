/*
 * Wraps a GoogleMap so the camera follows the device's location until the user drags the map, and
 * passes each new location fix to a listener. The init block hooks camera and my-location-button
 * events: a camera move that a gesture started clears isPinedToMyLocation, and the button sets it
 * again and recenters on the last fix. getMyLocation checks both location permissions, and if one
 * is missing it requests them and returns. Once permission is granted, it turns on the map's
 * location layer and subscribes to fused location updates. Each update moves the camera while
 * pinned, calls the listener and then stores myLocation.
 */
package com.fenvivel.cityevents.models

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

open class MapHelper(val map:GoogleMap) {

    /**
     * The default listener does nothing, so fixes that arrive before setOnMyLocationChangeListener
     * reach no one.
     */
    private var onMyLocationChangedListener:(Location)->Unit = {}
    /**
     * Holds the callback of the current subscription so that a later getMyLocation or
     * removeLocationUpdates can cancel it, and stays null until a subscription is made.
     */
    private var locationCallback: LocationCallback? = null
    private var isMovedByUser = false

    lateinit var myLocation: Location
    /**
     * Starts true so the first fix centers the map.
     */
    var isPinedToMyLocation = true

    init {
        // Only a move that a gesture starts is the user's; the camera's own follow moves are not.
        map.setOnCameraMoveStartedListener { isMovedByUser = it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE }
        map.setOnCameraMoveListener { cameraMoveListener() }
        map.setOnMyLocationButtonClickListener { myLocationButtonClickListener(); true }
    }

    /**
     * Runs for each frame of a camera move, and the moveCamera calls in this class don't count as
     * gestures, so they never unpin.
     */
    open fun cameraMoveListener(){
        if (isMovedByUser) isPinedToMyLocation = false
    }

    open fun myLocationButtonClickListener(){
        isPinedToMyLocation = true
        // Without a fix yet, the camera follows the first location update instead
        if (!::myLocation.isInitialized) return
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(myLocation.latitude,myLocation.longitude),15f))
    }

    fun onRequestPermission(){}

    fun getMyLocation(activity: Activity, fragment: Fragment? = null){

        if(!checkGeoPermission(activity))
        {
                // A request made through the fragment sends the result to that fragment rather
                // than to the activity.
                if (fragment == null)
                    requestGeoPermission(activity)
                else
                    requestGeoPermission(fragment)
            // No subscription is made here, so updates start only when getMyLocation is called
            // again after permission is granted.
            return
        }

        Log.d("APP_DEBUG","getMyLocation")

        // Enabling the location layer needs the permission, so it comes after the check.
        map.isMyLocationEnabled = true

        val locationRequest = LocationRequest()
        // Asks for an update every 10 s, takes one as often as every 1 s, and uses high accuracy.
        locationRequest.setInterval(10000).setFastestInterval(1000).priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val locationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
        // A repeated call replaces the earlier updates instead of adding to them.
        locationCallback?.let { locationProviderClient.removeLocationUpdates(it) }
        locationProviderClient.requestLocationUpdates(locationRequest, object : LocationCallback(){

            override fun onLocationResult(locationResult: LocationResult?) {
                val result = locationResult!!.lastLocation
                if (isPinedToMyLocation)
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(result.latitude,result.longitude),15f))
                // The listener runs before myLocation is set, so during the call myLocation still
                // holds the previous fix, or is uninitialized on the first update.
                onMyLocationChangedListener(result)
                myLocation = result
            }
            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
            }
        }.also { locationCallback = it },Looper.myLooper())
    }

    fun removeLocationUpdates(activity: Activity){
        // locationCallback is left set, so a later getMyLocation removes it once more before
        // subscribing.
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(it) }
    }

    fun setOnMyLocationChangeListener(onMyLocationChangedListener:(Location)->Unit)
    {
        this.onMyLocationChangedListener = onMyLocationChangedListener
    }

    private fun checkGeoPermission(context: Context):Boolean{
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun requestGeoPermission(fragment: Fragment){
        fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_CODE
        )
    }

    private fun requestGeoPermission(activity: Activity){
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_CODE
        )
    }

    companion object{
        /**
         * Both permission requests pass this code, so a result handler can match it.
         */
        const val REQUEST_CODE = 1
    }
}

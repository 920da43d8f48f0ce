package com.fenvivel.cityevents.main

import com.fenvivel.cityevents.models.Category
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.adapters.CategoryAdapter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * The category of an event type: types are positions in CategoryAdapter's list.
 */
fun getCategory(type: Int): Category = CategoryAdapter().getItem(type)

/**
 * Moves the camera to the user's last known position; without one the camera stays.
 */
fun goToMyLocation(map: GoogleMap) {
    val location = User.myAccount.value?.location ?: return
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 15f))
}

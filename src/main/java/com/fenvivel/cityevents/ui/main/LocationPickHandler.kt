/*
 * Starts LocationPiker with the map's current position under "eventLocation", using request code 1
 * for the result.
 */
package com.fenvivel.cityevents.ui.main

import android.content.Intent
import android.view.View

class LocationPickHandler(private val activity: AddEventActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        val i = Intent(activity, LocationPiker::class.java)
        i.putExtra("eventLocation",activity.mapPlace.currentPosition)
        activity.startActivityForResult(i, 1)
    }
}

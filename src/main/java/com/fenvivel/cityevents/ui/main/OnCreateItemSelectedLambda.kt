/*
 * Handles the category spinner. The selected position becomes the activity's category, stored as a
 * Byte, and the map marker switches to that category's image.
 */
package com.fenvivel.cityevents.ui.main

import com.fenvivel.cityevents.main.getCategory
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk25.coroutines.__AdapterView_OnItemSelectedListener

internal class OnCreateItemSelectedLambda(private val activity: AddEventActivity)
    : Function1<__AdapterView_OnItemSelectedListener, Unit> {
    override fun invoke(listener: __AdapterView_OnItemSelectedListener) {
        listener.onItemSelected { _, _, position, _ ->
            activity.category = position.toByte()
            // getCategory maps the same position to its category, whose imageResource is drawn.
            activity.mapPlace.imageResource = getCategory(position).imageResource
        }
    }
}

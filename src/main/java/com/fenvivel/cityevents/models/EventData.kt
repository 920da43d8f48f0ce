/*
 * Mutable record of one event: organizer, type, coordinates, time strings, descriptions and image
 * ids. It can also measure how far the event lies from a given position.
 */
package com.fenvivel.cityevents.models

import android.location.Location

data class EventData(
    var name: String,
    var organizerId: Int, // ID организатора
    var type: Int,
    var lat: Double, // Широта
    var lng: Double, // Долгота
    var startDateTime: String,
    var endDateTime: String,
    var visitors: Byte = 0, // количество посетителей
    var shortDescription: String?,
    var fullDescription: String?,
    var imagesId: List<Int>, // id изображений
    var priority: Byte // Приоритет
) {
    /**
     * Builds a temporary Location from lat and lng, then returns Location.distanceTo from
     * myLocation in metres.
     */
    fun getDistance(myLocation: Location): Float{
        val locationDestination = Location("EventLocation")
        locationDestination.latitude = lat
        locationDestination.longitude = lng
        return myLocation.distanceTo(locationDestination)
    }
}

/*
 * Helpers that turn a String into an Editable and order events by a float looked up per event.
 */
package com.fenvivel.cityevents.models

import android.text.Editable

fun String.toEditable(): Editable {
    return Editable.Factory.getInstance().newEditable(this)
}

/**
 * Sorts ascending by map value, putting ties before the pivot; any event missing from map throws.
 * Values 5, 2, 8 come out as 2, 5, 8.
 */
fun List<EventData>.quickSort(map: Map<EventData, Float>): List<EventData> {
    if (size < 2) return this
    val pivot = first()
    val (lesser, greater) = drop(1).partition { map[it]!! <= map[pivot]!! }
    return lesser.quickSort(map) + pivot + greater.quickSort(map)
}

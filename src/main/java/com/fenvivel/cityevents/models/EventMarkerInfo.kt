/*
 * Pairs an event with a separate Int priority, compared by value.
 */
package com.fenvivel.cityevents.models

data class EventMarkerInfo(val event: EventData, val priority: Int)

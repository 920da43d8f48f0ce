/*
 * Immutable pair of an image resource id and a name, compared by value.
 */
package com.fenvivel.cityevents.models

data class Category(
    val imageResource: Int,
    val name: String
)

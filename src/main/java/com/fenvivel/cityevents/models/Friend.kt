/*
 * Contact record keyed by uid; photoFile sits outside the constructor, so equals, hashCode and
 * copy ignore it.
 */
package com.fenvivel.cityevents.models

import java.io.File

data class Friend(
    val uid: String,
    var name: String,
    var surname: String,
    var photo: String? = null,
    var city: String? = null,
    var phoneNumber: String,
    var lastEvent: String? = null
) {
    var photoFile: File? = null
}

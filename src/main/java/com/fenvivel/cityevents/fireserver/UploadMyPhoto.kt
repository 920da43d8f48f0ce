/*
 * Uploads the chosen image under images/, named by the current user's myUID.
 */
package com.fenvivel.cityevents.fireserver

import android.net.Uri
import com.fenvivel.cityevents.models.user.User

fun uploadMyPhoto(uri: Uri) {
    return Storage.uploadFile(uri, User.myUID)
}

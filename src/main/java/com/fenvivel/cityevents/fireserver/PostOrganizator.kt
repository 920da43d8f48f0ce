/*
 * Serializes the organizer JSON and hands it to PostJSON for functionsUrl's createNewOrganizer
 * endpoint; both callbacks default to no-ops.
 */
package com.fenvivel.cityevents.fireserver

import org.json.JSONObject

fun postOrganizator(organizatorJSON : JSONObject,
               onSuccess : (String)-> Unit = {},
               onFail: (Exception) -> Unit = {}
               ) {
    PostJSON(onSuccess, onFail)
        .execute("$functionsUrl/createNewOrganizer", organizatorJSON.toString())
}

/*
 * Posts an event as JSON to the createNewEvent cloud function in the background; both callbacks
 * default to doing nothing.
 */
package com.fenvivel.cityevents.fireserver

import org.json.JSONObject

fun postEvent(eventJSON: JSONObject,
              onSuccess: (String) -> Unit = {},
              onFail: (Exception) -> Unit = {}){
    val url = "$functionsUrl/createNewEvent"
    val json = eventJSON.toString()
    PostJSON(onSuccess, onFail).execute(url,json)

}

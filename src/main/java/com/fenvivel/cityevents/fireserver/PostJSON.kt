/*
 * Holds the cloud functions base address and an AsyncTask that POSTs one JSON string. Callers pass
 * the URL, then the body, to execute. The outcome reaches onSuccess or onFail on the background
 * thread, not the UI thread.
 */
package com.fenvivel.cityevents.fireserver

import android.annotation.SuppressLint
import android.os.AsyncTask
import java.io.BufferedOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The cloud functions' address; the system property "cityevents.functions" points it at another host.
 */
val functionsUrl: String
    get() = System.getProperty("cityevents.functions") ?: "https://functions.sample-project.example"

@SuppressLint("StaticFieldLeak")
class PostJSON(val onSuccess: (String) -> Unit, val onFail: (Exception) -> Unit) : AsyncTask<String, String, String>() {
    override fun doInBackground(vararg parameters: String?): String {
        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(parameters[0])
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            urlConnection.doOutput = true
            // A chunk size of 0 selects the default, so the body length need not be known in
            // advance.
            urlConnection.setChunkedStreamingMode(0)
            urlConnection.setRequestProperty("Content-Type", "application/json")
            val jsonParam = parameters[1]
            val out = BufferedOutputStream(urlConnection.getOutputStream())
            out.write(jsonParam?.toByteArray())
            out.flush()
            // Reading responseMessage completes the request and waits for the reply. Any HTTP
            // status lands here, including error codes, because only exceptions go to onFail.
            onSuccess(urlConnection.responseMessage)
        } catch (ex: Exception) {
            // Catches exceptions from URL parsing, I/O, and from onSuccess itself.
            onFail(ex)
        } finally {
            urlConnection?.disconnect()
        }
        return " "
    }
}

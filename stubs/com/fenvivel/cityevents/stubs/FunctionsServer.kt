// Stand-in for the cloud functions createNewEvent, createNewOrganizer and createNewUser: a loopback HTTP server writing into the database replacement.
package com.fenvivel.cityevents.stubs

import android.os.Handler
import android.os.Looper
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

class FunctionsServer(private val port: Int = 0) {
    private var server: HttpServer? = null

    /** Returns the base URL, http://127.0.0.1:PORT. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/createNewEvent") { exchange ->
            answer(exchange) { json -> append("events", plain(json).filterKeys { it in EVENT_FIELDS }) }
        }
        server.createContext("/createNewOrganizer") { exchange ->
            answer(exchange) { json -> append("organizers", plain(json)) }
        }
        server.createContext("/createNewUser") { exchange ->
            answer(exchange) { json ->
                val uid = json.getString("uid")
                onMain { database.getReference("users/$uid").setValue(plain(json) - "uid") }
            }
        }
        server.start()
        this.server = server
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** 200 OK once the posted JSON is handed to write, 400 when it is not JSON or lacks a field write needs. */
    private fun answer(exchange: HttpExchange, write: (JSONObject) -> Unit) {
        val code = try {
            write(JSONObject(exchange.requestBody.bufferedReader().readText()))
            200
        } catch (e: Exception) {
            400
        }
        exchange.sendResponseHeaders(code, -1)
        exchange.close()
    }

    /** Writes value at the list's next index: one past the highest numbered key. */
    private fun append(list: String, value: Any) = onMain {
        database.getReference(list).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val next = when (val items = snapshot.value) {
                    is List<*> -> items.size
                    is Map<*, *> -> items.keys.mapNotNull { it.toString().toIntOrNull() }.maxOrNull()?.plus(1) ?: 0
                    else -> 0
                }
                database.getReference("$list/$next").setValue(value)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** JSON objects as maps and arrays as lists, for the database to shape. */
    private fun plain(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith { plain(json.get(it)) }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> plain(value)
        is JSONArray -> List(value.length()) { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    private val database get() = FirebaseDatabase.getInstance()

    companion object {
        /** What AddEventActivity posts and MapViewModel reads back. */
        private val EVENT_FIELDS = setOf("name", "type", "lat", "lng", "startTime", "endTime", "visitors",
            "eventShortDescription", "eventFullDescription")
    }
}

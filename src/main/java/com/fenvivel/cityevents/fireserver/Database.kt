/*
 * Wraps one FirebaseDatabase instance, with disk persistence, behind string paths. It offers
 * fire-and-forget writes, one-shot reads and live subscriptions. Reads and subscriptions hand the
 * raw DataSnapshot to the caller's lambda.
 */
package com.fenvivel.cityevents.fireserver

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Database for real time networking work
 */
object Database {
    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()

    init {
        // Firebase demands this before any other use of the instance; putting it in init makes it
        // run on the object's first access.
        database.setPersistenceEnabled(true)
    }


    fun writeValue(path: String,value: Any){
        Log.d("FireBase","Database: $database")
        Log.d("FireBase","path: $path")
        Log.d("FireBase","value: $value")
        // No completion listener is attached, so callers get no signal of success or failure.
        database
                .getReference(path)
                .setValue(value)
    }

    /**
     * The event lambda runs at most once; if the read is cancelled, it is never called and only a
     * log line appears.
     */
    fun readValue(path: String,  event: (dataSnapshot: DataSnapshot)->Unit) {
        database
                .getReference(path)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        event(dataSnapshot)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.d("APP_DEBUG", "cancel")
                    }
                })
    }

    /**
     * Calls event with the current value, then again on every change; the listener is never
     * removed.
     */
    fun subscribeOnChanges(pathWithKey: String,
                           event: (dataSnapshot: DataSnapshot)->Unit){
        database
                .getReference(pathWithKey)
                .addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        Log.d("APP_DEBUG", "cancel")
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        event(dataSnapshot)
                    }
                })

    }
}

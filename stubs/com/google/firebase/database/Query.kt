// Stand-in for the Firebase Realtime Database's Query: listens to the value at a path of the in-process tree.
package com.google.firebase.database

import com.google.firebase.database.obfuscated.SyncTree

open class Query internal constructor(internal val sync: SyncTree, internal val path: List<String>) {
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        sync.addListener(path, listener, true)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        sync.addListener(path, listener, false)
        return listener
    }
}

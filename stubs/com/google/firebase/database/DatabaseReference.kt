// Stand-in for the Firebase Realtime Database's DatabaseReference: writes at a path of the in-process tree.
package com.google.firebase.database

import com.google.firebase.database.obfuscated.SyncTree

class DatabaseReference internal constructor(sync: SyncTree, path: List<String>) : Query(sync, path) {
    /** null deletes the path. */
    fun setValue(value: Any?) {
        sync.write(path, mapOf("" to value))
    }

    /** Each key is a path below this one. */
    fun updateChildren(update: Map<String, Any?>) {
        sync.write(path, update)
    }
}

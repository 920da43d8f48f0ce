// Stand-in for the Firebase Realtime Database: one in-process tree for the whole process.
package com.google.firebase.database

import com.google.firebase.database.obfuscated.SyncTree

class FirebaseDatabase private constructor() {
    private val sync = SyncTree()

    /** The tree lives as long as the process either way. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    fun getReference(path: String) = DatabaseReference(sync, path.split('/').filter { it.isNotEmpty() })

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

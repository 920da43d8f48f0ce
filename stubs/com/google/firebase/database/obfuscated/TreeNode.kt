// Stand-in for the Firebase Realtime Database's internals: a listener's place in the sync tree.
package com.google.firebase.database.obfuscated

/** PENDING in state marks a listener still waiting for its first value. */
class TreeNode(@JvmField val path: List<String>, @JvmField var state: Int) {
    companion object {
        const val PENDING = 8
    }
}

// Stand-in for the Firebase Realtime Database's internals: the listeners registered at each node.
package com.google.firebase.database.obfuscated

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ValueEventListener

class ListenerContainer {
    private val listeners = HashMap<TreeNode, ValueEventListener>()

    fun add(node: TreeNode, listener: ValueEventListener) {
        listeners[node] = listener
    }

    fun remove(node: TreeNode) {
        listeners.remove(node)
    }

    /** The calls that hand snapshot to the node's listener. */
    fun eventsFor(node: TreeNode, snapshot: Snapshot): List<Runnable> {
        val listener = listeners[node] ?: return emptyList()
        return listOf(Runnable { listener.onDataChange(DataSnapshot(snapshot.value)) })
    }
}

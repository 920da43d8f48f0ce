// Stand-in for the Firebase Realtime Database's internals: keeps the data and the listeners in step, calling them on the main looper.
package com.google.firebase.database.obfuscated

import android.os.Handler
import android.os.Looper
import com.google.firebase.database.ValueEventListener

class SyncTree {
    @JvmField
    val listenerContainer = ListenerContainer()
    private val data = SnapshotTree()
    private val nodes = ArrayList<TreeNode>()

    /** A one-shot listener gets the value once, through a ResultCollector that drops its node; others get it now and after each change. */
    fun addListener(path: List<String>, listener: ValueEventListener, oneShot: Boolean) {
        val node = TreeNode(path, TreeNode.PENDING)
        nodes.add(node)
        listenerContainer.add(node, listener)
        post {
            val events = ArrayList<Runnable>()
            if (oneShot) {
                data.read(node, ResultCollector(this, events))
            } else {
                events.addAll(listenerContainer.eventsFor(node, data.snapshot(path)))
                resolveNode(node, TreeNode.PENDING.inv())
            }
            events.forEach { it.run() }
        }
    }

    /**
     * Writes each value at path plus its key ("" for path itself), then tells the listeners whose value changed;
     * listeners still waiting for their first value read it when it is delivered.
     */
    fun write(path: List<String>, values: Map<String, Any?>) {
        val watched = nodes.filter { it.state and TreeNode.PENDING == 0 && related(it.path, path) }
        val before = watched.map { data.snapshot(it.path).value }
        for ((key, value) in values) {
            data.set(path + key.split('/').filter { it.isNotEmpty() }, value)
        }
        val events = ArrayList<Runnable>()
        watched.forEachIndexed { i, node ->
            val snapshot = data.snapshot(node.path)
            if (snapshot.value != before[i]) events.addAll(listenerContainer.eventsFor(node, snapshot))
        }
        if (events.isNotEmpty()) post { events.forEach { it.run() } }
    }

    /** Keeps only the state bits in mask. */
    fun resolveNode(node: TreeNode, mask: Int): TreeNode {
        node.state = node.state and mask
        return node
    }

    fun removeNode(node: TreeNode): Boolean {
        listenerContainer.remove(node)
        return nodes.remove(node)
    }

    /** True when one path is at, under or above the other. */
    private fun related(a: List<String>, b: List<String>): Boolean {
        val n = minOf(a.size, b.size)
        return a.subList(0, n) == b.subList(0, n)
    }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

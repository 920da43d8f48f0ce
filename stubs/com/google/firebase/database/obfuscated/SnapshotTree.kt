// Stand-in for the Firebase Realtime Database's internals: the one data tree, stored as maps of maps and leaves.
package com.google.firebase.database.obfuscated

import java.lang.reflect.Modifier

class SnapshotTree {
    fun interface ResultListener {
        fun onResult(node: TreeNode, snapshot: Snapshot)
    }

    /** Inner nodes are HashMap<String, Any>, leaves Long, Double, String or Boolean; nothing empty is kept. */
    private var root: Any? = null

    fun read(node: TreeNode, listener: ResultListener) {
        listener.onResult(node, snapshot(node.path))
    }

    fun snapshot(path: List<String>): Snapshot {
        var at = root
        for (key in path) at = (at as? Map<*, *>)?.get(key) ?: return Snapshot(null)
        return Snapshot(shape(at))
    }

    /** A null value, or one that holds nothing, deletes the path. */
    fun set(path: List<String>, value: Any?) {
        root = put(root, path, normalise(value))
    }

    private fun put(at: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = HashMap<String, Any>()
        (at as? Map<*, *>)?.forEach { (k, v) -> map[k as String] = v!! }
        val child = put(map[path[0]], path.subList(1, path.size), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.takeIf { it.isNotEmpty() }
    }

    /** Refuses data nested deeper than 32 levels, so an object cycle fails instead of never ending. */
    private fun normalise(value: Any?, depth: Int = 0): Any? {
        require(depth <= 32) { "Data nested deeper than 32 levels" }
        return when (value) {
            null, is String, is Boolean, is Long -> value
            is Double, is Float -> value.toDouble().let { if (it == Math.rint(it) && Math.abs(it) < 9.2e18) it.toLong() else it }
            is Number -> value.toLong()
            is Map<*, *> -> children(value.entries.associate { it.key.toString() to it.value }, depth)
            is Iterable<*> -> children(value.withIndex().associate { it.index.toString() to it.value }, depth)
            else -> children(properties(value), depth)
        }
    }

    private fun children(values: Map<String, Any?>, depth: Int): HashMap<String, Any>? {
        val map = HashMap<String, Any>()
        for ((key, value) in values) normalise(value, depth + 1)?.let { map[key] = it }
        return map.takeIf { it.isNotEmpty() }
    }

    /** An object's public getters (getX, or isX for a boolean) by property name. */
    private fun properties(bean: Any): Map<String, Any?> = bean.javaClass.methods
        .filter { m ->
            m.parameterCount == 0 && !Modifier.isStatic(m.modifiers) && m.declaringClass != Any::class.java &&
                (m.name.length > 3 && m.name.startsWith("get") ||
                    m.name.length > 2 && m.name.startsWith("is") && m.returnType == Boolean::class.javaPrimitiveType)
        }
        .associate { m ->
            m.name.substring(if (m.name.startsWith("is")) 2 else 3).replaceFirstChar { it.lowercase() } to
                runCatching { m.invoke(bean) }.getOrNull()
        }

    /** Maps whose keys are the indexes 0..n (more than half of them present) become ArrayLists with nulls in the gaps. */
    private fun shape(value: Any?): Any? {
        if (value !is Map<*, *>) return value
        val children = HashMap<String, Any?>()
        value.forEach { (k, v) -> children[k as String] = shape(v) }
        val indexes = children.keys.map { key -> key.toIntOrNull()?.takeIf { it >= 0 && it.toString() == key } }
        if (indexes.any { it == null }) return children
        val size = indexes.maxOf { it!! } + 1
        if (size > 2 * children.size) return children
        return ArrayList<Any?>(List(size) { children[it.toString()] })
    }
}

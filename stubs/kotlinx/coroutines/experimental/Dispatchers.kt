// Stand-in for the experimental coroutines' Dispatchers: the receiver DispatchersKt.kt hangs IO on.
package kotlinx.coroutines.experimental

object Dispatchers

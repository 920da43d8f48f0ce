// Stand-in for the experimental coroutines' CoroutineDispatcher: the served kotlinx-coroutines one.
package kotlinx.coroutines.experimental

typealias CoroutineDispatcher = kotlinx.coroutines.CoroutineDispatcher

// Stand-in for the experimental coroutines' DefaultScheduler: its IO is the served kotlinx-coroutines Dispatchers.IO.
package kotlinx.coroutines.experimental.scheduling

import kotlinx.coroutines.experimental.CoroutineDispatcher

object DefaultScheduler {
    val IO: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}

/*
 * Exposes the I/O coroutine dispatcher from DefaultScheduler and the property name that sets its
 * parallelism.
 */
package kotlinx.coroutines.experimental

import kotlinx.coroutines.experimental.scheduling.DefaultScheduler

public const val IO_PARALLELISM_PROPERTY_NAME = "kotlinx.coroutines.io.parallelism"

/**
 * 用于 I/O 任务的 [CoroutineDispatcher]，由 [DefaultScheduler] 提供。
 */
public val Dispatchers.IO: CoroutineDispatcher get() = DefaultScheduler.IO

/*
 * Names threads prefix-1, prefix-2 and so on from an atomic counter, so names stay unique when
 * threads are created concurrently; as daemons they do not hold the JVM open at exit.
 */
package com.symerex.client.threading

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Makes numbered daemon threads named after their pool. */
class AppThreadFactory(private val prefix: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread =
            Thread(runnable, "$prefix-${count.incrementAndGet()}").apply { isDaemon = true }
}

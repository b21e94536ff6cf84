/*
 * Holds one snapshot of memory and thread figures and derives two warning flags from it.
 */
package com.symerex.client.connect.core.helpers

/**
 * Memory and thread figures taken when the app crashes, in MiB.
 */
class MemoryInfo(val usedMb: Long, val totalMb: Long, val freeMb: Long, val threadCount: Int) {
    /** Less than a tenth of the heap is left. */
    val isMemoryLow: Boolean get() = freeMb * 10 < totalMb

    /**
     * True from 201 threads upward; exactly 200 threads does not count as too many.
     */
    val hasTooManyThreads: Boolean get() = threadCount > MAX_THREADS

    companion object {
        const val MAX_THREADS = 200
    }
}

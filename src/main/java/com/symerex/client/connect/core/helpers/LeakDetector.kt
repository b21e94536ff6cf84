/*
 * A one-method contract with no stop call and no result; implementations do all of the watching.
 */
package com.symerex.client.connect.core.helpers

/** A memory-leak watcher that debug builds may include; started at app start when present. */
interface LeakDetector {
    fun start()
}

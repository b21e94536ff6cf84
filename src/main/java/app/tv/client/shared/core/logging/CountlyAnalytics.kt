/*
 * Each call takes the CountlyLock class monitor, so the initialized check and the call cannot
 * interleave with other code that holds the same lock. Calls made before initialisation are
 * dropped, not queued.
 */
package app.tv.client.shared.core.logging

import android.app.Activity
import ly.count.android.sdk.Countly
import shared.tv.client.app.core.logging.CountlyLock

/**
 * Reports app activity to Countly: a start and a stop per activity, once Countly is initialised.
 */
object CountlyAnalytics {
    fun start(activity: Activity) {
        synchronized(CountlyLock::class.java) {
            if (Countly.sharedInstance().isInitialized) {
                Countly.sharedInstance().onStart(activity)
            }
        }
    }

    fun stop() {
        synchronized(CountlyLock::class.java) {
            if (Countly.sharedInstance().isInitialized) {
                Countly.sharedInstance().onStop()
            }
        }
    }
}

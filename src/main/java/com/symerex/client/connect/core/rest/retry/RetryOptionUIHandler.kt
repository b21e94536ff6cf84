/*
 * Tracks whether the app is started, as a static flag that this observer's lifecycle callbacks
 * flip and any code can read.
 */
package com.symerex.client.connect.core.rest.retry

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Follows the process lifecycle so that retry dialogs for failed calls are only offered while the
 * app is in the foreground.
 */
class RetryOptionUIHandler : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        inForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        inForeground = false
    }

    companion object {
        @JvmStatic
        @Volatile
        var inForeground = false
            /**
             * Only the callbacks write it. It stays false until the first ON_START is received.
             */
            private set
    }
}

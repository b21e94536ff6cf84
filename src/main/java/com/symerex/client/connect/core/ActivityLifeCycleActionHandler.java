/*
 * Records the latest lifecycle event of the lifecycle it observes and unregisters itself once that
 * lifecycle is destroyed.
 */
package com.symerex.client.connect.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/** Follows the TV shell's lifecycle and stops observing it once destroyed. */
public class ActivityLifeCycleActionHandler implements LifecycleObserver {
    public final Lifecycle lifecycle;
    public Lifecycle.Event lastEvent;

    public ActivityLifeCycleActionHandler(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onEvent(androidx.lifecycle.LifecycleOwner owner, Lifecycle.Event event) {
        lastEvent = event;
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Removing itself on ON_DESTROY stops the lifecycle from holding this observer, and
            // lastEvent keeps ON_DESTROY as its final value.
            lifecycle.removeObserver(this);
        }
    }
}

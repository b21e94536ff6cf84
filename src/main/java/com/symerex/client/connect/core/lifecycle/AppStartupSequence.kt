/*
 * Tracks the startup state and publishes each run's outcome through a replay subject. Subscribers
 * that arrive before or after the end therefore see the same completion or error. Setting
 * INITIALIZED completes the current subject and fail() errors it, while terminated ensures each
 * subject ends at most once. The setter, fail, stop and reset all lock on the instance.
 */
package com.symerex.client.connect.core.lifecycle

import com.symerex.client.connect.core.di.schedulers.SchedulerProvider
import rx.Completable
import rx.Subscription
import rx.subjects.ReplaySubject

/**
 * State of the app's startup sequence. [cachedSequence] completes when the running sequence
 * completes and fails when it fails; a new run starts a new result.
 */
class AppStartupSequence(val schedulerProvider: SchedulerProvider, val schedulers: SchedulerProvider) {
    enum class SequenceState { NOT_INITIALIZED, INITIALIZING, INITIALIZED, ERROR }

    /**
     * Volatile because cachedSequence reads the subject without the lock, so it must see the
     * latest swap.
     */
    @Volatile
    private var result: ReplaySubject<Any> = ReplaySubject.create()
    private var terminated = false

    var sequenceSubscription: Subscription? = null

    var state: SequenceState = SequenceState.NOT_INITIALIZED
        @Synchronized set(value) {
            // An ended subject would replay its old result, so a new run after a finished one gets
            // a fresh subject.
            if (value == SequenceState.INITIALIZING && terminated) {
                result = ReplaySubject.create()
                terminated = false
            }
            field = value
            if (value == SequenceState.INITIALIZED && !terminated) {
                terminated = true
                result.onCompleted()
            }
        }

    /**
     * Each read wraps whichever subject is current, so a caller that held an earlier value keeps
     * watching the old run.
     */
    val cachedSequence: Completable
        get() = Completable.fromObservable(result)

    /** Marks the run as failed and hands the error to those waiting on [cachedSequence]. */
    @Synchronized
    fun fail(throwable: Throwable) {
        // This goes through the setter, which leaves the subject alone for ERROR, so the error is
        // sent below.
        state = SequenceState.ERROR
        if (!terminated) {
            terminated = true
            result.onError(throwable)
        }
    }

    /** Stops a running sequence; a finished one stays finished. */
    @Synchronized
    fun stop() {
        sequenceSubscription?.unsubscribe()
        sequenceSubscription = null
        // Only a run still in progress is rolled back; INITIALIZED and ERROR survive a stop.
        if (state == SequenceState.INITIALIZING) {
            state = SequenceState.NOT_INITIALIZED
        }
    }

    /** Forgets the last result so that the next foreground runs the whole sequence again. */
    @Synchronized
    fun reset() {
        stop()
        state = SequenceState.NOT_INITIALIZED
        // Unlike the setter, reset swaps the subject even when it never ended, so pending
        // subscribers are never told.
        result = ReplaySubject.create()
        terminated = false
    }
}

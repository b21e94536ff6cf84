/*
 * Adapts callback-style startup work to a Completable. execute may finish later on any thread by
 * calling taskComplete or taskError, and onFinished runs once the Completable completes or fails.
 */
package app.client.tv.shared.core.startup.base

import android.content.Context
import rx.Completable
import rx.CompletableEmitter

/**
 * One step of the startup sequence. [execute] does the work and ends with [taskComplete] or
 * [taskError]; a task that [isCompleted] already is skipped.
 */
abstract class BaseStartupTask(val context: Context) {
    /**
     * Volatile so a completion call from another thread sees the emitter. Before subscription it
     * is null, and both calls do nothing.
     */
    @Volatile
    private var emitter: CompletableEmitter? = null

    abstract fun execute()

    open fun isCompleted(): Boolean = false

    open fun onFinished() {
    }

    fun taskComplete() {
        emitter?.onCompleted()
    }

    fun taskError(throwable: Throwable) {
        emitter?.onError(throwable)
    }

    /** The task as a Completable that runs it when subscribed. */
    fun toCompletable(): Completable = Completable.defer {
        // isCompleted is asked on each subscription; a finished task completes at once but still
        // triggers onFinished.
        if (isCompleted()) {
            Completable.complete()
        } else {
            Completable.fromEmitter { e ->
                emitter = e
                try {
                    execute()
                } catch (t: Throwable) {
                    e.onError(t)
                }
            }
        }
    }.doOnTerminate { onFinished() }
}

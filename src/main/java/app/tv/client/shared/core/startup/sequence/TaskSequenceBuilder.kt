/*
 * Callers fill the three lists and then call build; the returned Completable does nothing until it
 * is subscribed.
 */
package app.tv.client.shared.core.startup.sequence

import app.client.tv.shared.core.startup.base.BaseStartupTask
import rx.Completable

/**
 * Builds the startup sequence: the startup tasks one after another, then the final tasks; the
 * deferred tasks start once the sequence is done and do not hold it up.
 */
interface TaskSequenceBuilder {
    fun addStartupTasks(vararg tasks: BaseStartupTask)
    fun addFinalTasks(vararg tasks: BaseStartupTask)
    fun addDeferredTasks(tasks: List<BaseStartupTask>)
    fun build(): Completable
}

/** Runs the tasks in the order they were added. */
class DefaultTaskSequenceBuilder : TaskSequenceBuilder {
    private val startupTasks = ArrayList<BaseStartupTask>()
    private val finalTasks = ArrayList<BaseStartupTask>()
    private val deferredTasks = ArrayList<BaseStartupTask>()

    override fun addStartupTasks(vararg tasks: BaseStartupTask) {
        startupTasks.addAll(tasks)
    }

    override fun addFinalTasks(vararg tasks: BaseStartupTask) {
        finalTasks.addAll(tasks)
    }

    override fun addDeferredTasks(tasks: List<BaseStartupTask>) {
        deferredTasks.addAll(tasks)
    }

    override fun build(): Completable {
        // The startup and final lists are copied into one list here, so tasks added after build
        // are not run. The deferred list is read only at completion.
        val steps = (startupTasks + finalTasks).map { it.toCompletable() }
        // concat starts each task only after the one before it completes. The first error ends the
        // chain and skips the later tasks and all deferred ones.
        return Completable.concat(steps).doOnCompleted {
            // Each deferred task is subscribed in turn without waiting for the one before, and its
            // error is swallowed.
            deferredTasks.forEach { it.toCompletable().onErrorComplete().subscribe() }
        }
    }
}

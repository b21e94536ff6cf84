/*
 * Wraps a Kotlin function as an RxJava Action0; each call invokes it once.
 */
package app.ui.filter

import rx.functions.Action0

/** A retry button's action: runs the given block again. */
class RetryHandler(private val retry: () -> Unit) : Action0 {
    override fun call() = retry()
}

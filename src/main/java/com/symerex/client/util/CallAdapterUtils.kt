/*
 * Both helpers block the calling thread until the Rx source ends.
 */
package com.symerex.client.util

import rx.Completable
import rx.Single
import java.util.concurrent.ExecutionException

/** Blocking waits on RxJava 1 results that report a failure as an ExecutionException with the cause. */

@Throws(InterruptedException::class, ExecutionException::class)
fun <T> blockingGet(single: Single<T>): T {
    try {
        // unwrap peels a plain RuntimeException wrapper, so the ExecutionException carries the
        // real cause.
        return single.toBlocking().value()
    } catch (e: RuntimeException) {
        throw ExecutionException(unwrap(e))
    }
}

@Throws(InterruptedException::class, ExecutionException::class)
fun blockingAwait(completable: Completable) {
    val error = completable.get()
    if (error != null) {
        throw ExecutionException(error)
    }
}

/**
 * Only an exact RuntimeException with a cause is peeled; subclasses such as retrofit's
 * HttpException pass through whole.
 */
private fun unwrap(e: RuntimeException): Throwable =
    if (e.javaClass == RuntimeException::class.java && e.cause != null) e.cause!! else e

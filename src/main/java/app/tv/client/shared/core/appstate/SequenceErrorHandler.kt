/*
 * Forwards any error of the startup run to the sequence; the type parameter lets one handler fit
 * callbacks for any Throwable subtype.
 */
package app.tv.client.shared.core.appstate

import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import rx.functions.Action1

/**
 * Error callback of the startup run: fails the sequence, which reports the error to its waiters.
 */
class SequenceErrorHandler<T : Throwable>(private val sequence: AppStartupSequence) : Action1<T> {
    override fun call(throwable: T) {
        sequence.fail(throwable)
    }
}

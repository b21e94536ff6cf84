/*
 * Completable transformer, applied with compose, that adds debug and error log lines around a
 * request under one tag.
 */
package app.client.tv.shared.core.device

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import rx.Completable

/** Logs the start, success and failure of a request; with [verbose] also its subscription. */
class RequestLogTransformer(private val name: String, private val verbose: Boolean) : Completable.Transformer {
    /**
     * Side effects only, so the source's result passes through unchanged. The "{}" placeholders
     * take the name and, on failure, the error.
     */
    override fun call(source: Completable): Completable = source
            .doOnSubscribe { if (verbose) Logger.getLog().log(TAG, EventConstants.LogLevel.DEBUG, "{} started", name) }
            .doOnCompleted { Logger.getLog().log(TAG, EventConstants.LogLevel.DEBUG, "{} succeeded", name) }
            .doOnError { Logger.getLog().log(TAG, EventConstants.LogLevel.ERROR, "{} failed: {}", name, it) }

    companion object {
        const val TAG = "Request"
    }
}

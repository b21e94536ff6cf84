/*
 * A single-instance enum used as an RxJava error callback; it only writes the failed live fetch to
 * the log at error level.
 */
package app.player.timeshift;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a failed live session model fetch; the failure goes on to the session's error handler. */
public enum LiveFetchError implements Action1<Throwable> {
    INSTANCE;

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("MediaSession", EventConstants.LogLevel.ERROR, "live model fetch failed: {}", String.valueOf(throwable));
    }
}

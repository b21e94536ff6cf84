/*
 * A single stateless error action that only logs, at error level, the throwable of a failed
 * recording model fetch; it neither rethrows nor changes any session.
 */
package app.player.timeshift;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a failed recording session model fetch; the failure goes on to the session's error handler. */
public enum RecordingFetchError implements Action1<Throwable> {
    INSTANCE;

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("MediaSession", EventConstants.LogLevel.ERROR, "recording model fetch failed: {}", String.valueOf(throwable));
    }
}

/*
 * Error handler of the in-home status stream. It logs the throwable at error level under the
 * background playback fragment's tag and does nothing more.
 */
package app.loading;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a failure of the in-home status stream. */
public enum InHomeStatusErrorAction implements Action1<Throwable> {
    INSTANCE;

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.ERROR, "in-home status failed: {}", throwable);
    }
}

/*
 * Logs postroll load failures. A single enum instance serves every subscription, logs the
 * throwable at error level under the playback fragment's tag, and changes no state.
 */
package app.loading;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a postroll that could not be loaded. */
public enum PostrollErrorAction implements Action1<Throwable> {
    INSTANCE;

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.ERROR, "postroll failed: {}", throwable);
    }
}

/*
 * Shared, stateless Rx error handler that logs the failure's message at ERROR under the
 * MobilePlaybackFragment tag. It does nothing else: it neither stops nor restarts anything.
 */
package app.platform.client.connect.mobile.playback;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a failure of SeekTimer (the seek (spinner) timer) of the phone player. */
public final class SeekTimerErrorAction implements Action1<Throwable> {
    public static final SeekTimerErrorAction INSTANCE = new SeekTimerErrorAction();

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("MobilePlaybackFragment", EventConstants.LogLevel.ERROR, "the seek (spinner) timer failed: {}", throwable.getMessage());
    }
}

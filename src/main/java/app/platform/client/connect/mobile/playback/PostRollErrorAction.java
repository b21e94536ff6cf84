/*
 * Shared, stateless Rx error handler that logs the failure's message at WARN under the
 * MobilePlaybackFragment tag. It does nothing more and closes nothing itself.
 */
package app.platform.client.connect.mobile.playback;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** The post-roll lookup failed: logged; the player then closes at the end of the content. */
public final class PostRollErrorAction implements Action1<Throwable> {
    public static final PostRollErrorAction INSTANCE = new PostRollErrorAction();

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("MobilePlaybackFragment", EventConstants.LogLevel.WARN, "post roll lookup failed: {}", throwable.getMessage());
    }
}

/*
 * Runs when the buffering timer emits. It logs the timeout at error level, clears the fragment's
 * retry subscription and, while the fragment is added, replaces the spinner with the network
 * timeout error.
 */
package app.loading;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/**
 * Buffering has lasted the whole timeout (15 s): playback is stopped and the inline network
 * timeout message (MED-823) shown.
 */
public class BufferingTimeoutAction implements Action1<Object> {
    public final BackgroundPlaybackFragment fragment;

    public BufferingTimeoutAction(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object ignored) {
        Logger.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.ERROR, "buffering timed out");
        // The timer has already fired, so its subscription is dropped first, even when the
        // fragment has gone, leaving nothing to cancel later.
        fragment.retrySubscription = null;
        if (!fragment.isAdded()) {
            return;
        }
        BackgroundPlaybackFragment.hideBufferingSpinner(fragment);
        // The error flag is set before the session is stopped and the message is shown.
        fragment.errorShown = true;
        fragment.stopPlaybackSession();
        fragment.showNetworkTimeoutError("Buffering timeout", 823);
    }
}

/*
 * Reacts to each in-home status emission. It logs the value, then checks the content of the shared
 * session against PlaybackPolicy and resets the fragment's playback UI when that content may not
 * play now.
 */
package app.loading;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackPolicy;
import app.player.timeshift.PlaybackSession;
import rx.functions.Action1;

/**
 * The in-home state changed: content that may no longer be played where the user is now is
 * stopped, and the reason shown.
 */
public class InHomeStatusAction implements Action1<Boolean> {
    public final BackgroundPlaybackFragment fragment;

    public InHomeStatusAction(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Boolean inHome) {
        PlaybackSession session = MediaSessionHolder.getInstance().session;
        Logger.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG, "in home: {}", inHome);
        // With no session, no content or a detached fragment, the call ends here after logging, so
        // nothing is reset.
        if (session == null || session.getContentData() == null || !fragment.isAdded()) {
            return;
        }
        // The emitted value is only logged; the decision comes entirely from isPlayableNow, so
        // playable content keeps playing either way.
        if (!PlaybackPolicy.isPlayableNow(session.getContentData())) {
            fragment.resetPlaybackUi();
        }
    }
}

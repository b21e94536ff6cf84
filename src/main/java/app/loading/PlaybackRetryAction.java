/*
 * Replays a failed playback request. It clears the fragment's error dialog reference, logs the
 * error code and message, then works on the session held by MediaSessionHolder. A session in the
 * ERROR state is asked to play its request again. Any other session has its request URI authorized
 * and started anew, using a restart configuration built from that session.
 */
package app.loading;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.error.RetryListener;
import app.playback.policy.MediaSessionHolder;
import app.player.timeshift.PlaybackSession;

/** Plays the failed request of the held session again (a silent retry, or a dialog's retry button). */
public class PlaybackRetryAction implements RetryListener {
    public final BackgroundPlaybackFragment fragment;
    public final long errorCode;
    public final CharSequence errorMessage;
    public final String diagnosticCode;

    public PlaybackRetryAction(BackgroundPlaybackFragment fragment, long errorCode, CharSequence errorMessage, String diagnosticCode) {
        this.fragment = fragment;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.diagnosticCode = diagnosticCode;
    }

    @Override
    public void onRetry() {
        // The reference is cleared first, so later errors can show their dialogs again even when
        // there turns out to be nothing to replay.
        fragment.errorDialog = null;
        PlaybackSession session = MediaSessionHolder.getInstance().session;
        Logger.getInstance().log("BackgroundPlaybackFragment", EventConstants.LogLevel.DEBUG, "retry after error {} ({})", errorCode, errorMessage);
        // With no session, or a session without a request, the retry ends after the log line.
        if (session == null || session.request == null) {
            return;
        }
        if (session.playbackModel.state == com.symerex.client.connect.core.media.session.State.ERROR) {
            // After a player error the same request counts as in progress: the session plays it again itself.
            session.requestPlayback(null, false, null);
        } else {
            session.authorizeAndStartPlaybackForUri(session.request.uri, PlaybackSession.createRestartConfiguration(session));
        }
    }
}

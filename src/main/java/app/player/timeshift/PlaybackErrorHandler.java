/*
 * Turns a failed session step into an error everywhere the session reports one. It logs the
 * throwable and sets the session's flow model to ERROR. It keeps a readable message as the failure
 * reason and publishes an error playback state, with code extras, on the media session. It then
 * passes a PlaybackError to the listener proxy. As an RxJava error action it runs once per failed
 * subscription, with that subscription's throwable.
 */
package app.player.timeshift;

import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.session.State;

import app.content.util.logging.Logger;
import app.player.error.PlaybackError;
import rx.functions.Action1;

/** Failure of a session's load, authorization or stop: the session goes to ERROR and tells its listeners. */
public class PlaybackErrorHandler implements Action1<Throwable> {
    public final PlaybackSession session;

    public PlaybackErrorHandler(PlaybackSession session) {
        this.session = session;
    }

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log("MediaSession", EventConstants.LogLevel.ERROR, "playback failed: {}", String.valueOf(throwable));
        session.playbackModel.setState(State.ERROR);
        // A throwable with no message still yields text. Its toString, which is then the class
        // name alone, becomes the failure reason, the media session's error message and the
        // PlaybackError's message.
        String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        // A failed load or authorization is not retried silently by the player screens.
        session.failureReason = message;
        // A service's own code (412 stream limit, 409 same IP) and the failed call's diagnostic code go
        // with the state, for the player screens to pick and show their dialog.
        long code = throwable instanceof com.symerex.client.mediaengine.MediaException
                ? ((com.symerex.client.mediaengine.MediaException) throwable).code : 0L;
        android.os.Bundle extras = new android.os.Bundle();
        // Any throwable that is not a MediaException stores 0 under ERRORCODE, so a screen reading
        // 0 has no service code to act on.
        extras.putLong("ERRORCODE", code);
        // When no diagnostic code is found, Objects.toString stores an empty string instead of
        // null, so a reader of the extras always finds a String under this key.
        extras.putString("DIAGNOSTIC_CODE", java.util.Objects.toString(com.symerex.client.rest.RestUtil.diagnosticCode(throwable), ""));
        // The position is unknown and the speed 0, because no player position is meaningful after
        // a failed load, authorization or stop.
        session.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, message)
                .setExtras(extras)
                .build());
        // The listeners are told last, after the media session already holds the error state and
        // the failure reason is set, so a listener reading either sees this failure.
        session.listenerProxy.onError(new PlaybackError(PlaybackStateCompat.ERROR_CODE_APP_ERROR, message, throwable));
    }
}

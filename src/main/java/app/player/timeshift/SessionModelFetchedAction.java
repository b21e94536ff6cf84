/*
 * Receives the model emitted by a session model fetch and uses the session's isStillCurrent check
 * to decide whether that model replaces the session's model. Only an accepted model updates the
 * media session's media id and runs the follow-up action. The session's fetch subscription is
 * cleared in every case, because this fetch has already delivered.
 */
package app.player.timeshift;

import android.support.v4.media.MediaMetadataCompat;

import app.player.model.SessionModel;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Stores a fetched model in the session if it is still wanted, then runs the next step. The model
 * that was current when the fetch started gives way to it; a model stored meanwhile by another
 * request is kept, and the fetched one dropped, unless both are the same item.
 */
public class SessionModelFetchedAction implements Action1<SessionModel> {
    public final PlaybackSession session;
    public final SessionModel previousModel;
    public final PlaybackSession.PlaybackRequest request;
    public final Action0 next;

    public SessionModelFetchedAction(PlaybackSession session, SessionModel previousModel, PlaybackSession.PlaybackRequest request,
                                     Action0 next) {
        this.session = session;
        this.previousModel = previousModel;
        this.request = request;
        this.next = next;
    }

    @Override
    public void call(SessionModel model) {
        session.fetchSubscription = null;
        SessionModel stored = session.sessionModel;
        // The previous model is taken out before the check, so isStillCurrent runs with no stored
        // model unless another request stored one meanwhile.
        if (stored == previousModel) {
            session.sessionModel = null;
        }
        if (!session.isStillCurrent(model, request)) {
            // A rejected model puts back whatever was stored, so the session's model is unchanged
            // and next does not run.
            session.sessionModel = stored;
            return;
        }
        session.sessionModel = model;
        // The metadata is republished only when this model object differs from the one stored
        // before, so the same model delivered again leaves the media id alone.
        if (stored != model) {
            session.mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, request.refId).build());
        }
        if (next != null) {
            next.call();
        }
    }
}

/*
 * Wraps stopping one player in an RxJava emitter, so later steps can chain on the stop's
 * completion. Stopping runs inside the emitter callback, and the callback ends with either
 * completion or an error.
 */
package app.player.timeshift;

import app.player.playback.MediaPlayerController;
import rx.Emitter;
import rx.functions.Action1;

/** Stops a session's player and completes once it has stopped; no player completes at once. */
public class StopPlayerEmitter implements Action1<Emitter<Object>> {
    public final PlaybackSession session;
    public final MediaPlayerController player;

    public StopPlayerEmitter(PlaybackSession session, MediaPlayerController player) {
        this.session = session;
        this.player = player;
    }

    @Override
    public void call(Emitter<Object> emitter) {
        try {
            if (player != null) {
                player.stop();
                // The session's reference is cleared only if it still points to this player. A
                // player stored by a newer request after this one was captured is kept.
                if (session.player == player) {
                    session.player = null;
                }
            }
            emitter.onCompleted();
        } catch (RuntimeException e) {
            emitter.onError(e);
        }
    }
}

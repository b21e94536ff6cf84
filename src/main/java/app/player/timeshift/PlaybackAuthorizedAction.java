/*
 * Receives the params and manifest URL as a pair once authorization succeeds. It checks that the
 * session is still open and on the same model, then builds, registers and starts a
 * MediaPlayerController. For live channels it also begins blackout tracking, and it runs the
 * playbackStarted action last.
 */
package app.player.timeshift;

import android.util.TimingLogger;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.mediaengine.PlayerState;

import app.content.util.logging.Logger;
import app.player.media.MediaParams;
import app.player.model.SessionModel;
import app.player.playback.MediaPlayerController;
import kotlin.Pair;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * After authorization (params and manifest URL): creates the session's player and starts it, unless
 * the session was released or moved on to another model meanwhile.
 */
public class PlaybackAuthorizedAction implements Action1<Pair<MediaParams, String>> {
    public final PlaybackSession session;
    public final SessionModel model;
    public final TimingLogger timings;
    public final Action0 playbackStarted;

    public PlaybackAuthorizedAction(PlaybackSession session, SessionModel model, TimingLogger timings, Action0 playbackStarted) {
        this.session = session;
        this.model = model;
        this.timings = timings;
        this.playbackStarted = playbackStarted;
    }

    @Override
    public void call(Pair<MediaParams, String> authorized) {
        // The model is compared by identity with the one this action was made for. If the session
        // was released or a newer request replaced its model, no player is created and the
        // playback model is set to stopped.
        if (session.released || session.sessionModel != model) {
            Logger.getInstance().log("MediaSession", EventConstants.LogLevel.VERBOSE, "authorized {} is no longer current", model);
            session.playbackModel.setState(State.STOPPED);
            return;
        }
        if (timings != null) {
            timings.addSplit("authorized");
        }
        MediaPlayerController player = new MediaPlayerController(session, authorized.getFirst(), authorized.getSecond());
        // The events router is added before start, so it can hear any events that start produces.
        player.addListener(session.eventsRouter);
        session.player = player;
        session.failureReason = null;
        // The manifest URL is appended to the session's connection records on every successful
        // authorization.
        session.connectionRecords.add(authorized.getSecond());
        player.start();
        // If the session's player state was PAUSE, the new player is paused right after starting;
        // the next line then records PLAY.
        if (session.playerState == PlayerState.PAUSE) {
            player.pausePlayback();
        }
        session.playerState = PlayerState.PLAY;
        // A live channel's blackouts are tracked while it plays (a blackout switch keeps tracking).
        if (model.mediaType == com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE
                && model.currentPlayingItem != null && model.currentPlayingItem.channel != null) {
            session.blackoutController.start(model.currentPlayingItem.channel);
        }
        if (timings != null) {
            timings.addSplit("player started");
            timings.dumpToLog();
        }
        // Runs last, after the player is stored on the session, so the action can read
        // session.player and the current model.
        playbackStarted.call();
    }
}

/*
 * Turns media controller commands into calls on the session's current player, read at call time;
 * with no player, play restarts the last request. Controllers use milliseconds counted from the
 * session's origin, while the player takes and reports seconds, so seeks convert in both
 * directions.
 */
package app.player.timeshift;

import android.support.v4.media.session.MediaSessionCompat;

import app.player.playback.MediaPlayerController;
import rx.functions.Actions;

/**
 * Media session callback: transport commands (play, pause, seek, fast forward, rewind, stop) from
 * controllers go to the session's player; play on a stopped session starts its last request again.
 */
public class MediaSessionCallbackImpl extends MediaSessionCompat.Callback {
    public final PlaybackSession session;
    public final PlaybackHost host;

    public MediaSessionCallbackImpl(PlaybackSession session, PlaybackHost host) {
        this.session = session;
        this.host = host;
    }

    @Override
    public void onPlay() {
        MediaPlayerController player = session.player;
        if (player != null) {
            player.resumePlayback();
        } else if (session.request != null) {
            // Without a player, play authorizes the stored request's URI again with the stored
            // options; with neither a player nor a request it does nothing.
            session.authorizeAndStartPlaybackForUri(session.request.uri, session.options);
        }
    }

    @Override
    public void onPause() {
        MediaPlayerController player = session.player;
        if (player != null) {
            player.onPaused();
            player.pausePlayback();
        }
    }

    /** Seek position in ms, as media controllers give it. */
    @Override
    public void onSeekTo(long positionMs) {
        MediaPlayerController player = session.player;
        if (player != null) {
            // The position counts from the session's origin (a live channel's program start).
            long origin = PlaybackEventsRouter.originMs(session);
            // For example, origin 3600000 ms and positionMs 60000 give (60000 + 3600000) / 1000 =
            // 3660 s. If the sum would exceed Long.MAX_VALUE, the seek goes to Long.MAX_VALUE /
            // 1000 instead of wrapping to a negative value.
            player.seekTo(positionMs > Long.MAX_VALUE - origin ? Long.MAX_VALUE / 1000L : (positionMs + origin) / 1000L);
            // Controllers see the new position at once (a device's session reports it after a seek).
            android.support.v4.media.session.PlaybackStateCompat state = session.mediaController.getPlaybackState();
            // With no playback state nothing is pushed. Otherwise state and speed are kept and
            // only the position is replaced, converted back to origin-relative ms: 3660 s gives
            // 3660000 - 3600000 = 60000.
            if (state != null) {
                session.mediaSession.setPlaybackState(new android.support.v4.media.session.PlaybackStateCompat.Builder(state)
                        .setState(state.getState(), player.getCurrentPosition() * 1000L - origin, state.getPlaybackSpeed()).build());
            }
        }
    }

    /** Fast forward (a voice or link action): one step of the overlay's seek, 12 s, ahead. */
    @Override
    public void onFastForward() {
        seekBy(12000L);
    }

    /** Rewind: one 12 s step back. */
    @Override
    public void onRewind() {
        seekBy(-12000L);
    }

    private void seekBy(long deltaMs) {
        MediaPlayerController player = session.player;
        if (player != null) {
            // Converts the current seconds to origin-relative ms, adds the delta, and lets
            // onSeekTo add the origin back: at 3660 s with origin 3600000, +12000 seeks to 3672 s.
            onSeekTo(player.getCurrentPosition() * 1000L - PlaybackEventsRouter.originMs(session) + deltaMs);
        }
    }

    @Override
    public void onStop() {
        // Stop goes through the session; a failure of that stop goes to the session's error
        // handler, and success is ignored.
        session.stopPlayer(session.player).subscribe(Actions.empty(), session.errorHandler);
    }
}

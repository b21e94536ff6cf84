/*
 * Supplies no-op defaults for PlaybackSession.PlaybackListener calls. Each static method takes the
 * listener and any event arguments, and ignores them all. A listener that does not act on a call
 * delegates it here, so adding behaviour to one of these methods changes every listener that
 * delegates that call. onPlaybackStarting is the only method that returns a value.
 */
package app.player.timeshift;

import java.util.List;

import app.channel.model.Channel;
import app.media.metadata.MediaMetadata;
import app.player.events.PlaybackEvent;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import playerkit.tracks.Track;

/**
 * The default handling of the playback listener calls a screen does not act on: nothing happens
 * (a start is never stopped). Listeners hand such calls here.
 */
public final class PlaybackListenerDispatch {
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private PlaybackListenerDispatch() {
    }

    public static void onPlaybackPrepared(PlaybackSession.PlaybackListener listener) {
    }

    public static void onPlaybackRequested(PlaybackSession.PlaybackListener listener, Channel channel, MediaSessionType type,
                                           boolean userInitiated) {
    }

    public static void onPlaybackStarted(PlaybackSession.PlaybackListener listener) {
    }

    /**
     * Answers false for every listener, whatever the listener's state, so a caller asking through
     * this default always gets the same answer.
     */
    public static boolean onPlaybackStarting(PlaybackSession.PlaybackListener listener) {
        return false;
    }

    public static void onPlaybackPaused(PlaybackSession.PlaybackListener listener) {
    }

    public static void onPlaybackResumed(PlaybackSession.PlaybackListener listener) {
    }

    public static void onPlaybackCompleted(PlaybackSession.PlaybackListener listener) {
    }

    public static void onPlaybackFinished(PlaybackSession.PlaybackListener listener) {
    }

    public static void onPlaybackReset(PlaybackSession.PlaybackListener listener) {
    }

    public static void onPlaybackError(PlaybackSession.PlaybackListener listener) {
    }

    public static void onEventReceived(PlaybackSession.PlaybackListener listener, PlaybackEvent event) {
    }

    /**
     * The bytes are neither read nor kept.
     */
    public static void onDataReceived(PlaybackSession.PlaybackListener listener, byte[] data) {
    }

    public static void onTracksChanged(PlaybackSession.PlaybackListener listener, List<Track> tracks, Track selected) {
    }

    /**
     * Both positions are ignored; a listener that needs buffer progress must handle this call
     * itself.
     */
    public static void onBufferUpdate(PlaybackSession.PlaybackListener listener, long position, long bufferedPosition) {
    }

    public static void onSeekCompleted(PlaybackSession.PlaybackListener listener) {
    }

    public static void onMetadataChanged(PlaybackSession.PlaybackListener listener, MediaMetadata metadata, PlaybackEvent event) {
    }

    public static void onMessage(PlaybackSession.PlaybackListener listener, Object message) {
    }

    /**
     * PlaybackEventsRouter sends position updates every second while a player plays; a listener
     * that delegates the call here drops them.
     */
    public static void onPlaybackPositionUpdate(PlaybackSession.PlaybackListener listener, long position) {
    }

    public static void onStopped(PlaybackSession.PlaybackListener listener) {
    }
}

/*
 * Screen-side controls that send every command through the media controller's transport controls,
 * so commands reach the session callback rather than the player directly. As a session listener,
 * it sends stop when playback completes.
 */
package app.player.timeshift;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;

/**
 * Transport controls of a session for its screens (play, pause, seek, stop through the media
 * controller); as a session listener it stops the session when the media ends.
 */
public class PlaybackControls implements PlaybackSession.PlaybackListener {
    public final Context context;
    public final PlaybackSession session;
    public final MediaControllerCompat mediaController;
    public final PlaybackSession.PlaybackListener listener;

    public PlaybackControls(Context context, PlaybackSession session, MediaControllerCompat mediaController,
                            PlaybackSession.PlaybackListener listener) {
        this.context = context;
        this.session = session;
        this.mediaController = mediaController;
        this.listener = listener;
    }

    public void play() {
        mediaController.getTransportControls().play();
    }

    public void pause() {
        mediaController.getTransportControls().pause();
    }

    /** Seeks to a position in seconds. */
    public void seekTo(long positionSeconds) {
        // Converts seconds to the milliseconds that media controllers use, so 90 s is sent as
        // 90000.
        mediaController.getTransportControls().seekTo(positionSeconds * 1000L);
    }

    public void stop() {
        mediaController.getTransportControls().stop();
    }

    @Override
    public void onPlaybackCompleted() {
        // Completion goes through the same transport stop as a user stop.
        stop();
    }
}

package app.playback.resume;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.tv.utils.TvSnackBar;

import app.player.timeshift.PlaybackSession;

/**
 * Follows the main media session for the TV shell while it is started: its controller callback
 * passes the playback state on to {@link PlaybackStatusCallback}.
 */
public final class MediaSessionHandler {
    public static final String TAG = "MediaSessionHandler";

    public final Context context;
    public final PlaybackSession playbackSession;
    public final TvSnackBar snackBar;
    public final PlaybackStatusCallback statusCallback;
    public MediaControllerCompat mediaController;
    public rx.Subscription subscription;
    /** Whether the playback being started was asked for by the user (set by the playback start). */
    public boolean playbackRequested;

    public final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            statusCallback.onPlaybackStateChanged(state);
        }
    };

    public MediaSessionHandler(Context context, PlaybackSession playbackSession, TvSnackBar snackBar,
                               PlaybackStatusCallback statusCallback) {
        this.context = context;
        this.playbackSession = playbackSession;
        this.snackBar = snackBar;
        this.statusCallback = statusCallback;
    }
}

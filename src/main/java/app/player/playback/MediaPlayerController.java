/*
 * Wraps one PlayerInstance. start() opens the manifest and starts HDMI watching, the control
 * methods pass through with seconds turned into milliseconds, and the player's callbacks are
 * relayed to the registered listeners. Until start() runs, playerInstance is null, so pause,
 * resume and seek do nothing. stop() ends HDMI watching and stops the player but keeps the
 * instance, so its position and state can still be read. The static sessionParams is shared by all
 * controllers.
 */
package app.player.playback;

import android.os.Handler;
import android.os.Looper;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.util.ServerClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.player.media.MediaParams;
import app.player.timeshift.PlaybackSession;
import playerkit.PlayerInstance;
import playerkit.error.PlayerError;

/**
 * Drives one player of a session for one item: opens the authorized manifest at the requested
 * position and forwards the player's states and errors to its listeners. Positions are in seconds.
 */
public class MediaPlayerController implements PlayerInstance.Listener {
    public static final String TAG = "MediaPlayerController";
    /** The session parameters the startup built for the player. */
    public static tv.client.app.core.connect.urls.session.SessionParams sessionParams;

    /** Receives the player's state changes and errors, on the main looper. */
    public interface Listener {
        void onPlayerStateChanged(MediaPlayerController player, PlayerState state);

        void onPlayerError(MediaPlayerController player, PlayerError error);

        /** The player played the item to its end. */
        default void onPlayerEnded(MediaPlayerController player) {
        }

        /** The stream's timed metadata (an ID3 tag) was reached. */
        default void onPlayerMetadata(MediaPlayerController player, byte[] data) {
        }

        /** A seek has moved the player to its new position. */
        default void onPlayerSeekCompleted(MediaPlayerController player) {
        }
    }

    public final PlaybackSession session;
    public final MediaParams params;
    public final String manifestUrl;
    public final String debugName;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PlayerInstance playerInstance;
    /** Watches the displays for {@link HdmiDisplayListener} while the player runs. */
    public com.symerex.client.connect.core.util.HDMIListener hdmiListener;
    /** Position (seconds) where the player was last paused by the app; -1 when it was not. */
    public long pausedPosition = -1L;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback. Each dispatch
     * loop runs over a snapshot.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public MediaPlayerController(PlaybackSession session, MediaParams params, String manifestUrl) {
        this.session = session;
        this.params = params;
        this.manifestUrl = manifestUrl;
        // Fixed at construction, so later changes to the params do not show in it.
        this.debugName = params.playerType + " player for " + params.contentId;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Creates the player and opens the manifest; live "now" (position 0 or less) starts at the server time. */
    public void start() {
        long startSeconds = params.startPosition;
        // Live with no positive start means now. A server time of 12345 ms becomes 12 s and is
        // opened at 12000 ms. VOD and recordings use the start position as given, 0 included.
        if (params.mediaType == MediaConstants.MEDIA_TYPE.LIVE && startSeconds <= 0) {
            startSeconds = ServerClock.getInstance().getCurrentTime() / 1000L;
        }
        playerInstance = new PlayerInstance(session.playerView, params.environment);
        // Registered before open, so states reported while opening reach the listeners.
        playerInstance.addListener(this);
        playerInstance.open(manifestUrl, startSeconds * 1000L);
        // The HDMI guard watches the displays and the HDMI plug while this player runs.
        hdmiListener = new com.symerex.client.connect.core.util.HDMIListener(session.appContext, new HdmiDisplayListener(this,
                new com.symerex.client.connect.core.media.playback.PlaybackHDMIListener(session.appContext)));
        hdmiListener.start();
        // VOD ends after its duration, a recording at its end time; live has no end.
        if (params instanceof app.player.playback.params.MobiRecordingMediaPlayerParams) {
            // A recording's end time is in absolute epoch seconds, like its start position, and is
            // scaled to milliseconds for the player.
            playerInstance.setEndPosition(((app.player.playback.params.MobiRecordingMediaPlayerParams) params).recording.recording_end_time * 1000L);
        } else if (params.mediaType == MediaConstants.MEDIA_TYPE.VOD && params.duration != null) {
            playerInstance.setEndPosition(params.duration * 1000L);
        }
    }

    /** Called when the app pauses playback itself; remembers where. */
    public void onPaused() {
        // Only records the position and does not pause the player. Pausing is done separately
        // through pausePlayback.
        pausedPosition = getCurrentPosition();
    }

    public void pausePlayback() {
        if (playerInstance != null) {
            playerInstance.pause();
        }
    }

    public void resumePlayback() {
        // Clears the remembered pause before resuming, so -1 again means not paused by the app.
        pausedPosition = -1L;
        if (playerInstance != null) {
            playerInstance.play();
        }
    }

    public void seekTo(long positionSeconds) {
        if (playerInstance != null) {
            // Listeners are told in the same call, right after the seek is requested. Nothing is
            // sent when there is no player.
            playerInstance.seekTo(positionSeconds * 1000L);
            for (Listener listener : listeners) {
                listener.onPlayerSeekCompleted(this);
            }
        }
    }

    public void stop() {
        // HDMI watching is stopped and dropped first, so a second stop() only repeats the player's
        // stop.
        if (hdmiListener != null) {
            hdmiListener.stop();
            hdmiListener = null;
        }
        // playerInstance stays set after stop, so getCurrentPosition and toString still read the
        // stopped player.
        if (playerInstance != null) {
            playerInstance.stop();
        }
    }

    /** The player position in seconds, or the start position before the player exists. */
    public long getCurrentPosition() {
        // Milliseconds are truncated to seconds, so 12999 ms reads as 12. Before start it returns
        // the requested start position, which for live now is still 0 or less.
        return playerInstance != null ? playerInstance.getPosition() / 1000L : params.startPosition;
    }

    @Override
    public void onStateChanged(PlayerInstance player, PlayerState state) {
        // Relayed in registration order, with this controller rather than the PlayerInstance as
        // the source. The other callbacks below work the same way.
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(this, state);
        }
    }

    @Override
    public void onError(PlayerInstance player, PlayerError error) {
        for (Listener listener : listeners) {
            listener.onPlayerError(this, error);
        }
    }

    @Override
    public void onEnded(PlayerInstance player) {
        for (Listener listener : listeners) {
            listener.onPlayerEnded(this);
        }
    }

    @Override
    public void onMetadata(PlayerInstance player, byte[] data) {
        for (Listener listener : listeners) {
            listener.onPlayerMetadata(this, data);
        }
    }

    @Override
    public String toString() {
        // Shows CLOSED before start() has created the player.
        return debugName + " (" + (playerInstance != null ? playerInstance.getState() : PlayerState.CLOSED) + ")";
    }
}

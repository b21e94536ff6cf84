// Stand-in for the maker's player SDK (playerkit), which is not available: a player that renders
// nothing. It opens a manifest URL, reports its states, and keeps a position that advances with
// the wall clock while playing; it can pause, resume, seek and stop, and a stream with an end (VOD,
// recording) ends there. Callbacks arrive on the main looper. Only the members the app calls.
package playerkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.symerex.client.mediaengine.PlayerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import playerkit.config.PlaybackEnvironment;
import playerkit.error.PlayerError;

/** One stand-in player bound to a view. */
public class PlayerInstance {
    /** Error code reported for a manifest URL the player cannot open. */
    public static final long ERROR_BAD_MANIFEST = 0x80060042L;

    /** Receives state changes and errors of a player. */
    public interface Listener {
        void onStateChanged(PlayerInstance player, PlayerState state);

        void onError(PlayerInstance player, PlayerError error);

        /** The player reached the end of the stream (VOD, recordings). */
        default void onEnded(PlayerInstance player) {
        }
    }

    private final PlayerView view;
    private final PlaybackEnvironment environment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile PlayerState state = PlayerState.CLOSED;
    private String manifestUrl;
    /** Position at the last anchor, in ms. */
    private long anchorPositionMs;
    /** Elapsed-realtime of the last anchor, while playing. */
    private long anchorRealtimeMs;
    /** Position (ms) where the stream ends, or -1 (live: no end). */
    private long endPositionMs = -1L;
    private final Runnable endCheck = this::checkEnd;

    public PlayerInstance(PlayerView view, PlaybackEnvironment environment) {
        this.view = view;
        this.environment = environment;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Opens the manifest and starts playing at the given position (ms). */
    public synchronized void open(String manifestUrl, long startPositionMs) {
        this.manifestUrl = manifestUrl;
        Uri uri = manifestUrl == null ? null : Uri.parse(manifestUrl);
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
            setState(PlayerState.ERROR);
            PlayerError error = new PlayerError(ERROR_BAD_MANIFEST, "cannot open manifest " + manifestUrl);
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onError(this, error);
                }
            });
            return;
        }
        anchorPositionMs = Math.max(0L, startPositionMs);
        setState(PlayerState.OPENING);
        setState(PlayerState.PLAY);
    }

    /** Sets where the stream ends (ms); playing past it ends the media. */
    public synchronized void setEndPosition(long positionMs) {
        endPositionMs = positionMs;
        scheduleEnd();
    }

    public synchronized void play() {
        if (state == PlayerState.PAUSE) {
            setState(PlayerState.PLAY);
        }
    }

    public synchronized void pause() {
        if (state == PlayerState.PLAY) {
            anchorPositionMs = getPosition();
            setState(PlayerState.PAUSE);
        }
    }

    /** Moves the position to the given value (ms); the play state is kept. */
    public synchronized void seekTo(long positionMs) {
        if (state == PlayerState.PLAY || state == PlayerState.PAUSE) {
            anchorPositionMs = Math.max(0L, positionMs);
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            scheduleEnd();
        }
    }

    public synchronized void stop() {
        if (state != PlayerState.CLOSED) {
            anchorPositionMs = getPosition();
            setState(PlayerState.STOP);
            setState(PlayerState.CLOSED);
        }
    }

    /** The current position in ms; it advances with the wall clock while playing. */
    public synchronized long getPosition() {
        if (state == PlayerState.PLAY) {
            return anchorPositionMs + (SystemClock.elapsedRealtime() - anchorRealtimeMs);
        }
        return anchorPositionMs;
    }

    public PlayerState getState() {
        return state;
    }

    public String[] getDebugLines() {
        return new String[]{"player: stand-in (" + environment + ")", "state: " + state, "url: " + manifestUrl,
                "position ms: " + getPosition()};
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (state == PlayerState.PLAY && endPositionMs >= 0) {
            handler.postDelayed(endCheck, Math.max(0L, endPositionMs - getPosition()));
        }
    }

    private synchronized void checkEnd() {
        if (state != PlayerState.PLAY || endPositionMs < 0) {
            return;
        }
        if (getPosition() < endPositionMs) {
            scheduleEnd();
            return;
        }
        anchorPositionMs = endPositionMs;
        setState(PlayerState.STOP);
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onEnded(this);
            }
        });
    }

    private void setState(PlayerState newState) {
        if (newState == PlayerState.PLAY) {
            anchorRealtimeMs = SystemClock.elapsedRealtime();
        }
        state = newState;
        if (newState == PlayerState.PLAY) {
            scheduleEnd();
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onStateChanged(this, newState);
            }
        });
    }
}

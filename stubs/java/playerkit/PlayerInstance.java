// Stand-in for the maker's player SDK (playerkit), which is not available: a player that renders
// nothing. It loads the manifest of the URL it opens (buffering, state OPENING, until the answer
// arrives; a failed load is an error with the HTTP status as its code), reports its states, and
// keeps a position that advances with the wall clock while playing; it can pause, resume, seek and
// stop, and a stream with an end (VOD, recording) ends there. Callbacks arrive on the main looper.
// Only the members the app calls.
package playerkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.symerex.client.mediaengine.PlayerState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import playerkit.config.PlaybackEnvironment;
import playerkit.error.PlayerError;

/** One stand-in player bound to a view. */
public class PlayerInstance {
    /** Error code reported for a manifest URL the player cannot open or reach. */
    public static final long ERROR_BAD_MANIFEST = 0x80060042L;

    /** Receives state changes and errors of a player. */
    public interface Listener {
        void onStateChanged(PlayerInstance player, PlayerState state);

        void onError(PlayerInstance player, PlayerError error);

        /** The player reached the end of the stream (VOD, recordings). */
        default void onEnded(PlayerInstance player) {
        }

        /** Playing reached a timed metadata event of the stream (an ID3 tag: the event's text). */
        default void onMetadata(PlayerInstance player, byte[] data) {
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
    /** The manifest's timed metadata: {@code <Event presentationTime="ms">text</Event>} (timescale 1000). */
    private final java.util.TreeMap<Long, String> events = new java.util.TreeMap<>();
    /** Events at this position (ms) or later are still to be reported. */
    private long eventsFromMs;
    private final Runnable eventCheck = this::checkEvents;
    /** Paused while the manifest was loading: the stream opens paused. */
    private boolean pauseWhenOpened;
    private final List<playerkit.tracks.Track> audioTracks = new CopyOnWriteArrayList<>();
    private final List<playerkit.tracks.Track> textTracks = new CopyOnWriteArrayList<>();
    private volatile playerkit.tracks.Track selectedAudioTrack;
    private volatile boolean captionsEnabled;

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
            fail(ERROR_BAD_MANIFEST, "cannot open manifest " + manifestUrl);
            return;
        }
        anchorPositionMs = Math.max(0L, startPositionMs);
        eventsFromMs = anchorPositionMs;
        setState(PlayerState.OPENING);
        Thread loader = new Thread(() -> {
            long status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(manifestUrl).openConnection();
                status = connection.getResponseCode();
                if (status == 200) { // the manifest's events: its timed metadata; its audio and text tracks
                    String manifest = new String(connection.getInputStream().readAllBytes(), "UTF-8");
                    readEvents(manifest);
                    readTracks(manifest);
                }
                connection.disconnect();
            } catch (IOException e) {
                status = ERROR_BAD_MANIFEST;
            }
            opened(status);
        }, "playerkit-manifest");
        loader.setDaemon(true);
        loader.start();
    }

    /** The manifest's answer arrived: the stream plays (paused if paused meanwhile), or fails. */
    private synchronized void opened(long status) {
        if (state != PlayerState.OPENING) {
            return; // stopped while loading
        }
        if (status != 200) {
            fail(status, "cannot load manifest " + manifestUrl + " (" + status + ")");
            return;
        }
        setState(PlayerState.PLAY);
        if (pauseWhenOpened) {
            pause();
        }
    }

    private void fail(long code, String message) {
        setState(PlayerState.ERROR);
        PlayerError error = new PlayerError(code, message);
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onError(this, error);
            }
        });
    }

    /** Sets where the stream ends (ms); playing past it ends the media. */
    public synchronized void setEndPosition(long positionMs) {
        endPositionMs = positionMs;
        scheduleEnd();
    }

    public synchronized void play() {
        pauseWhenOpened = false;
        if (state == PlayerState.PAUSE) {
            setState(PlayerState.PLAY);
        }
    }

    public synchronized void pause() {
        pauseWhenOpened = state == PlayerState.OPENING;
        if (state == PlayerState.PLAY) {
            anchorPositionMs = getPosition();
            setState(PlayerState.PAUSE);
        }
    }

    /** Moves the position to the given value (ms); the play state is kept. */
    public synchronized void seekTo(long positionMs) {
        if (state == PlayerState.PLAY || state == PlayerState.PAUSE || state == PlayerState.OPENING) {
            anchorPositionMs = Math.max(0L, positionMs);
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            scheduleEnd();
            eventsFromMs = anchorPositionMs;
            scheduleEvents();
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

    /** The manifest's audio and text adaptation sets: the stream's tracks; the first audio one plays. */
    private synchronized void readTracks(String manifest) {
        java.util.regex.Matcher set = java.util.regex.Pattern
                .compile("<AdaptationSet[^>]*contentType=\"(audio|text)\"[^>]*lang=\"([^\"]*)\"[^>]*label=\"([^\"]*)\"").matcher(manifest);
        while (set.find()) {
            ("audio".equals(set.group(1)) ? audioTracks : textTracks).add(new playerkit.tracks.Track(set.group(2), set.group(3)));
        }
        selectedAudioTrack = audioTracks.isEmpty() ? null : audioTracks.get(0);
    }

    /** The stream's audio tracks (known once the manifest has loaded). */
    public List<playerkit.tracks.Track> getAudioTracks() {
        return audioTracks;
    }

    /** The stream's text (caption) tracks. */
    public List<playerkit.tracks.Track> getTextTracks() {
        return textTracks;
    }

    public playerkit.tracks.Track getSelectedAudioTrack() {
        return selectedAudioTrack;
    }

    /** Plays the given audio track of the stream. */
    public void selectAudioTrack(playerkit.tracks.Track track) {
        if (audioTracks.contains(track)) {
            selectedAudioTrack = track;
        }
    }

    /** Shows or hides the stream's captions (when it has a text track). */
    public void setCaptionsEnabled(boolean enabled) {
        captionsEnabled = enabled && !textTracks.isEmpty();
    }

    public boolean isCaptionsEnabled() {
        return captionsEnabled;
    }

    private synchronized void readEvents(String manifest) {
        java.util.regex.Matcher event = java.util.regex.Pattern
                .compile("<Event[^>]*presentationTime=\"(\\d+)\"[^>]*>([^<]*)</Event>").matcher(manifest);
        while (event.find()) {
            events.put(Long.parseLong(event.group(1)), event.group(2));
        }
    }

    private void scheduleEvents() {
        handler.removeCallbacks(eventCheck);
        Long next = events.ceilingKey(eventsFromMs);
        if (state == PlayerState.PLAY && next != null) {
            handler.postDelayed(eventCheck, Math.max(0L, next - getPosition()));
        }
    }

    /** Reports the events that playing has reached since the last check, once each. */
    private synchronized void checkEvents() {
        long position = getPosition();
        if (state != PlayerState.PLAY || position < eventsFromMs) {
            return;
        }
        for (String text : events.subMap(eventsFromMs, true, position, true).values()) {
            byte[] data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onMetadata(this, data);
                }
            });
        }
        eventsFromMs = position + 1;
        scheduleEvents();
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
            scheduleEvents();
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onStateChanged(this, newState);
            }
        });
    }
}

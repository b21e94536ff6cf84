/*
 * Sums buffering time over a playback. startBuffering stamps a start only when none is running,
 * and endBuffering adds the elapsed time and clears the stamp, so start and end pairs may repeat.
 * SystemClock.elapsedRealtime keeps the sums unaffected by wall-clock changes.
 */
package app.playback.stats;

import android.os.SystemClock;

import app.player.events.PlaybackEvent;

/**
 * Buffering and seek timings of the playback shown by a player screen, and the last player event
 * received: times are elapsed-realtime milliseconds, 0 when not running.
 */
public class PlaybackStats {
    public long bufferingStartTime;
    public long seekStartTime;
    /** Buffering time summed over the playback, in ms. */
    public long totalBufferingMs;
    public Object bufferingCause;
    public PlaybackEvent eventSet;
    /** Quality of service as the player reports it: bitrate in kbps, frames per second, dropped frames. */
    public long bitrateKbps;
    public double fps;
    public long droppedFrames;

    public void startBuffering(Object cause) {
        // A second start during buffering keeps the first stamp but replaces the cause.
        if (bufferingStartTime == 0L) {
            bufferingStartTime = SystemClock.elapsedRealtime();
        }
        bufferingCause = cause;
    }

    public void endBuffering() {
        if (bufferingStartTime != 0L) {
            // Example: a start at 10000 ms and an end at 12500 ms add 2500; an end with no start
            // adds nothing.
            totalBufferingMs += SystemClock.elapsedRealtime() - bufferingStartTime;
            bufferingStartTime = 0L;
        }
    }
}

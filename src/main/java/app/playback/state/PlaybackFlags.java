/*
 * Holds one static switch, volatile so that a change made on one thread is seen by the playback
 * chain on other threads.
 */
package app.playback.state;

/** App-wide switches of the TV playback chain. */
public final class PlaybackFlags {
    private PlaybackFlags() {
    }

    /** When set, a new playback leaves the guide pointing at the content it pointed at before. */
    public static volatile boolean keepGuideSource;
}

/*
 * Holds a seek window as two final epoch-millisecond bounds, fixed at construction with no check
 * that startMs comes before endMs.
 */
package app.platform.client.connect.core.media.seek;

/** The seekable window of what plays (epoch milliseconds), as the visual seek bubble shows it. */
public class SeekTimeline {
    public final long startMs;
    public final long endMs;

    public SeekTimeline(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}

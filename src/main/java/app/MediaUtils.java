/*
 * Static time helpers. isWithin counts the start but not the end, so 20 lies outside [10, 20).
 */
package app;

/** Small helpers on media times. */
public final class MediaUtils {
    private MediaUtils() {
    }

    /** Whether the time lies in [start, end). */
    public static boolean isWithin(long time, long start, long end) {
        return time >= start && time < end;
    }
}

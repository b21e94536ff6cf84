/*
 * Static helper with a private constructor, so it is never instantiated.
 */
package app.recording;

import com.symerex.client.rest.data.Recording;

/** Lengths of recordings. */
public final class RecordingDurations {
    private RecordingDurations() {
    }

    /** Length of the recording in seconds (0 when its end is not after its start). */
    public static Long getDuration(Recording recording) {
        // Clamped at zero: a start of 100 and an end of 40 give -60, which is returned as 0.
        return Math.max(0L, recording.recording_end_time - recording.recording_start_time);
    }
}

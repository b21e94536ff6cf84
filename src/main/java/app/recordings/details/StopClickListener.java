/*
 * Uses the shared series call with the status "scheduled", so only the scheduled episodes are
 * deleted.
 */
package app.recordings.details;

/** Stop: ends the series recording (its scheduled episodes are cancelled, the recorded ones stay). */
public class StopClickListener extends SeriesRecordingCall {
    public StopClickListener(RecordingDetailsFragment fragment) {
        super(fragment, "scheduled");
    }
}

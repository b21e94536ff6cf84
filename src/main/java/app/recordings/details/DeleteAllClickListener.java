/*
 * Uses the shared series call with the status "recorded", so a click deletes the recorded episodes
 * and then runs the reload step.
 */
package app.recordings.details;

/** Delete all: deletes every recorded episode of the series. */
public class DeleteAllClickListener extends SeriesRecordingCall {
    public DeleteAllClickListener(RecordedDetailsFragment fragment) {
        super(fragment, "recorded");
    }
}

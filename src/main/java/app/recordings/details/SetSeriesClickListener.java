/*
 * Hands the screen's content and its dismiss handler to the record controller, which carries out
 * the recording. The model must be set before a click.
 */
package app.recordings.details;

import android.view.View;

/** Set series recording: records every airing of the series, from its next airing on. */
public class SetSeriesClickListener implements View.OnClickListener {
    public final RecordingDetailsFragment fragment;

    public SetSeriesClickListener(RecordingDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.recordController.startRecording(fragment.recordingModel.content, true, fragment.listener);
    }
}

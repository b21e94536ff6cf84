/*
 * Shared click handling for deletes that cover the whole series. It shows the spinner and asks the
 * recording manager, on an io thread, to delete the series' recordings of one status. Back on the
 * main thread it hides the spinner, then either runs the screen's dismiss handler or shows an
 * error dialog.
 */
package app.recordings.details;

import com.symerex.client.connect.core.recording.RecordingManager;

import app.playback.resume.TvControllerFragment;
import app.recording.actions.ErrorDialog;
import app.util.dictionary.ClientDictionary;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A details screen's button that deletes a status of the series' recordings ("recorded": delete
 * all, "scheduled": stop the series recording) with the spinner; the recordings reload after it,
 * and a failure shows the recording error with a retry.
 */
abstract class SeriesRecordingCall implements android.view.View.OnClickListener {
    public final RecordingDetailsFragment fragment;
    /**
     * Passed to deleteSeries as given; each subclass fixes it.
     */
    public final String status;

    SeriesRecordingCall(RecordingDetailsFragment fragment, String status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(android.view.View view) {
        TvControllerFragment shell = (TvControllerFragment) fragment.overlayController;
        shell.showSpinner();
        // The series id is read at click time, so the model must be set before the button is
        // clicked.
        RecordingManager.instance.deleteSeries(fragment.recordingModel.getSeriesId(), status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    shell.hideSpinner();
                    // The screen's dismiss handler serves as the step after the delete succeeds.
                    fragment.listener.onDialogDismissed();
                }, e -> {
                    shell.hideSpinner();
                    // Retry repeats the whole click with the same view, spinner included.
                    new ErrorDialog(e, () -> onClick(view), null, ClientDictionary.getInstance()).handleError();
                });
    }
}

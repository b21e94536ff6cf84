/*
 * Error callback for loading the recorded episodes. The error dialog's retry re-enters
 * loadDetails, which starts the load over.
 */
package app.recordings.details;

import app.playback.resume.TvControllerFragment;
import app.recording.actions.ErrorDialog;
import app.util.dictionary.ClientDictionary;
import rx.functions.Action1;

/** The recorded episodes could not be loaded: hides the spinner and shows the error, whose retry loads them again. */
public class RecordedEpisodesErrorAction implements Action1<Throwable> {
    public final RecordedDetailsFragment fragment;

    public RecordedEpisodesErrorAction(RecordedDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable error) {
        ((TvControllerFragment) fragment.overlayController).hideSpinner();
        // A retry that fails again ends up back here, and a new dialog is shown.
        new ErrorDialog(error, fragment::loadDetails, null, ClientDictionary.getInstance()).handleError();
    }
}

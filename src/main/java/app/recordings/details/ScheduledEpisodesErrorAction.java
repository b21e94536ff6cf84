/*
 * Error callback for loading the scheduled episodes. It offers no retry; it only reports that the
 * load failed.
 */
package app.recordings.details;

import app.playback.resume.TvControllerFragment;
import rx.functions.Action1;

/** The scheduled episodes could not be loaded: hides the spinner and shows the fetch error toast. */
public class ScheduledEpisodesErrorAction implements Action1<Throwable> {
    public final ScheduledDetailsFragment fragment;

    public ScheduledEpisodesErrorAction(ScheduledDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable error) {
        ((TvControllerFragment) fragment.overlayController).hideSpinner();
        // The error itself is not passed on, so every failure shows the same message.
        fragment.showFetchError();
    }
}

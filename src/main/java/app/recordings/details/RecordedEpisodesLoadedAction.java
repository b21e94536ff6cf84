/*
 * Success callback for the recorded episodes. It stores the list and the initialized flag on the
 * screen first, so the screen's state already holds them when showRecordings runs.
 */
package app.recordings.details;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import app.playback.resume.TvControllerFragment;
import rx.functions.Action1;

/** The recorded episodes arrived: keeps them, hides the spinner and shows the list (or the empty state). */
public class RecordedEpisodesLoadedAction implements Action1<List<ContentData>> {
    public final RecordedDetailsFragment fragment;

    public RecordedEpisodesLoadedAction(RecordedDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(List<ContentData> episodes) {
        fragment.episodes = episodes;
        // Set on every successful load and never reset here.
        fragment.initialized = true;
        ((TvControllerFragment) fragment.overlayController).hideSpinner();
        fragment.showRecordings();
    }
}

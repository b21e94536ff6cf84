/*
 * Success callback for the scheduled episodes. It stores the list, rebuilds the adapter from it in
 * list order and sets the empty-state text, and only then updates the header buttons.
 */
package app.recordings.details;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ImmutableMap;

import java.util.List;

import app.playback.resume.TvControllerFragment;
import app.tv.presenters.EpisodeItem;
import app.util.dictionary.ClientDictionary;
import rx.functions.Action1;

/** The scheduled episodes arrived: keeps them, hides the spinner, lists them and updates the header (or the empty state). */
public class ScheduledEpisodesLoadedAction implements Action1<List<ContentData>> {
    public final ScheduledDetailsFragment fragment;

    public ScheduledEpisodesLoadedAction(ScheduledDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(List<ContentData> episodes) {
        fragment.episodes = episodes;
        fragment.initialized = true;
        ((TvControllerFragment) fragment.overlayController).hideSpinner();
        // Clearing first keeps a reload from appending copies of the earlier items.
        fragment.adapter.clear();
        for (ContentData episode : episodes) {
            fragment.adapter.add(new EpisodeItem(episode));
        }
        // The message is set on every load, even when there are episodes, with {SERIES_TITLE}
        // replaced by the screen's series title.
        fragment.noResultText.setText(ClientDictionary.getInstance().getFormatted(R.string.scheduled_episode_empty_state_message,
                ImmutableMap.of("{SERIES_TITLE}", fragment.seriesTitle)));
        // Runs after the list is stored and the adapter is filled.
        fragment.updateHeaderButtons();
    }
}

/*
 * Shows the already recorded episodes of one series in the shared recording details layout.
 * onCreate sets list mode 2 and this screen's dismiss handler before the base setup runs.
 * onCreateView starts loadDetails when the flow action carries a non-blank series id, and onResume
 * either redraws the current episodes or fetches them again. loadDetails fetches the recorded
 * episodes off the main thread and passes results and errors to two action classes; showRecordings
 * then fills the adapter or shows the empty state. subscription2 is cancelled before every new
 * fetch and when the view is destroyed.
 */
package app.recordings.details;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.content.util.ContentUtils;
import app.tv.presenters.EpisodeItem;
import app.content.util.dialog.DialogDismissHandler;
import app.content.util.logging.Logger;
import app.util.dictionary.ClientDictionary;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

public class RecordedDetailsFragment extends RecordingDetailsFragment {

    /**
     * Returned as the screen tag, so the base class also uses it as the child fragment tag of the
     * episode list and as the log tag here.
     */
    public static final String TAG8 = RecordedDetailsFragment.class.getSimpleName();

    /**
     * The fetch in flight, if any; at most one is kept, because loadDetails cancels the previous
     * one before starting another.
     */
    public Subscription subscription2;

    /**
     * Created with the fragment and copied into the base listener in onCreate, so the presenter,
     * the options screen and recordEpisode all report to it.
     */
    public DialogDismissHandler listener2 = new RecordedDismissHandler(this);


    /**
     * A refresh of the recordings reloads the whole episode list through loadDetails.
     */
    @Override
    public void onRecordingsRefresh() {
        loadDetails();
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {

        // Back closes the record controller first, but the key is not consumed here: the result
        // still comes from the base handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (recordController != null) {
                recordController.close();
            }
        }
        return super.handleKeyUp(event);
    }

    @Override
    public String getScreenTag() {
        return TAG8;
    }

    @Override
    public void updateTitle() {

        String updatedTitle;

        // Without a model the header is left as it is; onViewCreated calls this before a model may
        // exist.
        if (recordingModel != null) {
            ClientDictionary clientDictionary =
                    AppManager.appComponent.getClientDictionary();

            // The {SERIES_TITLE} placeholder is filled with the seriesTitle set by
            // loadEpisodeData.
            updatedTitle = clientDictionary.getFormatted(R.string.recorded_episode_screen_title,
                    ImmutableMap.of("{SERIES_TITLE}",
                            seriesTitle));

            headerTitle.setText(updatedTitle);

            // The accessibility heading word is joined to the title to form the content
            // description.
            String rawString = clientDictionary.getString(R.string.accessibility_heading);
            headerTitle.setContentDescription(StringUtils.combine(updatedTitle, rawString));

        }
    }

    @Override
    public String getScreenName() {
        return "Series Recording Details/Recorded";
    }

    /**
     * Cancelling first means a result from an older request cannot arrive after the new one has
     * started. When onResume calls this right after onCreateView did, the first fetch is simply
     * dropped and restarted.
     */
    public void loadDetails() {
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription2 = null;
        }

        ((TvControllerFragment)overlayController).showSpinner();
        // The episodes are fetched on the io scheduler and observed on the main
        // thread; results and errors go to the two action classes, which hold this fragment.
        subscription2 = recordingModel.getRecordedEpisodes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RecordedEpisodesLoadedAction(this), new RecordedEpisodesErrorAction(this));
    }

    /**
     * Rebuilds the list from the episodes field, so it must be called on the main thread after
     * episodes has been set.
     */
    public final void showRecordings() {

        if (StringUtils.isNotEmpty(episodes)) {
            adapter.clear();
            for (ContentData episode : episodes) {
                // Each episode is appended at the current end of the adapter, keeping the order of the
                // episodes list.
                adapter.add(adapter.size(), new EpisodeItem(episode));
            }

            divider.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);

            // With episodes non-empty, the base method also hides the no-result text through
            // setNoResultVisible.
            super.updateHeaderButtons();

            deleteAllButton.setVisibility(StringUtils.isNotEmpty(episodes) ? View.VISIBLE : View.GONE);
            // A new click listener replaces the old one on each redraw.
            deleteAllButton.setOnClickListener(new DeleteAllClickListener(this));
        } else {
            // Empty or missing episodes: the list is cleared and the header and divider are
            // hidden, leaving only the series-specific empty-state message.
            adapter.clear();
            noResultText.setText(ClientDictionary.getInstance().getFormatted(
                    R.string.recorded_episode_empty_state_message,
                    ImmutableMap.of("{SERIES_TITLE}",
                    seriesTitle)));
            setNoResultVisible(true);
            divider.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);

            // Focus is moved to the message only when accessibility is on, so the message is read
            // out at once.
            if (AppManager.instance.getAccessibility().isEnabled()) {
                ContentUtils.requestAccessibilityFocus(noResultText);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values must be in place before onViewCreated, which copies listMode and listener
        // into the RecordingPresenter.
        listMode = 2;
        listener = listener2;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root  = inflater.inflate(R.layout.recordings_layout, container, false);

        context = getContext();

        FlowAction flowAction = this.flowAction;

        // With no flow action nothing is fetched here; onResume still decides whether to load.
        if (flowAction != null) {
            // A blank series id in the deeplink is only logged, and no fetch starts.
            if (StringUtils.isBlank(flowAction.getSeriesId())) {
                Logger.getInstance().log(TAG8, EventConstants.LogLevel.DEBUG,
                        "series id in deeplink is not valid : {}", this.flowAction.deeplink);
            } else {
                loadDetails();
            }
        }
        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling here keeps a late result from reaching views that no longer exist.
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription2 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: not yet initialized and recordingModel.changed true, so the current episodes
        // are redrawn without a fetch. Once initialized is true, or when the model exists and is
        // unchanged, each resume fetches again.
        if (!initialized && (recordingModel == null || recordingModel.changed)) {
            showRecordings();
        } else {
            loadDetails();
        }
    }
}

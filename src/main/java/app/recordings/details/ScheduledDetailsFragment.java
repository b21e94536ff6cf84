/*
 * Shows the scheduled, not yet recorded, episodes of one series in the shared recording details
 * layout. onCreate sets list mode 1 and this screen's dismiss handler before the base setup.
 * onCreateView starts loadScheduled when the flow action carries a non-blank series id, and
 * onResume refreshes the header buttons and reloads when needed. loadScheduled delivers results
 * and errors on the main thread to two action classes. subscription3 is cancelled before each
 * reload and in onDestroy. The header drops the delete-all button and the hour title that the base
 * class shows.
 */
package app.recordings.details;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.content.util.dialog.DialogDismissHandler;
import app.content.util.logging.Logger;
import app.util.ErrorReporter;
import app.util.ChannelBlackoutUtils;
import app.util.dictionary.ClientDictionary;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ScheduledDetailsFragment extends RecordingDetailsFragment {

    public static final String TAG9 = ScheduledDetailsFragment.class.getSimpleName();
    /**
     * The scheduled fetch in flight; loadScheduled keeps at most one.
     */
    public Subscription subscription3;
    public DialogDismissHandler listener3 = new ScheduledDismissHandler(this);

    /**
     * Taken from the app component when the fragment is constructed; showFetchError reads its
     * strings from it.
     */
    public ClientDictionary dictionary = AppManager.appComponent.getClientDictionary();


    @Override
    public boolean handleKeyUp(KeyEvent event) {

        // Back closes the record controller but is left to the base handler to consume.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (recordController != null) {
                recordController.close();
            }
        }
        return super.handleKeyUp(event);
    }

    @Override
    public String getScreenTag() {
        return TAG9;
    }

    @Override
    public String getScreenName() {
        return "Series Recording Details/Scheduled";
    }

    @Override
    public void updateTitle() {

        String updatedTitle;

        // No title is set until a model exists.
        if (recordingModel != null) {

            ClientDictionary clientDictionary = ClientDictionary.getInstance();

            updatedTitle = clientDictionary.getFormatted(R.string.scheduled_episodes_screen_title,
                    ImmutableMap.of("{SERIES_TITLE}", seriesTitle));

            headerTitle.setText(updatedTitle);
        }
    }

    @Override
    public void updateHeaderButtons() {
        // The base method makes the hour title visible; it is hidden again here along with
        // delete-all, since neither is used for scheduled episodes.
        super.updateHeaderButtons();

        deleteAllButton.setVisibility(View.GONE);
        hourTitle.setVisibility(View.GONE);

        // no episodes left: move focus to the stop button
        if (adapter.size() == 0) {
            stopButton.requestFocus();
        }
    }

    @Override
    public void recordEpisode() {
        if (ChannelBlackoutUtils.isBlackoutActive()) {
            ErrorReporter.showBlackoutError();
        } else {
            recordController.startRecording(recordingModel.content, false, listener);
        }
    }

    /**
     * Cancels any earlier fetch so that only the latest result reaches the action classes.
     */
    public void loadScheduled() {
        if (subscription3 != null) {
            subscription3.unsubscribe();
            subscription3 = null;
        }

        ((TvControllerFragment)overlayController).showSpinner();

        // No subscribeOn is applied here, so the fetch runs on the thread that subscribes. Only
        // the result is moved to the main thread.
        subscription3 = recordingModel.getScheduledEpisodes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScheduledEpisodesLoadedAction(this), new ScheduledEpisodesErrorAction(this));
    }

    /**
     * Shows the long toast only when the model has recorded a failed fetch; otherwise nothing is
     * shown.
     */
    public final void showFetchError() {
        if (recordingModel.fetchFailed) {
            ToastHelper.show(getContext(),
                          dictionary.getString(R.string.scheduled_recordings_data_fetch_error),
                          ToastHelper.Duration.LONG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before onViewCreated copies them into the list presenter.
        listMode = 1;
        listener = listener3;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recordings_layout, container, false);
        context = getContext();

        FlowAction flowAction = this.flowAction;

        if (flowAction != null) {
            // A blank deeplink series id is only logged, and nothing is fetched.
            if (StringUtils.isBlank(flowAction.getSeriesId())) {
                Logger.getInstance().log(TAG9, EventConstants.LogLevel.DEBUG,
                        "series id in deeplink is not valid : {}", this.flowAction.deeplink);
            } else {
                loadScheduled();
            }
        }
        return root;

    }

    @Override
    public void onDestroy() {
        // Cancelled in onDestroy rather than onDestroyView, so a fetch can outlive the view until
        // the fragment itself is destroyed.
        if (subscription3 != null) {
            subscription3.unsubscribe();
            subscription3 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads recordingModel without a null check, so the model must already be loaded by the
        // time the screen resumes.
        if (recordingModel.changed) {
            updateHeaderButtons();
        }

        // Example: on the first resume with no episodes, a load starts; with episodes present and
        // initialized false, the list is kept as it is.
        if (StringUtils.isEmpty(episodes) || initialized) {
            loadScheduled();
        }
    }


}

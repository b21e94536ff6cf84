/*
 * Holds the state and behaviour shared by the recorded and scheduled series screens: the recording
 * model, the header views and buttons, the episode list with its adapter and presenter, and the
 * recording controllers. onCreate builds the record controller and the toast controller and
 * subscribes to recording changes until onDestroy. onViewCreated builds the list fragment once,
 * binds the header views, then asks the subclass for its title. Subclasses must set listMode and
 * listener before onViewCreated runs. loadEpisodeData must have set recordingModel before the key
 * handlers, updateHeaderButtons or the record actions run, since they all read it without a null
 * check.
 */
package app.recordings.details;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.AnimatedButton;

import app.playback.resume.StringUtils;
import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.presenters.EpisodeItem;
import app.recording.ui.RecordOptionsFragment;
import app.recording.ui.RecordingActionHandler;
import app.recording.ui.RecordingActions;
import app.client.tv.platform.ui.dvr.actions.RecordingPresenter;
import app.recording.actions.RecordingActionController;
import app.client.tv.platform.core.recording.RecordingModel;
import app.content.recording.RecordingDetailsModel;
import app.content.util.dialog.DialogDismissHandler;
import com.symerex.client.connect.core.Constants;
import app.tv.ui.menu.EpisodeListFragment;
import app.client.tv.platform.core.recording.data.RecordingRepository;
import app.util.ErrorReporter;
import app.util.dictionary.ClientDictionary;
import app.util.ChannelBlackoutUtils;

import rx.Subscription;

import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.RowPresenter;

public abstract class RecordingDetailsFragment extends BaseTvFragment {

    public Context context;
    public RecordingModel recordingModel;

    public TextView headerTitle;
    public TextView noResultText;
    public TextView hourTitle;

    public AnimatedButton setSeriesButton;
    public AnimatedButton deleteAllButton;
    public AnimatedButton optionButton;
    public AnimatedButton stopButton;

    public EpisodeListFragment episodeListFragment;
    public View divider;

    /**
     * Copied into the presenter when the list is built: 2 on the recorded screen and 1 on the
     * scheduled screen.
     */
    public int listMode;

    public String seriesTitle;
    /**
     * Filled in by the subclasses; updateHeaderButtons reads it to decide whether to show the
     * no-result text.
     */
    public List<ContentData> episodes;
    /**
     * Observes recording changes from onCreate until onDestroy.
     */
    public Subscription subscription;
    public LinearLayout headerLayout;
    public RecordingPresenter presenter;
    /**
     * Set by each subclass in onCreate and passed to the presenter, the options fragment and
     * startRecording.
     */
    public DialogDismissHandler listener;
    public RecordingActions stopController;
    public ArrayObjectAdapter adapter;
    public RecordingActionController recordController;

    public boolean initialized = false;

    /**
     * Only a DPAD-down press with accessibility off and focus on one of the four header buttons is
     * handled here. Every other key goes to the base handler, and false is returned whatever that
     * handler returns.
     */
    @Override
    public boolean handleSeekKey(KeyEvent event) {

        // move focus from the header buttons into the episode list
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && !AppManager.instance.getAccessibility().isEnabled()
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                && (setSeriesButton.hasFocus() || stopButton.hasFocus() || optionButton.hasFocus() ||
                        deleteAllButton.hasFocus())) {

            // The first row is selected only if the list has items, but the key is consumed either
            // way, so with an empty list focus stays in the header.
            if (adapter.size() > 0) {
                RowPresenter.ViewHolder item = episodeListFragment.getRowViewHolder(0);
                item = presenter.getRowViewHolder(item);
                presenter.setRowViewSelected(item, true);
            }
            return true;
        }
        super.handleSeekKey(event);
        return false;
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        // The record key is consumed in both cases: a toast if a recording is already active,
        // otherwise the options screen.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                if (recordingModel.isRecording()) {
                    stopController.showAlreadyRecordingToast(null);
                } else {
                    openRecordingOptions();
                }
                return true;
        }
        return super.handleKeyUp(event);
    }

    /**
     * Replaces the model each time, building it for the content's series id from services taken
     * from the app component.
     */
    public void loadEpisodeData(ContentData content) {
        recordingModel = new RecordingModel(content.getSeriesId(),
                AppManager.appComponent.getRecordingService(),
                AppManager.appComponent.getEpgLoader(),
                AppManager.appComponent.getScheduleHelper(),
                AppManager.appComponent.getClientDictionary());
        // For content with no series id but with a recording, the model is given that recording's
        // id.
        if (content.getSeriesId() == null && content.recording != null) {
            recordingModel.recordingId = content.recording.id;
        }
        // seriesTitle feeds the title and the empty-state message of both subclasses.
        seriesTitle = content.getDisplayName();
    }

    public abstract String getScreenTag();
    public abstract void updateTitle();

    /**
     * The message and the episode grid swap accessibility importance: when visible, the message is
     * YES and the grid NO; when hidden, the message is NO and the grid AUTO.
     */
    public void setNoResultVisible(boolean visible) {
        noResultText.setVisibility(visible ? View.VISIBLE : View.GONE);
        noResultText.setImportantForAccessibility(visible ?
                View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        episodeListFragment.getVerticalGridView().setImportantForAccessibility(visible ?
                View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /**
     * Shows stop and options while the model is recording, and set-series otherwise. It attaches
     * fresh click listeners on every call, so it can be run again after each refresh.
     */
    public void updateHeaderButtons() {
        hourTitle.setVisibility(View.VISIBLE);
        hourTitle.setText(recordingModel.getHourTitle());

        if (recordingModel.isRecording()) {
            setSeriesButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            optionButton.setVisibility(View.VISIBLE);
            stopButton.setOnClickListener(new StopClickListener(this));
            optionButton.setOnClickListener(new OptionsClickListener(this));
        } else {
            stopButton.setVisibility(View.GONE);
            optionButton.setVisibility(View.GONE);
            setSeriesButton.setVisibility(View.VISIBLE);
            setSeriesButton.setOnClickListener(new SetSeriesClickListener(this));
        }

        setNoResultVisible(StringUtils.isEmpty(episodes));
    }

    /**
     * Nothing happens if the model has no content; during a channel blackout only the blackout
     * error is shown.
     */
    public void openRecordingOptions() {

        if (ChannelBlackoutUtils.isBlackoutActive()) {
            ErrorReporter.showBlackoutError();
        } else {
            ContentData content = recordingModel.content;
            if (content != null) {
                RecordingDetailsModel model = new RecordingDetailsModel(content,
                        new RecordingRepository(AppManager.appComponent));

                ClientDictionary.getInstance();
                RecordOptionsFragment optionsFragment = new RecordOptionsFragment();
                // The options fragment gets its model and callback before it is pushed, so its
                // results reach this screen's listener.
                optionsFragment.model = model;
                optionsFragment.recordingCallback = listener;
                ((FragmentNavigator) uiFragmentInterface).pushFragment(optionsFragment, true);
            }
        }
    }

    /**
     * Checks for a blackout first, then starts recording the model's content with this screen's
     * listener.
     */
    public void recordEpisode(){

        if (ChannelBlackoutUtils.isBlackoutActive()) {
            ErrorReporter.showBlackoutError();
        } else {
            recordController.startRecording(recordingModel.content, false, listener);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base setup runs first; the controllers below are built from uiFragmentInterface and
        // overlayController afterwards.
        super.onCreate(savedInstanceState);
        ignoreFirstStart = true;

        recordController = new RecordingActionHandler(getContext(), uiFragmentInterface,
                                                      overlayController);

        // The change action is given this fragment; onDestroy ends the subscription so the
        // fragment is not kept alive by it.
        subscription = RecordingManager.instance.observeRecordingChanges().subscribe(new RecordingsChangedAction(this));

        // used to show already recording toasts
        stopController = new RecordingActions(getContext(), uiFragmentInterface, overlayController);
    }

    @Override
    public void onDestroy() {
        // Cancelled before the base teardown.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();

        // If the list fragment is already registered under the screen tag, it is not rebuilt. In
        // that case presenter, adapter and episodeListFragment stay as they were; a list restored
        // into a new instance, which has none of them, is replaced.
        if (fm.findFragmentByTag(getScreenTag()) == null || episodeListFragment == null) {
            episodeListFragment = new EpisodeListFragment();
            ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

            // The presenter takes listMode and listener from the subclass, which is why both must
            // be set in onCreate.
            presenter = new RecordingPresenter(uiFragmentInterface, overlayController,
                recordController, listener);
            presenter.listMode = listMode;

            presenterSelector.addClassPresenter(EpisodeItem.class, presenter);
            // Other presenters are added to the same selector, so the adapter can hold more than
            // EpisodeItem rows.
            Constants.registerPresenters(presenterSelector);
            adapter = new ArrayObjectAdapter(presenterSelector);
            episodeListFragment.setAdapter(adapter);

            FragmentTransaction transaction = fm.beginTransaction();
            // Registered under the screen tag, so findFragmentByTag finds it on the next view
            // creation and the list is not rebuilt.
            transaction.replace(R.id.recording_list_frag_container, episodeListFragment, getScreenTag());
            transaction.commit();
        }

        // These views are looked up again on every view creation, because the header methods and
        // key handlers write to them directly.
        headerTitle = (TextView) view.findViewById(R.id.episode_recording_header_title);
        noResultText = (TextView) view.findViewById(R.id.recording_no_result);
        hourTitle = (TextView) view.findViewById(R.id.recorded_hour_title);

        setSeriesButton = (AnimatedButton) view.findViewById(R.id.episode_recording_header_set_series);
        optionButton = (AnimatedButton) view.findViewById(R.id.episode_recording_header_option);
        stopButton = (AnimatedButton) view.findViewById(R.id.episode_recording_header_stop);

        deleteAllButton = (AnimatedButton) view.findViewById(R.id.episode_recording_header_delete_all);

        divider = view.findViewById(R.id.divider);
        headerLayout = (LinearLayout) view.findViewById(R.id.recording_details_header);
        deleteAllButton.setFocusable(true);

        // Called last, because updateTitle writes to headerTitle, which is only bound just above.
        updateTitle();
    }
}

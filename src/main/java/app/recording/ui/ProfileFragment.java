/*
 * Builds the TV DVR/profile screen. onViewCreated fills in the profile texts and sets up a child
 * episode list whose adapter holds two list rows. Every resume or recordings refresh reloads the
 * recordings from the view model and rebuilds the rows. One subscription field tracks the load
 * under way: each reload replaces it and it is dropped with the view. Clicking a card pushes a
 * fragment created by the navigation host, with arguments that select the details type.
 */
package app.recording.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.recording.actions.ErrorDialog;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.menu.EpisodeListFragment;
import app.tv.ui.presenters.ContentCardPresenter;
import app.util.dictionary.ClientDictionary;
import kotlin.Pair;
import rx.Subscription;

/**
 * The TV menu's DVR/profile section: the active profile's name, the account's profiles and its
 * recordings in a recorded and a scheduled row (one card per series, or per recording without a
 * series; the row headers take focus when accessibility is on). A card opens the recording
 * details of its series, recorded or scheduled after its row. The quota downgrade dialog closes
 * this screen when it was raised over it.
 */
public class ProfileFragment extends BaseTvFragment {
    public TextView nameView;
    public TextView profilesView;
    public EpisodeListFragment rowsFragment;
    public ArrayObjectAdapter rowsAdapter;
    public Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = view.findViewById(R.id.tv_profile_name);
        profilesView = view.findViewById(R.id.tv_profile_list);
        ProfileManager profileManager = AppManager.getAppComponent().profileManager();
        Profile active = profileManager.getActiveProfile();
        // With no active profile the name is left empty.
        nameView.setText(active != null ? active.user_nick_name : "");
        // Nick names go one per line, with a newline added only between names: three profiles give
        // three lines, and a null list gives empty text.
        StringBuilder names = new StringBuilder();
        List<Profile> profiles = profileManager.getLoadedProfiles();
        if (profiles != null) {
            for (Profile profile : profiles) {
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(profile.user_nick_name);
            }
        }
        profilesView.setText(names);
        ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setHeaderPresenter(new RowHeaderPresenter(this));
        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        rowsFragment = new EpisodeListFragment();
        rowsFragment.setAdapter(rowsAdapter);
        // The row header id is the title string resource, so a click in the recorded row gives
        // detailsType 1 and a click in any other row gives 2.
        rowsFragment.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) ->
                openRecording((ContentData) item, ((ListRow) row).getHeaderItem().getId() == R.string.dvr_recorded_row ? 1 : 2));
        // commitNow attaches the rows fragment synchronously, before this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.tv_dvr_rows, rowsFragment).commitNow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh load that replaces the rows.
        loadRecordings();
    }

    @Override
    public void onRecordingsRefresh() {
        loadRecordings();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps a late result from reaching the rows after the view is gone; the
        // null lets the next view start with no load.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    public void loadRecordings() {
        // Only one load runs at a time. The previous one is cancelled before the new subscribe, so
        // an older result can't arrive after a newer one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // An error opens the error dialog, whose retry runs this method again.
        subscription = AppManager.getAppComponent().recordingViewModel().load().subscribe(this::showRecordings,
                error -> new ErrorDialog(error, this::loadRecordings, null, ClientDictionary.getInstance()).handleError());
    }

    public void showRecordings(Pair<List<Recording>, List<Recording>> recordings) {
        // The rows are rebuilt from scratch on every result: the recorded row first, then the
        // scheduled row.
        rowsAdapter.clear();
        rowsAdapter.add(row(R.string.dvr_recorded_row, recordings.getFirst()));
        rowsAdapter.add(row(R.string.dvr_scheduled_row, recordings.getSecond()));
    }

    private ListRow row(int titleResId, List<Recording> recordings) {
        // Each row gets its own card adapter and action handler, built on this fragment's
        // navigator and overlay controller.
        ArrayObjectAdapter cards = new ArrayObjectAdapter(new ContentCardPresenter(new ContentActionHandler(uiFragmentInterface, overlayController)));
        Map<String, ContentData> bySeries = new LinkedHashMap<>();
        for (Recording recording : recordings) {
            // Cards are keyed by series id, or by recording id when there is no series id. Only
            // the first recording for each key makes a card, and since the lists arrive newest
            // first, that is the newest one. Recordings A1 and A2 of series S plus a lone
            // recording B give two cards, S and B.
            String key = recording.series_id != null ? recording.series_id : recording.id;
            if (bySeries.containsKey(key)) {
                continue;
            }
            ContentData card = new ContentData();
            card.recording = recording;
            card.programId = recording.program_id;
            // A series card takes the series id and name as its id, name and title and carries a
            // series object. A lone recording's card uses the recording's own id and name. Both
            // keep the recording and its program id.
            if (recording.series_id != null) {
                card.type = ContentData.Type.SERIES_RECORDING;
                card.id = recording.series_id;
                card.series = new SeriesData();
                card.series.id = recording.series_id;
                card.series.name = recording.series_name;
                card.name = card.title = recording.series_name;
            } else {
                card.type = ContentData.Type.INDIVIDUAL_RECORDING;
                card.id = recording.id;
                card.name = card.title = recording.name;
            }
            bySeries.put(key, card);
            cards.add(card);
        }
        // The header id is the title resource id, which the click listener compares against.
        return new ListRow(new HeaderItem(titleResId, ClientDictionary.getInstance().getString(titleResId)), cards);
    }

    /** Opens the recording details of the card's series, or of the recording alone (detailsType 1 recorded, 2 scheduled). */
    public void openRecording(ContentData card, int detailsType) {
        Bundle args = new Bundle();
        // These arguments tell the fragment the host creates for the card to go to recording
        // details of the given type.
        args.putBoolean("NavigateToRecordingDetails", true);
        args.putInt("RecordingDetailsType", detailsType);
        uiFragmentInterface.pushFragment(uiFragmentInterface.createFragment(card, args), true);
    }

    @Override
    public String getScreenName() {
        return "Profile";
    }
}

/*
 * Builds the guide view on creation, wires the shared filter store to trigger reloads, and loads
 * rows through the loader, one load at a time. A main-thread handler reposts a one-minute tick
 * that moves the current time and redraws; it runs from resume or show until pause, hide or view
 * destruction. Taps select the row and then go to the host listener, unless it reports the
 * selection locked; program taps also go to the TV navigator.
 */
package app.channel.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.ProgramData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.content.util.logging.Logger;
import com.symerex.client.connect.core.location.LocationChecker;
import app.env.ApiEnvironment;
import app.tv.client.core.main.helpers.ChannelSelection;
import app.util.dictionary.ClientDictionary;
import rx.Subscription;

/**
 * The program guide (timeline): loads the line-up's rows with {@link EpgLoader}, shows them in the
 * content view ({@link EpgChannelsAction} fills it and picks the first channel) and hands taps on
 * channels and programs to its listener. Used by the phone's Live tab and the TV guide.
 */
public class EpgFragment extends Fragment implements EpgGridAdapter.Listener, LocationChecker.LocationCallback {
    private static final String TAG = "EpgFragment";
    private static final long UPDATE_INTERVAL_MS = 60_000L;

    /** What the guide reports to its host. */
    public interface EpgFragmentListener {
        default void onDataRefreshed() {
        }

        /** The rows are being (re)loaded. */
        default void onLoadingStarted() {
        }

        void onProgramSelected(EpgSelection program);

        void onChannelSelected(Channel channel);

        boolean isSelectionLocked();

        void onChannelsUpdated(List<Channel> channels);
    }

    /** Receives the channels of the rows each time they are built. */
    public interface ChannelListener {
        void setChannels(List<EpgChannel> channels);
    }

    /** The channel and start time (epoch seconds) the guide was launched for, from its arguments. */
    public static final class LaunchArgs {
        public static final String CHANNEL_ID = "channel_id";
        public static final String START_TIME = "start_time";

        public final String channelId;
        public final long startTime;

        /**
         * A missing start time reads as 0.
         */
        public LaunchArgs(Bundle arguments) {
            channelId = arguments.getString(CHANNEL_ID);
            startTime = arguments.getLong(START_TIME, 0L);
        }
    }

    public EpgFragmentListener listener;
    /** The TV guide's handling of a program chosen (play or details), told after the listener. */
    public e.a.a.a.a.guide.GuideNavigator inputListener;
    public ChannelListener channelListener;
    public EpgView contentView;
    public View contentContainer;
    public boolean firstLoad = true;
    public ChannelRepository channelRepository;
    public EpgConfig epgConfig;
    public ClientDictionary dictionary;
    public EpgLoader epgLoader;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can find and drop the posted tick.
     */
    public final Runnable updateRunnable = this::periodicUpdate;
    /**
     * Set by setNeedsRefresh or by a filter change; refresh reloads only while it is set, and
     * clears it.
     */
    private boolean needsRefresh;
    private Subscription loading;
    private TextView timeHeader;
    private TextView emptyText;

    public void setListener(EpgFragmentListener listener) {
        this.listener = listener;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public EpgView getContentView() {
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epg_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentContainer = view.findViewById(R.id.epg_content_container);
        contentView = view.findViewById(R.id.epg_content_view);
        timeHeader = view.findViewById(R.id.epg_time_header);
        emptyText = view.findViewById(R.id.epg_empty_text);
        channelRepository = AppManager.getModels().channelRepository;
        dictionary = ClientDictionary.getInstance();
        // Built in this order because the loader and the content view both take the config; the
        // views must be found before setup and load use them.
        epgConfig = new EpgConfig(getResources().getInteger(R.integer.epg_time_slot_minutes), getResources());
        epgConfig.pixelScale = getResources().getDimensionPixelSize(R.dimen.epg_slot_width);
        epgLoader = new EpgLoader(channelRepository, epgConfig, AppManager.getModels().restConnector.getCoreServices());
        contentView.setup(epgConfig, this);
        channelListener = channels -> {
            if (listener != null) {
                listener.onChannelsUpdated(new ArrayList<>(channels));
            }
        };
        firstLoad = true;
        // Registered before the first load; a filter change forces a full reload rather than a
        // redraw.
        EpgFilterStore.getInstance().onFilterChanged = () -> {
            needsRefresh = true;
            refresh();
        };
        load();
    }

    /** Loads the rows again when a refresh was asked for (e.g. another line-up was chosen). */
    public void refresh() {
        // Without a pending refresh, or before a loader exists, only the existing rows are
        // redrawn.
        if (needsRefresh && epgLoader != null) {
            needsRefresh = false;
            // initTimeRange runs on the shared config before load, whose schedule request reads
            // the config's startTime and windowDuration.
            epgConfig.initTimeRange();
            load();
        } else if (contentView != null) {
            contentView.refresh();
        }
    }

    private void load() {
        // The previous load is dropped so an older result cannot arrive after a newer one and
        // overwrite its rows; the queued program request is cancelled for the same reason.
        if (loading != null) {
            loading.unsubscribe();
        }
        epgLoader.requestQueue.cancel();
        if (listener != null) {
            listener.onLoadingStarted();
        }
        // On error the content container is hidden and the error text is shown in its place.
        loading = epgLoader.load().subscribe(new EpgChannelsAction(this), e -> {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Guide load failed: {}", e);
            contentContainer.setVisibility(View.GONE);
            emptyText.setText(dictionary.getString(R.string.epg_load_error));
            emptyText.setVisibility(View.VISIBLE);
        });
    }

    /** The queued program request merged the whole window into the rows. */
    void onProgramsLoaded() {
        if (contentView == null) {
            return;
        }
        contentView.refresh();
        if (listener != null) {
            listener.onDataRefreshed();
        }
    }

    /** Shows the timeline from the time (epoch seconds), within the loaded window. */
    public void scrollToTime(long time) {
        contentView.scrollToTime(epgConfig.clampTime(time));
        updateViews();
    }

    /** Updates the time header and the empty-guide text from the rows and the visible time. */
    public void updateViews() {
        if (contentView == null) {
            return;
        }
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeHeader.setText(dictionary.getString(R.string.epg_time_header,
                format.format(new Date(contentView.getVisibleStartTime() * 1000))));
        boolean empty = epgLoader.rows.isEmpty();
        emptyText.setText(dictionary.getString(R.string.epg_no_channels));
        // The empty text shows whenever the last built rows are empty, and its no-channels message
        // replaces any load error text.
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Moves the current time on every minute while the guide is shown. */
    public void startPeriodicUpdate() {
        // Removing first keeps at most one tick pending, however often this is called.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
    }

    private void periodicUpdate() {
        if (epgConfig != null && contentView != null) {
            epgConfig.currentTime = ApiEnvironment.toEpochSeconds(ApiEnvironment.nowMillis());
            contentView.refresh();
            updateViews();
        }
        // Reposts even when the views are gone, so the tick keeps running until a pause, hide or
        // view destruction removes it.
        startPeriodicUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPeriodicUpdate();
        // The location check reports back through onSuccess, onFailure and isCancelled below.
        AppManager.getAppComponent().getLocationChecker().checkLocation(getActivity(), this,
                LocationChecker.LOCATION_MODE.LOCATION_DETECTION);
    }

    /** The location is valid: the local line-up is read again from it when next used. */
    @Override
    public void onSuccess() {
        AppManager.getAppComponent().epgDmaManager().release();
    }

    @Override
    public void onFailure(boolean cancelled) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Location check failed, cancelled: {}", cancelled);
    }

    @Override
    public boolean isCancelled() {
        // Once the fragment is detached, the check is treated as cancelled.
        return !isAdded();
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(updateRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the load, the queued program request and the tick, so none of them touches the
        // destroyed views.
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        if (epgLoader != null) {
            epgLoader.requestQueue.cancel();
        }
        handler.removeCallbacks(updateRunnable);
        super.onDestroyView();
    }

    @Override
    public void onChannelClicked(EpgRow row) {
        // The row is selected even when the host has locked selection; only the listener call is
        // skipped then.
        select(row);
        if (listener != null && !listener.isSelectionLocked()) {
            listener.onChannelSelected(row.channel);
        }
    }

    /** A tap on a program: a program on air now plays its channel, another opens its details. */
    @Override
    public void onProgramClicked(EpgRow row, EpgProgram program) {
        select(row);
        if (listener == null || listener.isSelectionLocked()) {
            return;
        }
        ProgramData data = program.toProgramData();
        // The copy is stamped with the row's channel id, so the selection names its channel.
        data.channel_id = row.getChannelId();
        EpgSelection selection = new EpgSelection(row.channel, data);
        selection.isChannelPlayback = program.isOnAt(ApiEnvironment.toEpochSeconds(ApiEnvironment.nowMillis()));
        listener.onProgramSelected(selection);
        // The navigator is told after the listener, and only when selection is not locked.
        if (inputListener != null) {
            inputListener.onProgramClicked(selection);
        }
    }

    /** The guide is shown again (TV): the current time moves on again. */
    public void onShowFragment() {
        if (contentView != null) {
            contentView.refresh();
        }
        // Restarting the tick also clears any pending one.
        startPeriodicUpdate();
    }

    /** The guide is hidden behind another panel (TV). */
    public void onHideFragment() {
        handler.removeCallbacks(updateRunnable);
    }

    public void dismissPopups() {
        if (contentView != null) {
            ((com.symerex.client.connect.core.epg.EpgContentView) contentView).dismissDetails();
        }
    }

    /** Selects the channel's row. */
    public void focusChannel(String channelId) {
        ((com.symerex.client.connect.core.epg.EpgContentView) contentView).selectChannel(channelId, false);
    }

    private void select(EpgRow row) {
        // The shared channel selection is updated before the row is highlighted.
        ChannelSelection.getInstance().setChannelId(row.getChannelId());
        ((com.symerex.client.connect.core.epg.EpgContentView) contentView).selectChannel(row.getChannelId(), false);
    }
}

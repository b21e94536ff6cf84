/*
 * Builds its grid in onViewCreated and fills it through refreshGrid, which the host can also
 * trigger through refreshData. An EpgLoader produces the rows, programs from the local program
 * database are merged into them on the io scheduler, and the adapter gets them on the main thread.
 * A tap records the channel selection, tells the optional listener and opens the channel's
 * content.
 */
package com.symerex.client.connect.mobile.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider;
import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.List;

import app.channel.model.Channel;
import app.channel.model.EpgConfig;
import app.channel.model.EpgLoader;
import app.channel.model.EpgRow;
import app.channel.model.EpgUtils;
import app.content.util.ContentUtils;
import app.content.util.logging.Logger;
import app.deeplink.DeepLinks;
import app.tv.client.core.main.helpers.ChannelSelection;
import app.ui.screen.BaseFragment;
import rx.Subscription;
import shared.tv.client.app.mobile.grid.GridAdapter;

/**
 * The Live tab's channel grid (thumbnail mode): the line-up's channels, each with the program on
 * air now; a tap plays the channel.
 */
public class LiveFragment extends BaseFragment implements GridAdapter.OnRowClickListener {
    /** Hooks for the host; a tap plays the channel whatever the host does. */
    public interface ThumbnailListener {
        /**
         * A default no-op, so hosts override only what they need.
         */
        default void onChannelClicked(Channel channel) {
        }
    }

    public RecyclerView gridView;
    public GridAdapter adapter;
    private ThumbnailListener listener;
    /**
     * Row to scroll to after the next load; a value beyond the loaded rows is ignored.
     */
    private int currentPosition;
    private TextView emptyText;
    private Subscription loading;

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    public GridAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.live_grid);
        emptyText = view.findViewById(R.id.live_grid_empty);
        gridView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.live_grid_columns)));
        adapter = new GridAdapter(this);
        gridView.setAdapter(adapter);
        refreshGrid();
    }

    @Override
    public void refreshData() {
        refreshGrid();
    }

    /** Loads the line-up's channels and the programs on air now, then shows them. */
    public void refreshGrid() {
        // Before the view exists there is nothing to fill.
        if (gridView == null) {
            return;
        }
        // Cancels an earlier load so its late result cannot overwrite the newer one.
        if (loading != null) {
            loading.unsubscribe();
        }
        // The config fixes startTime for this load, and both the query and the adapter use that
        // same value.
        EpgConfig config = new EpgConfig(getResources().getInteger(R.integer.epg_time_slot_minutes), getResources());
        EpgLoader loader = new EpgLoader(AppManager.getModels().channelRepository, config,
                AppManager.getModels().restConnector.getCoreServices());
        SchedulerProvider schedulers = new SchedulerProvider();
        loading = loader.load()
                .observeOn(schedulers.ioScheduler())
                .map(rows -> {
                    List<String> ids = EpgLoader.channelIds(rows);
                    EpgUtils.mergePrograms(rows, EpgUtils.groupProgramsByChannel(ids,
                            AppManager.configManager.getDatabaseProvider().programDatabase
                                    .queryWindow(ids, config.startTime, config.startTime + 1)));
                    return rows;
                })
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(rows -> {
                    adapter.setRows(rows, config.startTime);
                    // An empty line-up shows the empty text instead of a blank grid.
                    emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    if (currentPosition < rows.size()) {
                        gridView.scrollToPosition(currentPosition);
                    }
                }, e -> Logger.getInstance().log("LiveFragment", EventConstants.LogLevel.ERROR, "Grid load failed: {}", e));
    }

    @Override
    public void onRowClicked(EpgRow row) {
        // The selection is recorded first, then the listener hears of the tap, and navigation
        // happens whether or not a listener is set.
        ChannelSelection.getInstance().setChannelId(row.getChannelId());
        if (listener != null) {
            listener.onChannelClicked(row.channel);
        }
        DeepLinks.navigateToContent(getActivity(), ContentUtils.fromChannel(row.channel), null, null, null);
    }

    @Override
    public void onDestroyView() {
        // Stops the load so its callback never touches the views of a destroyed layout.
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        super.onDestroyView();
    }
}

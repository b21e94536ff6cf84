package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.model.EpgConfig;
import app.channel.model.EpgGridAdapter;
import app.channel.model.EpgView;

/** The guide's timeline: one row per channel, scrolled in time as a whole, with a selected channel. */
public class EpgContentView extends RecyclerView implements EpgView {
    public final EpgGridAdapter gridAdapter = new EpgGridAdapter();
    private EpgConfig config;

    public EpgContentView(Context context) {
        this(context, null);
    }

    public EpgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(gridAdapter);
    }

    @Override
    public void setup(EpgConfig config, EpgGridAdapter.Listener listener) {
        this.config = config;
        gridAdapter.setup(config, listener);
    }

    @Override
    public void scrollToTime(long time) {
        gridAdapter.setVisibleStartTime(config != null ? config.clampTime(time) : time);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public long getVisibleStartTime() {
        return gridAdapter.getVisibleStartTime();
    }

    @Override
    public void refresh() {
        gridAdapter.notifyDataSetChanged();
    }

    /** Selects the channel's row and brings it into view. */
    public void selectChannel(String channelId, boolean smooth) {
        gridAdapter.setSelectedChannelId(channelId);
        int position = gridAdapter.indexOf(channelId);
        if (position >= 0) {
            if (smooth) {
                smoothScrollToPosition(position);
            } else {
                scrollToPosition(position);
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    /** Keeps the selected channel after the rows changed; the first row when it is gone. */
    public void refreshSelection() {
        String selected = gridAdapter.getSelectedChannelId();
        if (selected == null || gridAdapter.indexOf(selected) < 0) {
            selected = gridAdapter.rows.isEmpty() ? null : gridAdapter.rows.get(0).getChannelId();
        }
        gridAdapter.setSelectedChannelId(selected);
        gridAdapter.notifyDataSetChanged();
    }

    public String getSelectedChannelId() {
        return gridAdapter.getSelectedChannelId();
    }
}

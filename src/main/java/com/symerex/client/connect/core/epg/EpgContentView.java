/*
 * A vertical RecyclerView whose EpgGridAdapter holds the channel rows, the shared visible start
 * time and the selected channel id. The view only sets that state and asks the adapter to rebind.
 * The config stays null until setup, so scrollToTime clamps only after setup has run.
 * selectChannel, refreshSelection and scrollByRows move the list. detailsPopup, focusedCell and
 * focusPending keep the program popup and TV focus in step across scrolls.
 */
package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amarillo.tv.platform.R;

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
        // Channels are stacked vertically. Scrolling in time is the adapter's start time, not a
        // RecyclerView scroll.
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
        // Without a config the time is used as given; with one, clampTime bounds it.
        gridAdapter.setVisibleStartTime(config != null ? config.clampTime(time) : time);
        // Every row rebinds, because all rows share the one start time.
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
        // The id is stored even when no row has it, and then nothing scrolls.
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
            // Example: rows for channels A and B, with C selected but gone, so A becomes selected.
            // With no rows the selection becomes null.
            selected = gridAdapter.rows.isEmpty() ? null : gridAdapter.rows.get(0).getChannelId();
        }
        gridAdapter.setSelectedChannelId(selected);
        gridAdapter.notifyDataSetChanged();
    }

    public String getSelectedChannelId() {
        return gridAdapter.getSelectedChannelId();
    }

    /** The program details shown over the guide (TV). */
    public final EpgDetailsPopup detailsPopup = new EpgDetailsPopup(getContext());
    /** The cell to focus on the next {@link #restoreFocus}. */
    public View focusedCell;
    /** A new cell was chosen for {@link #restoreFocus} (after a page scroll). */
    public boolean focusPending;

    public void dismissDetails() {
        if (detailsPopup.isShowing()) {
            detailsPopup.dismiss();
        }
    }

    /** Scrolls the rows by a number of rows (negative: back) from the first one shown. */
    public void scrollByRows(int rows) {
        LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
        // Example: first shown row 3 and rows -5 give position 0, because the sum is clamped at 0.
        // The target row is placed at the top with offset 0.
        layout.scrollToPositionWithOffset(Math.max(0, layout.findFirstVisibleItemPosition() + rows), 0);
    }

    /** The channel cell of the shown row at the index, or null. */
    public View cellAt(int index) {
        View row = getChildAt(index);
        // The index counts attached child views, not adapter positions, so 0 is the first row laid
        // out.
        return row != null ? row.findViewById(R.id.epg_row_channel) : null;
    }

    /** Focuses the chosen cell once the rows are laid out, else the first row's. */
    public void restoreFocus() {
        // The flag is cleared at once, while the focus waits in post until after the pending
        // layout.
        focusPending = false;
        post(() -> {
            // A stored cell that has left the window, for example when it was recycled by a
            // scroll, is passed over for the first shown row's cell.
            View cell = focusedCell != null && focusedCell.isAttachedToWindow() ? focusedCell : cellAt(0);
            if (cell != null) {
                cell.requestFocus();
            }
        });
    }
}

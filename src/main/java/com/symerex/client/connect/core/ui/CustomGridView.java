/*
 * Wraps the caller's adapter in an inner adapter that puts header cells before the real cells.
 * Each header gets a whole row: the first cell holds the header view and the rest of the row holds
 * empty FrameLayouts. Changes in the caller's adapter reach the grid through an observer that
 * re-notifies the wrapper, and adding or removing a header notifies it directly. Header cells are
 * disabled and are never recycled.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid view with header views: each header takes the first cell of a row of its own above the
 * adapter's cells (a hidden header takes no room).
 */
public class CustomGridView extends GridView {
    /**
     * List order is row order: the header added first sits in the top row.
     */
    private final List<View> headers = new ArrayList<>();
    private ListAdapter cells;
    /**
     * Null while no adapter is set; setAdapter makes a new one each time.
     */
    private HeaderAdapter wrapper;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View header) {
        headers.add(header);
        // Without an adapter there is nothing to refresh; the header is counted once setAdapter
        // runs.
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View header) {
        // getView places each header in a FrameLayout, so that holder is its parent while it is on
        // screen.
        FrameLayout holder = header.getParent() instanceof FrameLayout ? (FrameLayout) header.getParent() : null;
        if (holder != null) {
            holder.removeView(header);
        }
        headers.remove(header);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null && cells != null) {
            // Unhooks the old observer, so the replaced adapter no longer notifies the discarded
            // wrapper.
            cells.unregisterDataSetObserver(wrapper.observer);
        }
        cells = adapter;
        wrapper = adapter != null ? new HeaderAdapter() : null;
        if (adapter != null) {
            adapter.registerDataSetObserver(wrapper.observer);
        }
        // The grid sees the wrapper, so grid positions include the header cells; getCellAdapter
        // gives the caller's adapter back.
        super.setAdapter(wrapper);
    }

    /** The adapter given to {@link #setAdapter}, without the header cells. */
    public ListAdapter getCellAdapter() {
        return cells;
    }

    private int columns() {
        // Values below 1 become 1, so the divisions and modulo in getView never divide by zero.
        return Math.max(1, getNumColumns() > 0 ? getNumColumns() : 1);
    }

    /** The headers' rows (header cell then empty cells) followed by the adapter's cells. */
    private final class HeaderAdapter extends BaseAdapter {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        private int headerCells() {
            // Example: 2 headers in a 3-column grid give 6 header cells, and grid position 7 maps
            // to adapter position 1.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + cells.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : cells.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : cells.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return cells.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Headers add no view type of their own, because their positions report
            // IGNORE_ITEM_VIEW_TYPE.
            return cells.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling header holders, so a header
            // holder never comes back as convertView for a real cell.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : cells.getItemViewType(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && cells.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are disabled, so they cannot be clicked or selected.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return cells.getView(position - headerCells(), convertView, parent);
            }
            FrameLayout holder = new FrameLayout(parent.getContext());
            // Only the first column of a header row gets the header. Example: with 3 columns,
            // position 3 holds header 1, and positions 4 and 5 stay empty holders.
            if (position % columns() == 0) {
                View header = headers.get(position / columns());
                // A view can have only one parent, so the header leaves its old holder before it
                // moves into the new one.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                holder.addView(header);
            }
            return holder;
        }
    }
}

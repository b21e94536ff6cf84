/*
 * When run, stores its position in the static lastSelectedRow, which starts at 0. Because the
 * field is static, the value outlives any one fragment, and the last runnable to run wins.
 */
package app.tv.ui.fragment;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;

/** Posted when a main-menu row takes the selection: remembers the row for the next start. */
public final class RowSelectedRunnable implements Runnable {
    public static int lastSelectedRow;

    public final OnChildViewHolderSelectedListener listener;
    public final int position;

    public RowSelectedRunnable(OnChildViewHolderSelectedListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        lastSelectedRow = position;
    }
}

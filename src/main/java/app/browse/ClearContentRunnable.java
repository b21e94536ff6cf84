/*
 * Runnable a Browse All fragment runs to empty its grid, also stopping the overlay and hiding the
 * empty view.
 */
package app.browse;

import android.view.View;

/** Removes the content rows of a Browse All grid (the filter row stays) before it is loaded again. */
public class ClearContentRunnable implements Runnable {
    private final BrowseBaseFragment fragment;

    public ClearContentRunnable(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopOverlay();
        // Rows before rowOffset stay. With 5 rows and offset 1, four rows are removed from index
        // 1; nothing is removed when no rows lie past the offset.
        int rows = fragment.rowAdapter.size() - fragment.rowOffset;
        if (rows > 0) {
            fragment.rowAdapter.removeItems(fragment.rowOffset, rows);
        }
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(View.GONE);
        }
    }
}

/*
 * Success path of a content grid's fetch. It optionally clears the adapter, appends the page to
 * the fragment's items, asks the adapter for its next page when every earlier item was already
 * visible, notifies the adapter and ends the refresh. The fragment's adapter, items and "no
 * results" view are shared with ContentErrorAction.
 */
package app.ui.screen;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.BaseContentFragment;

import java.util.List;

import rx.functions.Action1;

/**
 * A page of a content grid arrived: a reload replaces the items, a next page is appended; the
 * first page is revealed, and "no results" shows while the grid is empty.
 */
public class ContentLoadedAction implements Action1<List<?>> {
    private final BaseContentFragment fragment;
    private final boolean resetEntries;

    public ContentLoadedAction(BaseContentFragment fragment, boolean resetEntries) {
        this.fragment = fragment;
        this.resetEntries = resetEntries;
    }

    @Override
    public void call(List<?> page) {
        BaseCellAdapter adapter = fragment.adapter;
        if (resetEntries) {
            adapter.clear();
        }
        // This is measured before the page is appended. For example, with 20 items and a
        // visibleCount of 20, the new page would otherwise stay beyond what is shown. After a
        // clear that leaves 0 visible of 0 items, it is true, so the first page is revealed.
        boolean allShown = adapter.visibleCount >= fragment.items.size();
        for (Object item : page) {
            // Every element of the page must be a ContentData, because the cast fails on anything
            // else.
            fragment.items.add((ContentData) item);
        }
        if (allShown) {
            adapter.showNextPage();
        }
        adapter.notifyDataSetChanged();
        if (fragment.noResultsView != null) {
            fragment.noResultsView.setVisibility(fragment.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // finishRefresh runs last, after the data and views are updated, on this path and on the
        // error path.
        fragment.finishRefresh();
    }
}

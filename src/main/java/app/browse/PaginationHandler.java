/*
 * Fetches further pages of a Browse All source, one at a time, as the selection nears the end of
 * what is loaded. Each page is added to the fragment, or its error is shown. ContentLoadedAction
 * creates the handler, and stop cancels a page in flight.
 */
package app.browse;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import app.content.load.ContentLoadRequest;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pages a Browse All grid: when the selection comes within a page's last rows of the items loaded
 * so far, the next page of the source is fetched and added below.
 */
public class PaginationHandler {
    private final BrowseBaseFragment fragment;
    /**
     * Non-null while a page is in flight, which blocks a second fetch.
     */
    private Subscription subscription;

    public PaginationHandler(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    /** The flat index of the selected item in the fragment's list. */
    public void onPositionChanged(int index) {
        ContentLoadRequest request = fragment.contentSource;
        // With columnCount 5 and 40 items loaded, a fetch starts once the index reaches 30, i.e.
        // within the last two rows.
        if (index < 0 || subscription != null || request == null || !request.source.hasMore()
                || index < fragment.contentList.size() - 2 * BrowseBaseFragment.columnCount) {
            return;
        }
        // The same params are passed for every page, so the source keeps track of where the next
        // page starts. toList gathers the page into one list.
        subscription = request.source.fetch(request.params).toList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<ContentData> items) -> {
                    // Clearing the marker before adding lets the next selection change ask for a
                    // further page.
                    subscription = null;
                    fragment.addContentRows(items);
                }, error -> {
                    subscription = null;
                    fragment.showLoadError(error);
                });
    }

    /** Cancels a page still being fetched. */
    public void stop() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

}

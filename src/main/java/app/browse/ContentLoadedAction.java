/*
 * Success callback of a Browse All page load, the counterpart of LoadErrorAction.
 */
package app.browse;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import rx.functions.Action1;

/**
 * A page of a Browse All list arrived: it is added to the grid, and while the source has more the
 * fragment pages on through its {@link PaginationHandler}.
 */
public class ContentLoadedAction implements Action1<List<?>> {
    private final BrowseBaseFragment fragment;

    public ContentLoadedAction(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(List<?> items) {
        // Clearing the subscription marks that no load is in flight.
        fragment.subscription = null;
        fragment.setOverlayVisible(false);
        fragment.addContentRows((List<ContentData>) items);
        // The handler is made once, after the first page, and only if the source reports more.
        // Later pages are then added by the handler, not here.
        if (fragment.paginationListener == null && fragment.contentSource != null && fragment.contentSource.source.hasMore()) {
            fragment.paginationListener = new PaginationHandler(fragment);
        }
    }
}

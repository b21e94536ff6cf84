/*
 * Error path of a content grid's fetch. It logs the failure, updates the "no results" view from
 * the items already held, and ends the refresh the same way ContentLoadedAction does on success.
 */
package app.ui.screen;

import android.view.View;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.BaseContentFragment;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** A content grid's fetch failed: the spinners stop, and "no results" shows while the grid is empty. */
public class ContentErrorAction implements Action1<Throwable> {
    private final BaseContentFragment fragment;

    public ContentErrorAction(BaseContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable error) {
        Logger.getInstance().log("ContentErrorAction", EventConstants.LogLevel.ERROR, "Content fetch failed: {}", error);
        // The view is checked for null before use, so screens without a "no results" view still
        // end their refresh.
        if (fragment.noResultsView != null) {
            // Items from earlier pages are kept, so a failed fetch after 20 loaded items hides "no
            // results" and leaves the grid as it was.
            fragment.noResultsView.setVisibility(fragment.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        fragment.finishRefresh();
    }
}

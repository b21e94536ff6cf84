/*
 * An RxJava error action for the Recently Watched load. It logs the message as a warning under
 * MainMenuFragment's tag, then calls clearRecentlyWatched on its fragment.
 */
package app.tv.ui.fragment;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** A failed Recently Watched load: the row is removed (it shows nothing stale) and the error logged. */
public final class RecentsErrorAction implements Action1<Throwable> {
    public final MainMenuFragment fragment;

    public RecentsErrorAction(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable error) {
        Logger.getInstance().log(MainMenuFragment.TAG, EventConstants.LogLevel.WARN, "Recently watched failed: {}", error.getMessage());
        fragment.clearRecentlyWatched();
    }
}

/*
 * The error step of the provider load. It logs the throwable's message at error level under the
 * selection screen's tag, then switches the screen to its empty state.
 */
package app.client.connect.base.ui.vidlist;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** The providers could not be loaded: logged, and the screen shows its empty message. */
public final class VidsErrorAction implements Action1<Throwable> {
    public final VidSelectionActivity activity;

    public VidsErrorAction(VidSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable error) {
        // Only the message fills the "{}" placeholder; the stack trace is not logged.
        Logger.getInstance().log(VidSelectionActivity.TAG, EventConstants.LogLevel.ERROR, "loading the providers failed: {}", error.getMessage());
        activity.showEmptyState();
    }
}

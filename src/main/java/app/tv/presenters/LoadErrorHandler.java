/*
 * A stateless RxJava error action, shared through INSTANCE. It logs a failed channel lookup as a
 * warning under RecentlyWatchedPresenter's tag, with the error message, and leaves the card
 * untouched.
 */
package app.tv.presenters;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** A card's channel lookup failed: the card keeps its title and the failure is logged. */
public final class LoadErrorHandler implements Action1<Throwable> {
    public static final LoadErrorHandler INSTANCE = new LoadErrorHandler();

    @Override
    public void call(Throwable error) {
        Logger.getInstance().log(RecentlyWatchedPresenter.TAG, EventConstants.LogLevel.WARN, "Channel lookup failed: {}", error.getMessage());
    }
}

/*
 * Error callback for the extras load. It only logs a warning with the throwable, so a failed
 * extras request leaves the page as it is instead of surfacing an error.
 */
package app.shared.client.lib.mobile.details.movie;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.shared.client.lib.core.CoreTags;
import rx.functions.Action1;

/** The extras failed to load: the page stays with the movie alone (logged). */
public final class MovieExtrasFallback implements Action1<Throwable> {
    /**
     * It holds no state, so one shared instance serves every page.
     */
    public static final MovieExtrasFallback INSTANCE = new MovieExtrasFallback();

    private MovieExtrasFallback() {
    }

    @Override
    public void call(Throwable error) {
        Logger.getInstance().log(CoreTags.TAG, EventConstants.LogLevel.WARN, "Movie extras failed to load: {}", error);
    }
}

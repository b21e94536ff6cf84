/*
 * Error handler of the inline preview stream. It logs only the throwable's toString at warning
 * level under the controller's tag, so no stack trace is written.
 */
package app.loading;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** A preview that fails is logged; the card or info module keeps its image. */
public enum InlineErrorAction implements Action1<Throwable> {
    INSTANCE;

    @Override
    public void call(Throwable error) {
        Logger.getInstance().log("InlinePlayerController", EventConstants.LogLevel.WARN, "inline preview failed: {}", error.toString());
    }
}

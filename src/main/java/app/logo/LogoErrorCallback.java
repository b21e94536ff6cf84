/*
 * A single-constant enum used as the error action of a logo fetch subscription; it only writes a
 * warning under the loader's tag.
 */
package app.logo;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a failed logo fetch; the view keeps what it shows. */
public enum LogoErrorCallback implements Action1<Throwable> {
    DEFAULT;

    @Override
    public void call(Throwable throwable) {
        Logger.getInstance().log(ChannelLogoLoader.TAG, EventConstants.LogLevel.WARN, "logo fetch failed: {}", String.valueOf(throwable));
    }
}

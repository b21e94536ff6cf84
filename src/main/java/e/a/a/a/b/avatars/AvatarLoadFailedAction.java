/*
 * Error action for the avatar fetch: logs the error at ERROR level, then emits false on the
 * loader's changeSubject.
 */
package e.a.a.a.b.avatars;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Logs a failed avatar fetch and tells the loader's listeners (changeSubject) with false. */
public class AvatarLoadFailedAction implements Action1<Throwable> {
    private final AvatarLoader loader;

    public AvatarLoadFailedAction(AvatarLoader loader) {
        this.loader = loader;
    }

    @Override
    public void call(Throwable error) {
        // String.valueOf turns a null error into "null" instead of throwing.
        Logger.getInstance().log("AvatarLoader", EventConstants.LogLevel.ERROR, "Avatar images not loaded: {}", String.valueOf(error));
        loader.changeSubject.onNext(Boolean.FALSE);
    }
}

/*
 * A stateless RxJava error callback, used as one shared instance, that writes the delete failure
 * at error level under the playback error handler's tag.
 */
package app.player.playback;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** A failed delete of {@link PlaybackErrorHandler#refreshAfterDelete}: logged; the recording stays. */
public final class RecordingDeleteErrorAction implements Action1<Throwable> {
    public static final RecordingDeleteErrorAction INSTANCE = new RecordingDeleteErrorAction();

    private RecordingDeleteErrorAction() {
    }

    @Override
    public void call(Throwable error) {
        // String.valueOf turns a null throwable into the text null instead of failing.
        Logger.getInstance().log(PlaybackErrorHandler.TAG, EventConstants.LogLevel.ERROR, "Recording delete failed: {}", String.valueOf(error));
    }
}

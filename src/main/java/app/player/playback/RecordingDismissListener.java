/*
 * A dialog dismiss listener that logs the close together with its delete flag and, when the flag
 * is set, hands the content to the playback error handler's refreshAfterDelete.
 */
package app.player.playback;

import android.content.DialogInterface;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;

/**
 * The dismissal of the "recording not available" alert: deletes the recording when made to do so
 * ({@code delete}), otherwise leaves it and only notes that the alert was closed.
 */
public final class RecordingDismissListener implements DialogInterface.OnDismissListener {
    public final PlaybackErrorHandler handler;
    public final boolean delete;
    public final ContentData content;

    public RecordingDismissListener(PlaybackErrorHandler handler, boolean delete, ContentData content) {
        this.handler = handler;
        this.delete = delete;
        this.content = content;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE, "Recording alert closed, delete: {}", delete);
        // The flag is fixed at construction, so keeping or deleting is decided when the alert is
        // built, not when it closes. Any dismissal, whether by button, back or outside tap, takes
        // this same path.
        if (delete) {
            handler.refreshAfterDelete(content);
        }
    }
}

/*
 * An alert button listener that passes the content it was made for to the error handler's
 * refreshAfterDelete.
 */
package app.player.playback;

import com.symerex.client.connect.core.datasources.ContentData;

import e.a.a.a.b.dialog.alert.Alert;

/** The "Delete recording" button of the "recording not available" alert: deletes that recording. */
public final class DeleteRecordingListener implements Alert.ButtonListener {
    public final PlaybackErrorHandler handler;
    public final ContentData content;

    public DeleteRecordingListener(PlaybackErrorHandler handler, ContentData content) {
        this.handler = handler;
        this.content = content;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        // The button index is ignored, so any button reported to this listener deletes the same
        // content.
        handler.refreshAfterDelete(content);
    }
}

/*
 * Handles a RECORD key request. It remembers the content, logs the content's reference id, builds
 * a new TV recording handler and chooses the next step from that handler's action code. release
 * only forgets the remembered content.
 */
package app.recording.ui;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.dialog.DialogDismissHandler;
import app.content.util.logging.Logger;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/**
 * The RECORD key on TV: checks a recording request for the content played and carries it out with
 * the TV recording actions (RecordingActionHandler): a program not recorded yet is recorded (a
 * series' episode offers the record options); one already recorded gives the "already being
 * recorded" toast; content that can't be recorded only tells the dismiss handler.
 */
public class RecordingRequestHandler {
    public final Context context;
    public final NavigationHost navigator;
    public final FlowRouter flowRouter;
    public ContentData lastRequest;

    public RecordingRequestHandler(Context context, NavigationHost navigator, FlowRouter flowRouter) {
        this.context = context;
        this.navigator = navigator;
        this.flowRouter = flowRouter;
    }

    public void startRecordingCheck(ContentData content, DialogDismissHandler dismissHandler) {
        lastRequest = content;
        Logger.getInstance().log("RecordingRequestHandler", EventConstants.LogLevel.INFO, "Recording requested for {}",
                content != null ? content.refId : null);
        RecordingActionHandler handler = new RecordingActionHandler(context, navigator, flowRouter);
        // Null content counts as code 8, so it only reaches the dismiss handler.
        int action = content != null ? handler.getClientAction(content) : 8;
        // Codes 1 and 5 go through performAction, which records the episode or opens the record
        // options.
        if (action == 1 || action == 5) {
            handler.performAction(action, content, dismissHandler);
        } else if (action != 8) {
            // Every other code except 8 becomes an episode record attempt; startRecording shows
            // the already-recording toast when the program has a recording.
            handler.startRecording(content, false, dismissHandler);
        } else if (dismissHandler != null) {
            dismissHandler.onDialogDismissed();
        }
    }

    public void release() {
        lastRequest = null;
    }
}

package app.recording.ui;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.dialog.DialogDismissHandler;
import app.content.util.logging.Logger;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/**
 * The RECORD key on TV: checks a recording request for the content played. Recording itself comes
 * with the DVR screens; until then the request is logged and the dismiss handler told at once.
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
        if (dismissHandler != null) {
            dismissHandler.onDialogDismissed();
        }
    }

    public void release() {
        lastRequest = null;
    }
}

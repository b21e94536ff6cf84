package app.recording.ui;

import com.symerex.client.connect.core.datasources.ContentData;

import app.loading.dialog.ContentDialogHelper;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/** The actions a TV content card offers: play the item, or open its details screen. */
public class ContentActionHandler {
    public final NavigationHost navigator;
    public final FlowRouter flowRouter;

    public ContentActionHandler(NavigationHost navigator, FlowRouter flowRouter) {
        this.navigator = navigator;
        this.flowRouter = flowRouter;
    }

    public void play(ContentData content) {
        ContentDialogHelper.playContent(content, navigator, flowRouter, true);
    }

    public void openDetails(ContentData content) {
        navigator.openContent(content);
    }

    /**
     * Shows the record button for the content: visible when the content's program can be recorded
     * and is not recorded yet; a click asks for the recording.
     */
    public void bindRecordButton(android.view.View button, ContentData content, int hiddenVisibility,
                                 app.content.util.dialog.DialogDismissHandler onDismiss) {
        com.symerex.client.rest.data.ProgramData program = content.program;
        boolean recordable = program != null && program.is_recording_enabled
                && com.symerex.client.connect.core.recording.RecordingUtils.INSTANCE.getRecordingForProgram(program.id) == null;
        button.setVisibility(recordable ? android.view.View.VISIBLE : hiddenVisibility);
        button.setOnClickListener(recordable ? v -> new RecordingRequestHandler(button.getContext(), navigator, flowRouter)
                .startRecordingCheck(content, onDismiss) : null);
    }
}

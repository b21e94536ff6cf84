/*
 * The entry point for a TV content card's actions. Playback goes through the dialog helper,
 * details go through the navigation host, and recording buttons go through a binder built from the
 * same navigator and flow router.
 */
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
     * Binds a record button to the content's recording action (RecordingButtonBinder): the context
     * type picks the button's form (4: the overlay's status toggle); a click records, opens the
     * record options, or cancels, stops or deletes the recording.
     */
    public void bindRecordButton(android.view.View button, ContentData content, int contextType,
                                 app.content.util.dialog.DialogDismissHandler onDismiss) {
        // A new binder is built on every call. The view is cast to Button, so any other view type
        // throws ClassCastException.
        new RecordingButtonBinder(navigator, flowRouter).bindButtonWithHandler((android.widget.Button) button, content,
                contextType, onDismiss);
    }
}

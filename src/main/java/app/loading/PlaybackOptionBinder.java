/*
 * Adapts PlaybackOptionRow to the TV options screen. Binding is passed to the base class's
 * bindPlaybackOption, and the row state applied here is only the content description. Catch-up
 * permission follows the startOverAvailable flag given at construction. A chosen option goes to
 * ContentDialogHelper.showContent with the stored navigation host and router.
 */
package app.loading;

import com.symerex.client.connect.core.datasources.ContentData;

import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;
import app.ui.overlay.OptionRowModel;
import app.ui.overlay.PlaybackOptionHolder;
import app.ui.overlay.PlaybackOptionRow;

/**
 * Binds the rows of the TV options screen; a chosen option is played through the TV's playback
 * chain (ResumePlaybackTask). Start-over options count as catch-up when start-over is offered.
 */
public class PlaybackOptionBinder extends PlaybackOptionRow {
    public final NavigationHost navigationHost;
    public final FlowRouter flowRouter;
    public final boolean startOverAvailable;

    public PlaybackOptionBinder(NavigationHost navigationHost, FlowRouter flowRouter, boolean startOverAvailable) {
        this.navigationHost = navigationHost;
        this.flowRouter = flowRouter;
        this.startOverAvailable = startOverAvailable;
    }

    /** Binds one option to its row. */
    public void bind(PlaybackOptionHolder holder, boolean active, ContentData content) {
        bindPlaybackOption(holder, active, content);
    }

    @Override
    public void applyOptionState(PlaybackOptionHolder holder, OptionRowModel model) {
        // Only the content description is taken from the model; no other row state is applied
        // here.
        holder.getContentLayout().setContentDescription(model.contentDescription);
    }

    @Override
    public boolean isCatchupAllowed() {
        // The answer is fixed for the binder's lifetime because it comes from the constructor
        // flag.
        return startOverAvailable;
    }

    /**
     * Every chosen option goes to showContent, whatever previousSelection is. There a program
     * plays as start-over while it airs and as catch-up after it has ended, and any other item
     * plays as it is.
     */
    @Override
    public void updateOption(ContentData data, boolean previousSelection) {
        // As the overlay's restart does: a program option plays from its start.
        app.loading.dialog.ContentDialogHelper.showContent(data, navigationHost, flowRouter);
    }
}

/*
 * Routes a program chosen in the guide. A channel playback with a channel starts the channel
 * through ContentDialogHelper. Anything else opens the guide content view's details popup for the
 * program.
 */
package e.a.a.a.a.guide;

import com.symerex.client.connect.core.epg.EpgContentView;

import app.channel.model.EpgSelection;
import app.content.util.ContentUtils;
import app.loading.dialog.ContentDialogHelper;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/**
 * The TV guide's choice of a program: one on air plays its channel (the guide gives way to the
 * player); any other shows its details over the guide.
 */
public class GuideInputListener implements GuideNavigator {
    public final FullGuideFragment fragment;
    public final NavigationHost navigator;
    public final FlowRouter flowRouter;

    public GuideInputListener(FullGuideFragment fragment, NavigationHost navigator, FlowRouter flowRouter) {
        this.fragment = fragment;
        this.navigator = navigator;
        this.flowRouter = flowRouter;
    }

    @Override
    public void onProgramClicked(EpgSelection selection) {
        // Both conditions must hold to play. A playback selection with a null channel falls
        // through to the details popup.
        if (selection.isChannelPlayback && selection.channel != null) {
            ContentDialogHelper.playContent(ContentUtils.fromChannel(selection.channel), navigator, flowRouter, true);
        } else {
            // This cast assumes the embedded guide's content view is an EpgContentView; any other
            // view type throws ClassCastException.
            EpgContentView view = (EpgContentView) fragment.epgFragment.contentView;
            view.detailsPopup.show(view, selection.program);
        }
    }
}

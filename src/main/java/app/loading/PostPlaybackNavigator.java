/*
 * Decides what follows an ended item. playContent wraps the content in a ResumeRequest that shows
 * loading and launches it through ResumePlaybackTask. exit pops the navigator back to its first
 * fragment and shows the menu UI, and can also stop the session through the held media controller.
 */
package app.loading;

import com.symerex.client.connect.core.datasources.ContentData;

import app.player.playback.ResumeRequest;

/**
 * Where the TV goes when an item has ended: on to other content (played through the TV's own
 * playback chain), or out of the player back to the menu.
 */
public class PostPlaybackNavigator {
    public final Object navigator;
    public final Object controller;

    public PostPlaybackNavigator(Object navigator, Object controller) {
        this.navigator = navigator;
        this.controller = controller;
    }

    public void playContent(ContentData content) {
        ResumeRequest request = new ResumeRequest(content);
        request.showLoading = true;
        new ResumePlaybackTask(navigator, controller).launch(request);
    }

    /** Leaves the player for the menu; with {@code stopPlayback} the session stops too. */
    public void exit(boolean stopPlayback) {
        // The navigator is typed as Object; only a FragmentNavigator is popped and shown, and any
        // other value skips this step.
        if (navigator instanceof app.playback.resume.FragmentNavigator) {
            app.playback.resume.FragmentNavigator fragmentNavigator = (app.playback.resume.FragmentNavigator) navigator;
            fragmentNavigator.popToFirstFragment(true);
            fragmentNavigator.showUi();
        }
        // Stopping needs the held media controller; when that controller is null, playback
        // continues even if a stop was asked for.
        if (stopPlayback && app.playback.policy.MediaSessionHolder.getInstance().mediaController != null) {
            app.playback.policy.MediaSessionHolder.getInstance().mediaController.getTransportControls().stop();
        }
    }
}

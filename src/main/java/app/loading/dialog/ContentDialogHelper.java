package app.loading.dialog;

import com.symerex.client.connect.core.datasources.ContentData;

import app.loading.ResumePlaybackTask;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/** Plays a content item chosen on a TV screen, hiding the menu UI first when asked to. */
public final class ContentDialogHelper {
    private ContentDialogHelper() {
    }

    public static void playContent(ContentData content, NavigationHost navigator, FlowRouter flowRouter, boolean hideUi) {
        if (content == null) {
            return;
        }
        if (hideUi) {
            navigator.hideUi();
        }
        new ResumePlaybackTask(navigator, flowRouter).play(content);
    }

    /** Plays the chosen option (start-over, catch-up ...) from the playback overlay, which stays the screen in front. */
    public static void showContent(ContentData content, NavigationHost navigator, FlowRouter flowRouter) {
        playContent(content, navigator, flowRouter, false);
    }

    /** Plays the next episode of the request. */
    public static void showNextEpisode(NextEpisodeRequest request, NavigationHost navigator, FlowRouter flowRouter) {
        if (request == null || request.content == null) {
            return;
        }
        new ResumePlaybackTask(navigator, flowRouter).launch(request);
    }
}

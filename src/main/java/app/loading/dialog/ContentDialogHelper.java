package app.loading.dialog;

import com.symerex.client.connect.core.datasources.ContentData;

import app.loading.ResumePlaybackTask;
import app.player.playback.ResumeRequest;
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
        if (content == null || content.type != ContentData.Type.PROGRAM) {
            playContent(content, navigator, flowRouter, false);
            return;
        }
        // A program option plays from its start: start over while it airs, catch-up once it ended.
        ResumeRequest request = new ResumeRequest(content);
        request.startOver = content.isAiring();
        request.catchup = !content.isAiring();
        new ResumePlaybackTask(navigator, flowRouter).launch(request);
    }

    /** Plays the next episode of the request. */
    public static void showNextEpisode(NextEpisodeRequest request, NavigationHost navigator, FlowRouter flowRouter) {
        if (request == null || request.content == null) {
            return;
        }
        new ResumePlaybackTask(navigator, flowRouter).launch(request);
    }
}

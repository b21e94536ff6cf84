/*
 * Static entry points that play TV content through ResumePlaybackTask with a navigator and a flow
 * router. playContent plays any item and can hide the menu UI first. showContent turns a program
 * into a start-over or catch-up request depending on whether it is airing. showNextEpisode plays
 * an episode's on-demand item, fetching it on an IO thread when the request does not carry one.
 */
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

    /**
     * A null item plays nothing and leaves the UI as it is. Otherwise the UI is hidden before the
     * task is launched.
     */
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
        // Null content also goes to playContent, which returns at once, so a null item plays
        // nothing here either.
        if (content == null || content.type != ContentData.Type.PROGRAM) {
            playContent(content, navigator, flowRouter, false);
            return;
        }
        // A program option plays from its start: start over while it airs, catch-up once it ended.
        ResumeRequest request = new ResumeRequest(content);
        // The two flags are always opposite. A program still airing gets startOver true and
        // catchup false, and ResumePlaybackTask passes either one as the same URI flag.
        request.startOver = content.isAiring();
        request.catchup = !content.isAiring();
        new ResumePlaybackTask(navigator, flowRouter).launch(request);
    }

    /** Plays the next episode of the request. */
    public static void showNextEpisode(NextEpisodeRequest request, NavigationHost navigator, FlowRouter flowRouter) {
        if (request == null || request.content == null) {
            return;
        }
        // An episode that already has an on-demand item launches through the request itself, which
        // keeps its autoPlay flag.
        if (request.content.vod != null) {
            new ResumePlaybackTask(navigator, flowRouter).launch(request);
            return;
        }
        // A season's episode list names its episodes as programs: the episode's on-demand item plays.
        ResumePlaybackTask task = new ResumePlaybackTask(navigator, flowRouter);
        // The fetch runs on the IO scheduler and its result arrives on the main thread. The new
        // request copies autoPlay, so an automatic next episode stays automatic. A failed fetch
        // shows the not-available alert.
        app.content.util.ContentUtils.fetchContent(request.content.id, "vod")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(episode -> {
                    NextEpisodeRequest next = new NextEpisodeRequest(episode);
                    next.autoPlay = request.autoPlay;
                    task.launch(next);
                }, error -> task.handleError("no on-demand item for " + request.content.id, error));
    }
}

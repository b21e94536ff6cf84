/*
 * Starts the given content again from its beginning. A call wraps the content data in a
 * ResumeRequest with startOver set, then launches a new ResumePlaybackTask built from the
 * controller's navigator and screen controller. Nothing is kept between calls, so each call
 * launches its own task.
 */
package app.playback.resume;

import com.symerex.client.connect.core.datasources.ContentData;

import app.loading.ResumePlaybackTask;
import app.player.playback.ResumeRequest;
import rx.functions.Action0;

/** Starts the content over from its beginning on TV (when it cannot resume where it was left). */
public final class StartOverAction implements Action0 {
    public final ResumeController controller;
    public final String contentId;
    public final ContentData contentData;

    public StartOverAction(ResumeController controller, String contentId, ContentData contentData) {
        this.controller = controller;
        this.contentId = contentId;
        this.contentData = contentData;
    }

    @Override
    public void call() {
        ResumeRequest request = new ResumeRequest(contentData);
        request.startOver = true;
        new ResumePlaybackTask(controller.navigator, controller.screenController).launch(request);
    }
}

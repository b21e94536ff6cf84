/*
 * The constructor subscribes to quota updates, fetched on the IO scheduler and delivered on the
 * main thread, and then tries at once to resume using the holder's user-experience model. resume
 * classifies the current item as VOD, catch-up or start-over and works out whether that kind of
 * playback is available. It passes the result to a new ResumableContentHandler.
 */
package app.playback.resume;

import com.symerex.client.connect.core.media.data.ResumableContent;

import app.tv.ui.fragment.NavigationHost;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Made each time the TV shell starts: asks the status service for the account's recording quota
 * and hands the result to the shell's view model, where {@link QuotaDowngradeHandler} sees it.
 * The shell releases {@link #subscription} when it pauses. When the shell comes back after a stop
 * (which saved the position of what played), it plays that item again through
 * {@link ResumableContentHandler}: from the saved position, or from its start when it can no longer resume.
 */
public final class ResumeController {
    public final NavigationHost navigator;
    public final ScreenController screenController;
    public final StatusService statusService;
    public rx.Subscription subscription;

    public ResumeController(NavigationHost navigator, ScreenController screenController, StatusService statusService) {
        this.navigator = navigator;
        this.screenController = screenController;
        this.statusService = statusService;
        subscription = statusService.quotaUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> {
                    // An update reaches the view model only when the screen controller is the TV
                    // controller fragment; otherwise it is dropped, and a failure is only logged
                    // as a warning.
                    if (screenController instanceof TvControllerFragment) {
                        ((TvControllerFragment) screenController).viewModel.state.setValue(update);
                    }
                }, error -> app.content.util.logging.Logger.getInstance().log("ResumeController",
                        com.symerex.client.connect.core.log.event.EventConstants.LogLevel.WARN,
                        "Quota status failed: {}", error.getMessage()));
        resume(app.playback.policy.MediaSessionHolder.getInstance().userExperience);
    }

    /** Plays again the item the shell stopped at a saved position, if any. */
    void resume(com.symerex.client.connect.core.media.UserExperienceModel userExperience) {
        app.playback.model.PlaybackInfo item = app.playback.policy.MediaSessionHolder.getInstance().getCurrentItem();
        // A negative saved position means there is nothing to resume, and a missing experience
        // model, current item or content also ends the attempt.
        if (userExperience == null || userExperience.playbackPosition < 0 || item == null || item.content == null) {
            return;
        }
        com.symerex.client.connect.core.datasources.ContentData content = item.content;
        boolean live = userExperience.mode == com.symerex.client.connect.core.media.UserExperienceModel.Mode.LIVE_MODE;
        // A program plays again as catch-up once it ended, else as a start over, which may have expired.
        ResumableContent.Type type = content.program == null ? ResumableContent.Type.VOD
                : content.hasEnded() ? ResumableContent.Type.CATCHUP : ResumableContent.Type.STARTOVER;
        // Only start-over can be unavailable. In live mode it counts as available; otherwise the
        // program must allow start-over and must start inside the held session's timeshift window.
        // For example, an ended program is CATCHUP and is therefore always available.
        boolean available = type != ResumableContent.Type.STARTOVER || live
                || app.playback.policy.PlaybackClock.isStartOverAvailable(content.program, app.playback.policy.MediaSessionHolder.getInstance().session);
        // The handler receives this controller, the experience model, the content and the
        // classification, and decides what to play.
        new ResumableContentHandler(this, userExperience, content, content.id).call(new ResumableContent(available, false, type));
    }
}

/*
 * Turns a resumable-content result into either a resumed playback or a start-over fallback. When
 * the content is available, it builds a ResumeRequest from the user experience model's position
 * and mode and launches a ResumePlaybackTask. Otherwise it builds a StartOverAction. For an
 * unavailable STARTOVER type, that action is parked in StartOverController's static slot beside a
 * non-cancelable expiry alert; for any other type it runs at once.
 */
package app.playback.resume;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.data.ResumableContent;

import app.player.playback.ResumeRequest;
import app.player.playback.StartOverController;
import app.player.playback.StartOverController.StartOverCallback;
import app.player.playback.StartOverController.StartOverDismissListener;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import app.loading.ResumePlaybackTask;

import rx.functions.Action1;

public final class ResumableContentHandler implements Action1<Object> {

    public final ResumeController controller;
    public final UserExperienceModel userExperience;
    public final ContentData contentData;
    public final String contentId;

    public ResumableContentHandler(final ResumeController controller,
                                   final UserExperienceModel userExperience,
                                   final ContentData contentData,
                                   final String contentId) {
        this.controller = controller;
        this.userExperience = userExperience;
        this.contentData = contentData;
        this.contentId = contentId;
    }

    @Override
    public final void call(final Object o) {
        // The cast throws ClassCastException for any other emitted type, and the field read fails
        // on null.
        final ResumableContent resumableContent = (ResumableContent) o;
        final boolean available = resumableContent.available;
        if (available) {
            // Resume playback from the last known position (milliseconds -> seconds)
            final boolean isCatchup = ResumableContent.Type.CATCHUP.equals(resumableContent.type);
            final boolean isLive = UserExperienceModel.Mode.LIVE_MODE == userExperience.mode;
            final ResumeRequest request = new ResumeRequest(contentData);
            // Integer division truncates, so a position of 90500 ms becomes 90 seconds.
            request.startPositionSec = userExperience.playbackPosition / 1000L;
            request.resume = true;
            // Catchup is requested only for CATCHUP content outside live mode, so live mode wins
            // when both hold.
            request.catchup = isCatchup && !isLive;
            request.live = isLive;
            request.startOver = false;
            new ResumePlaybackTask(controller.navigator, controller.screenController).launch(request);
        } else {
            final StartOverAction startOverAction =
                    new StartOverAction(controller, contentId, contentData);
            if (resumableContent.type == ResumableContent.Type.STARTOVER
                    && !available) {
                // Keep the action pending and show the expiry notice unless it is already shown
                StartOverController.startOverCallback = startOverAction;
                // expiredShown is only read here, so the alert is skipped while that flag is set
                // elsewhere.
                if (!StartOverController.expiredShown) {
                    final AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
                    builder.titleResId = R.string.startover_expired_title;
                    builder.messageResId = R.string.startover_expired_message;
                    builder.closeButtonTextResId = R.string.ok;
                    // With cancel disabled, the alert is left only through its close button, which
                    // reaches the shared callback and dismiss listener.
                    builder.setCancelable(false);
                    builder.listener = StartOverCallback.INSTANCE;
                    builder.dismissListener = StartOverDismissListener.INSTANCE;
                    builder.showDefault();
                }
            } else {
                // Unavailable content of any type other than STARTOVER falls back to start-over
                // immediately, with no dialog.
                startOverAction.call();
            }
        }
    }
}

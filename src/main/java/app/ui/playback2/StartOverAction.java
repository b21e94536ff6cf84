/*
 * Handles the resume state that arrives for the fragment's content and chooses one of three paths.
 * Completed content tries the next episode and, if none starts, shows the controls. Start-over
 * content registers a StartOverCallbackImpl on StartOverController and shows the expired alert
 * unless it has already been shown. Anything else loads the program, converts it to content, and
 * tries the next episode, falling back to playing the fragment's stored stream.
 */
package app.ui.playback2;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.rest.data.ProgramData;

import app.content.util.ContentUtils;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.player.playback.StartOverController;
import rx.functions.Action1;

public final class StartOverAction implements Action1 {
    public final MobilePlaybackFragment fragment;
    public final ContentData content;

    public StartOverAction(MobilePlaybackFragment mobilePlaybackFragment, ContentData contentData) {
        this.fragment = mobilePlaybackFragment;
        this.content = contentData;
    }

    @Override
    public final void call(Object obj) {
        MobilePlaybackFragment mobilePlaybackFragment = this.fragment;
        ContentData contentData = this.content;
        ResumableContent resumableContent = (ResumableContent) obj;
        // Completion is checked first, so completed start-over content takes this branch, not the
        // start-over branch.
        if (resumableContent.completed) {
            if (!mobilePlaybackFragment.startNextEpisodeIfNeeded(contentData)) {
                mobilePlaybackFragment.controlsPresenter.showControls();
            }
        } else if (resumableContent.type == ResumableContent.Type.STARTOVER) {
            // The static callback is replaced even when the alert is skipped, and stays set until
            // something assigns it again.
            StartOverController.startOverCallback = new StartOverCallbackImpl(mobilePlaybackFragment, contentData);
            // expiredShown is owned by StartOverController; this code only reads it.
            if (!StartOverController.expiredShown) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder();
                alertDialogBuilder.titleResId = R.string.startover_expired_title;
                alertDialogBuilder.messageResId = R.string.startover_expired_message;
                alertDialogBuilder.closeButtonTextResId = R.string.ok;
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.listener = StartOverController.StartOverCallback.INSTANCE;
                alertDialogBuilder.dismissListener = StartOverController.StartOverDismissListener.INSTANCE;
                alertDialogBuilder.showDefault();
            }
        } else {
            rx.Single<ProgramData> cachedObservableType = AppManager.getModels().channels().getProgram(contentData.programId);
            // toBlocking().value() blocks the calling thread until the program arrives, and throws
            // if the request fails.
            if (!mobilePlaybackFragment.startNextEpisodeIfNeeded(ContentUtils.fromProgram(cachedObservableType.toBlocking().value()))) {
                // Playback resumes with the URI and configuration already stored on the fragment.
                mobilePlaybackFragment.playStream(mobilePlaybackFragment.playbackUri, mobilePlaybackFragment.playbackConfiguration);
            }
        }
    }
}

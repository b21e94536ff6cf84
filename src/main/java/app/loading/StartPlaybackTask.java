/*
 * Rx action that starts playback of a resolved URI for a ResumePlaybackTask. It first returns the
 * UI to the first fragment, hides it, passes on the playback-requested flag and dismisses any
 * postroll screen. If a session exists and is not already playing this URI, it builds a
 * PlaybackConfiguration and asks the session to authorize and start. On success it may show a
 * loading screen, sets the guide content and picks live or non-live mode; on failure it reports
 * through the task.
 */
package app.loading;

import android.net.Uri;
import android.util.TimingLogger;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

import app.channel.model.Channel;
import app.config.overrides.ConfigOverrides;
import app.content.util.ContentUtils;
import app.loading.v2.NavigatorRef;
import app.content.util.logging.Logger;
import app.player.playback.ResumeRequest;
import app.player.timeshift.PlaybackSession;
import app.playback.policy.MediaSessionHolder;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import app.playback.state.PlaybackFlags;
import app.postroll.PostrollFragment;
import app.client.connect.platform.tv.postroll.PostrollBackHandler;

import rx.functions.Action0;

public final class StartPlaybackTask implements Action0 {
    public final ResumePlaybackTask task;
    public final Uri ingestUri;

    public StartPlaybackTask(ResumePlaybackTask resumeTask, Uri uri) {
        this.task = resumeTask;
        this.ingestUri = uri;
    }

    @Override
    public final void call() {
        ResumePlaybackTask resumeTask = this.task;
        Uri originalUri = this.ingestUri;
        Boolean proceed = Boolean.TRUE;
        // The override is read, but playback always proceeds.
        ConfigOverrides.getValue(R.string.pref_config_disable_playback);
        if (proceed.equals(null)) {
            return;
        }
        // The navigator is optional; when absent, the fragment stack and UI are left unchanged.
        NavigatorRef navigatorRef = resumeTask.navigatorRef;
        if (navigatorRef != null) {
            FragmentNavigator navigator = (FragmentNavigator) navigatorRef.navigator;
            navigator.popToFirstFragment(true);
            navigator.hideUi();
        }
        ((TvControllerFragment) resumeTask.controller).mediaSessionHandler.playbackRequested = resumeTask.request.playbackRequested;
        // Live content in lite UX mode always plays in live mode.
        boolean liteLive = AppManager.appComponent.getUxConfig().isLiteUXMode() && resumeTask.contentData.isLive();
        // The postroll handler is static. Its pending content and showing flag are cleared even
        // when no postroll fragment is on top, and the fragment is popped only when it is the
        // current one.
        PostrollBackHandler postrollHandler = TvControllerFragment.sPostrollHandler;
        if (postrollHandler != null) {
            postrollHandler.pendingContent = null;
            postrollHandler.postrollShowing = false;
            if (((FragmentNavigator) postrollHandler.navigator).mCurrentFragment instanceof PostrollFragment) {
                postrollHandler.logEvent("Dismiss Postroll Screen");
                ((FragmentNavigator) postrollHandler.navigator).popFragment(true);
            }
        }
        // Timing splits are recorded only when the request carries a logger.
        TimingLogger timingLogger = resumeTask.request.timingLogger;
        if (timingLogger != null) {
            timingLogger.addSplit("constructed Uri");
        }
        // A null URI returns after the UI and postroll cleanup, so the background player is not
        // reset.
        if (originalUri == null) {
            return;
        }
        ((TvControllerFragment) resumeTask.controller).backgroundFragment.resetPlayer();

        // The shared media session may be null; then playback is skipped and the "already being
        // played" debug line is logged.
        PlaybackSession playbackSession = MediaSessionHolder.getInstance().session;

        if (playbackSession != null && !resumeTask.isAlreadyPlaying(originalUri)) {
            // DVR is enabled only outside lite UX mode.
            boolean hasDvrSupport = !AppManager.appComponent.getUxConfig().isLiteUXMode();
            Logger.getInstance().log(ResumePlaybackTask.TAG, EventConstants.LogLevel.INFO, "startPlayback URI == {}", originalUri);
            PlaybackConfiguration playbackOptions = new PlaybackConfiguration();
            playbackOptions.timingLogger = timingLogger;
            ResumeRequest request = resumeTask.request;
            playbackOptions.startOptions = request.startOptions;
            // keepGuideSource is passed to the player and also decides below whether the guide
            // content is replaced.
            playbackOptions.keepGuideSource = PlaybackFlags.keepGuideSource;
            playbackOptions.enableDvr = hasDvrSupport;
            playbackOptions.playbackExtras = request.playbackExtras;
            if (playbackSession.authorizeAndStartPlaybackForUri(originalUri, playbackOptions)) {
                if (resumeTask.request.showLoading) {
                    ((FragmentNavigator) resumeTask.navigationHost).showLoadingFragment(resumeTask.contentData);
                    if (timingLogger != null) {
                        timingLogger.addSplit("showing loading screen");
                    }
                }
                TvControllerFragment playbackController = (TvControllerFragment) resumeTask.controller;
                ContentData guideSourceData = resumeTask.contentData;
                if (!PlaybackFlags.keepGuideSource) {
                    // A program that is airing is shown in the guide as its channel, and the guide
                    // stays as it was if that channel cannot be found. Any other content is used
                    // as the guide content directly.
                    if (guideSourceData.type != ContentData.Type.PROGRAM || !guideSourceData.isAiring()) {
                        playbackController.userExperience.guideContent = guideSourceData;
                    } else {
                        Channel channel = AppManager.getModels().channels().getChannel(guideSourceData.program.channel_id);
                        if (channel != null) {
                            playbackController.userExperience.guideContent = ContentUtils.fromChannel(channel);
                        }
                    }
                }
                // Any one of these conditions selects live mode. For example, a recorded program
                // with forceLiveMode false and isLive false gets NON_LIVE_MODE.
                if (liteLive || (resumeTask.contentData.type == ContentData.Type.CHANNEL || resumeTask.request.forceLiveMode || resumeTask.contentData.isLive())) {
                    ((TvControllerFragment) resumeTask.controller).userExperience.mode = UserExperienceModel.Mode.LIVE_MODE;
                } else {
                    ((TvControllerFragment) resumeTask.controller).userExperience.mode = UserExperienceModel.Mode.NON_LIVE_MODE;
                }
            } else {
                // On a failed start no loading screen is shown and neither the guide content nor
                // the mode is changed; the task gets the message and a null second argument.
                resumeTask.handleError("authorizeAndStartPlaybackForUri failed", null);
            }
        } else {
            Logger.getInstance().log(ResumePlaybackTask.TAG, EventConstants.LogLevel.DEBUG, "Item is already being played.", new Object[0]);
        }
    }
}

/*
 * Turns a content item into started TV playback. Callers enter through play, start or launch.
 * launch stores the request and its content, and gives recordings of blacked-out channels a
 * resolution error. Otherwise it resolves the URI through PlaybackPolicy and hands it to a
 * StartPlaybackTask, which always runs on the main thread. Unresolvable content ends in
 * handleError's not-available alert. isAlreadyPlaying compares a URI with what the held session is
 * playing.
 */
package app.loading;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.session.State;

import app.channel.model.Channel;
import app.content.util.ContentUtils;
import app.content.util.logging.Logger;
import app.loading.v2.NavigatorRef;
import app.playback.model.PlaybackInfo;
import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackPolicy;
import app.player.playback.ResumeRequest;
import app.player.timeshift.PlaybackSession;
import app.tv.client.core.platform.playback.request.PlaybackRequest;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import tv.client.app.core.connect.common.SharedPrefsManager;

import java.util.List;

/**
 * Plays content on TV from the main menu, the guide, browse or details: makes the playback URI of
 * the request ({@link PlaybackPolicy#getPlaybackUri}) and hands it to {@link StartPlaybackTask}
 * on the main thread. Content that cannot be resolved gets its resolution error (a recording of a
 * blacked-out channel: the "recording not available" alert that offers to delete it).
 */
public class ResumePlaybackTask extends app.player.playback.PlaybackErrorHandler {
    public static final String TAG = "ResumePlaybackTask";

    /** The TV navigator (FragmentNavigator), or null. */
    public final Object navigationHost;
    public final NavigatorRef navigatorRef;
    /** The TV screen (TvControllerFragment). */
    public final Object controller;
    public ResumeRequest request;
    public ContentData contentData;

    public ResumePlaybackTask(Object navigator, Object controller) {
        this.navigationHost = navigator;
        // The reference exists only when there is a navigator, so navigatorRef is null exactly
        // when navigationHost is.
        this.navigatorRef = navigator != null ? new NavigatorRef(navigator) : null;
        this.controller = controller;
    }

    public void play(ContentData content) {
        launch(new ResumeRequest(content));
    }

    /**
     * Plays again what the main session played, from where it was saved; with nothing played yet,
     * live TV: the channel watched last, else the first of the lineup.
     */
    public void start(boolean showLoading) {
        // The held session's current item decides the path: an item with content is replayed, and
        // otherwise a channel is chosen.
        PlaybackInfo current = MediaSessionHolder.getInstance().getCurrentItem();
        ContentData content = current != null ? current.content : null;
        if (content == null) {
            // The last watched channel id is tried first. If it is unknown, the first channel of
            // the lineup is used. If there is no such channel and the lineup is empty, the
            // not-available alert is shown and nothing is launched.
            Channel channel = AppManager.getModels().channelRepository.getChannel(SharedPrefsManager.getLastChannelId());
            List<Channel> lineup = AppManager.getModels().channelRepository.getChannels();
            if (channel == null && !lineup.isEmpty()) {
                channel = lineup.get(0);
            }
            if (channel == null) {
                handleError("nothing to resume", null);
                return;
            }
            content = ContentUtils.fromChannel(channel);
        }
        ResumeRequest resume = new ResumeRequest(content);
        // Live mode is forced only when the channel fallback was used, either because there was no
        // current item or because its content was null. A saved item keeps its own mode.
        resume.forceLiveMode = current == null || current.content == null;
        resume.showLoading = showLoading;
        launch(resume);
    }

    public void launch(ResumeRequest resumeRequest) {
        this.request = resumeRequest;
        this.contentData = resumeRequest.content;
        // A recording whose channel is in the blackout set never reaches URI resolution; it gets
        // the resolution error for this content instead.
        if (contentData != null && contentData.recording != null
                && app.util.ChannelBlackoutUtils.blackedOutChannels.contains(contentData.recording.channel_id)) {
            showResolutionError(getContext(), 7, contentData);
            return;
        }
        Uri uri;
        try {
            // The policy receives a single flag covering both catch-up and start-over, plus the
            // position taken from the request.
            uri = PlaybackPolicy.getPlaybackUri(new PlaybackRequest(contentData, resumeRequest.getUriPosition(),
                    resumeRequest.catchup || resumeRequest.startOver));
        } catch (RuntimeException e) {
            handleError("no playback URI for " + contentData, e);
            return;
        }
        StartPlaybackTask start = new StartPlaybackTask(this, uri);
        // On the main thread the start runs at once. From any other thread, for example after a
        // background fetch, it is posted to a main-looper handler and runs after launch has
        // returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.call();
        } else {
            new Handler(Looper.getMainLooper()).post(start::call);
        }
    }

    @Override
    public android.content.Context getContext() {
        // The context is whichever activity the app manager reports as current, not one held by
        // this task.
        return AppManager.getCurrentActivity();
    }

    /** The play options of the content over the current screen. */
    @Override
    public void showPlayOptions(ContentData content) {
        // Without a navigator there is nowhere to push the options overlay, so nothing happens.
        if (navigationHost == null) {
            return;
        }
        PlaybackOptionsOverlayFragment options = new PlaybackOptionsOverlayFragment();
        options.contentData = content;
        ((app.playback.resume.FragmentNavigator) navigationHost).pushFragment(options, true);
    }

    /** Whether the main session already plays this URI (live: at the live point, not paused or rewound behind it). */
    public boolean isAlreadyPlaying(Uri uri) {
        PlaybackSession session = MediaSessionHolder.getInstance().session;
        PlaybackSession.PlaybackRequest asked = PlaybackSession.PlaybackRequest.fromUri(uri);
        // Returns true only for a held session that is PLAYING a request matching the URI. For
        // live media it also needs one of three things: the asked request is catch-up, the session
        // has no host, or the host is at the live point. A live channel paused behind live
        // therefore returns false.
        return session != null && session.request != null && session.playbackModel.state == State.PLAYING
                && asked.matches(session.request) && (asked.mediaType != com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE
                || asked.isCatchup || session.host == null || session.host.isPlayingLive());
    }

    /** The content cannot be played: the "not available" alert. */
    public void handleError(String message, Throwable cause) {
        // The cause may be null, as in start's nothing-to-resume case. The message is always the
        // asset-not-available string, whatever the cause.
        Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "{}: {}", message, cause);
        ErrorDialog.ErrorDialogBuilder builder = new ErrorDialog.ErrorDialogBuilder(cause);
        builder.messageResId = R.string.asset_not_available;
        builder.showDefault();
    }
}

/*
 * Plays a short inline video preview for a channel inside either a card view or an info-module
 * layout, and puts the artwork back when playback ends. startInlinePlayer stores the activity
 * (weakly), the container and the channel, hides the artwork, and subscribes an Rx chain. The
 * chain runs InlinePlayerSource, then InlinePlaybackFunc, and calls resetContainer once it
 * terminates. resetContainer cancels any live subscription and restores the still image. The
 * stored fields let PlaybackStateCallback reset and restart the same preview after a hardware
 * decoder error.
 */
package app.loading;

import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.InlinePlayerInitConfig;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.util.ChannelBlackoutUtils;
import app.channel.model.Channel;
import app.content.util.ConfigManager;

import rx.Subscription;

import java.lang.ref.WeakReference;

public class InlinePlayerController {
    /**
     * Shared by every instance. It is read from config once at class load, and
     * PlaybackStateCallback sets it to false after a hardware decoder error.
     */
    public static boolean useHardwareDecoder;
    public MediaControllerCompat.Callback callback;
    /**
     * Held weakly so the controller does not keep the activity alive; get() can return null once
     * the activity is gone.
     */
    public WeakReference<Activity> activityRef;
    public ViewGroup container;
    public Subscription subscription;
    public Channel playbackItem;

    static {
        // Runs on first use of the class, so the inline player config must be loadable from
        // ConfigManager by then.
        useHardwareDecoder = ConfigManager.getInstance().getConfig("inlineplayer_config", InlinePlayerInitConfig.class).getUseHardwareVideoDecoder();
    }

    public InlinePlayerController() {
        this.activityRef = null;
        this.container = null;
        this.playbackItem = null;
    }

    /**
     * The subscription is cancelled and cleared before the views are touched, so no later emission
     * can re-show video over the restored artwork.
     */
    public void resetContainer(ViewGroup container) {
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
        // Card containers get their main image shown again, and any running fade-out from
        // onVideoReady is cancelled and cleared. Their video container is emptied and set GONE
        // (8); other layouts get the image and progress bar VISIBLE (0) and the inline player
        // GONE.
        if (container instanceof DraweeCardView) {
            ((DraweeCardView) container).getMainImageView().setVisibility(0);
            Animation animation = ((DraweeCardView) container).getMainImageView().getAnimation();
            if (animation != null) {
                animation.cancel();
                ((DraweeCardView) container).getMainImageView().clearAnimation();
            }
            ((DraweeCardView) container).getVideoViewContainer().removeAllViews();
            ((DraweeCardView) container).getVideoViewContainer().setVisibility(8);
        } else {
            ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.tv_info_module_prgbar);
            ImageView imageView = (ImageView) container.findViewById(R.id.info_module_landscape_image);
            ViewGroup viewGroup = (ViewGroup) container.findViewById(R.id.inline_player);
            imageView.setVisibility(0);
            progressBar.setVisibility(0);
            viewGroup.setVisibility(8);
        }
        container.getContext();
        String blackoutTitle = ChannelBlackoutUtils.blackoutTitle;
    }

    /**
     * The arguments are stored before anything else so a restart after a decoder error can call
     * this again with the same values.
     */
    public void startInlinePlayer(Activity activity, ViewGroup container, Channel channel) {
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
        this.playbackItem = channel;
        ViewGroup viewGroup;
        MediaSessionType mediaSessionType;
        // A card hosts the video itself and uses the RECENT session type. Any other container uses
        // its inline_player child and the PIP type, and its progress bar and both images are
        // hidden first.
        if (container instanceof DraweeCardView) {
            mediaSessionType = MediaSessionType.RECENT;
            viewGroup = container;
        } else {
            ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.tv_info_module_prgbar);
            ImageView imageView = (ImageView) container.findViewById(R.id.info_module_landscape_image);
            ImageView imageView2 = (ImageView) container.findViewById(R.id.info_module_poster_image);
            viewGroup = (ViewGroup) container.findViewById(R.id.inline_player);
            progressBar.setVisibility(8);
            imageView.setVisibility(8);
            imageView2.setVisibility(8);
            mediaSessionType = MediaSessionType.PIP;
        }
        // The source builds playback into the host's video view frame, and each emission is
        // flat-mapped with this controller and the seek bar. doAfterTerminate restores the
        // container after completion or error, and the subscription is kept so resetContainer can
        // cancel it.
        this.subscription = rx.Observable.create(new InlinePlayerSource(activity, (FrameLayout) viewGroup.findViewById(R.id.inline_player_video_view), mediaSessionType)).flatMap(new InlinePlaybackFunc(this, mediaSessionType, viewGroup, activity, channel, (SeekBar) viewGroup.findViewById(R.id.inline_player_progress_bar))).doAfterTerminate(() -> resetContainer(container)).subscribe(InlineNextAction.INSTANCE, InlineErrorAction.INSTANCE);
    }
}

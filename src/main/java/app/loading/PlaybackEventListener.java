/*
 * Receives a playback session's listener callbacks for an inline card preview. All but one are
 * passed unchanged to PlaybackListenerDispatch, with this listener as the first argument so the
 * dispatcher can act on it. onVideoReady does its own work: it reveals the card's video container
 * and fades out the card's still image over it.
 */
package app.loading;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.channel.model.Channel;
import app.media.metadata.MediaMetadata;
import playerkit.tracks.Track;
import app.player.events.PlaybackEvent;
import app.player.timeshift.PlaybackListenerDispatch;
import app.player.timeshift.PlaybackSession;
import app.tv.presenters.FadeOutAnimationListener;

import java.util.List;

public class PlaybackEventListener implements PlaybackSession.PlaybackListener {
    /**
     * Cast to DraweeCardView in onVideoReady, so that callback throws ClassCastException if this
     * listener is built with any other container.
     */
    public final ViewGroup container;

    public PlaybackEventListener(InlinePlayerController inlinePlayerController, ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    @Override
    public void onPlaybackPrepared() {
        PlaybackListenerDispatch.onPlaybackPrepared(this);
    }

    @Override
    public void onPlaybackRequested(Channel channel, MediaSessionType mediaSessionType, boolean userInitiated) {
        PlaybackListenerDispatch.onPlaybackRequested(this, channel, mediaSessionType, userInitiated);
    }

    @Override
    public void onPlaybackPaused() {
        PlaybackListenerDispatch.onPlaybackPaused(this);
    }

    @Override
    public void onPlaybackResumed() {
        PlaybackListenerDispatch.onPlaybackResumed(this);
    }

    @Override
    public void onPlaybackCompleted() {
        PlaybackListenerDispatch.onPlaybackCompleted(this);
    }

    @Override
    public void onPlaybackError() {
        PlaybackListenerDispatch.onPlaybackError(this);
    }

    @Override
    public void onEventReceived(PlaybackEvent event) {
        PlaybackListenerDispatch.onEventReceived(this, event);
    }

    @Override
    public void onDataReceived(byte[] data) {
        PlaybackListenerDispatch.onDataReceived(this, data);
    }

    @Override
    public void onTracksChanged(List<Track> list, Track audioTrackItem) {
        PlaybackListenerDispatch.onTracksChanged(this, list, audioTrackItem);
    }

    @Override
    public void onBufferUpdate(long position, long bufferedPosition) {
        PlaybackListenerDispatch.onBufferUpdate(this, position, bufferedPosition);
    }

    @Override
    public void onSeekCompleted() {
        PlaybackListenerDispatch.onSeekCompleted(this);
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata, PlaybackEvent event) {
        PlaybackListenerDispatch.onMetadataChanged(this, metadata, event);
    }

    @Override
    public boolean onPlaybackStarting() {
        // The dispatcher's boolean is returned as is, so it alone decides the answer to the
        // session.
        return PlaybackListenerDispatch.onPlaybackStarting(this);
    }

    @Override
    public void onMessage(Object message) {
        PlaybackListenerDispatch.onMessage(this, message);
    }

    @Override
    public void onPlaybackPositionUpdate(long position) {
        PlaybackListenerDispatch.onPlaybackPositionUpdate(this, position);
    }

    @Override
    public void onStopped() {
        PlaybackListenerDispatch.onStopped(this);
    }

    @Override
    public void onPlaybackFinished() {
        PlaybackListenerDispatch.onPlaybackFinished(this);
    }

    @Override
    public void onPlaybackReset() {
        PlaybackListenerDispatch.onPlaybackReset(this);
    }

    /**
     * The video container is made VISIBLE first so the video is already underneath while the image
     * fades. InlinePlayerController.resetContainer cancels this animation and shows the image
     * again.
     */
    @Override
    public void onVideoReady() {
        DraweeCardView draweeCardView = (DraweeCardView) this.container;
        draweeCardView.getVideoViewContainer().setVisibility(0);
        Animation loadAnimation = AnimationUtils.loadAnimation(draweeCardView.getContext(), R.anim.tv_recently_watched_fade_out);
        // The listener gets the card itself, so it can act on the card's views when the fade ends.
        loadAnimation.setAnimationListener(new FadeOutAnimationListener(draweeCardView));
        draweeCardView.getMainImageView().startAnimation(loadAnimation);
    }
}

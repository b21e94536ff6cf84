/*
 * Maps a preview PlaybackSession to an Observable of its playback states. On subscription it
 * builds an inline configuration without controls, hooks a state callback and an event listener
 * onto the session, and starts live playback of the channel. Unsubscribing removes the hooks and
 * hands the session back to MediaSessionProvider, so the subscription owns the session's lifetime.
 * States reach the stream through PlaybackStateCallback, which holds the emitter.
 */
package app.loading;

import android.app.Activity;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;

import app.channel.model.Channel;
import app.deeplink.DeepLinks;
import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackSession;
import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

/**
 * Plays the channel live, muted, in the preview's session and emits its playback states until
 * the preview ends; the hardware or software decoder as InlinePlayerController says.
 */
public class InlinePlaybackFunc implements Func1<PlaybackSession, Observable<PlaybackStateCompat>> {
    public final InlinePlayerController controller;
    public final MediaSessionType type;
    public final ViewGroup container;
    public final Activity activity;
    public final Channel channel;
    public final SeekBar seekBar;

    public InlinePlaybackFunc(InlinePlayerController controller, MediaSessionType type, ViewGroup container, Activity activity,
                              Channel channel, SeekBar seekBar) {
        this.controller = controller;
        this.type = type;
        this.container = container;
        this.activity = activity;
        this.channel = channel;
        this.seekBar = seekBar;
    }

    @Override
    public Observable<PlaybackStateCompat> call(PlaybackSession session) {
        // Nothing runs until something subscribes, and each subscription adds its own hooks to the
        // same session. LATEST backpressure keeps only the newest state when the subscriber falls
        // behind.
        return Observable.create(emitter -> {
            PlaybackConfiguration configuration = new PlaybackConfiguration();
            configuration.fullScreen = false;
            configuration.showControls = false;
            configuration.showOverlay = false;
            configuration.showProgramInfo = false;
            // The decoder choice is read from InlinePlayerController's static flag at subscribe
            // time, so a change to the flag applies to the next preview.
            configuration.preferredDecoder = InlinePlayerController.useHardwareDecoder
                    ? PlaybackConfiguration.PreferredDecoder.HARDWARE : PlaybackConfiguration.PreferredDecoder.SOFTWARE;
            PlaybackStateCallback callback = new PlaybackStateCallback(controller, emitter, container, seekBar, session, configuration);
            PlaybackEventListener listener = new PlaybackEventListener(controller, container);
            // The hooks go on before playback starts, so states from the very start reach the
            // callback.
            session.mediaController.registerCallback(callback);
            session.listeners.add(listener);
            // Cancellation removes exactly the callback and listener added above and then releases
            // the session, so an unsubscribed preview leaves nothing attached to it.
            emitter.setCancellation(() -> {
                session.mediaController.unregisterCallback(callback);
                session.listeners.remove(listener);
                MediaSessionProvider.instance.releaseSession(session);
            });
            // Requests a live playback URI for the channel id, then authorizes and starts it with
            // the inline configuration.
            session.authorizeAndStartPlaybackForUri(
                    DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, channel.id, 0L), configuration);
        }, Emitter.BackpressureMode.LATEST);
    }
}

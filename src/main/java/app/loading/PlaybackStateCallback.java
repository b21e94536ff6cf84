/*
 * Follows the media controller's playback state for one inline preview. Every state is first
 * pushed into the Rx emitter of the preview's chain. Playing reveals the video, hides info-module
 * artwork and fills the seek bar from the current program. An error either restarts the preview
 * with software decoding or completes the stream, which makes the controller restore its
 * container. The callback shares the controller's stored fields and its static decoder flag.
 */
package app.loading;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.tv.presenters.DraweeCardView;
import com.symerex.client.rest.data.ProgramData;

import app.player.info.ProgramInfoProvider;
import app.player.timeshift.PlaybackSession;

import rx.Emitter;

public class PlaybackStateCallback extends MediaControllerCompat.Callback {
    /**
     * Set on entering the playing state and cleared on stop or error.
     */
    public boolean buffering = false;
    public final ViewGroup container;
    public final PlaybackConfiguration configuration;
    public final Emitter emitter;
    public final InlinePlayerController controller;
    public final PlaybackSession playerSession;
    public final SeekBar seekBar;

    public PlaybackStateCallback(InlinePlayerController inlinePlayerController, Emitter emitter, ViewGroup viewGroup, SeekBar seekBar, PlaybackSession playerSession, PlaybackConfiguration configuration) {
        this.controller = inlinePlayerController;
        this.emitter = emitter;
        this.container = viewGroup;
        this.seekBar = seekBar;
        this.playerSession = playerSession;
        this.configuration = configuration;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
        // States are emitted before the switch, so downstream sees every state, including an error
        // that is then handled here.
        this.emitter.onNext(playbackStateCompat);
        switch (playbackStateCompat.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
                if (this.buffering) {
                    this.buffering = false;
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                this.container.setVisibility(0);
                // Only info-module layouts have these images, and each one is null-checked because
                // the layout may lack it.
                if (!(this.container instanceof DraweeCardView) && this.controller.container != null) {
                    ImageView imageView = (ImageView) this.controller.container.findViewById(R.id.info_module_landscape_image);
                    ImageView imageView2 = (ImageView) this.controller.container.findViewById(R.id.info_module_poster_image);
                    if (imageView != null) {
                        imageView.setVisibility(8);
                    }
                    if (imageView2 != null) {
                        imageView2.setVisibility(8);
                    }
                }
                this.buffering = true;
                if (this.seekBar != null) {
                    ProgramInfoProvider programProvider = new ProgramInfoProvider(this.playerSession);
                    PlaybackStateCompat playbackStateCompat2 = playbackStateCompat;
                    // The seek bar is updated only when a current program is known and the
                    // position is not negative; otherwise it stays as it was.
                    if (!(programProvider == null || programProvider.getProgram() == null || playbackStateCompat2.getPosition() < 0)) {
                        ProgramData program = programProvider.getProgram();
                        this.seekBar.setMax((int) program.duration);
                        // Max is the program duration as stored, while progress is the position in
                        // milliseconds divided by 1000. For example, 90,500 ms gives 90. The
                        // position is cast to int before dividing, so positions above the int
                        // range wrap.
                        this.seekBar.setProgress(((int) playbackStateCompat2.getPosition()) / 1000);
                        this.seekBar.setVisibility(0);
                        break;
                    }
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
                this.buffering = false;
                // The mask keeps the low 32 bits as an unsigned number, so a negative int code can
                // match the large constant. For example, -2147352575 becomes 2147614721.
                long k = playbackStateCompat.getErrorCode() & 4294967295L;
                // A hardware decoder failure restarts the inline player with software decoding.
                if (this.configuration.preferredDecoder == PlaybackConfiguration.PreferredDecoder.HARDWARE && k == 2147614721L) {
                    // The static flag is cleared before the restart, so it is already false when
                    // startInlinePlayer runs again.
                    InlinePlayerController.useHardwareDecoder = false;
                    // Resetting first cancels the current chain and restores the views. The
                    // restart then runs only if an activity reference, container and channel were
                    // all stored.
                    this.controller.resetContainer(this.controller.container);
                    if (!(this.controller.activityRef == null || this.controller.container == null || this.controller.playbackItem == null)) {
                        this.controller.startInlinePlayer(this.controller.activityRef.get(), this.controller.container, this.controller.playbackItem);
                    }
                } else {
                    // Completing ends the stream, so the controller's doAfterTerminate restores
                    // the container.
                    this.emitter.onCompleted();
                }
                break;
            default:
                break;
        }
    }
}

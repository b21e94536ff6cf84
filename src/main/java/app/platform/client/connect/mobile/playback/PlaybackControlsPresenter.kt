/*
 * Adapts the MediaControls interface onto a MediaPlaybackPresenter, which handles attach, release
 * and the play-state calls. Position, duration and relative seeks go to the media controller
 * directly. The constructor requires a non-null context, view and controller, and registers itself
 * as the view's media controller. seekTo wraps the controller seek in the presenter's beginSeek
 * and startDelayedSeek; seekBy skips that step.
 */
package app.platform.client.connect.mobile.playback

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView
import app.platform.client.connect.core.media.ContentRestrictions
import app.platform.client.connect.core.media.controls.presenter.MediaControls
import app.playback.controls.MediaPlaybackPresenter

/**
 * The phone player's controls presenter: the shared [MediaPlaybackPresenter] drives the controls
 * view from the media session, and this adds what the phone fragment asks of it.
 */
class PlaybackControlsPresenter(context: Context?, val controlsView: MobilePlaybackControlsView?,
                                val controller: MediaControllerCompat?) : MediaControls {
    /**
     * The !! make construction throw NullPointerException on any null argument, so the null-safe
     * calls on controlsView and controller below never actually meet null.
     */
    val presenter = MediaPlaybackPresenter(context!!, controlsView!!, controller!!)

    init {
        // Kotlin runs initializers in declaration order, so the presenter already exists when the
        // view is handed this object.
        controlsView?.setMediaController(this)
    }

    override fun attach() = presenter.attach()

    override fun release() = presenter.detach()

    override fun pause() = presenter.pausePlayback()

    override fun resume() = presenter.resumePlayback()

    override fun stop() = presenter.stopPlayback()

    override fun isPaused(): Boolean = presenter.isPaused

    override fun isLiveStreaming(): Boolean = presenter.isLiveMedia

    /**
     * Pause needs active playback and a current playing item that ContentRestrictions does not
     * restrict.
     */
    override fun canPause(): Boolean = presenter.isPlaybackActive
            && !ContentRestrictions.isRestricted(presenter.currentPlaybackSession?.currentPlayingItem)

    override fun canFastForward(): Boolean = presenter.canFastForward()

    /** Rewind needs a seekable stream (a live channel without timeshift is not). */
    override fun canRewind(): Boolean = presenter.isSeekable

    override fun seekBy(deltaMs: Long) {
        // Clamped at 0: from position 3000, a delta of -10000 seeks to 0, not -7000. There is no
        // upper clamp against the duration.
        val target = Math.max(0L, getPosition() + deltaMs)
        controller?.transportControls?.seekTo(target)
    }

    /** The position now (ms): the last reported one, advanced by the time since while playing. */
    override fun getPosition(): Long {
        val state = controller?.playbackState ?: return 0L
        if (state.state != android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING) {
            return state.position
        }
        // Extrapolates while playing: a report of 10000 ms read 2000 ms after its update time
        // gives 12000 at speed 1.0, and 14000 at speed 2.0.
        return state.position + ((android.os.SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) * state.playbackSpeed).toLong()
    }

    /**
     * Returns 0 when there is no controller, no metadata, or no duration key, because getLong
     * returns 0 for a missing key.
     */
    override fun getDuration(): Long = controller?.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L

    /** Shows the controls, through the player that times their hiding. */
    fun showControls() {
        (controlsView?.listener as? com.symerex.client.connect.mobile.playback.MobilePlaybackFragment)?.setControlsVisible(true, false)
    }

    /** A seek the user made on the seek bar (ms); a live program's bar counts from the program's start, as the session's positions do. */
    fun seekTo(positionMs: Long) {
        presenter.beginSeek()
        controller?.transportControls?.seekTo(positionMs)
        presenter.startDelayedSeek()
    }
}

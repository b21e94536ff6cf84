/*
 * Moves the host's seek bar to the point where playback stopped, once the player has closed.
 */
package app.platform.client.connect.mobile.presenter

import app.playback.controls.MediaPlaybackPresenter

/** After the player closed: the host's controls show where the item stopped (seconds of ms duration). */
class PlaybackProgressRunnable(val presenter: MediaPlaybackPresenter, val positionSeconds: Long, val durationMs: Long) : Runnable {
    override fun run() {
        // Nothing changes for a zero or negative duration or a negative position. Otherwise, for
        // example, 90 s shows as progress 90000 on a 0..durationMs bar.
        if (durationMs > 0 && positionSeconds >= 0) {
            presenter.playbackControlsView.setSeekRange(0, durationMs)
            presenter.playbackControlsView.setSeekProgress((positionSeconds * 1000).toInt())
        }
    }
}

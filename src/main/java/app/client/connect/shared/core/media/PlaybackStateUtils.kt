/*
 * Stateless helper that reads the controller's current state on each call.
 */
package app.client.connect.shared.core.media

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/** Reads of the player's state through its media controller. */
object PlaybackStateUtils {
    /** Whether something plays (or is about to) that the transport controls can act on. */
    @JvmStatic
    fun isPlayable(controller: MediaControllerCompat): Boolean {
        val state = controller.playbackState?.state
        // No playback state yields null and so false; paused, stopped and error states also count
        // as not playable.
        return state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING
    }
}

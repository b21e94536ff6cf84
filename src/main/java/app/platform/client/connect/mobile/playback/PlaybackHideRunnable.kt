/*
 * Posted runnable that calls setControlsVisible(false, true); it makes no attach or mode check of
 * its own.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
/** Hides the controls with their fade. */
class PlaybackHideRunnable(val fragment: MobilePlaybackFragment) : Runnable {
    override fun run() {
        fragment.setControlsVisible(false, true)
    }
}

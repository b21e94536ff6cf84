/*
 * Rx zero-argument action that calls exitPlayback directly, without the isAdded check that the
 * sibling actions make.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import rx.functions.Action0

/** The close button: leaves the player. */
class CloseAction(val fragment: MobilePlaybackFragment) : Action0 {
    override fun call() {
        fragment.exitPlayback()
    }
}

/*
 * Timer callback that shows the buffering spinner only while the fragment is attached. The emitted
 * tick value is ignored, so any emission triggers it.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import rx.functions.Action1

/** Buffering has lasted past a second: the spinner shows and the controls are disabled. */
class ShowBufferingAction(val fragment: MobilePlaybackFragment) : Action1<Long> {
    override fun call(ignored: Long?) {
        if (fragment.isAdded) {
            fragment.setBufferingVisible(true)
        }
    }
}

/*
 * Touch handler that seeks in full screen when the finger lifts, passing false where
 * RewindTouchListener passes true.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.playback.SeekGestureListener
import android.view.MotionEvent
import android.view.View

/** The right tap area of the full-screen player: a tap fast-forwards (see SeekGestureListener). */
class FastForwardTouchListener(val fragment: MobilePlaybackFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (fragment.playbackMode != MobilePlaybackFragment.PlaybackMode.FULL_SCREEN) {
            // Outside full screen the touch is not consumed, so views beneath can handle it.
            return false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            SeekGestureListener.seek(fragment, false)
        }
        // Every full-screen event is consumed, ACTION_DOWN included, which is what keeps later
        // events, and so ACTION_UP, coming to this view.
        return true
    }
}

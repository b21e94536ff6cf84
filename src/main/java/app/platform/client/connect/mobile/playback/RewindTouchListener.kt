/*
 * Touch handler that seeks in full screen when the finger lifts, with true as the seek flag;
 * outside full screen, touches pass through unconsumed.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.playback.SeekGestureListener
import android.view.MotionEvent
import android.view.View

/** The left tap area of the full-screen player: a tap rewinds (see SeekGestureListener). */
class RewindTouchListener(val fragment: MobilePlaybackFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (fragment.playbackMode != MobilePlaybackFragment.PlaybackMode.FULL_SCREEN) {
            return false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            SeekGestureListener.seek(fragment, true)
        }
        // Consuming every full-screen event, ACTION_DOWN included, is what makes this view receive
        // the later ACTION_UP.
        return true
    }
}

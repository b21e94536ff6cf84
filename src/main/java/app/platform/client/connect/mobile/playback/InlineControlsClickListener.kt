/*
 * Click handler that acts only in INLINE mode, entering full screen first and then showing the
 * controls; in other modes the click is ignored.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.view.View

/** A tap on the inline player's controls moves playback to full screen with its controls. */
class InlineControlsClickListener(val fragment: MobilePlaybackFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.INLINE) {
            fragment.enterFullScreen()
            fragment.showControls()
        }
    }
}

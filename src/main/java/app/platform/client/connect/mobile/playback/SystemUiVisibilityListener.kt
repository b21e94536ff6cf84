/*
 * Shows the controls when the system UI flags change in full screen and the new flags lack the
 * fullscreen bit.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.view.View

/** The system bars came back over full-screen playback (a user swipe): the controls show with them. */
class SystemUiVisibilityListener(val fragment: MobilePlaybackFragment) : View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        if (fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.FULL_SCREEN
                && visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
            fragment.setControlsVisible(true, true)
        }
    }
}

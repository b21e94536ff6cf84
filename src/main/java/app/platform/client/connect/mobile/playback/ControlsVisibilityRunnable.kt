/*
 * Posted to apply a show or a hide to the fragment's active controls; when there are none, it does
 * nothing.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.view.View

/** Shows or hides the active controls, fading when allowed; tap-to-seek works only while they are hidden. */
class ControlsVisibilityRunnable(val fragment: MobilePlaybackFragment, val mayAnimate: Boolean, val show: Boolean) : Runnable {
    override fun run() {
        val controls = fragment.activeControls ?: return
        // Stops any fade in progress before the new state is applied.
        controls.clearAnimation()
        if (show) {
            // Visibility and the inner parts are set before the optional fade-in, so without a
            // fade-in the controls simply appear at once.
            controls.visibility = View.VISIBLE
            controls.setSeekBarVisibility(true)
            controls.playBackHeaderView.visibility = View.VISIBLE
            controls.playPauseBtn.visibility = View.VISIBLE
            controls.refreshControls()
            if (mayAnimate && fragment.fadeInAnimation != null) {
                controls.startAnimation(fragment.fadeInAnimation)
            }
        } else if (mayAnimate && fragment.fadeOutAnimation != null) {
            // In this branch the view keeps its visibility while it fades; only the branch without
            // animation sets GONE directly.
            controls.startAnimation(fragment.fadeOutAnimation)
        } else {
            controls.visibility = View.GONE
        }
    }
}

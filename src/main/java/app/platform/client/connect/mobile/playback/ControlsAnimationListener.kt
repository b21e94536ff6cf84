/*
 * Handles only the end of the controls' animation. At that point it sets the controls to GONE,
 * unless controlsVisible became true while the animation ran, so a quick re-show is not undone.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.view.View
import android.view.animation.Animation

/** When the controls' fade-out ends they are hidden for good (unless shown again meanwhile). */
class ControlsAnimationListener(val fragment: MobilePlaybackFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        if (!fragment.controlsVisible) {
            fragment.activeControls?.visibility = View.GONE
        }
    }
}

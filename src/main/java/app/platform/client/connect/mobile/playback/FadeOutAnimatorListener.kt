/*
 * Handles only the animation's end, hiding the host's inline header and skipping a null one;
 * Animator also calls onAnimationEnd after a cancel.
 */
package app.platform.client.connect.mobile.playback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.ui.playback2.InlinePlayerLayout

/** The inline header's fade-out (tablet, entering full screen) ended: the header is hidden. */
class FadeOutAnimatorListener(val host: InlinePlayerLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        host.inlineHeader?.visibility = View.GONE
    }
}

/*
 * Keeps the overlay that the screen's BubbleProvider builds for a session token. start asks the
 * provider for a new overlay and replaces the one held, which becomes null if the provider returns
 * none. stop only clears the field, and calling start again simply replaces the overlay.
 */
package app.platform.client.connect.core.visualseek

import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import com.symerex.visualseek.MobiVisualSeekProvider
import app.platform.visualseek.SeekBubbleOverlay

/** Builds the thumbnail bubble of the playing session through the screen, while the SDK supports it. */
class VisualSeekManager(val provider: MobiVisualSeekProvider, val handler: Handler, val bubbleProvider: BubbleProvider) {
    var overlay: SeekBubbleOverlay? = null

    fun start(token: MediaSessionCompat.Token, isLive: Boolean) {
        overlay = bubbleProvider.createBubbleOverlay(token, isLive)
    }

    fun stop() {
        overlay = null
    }

    /** The screen that can build the bubble over its seek bar. */
    interface BubbleProvider {
        fun createBubbleOverlay(token: MediaSessionCompat.Token, isLive: Boolean): SeekBubbleOverlay?
    }
}

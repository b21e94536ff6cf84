/*
 * Ignores the thumbnail list itself: any change, even to null, restarts the visual-seek overlay
 * for the current session token. It is skipped when there is no controller or token.
 */
package app.platform.client.connect.mobile.playback

import androidx.lifecycle.Observer
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/** New seek thumbnails of the item: the bubble is rebuilt for the session. */
class ThumbnailsObserver(val fragment: MobilePlaybackFragment) : Observer<List<String>> {
    override fun onChanged(t: List<String>?) {
        val token = fragment.mediaController?.sessionToken ?: return
        fragment.visualSeekManager?.start(token, fragment.isLiveStream)
    }
}

/*
 * Maps the session token to one trick-play stream in the SDK's shared sessionData, or removes that
 * mapping when there is no stream; it is skipped without a controller or token.
 */
package app.platform.client.connect.mobile.playback

import androidx.lifecycle.Observer
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.visualseek.MobiVisualSeekProvider

/** The trick-play (thumbnail) streams of the item: registered with the visual-seek SDK for the session. */
class TrickPlayStreamsObserver(val fragment: MobilePlaybackFragment) : Observer<Map<String, String>> {
    override fun onChanged(streams: Map<String, String>?) {
        val token = fragment.mediaController?.sessionToken ?: return
        // Only the map's first value is used, and which value that is depends on the map's
        // iteration order. A null or empty map removes the entry.
        val stream = streams?.values?.firstOrNull()
        if (stream != null) {
            MobiVisualSeekProvider.getInstance().sessionData[token] = stream
        } else {
            MobiVisualSeekProvider.getInstance().sessionData.remove(token)
        }
    }
}

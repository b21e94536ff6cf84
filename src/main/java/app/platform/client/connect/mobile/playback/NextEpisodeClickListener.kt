/*
 * Forwards a click to onNextEpisodeClicked with no checks of its own; the clicked view is ignored.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.view.View

/** The floating Up next button: the next episode plays. */
class NextEpisodeClickListener(val fragment: MobilePlaybackFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.onNextEpisodeClicked()
    }
}

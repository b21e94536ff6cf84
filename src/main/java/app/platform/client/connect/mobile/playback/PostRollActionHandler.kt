/*
 * Both buttons remove the post-roll fragment first. Play-next starts the next episode only when
 * the session has one; otherwise, as with a null session, it closes the player.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import app.player.model.SessionModel

/** The post-roll screen's buttons: play the next item, or close the player. */
class PostRollActionHandler(val fragment: MobilePlaybackFragment, val session: SessionModel?) {
    fun onPlayNext() {
        fragment.removePostRollFragment()
        // With no session, closePlayer runs as the return value, and the method ends.
        val data = session ?: return fragment.closePlayer()
        if (data.nextEpisode != null) {
            fragment.startNextEpisode(data)
        } else {
            fragment.closePlayer()
        }
    }

    fun onClose() {
        fragment.removePostRollFragment()
        fragment.closePlayer()
    }
}

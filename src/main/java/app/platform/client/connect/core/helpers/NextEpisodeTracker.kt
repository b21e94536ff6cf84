/*
 * The caller keeps the returned flag and passes it back as shown, so visibility is written only
 * when it changes.
 */
package app.platform.client.connect.core.helpers

import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import app.player.model.SessionModel

/**
 * The floating Up next button: shown during the last [UP_NEXT_WINDOW_MS] of an item that has a
 * next episode, hidden otherwise.
 */
class NextEpisodeTracker(val controller: MediaControllerCompat?) {
    /** Updates the button for the position (ms) and returns whether it is shown. */
    fun updateButton(positionMs: Long, button: View, shown: Boolean, session: SessionModel?): Boolean {
        val duration = (session?.currentPlayingItem?.duration ?: 0L) * 1000L
        // Duration is seconds times 1000. For example, 1800 s at position 1,775,000 ms leaves
        // 25,000 ms, inside 0..30,000, so the button shows. A missing item gives 0 and hides it.
        val show = session?.nextEpisode != null && duration > 0 && duration - positionMs in 0..UP_NEXT_WINDOW_MS
        if (show != shown) {
            button.visibility = if (show) View.VISIBLE else View.GONE
        }
        return show
    }

    companion object {
        const val UP_NEXT_WINDOW_MS = 30_000L
    }
}

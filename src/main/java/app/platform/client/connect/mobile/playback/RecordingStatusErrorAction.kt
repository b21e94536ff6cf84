/*
 * Error handler for the recording-status fetch: it logs the message at WARN and closes the player,
 * with no isAdded check.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/** The recording of the ended live program could not be fetched: the player closes. */
class RecordingStatusErrorAction(val fragment: MobilePlaybackFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Logger.getInstance().log(MobilePlaybackFragment.TAG, EventConstants.LogLevel.WARN, "recording status failed: {}", throwable.message)
        fragment.closePlayer()
    }
}

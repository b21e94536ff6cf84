/*
 * Error handler for building a resume URI: it logs at WARN, then replays the fragment's current
 * playbackUri and configuration exactly as they stand, with no attach check and no default
 * configuration.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/** No resume URI could be built: the last URI plays again. */
class ResumeErrorAction(val fragment: MobilePlaybackFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Logger.getInstance().log(MobilePlaybackFragment.TAG, EventConstants.LogLevel.WARN, "resume failed: {}", throwable.message)
        fragment.playStream(fragment.playbackUri, fragment.playbackConfiguration)
    }
}

/*
 * Handles a recording-status result by playing a recording stream. It uses the latest recording,
 * or the one given at construction when the result is null.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import app.deeplink.DeepLinks
import rx.functions.Action1

/** The live program ended while recorded: playback carries on as the recording when it plays, else the player closes. */
class RecordingStatusAction(val fragment: MobilePlaybackFragment, val recording: Recording) : Action1<Recording> {
    override fun call(latest: Recording?) {
        val current = latest ?: recording
        // A detached fragment or an unplayable recording closes the player instead, so nothing is
        // played on a detached fragment.
        if (!fragment.isAdded || !RecordingUtils.isPlayable(current)) {
            fragment.closePlayer()
            return
        }
        // Cleared before playStream starts the recording URI, whose last argument is 0.
        fragment.isLiveStream = false
        fragment.playStream(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.RECORDING, current.id, 0),
                fragment.playbackConfiguration ?: PlaybackConfiguration())
    }
}

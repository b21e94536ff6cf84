/*
 * Runs when the buffering timer emits. It logs, clears the fragment's timer reference and, only
 * while the fragment is attached, hides the spinner, pauses, and shows an error dialog whose
 * dismissal exits playback.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/** Buffering lasted 15 s: the spinner goes, playback pauses and the error dialog (with its code) shows. */
class BufferingTimeoutAction(val fragment: MobilePlaybackFragment) : Action1<Long> {
    override fun call(ignored: Long?) {
        Logger.getInstance().log(MobilePlaybackFragment.TAG, EventConstants.LogLevel.ERROR, "buffering timed out")
        // Cleared before the isAdded check, so a detached fragment also drops the finished timer.
        fragment.bufferTimer = null
        if (!fragment.isAdded) {
            return
        }
        fragment.setBufferingVisible(false)
        fragment.pausePlayback()
        val dialog = app.platform.client.connect.core.media.PlaybackUtils.createErrorDialog(BUFFERING_TIMEOUT_CODE, "", false)
        // The listener is set before show, so it is already in place for any dismissal.
        dialog.onDismissListener = ErrorDialogDismissListener(fragment)
        dialog.show()
    }

    companion object {
        /** The error code of a buffering timeout (the TV player's MED-823). */
        const val BUFFERING_TIMEOUT_CODE = 823L
    }
}

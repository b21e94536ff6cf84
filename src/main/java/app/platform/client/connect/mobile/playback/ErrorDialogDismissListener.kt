/*
 * Exits playback when the user dismisses an error dialog, whatever the error type, but only while
 * the fragment is still attached.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import e.a.a.a.b.dialog.alert.ErrorDialog
import com.symerex.client.connect.core.ui.alert.ErrorType

/** The playback error dialog was dismissed: the player closes. */
class ErrorDialogDismissListener(val fragment: MobilePlaybackFragment) : ErrorDialog.ErrorDismissListener {
    override fun onUserDismissedError(errorType: ErrorType?) {
        if (fragment.isAdded) {
            fragment.exitPlayback()
        }
    }
}

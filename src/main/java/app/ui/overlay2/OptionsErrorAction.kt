/*
 * Handles a failed options load by logging the error's text under the dialog's tag at error level,
 * then dismissing the dialog so no spinner is left.
 */
package app.ui.overlay2

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/** The options of a [PlaybackOptionsDialog] could not be loaded: logged, and the dialog closes. */
class OptionsErrorAction(val dialog: PlaybackOptionsDialog) : Action1<Throwable> {
    override fun call(error: Throwable) {
        Logger.getInstance().log(PlaybackOptionsDialog.TAG, EventConstants.LogLevel.ERROR, "playback options failed: {}", error.toString())
        dialog.dismiss()
    }
}

/*
 * Error handler for item resolution: it logs the message at ERROR, shows an ErrorDialog built from
 * the throwable on the fragment's activity, and then calls closePlayer.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import e.a.a.a.b.dialog.alert.ErrorDialog
import rx.functions.Action1

/** The item could not be resolved to a playback URI: its error shows and the player closes. */
class ContentResolveErrorAction(val fragment: MobilePlaybackFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Logger.getInstance().log(MobilePlaybackFragment.TAG, EventConstants.LogLevel.ERROR, "could not resolve content: {}", throwable.message)
        ErrorDialog.ErrorDialogBuilder(throwable).show(fragment.activity)
        // Runs after the dialog is shown, with no isAdded check on the fragment.
        fragment.closePlayer()
    }
}

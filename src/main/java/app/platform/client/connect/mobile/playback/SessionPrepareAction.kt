/*
 * Ignores the URI it receives and resets the session's lastSeekPosition to 0; a null session makes
 * it a no-op.
 */
package app.platform.client.connect.mobile.playback

import android.net.Uri
import app.player.timeshift.PlaybackSession
import rx.functions.Action1

/** Before a resolved item plays: the session forgets the last seek position of the previous one. */
class SessionPrepareAction(val session: PlaybackSession?) : Action1<Uri> {
    override fun call(uri: Uri?) {
        session?.lastSeekPosition = 0L
    }
}

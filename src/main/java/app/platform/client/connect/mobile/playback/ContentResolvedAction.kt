/*
 * Success handler for a resolved URI: it starts the stream, and then records the item's id as the
 * session's started content.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.net.Uri
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import app.player.timeshift.PlaybackSession
import rx.functions.Action1

/** A new live program was resolved to its playback URI: it plays, and becomes the started item. */
class ContentResolvedAction(val fragment: MobilePlaybackFragment, val session: PlaybackSession?, val data: ContentData) : Action1<Uri> {
    override fun call(uri: Uri) {
        // When the fragment has no configuration, a default PlaybackConfiguration is used.
        fragment.playStream(uri, fragment.playbackConfiguration ?: PlaybackConfiguration())
        // Runs after playStream. A null session or model skips the write, and a null id is stored
        // as an empty string.
        session?.sessionModel?.startedContentId = data.id ?: ""
    }
}

/*
 * Success handler that plays the resolved resume URI at once, using the fragment's configuration,
 * or a new default PlaybackConfiguration when that is null. It makes no attach check.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import android.net.Uri
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import rx.functions.Action1

/** Back in the foreground: the item plays again from the URI built for its resume position. */
class ResumeUriAction(val fragment: MobilePlaybackFragment, val content: ContentData?) : Action1<Uri> {
    override fun call(uri: Uri) {
        fragment.playStream(uri, fragment.playbackConfiguration ?: PlaybackConfiguration())
    }
}

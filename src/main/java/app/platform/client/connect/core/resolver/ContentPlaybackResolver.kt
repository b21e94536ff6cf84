/*
 * Builds a playback URI from the item's fields through DeepLinks, always passing 0 as the last
 * argument. A non-playable item fires the callback and fails the Single.
 */
package app.platform.client.connect.core.resolver

import android.app.Activity
import android.net.Uri
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.constants.MediaConstants
import app.deeplink.DeepLinks
import rx.Single

/**
 * Turns an item into its playback URI: a live item plays its channel, a recording its recording,
 * others their VOD. An item that is not playable is refused (the callbacks say so).
 */
class ContentPlaybackResolver(val callbacks: Callbacks, val activity: Activity?, val content: ContentData) {
    /**
     * Single.defer re-runs the check and the URI building on every subscription, so onNotPlayable
     * fires once per subscribe, not at construction.
     */
    fun resolve(): Single<Uri> = Single.defer {
        if (!content.isPlayable) {
            callbacks.onNotPlayable(content)
            Single.error<Uri>(IllegalStateException("content not playable: " + content.id))
        } else {
            // Branch order matters: an item with both a recording and a vod resolves as a
            // recording. The id falls back to id for VOD, and to refId for live when channelId is
            // null.
            val uri = when {
                content.recording != null -> DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.RECORDING, content.recording.id, 0)
                content.vod != null -> DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.VOD, content.refId ?: content.id, 0)
                else -> DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, content.channelId ?: content.refId, 0)
            }
            Single.just(uri)
        }
    }

    /** What the screen does when the item cannot play. */
    interface Callbacks {
        fun onNotPlayable(content: ContentData)
    }
}

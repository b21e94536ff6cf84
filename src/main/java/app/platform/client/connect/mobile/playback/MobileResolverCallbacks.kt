/*
 * Implements the resolver's not-playable callback with a toast of a string resource, using the
 * app-wide context from AppManager, so no activity is needed. The item passed in is not used in
 * the message.
 */
package app.platform.client.connect.mobile.playback

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import app.platform.client.connect.core.resolver.ContentPlaybackResolver

/** The phone's answer when an item cannot play: a toast. */
class MobileResolverCallbacks : ContentPlaybackResolver.Callbacks {
    override fun onNotPlayable(content: ContentData) {
        val context = AppManager.getContext()
        ToastHelper.show(context, context.getString(R.string.content_not_playable_msg))
    }
}

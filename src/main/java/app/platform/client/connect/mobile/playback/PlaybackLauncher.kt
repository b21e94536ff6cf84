package app.platform.client.connect.mobile.playback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.symerex.client.connect.core.datasources.ContentData
import app.deeplink.DeepLinks

/** Starts the playback of an item on the phone: through its details deep link, whose page plays it. */
object PlaybackLauncher {
    /** Id of the item a launch asked for, until the player takes it as its started item. */
    @JvmField
    var pendingContentId: String = ""

    @JvmStatic
    fun play(activity: Activity?, content: ContentData) {
        if (activity == null) {
            return
        }
        pendingContentId = content.id ?: ""
        val url = DeepLinks.getDetailsUrl(content)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.packageName))
    }
}

/*
 * Records the requested id, then either plays the item inline when called from a DetailsActivity,
 * or sends a VIEW intent for the item's details URL, limited to this app's package.
 */
package app.platform.client.connect.mobile.playback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.symerex.client.connect.core.datasources.ContentData
import app.deeplink.DeepLinks
import app.shared.client.lib.mobile.details.DetailsActivity

/**
 * Starts the playback of an item on the phone: in the player of the details page it is called
 * from, else by opening the item's details page. The phone keeps no resume positions, so
 * autoResume starts at the item's beginning too.
 */
object PlaybackLauncher {
    /** Id of the item a launch asked for, until the player takes it as its started item. */
    @JvmField
    var pendingContentId: String = ""

    @JvmStatic
    @JvmOverloads
    fun play(activity: Activity?, content: ContentData, autoResume: Boolean = false) {
        // A null activity returns before pendingContentId changes.
        if (activity == null) {
            return
        }
        // Set before either path and overwritten by each launch, so only the latest request is
        // remembered; a null id is stored as an empty string.
        pendingContentId = content.id ?: ""
        if (activity is DetailsActivity) {
            activity.playInline(content)
            return
        }
        val url = DeepLinks.getDetailsUrl(content)
        if (url.isNullOrEmpty()) return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.packageName))
    }
}

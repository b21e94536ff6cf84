/*
 * Opens the item's details deep link from the current activity. It does nothing when there is no
 * current activity, or when the URL is null or empty.
 */
package app.platform.client.connect.mobile.playback

import android.content.Intent
import android.net.Uri
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import app.deeplink.DeepLinks

/** Opens the details page of the item the player played (through its deep link). */
class OpenContentRunnable(val content: ContentData) : Runnable {
    override fun run() {
        val activity = AppManager.currentActivity ?: return
        val url = DeepLinks.getDetailsUrl(content)
        if (url.isNullOrEmpty()) return
        // setPackage keeps the VIEW intent inside this app rather than offering it to other apps.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.packageName))
    }
}

/*
 * A single process-wide instance keeps the last version-check answer, and openUpgrade reads its
 * URL when the user acts on the upgrade screen.
 */
package app.tv.client.shared.core.managers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.symerex.client.rest.data.UpgradeCheck

/** The last answer of the app-version check, which the upgrade screen shows. */
class ForceUpgradeManager private constructor() {
    /**
     * Volatile, so an answer stored on one thread is seen when it is read on another.
     */
    @Volatile
    var upgradeCheck: UpgradeCheck? = null

    /**
     * Opens the upgrade's URL (the app store page) for a result with request code
     * [UPGRADE_REQUEST_CODE]; false when there is no URL or nothing can open it.
     */
    fun openUpgrade(activity: Activity?): Boolean {
        val url = upgradeCheck?.url
        // A null activity, a null URL or an empty URL returns false without starting anything.
        if (activity == null || url.isNullOrEmpty()) {
            return false
        }
        return try {
            activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), UPGRADE_REQUEST_CODE)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {
        private val INSTANCE = ForceUpgradeManager()

        /** Request code of the store page opened by [openUpgrade]. */
        const val UPGRADE_REQUEST_CODE = 12122

        @JvmStatic
        fun getInstance(): ForceUpgradeManager = INSTANCE
    }
}

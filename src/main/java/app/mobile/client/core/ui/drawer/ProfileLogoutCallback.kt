/*
 * Called when the sign-out completes. The progress always closes, even when the layout's context
 * is not an Activity.
 */
package app.mobile.client.core.ui.drawer

import android.app.Activity
import android.content.Intent
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.menu.MenuLayout

/**
 * Ends a sign-out from the side menu: closes the progress and, unless the session has already
 * done so, goes back to the launcher (MainShellActivity) as a new task.
 */
class ProfileLogoutCallback(private val layout: MenuLayout) {
    fun onLoggedOut() {
        layout.dismissProgress()
        val activity = layout.context as? Activity ?: return
        if (!activity.isFinishing) {
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to the
            // signed-out screens; finish() then ends this activity.
            activity.startActivity(Intent(activity, MainShellActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            activity.finish()
        }
    }
}

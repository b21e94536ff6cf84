/*
 * Sends a local broadcast to the screens registered in this process, then completes at once.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.client.tv.shared.core.startup.base.BaseStartupTask

/** Startup step: closes the screens left open from before the startup. */
class ActivityCloseTask(context: Context) : BaseStartupTask(context) {
    override fun execute() {
        // LocalBroadcastManager delivers later on the main thread, so the step does not wait for
        // the screens to close.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_CLOSE_STALE))
        taskComplete()
    }

    companion object {
        const val ACTION_CLOSE_STALE = "com.symerex.mobiconnect.CLOSE_STALE_SCREENS"
    }
}

/*
 * Always enables the checker but runs a check only when a profile is active; the step completes
 * without waiting for the check's result.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.device.IpChecker
import com.symerex.client.connect.core.login.ProfileManager

/** Startup step: publishes the in-home state once the profiles are known. */
class IpCheckTask(private val ipChecker: IpChecker, private val profileManager: ProfileManager, context: Context) :
        BaseStartupTask(context) {
    override fun execute() {
        ipChecker.enable()
        if (profileManager.getActiveProfile() != null) {
            ipChecker.check()
        }
        taskComplete()
    }
}

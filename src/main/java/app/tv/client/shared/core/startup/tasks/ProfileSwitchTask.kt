/*
 * Runs on each startup, so every session begins with the flag cleared, and it completes
 * immediately.
 */
package app.tv.client.shared.core.startup.tasks

import android.app.Activity
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.client.tv.shared.core.util.DeviceInfo
import com.symerex.client.connect.core.AppManager

/**
 * Startup step: a new session starts without a chosen profile, so that an account with several
 * profiles is asked who is watching; the profile load that follows marks a single profile chosen.
 */
class ProfileSwitchTask(val activity: Activity, private val deviceInfo: DeviceInfo) : BaseStartupTask(activity) {
    override fun execute() {
        AppManager.getAppComponent().profileManager().setProfileSelected(false)
        taskComplete()
    }
}

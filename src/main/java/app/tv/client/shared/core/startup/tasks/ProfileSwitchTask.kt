package app.tv.client.shared.core.startup.tasks

import android.app.Activity
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.client.tv.shared.core.util.DeviceInfo
import com.symerex.client.connect.core.AppManager

/**
 * Startup step: with several profiles and none chosen in this session, the profile selection is
 * needed; the startup screen reads [ProfileManager.isProfileSelectionNeeded] when it hands over.
 */
class ProfileSwitchTask(val activity: Activity, private val deviceInfo: DeviceInfo) : BaseStartupTask(activity) {
    override fun execute() {
        val profileManager = AppManager.getAppComponent().profileManager()
        if (profileManager.getProfileCount() <= 1) {
            profileManager.setProfileSelected(true)
        }
        taskComplete()
    }
}

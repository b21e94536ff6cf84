/*
 * A startup task that copies the profile manager's lite UX flag into shared preferences and then
 * completes at once.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.client.tv.shared.core.util.DeviceInfo
import com.symerex.client.connect.core.login.ProfileManager
import tv.client.app.core.connect.common.SharedPrefsManager

/** Startup step: keeps whether the account runs in lite UX mode for the screens to read. */
class LiteUXModeCheckTask(context: Context, private val profileManager: ProfileManager,
                          private val deviceInfo: DeviceInfo) : BaseStartupTask(context) {
    override fun execute() {
        // apply writes to disk in the background, so the task completes before the write ends,
        // though in-process reads see the value at once.
        SharedPrefsManager.getInstance().editor.putBoolean(KEY, profileManager.isLiteUXMode).apply()
        taskComplete()
    }

    companion object {
        const val KEY = "lite_ux_mode"
    }
}

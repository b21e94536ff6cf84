/*
 * A startup task that checks out-of-home rights and always completes, whether or not the alert
 * shows.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.login.ProfileManager

/** Startup step: a user out of home whose account is blocked there gets the no-rights alert. */
class OOHModeCheckTask(context: Context, private val profileManager: ProfileManager) : BaseStartupTask(context) {
    override fun execute() {
        // All three conditions must hold; the == true test treats a null blocked flag as not
        // blocked.
        if (profileManager.getActiveProfile() != null && !profileManager.isUserInHome && profileManager.isOOHUserBlocked() == true) {
            profileManager.showNoOutOfHomeRightAlert()
        }
        taskComplete()
    }
}

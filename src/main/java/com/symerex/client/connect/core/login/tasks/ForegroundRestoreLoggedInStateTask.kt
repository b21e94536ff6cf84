/*
 * A startup task that counts as done when nobody is signed in. Otherwise it fetches profiles,
 * marks the only profile as selected, and reports completion or error to the base task.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager

/** Startup step: for a signed-in account, loads its profiles from the backend. */
class ForegroundRestoreLoggedInStateTask(context: Context, private val loginController: LoginController,
                                         private val profileManager: ProfileManager) : BaseStartupTask(context) {
    /**
     * Signed out means there is nothing to restore, so the task reports itself complete and its
     * work is not needed.
     */
    override fun isCompleted(): Boolean = !loginController.authController.isAuthenticated()

    override fun execute() {
        ProfileManager.InitAndFetchProfilesTask(profileManager, context, null).toCompletable()
                .subscribe({
                    // With one profile there is nobody to choose: it is the one watching.
                    if (profileManager.getNumberOfRegisteredProfiles() <= 1) {
                        profileManager.setProfileSelected(true)
                    }
                    // Completion is reported only after the fetch succeeds; any failure goes to
                    // taskError instead.
                    taskComplete()
                }, { taskError(it) })
    }
}

/*
 * Completes right after posting, without waiting for onStartupFinished; an activity that is not a
 * StartupScreen is skipped, but the step still completes.
 */
package app.tv.client.shared.core.startup.tasks

import android.app.Activity
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.tv.client.shared.core.appstate.StartupScreen

/** Final startup step: the startup screen hands over to the screen that comes next. */
class ActivityStartTask(val activity: Activity) : BaseStartupTask(activity) {
    override fun execute() {
        if (activity is StartupScreen) {
            activity.runOnUiThread { activity.onStartupFinished() }
        }
        taskComplete()
    }
}

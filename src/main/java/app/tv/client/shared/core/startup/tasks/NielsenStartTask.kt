/*
 * Gives NielsenManager the application context, which lives as long as the process, rather than
 * the task's own context, then completes.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.nielsen.NielsenManager

/** Startup step: creates the Nielsen manager, which follows the playback sessions from then on. */
class NielsenStartTask(context: Context) : BaseStartupTask(context) {
    override fun execute() {
        NielsenManager.getInstance().context = context.applicationContext
        taskComplete()
    }
}

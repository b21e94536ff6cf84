/*
 * Runs the helper's sequence for the given type and maps its success to taskComplete and its error
 * to taskError, so the startup waits for it.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.device.DeviceManagerHelper

/** Startup step: registers this device with the account when signed in. */
class DeviceManagerTask(private val type: DeviceManagerHelper.SequenceType, private val helper: DeviceManagerHelper,
                        context: Context) : BaseStartupTask(context) {
    override fun execute() {
        helper.run(type).subscribe({ taskComplete() }, { taskError(it) })
    }
}

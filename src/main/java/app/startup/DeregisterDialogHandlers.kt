/*
 * Two alert listeners for a failed device deregistration: one sends an error event to analytics
 * when the alert appears, the other completes the deregister task.
 */
package app.startup

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import e.a.a.a.b.dialog.alert.Alert

/** Reports to analytics that the device could not be deregistered. */
class DeregisterDialogAnalyticsType(private val task: DeviceDeregisterTask) : Alert.ActionListener {
    override fun onShown(dialog: Alert) {
        Logger.getInstance().analytics.errorEvents.onNext(ErrorEvent("Device deregistration failed", dialog.toString(), "System Error"))
    }
}

/** After the failure is acknowledged the startup goes on without the deregistration. */
class DeregisterDialogActionHandler(private val task: DeviceDeregisterTask) : Alert.ButtonListener {
    override fun onDialogButtonClicked(which: Int) {
        // Every button ends the task the same way, because the button index is not read.
        task.taskComplete()
    }
}

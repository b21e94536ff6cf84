/*
 * Listeners for the dialog shown when the app version is denied. When it appears, an error event
 * carrying the dialog's string form goes to the analytics error stream. When any button is
 * pressed, a local broadcast asks the app to close.
 */
package app.startup

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import e.a.a.a.b.dialog.alert.Alert

/** Reports to analytics that this app version was denied. */
class DenyDialogAnalyticsType(private val task: AppVersionCheckTask) : Alert.ActionListener {
    override fun onShown(dialog: Alert) {
        Logger.getInstance().analytics.errorEvents.onNext(ErrorEvent("App version denied", dialog.toString(), "System Error"))
    }
}

/** A denied app version cannot go on: any button closes the app. */
class DenyDialogActionHandler(private val task: AppVersionCheckTask) : Alert.ButtonListener {
    override fun onDialogButtonClicked(which: Int) {
        // which is ignored, so every button closes. The broadcast stays in-process through
        // LocalBroadcastManager, using task's context.
        LocalBroadcastManager.getInstance(task.context).sendBroadcast(Intent("com.symerex.mobiconnect.CLOSE_APP"))
    }
}

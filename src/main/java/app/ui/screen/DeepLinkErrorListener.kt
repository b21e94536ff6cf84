/*
 * Alert listener for a pager screen that got an unknown deep link. When the alert appears, it logs
 * the intent's data and the activity's class name.
 */
package app.ui.screen

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import e.a.a.a.b.dialog.alert.Alert

/** Logs that a pager screen was asked for a deep-link path it has no page for. */
class DeepLinkErrorListener(private val activity: PagerActivity) : Alert.ActionListener {
    override fun onShown(dialog: Alert) {
        // The safe call logs null when the activity has no intent.
        Logger.getLog().log("PagerActivity", EventConstants.LogLevel.WARN, "unknown deep link {} on {}",
                activity.intent?.data, activity.javaClass.simpleName)
    }
}

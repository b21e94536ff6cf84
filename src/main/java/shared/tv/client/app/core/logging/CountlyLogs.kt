/*
 * Routes every Countly SDK log line into the app Logger under the tag "Countly", always at DEBUG
 * whatever level the SDK reports.
 */
package shared.tv.client.app.core.logging

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import ly.count.android.sdk.ModuleLog

/** Sends the Countly SDK's own log lines to the app's log. */
object CountlyLogs : ModuleLog.LogCallback {
    override fun LogHappened(logMessage: String?, logLevel: ModuleLog.LogLevel?) {
        // A null message is logged as an empty line.
        Logger.getInstance().log("Countly", EventConstants.LogLevel.DEBUG, logMessage ?: "")
    }
}

/*
 * A process-wide holder of the last screen name; only trackScreen changes it, and each change is
 * also logged at debug level.
 */
package app.tv.client.shared.core.tracking

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants

/**
 * Remembers the screen the user is on, for analytics.
 */
object ScreenTracker {
    @JvmStatic
    var currentScreen: String? = null
        private set

    @JvmStatic
    fun trackScreen(name: String) {
        currentScreen = name
        Logger.getLog().log("ScreenTracker", EventConstants.LogLevel.DEBUG, "screen: {}", name)
    }
}

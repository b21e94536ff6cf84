/*
 * Forwards screen names to ScreenTracker and logs user actions at INFO level, tagged with the
 * screen ScreenTracker currently holds.
 */
package app.analytics

import app.tv.client.shared.core.tracking.ScreenTracker

/** Reports screens to analytics. */
object AnalyticsTracker {
    @JvmStatic
    fun trackScreen(name: String) = ScreenTracker.trackScreen(name)

    /** Reports a user action (e.g. "Switch Profile") on the current screen. */
    @JvmStatic
    fun track(event: String) = app.content.util.logging.Logger.getLog().log("AnalyticsTracker",
        com.symerex.client.connect.core.log.event.EventConstants.LogLevel.INFO, "event: {} on {}", event, ScreenTracker.currentScreen)
}

/*
 * Implemented by the first activity; ActivityStartTask calls onStartupFinished on the UI thread.
 */
package app.tv.client.shared.core.appstate

/** The screen the app starts on; told when the startup sequence has finished. */
interface StartupScreen {
    fun onStartupFinished()
}

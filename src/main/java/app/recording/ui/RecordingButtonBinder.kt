/*
 * Supplies the TV recording handler to the shared button-binding base. Each handler is built from
 * the screen's context plus this binder's navigator and flow router.
 */
package app.recording.ui

import android.content.Context
import app.playback.resume.FlowRouter
import app.recording.actions.RecordingActionBase
import app.recording.actions.RecordingActionController
import app.tv.ui.fragment.NavigationHost

/** The TV's record buttons: binds them (RecordingActionBase) to the TV recording actions of a screen. */
class RecordingButtonBinder(val navigator: NavigationHost, val flowRouter: FlowRouter) : RecordingActionBase() {
    override fun createHandler(context: Context): RecordingActionController = RecordingActionHandler(context, navigator, flowRouter)
}

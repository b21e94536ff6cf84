/*
 * Marks the start and end of building the session parameters: step 0 only logs a debug line, and
 * any other step value completes the startup sequence task.
 */
package app.startup

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action0

/** A step of the session-parameter task: 0 marks its start, 1 its successful end. */
class StartupStep(private val step: Int, private val task: StartupSequenceTask) : Action0 {
    override fun call() {
        if (step == 0) {
            Logger.getLog().log("Startup Sequence", EventConstants.LogLevel.DEBUG, "building session parameters")
        } else {
            task.taskComplete()
        }
    }
}

/*
 * The contract a TV screen's record buttons use: compute an action code for a content item, run
 * that code, and manage the lifetime of the flow it starts.
 */
package app.recording.actions

import app.content.util.dialog.DialogDismissHandler
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Decides what a record button offers for a content item (the client action code: 1/7 record,
 * 2 cancel, 3 stop, 4 delete, 5/9 record with options, 6 manage, 8 hidden) and carries it out.
 */
interface RecordingActionController {
    /** Where the button is shown (3: short labels, 4: a status toggle). */
    var contextType: Int

    /**
     * Returns the action code for the content's recording state at the time of the call, as one of
     * the codes listed above.
     */
    fun getClientAction(content: ContentData): Int

    /** Carries out the action code for the content. */
    fun performAction(action: Int, content: ContentData, dismissHandler: DialogDismissHandler?)

    /** Records the program of the content (with series: every airing of its series). */
    fun startRecording(content: ContentData?, series: Boolean, dismissHandler: DialogDismissHandler?)

    /** Ends a recording flow under way (its request is dropped). */
    fun close()

    /**
     * Frees the controller. The TV handler closes any running request and then releases its
     * recording actions.
     */
    fun release()
}

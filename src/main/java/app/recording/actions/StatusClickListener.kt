/*
 * A click listener for status toggles that looks up the action code when the toggle is clicked
 * rather than when it is bound.
 */
package app.recording.actions

import android.view.View
import android.widget.Button
import app.content.util.dialog.DialogDismissHandler
import com.symerex.client.connect.core.datasources.ContentData

/** A recording status toggle's click: carries out the content's current client action. */
class StatusClickListener(val base: RecordingActionBase, val contentData: ContentData, val button: Button, val contextType: Int,
                          val dialogDismissHandler: DialogDismissHandler?) : View.OnClickListener {
    override fun onClick(v: View) {
        val handler = base.recordingActionHandler
        // Calling getClientAction here makes the toggle follow the recording's state at click
        // time; for example, a scheduled recording gives code 2.
        handler.performAction(handler.getClientAction(contentData), contentData, dialogDismissHandler)
    }
}

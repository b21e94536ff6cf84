/*
 * A click listener that replays a fixed action code, captured at bind time, through the base's
 * recording handler.
 */
package app.recording.actions

import android.view.View
import android.widget.Button
import app.content.util.dialog.DialogDismissHandler
import com.symerex.client.connect.core.datasources.ContentData

/** A record button's click: carries out the action code the button was bound with. */
class SetupButtonClickListener(val base: RecordingActionBase, val button: Button, val isAlertDisplayed: Boolean, val data: ContentData,
                               val actionContext: Int, val dialogDismissHandler: DialogDismissHandler?, val closeDialogOnSuccess: Boolean,
                               val actionToPerform: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The code is not recomputed, so the bound action runs even if the recording's state
        // changed after binding. Only the data and the dismiss handler go with it.
        base.recordingActionHandler.performAction(actionToPerform, data, dialogDismissHandler)
    }
}

/*
 * Passes the alert's dismissal on to the error's dismiss action.
 */
package app.recording.actions

import android.content.DialogInterface

/** The recording alert's dismissal: runs the error's dismiss action. */
class RecordingResultCallback(val errorDialog: ErrorDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // When the dismiss action is null, dismissal does nothing.
        errorDialog.dismissAction?.call()
    }
}

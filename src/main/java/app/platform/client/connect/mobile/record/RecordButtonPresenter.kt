/*
 * Binds the record button to a content item. The program's recording flag sets whether the button
 * is visible, and the controller, once given the content, sets whether it is marked.
 */
package app.platform.client.connect.mobile.record

import android.app.Activity
import android.view.View
import app.platform.client.connect.core.dvr.RecordingController

/** The player's record button: shown for a recordable program, marked when it is recorded. */
class RecordButtonPresenter(val controller: RecordingController?, val activity: Activity?) {
    fun bind(button: View, content: com.symerex.client.connect.core.datasources.ContentData?) {
        val program = content?.program
        button.visibility = if (program != null && program.is_recording_enabled) View.VISIBLE else View.GONE
        // The controller gets the content first, so isRecorded answers for this item. With no
        // controller the button is never marked.
        controller?.content = content
        button.isActivated = controller?.isRecorded() == true
    }
}

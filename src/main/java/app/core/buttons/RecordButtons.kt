package app.core.buttons

import android.widget.Button
import app.content.util.dialog.DialogDismissHandler
import app.recording.ui.ContentActionHandler
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Binds a details screen's record button to the TV recording actions (its label and state follow
 * the client action for the content); the handler is told when a recording dialog closes.
 */
fun ContentActionHandler.bind(button: Button, content: ContentData, contextType: Int, handler: DialogDismissHandler?) =
        bindRecordButton(button, content, contextType, handler)

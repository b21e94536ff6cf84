/*
 * Binds an Android Button to a recording action on a piece of content. bindAction first creates a
 * new RecordingActionController through the subclass's createHandler and stores the context type
 * on it. It then uses an explicit seriesOption, or asks the controller for an action code.
 * setupButton maps that code to a label, a visibility and a click listener. Context type 4 binds a
 * selected/unselected status button instead, and release only touches the controller once one has
 * been attached.
 */
package app.recording.actions

import android.content.Context
import android.view.View
import android.widget.Button
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import app.util.dictionary.ClientDictionary
import app.playback.policy.PlaybackPolicy
import app.playback.resume.StringUtils
import app.content.util.dialog.DialogDismissHandler

abstract class RecordingActionBase {

    
    /**
     * Set only by attachHandler; reading it before any bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recordingActionHandler: RecordingActionController

    

    /**
     * Codes with no branch, such as 8, leave buttonText empty, so the button is hidden below;
     * codes 1, 7, 5 and 9 start from the start_recording label.
     */
    private fun setupButton(actionToPerform: Int, button: Button, data: ContentData, actionContext: Int, dialogDismissHandler: DialogDismissHandler?, isAlertDisplayed: Boolean, closeDialogOnSuccess: Boolean) {
        var buttonText = ""
        var stringId = R.string.start_recording
        // action context 3 uses the short button labels
        when (actionToPerform) {
            2 -> {
                stringId = if (actionContext == 3) {
                    R.string.cancel_btn
                } else {
                    R.string.cancel_recording_text
                }
                buttonText = ClientDictionary.getInstance().getString(stringId)
            }
            1, 7 -> {
                // The record-to-watch label is used only when the user is out of home, out-of-home
                // recordings are enabled, and the content is not playable out of home but has
                // playable content; otherwise the label stays start_recording.
                if (!PlaybackPolicy.isUserInHome() && PlaybackPolicy.isRecordingsOutOfHomeEnabled() &&
                        !PlaybackPolicy.isPlayableOutOfHome(data) && PlaybackPolicy.hasPlayableContent(data)) {
                    stringId = R.string.record_to_watch_button_title
                }

              buttonText = ClientDictionary.getInstance().getString(stringId)
            }
            3 -> {
                stringId = if (actionContext == 3) {
                    R.string.stop_button_title
                } else {
                    R.string.stop_recording_text
                }
              buttonText = ClientDictionary.getInstance().getString(stringId)
            }
            4 -> {
                stringId = if (actionContext == 3) {
                    R.string.delete_button_title
                } else {
                    R.string.delete_record_button_title
                }
              buttonText = ClientDictionary.getInstance().getString(stringId)
            }
            6 -> {
                stringId = R.string.manage_recording_button_title
              buttonText = ClientDictionary.getInstance().getString(stringId)
            }
            // Codes 5 and 9 keep the default start_recording label.
            5, 9 -> {
              buttonText = ClientDictionary.getInstance().getString(stringId)
            }
        }
        button.text = buttonText
        button.visibility = (if (!StringUtils.hasText(buttonText)) View.GONE else View.VISIBLE)
        button.isClickable = true
        // The listener gets the same flags; closeDialogOnSuccess is false for an explicit series
        // option and true for a code from the controller.
        button.setOnClickListener(SetupButtonClickListener(this,button,isAlertDisplayed,data,actionContext,dialogDismissHandler,closeDialogOnSuccess,actionToPerform))
    }

    /**
     * A seriesOption above zero skips the controller's lookup; the default of -1, and also 0, fall
     * through to it. checkForAuth is passed to setupButton as its isAlertDisplayed argument.
     */
    fun bindAction(button: Button, contentData: ContentData, contextType: Int, dialogDismissHandler: DialogDismissHandler? = null, checkForAuth: Boolean = true, seriesOption: Int = -1) {
        // Runs first so the controller exists before getClientAction is called.
        attachHandler(button.context, contextType)


        if (seriesOption > 0) {
            setupButton(seriesOption, button, contentData, contextType,dialogDismissHandler, checkForAuth, false)
        } else {
            // context 4 shows a recording status toggle instead of an action button
            if(contextType == 4){
                bindStatusButton(button, contentData, contextType, dialogDismissHandler)
            } else {
                val seriesClientAction = recordingActionHandler.getClientAction(contentData)
                setupButton(seriesClientAction, button, contentData, contextType, dialogDismissHandler, checkForAuth, true)
            }

        }
    }

    /**
     * Codes 1 and 5 show an unselected button, and 2, 3, 4 and 6 a selected one; any other code, 8
     * included, hides it. The click listener is attached in every case.
     */
    fun bindStatusButton(button: Button, contentData: ContentData, contextType: Int, dialogDismissHandler: DialogDismissHandler?) {
        attachHandler(button.context, contextType)
        val seriesClientAction = recordingActionHandler.getClientAction(contentData)

        when (seriesClientAction) {
            1, 5 -> {
                button.isSelected = false
                button.visibility = View.VISIBLE
            }

            3, 6, 4, 2 -> {
                button.isSelected = true
                button.visibility = View.VISIBLE
            }
            8 -> {
                button.visibility = View.GONE
            }else -> {
                button.visibility = View.GONE
            }
        }
        button.setOnClickListener(StatusClickListener(this,contentData,button,contextType,dialogDismissHandler))
    }

    /**
     * Methode to release recording handler resources
     */
    fun release() {
        // This guard makes release before any bind do nothing, where it would otherwise throw.
        if (::recordingActionHandler.isInitialized) {
            recordingActionHandler.release()
        }
    }

    abstract fun createHandler(context: Context): RecordingActionController

    /**
     * Each call puts a new controller from createHandler in place of the old one, so it must run
     * before recordingActionHandler is used.
     */
    fun attachHandler(context: Context, contextType: Int) {
        recordingActionHandler = createHandler(context)
        recordingActionHandler.contextType = contextType
    }

    
    /**
     * Binds with the defaults: no dismiss handler, checkForAuth true and no series option.
     */
    fun bindButton(button: Button, data: ContentData, i: Int) {
        bindAction(button, data, i)
    }

    
    fun bindButtonWithHandler(button: Button, data: ContentData, i: Int, dialogDismissHandler: DialogDismissHandler?) {
        bindAction(button, data, i, dialogDismissHandler)
    }

}

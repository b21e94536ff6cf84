/*
 * Holds the dialog's collaborators and turns page actions into navigator calls; bind sets them all
 * together and must come before any other call. Channel picks write straight into the model's
 * loaded settings. Save sends those settings through the model, shows activity while it runs, and
 * closes the dialog with SAVED on success.
 */
package app.content.recording.series

import app.content.recording.BaseActionHandler
import app.content.recording.RecordingDetailsModel
import app.content.util.dialog.DialogDismissHandler
import app.recording.actions.ErrorDialog
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

/**
 * The actions of the series recording dialog's pages: open a page, pick a channel, save (OK) or
 * leave (Cancel). OK saves the settings to the backend and closes the dialog; a failed save shows
 * the recording error dialog with a retry.
 */
class SeriesActionPresenter {
    lateinit var actionHandler: BaseActionHandler
    lateinit var model: RecordingDetailsModel
    lateinit var navigator: SeriesNavigator
    var dismissHandler: DialogDismissHandler? = null

    /** The action under way when the dialog closes (SAVED after OK), null when it closes without one. */
    var pendingAction: Int? = null

    fun bind(actionHandler: BaseActionHandler, model: RecordingDetailsModel, navigator: SeriesNavigator, dismissHandler: DialogDismissHandler?) {
        this.actionHandler = actionHandler
        this.model = model
        this.navigator = navigator
        this.dismissHandler = dismissHandler
    }

    fun showChannels() = navigator.showActions()

    fun showExtraTime() = navigator.showExtraTime()

    fun onChannelSelected(channelId: String) {
        // Needs loaded options; the change stays local until save.
        model.seriesRecordingOptions.settings.channelId = channelId
        navigator.showOptions()
    }

    fun cancel() = navigator.close()

    fun save() {
        actionHandler.activate()
        // The save runs on an IO thread, and its result comes back on the main thread, where views
        // may be touched.
        model.saveSeriesOptions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // deactivate runs on both the success and the error path, so the loading state
                    // ends with the request either way.
                    actionHandler.deactivate()
                    pendingAction = SAVED
                    navigator.close()
                    dismissHandler?.onDismiss(true, SAVED)
                }, { e ->
                    actionHandler.deactivate()
                    // Retry calls save again from the start, which activates the handler afresh.
                    ErrorDialog(e, Action0 { save() }, null, actionHandler.dictionary).handleError()
                })
    }

    companion object {
        const val SAVED = 1
    }
}

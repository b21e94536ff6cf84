/*
 * Turns a content item's recording state into a numeric action code and carries out that code's
 * action through RecordingManager. Every network call runs either through run or through
 * startRecording's quota load. Both switch the spinner on, observe on the main thread and pass
 * failures to fail, whose error dialog can retry the same step. Only the latest subscription is
 * kept, so close cancels whichever call is current, and release also frees the actions.
 */
package app.recording.ui

import android.content.Context
import app.client.tv.platform.core.recording.data.RecordingRepository
import app.content.recording.RecordingDetailsModel
import app.content.util.dialog.DialogDismissHandler
import app.playback.resume.FlowRouter
import app.recording.actions.ErrorDialog
import app.recording.actions.RecordingActionController
import app.tv.ui.fragment.NavigationHost
import app.util.dictionary.ClientDictionary
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

/**
 * The TV's recording actions. The client action follows the content's recording: none yet gives
 * record (5 when the program belongs to a series, so the options let the user pick the episode or
 * the series), hidden when the program can't be recorded; a scheduled one cancel, an ongoing one
 * stop, a recorded one delete, one made by a series recording manage. Recording first checks the
 * quota: when the hours left are fewer than the program lasts, the time-available alert asks first.
 */
class RecordingActionHandler(val context: Context, val navigator: NavigationHost, val flowRouter: FlowRouter) : RecordingActionController {
    override var contextType: Int = 0
    val actions = RecordingActions(context, navigator, flowRouter)
    private var subscription: Subscription? = null

    /**
     * The content's attached recording wins; otherwise the lookup uses the program's id, or the
     * content's programId when it has no program.
     */
    private fun recordingOf(content: ContentData): Recording? =
            content.recording ?: RecordingUtils.getRecordingForProgram(content.program?.id ?: content.programId)

    override fun getClientAction(content: ContentData): Int {
        val recording = recordingOf(content)
        val program = content.program
        return when {
            recording == null && (program == null || !program.is_recording_enabled) -> 8
            // Reaching this branch means a recordable program exists, so program!! cannot throw.
            recording == null -> if (program!!.series_id != null) 5 else 1
            // This is checked before status, so an episode made by a series recording gives 6 even
            // while it is scheduled or ongoing.
            recording.is_series_recording -> 6
            recording.recording_status == "scheduled" -> 2
            recording.recording_status == "ongoing" -> 3
            else -> 4
        }
    }

    override fun performAction(action: Int, content: ContentData, dismissHandler: DialogDismissHandler?) {
        when (action) {
            // Codes 7 and 9 act like 1 and 5, but getClientAction never returns them.
            1, 7 -> startRecording(content, false, dismissHandler)
            5, 9 -> actions.openRecordingModel(RecordingDetailsModel(content, RecordingRepository(AppManager.getAppComponent())), dismissHandler)
            6 -> actions.openRecordingScreen(content, dismissHandler)
            // Code 3 stops and codes 2 or 4 delete. A retry re-runs this branch, looks the
            // recording up again and does nothing if it is gone.
            2, 3, 4 -> recordingOf(content)?.let { recording ->
                run(dismissHandler, { performAction(action, content, dismissHandler) }) {
                    if (action == 3) RecordingManager.instance.stop(recording.id) else RecordingManager.instance.delete(recording.id)
                }
            }
        }
    }

    override fun startRecording(content: ContentData?, series: Boolean, dismissHandler: DialogDismissHandler?) {
        val program = content?.program ?: return
        // Only a single-program request is refused over an existing recording; a series request
        // goes on.
        if (!series && RecordingUtils.getRecordingForProgram(program.id) != null) {
            actions.showAlreadyRecordingToast(dismissHandler)
            return
        }
        val record = Action0 {
            // A retry restarts startRecording, so the quota is checked again.
            run(dismissHandler, { startRecording(content, series, dismissHandler) }) { RecordingManager.instance.record(program.id, series).toCompletable() }
        }
        actions.activate()
        subscription = RecordingManager.instance.loadQuota()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ quota ->
                    actions.deactivate()
                    // time_available is in hours, so multiplying by 3600 compares seconds: 2 hours
                    // (7200) against a 10800-second program shows the alert.
                    if (quota.time_available * 3600 < program.end_time - program.start_time) {
                        actions.showTimeAvailableAlert(record, dismissHandler)
                    } else {
                        record.call()
                    }
                }, { e -> fail(e, dismissHandler) { startRecording(content, series, dismissHandler) } })
    }

    /** Runs a recording call with the spinner; success tells the handler, failure shows the recording error. */
    private fun run(dismissHandler: DialogDismissHandler?, retry: () -> Unit, call: () -> rx.Completable) {
        actions.activate()
        // Replacing the field means close cancels only this newest call.
        subscription = call()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    actions.deactivate()
                    // The dialog closes here only on success; after a failure it closes only
                    // through the error dialog's dismiss action.
                    actions.dismissDialog(dismissHandler)
                }, { e -> fail(e, dismissHandler, retry) })
    }

    private fun fail(e: Throwable, dismissHandler: DialogDismissHandler?, retry: () -> Unit) {
        actions.deactivate()
        ErrorDialog(e, Action0 { retry() }, Action0 { actions.dismissDialog(dismissHandler) }, ClientDictionary.getInstance()).handleError()
    }

    override fun close() {
        subscription?.unsubscribe()
        subscription = null
    }

    override fun release() {
        // Cancelling first keeps a pending call from reaching the released actions.
        close()
        actions.release()
    }
}

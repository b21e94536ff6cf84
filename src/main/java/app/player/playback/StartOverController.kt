/*
 * Decides whether start-over playback may begin for the active session. When the program's
 * start-over has expired, it shows a single alert whose dismissal runs a callback. tryStartOver
 * reads program data from the session's timeshift and either runs the start-over action or hands
 * off to showStartOverExpired. expiredShown and startOverCallback are shared state: the alert's
 * shown listener sets the flag, and its dismiss listener clears the flag and runs the stored
 * callback.
 */
package app.player.playback

import android.content.DialogInterface
import e.a.a.a.b.dialog.alert.Alert
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder
import app.playback.policy.MediaSessionHolder
import app.playback.policy.PlaybackClock
import app.player.timeshift.PlaybackSession
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingUtils
import rx.functions.Action0

object StartOverController {

    /**
     * Each showStartOverExpired call overwrites this, even while an alert is on screen, so
     * dismissal runs the most recent callback.
     */
    @JvmField
    var startOverCallback: Action0? = null
    @JvmField
    var expiredShown = false


    /** The expired alert was shown: no second one until it closes. */
    object StartOverCallback : Alert.ActionListener {
        override fun onShown(dialog: Alert) {
            expiredShown = true
        }
    }

    /** The expired alert closed: the pending start-over callback runs. */
    object StartOverDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            expiredShown = false
            startOverCallback?.call()
        }
    }

    fun showStartOverExpired(callback: Action0) {
        startOverCallback = callback
        // When an alert is already up, the call only replaces the callback and shows nothing new.
        if (expiredShown) return
        AlertDialogBuilder().also {
            it.titleResId = R.string.startover_expired_title
            it.messageResId = R.string.startover_expired_message
            it.closeButtonTextResId = R.string.ok
            it.setCancelable(false)
            // Shown once at a time; the close button dismisses the dialog, so the callback runs
            // once, on dismissal.
            it.listener = Alert.ActionListener { expiredShown = true }
            it.dismissListener = DialogInterface.OnDismissListener {
                expiredShown = false
                startOverCallback?.call()
            }
            it.showDefault()
        }
    }

    fun tryStartOver(startOverAction: Action0, expiredCallback: Action0, session: PlaybackSession?): Boolean {
        // An explicit session takes priority over the holder's session. A missing session,
        // timeshift or program data skips both branches and returns false.
        val activeSession = session ?: MediaSessionHolder.getInstance().session
        activeSession?.timeshift?.let { timeshift ->
            timeshift.getProgramData()?.let { programData ->
                val recording = timeshift.recording
                // A program counts as recorded only if the timeshift has a recording and
                // RecordingUtils still finds it by id.
                val isRecording = recording != null && RecordingUtils.findRecordingById(recording.id) != null
                // Start-over runs for a non-recorded, non-catch-up program that has start-over
                // enabled and is not locked by PlaybackClock.
                if (!isRecording && !programData.is_catchup_enabled
                        && programData.is_startover_enabled
                        && !PlaybackClock.isStartOverLocked(programData, activeSession)) {
                    startOverAction.call()
                    return true
                }
                // A start-over program outside the timeshift window has expired.
                if (!isRecording && !programData.is_catchup_enabled && programData.is_startover_enabled) {
                    showStartOverExpired(expiredCallback)
                }
            }
        }

        // The result is false both when the expired alert was requested and when no branch
        // applied.
        return false
    }


}

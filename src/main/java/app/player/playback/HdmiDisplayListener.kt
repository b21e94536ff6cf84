/*
 * Reacts to HDMI state changes by checking the display that hosts the player's view container. It
 * either blocks playback on an external presentation display, or it stops playback and returns to
 * the startup activity when the HDMI display is lost. onHdmiStateChanged works out validity from
 * the display's state and the listener's HDMI report. It logs the details, then takes at most one
 * of the two actions. Both actions stop the player before doing anything else.
 */
package app.player.playback

import android.view.Display
import app.content.util.alerts.AlertConfig
import e.a.a.a.b.dialog.alert.ErrorDialog
import app.content.util.logging.Logger
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel.DEBUG
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel.VERBOSE
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.HDMIListener

/**
 * Listener classe to listen incoming hdmi connection
 */
class HdmiDisplayListener(@JvmField val player: MediaPlayerController, @JvmField val listener: PlaybackHDMIListener) : HDMIListener.HdmiStateListener {

    override fun onHdmiStateChanged() {
        val layout = player.session.playerView.container
        val display = layout?.display
        val hdmiOut = listener.isHdmiConnected()
        // Valid means the display exists, is valid, is in STATE_ON, and the listener reports HDMI
        // connected. A null display gives false.
        val valid = display?.let {
            display.isValid && display.state == Display.STATE_ON && hdmiOut
        } ?: false

        if (display == null) {
            Logger.getInstance().log("BasePlayer", DEBUG, "display is null")
        } else {
            Logger.getInstance().log("BasePlayer", DEBUG, StringBuilder("\nvideo surface display is valid == ").append(display.isValid).
                    append("\nvideo display state == ").append(display.state).append("\nvideo is a presentation display == ")
                    .append(display.flags and Display.FLAG_PRESENTATION).append("\nhdmi out == ").append(hdmiOut).toString())
        }

        // Defaulting to 0 means a missing display can never match FLAG_PRESENTATION.
        val flags = display?.flags ?: 0

        // Outside HDMI mode, a valid display is treated as external. The infix and binds tighter
        // than >, so the test reads (flags and FLAG_PRESENTATION) > 0.
        val isExternalDisplay = valid && !AppManager.isHdmiMode()
        if (isExternalDisplay && flags and Display.FLAG_PRESENTATION > 0) {
            Logger.getInstance().log("BasePlayer", DEBUG, "blocking external display")
            blockExternalDisplay()
        } else if (!valid && AppManager.isHdmiMode() && layout?.isAttachedToWindow == true) {
            Logger.getInstance().log("BasePlayer", DEBUG, "HDMI display is disconnected, terminating player")
            player.stop()
            goToHome()
        }
    }

    private fun goToHome() {
        // The activity on top is handed to launchStartupActivity so the startup screen launches
        // from it.
        val topActivity = AppManager.appLifecycle.currentActivity
        AppManager.appLifecycle.launchStartupActivity(topActivity)
    }

    private fun blockExternalDisplay() {
        Logger.getInstance().log("BasePlayer", VERBOSE, "blockExternalDisplay() calling terminate()")
        // Playback stops before the error dialog is built and shown.
        player.stop()
        ErrorDialog.ErrorDialogBuilder(ErrorType.MEDIA_ERROR).also {
            it.titleResId = R.string.external_display_connect_title
            it.messageResId = R.string.external_display_connect_message

            // The alert code comes from an AlertConfig built with "MED" and priority 1.
            it.setCodeFrom(AlertConfig("MED").apply {
                priority = 1
            })
            it.analyticsType = "NONE"
            it.showDefault()
        }
    }
}

/*
 * Handles session events for the given fragment: a blackout shows a long toast for a partial
 * blackout and refreshes the active controls.
 */
package com.symerex.client.connect.mobile.playback

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.ui.ToastHelper

import app.channel.model.Channel
import app.platform.client.connect.core.config.DebugConfig
import app.util.dictionary.ClientDictionary as StringResolver
import app.platform.client.connect.core.media.seek.SeekTimeline
import app.player.timeshift.PlaybackSession
import app.platform.client.rest.panel.PlaybackPanelData

/**
 * An object for listening to playback callbacks within a Playback Session.
 */
class MobilePlaybackListener(val fragment: MobilePlaybackFragment) : PlaybackSession.PlaybackListener {

    /**
     * Full blackouts show no toast, but the controls are refreshed in both cases, and only when
     * active controls exist.
     */
    override fun onBlackout(channel: Channel, eventType: MediaSessionType, isPartialBlackout: Boolean) {
        if (isPartialBlackout) {
            ToastHelper.show(
                fragment.activity,
                StringResolver.getInstance().getString(R.string.partial_blackout_media_control),
                ToastHelper.Duration.LONG
            )
        }
        fragment.activeControls?.refreshControls()
    }

    override fun onPanelDataChanged(panelData: PlaybackPanelData, timeline: SeekTimeline) {
        DebugConfig.INSTANCE.showMediaStats()
    }

}

package app.player.timeshift

import com.amarillo.tv.platform.R
import app.channel.model.Channel
import app.content.util.ConfigManager
import app.playback.policy.PlaybackClock
import app.config.overrides.ConfigOverrides

class TimeshiftWindow(val playbackController: PlaybackSession) {

    /**
     * The last channel for which we cached a seek position.
     */
    var lastChannel: Channel? = null

    /**
     * The cached seek position, or -1 if there is no position cached.
     */
    var cachedPosition: Long = -1L

    /**
     * Returns the cached position only when the given channel equals the last cached one; a null
     * channel or any other channel yields -1, meaning nothing is cached.
     */
    fun findCachedPosition(channel: Channel?): Long {
        if (channel != null &&
            channel == lastChannel
        ) return cachedPosition
        return -1
    }

    fun computeTimeshiftStart(channel: Channel?): Long {
        var timeshiftPositionInMs: Long =
            PlaybackClock.current(playbackController)
        ConfigOverrides.applyInt(R.string.pref_config_timeshift_duration)
        // A positive per-channel duration takes precedence; zero, negative or a null channel falls
        // back to the configured buffer value.
        if (channel != null && channel.data.timeshift_duration > 0) {
            timeshiftPositionInMs -= channel.data.timeshift_duration * 1000L
        } else {
            val bufferTime =
                ConfigManager.getInstance().getLong("timeshift_buffer_duration_secs")
            // Durations are in seconds and the position in milliseconds.
            timeshiftPositionInMs -= bufferTime * 1000L
        }
        return timeshiftPositionInMs
    }

    /** The oldest point (epoch seconds) the channel's timeshift buffer still holds. */
    fun getOldestPosition(channel: Channel?): Long = computeTimeshiftStart(channel) / 1000L

    /** The live channel the session plays, or null for other media. */
    fun getChannel(): Channel? = playbackController.sessionModel?.currentPlayingItem?.channel

    /** The program the session plays, or null when none is known. */
    fun getProgramData(): com.symerex.client.rest.data.ProgramData? = playbackController.sessionModel?.getCurrentProgram()

    /** The recording the session plays, or null. */
    val recording: com.symerex.client.rest.data.Recording?
        get() = playbackController.sessionModel?.getRecording()
}

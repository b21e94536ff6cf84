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
            PlaybackClock.currentPosition(playbackController)
        ConfigOverrides.applyInt(R.string.pref_config_timeshift_duration)
        // A positive per-channel duration takes precedence; zero, negative or a null channel falls
        // back to the configured buffer value.
        if (channel != null && channel.data.timeshift_duration > 0) {
            timeshiftPositionInMs -= channel.data.timeshift_duration
        } else {
            val bufferTime =
                ConfigManager.getInstance().getLong("timeshift_buffer_duration_secs")
            // The config key is named in seconds but the value is subtracted as is from a
            // millisecond position, so no unit conversion happens here.
            timeshiftPositionInMs -= bufferTime
        }
        return timeshiftPositionInMs
    }
}

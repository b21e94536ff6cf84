/*
 * The Gson-mapped shape of a series recording's options. SerializedName ties the camelCase
 * properties to the backend's snake_case keys, and the initial values stand whenever a key is
 * absent.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.google.gson.annotations.SerializedName

/**
 * The options of one series recording as the backend keeps them: the current settings (which
 * episodes, which channel, extra minutes after each airing), the defaults, and the series' channels.
 */
class SeriesRecordingOptions {
    @SerializedName("series_id")
    var seriesId: String? = null
    /**
     * Starts as all episodes on any channel with no extra time, so settings are present even when
     * the key is absent.
     */
    var settings: Settings = Settings()
    @SerializedName("default_settings")
    var defaultSettings: Settings? = null
    @SerializedName("channel_ids")
    var channelIds: List<String> = emptyList()

    /** One set of series recording settings. */
    class Settings {
        /** "all" or "new" episodes. */
        var episodes: String = "all"
        /** A channel id, or "any". */
        @SerializedName("channel_id")
        var channelId: String = "any"
        @SerializedName("extra_time_minutes")
        var extraTimeMinutes: Int = 0
    }
}

/*
 * A process-wide singleton that holds the settings for remote log shipping. init stores the
 * application context and settings and, only when enabled, starts the remote logger with URLs,
 * token and device headers. Afterwards, setDeviceDetail records facts in the config and, if the
 * logger exists, queues a sticky-info update. log forwards lines only while enabled and while the
 * logger exists. Facts set before init go out as start headers.
 */
package com.symerex.client.connect.core.log.remotelogging

import android.content.Context
import android.preference.PreferenceManager
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.log.RemoteLogger
import com.symerex.client.connect.core.log.event.EventConstants
import org.json.JSONObject

/**
 * Settings of the remote log shipping: whether it is on, and the device facts sent with each line.
 * When on, it starts the [RemoteLogger] and hands it the app's log lines.
 */
object RemoteLoggingManager {
    /** The settings in force. */
    class Config {
        var enabled = false
        var deviceType: String? = null
        /**
         * Insertion-ordered; a repeated key keeps its first position but takes the new value.
         */
        val deviceDetails = LinkedHashMap<String, String>()
    }

    @JvmStatic
    val config = Config()

    @JvmStatic
    var context: Context? = null
        /**
         * Only init sets it, and always to the application context.
         */
        private set

    @JvmStatic
    fun init(context: Context, deviceType: String, enabled: Boolean) {
        this.context = context.applicationContext
        config.deviceType = deviceType
        config.enabled = enabled
        // Disabled settings are still stored, so later calls see enabled false and send nothing.
        if (enabled) {
            start(context.applicationContext)
        }
    }

    /**
     * Starts the remote logger with the bulk and ELK URLs of the settings (a pref of the same name,
     * else the resource); the device facts known so far travel with every line.
     */
    private fun start(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val logConfig = RemoteLogger.newConfig(context, context.getString(R.string.remote_log_tag))
        // A saved preference wins over the built-in resource URL; null means no preference is
        // stored.
        logConfig.bulkUrl = prefs.getString("remote_log_bulk_url", null) ?: context.getString(R.string.remote_log_bulk_url)
        logConfig.elkUrl = prefs.getString("remote_log_elk_url", null) ?: context.getString(R.string.remote_log_elk_url)
        // The headers are a copy, so later details reach the logger only through the enqueue path
        // in setDeviceDetail.
        logConfig.headers = HashMap(config.deviceDetails)
        // device_type is added last, so it replaces any detail stored under the same key.
        config.deviceType?.let { logConfig.headers["device_type"] = it }
        RemoteLogger.start(logConfig, context.getString(R.string.remote_log_token))
    }

    @JvmStatic
    fun setDeviceDetail(key: String, value: String?) {
        // Null becomes the empty string, both in the config and in the update sent.
        config.deviceDetails[key] = value ?: ""
        // A running logger copies the new fact into every later line.
        if (config.enabled && RemoteLogger.instance != null) {
            RemoteLogger.enqueue(JSONObject().put("update-sticky-info", true).put("key", key).put("msg", value ?: ""))
        }
    }

    /** Queues one log line for upload while remote logging is on. */
    @JvmStatic
    fun log(tag: String?, level: EventConstants.LogLevel, message: String?) {
        if (config.enabled && RemoteLogger.instance != null) {
            // Null tag and message become empty strings, the level is sent by enum name (e.g.
            // "WARN"), and no extra fields are added.
            RemoteLogger.log2(tag ?: "", message ?: "", level.name, System.currentTimeMillis(), emptyMap())
        }
    }
}

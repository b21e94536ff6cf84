package com.symerex.client.connect.core.log.remotelogging

import android.content.Context

/**
 * Settings of the remote log shipping: whether it is on, and the device facts sent with each line.
 */
object RemoteLoggingManager {
    /** The settings in force. */
    class Config {
        var enabled = false
        var deviceType: String? = null
        val deviceDetails = LinkedHashMap<String, String>()
    }

    @JvmStatic
    val config = Config()

    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context, deviceType: String, enabled: Boolean) {
        this.context = context.applicationContext
        config.deviceType = deviceType
        config.enabled = enabled
    }

    @JvmStatic
    fun setDeviceDetail(key: String, value: String?) {
        config.deviceDetails[key] = value ?: ""
    }
}

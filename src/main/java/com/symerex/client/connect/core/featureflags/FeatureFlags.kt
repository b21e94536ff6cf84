package com.symerex.client.connect.core.featureflags

import app.content.util.ConfigManager
import com.symerex.client.connect.core.AppSettings

/**
 * Feature switches: the backend's client config decides; a flag it lacks takes the value shipped
 * in assets/feature_flags.json, else the given default.
 */
object FeatureFlags {
    @JvmStatic
    fun isEnabled(key: String, defaultValue: Boolean = false): Boolean {
        val config = ConfigManager.getInstance()
        if (config != null && config.has(key)) {
            return config.getBoolean(key, defaultValue)
        }
        val shipped = AppSettings.featureFlags.get(key)
        return if (shipped != null && shipped.isJsonPrimitive) shipped.asBoolean else defaultValue
    }

    @JvmStatic
    fun isVidSelectionEnabled(): Boolean = isEnabled("enable_vid_selection")

    @JvmStatic
    fun isEPGOptimizationEnabled(): Boolean = isEnabled("enable_epg_optimization")

    @JvmStatic
    fun isEventTrackingEnabled(): Boolean = isEnabled("enable_event_tracking")

    @JvmStatic
    fun isAnalyticsEnabled(): Boolean = isEnabled("enable_analytics")

    /** External links open in the browser rather than in the app (DeepLinks.navigateToContent). */
    @JvmStatic
    fun isOpenExternalInBrowserEnabled(): Boolean = isEnabled("open_external_in_browser")
}

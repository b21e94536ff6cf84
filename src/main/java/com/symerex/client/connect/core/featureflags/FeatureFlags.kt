/*
 * Answers boolean switches from, in order: the config's feature_flags object, a top-level config
 * key of the same name, the shipped AppSettings.featureFlags, and the caller's default. Every
 * accessor wraps isEnabled with one key and reads again on each call, so a changed config shows on
 * the next read. Only JSON primitives are taken from the config or the shipped flags; any other
 * value passes on to a later source.
 */
package com.symerex.client.connect.core.featureflags

import app.content.util.ConfigManager
import com.symerex.client.connect.core.AppSettings

/**
 * Feature switches: the backend's client config decides; a flag it lacks takes the value shipped
 * in assets/feature_flags.json, else the given default.
 */
object FeatureFlags {
    /** Keys of the flags read by index: [0] turns on the EULA prompt until the EULA is accepted (NavigationActivity). */
    @JvmField
    val FLAGS = arrayOf("eula_prompt_enabled")

    @JvmStatic
    @JvmOverloads
    fun isEnabled(key: String, defaultValue: Boolean = false): Boolean {
        val config = ConfigManager.getInstance()
        val flags = config?.getJsonObject("feature_flags")
        // The top-level key is consulted only when feature_flags is absent or has no entry for the
        // key. Example: feature_flags holds x true and the top level holds x false, so the result
        // is true.
        val fromServer = flags?.get(key) ?: if (config != null && config.has(key)) config.getValue(key) else null
        if (fromServer != null && fromServer.isJsonPrimitive) {
            // Gson's asBoolean parses a non-boolean primitive as text, so the string "TRUE" gives
            // true and the number 1 gives false.
            return fromServer.asBoolean
        }
        // Reached when the config has nothing usable for the key, including when ConfigManager has
        // no instance.
        val shipped = AppSettings.featureFlags.get(key)
        return if (shipped != null && shipped.isJsonPrimitive) shipped.asBoolean else defaultValue
    }

    /** The phone player starts inline (a guide-like track mode) rather than full screen ("track_guide_mode"). */
    @JvmStatic
    val trackGuideMode: Boolean get() = isEnabled("track_guide_mode")

    /** The player's errors may be handled by the player config rather than the error dialog ("custom_error_handling"). */
    @JvmStatic
    fun isCustomErrorHandling(): Boolean = isEnabled("custom_error_handling")

    /** Deep links are routed into the TV UI even before a profile is chosen ("deep_linking_enabled"). */
    @JvmStatic
    fun isDeepLinkingEnabled(): Boolean = isEnabled("deep_linking_enabled")

    /** Scheduled (future) recordings can be shown from deep links ("scheduled_recording_enabled"). */
    @JvmStatic
    fun isScheduledRecordingEnabled(): Boolean = isEnabled("scheduled_recording_enabled")

    /** The TV menu's DVR tab opens the profile screen; without profiles it opens settings ("profiles_enabled"). */
    @JvmStatic
    fun isProfileEnabled(): Boolean = isEnabled("profiles_enabled")

    /** The voice assistant (Alexa) integration on TV ("alexa_enabled"). */
    @JvmStatic
    fun isAlexaEnabled(): Boolean = isEnabled("alexa_enabled")

    /**
     * Uses the false default, like every accessor here except isLiveEnabled and
     * isChannelNumberEnabled.
     */
    @JvmStatic
    fun isVidSelectionEnabled(): Boolean = isEnabled("vid_selection_enabled")

    /** Whether live TV (channels) is offered, which shows channel numbers; on unless the config turns it off. */
    @JvmStatic
    fun isLiveEnabled(): Boolean = isEnabled("live_enabled", true)

    @JvmStatic
    fun isEPGOptimizationEnabled(): Boolean = isEnabled("enable_epg_optimization")

    @JvmStatic
    fun isEventTrackingEnabled(): Boolean = isEnabled("event_tracking_enabled")

    @JvmStatic
    fun isAnalyticsEnabled(): Boolean = isEnabled("analytics_enabled")

    /** External links open in the browser rather than in the app (DeepLinks.navigateToContent). */
    @JvmStatic
    fun isOpenExternalInBrowserEnabled(): Boolean = isEnabled("open_external_in_browser")

    /**
     * in_and_out_of_home and out_of_home_access_allowed are read separately; nothing here makes
     * one depend on the other.
     */
    @JvmStatic
    fun isInAndOutOfHomeEnabled(): Boolean = isEnabled("in_and_out_of_home")

    @JvmStatic
    fun isOutOfHomeAccessAllowed(): Boolean = isEnabled("out_of_home_access_allowed")

    /** The legal menu's "Do Not Sell my personal information" entry. */
    @JvmStatic
    fun isDnsEnabled(): Boolean = isEnabled("dns_enabled")

    /** The legal menu's Privacy Center entry. */
    @JvmStatic
    fun isPrivacyCenterEnabled(): Boolean = isEnabled("privacy_center_enabled")

    /** The legal menu's Privacy Policy entry. */
    @JvmStatic
    fun isPrivacyPolicyEnabled(): Boolean = isEnabled("privacy_policy_enabled")

    /** The legal menu's Accessibility Statement entry. */
    @JvmStatic
    val isAccessibilityStatementEnabled: Boolean get() = isEnabled("accessibility_statement_enabled")

    /** Viewership data sharing can be chosen (side menu Privacy entry, with its dictionary text). */
    @JvmStatic
    val viewershipDataSharingEnabled: Boolean get() = isEnabled("viewership_data_sharing")

    /** The location check applies: the permission explainer lists the location ("location_check_enabled"). */
    @JvmStatic
    fun isLocationCheckEnabled(): Boolean = isEnabled("location_check_enabled")

    /** Channel numbers are shown next to the channels ("channel_number_enabled", on unless turned off). */
    @JvmStatic
    fun isChannelNumberEnabled(): Boolean = isEnabled("channel_number_enabled", true)

    /** The TV legal menu's Accessibility Statement and "Do Not Sell" entries. */
    @JvmStatic
    fun isLegalOptionsEnabled(): Boolean = isEnabled("legal_options_enabled")

    /** Personalized ads can be chosen (side menu Privacy entry, with its dictionary text). */
    @JvmStatic
    val personalizedAdsEnabled: Boolean get() = isEnabled("personalized_ads")
}

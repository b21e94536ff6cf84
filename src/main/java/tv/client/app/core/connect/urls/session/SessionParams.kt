package tv.client.app.core.connect.urls.session

import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.CoreAPI

/**
 * Everything a playback session tells the backend about itself: session, device, carrier,
 * profile, home state, DRM servers and screen.
 */
class SessionParams(
        val sessionId: String?, val deviceType: String, val carrier: String?, val product: String?, val version: String?,
        val mediaTypes: List<SupportedMediaType>, val coreServices: CoreAPI, val networkCapability: String,
        val profileId: String?, val applicationId: String, val accessNetworkType: String?, val homeState: String,
        val secure: Boolean, val drmLicenseUrl: String, val drmRightsUrl: String, val persistentLicense: Boolean,
        val secureHost: String?, val deviceId: String, val appName: String, val deviceName: String,
        val manufacturer: String, val deviceVersion: String, val positionMode: String, val appVersion: String,
        val networkType: String, val sessionType: String, val resolution: String)

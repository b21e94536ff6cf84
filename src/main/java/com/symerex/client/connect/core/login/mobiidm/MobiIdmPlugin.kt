/*
 * Bundles the auth controller, HTTP client and override store as a named app plug-in. A companion
 * holds a shared generation counter that any caller can raise.
 */
package com.symerex.client.connect.core.login.mobiidm

import app.content.util.PreferenceStore
import app.platform.client.login.AppPlugin
import com.symerex.client.auth.AuthController
import okhttp3.OkHttpClient

/**
 * The sign-in plug-in: the sign-in service's controller, the HTTP client it uses and the
 * override store that may shorten token lifetimes.
 */
class MobiIdmPlugin(val overrides: PreferenceStore, val authController: AuthController, val httpClient: OkHttpClient) : AppPlugin {
    override val name: String get() = "mobi-idm"

    companion object {
        /** Incremented when the sign-in API must be rebuilt, such as after a provider change. */
        @JvmStatic
        @Volatile
        var authApiGeneration = 0
            private set

        @JvmStatic
        fun resetAuthAPI() {
            // Each call raises the value by one, e.g. 0 becomes 1. The setter is private, so only
            // this method changes it.
            authApiGeneration++
        }
    }
}

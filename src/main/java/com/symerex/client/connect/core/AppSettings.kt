/*
 * A process-wide holder: featureFlags stays empty until it is assigned, and context stays null
 * until initialize runs.
 */
package com.symerex.client.connect.core

import android.content.Context
import com.google.gson.JsonObject

/**
 * App-wide settings: the feature flags shipped in assets/feature_flags.json and the context the
 * session-bound parts use.
 */
object AppSettings {
    @JvmStatic
    var featureFlags: JsonObject = JsonObject()

    @JvmStatic
    var context: Context? = null

    @JvmStatic
    fun initialize(context: Context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.applicationContext
    }
}

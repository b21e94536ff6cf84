/*
 * Records, when initialize runs, whether the device type is Fire TV; until then isFireTv reads
 * false, and the dependency always yields null.
 */
package com.symerex.client.connect.core

import android.content.Context
import app.client.tv.shared.core.util.DeviceInfo
import com.symerex.client.connect.core.util.DeviceType

/** Notes whether the app runs on a Fire TV, whose ad id and launcher differ. */
object FireTVDependencyUtils {
    @JvmStatic
    var isFireTv = false
        private set

    /** The set-up only Fire TV builds carry; this build has none. */
    @JvmField
    val dependency: Lazy<app.client.connect.platform.core.FireTvDependency?> = lazy { null }

    @JvmStatic
    fun initialize(context: Context) {
        // A new DeviceInfo is built from the given context, so calling initialize again recomputes
        // the flag.
        isFireTv = DeviceInfo(context).deviceType == DeviceType.FIRE_TV
    }
}

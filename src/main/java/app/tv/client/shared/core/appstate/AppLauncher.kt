/*
 * An activity counts as the app's own only when its package matches the app context's package and
 * its class name starts with one of the two prefixes.
 */
package app.tv.client.shared.core.appstate

import android.app.Activity
import app.client.tv.shared.core.util.DeviceInfo

/**
 * Tells the app's own activities from those of libraries, which the lifecycle does not track.
 */
class AppLauncher(val deviceInfo: DeviceInfo) {
    fun isAppActivity(activity: Activity): Boolean = activity.packageName == deviceInfo.context.packageName &&
            (activity.javaClass.name.startsWith("com.symerex.") || activity.javaClass.name.startsWith("app."))
}

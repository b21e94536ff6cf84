/*
 * Stores five key/value facts on the remote logging manager and completes at once; the values are
 * read at the time the step runs.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import android.os.Build
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager

/** Startup step: gives the remote log the facts of this device. */
class DeviceDetailsTask(context: Context, private val remoteLogging: RemoteLoggingManager) : BaseStartupTask(context) {
    override fun execute() {
        val deviceInfo = AppManager.getAppComponent().deviceInfo()
        remoteLogging.setDeviceDetail("device_id", deviceInfo.getDeviceId())
        remoteLogging.setDeviceDetail("device_type", deviceInfo.getDeviceTypeString())
        // Build.MODEL and Build.VERSION.RELEASE come from the platform, while the ids and the app
        // version come from the app component and app info.
        remoteLogging.setDeviceDetail("model", Build.MODEL)
        remoteLogging.setDeviceDetail("os_version", Build.VERSION.RELEASE)
        remoteLogging.setDeviceDetail("app_version", AppManager.appInfo.getAppVersion())
        taskComplete()
    }
}

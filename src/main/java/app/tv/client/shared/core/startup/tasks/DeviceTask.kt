/*
 * Requests the client config using the product group from string resources, the app version and
 * the device type. It stores the returned JSON in the config manager, then completes.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.content.util.ConfigManager
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

/** Startup step: fetches this device's client configuration (settings and feature flags). */
class DeviceTask(context: Context, private val config: ConfigManager) : BaseStartupTask(context) {
    override fun execute() {
        val component = AppManager.getAppComponent()
        component.restClient().coreServices.getClientConfig(context.getString(R.string.default_config_product_group),
                AppManager.appInfo.getAppVersion(), component.deviceInfo().getDeviceTypeString())
                .subscribe({ json ->
                    config.update(json)
                    // Because the step completes only after update, any later step that reads the
                    // config sees the new values.
                    taskComplete()
                }, { taskError(it) })
    }
}

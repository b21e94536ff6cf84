/*
 * Checks connectivity once and ends the step either way; without a connection it fails the step
 * with a SimpleException of type NETWORK_ERROR instead of completing.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.NetworkManager

/** Startup step: fails the startup when the device has no network. */
class NetworkCheckTask(context: Context, private val networkManager: NetworkManager) : BaseStartupTask(context) {
    override fun execute() {
        if (networkManager.isConnected(context)) {
            taskComplete()
        } else {
            taskError(SimpleException(ErrorType.NETWORK_ERROR, "No network connection"))
        }
    }
}

/*
 * Sets up vending only once and only for an authenticated user; in every case the step completes
 * at once.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.VendingDelegate
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.vending.VendingManager

/** Startup step: makes sure the vending manager is set up for the signed-in account. */
class VendingTask(private val vendingManager: VendingManager, private val loginController: LoginController,
                  context: Context) : BaseStartupTask(context) {
    override fun execute() {
        if (!vendingManager.isInitialized && loginController.authController.isAuthenticated()) {
            // Uses the models' REST core services and a VendingDelegate built on this step's
            // context.
            vendingManager.init(context, AppManager.getModels().restConnector.coreServices, VendingDelegate(context))
        }
        taskComplete()
    }
}

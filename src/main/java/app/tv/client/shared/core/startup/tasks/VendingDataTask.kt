/*
 * Completes as soon as it runs; isCompleted reads the vending manager's initialized flag and
 * decides whether the step already counts as done.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.util.dictionary.ClientDictionary
import com.symerex.client.vending.VendingManager

/** Startup step: the vending manager needs the dictionary's offer names once it is set up. */
class VendingDataTask(private val vendingManager: VendingManager, private val dictionary: ClientDictionary,
                      context: Context) : BaseStartupTask(context) {
    override fun isCompleted(): Boolean = !vendingManager.isInitialized

    override fun execute() {
        taskComplete()
    }
}

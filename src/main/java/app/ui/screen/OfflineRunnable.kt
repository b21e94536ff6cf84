/*
 * A single object, so the same Runnable can be posted and removed by reference.
 */
package app.ui.screen

import app.error.NoNetworkErrorDialog

/** Posted when the network stays lost: shows the no-network dialog on the current screen. */
object OfflineRunnable : Runnable {
    override fun run() {
        NoNetworkErrorDialog().showDefault()
    }
}

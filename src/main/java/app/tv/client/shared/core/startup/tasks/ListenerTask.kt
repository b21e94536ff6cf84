/*
 * Registers one sign-out listener for the process; the static instance guard keeps a repeated
 * startup from adding a second one.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.startup.login.LoginStateListener

/**
 * Final startup step: while the app is in the foreground, signing out sends the user back to the
 * startup screen (and from there to sign-in).
 */
class ListenerTask(context: Context) : BaseStartupTask(context) {
    override fun execute() {
        if (LoginStateListener.instance == null) {
            val listener = LoginStateListener { loggedIn ->
                if (!loggedIn) {
                    // With no current activity nothing happens; otherwise the startup screen is
                    // launched on that activity's UI thread.
                    AppManager.currentActivity?.runOnUiThread { AppManager.appLifecycle.launchStartupActivity() }
                }
            }
            LoginStateListener.instance = listener
            AppManager.getAppComponent().loginController().registerListener(listener)
        }
        taskComplete()
    }
}

/*
 * Ties the emergency alert controller to app state: stop on going to the background, start on
 * coming to the foreground, whatever the deep-sleep or first-launch flags say.
 */
package shared.tv.client.app.mobile.eas

import com.symerex.client.connect.core.session.AppStateListener
import com.symerex.client.connect.mobile.eas.MobileEASController

/** Starts the emergency alerts when the app comes to the foreground and stops them when it leaves. */
class MobileEasListener(private val controller: MobileEASController) : AppStateListener {
    override fun onBackground(isDeepSleep: Boolean) = controller.stop()

    override fun onForeground(isDeepSleep: Boolean, isFirstLaunch: Boolean) = controller.start()
}

/*
 * Holds the main screen's login listener and its dictionary-load subscription. Logging in either
 * opens the profile selection deep link or marks the profile selected; logging out starts
 * MainShellActivity and finishes this one. reset unregisters the listener and drops the
 * subscription, and a second reset finds the subscription already null.
 */
package shared.tv.client.app.mobile.session

import android.app.Activity
import android.content.Intent
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.mobile.MainShellActivity
import rx.Subscription

/**
 * The main screen's session: when it starts, a signed-in account with several profiles and none
 * chosen goes to the profile selection; a signed-out one goes back to the launcher.
 */
class SessionController(@JvmField val activity: Activity, @JvmField val profileManager: ProfileManager,
                        @JvmField val loginController: LoginController) {
    /**
     * Set by the caller; reset unsubscribes and clears it.
     */
    @JvmField
    var subscription: Subscription? = null

    @JvmField
    val loginListener: LoginListener = object : LoginListener {
        override fun onLoggedIn() {
            if (profileManager.isProfileSelectionNeeded) {
                ActivityNavigator.openDeepLink(activity, DeepLinks.getProfileSelectionUrl())
            } else {
                // No selection is needed, so the profile is marked as chosen and the flow goes on
                // without the selection screen.
                profileManager.setProfileSelected(true)
            }
        }

        override fun onLoggedOut() {
            activity.startActivity(Intent(activity, MainShellActivity::class.java))
            // Finishing after the start takes this screen off the back stack, so Back can't return
            // to a signed-out main screen.
            activity.finish()
        }
    }

    /** Ends the session's work: the listener and the pending dictionary load. */
    fun reset() {
        loginController.unregisterListener(loginListener)
        subscription?.unsubscribe()
        subscription = null
    }
}

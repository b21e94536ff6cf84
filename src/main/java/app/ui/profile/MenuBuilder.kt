/*
 * Fetches the login controller once, from the app component, when the builder is made.
 */
package app.ui.profile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginController

/** What the side menu's entries depend on: the sign-in state. */
class MenuBuilder {
    @JvmField
    val loginController: LoginController = AppManager.getAppComponent().loginController()
}

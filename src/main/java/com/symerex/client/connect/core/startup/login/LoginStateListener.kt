/*
 * Adapts login and logout callbacks into one callback that takes true or false. A static slot
 * holds the listener that is currently attached.
 */
package com.symerex.client.connect.core.startup.login

import com.symerex.client.connect.core.login.LoginListener

/**
 * The login listener the startup attaches while the app is in the foreground.
 */
class LoginStateListener(private val onChange: (Boolean) -> Unit) : LoginListener {
    override fun onLoggedIn() = onChange(true)

    override fun onLoggedOut() = onChange(false)

    /**
     * Null while no listener has been stored.
     */
    companion object {
        @JvmStatic
        var instance: LoginStateListener? = null
    }
}

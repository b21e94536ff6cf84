/*
 * Reads the in-home flag each check and, unless disabled, republishes it. The ProfileManager is
 * fetched from the supplier on every use, never held.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.login.ProfileManager

/**
 * Checks, while the app is in the foreground, whether the user is at home (on the home network),
 * and publishes the in-home state.
 */
class IpChecker(private val profileManager: () -> ProfileManager) {
    @Volatile
    var enabled = true
        private set

    fun enable() {
        enabled = true
    }

    fun disable() {
        enabled = false
    }

    /** Publishes the current in-home state; returns it. */
    fun check(): Boolean {
        val inHome = profileManager().isUserInHome
        // While disabled, the state is still read and returned; only the publish is skipped.
        if (enabled) {
            profileManager().publishInHomeStateChange(inHome)
        }
        return inHome
    }
}

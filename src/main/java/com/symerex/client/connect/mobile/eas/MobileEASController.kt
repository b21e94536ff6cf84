/*
 * Keeps a volatile flag that start sets and stop clears, readable from any thread.
 */
package com.symerex.client.connect.mobile.eas

/** Emergency alerts on the phone: active while the app is in the foreground. */
class MobileEASController {
    @Volatile
    var active = false
        private set

    fun start() {
        active = true
    }

    fun stop() {
        active = false
    }
}

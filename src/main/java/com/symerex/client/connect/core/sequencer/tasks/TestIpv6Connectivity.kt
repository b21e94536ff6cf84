/*
 * Checks once at startup whether any interface that is up and not loopback holds an IPv6 address
 * that is neither link-local nor loopback. The answer goes into a static flag that other code
 * reads after this task has run.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.client.tv.shared.core.startup.base.BaseStartupTask
import java.net.Inet6Address
import java.net.NetworkInterface

/** Startup step: notes whether the device has a global IPv6 address. */
class TestIpv6Connectivity(context: Context) : BaseStartupTask(context) {
    override fun execute() {
        hasIpv6 = try {
            // A null interface list counts as empty, which gives false.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().any { nif ->
                nif.isUp && !nif.isLoopback && nif.inetAddresses.toList().any {
                    it is Inet6Address && !it.isLinkLocalAddress && !it.isLoopbackAddress
                }
            }
        } catch (e: Exception) {
            // Any exception while reading the interfaces, such as a SocketException, also gives
            // false.
            false
        }
        // Reached on both paths, so a failed check still lets the startup go on.
        taskComplete()
    }

    companion object {
        @JvmStatic
        @Volatile
        var hasIpv6 = false
            private set
    }
}

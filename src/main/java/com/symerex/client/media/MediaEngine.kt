/*
 * Reads the player library's Implementation-Version from its package; a null package or version
 * yields "playerkit".
 */
package com.symerex.client.media

import playerkit.PlayerInstance

/** The media engine (the player SDK) the app plays with. */
object MediaEngine {
    @JvmStatic
    fun getVersion(): String = PlayerInstance::class.java.`package`?.implementationVersion ?: "playerkit"
}

/*
 * Process-wide slot for the current playback policy; null means none is installed.
 */
package shared.tv.client.app.core.playback.policy

import shared.tv.client.app.mobile.playback.PlaybackPolicyImpl

/** The playback policy in force, or null. */
object PolicyHolder {
    @JvmField
    var current: PlaybackPolicyImpl? = null
}

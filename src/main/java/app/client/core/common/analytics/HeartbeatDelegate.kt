/*
 * Stores the latest quality-of-service object and playhead written by app code and returns them
 * when the heartbeat asks; volatile makes each write visible to other threads.
 */
package app.client.core.common.analytics

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaObject

/** Hands the Adobe heartbeat the last playhead and quality-of-service data the app reported. */
class HeartbeatDelegate : MediaHeartbeat.MediaHeartbeatDelegate {
    @Volatile
    var qosObject: MediaObject? = null

    @Volatile
    var playhead: Long = 0

    override fun getQoSObject(): MediaObject? = qosObject

    override fun getCurrentPlaybackTime(): Double = playhead.toDouble()
}

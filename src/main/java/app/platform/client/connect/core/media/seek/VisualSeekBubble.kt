/*
 * Holds mutable bubble state that callers set directly; the two buffering callbacks only flip the
 * buffering flag and never touch the timeline or window.
 */
package app.platform.client.connect.core.media.seek

/** What the seek bubble shows: the seek timeline and the window (ms) of the playing item; hidden while buffering. */
class VisualSeekBubble {
    var timeline: SeekTimeline? = null
    var startTimeMs: Long = 0L
    var endTimeMS: Long = 0L
    var buffering: Boolean = false

    fun onBufferingStarted() {
        buffering = true
    }

    fun onBufferingEnded() {
        buffering = false
    }
}

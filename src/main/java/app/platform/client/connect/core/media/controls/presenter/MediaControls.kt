/*
 * Lets a player fragment drive its transport controls without knowing how they are built. It
 * covers lifecycle, play state, the capability checks that gate buttons, and relative seeking,
 * with times in milliseconds.
 */
package app.platform.client.connect.core.media.controls.presenter

/** Transport controls of a player screen, as its fragment drives them. */
interface MediaControls {
    fun attach()

    /** Stops driving the view (detaches from the media controller). */
    fun release()

    fun pause()

    fun resume()

    fun stop()

    fun isPaused(): Boolean

    fun isLiveStreaming(): Boolean

    /** Whether the content may be paused now (playing, and not restricted). */
    fun canPause(): Boolean

    fun canFastForward(): Boolean

    fun canRewind(): Boolean

    /** Seeks by the given milliseconds from the current position. */
    fun seekBy(deltaMs: Long)

    /** Position in ms. */
    fun getPosition(): Long

    /** Duration in ms; 0 when unknown. */
    fun getDuration(): Long
}

/*
 * Subscribes in its constructor to the log's event bus, keeps a bounded queue of the last
 * MAX_EVENTS events and logs each one's class name. The queue is guarded by its own monitor, and
 * recentEvents returns a copy taken under that lock.
 */
package tv.client.app.core.connect.log.tracking

import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants

/**
 * Tracks the analytics events posted to the log's event bus: logs each and keeps the latest.
 */
class EventTracker {
    private val recent = ArrayDeque<Any>()

    init {
        Logger.getLog().eventBus.events.subscribe { event ->
            synchronized(recent) {
                // At 50 the oldest is dropped first, so the size never exceeds MAX_EVENTS.
                if (recent.size == MAX_EVENTS) recent.removeFirst()
                recent.addLast(event)
            }
            Logger.getLog().log(NAME, EventConstants.LogLevel.DEBUG, "event {}", event.javaClass.simpleName)
        }
    }

    /** The latest events, oldest first. */
    fun recentEvents(): List<Any> = synchronized(recent) { recent.toList() }

    companion object {
        const val NAME = "EventTracker"
        const val MAX_EVENTS = 50
    }
}

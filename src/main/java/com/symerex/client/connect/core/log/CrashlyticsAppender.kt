/*
 * Forwards log4j events to the crash reporter's log, formatted by the given layout, but only for
 * levels that were registered through addLevel.
 */
package com.symerex.client.connect.core.log

import com.symerex.client.crashlytics.Crashlytics
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Layout
import org.apache.log4j.spi.LoggingEvent

/**
 * log4j appender that keeps the log lines of the chosen levels in the crash report's log.
 */
class CrashlyticsAppender(layout: Layout) : AppenderSkeleton() {
    private val levels = HashSet<String>()

    init {
        this.layout = layout
    }

    fun addLevel(level: String) {
        levels.add(level)
    }

    override fun append(event: LoggingEvent) {
        // Levels match by name, e.g. a WARN event passes only if "WARN" was added. With no levels
        // added, nothing is forwarded.
        if (levels.contains(event.getLevel().toString())) {
            Crashlytics.log(layout.format(event))
        }
    }

    override fun close() = Unit

    override fun requiresLayout(): Boolean = true
}

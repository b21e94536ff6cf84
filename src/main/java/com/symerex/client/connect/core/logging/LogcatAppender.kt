/*
 * Sends each log4j event to logcat, tagged with the logger name and formatted by the layout.
 */
package com.symerex.client.connect.core.logging

import android.util.Log
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Layout
import org.apache.log4j.Level
import org.apache.log4j.spi.LoggingEvent

/**
 * log4j appender that writes to logcat under the logger's name.
 */
class LogcatAppender(layout: Layout) : AppenderSkeleton() {
    init {
        this.layout = layout
        // Every instance gets the same NAME, the key log4j uses to look up an appender.
        name = NAME
    }

    override fun append(event: LoggingEvent) {
        // Checks run from the highest threshold down, so FATAL maps to ERROR and TRACE or DEBUG
        // map to DEBUG. Logcat's VERBOSE is never used.
        val priority = when {
            event.getLevel().isGreaterOrEqual(Level.ERROR) -> Log.ERROR
            event.getLevel().isGreaterOrEqual(Level.WARN) -> Log.WARN
            event.getLevel().isGreaterOrEqual(Level.INFO) -> Log.INFO
            else -> Log.DEBUG
        }
        Log.println(priority, event.loggerName, layout.format(event))
    }

    override fun close() = Unit

    override fun requiresLayout(): Boolean = true

    companion object {
        const val NAME = "logcat"
    }
}

/*
 * A non-instantiable holder whose level enum pairs each name with its Android log priority.
 */
package com.symerex.client.connect.core.log.event;

/**
 * Constants shared by the log and its analytics events.
 */
public final class EventConstants {
    private EventConstants() {
    }

    /** Log levels, lowest first; android.util.Log priorities in the same order. */
    public enum LogLevel {
        VERBOSE(android.util.Log.VERBOSE), DEBUG(android.util.Log.DEBUG), INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN), ERROR(android.util.Log.ERROR);

        /**
         * Values come from android.util.Log, e.g. VERBOSE is 2 and ERROR is 6.
         */
        public final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }
}

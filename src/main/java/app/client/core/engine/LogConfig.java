/*
 * One process-wide threshold, volatile so a change made on any thread is seen by all.
 */
package app.client.core.engine;

/** The media engine's log level: its classes log debug lines (level 1 and below) only when it is lowered. */
public final class LogConfig {
    public static volatile int level = 2;

    private LogConfig() {
    }
}

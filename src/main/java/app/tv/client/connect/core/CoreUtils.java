/*
 * Holds static logging helpers; the private constructor prevents instances.
 */
package app.tv.client.connect.core;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;

/** Small helpers of the app core. */
public final class CoreUtils {
    private CoreUtils() {}

    /** Logs a failure of {@code operation} with its cause as an error. */
    public static void logException(Throwable throwable, String tag, String operation) {
        // String.valueOf turns a null throwable into "null" instead of failing; the two {} slots
        // take the operation and then the cause.
        Logger.getInstance().log(tag, EventConstants.LogLevel.ERROR, "{} failed: {}", operation, String.valueOf(throwable));
    }
}

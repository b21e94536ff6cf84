/*
 * Supplies the time values that API requests carry: the device's GMT offset, the current time in
 * milliseconds or epoch seconds, and that time rounded down to fixed steps. The current time comes
 * from ServerClock, so now, getCurrentTime and daysUntil follow the server rather than the device
 * clock. formatTime and getGmtOffset use the device's zone instead. baseUrl is shared static
 * state, and volatile makes a write on one thread visible to readers on other threads.
 */
package app.env;

import com.symerex.client.util.ServerClock;

import java.util.TimeZone;

/**
 * Time facts the API calls carry.
 */
public final class ApiEnvironment {
    /** The backend's base URL the REST connector was last built with; empty before that. */
    public static volatile String baseUrl = "";

    private ApiEnvironment() {
    }

    /** The device's offset from GMT, such as "+05:30" or "-08:00". */
    public static String getGmtOffset() {
        // getOffset includes daylight saving at the current instant. Dividing milliseconds by
        // 60000 gives whole minutes; for example, 19800000 ms gives 330.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        // The sign is taken first and the magnitude is split after, so -90 minutes becomes
        // "-01:30" rather than mixing signs between hours and minutes.
        minutes = Math.abs(minutes);
        return String.format(java.util.Locale.US, "%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /** Now on the server's clock, in milliseconds. */
    public static long nowMillis() {
        return ServerClock.getInstance().getCurrentTime();
    }

    /** Now on the server's clock, in epoch seconds. */
    public static long now() {
        return toEpochSeconds(nowMillis());
    }

    /**
     * Now on the server's clock in epoch seconds, rounded down to whole steps of the given
     * minutes, so that requests made within one step carry the same time (and share a cache).
     */
    public static long getCurrentTime(int roundToMinutes) {
        // Values below 1 count as one minute, so the step is never zero. Example: 5 minutes gives
        // a 300 s step, so a now of 1000 becomes 900.
        long step = Math.max(1, roundToMinutes) * 60L;
        return now() / step * step;
    }

    /** Seconds before the first periodic refresh of data a screen keeps (then every period). */
    public static long refreshDelay() {
        // A fixed period of thirty minutes, expressed in seconds.
        return 1800;
    }

    /** Milliseconds to whole epoch seconds, as the API's times are. */
    public static long toEpochSeconds(long millis) {
        // Integer division drops the sub-second part; for example, 1999 ms gives 1.
        return millis / 1000;
    }

    /** A time in milliseconds written with the given date pattern, in the device's zone. */
    public static String formatTime(String pattern, long millis) {
        // A new formatter is made on each call, so calls on different threads never share one
        // SimpleDateFormat. It uses the device's default locale and time zone.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(millis));
    }

    /** Whole days from now (server clock) until the given time in milliseconds; negative once past. */
    public static long daysUntil(long millis) {
        // Division truncates toward zero, so 36 hours ahead gives 1 and 36 hours past gives -1.
        // Anything less than a day away in either direction gives 0.
        return (millis - nowMillis()) / java.util.concurrent.TimeUnit.DAYS.toMillis(1);
    }
}

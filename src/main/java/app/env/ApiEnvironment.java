package app.env;

import java.util.TimeZone;

/**
 * Time facts the API calls carry.
 */
public final class ApiEnvironment {
    private ApiEnvironment() {
    }

    /** The device's offset from GMT, such as "+05:30" or "-08:00". */
    public static String getGmtOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(java.util.Locale.US, "%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }
}
